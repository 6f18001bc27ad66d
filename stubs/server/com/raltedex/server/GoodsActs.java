package com.raltedex.server;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Goods (group-buy "tuan", shop, vouchers "daijin": the field kind of "goods") and events. Sign-ups
 * are kept in "event_signups" {event_id, uid, bm}, an event's comments in its own "comments".
 */
class GoodsActs {
	static final String[] TUAN_ROW = {"goods_id", "image", "title", "goods_brief", "cur_price_format", "ori_price_format", "address"};
	static final String[] SHOP_ROW = {"goods_id", "image", "title", "cur_price_format", "ori_price_format", "buy_count", "address"};
	static final String[] DAIJIN_ROW = {"goods_id", "image", "title", "goods_brief", "cur_price_format", "ori_price_format", "buy_count", "address"};
	static final String[] GOODS_DESC = {"goods_id", "gallery", "title", "cur_price_format", "ori_price_format", "goods_brief", "goods_desc",
			"less_time", "has_attr", "goods_attr", "cur_price", "limit_num", "has_cart", "change_cart_request_server", "image", "num_unit"};
	static final String[] EVENT_ROW = {"id", "icon", "name", "brief", "date_time", "address"};

	static void register() {
		Backend.ACTS.put("nearbygoodses", req -> goods(req, "tuan", TUAN_ROW, true));
		Backend.ACTS.put("daijinlist", req -> goods(req, "daijin", DAIJIN_ROW, true));
		Backend.ACTS.put("goodslist", req -> req.has("uid") ? sharedGoods(req) : goods(req, "shop", SHOP_ROW, false));
		Backend.ACTS.put("goodsdesc", GoodsActs::goodsdesc);
		Backend.ACTS.put("eventlist", GoodsActs::eventlist);
		Backend.ACTS.put("eventdetail", GoodsActs::eventdetail);
		Backend.ACTS.put("addeventcomment", GoodsActs::addeventcomment);
	}

	/** Whether item is in the request's box (nearby shape), or else in its city, catalog (or a child of it), merchant and keyword. */
	static boolean matches(JSONObject req, JSONObject item, String textField) {
		if (req.has("latitude_top")) {
			return Data.inBox(req, item);
		}
		if (req.optInt("city_id") > 0 && item.optInt("city_id") != req.optInt("city_id")) {
			return false;
		}
		int catalog = req.optInt("catalog_id");
		if (catalog > 0 && item.optInt("cate_id") != catalog) {
			JSONObject cate = Backend.data.find("catalogs", "id", item.optInt("cate_id"));
			if (cate == null || cate.optInt("pid") != catalog) {
				return false;
			}
		}
		if (req.optInt("merchant_id") > 0 && item.optInt("merchant_id") != req.optInt("merchant_id")) {
			return false;
		}
		return item.optString(textField).contains(req.optString("keyword"));
	}

	/** Metres from the device to item, 0 when the device's position is unknown. */
	static long distance(JSONObject req, JSONObject item) {
		double lat = req.optDouble("m_latitude", 0), lng = req.optDouble("m_longitude", 0);
		if (lat == 0 && lng == 0) {
			return 0;
		}
		return Math.round(Data.distance(lat, lng, item.optDouble("ypoint"), item.optDouble("xpoint")));
	}

	static JSONObject goods(JSONObject req, String kind, String[] fields, boolean withDistance) throws Exception {
		JSONArray all = Backend.data.list("goods"), items = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject g = all.getJSONObject(i);
			if (kind.equals(g.optString("kind")) && matches(req, g, "title")) {
				JSONObject row = new JSONObject(g, fields);
				if (withDistance) {
					row.put("distance", String.valueOf(distance(req, g)));
				}
				items.put(row);
			}
		}
		return Data.page(new JSONObject(), "item", items, req.optInt("page"));
	}

	/** The goods that the user uid has shared, as picture-wall rows. */
	static JSONObject sharedGoods(JSONObject req) throws Exception {
		JSONArray shares = Backend.data.list("shares"), items = new JSONArray();
		for (int i = 0; i < shares.length(); i++) {
			JSONObject s = shares.getJSONObject(i);
			if (s.optInt("uid") == req.optInt("uid") && "sharegoods".equals(s.optString("type"))) {
				items.put(new JSONObject(s, new String[] {"share_id", "img", "height"}));
			}
		}
		return Data.page(new JSONObject(), "item", items, req.optInt("page"));
	}

	static JSONObject goodsdesc(JSONObject req) throws Exception {
		JSONObject g = Backend.data.find("goods", "goods_id", req.optString("id"));
		if (g == null) {
			return Data.fail("该商品不存在或者已删除");
		}
		return new JSONObject(g, GOODS_DESC);
	}

	static JSONObject eventlist(JSONObject req) throws Exception {
		JSONArray all = Backend.data.list("events"), items = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject e = all.getJSONObject(i);
			if (matches(req, e, "name")) {
				items.put(new JSONObject(e, EVENT_ROW).put("distance", distance(req, e)));
			}
		}
		return Data.page(new JSONObject(), "item", items, req.optInt("page"));
	}

	static JSONObject signup(int eventId, JSONObject user) {
		JSONArray signups = Backend.data.list("event_signups");
		for (int i = 0; user != null && i < signups.length(); i++) {
			JSONObject s = signups.optJSONObject(i);
			if (s.optInt("event_id") == eventId && s.optInt("uid") == user.optInt("uid")) {
				return s;
			}
		}
		return null;
	}

	/** An event with its comments and sign-up fields, or (act_2 "bm") the user's sign-up with the values of bm. */
	static JSONObject eventdetail(JSONObject req) throws Exception {
		JSONObject e = Backend.data.find("events", "id", req.optString("event_id"));
		if (e == null) {
			return Data.fail("活动不存在");
		}
		JSONObject user = Backend.data.user(req);
		int id = e.getInt("id");
		if (!"bm".equals(req.optString("act_2"))) {
			JSONObject item = new JSONObject(e, new String[] {"id", "name", "brief", "content"});
			item.put("is_submit", signup(id, user) == null ? 0 : 1);
			item.put("comments", e.has("comments") ? e.getJSONArray("comments") : new JSONArray());
			item.put("field_list", e.has("field_list") ? e.getJSONArray("field_list") : new JSONArray());
			return new JSONObject().put("item", item);
		}
		if (user == null) {
			return Data.fail("请先登录");
		}
		if (signup(id, user) != null) {
			return Data.fail("您已经报名过了");
		}
		JSONObject bm = req.optJSONObject("bm");
		JSONArray fields = e.optJSONArray("field_list");
		JSONObject values = new JSONObject();
		for (int i = 0; fields != null && i < fields.length(); i++) {
			JSONObject f = fields.getJSONObject(i);
			String value = bm == null ? "" : bm.optString(f.getString("id")).trim();
			if (value.isEmpty()) {
				return Data.fail("请填写" + f.getString("field_show_name"));
			}
			if (f.getInt("field_type") == 1 && !f.getJSONArray("value_scope").toString().contains("\"" + value + "\"")) {
				return Data.fail(f.getString("field_show_name") + "不在可选范围内");
			}
			values.put(f.getString("id"), value);
		}
		Backend.data.list("event_signups").put(new JSONObject().put("event_id", id).put("uid", user.getInt("uid")).put("bm", values));
		return Data.ok().put("info", "报名成功");
	}

	static JSONObject addeventcomment(JSONObject req) throws Exception {
		JSONObject user = Backend.data.user(req);
		JSONObject e = Backend.data.find("events", "id", req.optInt("event_id"));
		String content = req.optString("content").trim();
		String fault = user == null ? "请先登录" : e == null ? "活动不存在" : content.isEmpty() ? "点评内容不能为空" : null;
		if (fault != null) {
			return new JSONObject().put("status", 0).put("info", fault);
		}
		if (!e.has("comments")) {
			e.put("comments", new JSONArray());
		}
		e.getJSONArray("comments").put(new JSONObject().put("user_avatar", user.getString("user_avatar"))
				.put("user_name", user.getString("user_name")).put("content", content)
				.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())).put("parse_expres", new JSONArray()));
		return new JSONObject().put("status", 1).put("info", "点评成功");
	}
}
