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
import android.widget.Spinner;
import android.widget.TextView;

import com.raltedex.activity.AddAddrActivity;
import com.raltedex.activity.DeliveryAddressActivity;
import com.raltedex.activity.MineActivity;
import com.raltedex.db.DB;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.server.Backend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddressTest {
	static final String ADDR_1 = "{\"id\":\"1\",\"consignee\":\"张三\",\"phone\":\"13800000001\",\"delivery\":\"中国重庆重庆市渝中区\","
			+ "\"delivery_detail\":\"八一路100号\",\"postcode\":\"400010\",\"region_lv1\":\"1\",\"region_lv2\":\"2\",\"region_lv3\":\"4\",\"region_lv4\":\"6\"}";

	@Before
	public void setUp() throws Exception {
		Screens.backend();
		YouhuiTest.launch();
	}

	static DeliveryAddressActivity list(String selected) throws Exception {
		return Screens.open(new Intent(Screens.app(), DeliveryAddressActivity.class).putExtra("id", selected));
	}

	static AddAddrActivity edit(String json) throws Exception {
		Intent i = new Intent(Screens.app(), AddAddrActivity.class);
		return Screens.open(json == null ? i : i.putExtra("DeliveryAddrJson", json));
	}

	@Test
	public void addressListPicksAndEdits() throws Exception {
		Screens.login(1);
		DeliveryAddressActivity a = list("1");
		ListView addrs = a.findViewById(R.id.addrlist);
		Screens.waitFor(() -> addrs.getAdapter().getCount() == 1 && a.findViewById(R.id.add_addr).getVisibility() == View.VISIBLE);
		View row = addrs.getAdapter().getView(0, null, addrs);
		assertEquals("张三\n13800000001\n中国重庆重庆市渝中区\n八一路100号\n400010\n编辑\n", Screens.texts(row));
		assertEquals(View.VISIBLE, row.findViewById(R.id.addr_ok).getVisibility());
		row.findViewById(R.id.edit_add_title).performClick();
		Intent editing = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(AddAddrActivity.class.getName(), editing.getComponent().getClassName());
		assertEquals("1", new JSONObject(editing.getStringExtra("DeliveryAddrJson")).getString("id"));
		row.findViewById(R.id.addr_layout).performClick();
		assertTrue(a.isFinishing());
		assertEquals(1, shadowOf(a).getResultCode());
		assertEquals("13800000001", new JSONObject(shadowOf(a).getResultIntent().getStringExtra("DeliveryAddrJson")).getString("phone"));
	}

	@Test
	public void addressListNeedsLoginAndOffersTheFirstAddress() throws Exception {
		assertEquals(MineActivity.class.getName(), Screens.started(list("")).getComponent().getClassName());
		Screens.login(2);
		DeliveryAddressActivity a = list("");
		Screens.waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		assertEquals(AddAddrActivity.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void addAddressWithRegionPicker() throws Exception {
		Screens.login(2);
		AddAddrActivity add = edit(null);
		TextView save = add.findViewById(R.id.save);
		assertEquals("添加", save.getText().toString());
		assertEquals(View.GONE, add.findViewById(R.id.delete).getVisibility());
		String[][] steps = {{"收件人不能为空", "李四"}, {"手机号码不能为空", "13900000002"}, {"详细地址不能为空", "观音桥步行街9号"}, {"所在地区不能为空"}};
		int[] fields = {R.id.consignee_edit, R.id.tel_edit, R.id.addr_edit};
		for (int i = 0; i < steps.length; i++) {
			save.performClick();
			assertEquals(steps[i][0], ShadowToast.getTextOfLatestToast());
			if (i < fields.length) {
				((EditText) add.findViewById(fields[i])).setText(steps[i][1]);
			}
		}

		Backend.stop();
		add.findViewById(R.id.delivery).performClick();
		assertEquals("下载地区配置列表失败,请稍后重试", message(alert("下载失败")));
		Screens.backend();
		add.findViewById(R.id.delivery).performClick();
		AlertDialog picker = alert("所属区域选择");
		DB db = new DB(Screens.app(), true);
		assertEquals(8, db.getOneInt("select count(*) from region_conf"));
		db.close();
		assertEquals("1", Screens.app().getConfig().getProperty("region_version"));
		assertEquals(View.GONE, picker.findViewById(R.id.has_region_lv1_setting).getVisibility());
		Spinner lv2 = picker.findViewById(R.id.region_lv2);
		Spinner lv4 = picker.findViewById(R.id.region_lv4);
		Screens.waitFor(() -> lv4.getAdapter().getCount() == 2);
		assertEquals("重庆", lv2.getSelectedItem().toString());
		lv2.setSelection(1);
		Screens.waitFor(() -> lv4.getAdapter().getCount() == 1 && "锦江区".equals(String.valueOf(lv4.getSelectedItem())));
		lv2.setSelection(0);
		Screens.waitFor(() -> lv4.getAdapter().getCount() == 2);
		lv4.setSelection(1);
		ok(picker);
		Screens.waitFor(() -> "中国重庆重庆市江北区".equals(((TextView) add.findViewById(R.id.delivery)).getText().toString()));

		save.performClick();
		Screens.waitFor(add::isFinishing);
		assertEquals("2", shadowOf(add).getResultIntent().getStringExtra("id"));
		JSONObject saved = Backend.data.find("addresses", "id", 2);
		assertEquals(2, saved.getInt("uid"));
		assertEquals("7", saved.getString("region_lv4"));
		assertEquals("观音桥步行街9号", saved.getString("delivery_detail"));
	}

	@Test
	public void editAndDeleteAddress() throws Exception {
		Screens.login(1);
		AddAddrActivity change = edit(ADDR_1);
		assertEquals("中国重庆重庆市渝中区", ((TextView) change.findViewById(R.id.delivery)).getText().toString());
		((EditText) change.findViewById(R.id.tel_edit)).setText("13811112222");
		change.findViewById(R.id.save).performClick();
		Screens.waitFor(change::isFinishing);
		assertEquals("1", shadowOf(change).getResultIntent().getStringExtra("id"));
		assertEquals("13811112222", Backend.data.find("addresses", "id", 1).getString("phone"));

		AddAddrActivity del = edit(ADDR_1);
		del.findViewById(R.id.delete).performClick();
		Screens.waitFor(del::isFinishing);
		assertEquals(null, Backend.data.find("addresses", "id", 1));
		edit(ADDR_1).findViewById(R.id.delete).performClick();
		assertEquals("数据提交失败:地址不存在", message(alert("提交失败")));
	}
}
