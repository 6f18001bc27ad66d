package com.raltedex.server;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Categories, discounts (youhui) and deal coupons. Per-user lists: "youhui_collects" {uid, youhui_id},
 * "youhui_logs" (downloaded youhuis) {uid, youhui_id, sn, create_time}, "merchant_dys" {uid,
 * merchant_id}, "youhui_comments" {id, youhui_id, merchant_id, uid, content, create_time}, "coupons"
 * (Coupon fields + uid).
 */
class YouhuiActs {
	static void register() {
		Backend.ACTS.put("cate_list", YouhuiActs::cateList);
		Backend.ACTS.put("youhuilist", YouhuiActs::youhuilist);
		Backend.ACTS.put("youhuiitem", YouhuiActs::youhuiitem);
		Backend.ACTS.put("save_youhui_comment", YouhuiActs::saveComment);
		Backend.ACTS.put("youhui_comment_list", YouhuiActs::commentList);
		Backend.ACTS.put("fasongduanxin", YouhuiActs::fasongduanxin);
		Backend.ACTS.put("mycollect", YouhuiActs::mycollect);
		Backend.ACTS.put("myyouhuilist", YouhuiActs::myyouhuilist);
		Backend.ACTS.put("couponlist", YouhuiActs::couponlist);
	}

	static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/** Whether category id or one below it holds an item of the list that cate_type names (0: any). */
	static boolean holds(int id, int cateType) {
		if (cateType == 0) {
			return true;
		}
		JSONArray items = Backend.data.list(cateType == 1 ? "goods" : "events");
		for (int i = 0; i < items.length(); i++) {
			JSONObject o = items.optJSONObject(i);
			if (o.optInt("cate_id") == id && (cateType == 2 || "shop".equals(o.optString("kind")))) {
				return true;
			}
		}
		JSONArray cats = Backend.data.list("catalogs");
		for (int i = 0; i < cats.length(); i++) {
			if (cats.optJSONObject(i).optInt("pid") == id && holds(cats.optJSONObject(i).optInt("id"), cateType)) {
				return true;
			}
		}
		return false;
	}

	static JSONObject cateList(JSONObject req) throws Exception {
		int type = req.optInt("cate_type"), pid = req.optInt("pid");
		JSONArray cats = Backend.data.list("catalogs"), item = new JSONArray();
		for (int i = 0; i < cats.length(); i++) {
			JSONObject c = cats.getJSONObject(i);
			if (c.optInt("pid") != pid || !holds(c.getInt("id"), type)) {
				continue;
			}
			int hasChild = 0;
			for (int j = 0; j < cats.length(); j++) {
				if (cats.getJSONObject(j).optInt("pid") == c.getInt("id") && holds(cats.getJSONObject(j).getInt("id"), type)) {
					hasChild = 1;
				}
			}
			item.put(new JSONObject().put("id", c.getInt("id")).put("name", c.getString("name")).put("pid", pid)
					.put("has_child", hasChild));
		}
		return new JSONObject().put("item", item);
	}

	/** Whether category cateId is id or lies below it. */
	static boolean inCate(int cateId, int id) {
		for (int depth = 0; cateId != 0 && depth < 10; depth++) {
			if (cateId == id) {
				return true;
			}
			JSONObject c = Backend.data.find("catalogs", "id", cateId);
			cateId = c == null ? 0 : c.optInt("pid");
		}
		return false;
	}

	static int distance(JSONObject req, JSONObject item) {
		if (req.optDouble("m_latitude", 0) == 0 || !item.has("ypoint")) {
			return 0;
		}
		return (int) Data.distance(req.optDouble("m_latitude"), req.optDouble("m_longitude"), item.optDouble("ypoint"),
				item.optDouble("xpoint"));
	}

	/** A youhui with the fields the lists show. */
	static JSONObject listItem(JSONObject y, JSONObject req) throws Exception {
		JSONObject o = new JSONObject();
		for (String k : new String[] { "id", "merchant_logo", "title", "create_time_format", "content", "address" }) {
			o.put(k, y.optString(k));
		}
		return o.put("distance", distance(req, y));
	}

	static JSONObject youhuilist(JSONObject req) throws Exception {
		int city = req.optInt("cur_city_id"), quan = req.optInt("quan_id"), cate = req.optInt("cate_id"),
				merchant = req.optInt("merchant_id");
		String key = req.optString("keyword");
		JSONArray all = Backend.data.list("youhuis"), items = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject y = all.getJSONObject(i);
			if ((city == 0 || y.optInt("city_id") == city) && (quan == 0 || y.optInt("quan_id") == quan)
					&& (cate == 0 || inCate(y.optInt("cate_id"), cate))
					&& (merchant == 0 || y.optInt("merchant_id") == merchant)
					&& (key.isEmpty() || y.optString("title").contains(key) || y.optString("content").contains(key)
							|| y.optString("address").contains(key))) {
				items.put(listItem(y, req));
			}
		}
		return Data.page(new JSONObject(), "item", items, req.optInt("page"));
	}

	/** The index in list key of the element with uid and field = value, or -1. */
	static int indexOf(String key, int uid, String field, Object value) {
		JSONArray a = Backend.data.list(key);
		for (int i = 0; i < a.length(); i++) {
			if (a.optJSONObject(i).optInt("uid") == uid && a.optJSONObject(i).optString(field).equals(String.valueOf(value))) {
				return i;
			}
		}
		return -1;
	}

	/** Adds {uid, field: value} to list key, or takes it away when there. */
	static void toggle(String key, int uid, String field, Object value) throws Exception {
		int i = indexOf(key, uid, field, value);
		if (i >= 0) {
			Backend.data.list(key).remove(i);
		} else {
			Backend.data.list(key).put(new JSONObject().put("uid", uid).put(field, value));
		}
	}

	static JSONArray comments(String field, Object value) {
		JSONArray all = Backend.data.list("youhui_comments"), out = new JSONArray();
		for (int i = all.length() - 1; i >= 0; i--) {
			if (all.optJSONObject(i).optString(field).equals(String.valueOf(value))) {
				out.put(all.optJSONObject(i));
			}
		}
		return out;
	}

	static JSONObject youhuiitem(JSONObject req) throws Exception {
		JSONObject y = Backend.data.find("youhuis", "id", req.optString("id"));
		if (y == null) {
			return Data.fail("该优惠不存在");
		}
		JSONObject user = Backend.data.user(req);
		int uid = user == null ? 0 : user.getInt("uid");
		JSONObject m = Backend.data.find("merchants", "id", y.optString("merchant_id"));
		if (user != null && "sc".equals(req.optString("act_2"))) {
			toggle("youhui_collects", uid, "youhui_id", y.getString("id"));
		}
		if (user != null && m != null && "dz".equals(req.optString("act_2"))) {
			toggle("merchant_dys", uid, "merchant_id", m.getString("id"));
		}
		JSONObject o = new JSONObject();
		for (String k : new String[] { "title", "content", "create_time_format", "ycq", "logo_2", "share_content",
				"city_name" }) {
			o.put(k, y.optString(k));
		}
		o.put("ypoint", y.optDouble("ypoint", 0)).put("xpoint", y.optDouble("xpoint", 0));
		o.put("is_sc", indexOf("youhui_collects", uid, "youhui_id", y.getString("id")) >= 0 ? 1 : 0);
		o.put("comment_count", comments("youhui_id", y.getString("id")).length());
		if (m != null) {
			// the merchant and its branches (the merchants of its brand)
			JSONArray all = Backend.data.list("merchants"), branches = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				JSONObject b = all.getJSONObject(i);
				if (b == m || m.optInt("brand_id") > 0 && b.optInt("brand_id") == m.optInt("brand_id")) {
					JSONObject branch = new JSONObject();
					for (String k : new String[] { "name", "brief", "address", "tel" }) {
						branch.put(k, b.optString(k));
					}
					branches.put(branch.put("distance", distance(req, b)));
				}
			}
			o.put("list_merchant", branches);
			o.put("merchant", new JSONObject().put("id", m.getString("id")).put("name", m.optString("name"))
					.put("logo", m.optString("logo"))
					.put("is_dy", indexOf("merchant_dys", uid, "merchant_id", m.getString("id")) >= 0 ? 1 : 0));
		}
		return o;
	}

	static JSONObject addComment(JSONObject user, String yhId, String merchantId, String content) throws Exception {
		JSONObject y = yhId.isEmpty() ? null : Backend.data.find("youhuis", "id", yhId);
		if (y == null && (merchantId.isEmpty() || Backend.data.find("merchants", "id", merchantId) == null)) {
			return Data.fail("该优惠不存在");
		}
		Backend.data.list("youhui_comments").put(new JSONObject().put("id", Backend.data.nextId("youhui_comments", "id"))
				.put("youhui_id", y == null ? "" : y.getString("id"))
				.put("merchant_id", y == null ? merchantId : y.optString("merchant_id")).put("uid", user.getInt("uid"))
				.put("content", content).put("create_time", now("yyyy-MM-dd HH:mm")));
		return Data.ok();
	}

	static JSONObject saveComment(JSONObject req) throws Exception {
		JSONObject user = Backend.data.user(req);
		if (user == null) {
			return Data.fail("请先登录");
		}
		if (req.optString("content").trim().isEmpty()) {
			return Data.fail("点评内容为空");
		}
		return addComment(user, req.optString("yh_id"), "", req.optString("content"));
	}

	static JSONObject commentList(JSONObject req) throws Exception {
		String yhId = req.optString("yh_id"), merchantId = req.optString("merchant_id");
		if (!req.optString("content").isEmpty()) {
			JSONObject user = Backend.data.user(req);
			JSONObject added = user == null ? Data.fail("请先登录") : addComment(user, yhId, merchantId, req.optString("content"));
			if (added.getInt("return") != 1) {
				return added;
			}
		}
		JSONArray found = yhId.isEmpty() ? comments("merchant_id", merchantId) : comments("youhui_id", yhId), items = new JSONArray();
		for (int i = 0; i < found.length(); i++) {
			JSONObject c = found.getJSONObject(i);
			JSONObject y = yhId.isEmpty() ? Backend.data.find("youhuis", "id", c.optString("youhui_id")) : null;
			JSONObject u = Backend.data.find("users", "uid", c.optInt("uid"));
			items.put(new JSONObject().put("youhui_title", y == null ? "" : y.optString("title"))
					.put("content", c.optString("content")).put("user_name", u == null ? "" : u.optString("user_name"))
					.put("create_time_format", c.optString("create_time")));
		}
		return Data.page(new JSONObject(), "item", items, req.optInt("page"));
	}

	static JSONObject fasongduanxin(JSONObject req) throws Exception {
		JSONObject user = Backend.data.user(req);
		JSONObject y = Backend.data.find("youhuis", "id", req.optString("id"));
		if (user == null) {
			return new JSONObject().put("info", "请先登录");
		}
		if (y == null) {
			return new JSONObject().put("info", "该优惠不存在");
		}
		String mobile = user.optString("mobile");
		if (mobile.length() != 11) {
			return new JSONObject().put("info", "您还没有绑定手机号码，无法发送优惠券短信");
		}
		int uid = user.getInt("uid"), i = indexOf("youhui_logs", uid, "youhui_id", y.getString("id"));
		JSONObject log;
		if (i >= 0) {
			log = Backend.data.list("youhui_logs").getJSONObject(i);
		} else {
			int id = Backend.data.nextId("youhui_logs", "id");
			log = new JSONObject().put("id", id).put("uid", uid).put("youhui_id", y.getString("id"))
					.put("sn", String.format("%04d%06d", Integer.parseInt(y.getString("id")), id))
					.put("create_time", now("yyyy-MM-dd HH:mm"));
			Backend.data.list("youhui_logs").put(log);
		}
		return new JSONObject().put("info", "优惠券号码" + log.getString("sn") + "已发送到您的手机" + mobile.substring(0, 3)
				+ "****" + mobile.substring(7));
	}

	static JSONObject mycollect(JSONObject req) throws Exception {
		JSONObject user = Backend.data.user(req);
		if (user == null) {
			return Data.fail("请先登录");
		}
		JSONArray collects = Backend.data.list("youhui_collects"), items = new JSONArray();
		for (int i = collects.length() - 1; i >= 0; i--) {
			JSONObject c = collects.getJSONObject(i);
			JSONObject y = Backend.data.find("youhuis", "id", c.optString("youhui_id"));
			if (c.optInt("uid") == user.getInt("uid") && y != null) {
				items.put(listItem(y, req));
			}
		}
		return Data.page(new JSONObject(), "item", items, req.optInt("page")).put("now", String.valueOf(System.currentTimeMillis() / 1000));
	}

	static JSONObject myyouhuilist(JSONObject req) throws Exception {
		JSONObject user = Backend.data.user(req);
		if (user == null) {
			return Data.fail("请先登录");
		}
		int city = req.optInt("city_id");
		JSONArray logs = Backend.data.list("youhui_logs"), items = new JSONArray();
		for (int i = logs.length() - 1; i >= 0; i--) {
			JSONObject l = logs.getJSONObject(i);
			JSONObject y = Backend.data.find("youhuis", "id", l.optString("youhui_id"));
			if (l.optInt("uid") != user.getInt("uid") || y == null || (city != 0 && y.optInt("city_id") != city)) {
				continue;
			}
			items.put(new JSONObject().put("id", y.getString("id")).put("merchant_logo", y.optString("merchant_logo"))
					.put("title", y.optString("title")).put("content", y.optString("content"))
					.put("yl_create_time_format", l.optString("create_time")).put("yl_sn", l.optString("sn"))
					.put("info", "优惠券号码：" + l.optString("sn") + "\n" + y.optString("title") + "\n地址："
							+ y.optString("address") + (y.optString("ycq").isEmpty() ? "" : "\n有效期：" + y.optString("ycq"))));
		}
		return Data.page(new JSONObject(), "item", items, req.optInt("page")).put("now", String.valueOf(System.currentTimeMillis() / 1000));
	}

	/** The deal coupons of the user: tag 1 unused, 2 used, 3 expired, 0 all. */
	static JSONObject couponlist(JSONObject req) throws Exception {
		JSONObject user = Backend.data.user(req);
		if (user == null) {
			return Data.fail("请先登录");
		}
		int tag = req.optInt("tag");
		JSONArray all = Backend.data.list("coupons"), items = new JSONArray();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (int i = 0; i < all.length(); i++) {
			JSONObject c = all.getJSONObject(i);
			if (c.optInt("uid") != user.getInt("uid")) {
				continue;
			}
			long less = (f.parse(c.getString("endTime")).getTime() - System.currentTimeMillis()) / 1000;
			boolean used = !c.optString("useTime").isEmpty();
			if (tag == 1 && (used || less <= 0) || tag == 2 && !used || tag == 3 && (used || less > 0)) {
				continue;
			}
			JSONObject o = new JSONObject();
			for (String k : new String[] { "couponSn", "couponPw", "dealIcon", "dealName", "useTime", "endTime", "spName",
					"spTel", "spAddress" }) {
				o.put(k, c.optString(k));
			}
			items.put(o.put("lessTime", less));
		}
		return Data.page(new JSONObject(), "item", items, req.optInt("page"));
	}
}
