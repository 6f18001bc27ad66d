/*
 * Robolectric tests for the discount, merchant and coupon screens: search types, the city picker,
 * shortcut icons, category and business-district lists routing to their list screens, discount
 * list filtering and paging, the discount detail with favourite, subscription, download and
 * comments, favourites, coupon tabs, and screens whose loads fail. Helpers read lists through
 * their adapters (rows, count, row), wait for a newly shown alert dialog (dialogAfter), and wrap
 * common steps (launch, youhuiList, detail, comment, openFailing). Tests that need the cities or
 * districts of the app's settings call launch first so the home page has loaded them.
 */
package com.raltedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.raltedex.activity.CateListActivity;
import com.raltedex.activity.CityListActivity;
import com.raltedex.activity.CouponListActivity;
import com.raltedex.activity.DaijinListActivity;
import com.raltedex.activity.ECShopActivity;
import com.raltedex.activity.EventsActivity;
import com.raltedex.activity.GoodsListActivity;
import com.raltedex.activity.HomeActivity;
import com.raltedex.activity.IndexItemsDetails;
import com.raltedex.activity.MainActivity;
import com.raltedex.activity.MerchantListActivity;
import com.raltedex.activity.MyCollectActivity;
import com.raltedex.activity.MyYouhuiActivity;
import com.raltedex.activity.NearbyDiscountActivity;
import com.raltedex.activity.NearbyUserActivity;
import com.raltedex.activity.QuanListActivity;
import com.raltedex.activity.RemindActivity;
import com.raltedex.activity.SearchDiscountActivity;
import com.raltedex.activity.SearchMerchantActivity;
import com.raltedex.activity.SetRemindActivity;
import com.raltedex.activity.TagsDetails;
import com.raltedex.activity.TakePhotos;
import com.raltedex.activity.YouhuiCommentListActivity;
import com.raltedex.activity.YouhuiDetailActivity;
import com.raltedex.activity.YouhuiListActivity;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.server.Backend;
import com.raltedex.utils.TryRefreshableView;
import com.raltedex.ye.PullToRefresh;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class YouhuiTest {
	@Before
	public void setUp() throws Exception {
		Screens.backend();
		// With this set, Robolectric throws when an activity not declared in the manifest is
		// started, so every started intent must name a real screen.
		shadowOf(Screens.app()).checkActivities(true);
	}

	/** Starts the app up to the home page, so that the settings of init are loaded. */
	static void launch() throws Exception {
		// The launcher screen must go on to HomeActivity; waiting for a non-empty quan list makes
		// sure the settings that screen loads are in place.
		assertTrue(Screens.next(Screens.open(Screens.launcher())) instanceof HomeActivity);
		Screens.waitFor(() -> !Screens.app().getSysCfg().getQuan_list().isEmpty());
	}

	/** The texts of all rows of list, as its adapter makes them. */
	static String rows(ListView list) {
		// Builds a fresh view for every adapter position, header and footer rows included, and
		// joins their texts with no separator; a null adapter gives "".
		StringBuilder out = new StringBuilder();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			out.append(Screens.texts(adapter.getView(i, null, list)));
		}
		return out.toString();
	}

	static int count(ListView list) {
		// Counts data rows only; e.g. an adapter of 12 with one header and one footer gives 10. A
		// null adapter counts as 0.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The row of container whose texts hold text. */
	static View row(ViewGroup container, String text) {
		// Matches by substring and returns the first child that holds text; with none it fails,
		// listing every text of container.
		for (int i = 0; i < container.getChildCount(); i++) {
			if (Screens.texts(container.getChildAt(i)).contains(text)) {
				return container.getChildAt(i);
			}
		}
		throw new AssertionError(text + " not in " + Screens.texts(container));
	}

	static AlertDialog dialogAfter(AlertDialog before) throws Exception {
		// Waits for an alert dialog other than before; ProgressDialog extends AlertDialog, so
		// loading dialogs are excluded or they would be returned instead.
		Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != before
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void searchTypesOpenTheirListsWithTheKeyword() throws Exception {
		MainActivity main = Screens.open(MainActivity.class);
		Class<?>[] lists = { YouhuiListActivity.class, DaijinListActivity.class, GoodsListActivity.class,
				MerchantListActivity.class, EventsActivity.class, ECShopActivity.class, TagsDetails.class };
		for (int type = 0; type < lists.length; type++) {
			// Keeping the previous dialog lets dialogAfter wait for the one this click opens.
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			main.findViewById(R.id.search_type).performClick();
			shadowOf(dialogAfter(before)).clickOnItem(type);
			((EditText) main.findViewById(R.id.daohan_search_text)).setText("火锅" + type);
			// Item type of the dialog picks the list: index 6 opens TagsDetails and passes the
			// text as "tag", the others pass it as "key"; the number appended to 火锅 tells the
			// rounds apart.
			main.findViewById(R.id.daohan_search).performClick();
			Intent next = Screens.started(main);
			assertEquals(lists[type].getName(), next.getComponent().getClassName());
			assertEquals("火锅" + type, next.getStringExtra(type == 6 ? "tag" : "key"));
		}
	}

	@Test
	public void cityPickerChangesTheCity() throws Exception {
		launch();
		MainActivity main = Screens.open(MainActivity.class);
		// The label shows the current city name followed by ▼.
		TextView city = main.findViewById(R.id.select_city_btn);
		assertEquals("重庆▼", city.getText().toString());
		city.performClick();
		Intent pick = Screens.started(main);
		CityListActivity cities = Screens.open(pick);
		row(cities.findViewById(R.id.city_list), "成都").performClick();
		assertTrue(cities.isFinishing());
		// The picker's result is handed back by hand; the app then holds city id 2 and the label
		// reads 成都▼.
		shadowOf(main).receiveResult(pick, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		assertEquals(2, Screens.app().getCurCityId());
		assertEquals("成都▼", city.getText().toString());
	}

	@Test
	public void shortcutIconsOpenTheirScreens() throws Exception {
		MainActivity main = Screens.open(MainActivity.class);
		int[] icons = { R.id.ico_location, R.id.ico_store, R.id.ico_search, R.id.ico_djj, R.id.ico_scsp, R.id.ico_hd,
				R.id.ico_tgsp, R.id.ico_camera };
		Class<?>[] screens = { NearbyUserActivity.class, CateListActivity.class, CateListActivity.class,
				DaijinListActivity.class, ECShopActivity.class, EventsActivity.class, GoodsListActivity.class, TakePhotos.class };
		for (int i = 0; i < icons.length; i++) {
			// Each icon starts its screen; the two icons that both open CateListActivity differ in
			// their "type" extra, 4 for the store icon and 2 for the search icon.
			main.findViewById(icons[i]).performClick();
			Intent next = Screens.started(main);
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			if (icons[i] == R.id.ico_store || icons[i] == R.id.ico_search) {
				assertEquals(icons[i] == R.id.ico_store ? 4 : 2, next.getIntExtra("type", 0));
			}
		}
		// nearby needs a location fix first
		Screens.app().latitude = 0;
		// With latitude 0 the near icon only shows a waiting message; with 29.557 it starts
		// NearbyDiscountActivity.
		main.findViewById(R.id.ico_near).performClick();
		assertEquals("正在地址定位,请稍等几秒再试...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		Screens.app().latitude = 29.557;
		main.findViewById(R.id.ico_near).performClick();
		assertEquals(NearbyDiscountActivity.class.getName(), Screens.started(main).getComponent().getClassName());
	}

	@Test
	public void cateListGoesDownToTheListItsTypeNames() throws Exception {
		// Type 2 lists the three top categories; picking 美食 opens its subcategories, and picking
		// 火锅 starts YouhuiListActivity with cate_id 11 and finishes the subcategory screen.
		CateListActivity top = Screens.open(Screens.intent(CateListActivity.class).putExtra("type", 2));
		ViewGroup cates = top.findViewById(R.id.cate_list);
		Screens.waitFor(() -> cates.getChildCount() > 0);
		assertEquals("美食\n购物\n休闲娱乐\n", Screens.texts(cates));
		row(cates, "美食").performClick();
		CateListActivity food = Screens.next(top);
		ViewGroup sub = food.findViewById(R.id.cate_list);
		Screens.waitFor(() -> sub.getChildCount() > 0);
		assertEquals("火锅\n小吃\n", Screens.texts(sub));
		row(sub, "火锅").performClick();
		Intent list = Screens.started(food);
		assertEquals(YouhuiListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals(11, list.getIntExtra("cate_id", 0));
		assertEquals("火锅", list.getStringExtra("cate_name"));
		assertTrue(food.isFinishing());

		// the type extra (and the kind of categories: only those with shop goods, with events) choose the list
		int[][] kinds = { { 0, 1 }, { 0, 3 }, { 0, 4 }, { 1, 1 }, { 2, 1 } };
		// Each pair is {cate_type, type}: cate_type 0 lists include 美食 and open the list type
		// names (1 goods, 3 daijin, 4 merchants); cate_type 1 and 2 lead to ECShopActivity and
		// EventsActivity and lack 美食.
		Class<?>[] screens = { GoodsListActivity.class, DaijinListActivity.class, MerchantListActivity.class,
				ECShopActivity.class, EventsActivity.class };
		String[] cate = { "购物", "购物", "购物", "购物", "休闲娱乐" };
		for (int i = 0; i < kinds.length; i++) {
			CateListActivity a = Screens.open(Screens.intent(CateListActivity.class).putExtra("cate_type", kinds[i][0]).putExtra("type", kinds[i][1]));
			ViewGroup v = a.findViewById(R.id.cate_list);
			Screens.waitFor(() -> v.getChildCount() > 0);
			assertEquals(kinds[i][0] == 0, Screens.texts(v).contains("美食"));
			row(v, cate[i]).performClick();
			assertEquals(screens[i].getName(), Screens.started(a).getComponent().getClassName());
		}
	}

	static YouhuiListActivity youhuiList(Intent intent) throws Exception {
		// Waits until the list has data rows or the empty picture shows, so callers can check
		// either outcome.
		YouhuiListActivity a = Screens.open(intent);
		ListView list = a.findViewById(R.id.list);
		Screens.waitFor(() -> count(list) > 0 || a.findViewById(R.id.youhui_empty_pic).getVisibility() == View.VISIBLE);
		return a;
	}

	@Test
	public void youhuiListFiltersByCityCategoryQuanAndKeyword() throws Exception {
		launch();
		// from the category list
		YouhuiListActivity a = youhuiList(Screens.intent(YouhuiListActivity.class).putExtra("cate_name", "美食").putExtra("cate_id", 1).putExtra("cate_pid", 0));
		ListView list = a.findViewById(R.id.list);
		String rows = rows(list);
		assertEquals(5, count(list));
		assertTrue(rows, rows.contains("老码头火锅八折") && rows.contains("老码头冰粉免费送") && rows.contains("渝中区解放碑八一路1号"));
		assertFalse(rows, rows.contains("春熙路"));
		assertEquals("美食", ((TextView) a.findViewById(R.id.cate)).getText().toString());
		// from the quan list
		a = youhuiList(Screens.intent(YouhuiListActivity.class).putExtra("quan_id", 2).putExtra("cate_id", 0).putExtra("quan_name", "观音桥"));
		assertEquals(6, count((ListView) a.findViewById(R.id.list)));
		assertEquals("观音桥", ((TextView) a.findViewById(R.id.quan)).getText().toString());
		// searching on the screen, in the other city
		Screens.app().setCurCityId(2);
		YouhuiListActivity b = youhuiList(Screens.intent(YouhuiListActivity.class).putExtra("key", "火锅"));
		list = b.findViewById(R.id.list);
		assertEquals(1, count(list));
		assertTrue(rows(list), rows(list).contains("春熙路火锅立减30"));
		((EditText) b.findViewById(R.id.daohan_search_text)).setText("百货");
		b.findViewById(R.id.daohan_search).performClick();
		Screens.waitFor(() -> b.findViewById(R.id.youhui_empty_pic).getVisibility() == View.VISIBLE);
		Screens.waitForToast("没有折扣券");
	}

	@Test
	public void youhuiListPagesAndOpensTheDetail() throws Exception {
		launch();
		// With no filter the first page holds ten rows.
		YouhuiListActivity a = youhuiList(Screens.intent(YouhuiListActivity.class));
		ListView list = a.findViewById(R.id.list);
		assertEquals(10, count(list));
		// The footer listener is taken by reflection from the private fields "pull" and
		// "updatingListener" and called directly, as a pull-up would; the second page adds one
		// row, and the third call gets the last-page toast.
		PullToRefresh pull = ReflectionHelpers.getField(a, "pull");
		PullToRefresh.OnUpdatingListener more = ReflectionHelpers.getField(pull, "updatingListener");
		more.onFooterUpdating(pull);
		Screens.waitFor(() -> count(list) == 11);
		more.onFooterUpdating(pull);
		Screens.waitForToast("已经是最后一页");
		// A freshly built row view for position 0 is clicked; it starts the detail with yh_id "1".
		list.getAdapter().getView(0, null, list).performClick();
		Intent detail = Screens.started(a);
		assertEquals(YouhuiDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("yh_id"));
	}

	@Test
	public void quanListOpensTheListOfTheQuan() throws Exception {
		launch();
		QuanListActivity a = Screens.open(QuanListActivity.class);
		ViewGroup quans = a.findViewById(R.id.quan_list);
		// The district list starts with an all-districts row; picking 观音桥 starts
		// YouhuiListActivity with quan_id 2 and its name.
		assertEquals("全部商圈\n解放碑\n观音桥\n春熙路\n", Screens.texts(quans));
		row(quans, "观音桥").performClick();
		Intent next = Screens.started(a);
		assertEquals(YouhuiListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("quan_id", 0));
		assertEquals("观音桥", next.getStringExtra("quan_name"));
		// for merchants, keeping the search text
		a = Screens.open(Screens.intent(QuanListActivity.class).putExtra("is_merchant", true).putExtra("key", "百货"));
		row(a.findViewById(R.id.quan_list), "解放碑").performClick();
		next = Screens.started(a);
		assertEquals(MerchantListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("百货", next.getStringExtra("key"));
		assertEquals(1, next.getIntExtra("quan_id", 0));
	}

	@Test
	public void searchScreensOpenTheListsOfACategoryOrQuan() throws Exception {
		launch();
		Activity[] screens = { Screens.open(SearchDiscountActivity.class),
				Screens.open(Screens.intent(SearchMerchantActivity.class).putExtra("key", "百货")) };
		Class<?>[] lists = { YouhuiListActivity.class, MerchantListActivity.class };
		for (int i = 0; i < 2; i++) {
			ViewGroup cates = screens[i].findViewById(R.id.category_list);
			// Both screens share the category list; 购物 has cate_id 2. The quan_item row opens
			// QuanListActivity, in merchant mode only from SearchMerchantActivity (i == 1).
			assertEquals("全部分类\n美食\n购物\n休闲娱乐\n", Screens.texts(cates));
			row(cates, "购物").performClick();
			Intent next = Screens.started(screens[i]);
			assertEquals(lists[i].getName(), next.getComponent().getClassName());
			assertEquals(2, next.getIntExtra("cate_id", 0));
			screens[i].findViewById(R.id.quan_item).performClick();
			next = Screens.started(screens[i]);
			assertEquals(QuanListActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(i == 1, next.getBooleanExtra("is_merchant", false));
		}
	}

	static YouhuiDetailActivity detail(String id) throws Exception {
		YouhuiDetailActivity a = Screens.open(Screens.intent(YouhuiDetailActivity.class).putExtra("yh_id", id));
		// A non-empty comment count is the sign that the detail has loaded.
		Screens.waitFor(() -> ((TextView) a.findViewById(R.id.youhui_comment_count)).length() > 0);
		return a;
	}

	@Test
	public void youhuiDetailShowsTheYouhuiAndTogglesFavouriteAndSubscription() throws Exception {
		Screens.login(1);
		YouhuiDetailActivity a = detail("1");
		String texts = Screens.texts(a);
		// The detail shows the comment count, merchant name, phone, address and another branch.
		assertTrue(texts, texts.contains("评论(1条)") && texts.contains("老码头火锅") && texts.contains("023-63800001")
				&& texts.contains("渝中区解放碑八一路1号") && texts.contains("老码头火锅(观音桥店)"));
		// Adding the favourite turns the button text to 取消收藏; tapping the subscription row turns
		// its icon from ico_dz_0 to ico_dz_1.
		a.findViewById(R.id.sc_btn).performClick();
		Screens.waitFor(() -> "取消收藏".equals(((TextView) a.findViewById(R.id.sc_text)).getText().toString()));
		ImageView dz = a.findViewById(R.id.dz_remind_ico);
		assertEquals(R.drawable.ico_dz_0, shadowOf(dz.getDrawable()).getCreatedFromResId());
		a.findViewById(R.id.dz_remind_layout).performClick();
		Screens.waitFor(() -> shadowOf(dz.getDrawable()).getCreatedFromResId() == R.drawable.ico_dz_1);
		// the favourite is in my favourites
		MyCollectActivity mine = Screens.open(MyCollectActivity.class);
		// User 1 starts with two favourites, so three rows show after adding discount 1.
		ListView list = mine.findViewById(R.id.list);
		Screens.waitFor(() -> count(list) == 3);
		assertTrue(rows(list).contains("老码头火锅八折"));
		// unsubscribing needs a login
		Screens.app().setUserInfo(0, "", "", "", "", 0);
		// Logged out, tapping the subscription row only gets the not-logged-in toast.
		YouhuiDetailActivity b = detail("1");
		b.findViewById(R.id.dz_remind_layout).performClick();
		Screens.waitForToast("用户还未登录");
	}

	@Test
	public void youhuiDownloadIsSentToThePhoneOfTheUser() throws Exception {
		YouhuiDetailActivity out = detail("2");
		// Without a login the download only toasts.
		out.findViewById(R.id.sendmessage).performClick();
		Screens.waitForToast("您还没有登录");
		String[] infos = { "优惠券号码0002000003已发送到您的手机138****0001", "您还没有绑定手机号码，无法发送优惠券短信" };
		// User 1 has a phone number and gets the coupon number sent to the masked number; user 2
		// has none and is told so. Both first see a confirm dialog naming the discount.
		for (int uid = 1; uid <= 2; uid++) {
			Screens.login(uid);
			YouhuiDetailActivity a = detail("2");
			a.findViewById(R.id.sendmessage).performClick();
			AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("确认下载:老码头毛肚买一送一", ((TextView) confirm.findViewById(R.id.message_number)).getText().toString());
			confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			AlertDialog info = dialogAfter(confirm);
			assertTrue(Screens.texts(info.getWindow().getDecorView()).contains(infos[uid - 1]));
		}
		// the downloaded youhui is in my youhuis of this city
		Screens.login(1);
		Screens.app().setCurCityId(1);
		MyYouhuiActivity mine = Screens.open(MyYouhuiActivity.class);
		ListView list = mine.findViewById(R.id.youhui2_list);
		Screens.waitFor(() -> count(list) > 0);
		String rows = rows(list);
		assertTrue(rows, rows.contains("老码头毛肚买一送一") && rows.contains("优惠劵号码：0002000003") && rows.contains("老码头火锅八折"));
		assertFalse(rows, rows.contains("春熙路"));
		// The first data row, after any headers, opens a dialog showing the coupon number.
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.youhui2_main).performClick();
		assertTrue(Screens.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("优惠券号码：0002000003"));
	}

	@Test
	public void couponsNeedALogin() throws Exception {
		// Coupons are opened without a login, and the load reports the error toast.
		Screens.open(CouponListActivity.class);
		Screens.waitForToast("处理过程发生错误!");
	}

	static AlertDialog comment(View button, String text) throws Exception {
		// Waits for the comment dialog the click opens, fills content_text and presses the
		// positive button, then returns that dialog.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		button.performClick();
		AlertDialog d = dialogAfter(before);
		((EditText) d.findViewById(R.id.content_text)).setText(text);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return d;
	}

	@Test
	public void youhuiDetailTakesAComment() throws Exception {
		Screens.login(2);
		YouhuiDetailActivity a = detail("1");
		// An empty comment is refused; a real one is posted, the count becomes 2, and the comment
		// list shows it before the older one, signed with user 2's member name.
		comment(a.findViewById(R.id.pr_btn), "");
		Screens.waitForToast("点评内容为空,发布失败!");
		comment(a.findViewById(R.id.pr_btn), "毛肚新鲜");
		Screens.waitForToast("点评成功");
		assertEquals("评论(2条)", ((TextView) a.findViewById(R.id.youhui_comment_count)).getText().toString());
		a.findViewById(R.id.pl_layout).performClick();
		YouhuiCommentListActivity comments = Screens.next(a);
		ListView list = comments.findViewById(R.id.list);
		Screens.waitFor(() -> count(list) == 2);
		String rows = rows(list);
		assertTrue(rows, rows.indexOf("毛肚新鲜") < rows.indexOf("锅底很香") && rows.contains("会员:李四"));
	}

	@Test
	public void commentListOfAMerchantTakesAComment() throws Exception {
		Screens.login(2);
		// Merchant 2 starts with one comment; an empty one is refused and a real one appears as a
		// second row.
		YouhuiCommentListActivity a = Screens.open(Screens.intent(YouhuiCommentListActivity.class).putExtra("merchant_id", "2"));
		ListView list = a.findViewById(R.id.list);
		Screens.waitFor(() -> count(list) == 1);
		assertTrue(rows(list), rows(list).contains("观音桥百货满200减50") && rows(list).contains("满减力度不错"));
		comment(a.findViewById(R.id.dp_btn), "");
		Screens.waitForToast("点评内容为空,发布失败!");
		comment(a.findViewById(R.id.dp_btn), "店员热情");
		Screens.waitFor(() -> count(list) == 2);
		assertTrue(rows(list), rows(list).contains("店员热情") && rows(list).contains("会员:李四"));
		// none yet
		YouhuiCommentListActivity none = Screens.open(Screens.intent(YouhuiCommentListActivity.class).putExtra("yh_id", "3"));
		Screens.waitFor(() -> none.findViewById(R.id.youhui_empty_pic).getVisibility() == View.VISIBLE);
		Screens.waitForToast("没有点评数据");
	}

	@Test
	public void myCollectShowsTheFavouritesOrNone() throws Exception {
		Screens.login(1);
		MyCollectActivity a = Screens.open(MyCollectActivity.class);
		ListView list = a.findViewById(R.id.list);
		// User 1's two favourites are listed with the 观音桥百货 one first; user 2 has none.
		Screens.waitFor(() -> count(list) == 2);
		assertTrue(rows(list), rows(list).indexOf("观音桥百货满200减50") < rows(list).indexOf("老码头毛肚买一送一"));
		Screens.login(2);
		MyCollectActivity none = Screens.open(MyCollectActivity.class);
		Screens.waitFor(() -> none.findViewById(R.id.youhui_empty_pic).getVisibility() == View.VISIBLE);
		Screens.waitForToast("没有折扣券");
	}

	@Test
	public void couponTabsShowUnusedUsedExpiredAndAll() throws Exception {
		Screens.login(1);
		CouponListActivity a = Screens.open(CouponListActivity.class);
		ListView list = a.findViewById(R.id.list);
		// The default tab lists one coupon with its serial number.
		Screens.waitFor(() -> count(list) == 1);
		assertTrue(rows(list), rows(list).contains("老码头双人火锅套餐") && rows(list).contains("序列号:80001001"));
		int[] tabs = { R.id.radio_button1, R.id.radio_button2, R.id.radio_button3 };
		String[] shown = { "使用时间:2026-12-02 21:00:00", "老码头50元代金券", "观音桥KTV欢唱套餐" };
		int[] counts = { 1, 1, 3 };
		for (int i = 0; i < tabs.length; i++) {
			// Tabs 1 to 3 show one, one and three coupons, each recognised by its text; n and text
			// are copied so the lambda captures values that do not change.
			a.findViewById(tabs[i]).performClick();
			int n = counts[i];
			String text = shown[i];
			Screens.waitFor(() -> count(list) == n && rows(list).contains(text));
		}
		// Tapping the first data row shows a dialog whose message holds the coupon password.
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("密码：516273"));
		// none used yet
		Screens.login(2);
		CouponListActivity b = Screens.open(CouponListActivity.class);
		b.findViewById(R.id.radio_button1).performClick();
		Screens.waitFor(() -> b.findViewById(R.id.goods_empty_pic).getVisibility() == View.VISIBLE);
		Screens.waitForToast("没有团购券");
	}

	/** Opens the screen of intent with the backend down: it says so, and leaves neither its loading dialog nor its list refreshing. */
	static Activity openFailing(Intent intent) throws Exception {
		// Besides the error toast and closed dialog, no "正在刷新..." refresh text may remain on the
		// screen.
		Activity a = Screens.failsAndCloses(() -> Screens.open(intent), "处理过程发生错误!");
		assertFalse(Screens.texts(a).contains("正在刷新..."));
		return a;
	}

	@Test
	public void failedLoadsCloseTheirDialogOrRefresh() throws Exception {
		// Logged in, each screen then loads from a stopped backend.
		Screens.login(1);
		Backend.stop();
		openFailing(Screens.intent(CateListActivity.class).putExtra("type", 2));
		openFailing(Screens.intent(YouhuiListActivity.class));
		openFailing(Screens.intent(MyCollectActivity.class));
		openFailing(Screens.intent(MyYouhuiActivity.class));
		openFailing(Screens.intent(RemindActivity.class));
		openFailing(Screens.intent(SetRemindActivity.class));
		openFailing(Screens.intent(YouhuiCommentListActivity.class).putExtra("yh_id", "1"));
	}

	@Test
	public void couponTabsSwitchedWhileLoadingLeaveNoDialog() throws Exception {
		Screens.login(1);
		CouponListActivity a = Screens.open(CouponListActivity.class);
		// Switching to tab 2 before tab 1 has loaded; once tab 2's coupon shows, no dialog may
		// still be showing.
		a.findViewById(R.id.radio_button1).performClick();
		a.findViewById(R.id.radio_button2).performClick();
		ListView list = a.findViewById(R.id.list);
		Screens.waitFor(() -> rows(list).contains("老码头50元代金券"));
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()));
	}

	@Test
	public void failedDetailIgnoresShareAndSend() throws Exception {
		Backend.stop();
		YouhuiDetailActivity a = Screens.open(Screens.intent(YouhuiDetailActivity.class).putExtra("yh_id", "1"));
		// The latest dialog right after opening is the loading one; it must close when the load
		// fails.
		Dialog loading = ShadowDialog.getLatestDialog();
		Screens.waitFor(() -> !loading.isShowing());
		// After the failed load the share and send buttons open no dialog, so the latest dialog
		// stays the loading one.
		a.findViewById(R.id.fx_btn).performClick();
		a.findViewById(R.id.send_btn).performClick();
		assertSame(loading, ShadowDialog.getLatestDialog());
	}

	@Test
	public void subscribedBrandStaysOnWhenRedrawn() throws Exception {
		Screens.login(1);
		SetRemindActivity set = Screens.open(SetRemindActivity.class);
		// After the brand is switched on, invalidateViews rebuilds the rows, and the rebuilt 老码头
		// row must still be checked.
		RemindTest.tapBrand(set, "老码头");
		ListView list = set.findViewById(R.id.brand_list);
		list.invalidateViews();
		Screens.waitFor(() -> ((ToggleButton) row(list, "老码头").findViewById(R.id.toggleButton)).isChecked());
		// Tapping the brand again with the backend stopped must report the error toast.
		Backend.stop();
		RemindTest.tapBrand(set, "老码头");
		Screens.waitForToast("处理过程发生错误!");
	}

	@Test
	public void newTagOfTheHomeCategoryStartsAtItsFirstPage() throws Exception {
		IndexItemsDetails index = Screens.open(Screens.intent(IndexItemsDetails.class).putExtra("id", 7)
				.putStringArrayListExtra("tags", new ArrayList<String>(Arrays.asList("火锅", "小吃"))));
		// Tag 0 (全部) shows ten shares, and a pull-up loads more; picking tag 2 must then show its
		// shares from the first page, 3, 11, 8, 6.
		ShareTest.assertWall(index, 3, 1, 11, 9, 8, 6);
		index.findViewById(R.id.IndexText).performClick();
		ViewGroup tags = index.findViewById(R.id.listItems);
		tags.getChildAt(0).performClick();
		Screens.waitFor(() -> ShareTest.ids(index).size() == 10);
		ShareTest.pullUp((TryRefreshableView) index.findViewById(R.id.trymyRV));
		Screens.waitFor(() -> ShareTest.ids(index).size() > 10);
		tags.getChildAt(2).performClick();
		ShareTest.assertWall(index, 3, 11, 8, 6);
	}
}
