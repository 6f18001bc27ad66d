package com.raltedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.raltedex.activity.MineActivity;
import com.raltedex.activity.MineActivity2;
import com.raltedex.activity.MyOrderActivity;
import com.raltedex.activity.OrderCartActivity;
import com.raltedex.activity.PayActivity;
import com.raltedex.activity.ShopCartActivity;
import com.raltedex.adapter.BindShopCartAdapter;
import com.raltedex.entity.CartGoods;
import com.raltedex.entity.Goods;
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
public class CartTest {
	@Before
	public void setUp() throws Exception {
		Screens.backend();
	}

	/** Puts num of the stand-in's goods id into the cart as GoodsDetailActivity does; id "99": a goods no longer sold. */
	static CartGoods addToCart(String id, int num) throws Exception {
		JSONObject json = new JSONObject(Backend.data.find("goods", "goods_id", "99".equals(id) ? "1" : id).toString());
		json.put("goods_id", id).put("image", Backend.HOST + json.getString("image"));
		Goods goods = new Goods(json);
		CartGoods cg = new CartGoods();
		cg.setGoods_id(id);
		cg.setGoods(goods);
		cg.setPrice(goods.getCur_price());
		cg.setNum(num);
		cg.setLimit_num(goods.getLimit_num());
		Screens.app().getCartList().add(cg);
		return cg;
	}

	/** The alert (not a loading dialog) with title, once it shows. */
	static AlertDialog alert(String title) throws Exception {
		AlertDialog[] d = new AlertDialog[1];
		Screens.waitFor(() -> (d[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && !(d[0] instanceof ProgressDialog)
				&& d[0].isShowing() && title.equals(String.valueOf(shadowOf(d[0]).getTitle())));
		return d[0];
	}

	/** The message of alert d, which it then closes. */
	static String message(Dialog d) {
		d.dismiss();
		return String.valueOf(shadowOf((AlertDialog) d).getMessage());
	}

	static void ok(AlertDialog d) {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void cartCountsAndChecksWithServer() throws Exception {
		Screens.login(1);
		CartGoods line = addToCart("1", 1);
		CartGoods shoes = addToCart("3", 1);
		shoes.setAttr_id_a("12");
		shoes.setAttr_value_a("白色");
		shoes.setAttr_id_b("21");
		shoes.setAttr_value_b("40码");
		ShopCartActivity cart = Screens.open(ShopCartActivity.class);
		Screens.waitForText(cart, "休闲运动鞋 1双 小计￥209.00\n合计：￥277.00");
		assertEquals(209f, shoes.getPrice(), 0);
		assertTrue(Screens.texts(cart).contains("老码头双人火锅套餐"));
		View row = ((ViewGroup) cart.findViewById(R.id.list)).getChildAt(0);
		row.findViewById(R.id.numadd).performClick();
		assertEquals(2, line.getNum());
		assertEquals("136.0", ((TextView) row.findViewById(R.id.total)).getText().toString());
		((EditText) row.findViewById(R.id.editnum)).setText("9");
		assertEquals("最多只能购买：5份", ShadowToast.getTextOfLatestToast());
		assertEquals(5, line.getNum());
		cart.findViewById(R.id.shopcart_pay).performClick();
		assertEquals(OrderCartActivity.class.getName(), Screens.started(cart).getComponent().getClassName());
	}

	@Test
	public void rowBoundAgainToAnotherItemLeavesTheFirstItemsNumber() throws Exception {
		CartGoods line = addToCart("1", 1);
		addToCart("3", 2);
		ShopCartActivity cart = Screens.open(ShopCartActivity.class);
		BindShopCartAdapter adapter = new BindShopCartAdapter(cart, Screens.app().getCartList(), cart.findViewById(R.id.list), null);
		adapter.getView(1, adapter.getView(0, null, null), null);
		assertEquals(1, line.getNum());
	}

	@Test
	public void cartErrors() throws Exception {
		ShopCartActivity empty = Screens.open(ShopCartActivity.class);
		TextView pay = empty.findViewById(R.id.shopcart_pay);
		assertEquals("登陆", pay.getText().toString());
		pay.performClick();
		assertEquals(MineActivity.class.getName(), Screens.started(empty).getComponent().getClassName());

		addToCart("99", 1);
		ShopCartActivity cart = Screens.open(ShopCartActivity.class);
		TextView refresh = cart.findViewById(R.id.shopcart_pay);
		Screens.waitFor(() -> "刷新".equals(refresh.getText().toString()));
		assertTrue(Screens.texts(cart).contains("编号为99的商品已下架"));
		cart.findViewById(R.id.numdec).performClick();
		assertEquals("购买数量不能小于1", ShadowToast.getTextOfLatestToast());
		((EditText) cart.findViewById(R.id.editnum)).setText("0");
		refresh.performClick();
		assertEquals("购买数据不能为零", ShadowToast.getTextOfLatestToast());
		cart.findViewById(R.id.del_cart_item).performClick();
		assertEquals(0, Screens.app().getCartList().size());
		assertEquals(View.VISIBLE, cart.findViewById(R.id.cart_empty).getVisibility());
		refresh.performClick();
		assertEquals("您的购物车中没有商品", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void checkoutWithVoucherPlacesOrder() throws Exception {
		Screens.login(1);
		addToCart("2", 2);
		addToCart("1", 1);
		OrderCartActivity checkout = Screens.open(OrderCartActivity.class);
		Screens.waitFor(() -> checkout.findViewById(R.id.done_cart).getVisibility() == View.VISIBLE);
		String texts = Screens.texts(checkout);
		assertTrue(texts, texts.contains("商品总价\n￥166.00\n运费\n￥10.00\n应付总额\n￥176.00"));
		assertTrue(texts, texts.contains("张三\n13800000001\n中国重庆重庆市渝中区\n八一路100号"));
		assertEquals("13800000001", ((TextView) checkout.findViewById(R.id.moblie)).getText().toString());

		checkout.findViewById(R.id.ecv).performClick();
		AlertDialog input = alert("优惠券录入");
		((EditText) input.findViewById(R.id.evc_sn)).setText("ECV001");
		((EditText) input.findViewById(R.id.evc_pwd)).setText("1234");
		ok(input);
		Screens.waitForText(checkout, "优惠券\n-￥20.00\n应付总额\n￥156.00");

		checkout.findViewById(R.id.done_cart).performClick();
		Intent pay = Screens.started(checkout);
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(0, Screens.app().getCartList().size());
		JSONObject order = Backend.data.find("orders", "id", pay.getStringExtra("order_id"));
		assertEquals(1, order.getInt("uid"));
		assertEquals(pay.getStringExtra("order_id"), Backend.data.find("ecvs", "sn", "ECV001").getString("order_id"));

		MyOrderActivity orders = Screens.open(MyOrderActivity.class);
		Screens.waitFor(() -> ((android.widget.ListView) orders.findViewById(R.id.order_list)).getAdapter() != null);
		View row = ((android.widget.ListView) orders.findViewById(R.id.order_list)).getAdapter().getView(0, null, null);
		String rowTexts = Screens.texts(row);
		assertTrue(rowTexts, rowTexts.contains(order.getString("sn")) && rowTexts.contains("待付款") && rowTexts.contains("￥176.00"));
	}

	@Test
	public void checkoutChecks() throws Exception {
		addToCart("2", 1);
		addToCart("1", 1);
		assertEquals(MineActivity2.class.getName(), Screens.started(Screens.open(OrderCartActivity.class)).getComponent().getClassName());
		Screens.login(2);
		OrderCartActivity checkout = Screens.open(OrderCartActivity.class);
		Button done = checkout.findViewById(R.id.done_cart);
		Screens.waitFor(() -> done.getVisibility() == View.VISIBLE);

		checkout.findViewById(R.id.ecv).performClick();
		AlertDialog input = alert("优惠券录入");
		((EditText) input.findViewById(R.id.evc_sn)).setText("ECV999");
		ok(input);
		assertEquals("优惠券序列号或密码错误", message(alert("优惠券验证失败")));

		done.performClick();
		assertEquals("请先填写:配送地址", message(alert("提示")));
		chooseAddress(checkout, "{\"id\":\"\",\"consignee\":\"李四\",\"phone\":\"13900000002\",\"delivery_detail\":\"春熙路1号\","
				+ "\"region_lv1\":\"1\",\"region_lv2\":\"3\",\"region_lv3\":\"5\",\"region_lv4\":\"\"}");
		done.performClick();
		assertEquals("配送地址中的，所在地区不能为空", message(alert("提示")));
		chooseAddress(checkout, "{\"id\":\"\",\"consignee\":\"李四\",\"phone\":\"13900000002\",\"delivery_detail\":\"春熙路1号\","
				+ "\"region_lv1\":\"1\",\"region_lv2\":\"3\",\"region_lv3\":\"5\",\"region_lv4\":\"6\"}");
		done.performClick();
		assertEquals("请先填写:手机号码", message(alert("提示")));
		((EditText) checkout.findViewById(R.id.moblie)).setText("13900000002");
		((RadioGroup) checkout.findViewById(R.id.pay_way_list)).clearCheck();
		done.performClick();
		assertEquals("请先选择，支付方式", message(alert("提示")));
		((RadioGroup) checkout.findViewById(R.id.pay_way_list)).check(1);
		done.performClick();
		AlertDialog error = alert("下单错误");
		assertEquals("请选择配送地址的所在地区", ((TextView) error.findViewById(R.id.content)).getText().toString());
		assertFalse(Backend.data.list("orders").toString().contains("李四"));

		addToCart("99", 1);
		OrderCartActivity broken = Screens.open(OrderCartActivity.class);
		Screens.waitForText(broken, "编号为99的商品已下架");
		assertEquals(View.GONE, broken.findViewById(R.id.done_cart).getVisibility());
	}

	static void chooseAddress(Activity checkout, String json) throws Exception {
		checkout.findViewById(R.id.delivery_address).performClick();
		Intent pick = shadowOf(checkout).getNextStartedActivityForResult().intent;
		shadowOf(checkout).receiveResult(pick, 1, new Intent().putExtra("DeliveryAddrJson", json));
		Screens.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				|| !ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
