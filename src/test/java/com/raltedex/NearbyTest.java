/*
 * Robolectric tests for the nearby discount list, the map used to pick a search area, and the
 * nearby users list. setUp restores the backend, sets city 1 and places the device with
 * MerchantTest.locate, so every distance asserted on screen is measured from that fixed point.
 * Each list loads asynchronously, so tests wait on rendered text before checking it.
 * Discount-screen tabs are the children of listItems, clicked by index through tab. Follow state
 * is checked on each row's button and in Backend.data's follows list, where an entry with uid and
 * fuid means uid follows fuid.
 */
package com.raltedex;

import static com.raltedex.MerchantTest.locate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.raltedex.activity.MerchantDetailActivity;
import com.raltedex.activity.MineActivity2;
import com.raltedex.activity.NearbyDiscountActivity;
import com.raltedex.activity.NearbyDiscountMapActivity;
import com.raltedex.activity.NearbyUserActivity;
import com.raltedex.activity.YouhuiDetailActivity;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.server.Backend;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NearbyTest {
	@Before
	public void setUp() throws Exception {
		Screens.backend();
		Screens.app().setCurCityId(1);
		// The distances asserted below (147米, 148米, 4843米) all come from this point, so moving it
		// changes those strings.
		locate(29.556, 106.576);
	}

	/**
	 * Index 0 is the tab whose list is already shown when the screen opens, which is why the tab
	 * loop below starts at 1.
	 */
	static void tab(NearbyDiscountActivity screen, int i) {
		((ViewGroup) screen.findViewById(R.id.listItems)).getChildAt(i).performClick();
	}

	@Test
	public void nearbyYouhuiOpensItsDetail() throws Exception {
		NearbyDiscountActivity screen = Screens.open(NearbyDiscountActivity.class);
		// The load is asynchronous, so the first discount's title is awaited before its distance
		// is checked.
		Screens.waitFor(() -> Screens.texts(screen).contains("老码头火锅八折"));
		assertTrue(Screens.texts(screen).contains("147米"));
		((ListView) screen.findViewById(R.id.list)).getChildAt(0).performClick();
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(YouhuiDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The first row opens YouhuiDetailActivity with yh_id "1".
		assertEquals("1", detail.getStringExtra("yh_id"));
	}

	@Test
	public void eachTabListsItsKindAroundTheDevice() throws Exception {
		NearbyDiscountActivity screen = Screens.open(NearbyDiscountActivity.class);
		Screens.waitFor(() -> Screens.texts(screen).contains("老码头火锅八折"));
		// Slot 0 is null because tab 0's list was awaited above; each later slot holds a text that
		// tab's list must show.
		String[] shown = { null, "老码头双人火锅套餐", "老码头50元代金券", "解放碑美食节", "观音桥百货" };
		for (int i = 1; i < shown.length; i++) {
			String expected = shown[i];
			tab(screen, i);
			// expected is a fresh local on each pass, so the lambda can capture it; the changing
			// loop counter could not be captured.
			Screens.waitFor(() -> Screens.texts(screen).contains(expected));
		}
		String texts = Screens.texts(screen);
		// On tab 4 a merchant near the device shows with its distance, while the one in the other
		// area does not.
		assertTrue(texts, texts.contains("老码头火锅(观音桥店)") && texts.contains("148米") && !texts.contains("春熙路火锅"));
		((ListView) screen.findViewById(R.id.list)).getChildAt(0).performClick();
		assertEquals(MerchantDetailActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void areaChosenOnTheMapIsSearchedNext() throws Exception {
		NearbyDiscountActivity screen = Screens.open(NearbyDiscountActivity.class);
		Screens.waitFor(() -> Screens.texts(screen).contains("老码头火锅八折"));
		screen.findViewById(R.id.next_btn).performClick();
		Intent map = shadowOf(screen).getNextStartedActivity();
		assertEquals(NearbyDiscountMapActivity.class.getName(), map.getComponent().getClassName());
		// Feeds back the result the map screen returns: code 1 plus a bounding box, a centre and
		// an address label. The list must show the label and search inside that box, so the
		// discount near the device disappears.
		shadowOf(screen).receiveResult(map, 1, new Intent().putExtra("latitude_top", 30.7).putExtra("latitude_bottom", 30.6)
				.putExtra("longitude_left", 104.0).putExtra("longitude_right", 104.1).putExtra("latitude", 30.65)
				.putExtra("longitude", 104.05).putExtra("addr", "春熙路附近"));
		assertTrue(Screens.texts(screen).contains("春熙路附近"));
		Screens.waitFor(() -> Screens.texts(screen).contains("春熙路火锅立减30"));
		assertFalse(Screens.texts(screen).contains("老码头火锅八折"));
		// The chosen area carries over to a tab change: tab 4 also searches that box and loses the
		// merchant near the device.
		tab(screen, 4);
		Screens.waitFor(() -> Screens.texts(screen).contains("春熙路火锅"));
		assertFalse(Screens.texts(screen).contains("观音桥百货"));
	}

	@Test
	public void nothingNearbyShowsEmptyPicture() throws Exception {
		// Moves the device to a point with no discounts nearby, so the screen must show the empty
		// toast and the empty picture.
		locate(39.9, 116.4);
		NearbyDiscountActivity screen = Screens.open(NearbyDiscountActivity.class);
		Screens.waitFor(() -> "没有折扣券".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.youhui_empty_pic).getVisibility());
	}

	@Test
	public void mapMarksTheChosenKindAndLeadsToDetail() throws Exception {
		// index 4 picks the kind the map marks; here a marker tap leads to MerchantDetailActivity.
		NearbyDiscountMapActivity screen = Screens.open(Screens.intent(NearbyDiscountMapActivity.class).putExtra("index", 4));
		MapView map = screen.findViewById(R.id.bmapView);
		Screens.waitFor(() -> map.getOverlays().stream().anyMatch(o -> o instanceof ItemizedOverlay));
		// GeoPoint takes microdegrees, so this taps 29.557, 106.577, next to the device point set
		// in setUp.
		MerchantTest.tap(map, new GeoPoint(29557000, 106577000));
		TextView title = map.findViewById(R.id.youhui_title);
		assertTrue(title.isShown());
		assertEquals("老码头火锅", title.getText().toString());
		((View) title.getParent()).performClick();
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(MerchantDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("id"));

		// Back returns result code 1 with a box around the device latitude and the device point as
		// centre.
		screen.findViewById(R.id.back_btn).performClick();
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals(1, shadowOf(screen).getResultCode());
		assertTrue(result.getDoubleExtra("latitude_top", 0) > 29.556 && result.getDoubleExtra("latitude_bottom", 0) < 29.556);
		// With this centre, addr is the latitude and longitude each formatted to six decimals with
		// Locale.US, joined by a comma.
		assertEquals(String.format(Locale.US, "%.6f,%.6f", result.getDoubleExtra("latitude", 0), result.getDoubleExtra("longitude", 0)),
				result.getStringExtra("addr"));
		assertEquals(29.556, result.getDoubleExtra("latitude", 0), 0.001);
	}

	/**
	 * Returns the follow button of the row whose name view reads name, searching only rows the
	 * ListView currently holds as children; a missing name fails the test with that name as the
	 * message.
	 */
	static View followButton(NearbyUserActivity screen, String name) {
		ListView list = screen.findViewById(R.id.list);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.nearbyuser_name)).getText().toString())) {
				return list.getChildAt(i).findViewById(R.id.fans_follow);
			}
		}
		// Failing here instead of returning null makes a wrong name show up as an assertion error
		// naming the row.
		throw new AssertionError(name);
	}

	/**
	 * True when follows has an entry from uid to fuid; it reads Backend.data directly, so it
	 * checks the stored follow and not the button label.
	 */
	static boolean follows(int uid, int fuid) throws Exception {
		for (int i = 0; i < Backend.data.list("follows").length(); i++) {
			JSONObject f = Backend.data.list("follows").getJSONObject(i);
			if (f.getInt("uid") == uid && f.getInt("fuid") == fuid) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void nearbyUsersCanBeFollowed() throws Exception {
		Screens.login(1);
		NearbyUserActivity screen = Screens.open(NearbyUserActivity.class);
		Screens.waitFor(() -> Screens.texts(screen).contains("李四"));
		String texts = Screens.texts(screen);
		// The logged-in user's own row carries a self label, user 2 is 4843 metres away, and user
		// 3 is not listed with the data as it stands.
		assertTrue(texts, texts.contains("张三\n") && texts.contains("自己") && texts.contains("4843米") && !texts.contains("王五"));
		assertEquals("加关注", ((TextView) followButton(screen, "李四")).getText().toString());
		followButton(screen, "李四").performClick();
		Screens.waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("取消关注", ((TextView) followButton(screen, "李四")).getText().toString());
		assertTrue(follows(1, 2));
	}

	@Test
	public void eachRowFollowsByItsOwnState() throws Exception {
		Screens.login(1);
		// Moves user 3 next to the device so both users can be followed from one screen; ypoint
		// takes the latitude and xpoint the longitude, as in setUp.
		Backend.data.find("users", "uid", 3).put("ypoint", 29.56).put("xpoint", 106.58);
		NearbyUserActivity screen = Screens.open(NearbyUserActivity.class);
		Screens.waitFor(() -> Screens.texts(screen).contains("王五"));
		// Two follows fired back to back must each update their own row and store their own entry.
		followButton(screen, "李四").performClick();
		followButton(screen, "王五").performClick();
		Screens.waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(follows(1, 2) && follows(1, 3));
		assertEquals("取消关注", ((TextView) followButton(screen, "王五")).getText().toString());
		followButton(screen, "李四").performClick();
		// The unfollow toast has the same text as the two before, so the wait counts toasts until
		// there are three.
		Screens.waitFor(() -> ShadowToast.shownToastCount() == 3);
		assertFalse(follows(1, 2));
		assertEquals("加关注", ((TextView) followButton(screen, "李四")).getText().toString());
	}

	@Test
	public void followLoggedOutAsksToLogIn() throws Exception {
		// No login here, so the follow click asks for one.
		NearbyUserActivity screen = Screens.open(NearbyUserActivity.class);
		Screens.waitFor(() -> Screens.texts(screen).contains("李四"));
		followButton(screen, "李四").performClick();
		assertEquals("用户还未登陆", ShadowToast.getTextOfLatestToast());
		assertEquals(MineActivity2.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void failedLoadOfNearbyUsersEndsTheRefresh() throws Exception {
		Backend.stop();
		// With the backend stopped, YouhuiTest.openFailing drives the nearby users screen through
		// a failed load.
		YouhuiTest.openFailing(Screens.intent(NearbyUserActivity.class));
	}
}
