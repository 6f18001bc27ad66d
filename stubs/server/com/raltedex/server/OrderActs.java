package com.raltedex.server;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Cart, checkout, orders, payment and delivery addresses. Orders are kept in "orders" {id, uid, sn,
 * status (0 unpaid, 1 paid or cash on delivery, 2 shipped, 3 cancelled), goods[], address, ...},
 * addresses in "addresses", vouchers in "ecvs" (order_id: the order that uses it), delivery methods
 * in "deliveries", the region tree in "regions". It also answers the express lookup (/api), the
 * region file (/region_conf.zip) and the Alipay web page.
 */
class OrderActs {
	static final String[] STATUS = {"待付款", "已付款", "已发货", "已取消"};

	static void register() {
		Backend.ACTS.put("postcart", OrderActs::postcart);
		Backend.ACTS.put("calc_cart", OrderActs::calcCart);
		Backend.ACTS.put("check_ecv", OrderActs::checkEcv);
		Backend.ACTS.put("done_cart", OrderActs::doneCart);
		Backend.ACTS.put("my_order_list", OrderActs::orderList);
		Backend.ACTS.put("my_order_detail", OrderActs::orderDetail);
		Backend.ACTS.put("calc_order", OrderActs::calcOrder);
		Backend.ACTS.put("done_order", OrderActs::doneOrder);
		Backend.ACTS.put("my_order_del", OrderActs::orderDel);
		Backend.ACTS.put("pay_order", OrderActs::payOrder);
		Backend.ACTS.put("check_order_status", OrderActs::checkOrderStatus);
		Backend.ACTS.put("user_addr_list", OrderActs::addrList);
		Backend.ACTS.put("add_addr", OrderActs::addAddr);
		Backend.ACTS.put("del_addr", OrderActs::delAddr);
		Backend.ACTS.put("down_region_conf", req -> new JSONObject().put("file_exists", 1).put("file_size", regionZip().length)
				.put("file_url", "/region_conf.zip").put("region_num", Backend.data.list("regions").length()));
		Backend.PAGES.put("/region_conf.zip", exchange -> regionZip());
		Backend.PAGES.put("/api", exchange -> kuaidi(query(exchange.getRequestURI().getRawQuery())));
		Backend.PAGES.put("/alipay_web/alipayapi.php", exchange -> alipayPage(query(exchange.getRequestURI().getRawQuery())));
	}

	// ---- cart and bill

	/** The priced lines of a cart or an order: {goods_id, name, image, num, num_unit, attr_content, price, kind, cart_id}. */
	static class Cart {
		JSONArray lines = new JSONArray();
		List<String> problems = new ArrayList<String>();
	}

	static Cart cart(JSONObject cartdata) throws Exception {
		Cart cart = new Cart();
		List<Integer> keys = new ArrayList<Integer>();
		for (Iterator<String> it = cartdata == null ? new ArrayList<String>().iterator() : cartdata.keys(); it.hasNext();) {
			keys.add(Integer.valueOf(it.next()));
		}
		java.util.Collections.sort(keys);
		for (int key : keys) {
			JSONObject item = cartdata.getJSONObject(String.valueOf(key));
			JSONObject goods = Backend.data.find("goods", "goods_id", item.optString("goods_id"));
			if (goods == null) {
				cart.problems.add("编号为" + item.optString("goods_id") + "的商品已下架");
				continue;
			}
			String a = blank(item.optString("attr_id_a")) ? "0" : item.optString("attr_id_a");
			String b = blank(item.optString("attr_id_b")) ? "0" : item.optString("attr_id_b");
			JSONObject attr = goods.optJSONObject("goods_attr");
			JSONObject prices = attr == null ? null : attr.optJSONObject("attr_1_2");
			boolean byAttr = goods.optInt("has_attr") == 1 && prices != null && prices.has("attr_price_" + a + "_" + b);
			double price = byAttr ? prices.optDouble("attr_price_" + a + "_" + b) : goods.optDouble("cur_price");
			int limit = byAttr ? prices.optInt("attr_limit_num_" + a + "_" + b) : goods.optInt("limit_num");
			int num = item.optInt("num");
			String title = goods.optString("title");
			if (num <= 0) {
				cart.problems.add(title + " 购买数量不能为零");
			} else if (limit > 0 && num > limit) {
				cart.problems.add(title + " 最多只能购买" + limit + goods.optString("num_unit"));
			}
			String attrContent = "";
			if (attr != null) {
				attrContent = attrText(attr.optString("attr_title_1"), item.optString("attr_value_a"));
				String second = attrText(attr.optString("attr_title_2"), item.optString("attr_value_b"));
				attrContent += attrContent.length() > 0 && second.length() > 0 ? ";" + second : second;
			}
			cart.lines.put(new JSONObject().put("goods_id", goods.optString("goods_id")).put("name", title).put("image", goods.optString("image"))
					.put("num", num).put("num_unit", goods.optString("num_unit")).put("attr_content", attrContent).put("price", price)
					.put("kind", goods.optString("kind")).put("cart_id", item.optInt("cart_id")));
		}
		return cart;
	}

	static String attrText(String title, String value) {
		return blank(value) ? "" : (blank(title) ? "" : title + ":") + value;
	}

	static class Bill {
		JSONArray lines;
		boolean delivery, mobile, cod;
		int deliveryId, paymentId;
		String paymentCode = "";
		double goods, fee, codFee, ecv;

		double total() {
			return round(goods + fee + codFee);
		}

		double pay() {
			return round(Math.max(0, total() - ecv));
		}

		JSONArray feeinfo() throws Exception {
			JSONArray a = new JSONArray().put(fee("商品总价", money(goods)));
			if (delivery) {
				a.put(fee("运费", money(fee)));
			}
			if (codFee > 0) {
				a.put(fee("货到付款手续费", money(codFee)));
			}
			if (ecv > 0) {
				a.put(fee("优惠券", "-" + money(Math.min(ecv, total()))));
			}
			return a.put(fee("应付总额", money(pay())));
		}
	}

	static JSONObject fee(String item, String value) throws Exception {
		return new JSONObject().put("item", item).put("value", value);
	}

	static Bill bill(JSONArray lines, int deliveryId, int paymentId, String ecvSn) throws Exception {
		Bill bill = new Bill();
		bill.lines = lines;
		for (int i = 0; i < lines.length(); i++) {
			JSONObject line = lines.getJSONObject(i);
			bill.goods += line.getDouble("price") * line.getInt("num");
			if ("shop".equals(line.optString("kind"))) {
				bill.delivery = true;
			} else {
				bill.mobile = true;
			}
		}
		bill.goods = round(bill.goods);
		if (bill.delivery) {
			JSONObject d = Backend.data.find("deliveries", "id", deliveryId);
			if (d == null) {
				d = Backend.data.list("deliveries").getJSONObject(0);
			}
			bill.deliveryId = d.getInt("id");
			bill.fee = d.getDouble("fee");
		}
		JSONObject payment = Backend.data.find("payments", "id", paymentId);
		if (payment != null && (bill.delivery || !"mcod".equals(payment.optString("code")))) {
			bill.paymentId = paymentId;
			bill.paymentCode = payment.optString("code");
			bill.cod = "mcod".equals(bill.paymentCode);
			bill.codFee = bill.cod ? Backend.data.root.optDouble("cod_fee") : 0;
		}
		JSONObject ecv = Backend.data.find("ecvs", "sn", ecvSn);
		bill.ecv = blank(ecvSn) || ecv == null ? 0 : ecv.getDouble("money");
		return bill;
	}

	/** Why voucher sn/pwd cannot be used by order orderId ("" = a new order), or null. */
	static String ecvProblem(String sn, String pwd, String orderId) {
		if (blank(sn)) {
			return null;
		}
		JSONObject ecv = Backend.data.find("ecvs", "sn", sn);
		if (ecv == null || !ecv.optString("pwd").equals(pwd)) {
			return "优惠券序列号或密码错误";
		}
		if (!blank(ecv.optString("order_id")) && !ecv.optString("order_id").equals(orderId)) {
			return "优惠券已被使用";
		}
		return null;
	}

	/** Why the order that req asks for cannot be placed, or null. */
	static String orderProblem(JSONObject req, Bill bill) throws Exception {
		if (bill.delivery) {
			if (blank(req.optString("consignee")) || blank(req.optString("phone")) || blank(req.optString("delivery_detail"))) {
				return "请填写完整的配送地址";
			}
			if (Backend.data.root.getJSONObject("config").optInt("has_region") == 1 && regionNames(req) == null) {
				return "请选择配送地址的所在地区";
			}
		}
		if (bill.mobile && blank(req.optString("send_mobile"))) {
			return "请填写手机号码";
		}
		if (bill.pay() > 0 && bill.paymentId == 0) {
			return "请选择支付方式";
		}
		return ecvProblem(req.optString("ecv_sn"), req.optString("ecv_pwd"), req.optString("id"));
	}

	static JSONObject orderParm(Bill bill) throws Exception {
		JSONObject config = Backend.data.root.getJSONObject("config");
		JSONArray deliveries = new JSONArray();
		for (int i = 0; i < Backend.data.list("deliveries").length(); i++) {
			JSONObject d = Backend.data.list("deliveries").getJSONObject(i);
			deliveries.put(new JSONObject().put("id", d.getInt("id")).put("name", d.getString("name")));
		}
		int delivery = bill.delivery ? 1 : 0;
		return new JSONObject().put("select_delivery_time_id", config.optInt("select_delivery_time_id"))
				.put("select_payment_id", config.optInt("select_payment_id")).put("has_region", config.optInt("has_region"))
				.put("payment_list", Backend.data.list("payments")).put("delivery_time_list", Backend.data.list("delivery_times"))
				.put("delivery_list", deliveries).put("has_invoice", 1).put("has_ecv", 1).put("has_delivery", delivery)
				.put("has_delivery_time", delivery).put("has_moblie", bill.mobile ? 1 : 0).put("has_message", 1).put("has_mcod", delivery);
	}

	static JSONObject postcart(JSONObject req) throws Exception {
		Cart cart = cart(req.optJSONObject("cartdata"));
		JSONArray info = new JSONArray();
		JSONArray prices = new JSONArray();
		double total = 0;
		for (int i = 0; i < cart.lines.length(); i++) {
			JSONObject line = cart.lines.getJSONObject(i);
			double sum = line.getDouble("price") * line.getInt("num");
			total += sum;
			info.put(new JSONObject().put("info", line.getString("name") + " " + line.getInt("num") + line.getString("num_unit") + " 小计" + money(sum)));
			prices.put(new JSONObject().put("cart_id", line.getInt("cart_id")).put("new_price", String.valueOf(line.getDouble("price"))));
		}
		if (cart.lines.length() > 0) {
			info.put(new JSONObject().put("info", "合计：" + money(total)));
		}
		return new JSONObject().put("cartinfo", info).put("cartdata", prices).put("info", String.join("<br/>", cart.problems))
				.put("return", cart.problems.isEmpty() ? 1 : 0);
	}

	static JSONObject calcCart(JSONObject req) throws Exception {
		JSONObject user = Backend.data.user(req);
		if (user == null) {
			return new JSONObject().put("user_login_status", 0).put("status", 0).put("info", "请先登录");
		}
		Cart cart = cart(req.optJSONObject("cartdata"));
		if (cart.lines.length() == 0 && cart.problems.isEmpty()) {
			cart.problems.add("您的购物车中没有商品");
		}
		String problem = cart.problems.isEmpty() ? ecvProblem(req.optString("ecv_sn"), req.optString("ecv_pwd"), "") : String.join("<br/>", cart.problems);
		if (problem != null) {
			return new JSONObject().put("status", 0).put("info", problem);
		}
		Bill bill = bill(cart.lines, req.optInt("delivery_id"), req.optInt("payment_id"), req.optString("ecv_sn"));
		JSONObject resp = new JSONObject().put("status", 1).put("feeinfo", bill.feeinfo()).put("pay_money", bill.pay()).put("use_user_money", 0);
		if (req.optInt("first_calc") == 1) {
			resp.put("order_parm", orderParm(bill)).put("delivery_id", bill.deliveryId);
			JSONObject addr = firstAddr(user);
			if (bill.delivery && addr != null) {
				resp.put("delivery", addrJson(addr));
			}
			resp.put("send_mobile", addr == null ? "" : addr.optString("phone"));
		}
		return resp;
	}

	static JSONObject checkEcv(JSONObject req) throws Exception {
		JSONObject user = Backend.data.user(req);
		if (user == null) {
			return new JSONObject().put("user_login_status", 0).put("check_ecv_state", 0).put("info", "请先登录");
		}
		JSONObject order = req.has("cartdata") ? null : order(user, req.optString("id"));
		String problem = blank(req.optString("ecv_sn")) ? "请输入优惠券序列号"
				: ecvProblem(req.optString("ecv_sn"), req.optString("ecv_pwd"), order == null ? "" : order.optString("id"));
		return problem == null ? new JSONObject().put("check_ecv_state", 1) : new JSONObject().put("check_ecv_state", 0).put("info", problem);
	}

	static JSONObject doneCart(JSONObject req) throws Exception {
		JSONObject user = Backend.data.user(req);
		if (user == null) {
			return new JSONObject().put("status", 0).put("user_login_status", 0).put("info", "请先登录");
		}
		Cart cart = cart(req.optJSONObject("cartdata"));
		if (cart.lines.length() == 0 && cart.problems.isEmpty()) {
			cart.problems.add("您的购物车中没有商品");
		}
		if (!cart.problems.isEmpty()) {
			return new JSONObject().put("status", 0).put("info", String.join("<br/>", cart.problems));
		}
		Bill bill = bill(cart.lines, req.optInt("delivery_id"), req.optInt("payment_id"), req.optString("ecv_sn"));
		String problem = orderProblem(req, bill);
		if (problem != null) {
			return new JSONObject().put("status", 0).put("info", problem);
		}
		int id = Backend.data.nextId("orders", "id");
		JSONObject order = new JSONObject().put("id", id).put("uid", user.getInt("uid"))
				.put("sn", new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%05d", id))
				.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())).put("goods", cart.lines)
				.put("kd_sn", "").put("kd_com", "");
		fill(order, req, bill);
		Backend.data.list("orders").put(order);
		return new JSONObject().put("status", 1).put("order_id", String.valueOf(id));
	}

	/** Sets the choices of req (address, delivery, payment, voucher, notes) on order, priced by bill. */
	static void fill(JSONObject order, JSONObject req, Bill bill) throws Exception {
		JSONObject address = new JSONObject();
		if (bill.delivery) {
			for (String f : new String[] {"address_id", "consignee", "phone", "region_lv1", "region_lv2", "region_lv3", "region_lv4", "delivery_detail", "postcode"}) {
				address.put(f, req.optString(f));
			}
		}
		String id = order.optString("id");
		JSONArray ecvs = Backend.data.list("ecvs");
		for (int i = 0; i < ecvs.length(); i++) {
			JSONObject ecv = ecvs.getJSONObject(i);
			if (ecv.optString("sn").equals(req.optString("ecv_sn"))) {
				ecv.put("order_id", id);
			} else if (ecv.optString("order_id").equals(id)) {
				ecv.put("order_id", "");
			}
		}
		order.put("address", address).put("delivery_id", bill.deliveryId).put("payment_id", bill.paymentId)
				.put("deliver_time_id", bill.delivery ? req.optInt("deliver_time_id") : 0).put("ecv_sn", req.optString("ecv_sn"))
				.put("tax_title", req.optString("tax_title")).put("content", req.optString("content"))
				.put("send_mobile", bill.mobile ? req.optString("send_mobile") : "").put("status", bill.pay() > 0 && !bill.cod ? 0 : 1);
	}

	// ---- orders

	static JSONObject order(JSONObject user, String id) {
		JSONObject order = Backend.data.find("orders", "id", id);
		return order != null && order.optInt("uid") == user.optInt("uid") ? order : null;
	}

	static Bill bill(JSONObject order) throws Exception {
		return bill(order.getJSONArray("goods"), order.optInt("delivery_id"), order.optInt("payment_id"), order.optString("ecv_sn"));
	}

	static JSONObject orderRow(JSONObject order) throws Exception {
		Bill bill = bill(order);
		JSONArray goods = new JSONArray();
		int num = 0;
		for (int i = 0; i < bill.lines.length(); i++) {
			JSONObject line = bill.lines.getJSONObject(i);
			num += line.getInt("num");
			goods.put(new JSONObject().put("goods_id", line.getString("goods_id")).put("name", line.getString("name"))
					.put("image", line.getString("image")).put("num", line.getInt("num")).put("num_unit", line.getString("num_unit"))
					.put("attr_content", line.getString("attr_content")).put("price_format", money(line.getDouble("price")))
					.put("total_money_format", money(line.getDouble("price") * line.getInt("num"))));
		}
		int status = order.getInt("status");
		return new JSONObject().put("id", order.optString("id")).put("sn", order.getString("sn"))
				.put("status", status == 1 && bill.cod ? "货到付款" : STATUS[status]).put("num", num)
				.put("total_money_format", money(bill.total())).put("create_time_format", order.getString("create_time")).put("goods", goods);
	}

	static JSONObject orderList(JSONObject req) throws Exception {
		JSONObject user = Backend.data.user(req);
		if (user == null) {
			return new JSONObject().put("totalRows", 0).put("totalPages", 0).put("user_login_status", 0).put("return", 0);
		}
		JSONArray orders = Backend.data.list("orders");
		JSONArray mine = new JSONArray();
		for (int i = orders.length() - 1; i >= 0; i--) {
			if (orders.getJSONObject(i).optInt("uid") == user.optInt("uid")) {
				mine.put(orderRow(orders.getJSONObject(i)));
			}
		}
		JSONObject resp = Data.page(new JSONObject(), "item", mine, req.optInt("page", 1));
		resp.put("totalRows", mine.length()).put("totalPages", resp.getJSONObject("page").getInt("page_total")).put("return", 1);
		resp.remove("page");
		return resp;
	}

	static JSONObject orderDetail(JSONObject req) throws Exception {
		JSONObject user = Backend.data.user(req);
		JSONObject order = user == null ? null : order(user, req.optString("id"));
		if (order == null) {
			return (user == null ? new JSONObject().put("user_login_status", 0) : new JSONObject()).put("return", 0)
					.put("info", user == null ? "请先登录" : "订单不存在");
		}
		Bill bill = bill(order);
		JSONObject resp = orderRow(order);
		int edit = order.getInt("status") == 0 ? 1 : 0;
		JSONObject a = order.getJSONObject("address");
		JSONObject delivery = new JSONObject().put("id", a.optString("address_id"));
		for (String f : new String[] {"consignee", "phone", "delivery_detail", "postcode", "region_lv1", "region_lv2", "region_lv3", "region_lv4"}) {
			delivery.put(f, a.optString(f));
		}
		String names = regionNames(a);
		delivery.put("delivery", names == null ? "" : names);
		JSONObject ecv = Backend.data.find("ecvs", "sn", order.optString("ecv_sn"));
		resp.put("tax_title", order.optString("tax_title")).put("content", order.optString("content"))
				.put("send_mobile", order.optString("send_mobile")).put("evc_sn", order.optString("ecv_sn"))
				.put("evc_pwd", ecv == null ? "" : ecv.optString("pwd")).put("kd_sn", order.optString("kd_sn"))
				.put("kd_com", order.optString("kd_com")).put("deliver_time_id", order.optInt("deliver_time_id"))
				.put("payment_id", order.optInt("payment_id")).put("has_cancel", edit).put("has_pay", edit)
				.put("has_edit_delivery", bill.delivery ? edit : 0).put("has_edit_delivery_time", bill.delivery ? edit : 0)
				.put("has_edit_invoice", edit).put("has_edit_ecv", edit).put("has_edit_message", edit)
				.put("has_edit_moblie", bill.mobile ? edit : 0).put("delivery", delivery).put("feeinfo", bill.feeinfo())
				.put("order_parm", orderParm(bill)).put("delivery_id", bill.deliveryId).put("pay_money", bill.pay())
				.put("use_user_money", 0).put("return", 1);
		return resp;
	}

	/** The user's unpaid order that req names and a bill for req's choices, or the reply that refuses. */
	static Object[] editable(JSONObject req) throws Exception {
		JSONObject user = Backend.data.user(req);
		if (user == null) {
			return new Object[] {new JSONObject().put("status", 0).put("user_login_status", 0).put("info", "请先登录")};
		}
		JSONObject order = order(user, req.optString("id"));
		String problem = order == null ? "订单不存在" : order.getInt("status") != 0 ? "订单已不能修改" : null;
		if (problem != null) {
			return new Object[] {new JSONObject().put("status", 0).put("info", problem)};
		}
		return new Object[] {null, order, bill(order.getJSONArray("goods"), req.optInt("delivery_id"), req.optInt("payment_id"), req.optString("ecv_sn"))};
	}

	static JSONObject calcOrder(JSONObject req) throws Exception {
		Object[] e = editable(req);
		if (e[0] != null) {
			return (JSONObject) e[0];
		}
		String problem = ecvProblem(req.optString("ecv_sn"), req.optString("ecv_pwd"), req.optString("id"));
		if (problem != null) {
			return new JSONObject().put("status", 0).put("info", problem);
		}
		Bill bill = (Bill) e[2];
		return new JSONObject().put("status", 1).put("feeinfo", bill.feeinfo()).put("pay_money", bill.pay()).put("use_user_money", 0);
	}

	static JSONObject doneOrder(JSONObject req) throws Exception {
		Object[] e = editable(req);
		if (e[0] != null) {
			return (JSONObject) e[0];
		}
		JSONObject order = (JSONObject) e[1];
		String problem = orderProblem(req, (Bill) e[2]);
		if (problem != null) {
			return new JSONObject().put("status", 0).put("info", problem);
		}
		fill(order, req, (Bill) e[2]);
		return new JSONObject().put("status", 1).put("order_id", order.optString("id")).put("has_pay", order.getInt("status") == 0 ? 1 : 0);
	}

	static JSONObject orderDel(JSONObject req) throws Exception {
		JSONObject user = Backend.data.user(req);
		if (user == null) {
			return new JSONObject().put("info", "请先登录").put("return", 0).put("user_login_status", 0);
		}
		JSONObject order = order(user, req.optString("id"));
		if (order == null || order.getInt("status") != 0) {
			return new JSONObject().put("info", order == null ? "订单不存在" : "订单" + STATUS[order.getInt("status")] + "，不能取消").put("return", 0);
		}
		order.put("status", 3);
		JSONObject ecv = Backend.data.find("ecvs", "order_id", order.optString("id"));
		if (ecv != null) {
			ecv.put("order_id", "");
		}
		return new JSONObject().put("info", "订单" + order.getString("sn") + "已取消").put("return", 1);
	}

	static JSONObject payOrder(JSONObject req) throws Exception {
		JSONObject user = Backend.data.user(req);
		if (user == null) {
			return new JSONObject().put("user_login_status", 0);
		}
		JSONObject order = order(user, req.optString("order_id"));
		JSONObject resp = new JSONObject().put("order_id", req.optString("order_id")).put("pay_status", 0).put("show_pay_btn", 0);
		if (order == null) {
			return resp.put("pay_money", 0).put("pay_money_format", "").put("pay_code", "").put("order_sn", "").put("pay_info", "订单不存在");
		}
		Bill bill = bill(order);
		int status = order.getInt("status");
		String sn = order.getString("sn");
		resp.put("pay_money", bill.pay()).put("pay_money_format", money(bill.pay())).put("pay_code", bill.paymentCode).put("order_sn", sn);
		if (status == 3) {
			return resp.put("pay_info", "订单已取消");
		}
		if (status != 0) {
			return resp.put("pay_status", 1).put("pay_info", bill.cod ? "订单" + sn + "已提交，请在收货时付款" + money(bill.pay()) : "订单" + sn + "已付款");
		}
		resp.put("pay_info", "订单" + sn + "已提交，请尽快付款：<b>" + money(bill.pay()) + "</b>");
		if ("malipay".equals(bill.paymentCode)) {
			JSONObject alipay = Backend.data.root.getJSONObject("alipay");
			String subject = bill.lines.getJSONObject(0).getString("name");
			String total = String.format("%.2f", bill.pay());
			String spec = "partner=\"" + alipay.getString("partner") + "\"&seller=\"" + alipay.getString("seller") + "\"&out_trade_no=\"" + sn
					+ "\"&subject=\"" + subject + "\"&body=\"" + subject + "\"&total_fee=\"" + total + "\"&notify_url=\"" + Backend.HOST + "/alipay_notify\"";
			resp.put("show_pay_btn", 1).put("malipay", new JSONObject().put("partner", alipay.getString("partner")).put("seller", alipay.getString("seller"))
					.put("out_trade_no", sn).put("subject", subject).put("body", subject).put("total_fee", total).put("notify_url", "/alipay_notify")
					.put("order_spec", spec).put("sign", md5(spec)));
		} else if ("walipay".equals(bill.paymentCode)) {
			resp.put("show_pay_btn", 1).put("walipay", new JSONObject().put("out_trade_no", sn));
		}
		return resp;
	}

	static JSONObject checkOrderStatus(JSONObject req) throws Exception {
		JSONObject user = Backend.data.user(req);
		if (user == null) {
			return new JSONObject().put("user_login_status", 0);
		}
		JSONObject order = Backend.data.find("orders", "sn", req.optString("out_trade_no"));
		String info = order == null || order.optInt("uid") != user.optInt("uid") ? "未找到订单" + req.optString("out_trade_no")
				: order.getInt("status") == 0 ? "订单" + order.getString("sn") + "尚未收到付款，请稍后在我的订单中查看"
				: "订单" + order.getString("sn") + STATUS[order.getInt("status")];
		return new JSONObject().put("info", info);
	}

	static byte[] alipayPage(Map<String, String> q) throws Exception {
		JSONObject order = Backend.data.find("orders", "id", q.get("order_id"));
		String body = order == null || !order.getString("sn").equals(q.get("out_trade_no")) ? "订单不存在"
				: "支付宝网页支付：订单" + order.getString("sn") + "，应付" + money(bill(order).pay());
		return ("<html><head><meta charset=\"utf-8\"/></head><body><p>" + body + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
	}

	static byte[] kuaidi(Map<String, String> q) throws Exception {
		JSONArray orders = Backend.data.list("orders");
		for (int i = 0; i < orders.length(); i++) {
			JSONObject o = orders.getJSONObject(i);
			if (!blank(o.optString("kd_sn")) && o.optString("kd_sn").equals(q.get("nu")) && o.optString("kd_com").equals(q.get("com"))) {
				return new JSONObject().put("message", "ok").put("status", 1).put("data", o.optJSONArray("kd_trace")).toString().getBytes(StandardCharsets.UTF_8);
			}
		}
		return new JSONObject().put("message", "查询无结果，请隔段时间再查").put("status", 0).put("data", new JSONArray()).toString()
				.getBytes(StandardCharsets.UTF_8);
	}

	// ---- addresses and regions

	static JSONObject firstAddr(JSONObject user) {
		return Backend.data.find("addresses", "uid", user.optInt("uid"));
	}

	/** The names of the region chain region_lv1..4 of o, or null when it is not a chain from the top. */
	static String regionNames(JSONObject o) {
		String names = "";
		String pid = "0";
		for (int lv = 1; lv <= 4; lv++) {
			JSONObject r = Backend.data.find("regions", "id", o.optString("region_lv" + lv));
			if (blank(o.optString("region_lv" + lv)) || r == null || !r.optString("pid").equals(pid)) {
				return null;
			}
			names += r.optString("name");
			pid = r.optString("id");
		}
		return names;
	}

	static JSONObject addrJson(JSONObject a) throws Exception {
		String names = regionNames(a);
		JSONObject o = new JSONObject().put("id", a.optString("id")).put("delivery", names == null ? "" : names);
		for (String f : new String[] {"consignee", "phone", "delivery_detail", "postcode", "region_lv1", "region_lv2", "region_lv3", "region_lv4"}) {
			o.put(f, a.optString(f));
		}
		return o;
	}

	static JSONObject addrList(JSONObject req) throws Exception {
		JSONObject user = Backend.data.user(req);
		if (user == null) {
			return new JSONObject().put("user_login_status", 0);
		}
		JSONArray items = new JSONArray();
		JSONArray all = Backend.data.list("addresses");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).optInt("uid") == user.optInt("uid")) {
				items.put(addrJson(all.getJSONObject(i)));
			}
		}
		return new JSONObject().put("item", items);
	}

	static int addrIndex(JSONObject user, String id) {
		JSONArray all = Backend.data.list("addresses");
		for (int i = 0; i < all.length(); i++) {
			JSONObject a = all.optJSONObject(i);
			if (!blank(id) && a.optString("id").equals(id) && a.optInt("uid") == user.optInt("uid")) {
				return i;
			}
		}
		return -1;
	}

	static JSONObject addAddr(JSONObject req) throws Exception {
		JSONObject user = Backend.data.user(req);
		if (user == null) {
			return new JSONObject().put("user_login_status", 0).put("id", "").put("return", 0).put("info", "请先登录");
		}
		String id = req.optString("id");
		int index = addrIndex(user, id);
		String problem = blank(req.optString("consignee")) ? "收件人不能为空" : blank(req.optString("phone")) ? "手机号码不能为空"
				: blank(req.optString("delivery_detail")) ? "详细地址不能为空"
				: Backend.data.root.getJSONObject("config").optInt("has_region") == 1 && regionNames(req) == null ? "请选择所在地区"
				: !blank(id) && index < 0 ? "地址不存在" : null;
		if (problem != null) {
			return new JSONObject().put("id", id).put("return", 0).put("info", problem);
		}
		JSONObject a;
		if (index >= 0) {
			a = Backend.data.list("addresses").getJSONObject(index);
		} else {
			a = new JSONObject().put("id", Backend.data.nextId("addresses", "id")).put("uid", user.getInt("uid"));
			Backend.data.list("addresses").put(a);
		}
		for (String f : new String[] {"consignee", "phone", "region_lv1", "region_lv2", "region_lv3", "region_lv4", "delivery_detail", "postcode"}) {
			a.put(f, req.optString(f).trim());
		}
		return new JSONObject().put("id", a.optString("id")).put("return", 1);
	}

	static JSONObject delAddr(JSONObject req) throws Exception {
		JSONObject user = Backend.data.user(req);
		if (user == null) {
			return new JSONObject().put("user_login_status", 0).put("return", 0).put("info", "请先登录");
		}
		int index = addrIndex(user, req.optString("id"));
		if (index < 0) {
			return Data.fail("地址不存在");
		}
		Backend.data.list("addresses").remove(index);
		return Data.ok();
	}

	/** The zip of region_conf.txt: one INSERT a region, UTF-8. */
	static byte[] regionZip() throws Exception {
		StringBuilder sql = new StringBuilder();
		JSONArray regions = Backend.data.list("regions");
		for (int i = 0; i < regions.length(); i++) {
			JSONObject r = regions.getJSONObject(i);
			sql.append("INSERT INTO region_conf (id, pid, name) VALUES (").append(r.getInt("id")).append(", ").append(r.getInt("pid"))
					.append(", '").append(r.getString("name").replace("'", "''")).append("');\n");
		}
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(buf);
		zip.putNextEntry(new ZipEntry("region_conf.txt"));
		zip.write(sql.toString().getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
		zip.close();
		return buf.toByteArray();
	}

	// ---- helpers

	static boolean blank(String s) {
		return s == null || s.trim().length() == 0 || "null".equals(s);
	}

	static double round(double d) {
		return Math.round(d * 100) / 100.0;
	}

	static String money(double d) {
		return String.format("￥%.2f", d);
	}

	static String md5(String s) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
	}

	static Map<String, String> query(String raw) throws Exception {
		Map<String, String> q = new HashMap<String, String>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				q.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		}
		return q;
	}
}
