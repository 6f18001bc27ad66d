/*
 * Robolectric tests for saved places: the list of a logged-in user's places, the screen that saves
 * a place under a title, and the list of vouchers inside a place's bounds. setUp prepares the
 * backend and sets city 1 before each test. Saved data is read straight from Backend.data's
 * user_frequenteds list. That list starts with one place at index 0, so a newly saved place is
 * read from index 1. Failed loads are checked with the backend stopped, through
 * YouhuiTest.openFailing.
 */
package com.raltedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.raltedex.activity.FrequentedAddrActivity;
import com.raltedex.activity.FrequentedDiscountActivity;
import com.raltedex.activity.FrequentedYouhuiListActivity;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.server.Backend;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FrequentedTest {
	@Before
	public void setUp() throws Exception {
		Screens.backend();
		Screens.app().setCurCityId(1);
	}

	@Test
	public void savedPlacesOpenTheirYouhuiAndCanBeDeleted() throws Exception {
		Screens.login(1);
		FrequentedDiscountActivity screen = Screens.open(FrequentedDiscountActivity.class);
		ViewGroup list = screen.findViewById(R.id.list);
		// The list loads asynchronously, so the test waits for its single row before reading it.
		Screens.waitFor(() -> list.getChildCount() == 1);
		assertTrue(Screens.texts(screen).contains("公司\n渝中区解放碑八一路"));
		// Clicking a row starts the voucher list for that place, and the saved bounds and zoom
		// travel as extras, e.g. latitude_top 29.567 and zoom_level 15.
		list.getChildAt(0).performClick();
		Intent place = shadowOf(screen).getNextStartedActivity();
		assertEquals(FrequentedYouhuiListActivity.class.getName(), place.getComponent().getClassName());
		assertEquals(29.567, place.getDoubleExtra("latitude_top", 0), 1e-9);
		assertEquals(15, place.getIntExtra("zoom_level", 0));

		// Deleting the only place empties the screen, shows the empty-state picture and removes
		// the record from the backend store.
		list.getChildAt(0).findViewById(R.id.delete).performClick();
		Screens.waitFor(() -> "还没有数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.frequented_empty_pic).getVisibility());
		assertEquals(0, Backend.data.list("user_frequenteds").length());
	}

	/**
	 * Builds the intent for saving one place: its address, centre point, the four edges of its
	 * visible area and a zoom level. The save test below checks that one of these edges is stored.
	 */
	static Intent place() {
		return Screens.intent(FrequentedAddrActivity.class).putExtra("addr", "观音桥步行街").putExtra("latitude", 29.575)
				.putExtra("longitude", 106.531).putExtra("latitude_top", 29.58).putExtra("latitude_bottom", 29.57)
				.putExtra("longitude_left", 106.52).putExtra("longitude_right", 106.54).putExtra("zoom_level", 16);
	}

	@Test
	public void placeIsSavedUnderATitle() throws Exception {
		Screens.login(1);
		FrequentedAddrActivity screen = Screens.open(place());
		// Saving without a title is refused at once with a toast, so no waiting is needed.
		screen.findViewById(R.id.save_btn).performClick();
		assertEquals("地址标题不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.addr_t)).setText("逛街");
		screen.findViewById(R.id.save_btn).performClick();
		// The screen finishes itself after a successful save, so waiting for isFinishing waits for
		// the request to complete.
		Screens.waitFor(screen::isFinishing);
		assertEquals("保存成功，返回上一级!", ShadowToast.getTextOfLatestToast());
		JSONArray places = Backend.data.list("user_frequenteds");
		assertEquals("逛街", places.getJSONObject(1).getString("title"));
		assertEquals("观音桥步行街", places.getJSONObject(1).getString("addr"));
		assertEquals(106.54, places.getJSONObject(1).getDouble("longitude_right"), 1e-9);
	}

	@Test
	public void presetTitleSavesAtOnceAndNeedsALogin() throws Exception {
		// Opening the launcher loads the system config, whose preset title list of three entries
		// becomes the title buttons on the save screen.
		Screens.open(Screens.launcher());
		Screens.waitFor(() -> Screens.app().getSysCfg().getAddr_tlist().size() == 3);
		FrequentedAddrActivity screen = Screens.open(place());
		ViewGroup titles = screen.findViewById(R.id.addr_t_list);
		assertEquals(3, titles.getChildCount());
		titles.getChildAt(0).performClick();
		// A preset title saves at once, so without a login the refusal comes back as a toast and
		// the screen stays open.
		Screens.waitFor(() -> "保存失败:请先登录".equals(ShadowToast.getTextOfLatestToast()));
		Screens.login(1);
		titles.getChildAt(0).performClick();
		Screens.waitFor(screen::isFinishing);
		// The title stored comes from the first preset button.
		assertEquals("家", Backend.data.list("user_frequenteds").getJSONObject(1).getString("title"));
	}

	@Test
	public void youhuiAroundAPlace() throws Exception {
		// These bounds enclose the seeded voucher, so it is listed under the header text passed
		// in.
		FrequentedYouhuiListActivity screen = Screens.open(Screens.intent(FrequentedYouhuiListActivity.class).putExtra("header_text", "公司")
				.putExtra("latitude", 29.557).putExtra("longitude", 106.577).putExtra("latitude_top", 29.567)
				.putExtra("latitude_bottom", 29.547).putExtra("longitude_left", 106.567).putExtra("longitude_right", 106.587));
		Screens.waitFor(() -> Screens.texts(screen).contains("老码头火锅八折"));
		assertTrue(Screens.texts(screen).contains("公司"));
	}

	@Test
	public void noYouhuiAroundAPlace() throws Exception {
		// Bounds far from any seeded voucher give an empty result: a toast plus the empty-state
		// picture.
		FrequentedYouhuiListActivity screen = Screens.open(Screens.intent(FrequentedYouhuiListActivity.class).putExtra("header_text", "家")
				.putExtra("latitude_top", 40.0).putExtra("latitude_bottom", 39.8).putExtra("longitude_left", 116.3).putExtra("longitude_right", 116.5));
		Screens.waitFor(() -> "没有折扣券".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.youhui_empty_pic).getVisibility());
	}

	@Test
	public void failedLoadsCloseTheirDialogOrRefresh() throws Exception {
		Screens.login(1);
		// With the backend stopped each screen's load fails, and openFailing checks how both
		// screens handle the failure.
		Backend.stop();
		YouhuiTest.openFailing(Screens.intent(FrequentedDiscountActivity.class));
		YouhuiTest.openFailing(Screens.intent(FrequentedYouhuiListActivity.class).putExtra("header_text", "公司")
				.putExtra("latitude_top", 29.567).putExtra("latitude_bottom", 29.547).putExtra("longitude_left", 106.567)
				.putExtra("longitude_right", 106.587));
	}
}
