/*
 * Robolectric tests for the merchant screens: category and brand lists, the merchant detail with
 * its branches, subscribing to a merchant, and the map that routes to a branch. Before each test,
 * setUp calls Screens.backend(), makes Robolectric refuse to start activities that nothing
 * resolves, and selects city 1. Tests that need distances first call locate, which NearbyTest also
 * imports. Each test drives a screen with taps and Screens.waitFor. It then checks the on-screen
 * text, the intent a tap started, or records in Backend.data.
 */
package com.raltedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.RouteOverlay;
import com.baidu.mapapi.TransitOverlay;
import com.raltedex.activity.CateListActivity;
import com.raltedex.activity.DaijinListActivity;
import com.raltedex.activity.MerchantDetailActivity;
import com.raltedex.activity.MerchantDetailMapActivity;
import com.raltedex.activity.MerchantListActivity;
import com.raltedex.activity.MineActivity2;
import com.raltedex.activity.RaltedexApplication;
import com.raltedex.activity.YouhuiCommentListActivity;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.server.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MerchantTest {
	@Before
	public void setUp() throws Exception {
		Screens.backend();
		// With checkActivities(true), startActivity fails for an intent that no registered
		// activity resolves. This is why the detail test registers a dialer before tapping a phone
		// number.
		shadowOf(Screens.app()).checkActivities(true);
		Screens.app().setCurCityId(1);
	}

	/** The host reports a fix at lat/lng (解放碑 by default in the tests). */
	static void locate(double lat, double lng) {
		// Both location permissions are granted before the fix is simulated. Idling the main
		// looper delivers the queued update to listeners before the test goes on.
		shadowOf(Screens.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) Screens.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
		// The fix is also written into the application's latitude and longitude fields, so code
		// that reads them directly sees the same position the listeners got.
		RaltedexApplication app = Screens.app();
		app.latitude = lat;
		app.longitude = lng;
	}

	/**
	 * Turns a map coordinate into a tap: the point is projected to view pixels, then a down and an
	 * up event with the same timestamp are sent one pixel above it.
	 */
	static void tap(MapView map, GeoPoint p) {
		Point at = map.getProjection().toPixels(p, null);
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.x, at.y - 1, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, at.x, at.y - 1, 0));
	}

	/**
	 * With the device placed at (29.556, 106.576), a category list must show only merchants of
	 * that category in city 1, nearest first.
	 */
	@Test
	public void listFiltersByCityCategoryAndQuanNearestFirst() throws Exception {
		locate(29.556, 106.576);
		MerchantListActivity list = Screens.open(Screens.intent(MerchantListActivity.class).putExtra("cate_id", 1).putExtra("cate_name", "美食"));
		Screens.waitFor(() -> Screens.texts(list).contains("老码头火锅(观音桥店)"));
		String texts = Screens.texts(list);
		// Searching for the name with its trailing newline finds the branch whose name ends there,
		// not the longer branch name that starts with the same text. Comparing the two positions
		// checks the nearest-first order.
		assertTrue(texts, texts.contains("全部商圈:美食") && texts.indexOf("老码头火锅\n") < texts.indexOf("老码头火锅(观音桥店)"));
		// A point 0.001° north and 0.001° east of the fix lies about 111 m north and 111 × cos
		// 29.556° ≈ 97 m east. That gives √(111² + 97²) ≈ 147 m.
		assertTrue(texts, texts.contains("147米") && texts.contains("4615米"));
		assertFalse(texts, texts.contains("观音桥百货") || texts.contains("春熙路火锅"));

		// The category button opens CateListActivity. receiveResult then hands the list the
		// picker's answer under request code 1, category 2, as if the user had chosen it, and the
		// list reloads for that category.
		list.findViewById(R.id.select_cate_btn).performClick();
		Intent pick = shadowOf(list).getNextStartedActivity();
		assertEquals(CateListActivity.class.getName(), pick.getComponent().getClassName());
		shadowOf(list).receiveResult(pick, 1, new Intent().putExtra("cate_id", 2).putExtra("cate_name", "购物"));
		Screens.waitFor(() -> Screens.texts(list).contains("观音桥百货"));
		assertFalse(Screens.texts(list).contains("老码头火锅"));

		ListView rows = list.findViewById(R.id.list);
		// Tapping the first row opens the merchant detail, with the merchant id passed as a String
		// extra.
		rows.getChildAt(0).performClick();
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(MerchantDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("2", detail.getStringExtra("id"));
	}

	/**
	 * A list keyed by brand_id instead of cate_id shows every branch of that brand, and the
	 * category button is hidden.
	 */
	@Test
	public void listOfABrandShowsAllItsBranches() throws Exception {
		MerchantListActivity list = Screens.open(Screens.intent(MerchantListActivity.class).putExtra("brand_id", 1).putExtra("top_header_text", "老码头"));
		Screens.waitFor(() -> Screens.texts(list).contains("老码头火锅(观音桥店)"));
		String texts = Screens.texts(list);
		assertTrue(texts, texts.contains("所有分店") && texts.contains("老码头火锅\n") && !texts.contains("观音桥百货"));
		assertEquals(View.GONE, list.findViewById(R.id.select_cate_btn).getVisibility());
	}

	/**
	 * A search key that matches nothing ends in a toast, the empty picture and a hidden list.
	 */
	@Test
	public void listWithoutMatchShowsEmptyPicture() throws Exception {
		MerchantListActivity list = Screens.open(Screens.intent(MerchantListActivity.class).putExtra("key", "没有这家"));
		Screens.waitFor(() -> "没有折扣券".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, list.findViewById(R.id.youhui_empty_pic).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.list).getVisibility());
	}

	@Test
	public void detailShowsBranchesAndOpensTheirScreens() throws Exception {
		locate(29.556, 106.576);
		MerchantDetailActivity detail = Screens.open(Screens.intent(MerchantDetailActivity.class).putExtra("id", "1"));
		ViewGroup branches = detail.findViewById(R.id.merchant_phone_addrs);
		// Branch rows are inflated into merchant_phone_addrs. Waiting for four children means
		// every row is in place before the texts are read.
		Screens.waitFor(() -> branches.getChildCount() == 4);
		String texts = Screens.texts(detail);
		assertTrue(texts, texts.contains("老码头火锅(观音桥店)") && texts.contains("渝中区解放碑八一路1号") && texts.contains("023-63800001"));
		// Rows show the distance and comment count, a placeholder when a branch has no phone, and
		// a zero count where nobody has commented.
		assertTrue(texts, texts.contains("距离:147米    评论数：1") && texts.contains("暂时没有电话") && texts.contains("评论数：0"));

		// A branch with an introduction opens it in a dialog holding a web view. A branch without
		// one only shows a toast.
		branches.getChildAt(0).findViewById(R.id.merchants_layout_name_text).performClick();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.webView));
		branches.getChildAt(2).findViewById(R.id.merchants_layout_name_text).performClick();
		assertEquals("该店面暂时没有介绍", ShadowToast.getTextOfLatestToast());

		// Tapping the address opens the map screen with the branch's coordinates and name as
		// extras.
		branches.getChildAt(0).findViewById(R.id.merchants_layout_addr).performClick();
		Intent map = shadowOf(detail).getNextStartedActivity();
		assertEquals(MerchantDetailMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(29.557, map.getDoubleExtra("latitude", 0), 1e-9);
		assertEquals("老码头火锅", map.getStringExtra("name"));
		// Because setUp makes unresolvable starts fail, a dialer component with an ACTION_DIAL
		// filter for tel: URIs in the default category is registered. Without it, the tap on the
		// phone number could not start anything.
		ComponentName dialer = new ComponentName("com.android.dialer", "com.android.dialer.Dialer"); // the phone's own
		IntentFilter tel = new IntentFilter(Intent.ACTION_DIAL);
		tel.addCategory(Intent.CATEGORY_DEFAULT);
		tel.addDataScheme("tel");
		shadowOf(Screens.app().getPackageManager()).addActivityIfNotPresent(dialer);
		shadowOf(Screens.app().getPackageManager()).addIntentFilterForActivity(dialer, tel);
		branches.getChildAt(0).findViewById(R.id.merchants_layout_tel).performClick();
		assertEquals("tel:023-63800001", shadowOf(detail).getNextStartedActivity().getDataString());
		// The comment screen receives merchant_id as a String, while the voucher screen below
		// receives it as an int.
		branches.getChildAt(2).findViewById(R.id.merchants_layout_distance_text).performClick();
		Intent comments = shadowOf(detail).getNextStartedActivity();
		assertEquals(YouhuiCommentListActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals("3", comments.getStringExtra("merchant_id"));
		branches.getChildAt(3).findViewById(R.id.daijin_btn).performClick();
		Intent daijin = shadowOf(detail).getNextStartedActivity();
		assertEquals(DaijinListActivity.class.getName(), daijin.getComponent().getClassName());
		assertEquals(3, daijin.getIntExtra("merchant_id", 0));
	}

	/**
	 * Each tap on the reminder layout flips the subscription: the first adds one merchant_dys
	 * record and the second removes it. The test waits for the merchant name first, so the tap
	 * happens after the merchant has loaded.
	 */
	@Test
	public void subscribeToggles() throws Exception {
		Screens.login(1);
		MerchantDetailActivity detail = Screens.open(Screens.intent(MerchantDetailActivity.class).putExtra("id", "1"));
		Screens.waitFor(() -> ((TextView) detail.findViewById(R.id.merchant_name)).getText().length() > 0);
		detail.findViewById(R.id.dz_remind_layout).performClick();
		Screens.waitFor(() -> Backend.data.list("merchant_dys").length() == 1);
		detail.findViewById(R.id.dz_remind_layout).performClick();
		Screens.waitFor(() -> Backend.data.list("merchant_dys").length() == 0);
	}

	/**
	 * Logged out, the reminder tap only shows a toast and opens MineActivity2. No subscription
	 * record is written.
	 */
	@Test
	public void subscribeLoggedOutAsksToLogIn() throws Exception {
		MerchantDetailActivity detail = Screens.open(Screens.intent(MerchantDetailActivity.class).putExtra("id", "1"));
		Screens.waitFor(() -> ((TextView) detail.findViewById(R.id.merchant_name)).getText().length() > 0);
		detail.findViewById(R.id.dz_remind_layout).performClick();
		assertEquals("用户还未登录", ShadowToast.getTextOfLatestToast());
		assertEquals(MineActivity2.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, Backend.data.list("merchant_dys").length());
	}

	@Test
	public void mapShowsTheMerchantAndRoutesToIt() throws Exception {
		locate(29.556, 106.576);
		MerchantDetailMapActivity screen = Screens.open(Screens.intent(MerchantDetailMapActivity.class).putExtra("name", "老码头火锅")
				.putExtra("addr", "渝中区解放碑八一路1号").putExtra("latitude", 29.557).putExtra("longitude", 106.577));
		MapView map = screen.findViewById(R.id.bmapView);
		// Waiting for a width means the map has been laid out, so the projection in tap yields
		// real pixel positions.
		Screens.waitFor(() -> map.getWidth() > 0);
		// GeoPoint takes microdegrees, so (29557000, 106577000) is the 29.557, 106.577 passed in
		// the extras.
		tap(map, new GeoPoint(29557000, 106577000));
		// The drive button sits in the marker's popup. Its parent being shown means the tap hit
		// the marker.
		Screens.waitFor(() -> ((View) map.findViewById(R.id.drive).getParent()).isShown());
		assertEquals("老码头火锅", ((TextView) map.findViewById(R.id.youhui_title)).getText().toString());
		assertEquals("渝中区解放碑八一路1号", ((TextView) map.findViewById(R.id.youhui_content)).getText().toString());

		map.findViewById(R.id.drive).performClick();
		// A driving route adds a RouteOverlay while the marker overlay stays; the transit button
		// then adds a TransitOverlay.
		Screens.waitFor(() -> map.getOverlays().stream().anyMatch(o -> o instanceof RouteOverlay));
		assertTrue(map.getOverlays().stream().anyMatch(o -> o instanceof ItemizedOverlay));
		map.findViewById(R.id.transit).performClick();
		Screens.waitFor(() -> map.getOverlays().stream().anyMatch(o -> o instanceof TransitOverlay));
	}

	/**
	 * With the backend stopped, both the detail screen and the list screen are opened through
	 * YouhuiTest.openFailing, which checks how each handles the failed load.
	 */
	@Test
	public void failedLoadsCloseTheirDialogOrRefresh() throws Exception {
		Backend.stop();
		YouhuiTest.openFailing(Screens.intent(MerchantDetailActivity.class).putExtra("id", "1"));
		YouhuiTest.openFailing(Screens.intent(MerchantListActivity.class));
	}
}
