package com.raltedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.raltedex.activity.DaijinListActivity;
import com.raltedex.activity.ECShopActivity;
import com.raltedex.activity.GoodsDetailActivity;
import com.raltedex.activity.GoodsListActivity;
import com.raltedex.activity.RaltedexApplication;
import com.raltedex.activity.ShopCartActivity;
import com.raltedex.activity.ZoomGalleryActivity;
import com.raltedex.entity.CartGoods;
import com.raltedex.entity.CartList;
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
public class GoodsTest {
	@Before
	public void setUp() throws Exception {
		Screens.backend();
	}

	static int rows(Activity a) {
		return ((ListView) a.findViewById(R.id.list)).getAdapter().getCount();
	}

	/** Drags the list screen's scroll view up past its end, as a finger does to load the next page. */
	static void pullUp(Activity a) {
		ScrollView sv = a.findViewById(R.id.scroll_all);
		sv.scrollTo(0, sv.getChildAt(0).getHeight());
		View.OnTouchListener pull = shadowOf(sv).getOnTouchListener();
		long t = SystemClock.uptimeMillis();
		int[][] moves = {{MotionEvent.ACTION_DOWN, 600}, {MotionEvent.ACTION_MOVE, 500}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}};
		for (int[] m : moves) {
			pull.onTouch(sv, MotionEvent.obtain(t, t, m[0], 100, m[1], 0));
		}
	}

	/** Ten more items like the one of list key with that id, each under a new id. */
	static void seedTen(String key, String idField, String id) throws Exception {
		JSONObject like = Backend.data.find(key, idField, id);
		for (int i = 0; i < 10; i++) {
			JSONObject copy = new JSONObject(like.toString());
			int next = Backend.data.nextId(key, idField);
			copy.put(idField, idField.equals("goods_id") ? (Object) String.valueOf(next) : next);
			Backend.data.list(key).put(copy);
		}
	}

	/** The list shows its first page of 10, the next page on pulling up, and says so after the last. */
	static void pages(Activity a, int total) throws Exception {
		Screens.waitFor(() -> rows(a) == 10 && a.findViewById(R.id.list).getVisibility() == View.VISIBLE);
		pullUp(a);
		Screens.waitFor(() -> rows(a) == total);
		pullUp(a);
		Screens.waitForToast("已经是最后一页");
	}

	/** Chooses the catalog along path in the category list that the list's category button opens, and opens the list it leads to. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T switchCategory(Activity list, String... path) throws Exception {
		list.findViewById(R.id.classify_button).performClick();
		assertTrue(list.isFinishing());
		Activity screen = Screens.next(list);
		for (String name : path) {
			Activity cates = screen;
			Screens.waitForText(cates, name);
			ViewGroup rows = cates.findViewById(R.id.cate_list);
			for (int i = 0; i < rows.getChildCount(); i++) {
				if (name.equals(((TextView) rows.getChildAt(i).findViewById(R.id.cate_name)).getText().toString())) {
					rows.getChildAt(i).performClick();
				}
			}
			screen = Screens.next(cates);
		}
		return (T) screen;
	}

	@Test
	public void groupBuyListByCatalogKeywordAndPages() throws Exception {
		RaltedexApplication app = Screens.app();
		app.latitude = 29.56;
		app.longitude = 106.57;
		app.setCurCityId(1);
		GoodsListActivity all = Screens.open(Screens.intent(GoodsListActivity.class).putExtra("cate_id", 0).putExtra("cate_name", "全部"));
		Screens.waitForText(all, "观音桥KTV欢唱套餐");
		String texts = Screens.texts(all);
		assertTrue(texts, texts.contains("全部分类") && texts.contains("老码头双人火锅套餐") && texts.contains("￥68.00") && !texts.contains("纯棉T恤")
				&& !texts.contains("春熙路火锅自助"));
		assertTrue(texts, texts.matches("(?s).*\\n\\d+米\\n.*"));

		GoodsListActivity food = switchCategory(all, "美食", "火锅");
		Screens.waitForText(food, "老码头双人火锅套餐");
		assertTrue(Screens.texts(food).contains("火锅"));
		assertFalse(Screens.texts(food).contains("观音桥KTV欢唱套餐"));

		GoodsListActivity none = Screens.open(Screens.intent(GoodsListActivity.class).putExtra("key", "烤鸭"));
		Screens.waitForText(none, "未找到相关的团购产品");

		seedTen("goods", "goods_id", "1");
		pages(Screens.open(GoodsListActivity.class), 12);
	}

	@Test
	public void shopListByCatalogAndPages() throws Exception {
		ECShopActivity shop = Screens.open(Screens.intent(ECShopActivity.class).putExtra("key", "运动"));
		Screens.waitForText(shop, "休闲运动鞋");
		String texts = Screens.texts(shop);
		assertTrue(texts, texts.contains("商品列表") && texts.contains("￥199.00") && !texts.contains("纯棉T恤"));

		ECShopActivity shopping = switchCategory(shop, "购物");
		Screens.waitForText(shopping, "纯棉T恤");
		assertTrue(Screens.texts(shopping).contains("购物"));
		assertFalse(Screens.texts(shopping).contains("老码头双人火锅套餐"));

		seedTen("goods", "goods_id", "2");
		pages(Screens.open(ECShopActivity.class), 12);
	}

	@Test
	public void voucherListByCatalogAndPages() throws Exception {
		DaijinListActivity vouchers = Screens.open(DaijinListActivity.class);
		Screens.waitForText(vouchers, "老码头50元代金券");
		String texts = Screens.texts(vouchers);
		assertTrue(texts, texts.contains("代金劵列表") && texts.contains("￥40.00") && !texts.contains("老码头双人火锅套餐"));

		DaijinListActivity shopping = switchCategory(vouchers, "购物");
		Screens.waitForText(shopping, "未找到相关的代金券");
		assertTrue(Screens.texts(shopping).contains("购物"));

		seedTen("goods", "goods_id", "4");
		pages(Screens.open(DaijinListActivity.class), 11);
	}

	@Test
	public void keywordSearchKeepsItsKeywordOnTheNextPage() throws Exception {
		Screens.app().setCurCityId(1);
		seedTen("goods", "goods_id", "1");
		pages(Screens.open(Screens.intent(GoodsListActivity.class).putExtra("key", "火锅")), 11);
		seedTen("goods", "goods_id", "3");
		pages(Screens.open(Screens.intent(ECShopActivity.class).putExtra("key", "运动")), 11);
		seedTen("goods", "goods_id", "4");
		Backend.data.list("goods").put(new JSONObject(Backend.data.find("goods", "goods_id", "4").toString()).put("goods_id", "99").put("title", "观音桥50元代金券"));
		pages(Screens.open(Screens.intent(DaijinListActivity.class).putExtra("key", "老码头")), 11);
	}

	static GoodsDetailActivity detail(String goodsId, String title) throws Exception {
		GoodsDetailActivity d = Screens.open(Screens.intent(GoodsDetailActivity.class).putExtra("goods_id", goodsId));
		Screens.waitForText(d, title);
		return d;
	}

	static CartList cart() {
		return Screens.app().getCartList();
	}

	@Test
	public void detailShowsTheGoodsAndBuysUpToItsLimit() throws Exception {
		GoodsDetailActivity d = detail("1", "老码头双人火锅套餐");
		String texts = Screens.texts(d);
		assertTrue(texts, texts.contains("￥68.00") && texts.contains("￥128.00") && texts.contains("双人套餐，含锅底"));
		Screens.waitFor(() -> ((TextView) d.findViewById(R.id.time_down)).getText().toString().startsWith("9天23时59分"));
		assertEquals(View.GONE, d.findViewById(R.id.attr_row).getVisibility());

		d.findViewById(R.id.detail_btn).performClick();
		assertEquals(View.VISIBLE, d.findViewById(R.id.detail_frame).getVisibility());
		assertEquals("<p>周一至周日可用。</p>", shadowOf((android.webkit.WebView) d.findViewById(R.id.goods_desc_box)).getLastLoadDataWithBaseURL().data);

		for (int i = 0; i < 6; i++) {
			d.findViewById(R.id.buy_cart).performClick();
		}
		assertEquals(1, cart().size());
		assertEquals(5, cart().get(0).getNum());
		assertEquals(68f, cart().get(0).getPrice(), 0);
		assertEquals("5", ((TextView) d.findViewById(R.id.shopcar_num)).getText().toString());

		// a voucher (has_cart 0) bought again leaves only itself in the cart, within its limit 2
		GoodsDetailActivity voucher = detail("4", "老码头50元代金券");
		for (int i = 0; i < 3; i++) {
			voucher.findViewById(R.id.buy_deal).performClick();
		}
		assertEquals(1, cart().size());
		assertEquals("4", cart().get(0).getGoods_id());
		assertEquals(2, cart().get(0).getNum());
		assertEquals(ShopCartActivity.class.getName(), shadowOf(voucher).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aNullNumberInTheGoodsKeepsItsPrice() throws Exception {
		Backend.data.find("goods", "goods_id", "1").put("has_attr", JSONObject.NULL);
		detail("1", "老码头双人火锅套餐").findViewById(R.id.buy_cart).performClick();
		assertEquals(68f, cart().get(0).getPrice(), 0);
	}

	static void choose(GoodsDetailActivity d, int button, String name) {
		d.findViewById(button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		RadioGroup group = dialog.findViewById(R.id.attr_selector);
		for (int i = 0; i < group.getChildCount(); i++) {
			RadioButton r = (RadioButton) group.getChildAt(i);
			if (r.getText().toString().startsWith(name)) {
				r.setChecked(true);
			}
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void attributesChosenGoIntoTheCartWithTheirPriceAndLimit() throws Exception {
		GoodsDetailActivity d = detail("3", "休闲运动鞋");
		assertEquals(View.VISIBLE, d.findViewById(R.id.attr_row).getVisibility());
		assertEquals("颜色", ((TextView) d.findViewById(R.id.attr_name_1)).getText().toString());
		assertEquals("黑色", ((TextView) d.findViewById(R.id.attr_1)).getText().toString());
		assertEquals("40码", ((TextView) d.findViewById(R.id.attr_2)).getText().toString());

		d.findViewById(R.id.attr_1).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		RadioGroup group = dialog.findViewById(R.id.attr_selector);
		assertEquals("白色 + ￥10.00", ((RadioButton) group.getChildAt(1)).getText().toString());
		group.clearCheck();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("请先选择颜色", ShadowToast.getTextOfLatestToast());
		dialog.dismiss();

		choose(d, R.id.attr_1, "白色");
		choose(d, R.id.attr_2, "42码");
		assertEquals("白色", ((TextView) d.findViewById(R.id.attr_1)).getText().toString());
		for (int i = 0; i < 3; i++) {
			d.findViewById(R.id.buy_cart).performClick();
		}
		choose(d, R.id.attr_1, "黑色");
		d.findViewById(R.id.buy_cart).performClick();

		assertEquals(2, cart().size());
		CartGoods white = cart().get(0), black = cart().get(1);
		assertEquals("12|白色|22|42码|1|2", white.getAttr_id_a() + "|" + white.getAttr_value_a() + "|" + white.getAttr_id_b() + "|"
				+ white.getAttr_value_b() + "|" + white.getAttr_id_1() + "|" + white.getAttr_id_2());
		assertEquals(209f, white.getPrice(), 0);
		assertEquals(2, white.getNum());
		assertEquals("11", black.getAttr_id_a());
		assertEquals(199f, black.getPrice(), 0);
		assertEquals(3, black.getLimit_num());
	}

	@Test
	public void galleryOpensTheZoomedPictures() throws Exception {
		GoodsDetailActivity d = detail("3", "休闲运动鞋");
		Gallery gallery = d.findViewById(R.id.goods_gallery);
		assertEquals(3, gallery.getAdapter().getCount());
		gallery.performItemClick(null, 1, 1);
		ZoomGalleryActivity zoom = Screens.next(d);
		Screens.waitForToast("加载完成");
		Screens.waitFor(() -> Screens.texts(zoom).contains("图库列表  2/3"));
		String texts = Screens.texts(zoom);
		assertTrue(texts, texts.contains("休闲运动鞋") && texts.contains("￥199.00"));
		assertEquals(3, ((Gallery) zoom.findViewById(R.id.goods_gallery)).getAdapter().getCount());

		Screens.open(Screens.intent(ZoomGalleryActivity.class).putExtra("gallery", "").putExtra("position", 0));
		Screens.waitForToast("加载出错");
	}

	@Test
	public void missingOrExpiredGoodsCannotBeBought() throws Exception {
		Activity missing = Screens.open(Screens.intent(GoodsDetailActivity.class).putExtra("goods_id", "99"));
		Screens.waitForToast("该商品不存在或者已删除!");
		assertEquals(GoodsListActivity.class.getName(), shadowOf(missing).getNextStartedActivity().getComponent().getClassName());
		assertTrue(missing.isFinishing());

		Screens.open(Screens.intent(GoodsDetailActivity.class).putExtra("goods_id", ""));
		assertEquals("商品ID为空,无法加载商品数据", ShadowToast.getTextOfLatestToast());

		Backend.data.find("goods", "goods_id", "5").put("less_time", "1");
		GoodsDetailActivity expired = detail("5", "观音桥KTV欢唱套餐");
		Screens.waitFor(() -> "已过期".equals(((TextView) expired.findViewById(R.id.time_down)).getText().toString()));
		expired.findViewById(R.id.buy_cart).performClick();
		assertEquals("该商品已过期", ShadowToast.getTextOfLatestToast());
		assertEquals(0, cart().size());
	}

	static boolean pictureShown(ListView list, int row) {
		ImageView picture = list.getChildAt(row).findViewById(R.id.smallpic);
		return shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.nopic;
	}

	@Test
	public void recycledRowPictureOpensItsOwnGoods() throws Exception {
		GoodsListActivity a = Screens.open(GoodsListActivity.class);
		ListView list = a.findViewById(R.id.list);
		Screens.waitFor(() -> list.getChildCount() > 1 && pictureShown(list, 0) && pictureShown(list, 1));
		View recycled = list.getAdapter().getView(1, list.getChildAt(0), list);
		recycled.findViewById(R.id.smallpic).performClick();
		assertEquals(((Goods) list.getAdapter().getItem(1)).getGoods_id(), Screens.started(a).getStringExtra("goods_id"));
	}
}
