package com.raltedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.raltedex.activity.EventsActivity;
import com.raltedex.activity.EventsDetailActivity;
import com.raltedex.activity.RaltedexApplication;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.server.Backend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {
	@Before
	public void setUp() throws Exception {
		Screens.backend();
	}

	@Test
	public void eventListByCatalogAndPages() throws Exception {
		RaltedexApplication app = Screens.app();
		app.latitude = 29.56;
		app.longitude = 106.57;
		app.setCurCityId(1);
		EventsActivity all = Screens.open(EventsActivity.class);
		Screens.waitForText(all, "观音桥亲子手工课");
		String texts = Screens.texts(all);
		assertTrue(texts, texts.contains("活动列表") && texts.contains("解放碑美食节") && texts.contains("2026-12-19 10:00")
				&& texts.contains("地址: 渝中区解放碑广场") && texts.matches("(?s).*距离: \\d+米.*")
				&& !texts.contains("春熙路夜跑"));
		EventsActivity fun = GoodsTest.switchCategory(all, "休闲娱乐");
		Screens.waitForText(fun, "观音桥亲子手工课");
		assertFalse(Screens.texts(fun).contains("解放碑美食节"));

		Screens.waitForText(Screens.open(Screens.intent(EventsActivity.class).putExtra("key", "音乐会")), "未找到相关的活动");

		GoodsTest.seedTen("events", "id", "1");
		GoodsTest.pages(Screens.open(EventsActivity.class), 12);
	}

	static EventsDetailActivity detail(int id, String brief) throws Exception {
		EventsDetailActivity d = Screens.open(Screens.intent(EventsDetailActivity.class).putExtra("event_id", id));
		Screens.waitForText(d, brief);
		return d;
	}

	@Test
	public void commentsShowEmoticonsFetchedInTheBackground() throws Exception {
		JSONObject comment = Backend.data.find("events", "id", 1).getJSONArray("comments").getJSONObject(0);
		comment.put("content", comment.getString("content") + "[微笑]").put("parse_expres", Backend.data.list("expres"));
		Screens.showsEmoticonsFetchedInTheBackground(Screens.intent(EventsDetailActivity.class).putExtra("event_id", 1), "去年去过，很热闹");
	}

	@Test
	public void signUpSendsTheFieldsOnce() throws Exception {
		EventsDetailActivity guest = detail(1, "十家火锅店联合优惠");
		assertTrue(Screens.texts(guest).contains("去年去过，很热闹"));
		guest.findViewById(R.id.event_selector_apply).performClick();
		Screens.waitForToast("请先登录");

		Screens.login(1);
		EventsDetailActivity d = detail(1, "十家火锅店联合优惠");
		assertEquals("<p>现场报名可领代金券。</p>", shadowOf((android.webkit.WebView) d.findViewById(R.id.event_webview)).getLastLoadDataWithBaseURL().data);
		LinearLayout fields = d.findViewById(R.id.event_fieldlist);
		assertEquals(2, fields.getChildCount());
		d.findViewById(R.id.event_selector_apply).performClick();
		Screens.waitForToast("请填写姓名");

		((EditText) ((LinearLayout) fields.getChildAt(0)).getChildAt(1)).setText("张三");
		Button count = (Button) ((LinearLayout) fields.getChildAt(1)).getChildAt(1);
		count.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("2", count.getText().toString());
		d.findViewById(R.id.event_selector_apply).performClick();
		Screens.waitForToast("报名成功");
		assertEquals(View.GONE, fields.getVisibility());
		assertTrue(Screens.texts(d).contains("已报名"));

		EventsDetailActivity again = detail(1, "十家火锅店联合优惠");
		Screens.waitFor(() -> Screens.texts(again).contains("已报名"));
		assertEquals(View.GONE, again.findViewById(R.id.event_fieldlist).getVisibility());
	}

	static AlertDialog comment(EventsDetailActivity d, String text) {
		d.findViewById(R.id.event_selector_comment).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.content_text)).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return dialog;
	}

	@Test
	public void commentIsPostedAndShownOnRefresh() throws Exception {
		EventsDetailActivity guest = detail(2, "周末亲子DIY陶艺");
		comment(guest, "不错");
		Screens.waitForToast("处理过程发生错误!");

		Screens.login(1);
		EventsDetailActivity d = detail(2, "周末亲子DIY陶艺");
		comment(d, "");
		Screens.waitForToast("点评内容为空,发布失败!");
		comment(d, "孩子很喜欢");
		Screens.waitForToast("点评成功");
		d.findViewById(R.id.refresh_event).performClick();
		Screens.waitForText(d, "孩子很喜欢");
		assertTrue(Screens.texts(d).contains("张三"));
	}

	@Test
	public void eventWithoutIdIsNotLoaded() throws Exception {
		Screens.open(EventsDetailActivity.class);
		assertEquals("活动ID为空,无法加载活动数据", ShadowToast.getTextOfLatestToast());
		Screens.open(Screens.intent(EventsDetailActivity.class).putExtra("event_id", 99));
		Screens.waitForToast("处理过程发生错误!");
	}

	@Test
	public void keywordIsKeptOnTheNextPage() throws Exception {
		GoodsTest.seedTen("events", "id", "1");
		EventsActivity found = Screens.open(Screens.intent(EventsActivity.class).putExtra("key", "美食节"));
		GoodsTest.pages(found, 11);
		assertFalse(Screens.texts(found).contains("观音桥亲子手工课"));
	}
}
