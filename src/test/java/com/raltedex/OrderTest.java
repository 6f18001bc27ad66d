/*
 * Robolectric tests for orders: changing an unpaid order's payment way and coupon, paying on the
 * web or through Alipay, listing and cancelling orders, and tracking a parcel. setUp starts the
 * test backend and makes unresolvable activity starts fail; most tests log in as user 1 first.
 * detail opens an order and waits until it shows either its settings or an error. pay opens the
 * payment screen for an order id. Dialogs are read and confirmed through CartTest's alert, message
 * and ok.
 */
package com.raltedex;

import static com.raltedex.CartTest.alert;
import static com.raltedex.CartTest.message;
import static com.raltedex.CartTest.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.android.app.SecurePay;
import com.raltedex.activity.HomeHeadURLActivity;
import com.raltedex.activity.MineActivity2;
import com.raltedex.activity.MyOrderActivity;
import com.raltedex.activity.MyOrderDetailActivity;
import com.raltedex.activity.OrderKdActivity;
import com.raltedex.activity.PayActivity;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.server.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {
	@Before
	public void setUp() throws Exception {
		Screens.backend();
		shadowOf(Screens.app()).checkActivities(true);
	}

	/**
	 * Waiting for either panel lets the helper serve an existing order and a missing one such as
	 * id 99 alike.
	 */
	static MyOrderDetailActivity detail(String id) throws Exception {
		MyOrderDetailActivity d = Screens.open(new Intent(Screens.app(), MyOrderDetailActivity.class).putExtra("id", id));
		Screens.waitFor(() -> d.findViewById(R.id.has_order_status_setting).getVisibility() == View.VISIBLE
				|| d.findViewById(R.id.has_error_info).getVisibility() == View.VISIBLE);
		return d;
	}

	static PayActivity pay(String orderId) throws Exception {
		return Screens.open(new Intent(Screens.app(), PayActivity.class).putExtra("order_id", orderId));
	}

	/**
	 * The totals trace as follows. Goods plus ¥10 freight give ¥59. Payment way 3 adds a ¥5
	 * cash-on-delivery fee, giving ¥64. The coupon takes ¥20 off, giving ¥44. Switching to payment
	 * way 2 drops the fee, so the pay button later asks ¥39.
	 */
	@Test
	public void orderEditRecalculatesAndPaysOnTheWeb() throws Exception {
		Screens.login(1);
		MyOrderDetailActivity d = detail("2");
		assertTrue(Screens.texts(d), Screens.texts(d).contains("2026120300002\n待付款") && Screens.texts(d).contains("运费\n￥10.00\n应付总额\n￥59.00"));
		// findViewById(3) picks the child whose view id is the payment id. Picking id 2 below is
		// what gets saved as payment_id 2.
		d.findViewById(R.id.pay_way_list).findViewById(3).performClick();
		Screens.waitForText(d, "货到付款手续费\n￥5.00\n应付总额\n￥64.00");
		d.findViewById(R.id.ecv).performClick();
		AlertDialog input = alert("优惠券录入");
		((EditText) input.findViewById(R.id.evc_sn)).setText("ECV001");
		((EditText) input.findViewById(R.id.evc_pwd)).setText("1234");
		// ok confirms the coupon dialog after the number and password are filled in.
		ok(input);
		Screens.waitForText(d, "优惠券\n-￥20.00\n应付总额\n￥44.00");

		d.findViewById(R.id.pay_way_list).findViewById(2).performClick();
		// Saving writes payment_id 2 into the backend order and starts the payment screen for
		// order "2".
		d.findViewById(R.id.save_order).performClick();
		Intent next = Screens.started(d);
		assertEquals("2", next.getStringExtra("order_id"));
		assertEquals(2, Backend.data.find("orders", "id", 2).getInt("payment_id"));
		PayActivity pay = Screens.open(next);
		Screens.waitFor(() -> pay.findViewById(R.id.pay_btn).getVisibility() == View.VISIBLE);
		assertEquals("支付宝支付(￥39.00)", ((TextView) pay.findViewById(R.id.pay_btn)).getText().toString());
		pay.findViewById(R.id.pay_btn).performClick();
		Intent web = Screens.started(pay);
		assertEquals(HomeHeadURLActivity.class.getName(), web.getComponent().getClassName());
		// Web payment opens HomeHeadURLActivity on the backend's alipay page, with the order id
		// and order code in the query.
		assertEquals(Backend.HOST + "/alipay_web/alipayapi.php?order_id=2&out_trade_no=2026120300002", web.getStringExtra("url"));
	}

	/**
	 * A second tap on the pay button must open the web page again.
	 */
	@Test
	public void webPayCanBeTappedAgain() throws Exception {
		Screens.login(1);
		Backend.data.find("orders", "id", 2).put("payment_id", 2);
		PayActivity pay = pay("2");
		Screens.waitFor(() -> pay.findViewById(R.id.pay_btn).getVisibility() == View.VISIBLE);
		pay.findViewById(R.id.pay_btn).performClick();
		assertEquals(HomeHeadURLActivity.class.getName(), Screens.started(pay).getComponent().getClassName());
		pay.findViewById(R.id.pay_btn).performClick();
		assertEquals(HomeHeadURLActivity.class.getName(), Screens.started(pay).getComponent().getClassName());
	}

	@Test
	public void alipayShowsTheServiceAnswer() throws Exception {
		Screens.login(1);
		PayActivity pay = pay("2");
		Screens.waitFor(() -> pay.findViewById(R.id.pay_btn).getVisibility() == View.VISIBLE);
		assertTrue(Screens.texts(pay), Screens.texts(pay).contains("2026120300002") && Screens.texts(pay).contains("订单2026120300002已提交，请尽快付款：￥59.00"));
		pay.findViewById(R.id.pay_btn).performClick();
		assertEquals("用户中途取消支付", message(alert("提示")));
		try {
			SecurePay.setAnswer("resultStatus={9000};memo={};result={partner=\"2088000000000001\"&out_trade_no=\"2026120300002\"&success=\"true\"}");
			pay.findViewById(R.id.pay_btn).performClick();
			AlertDialog done = alert("下单成功");
			assertEquals("订单2026120300002尚未收到付款，请稍后在我的订单中查看", ((TextView) done.findViewById(R.id.content)).getText().toString());
		} finally {
			SecurePay.setAnswer(null);
		}
	}

	/**
	 * Not logged in, the payment screen starts MineActivity2 and also shows an order-error dialog
	 * with the server-data message.
	 */
	@Test
	public void payNeedsLogin() throws Exception {
		PayActivity pay = pay("2");
		assertEquals(MineActivity2.class.getName(), Screens.started(pay).getComponent().getClassName());
		AlertDialog error = alert("下单错误");
		assertEquals("服务器数据返回异常.", ((TextView) error.findViewById(R.id.content)).getText().toString());
	}

	@Test
	public void orderListOpensDetailAndCancels() throws Exception {
		Screens.login(1);
		MyOrderActivity list = Screens.open(new Intent(Screens.app(), MyOrderActivity.class));
		ListView orders = list.findViewById(R.id.order_list);
		Screens.waitFor(() -> orders.getAdapter() != null);
		assertEquals(2 + 1, orders.getAdapter().getCount()); // two orders and the page footer
		assertEquals("1/1", ((TextView) list.findViewById(R.id.page_txt)).getText().toString());
		// getView with a null convertView inflates a fresh row straight from the adapter, so its
		// text can be read whether or not it is on screen.
		View row = orders.getAdapter().getView(0, null, orders);
		assertTrue(Screens.texts(row), Screens.texts(row).contains("2026120300002\n待付款\n￥59.00\n共有1件商品\n2026-12-03 15:00\n纯棉T恤"));
		assertTrue(Screens.texts(orders.getAdapter().getView(1, null, orders)).contains("已发货"));
		row.findViewById(R.id.order_code).performClick();
		Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals("2", open.getStringExtra("id"));

		// Two detail screens show the same order. The first cancels it: status becomes 3, and it
		// finishes with result code 1. The second, loaded before the cancel, still offers the
		// button, and its cancel is refused with the already-cancelled message.
		MyOrderDetailActivity first = Screens.open(open);
		MyOrderDetailActivity second = detail("2");
		Screens.waitFor(() -> first.findViewById(R.id.del_order).getVisibility() == View.VISIBLE);
		first.findViewById(R.id.del_order).performClick();
		ok(alert("取消订单"));
		Screens.waitForToast("订单2026120300002已取消");
		assertTrue(first.isFinishing());
		assertEquals(1, shadowOf(first).getResultCode());
		assertEquals(3, Backend.data.find("orders", "id", 2).getInt("status"));
		second.findViewById(R.id.del_order).performClick();
		ok(alert("取消订单"));
		assertEquals("订单已取消，不能取消", message(alert("取消订单出错")));

		// An id with no order shows the not-found text instead of the settings panel.
		assertTrue(Screens.texts(detail("99")).contains("订单不存在"));
	}

	/**
	 * Order 1 shows neither the edit settings nor the cancel button, but can be tracked.
	 */
	@Test
	public void expressTracking() throws Exception {
		Screens.login(1);
		MyOrderDetailActivity d = detail("1");
		assertEquals(View.GONE, d.findViewById(R.id.has_save_order_setting).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.del_order).getVisibility());
		d.findViewById(R.id.order_kd).performClick();
		Intent kd = Screens.started(d);
		// The JVM's http.proxyHost and http.proxyPort send plain HttpURLConnection requests
		// through the local backend port, so the tracking lookup is answered there. The finally
		// block clears them so later tests connect directly.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(Backend.PORT));
		try {
			OrderKdActivity track = Screens.open(kd);
			Screens.waitForText(track, "2026-12-02 09:00\n重庆市渝中区 已签收\n2026-12-01 18:00\n重庆市江北区 已发出");
			// An unknown parcel number ends in an error dialog saying the lookup found nothing.
			Screens.open(new Intent(Screens.app(), OrderKdActivity.class).putExtra("kd_sn", "000").putExtra("kd_com", "shentong"));
			assertEquals("查询无结果，请隔段时间再查", message(alert("出错")));
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}
}
