/*
 * Robolectric tests of app start: the launcher hands over to the home screen, whose items come
 * from the backend. When the backend is down, the launcher shows the network-error dialog, and its
 * negative button still leads to the home screen.
 */
package com.raltedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.raltedex.activity.HomeActivity;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.server.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Before
	public void setUp() throws Exception {
		Screens.backend();
	}

	@Test
	public void launchShowsTheHomeItems() throws Exception {
		HomeActivity home = Screens.next(Screens.open(Screens.launcher()));
		Screens.waitFor(() -> Screens.texts(home.getWindow().getDecorView()).contains("美食优惠/火锅"));
		assertTrue(Screens.texts(home.getWindow().getDecorView()).contains("同城活动报名"));
	}

	@Test
	public void launchWithoutBackendOffersToIgnore() throws Exception {
		Backend.stop();
		Activity init = Screens.open(Screens.launcher());
		Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(init.getString(R.string.net_error), shadowOf(dialog).getMessage().toString());
		// Drains activities started so far, so that Screens.next below sees only the one that the
		// dialog button starts.
		while (shadowOf(init).getNextStartedActivity() != null) {
		}
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(Screens.next(init) instanceof HomeActivity);
	}
}
