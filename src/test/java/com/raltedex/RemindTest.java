/*
 * Drives the reminder, timer and update-check features against the Backend, whose JSON data each
 * test edits before it opens screens. setUp starts the backend through Screens before every test
 * and keeps the application. The helpers put a newer version on offer, read the backend's download
 * counter, check the latest alert's message and read private fields by reflection. The tests then
 * act through buttons, dialogs and timer messages, and check what the backend recorded, what the
 * application stored and which screen opens next.
 */
package com.raltedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.raltedex.activity.BaseActivity;
import com.raltedex.activity.HomeActivity;
import com.raltedex.activity.ListNewsActivity;
import com.raltedex.activity.RaltedexApplication;
import com.raltedex.activity.RemindActivity;
import com.raltedex.activity.SetRemindActivity;
import com.raltedex.entity.Youhui;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.server.Backend;
import com.raltedex.service.TimerService;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RemindTest {
	/**
	 * The update question asked at launch and by the timer, matched exactly against the latest
	 * alert's message.
	 */
	private static final String PROMPT = "有新版本，是否需要立即升级？";
	private RaltedexApplication app;

	@Before
	public void setUp() throws Exception {
		Screens.backend();
		app = Screens.app();
	}

	/** The stand-in offers version v of the app as a file. */
	static void offer(int v) throws Exception {
		// Writes into the backend's version entry, so the next version check sees version v and a
		// 300-byte file at that path.
		Backend.data.root.getJSONObject("version").put("serverVersion", v).put("filename", "/update/cqcsdz.apk")
				.put("filesize", "300").put("hasfile", "1");
	}

	static int downloads() {
		// Counts the backend's download requests; it is 0 while the version entry has no downloads
		// key.
		return Backend.data.root.optJSONObject("version").optInt("downloads");
	}

	static boolean shown(String message) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// getMessage gives a CharSequence, so it is turned into a String before the exact
		// comparison; a dialog that is closed or absent counts as not shown.
		return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
	}

	static Object field(Class<?> type, Object of, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		// Reads a private field; a null of reads a static one.
		return f.get(of);
	}

	/** Opens a screen with BaseActivity's timers started anew, as the main screen starts them. */
	Activity withTimers() throws Exception {
		Field run = BaseActivity.class.getDeclaredField("is_run");
		run.setAccessible(true);
		// Clears the static flag so that BaseActivity starts its timers again, although an earlier
		// screen has already run them.
		run.set(null, false);
		app.setStartTimer(true);
		return Screens.open(new Intent(app, ListNewsActivity.class));
	}

	/** Taps the subscribe button of brand name and waits for the answer. */
	static void tapBrand(SetRemindActivity set, String name) throws Exception {
		ListView list = set.findViewById(R.id.brand_list);
		// Waits until the adapter has real rows beyond its headers and footers, that is, until the
		// brand list has loaded.
		Screens.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView text = row.findViewById(R.id.brand_name);
			if (text != null && name.equals(text.getText().toString())) {
				row.findViewById(R.id.toggleButton).performClick();
				// The click shows a loading dialog, and its closing marks the server's answer;
				// fails with the brand name when no row shows it.
				Dialog loading = ShadowDialog.getLatestDialog();
				Screens.waitFor(() -> !loading.isShowing());
				return;
			}
		}
		throw new AssertionError(name);
	}

	static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof Youhui) {
				titles.add(((Youhui) list.getAdapter().getItem(i)).getTitle());
			}
		}
		return titles;
	}

	@Test
	public void subscribedBrandsNewDiscountsAreTheReminders() throws Exception {
		Screens.login(1);
		SetRemindActivity set = Screens.open(new Intent(app, SetRemindActivity.class));
		ListView brands = set.findViewById(R.id.brand_list);
		Screens.waitFor(() -> brands.getChildCount() > 2);
		String texts = Screens.texts(set.getWindow().getDecorView());
		// The decor view's text must list both brands; on failure the message is that text.
		assertTrue(texts, texts.contains("老码头") && texts.contains("观音桥百货"));
		tapBrand(set, "老码头");
		// The first tap subscribes, and the confirmation names the brand.
		assertTrue(shown("您将定期收到[老码头]的相关优惠信息"));

		RemindActivity remind = Screens.open(new Intent(app, RemindActivity.class));
		ListView list = remind.findViewById(R.id.list);
		Screens.waitFor(() -> titles(list).contains("老码头火锅八折"));
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof Youhui) {
				// Every discount in the reminder list belongs to brand 1, checked by looking up
				// its id in the backend's youhuis.
				assertEquals(1, Backend.data.find("youhuis", "id", ((Youhui) list.getAdapter().getItem(i)).getId()).getInt("brand_id"));
			}
		}
		// Opening the reminders stores the time of this check in the config.
		assertNotNull(app.getConfig().getProperty("last_check_time"));

		set = Screens.open(new Intent(app, SetRemindActivity.class));
		// A second tap on the same brand unsubscribes it, so the reminder screen later finds
		// nothing and shows the no-coupon toast.
		tapBrand(set, "老码头");
		Screens.open(new Intent(app, RemindActivity.class));
		Screens.waitFor(() -> "没有折扣券".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void timerCountsNewDiscountsOfSubscribedBrands() throws Exception {
		Screens.login(1);
		// Subscribes user 1 to brand 1 directly in the backend data, skipping the settings screen.
		Backend.data.list("subscriptions").put(new JSONObject().put("uid", 1).put("brand_id", "1"));
		// With a last check time of 0 the timer counts the subscribed brand's discounts, so the
		// count rises above 0.
		app.setSysConf("last_check_time", "0");
		withTimers();
		Screens.waitFor(() -> remindCount() > 0);
		// A much later last check time leaves no new discounts, and a fresh timer run brings the
		// count back to 0.
		app.setSysConf("last_check_time", "4102444800");
		withTimers();
		Screens.waitFor(() -> remindCount() == 0);
	}

	int remindCount() {
		try {
			// remindCount is private, so it is read by reflection; a failure becomes an unchecked
			// exception so that waitFor's lambda can call this.
			return (Integer) field(RaltedexApplication.class, app, "remindCount");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void launchWithTheSameVersionGoesHome() throws Exception {
		// Offers a file but leaves serverVersion as the data file has it, so the launch check
		// finds no newer version.
		Backend.data.root.getJSONObject("version").put("filename", "/update/cqcsdz.apk").put("filesize", "300").put("hasfile", "1");
		Activity init = Screens.open(Screens.launcher());
		assertTrue(Screens.next(init) instanceof HomeActivity);
		assertFalse(shown(PROMPT));
	}

	@Test
	public void launchWithANewerVersionPromptsAndCanGoOn() throws Exception {
		offer(2);
		Activity init = Screens.open(Screens.launcher());
		Screens.waitFor(() -> shown(PROMPT));
		// Declining the update still lets the launch screen go on to the home screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(Screens.next(init) instanceof HomeActivity);
	}

	@Test
	public void launchUpdateDownloadIsRefusedUnlessSignedLikeTheApp() throws Exception {
		offer(2);
		Activity init = Screens.open(Screens.launcher());
		Screens.waitFor(() -> shown(PROMPT));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.waitFor(() -> shown("下载失败"));
		// The file was requested once, and the failure is shown.
		assertEquals(1, downloads());
		Intent started;
		// No started intent may ask to view the file, so nothing is opened for install.
		while ((started = shadowOf(init).getNextStartedActivity()) != null) {
			assertFalse(Intent.ACTION_VIEW.equals(started.getAction()));
		}
	}

	@Test
	public void launchUpdateDownloadStoppedGoesHome() throws Exception {
		offer(2);
		Activity init = Screens.open(Screens.launcher());
		Screens.waitFor(() -> shown(PROMPT));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Accepting shows a progress dialog, whose positive button stops the download.
		AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
		progress.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(progress.isShowing());
		assertTrue(Screens.next(init) instanceof HomeActivity);
	}

	/** The download is refused, as at launch, unless signed like the app. */
	@Test
	public void timerPromptsForANewerVersionAndDownloadsIt() throws Exception {
		offer(2);
		Activity home = withTimers();
		Screens.waitFor(() -> shown(PROMPT));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.waitFor(() -> downloads() == 1 && shown("下载失败"));
		Intent started;
		while ((started = shadowOf(home).getNextStartedActivity()) != null) {
			assertFalse(Intent.ACTION_VIEW.equals(started.getAction()));
		}
	}

	@Test
	public void checkversionMarksANewerVersionForUpdate() throws Exception {
		TimerService service = Robolectric.buildService(TimerService.class).create().get();
		service.onBind(new Intent(app, TimerService.class));
		// Messages to the service's private timer handler run its version check directly, without
		// waiting for a timer.
		Handler timer = (Handler) field(TimerService.class, service, "timerHandler");
		// Set first, so the check with no newer version is seen clearing it.
		app.setNeedUpdate(true);
		timer.sendEmptyMessage(0);
		shadowOf(timer.getLooper()).idle();
		assertFalse(app.isNeedUpdate());

		offer(2);
		timer.sendEmptyMessage(0);
		shadowOf(timer.getLooper()).idle();
		assertTrue(app.isNeedUpdate());
		// The update file is HOST joined with the offered filename, and the size "300" is read as
		// the number 300.
		assertEquals(Backend.HOST + "/update/cqcsdz.apk", app.getUpdateFile());
		assertEquals(300, app.getUpdateFileSize());
	}
}
