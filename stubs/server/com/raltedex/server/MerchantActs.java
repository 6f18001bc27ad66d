package com.raltedex.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Merchants, the nearby lists and map, nearby users, saved places. Merchants sharing a brand_id are
 * branches of one another; "merchant_dys" holds {uid, merchant_id} subscriptions, "user_frequenteds"
 * the saved places.
 */
class MerchantActs {
	static void register() {
		Backend.ACTS.put("merchantlist", MerchantActs::merchantlist);
		Backend.ACTS.put("merchantitem", MerchantActs::merchantitem);
		Backend.ACTS.put("nearbyyouhui", MerchantActs::nearbyyouhui);
		Backend.ACTS.put("mapsearch", MerchantActs::mapsearch);
		Backend.ACTS.put("nearbyuser", MerchantActs::nearbyuser);
		Backend.ACTS.put("saveuserfrequented", MerchantActs::saveuserfrequented);
		Backend.ACTS.put("userfrequentedlist", MerchantActs::userfrequentedlist);
	}

	/** Copies fields of o into a new object. */
	static JSONObject pick(JSONObject o, String... fields) throws Exception {
		JSONObject out = new JSONObject();
		for (String f : fields) {
			out.put(f, o.get(f));
		}
		return out;
	}

	/** Metres from the request's m_latitude/m_longitude to item, 0 when the request has no position. */
	static int distance(JSONObject req, JSONObject item) {
		double lat = req.optDouble("m_latitude", 0), lng = req.optDouble("m_longitude", 0);
		if (lat == 0 && lng == 0) {
			return 0;
		}
		return (int) Math.round(Data.distance(lat, lng, item.optDouble("ypoint"), item.optDouble("xpoint")));
	}

	/** Whether catalog cate is 0, c, or the parent of c. */
	static boolean inCate(int cate, int c) {
		if (cate == 0 || cate == c) {
			return true;
		}
		JSONObject child = Backend.data.find("catalogs", "id", c);
		return child != null && child.optInt("pid") == cate;
	}

	static boolean hasKeyword(JSONObject req, JSONObject item, String... fields) {
		String key = req.optString("keyword");
		if (key.isEmpty()) {
			return true;
		}
		for (String f : fields) {
			if (item.optString(f).contains(key)) {
				return true;
			}
		}
		return false;
	}

	/** Nearest first when the request has a position. */
	static JSONArray byDistance(List<JSONObject> items) {
		items.sort(Comparator.comparingInt(o -> o.optInt("distance")));
		return new JSONArray(items);
	}

	static JSONObject merchantRow(JSONObject req, JSONObject m) throws Exception {
		return pick(m, "id", "name", "logo", "brief", "address", "xpoint", "ypoint").put("distance", distance(req, m));
	}

	/** A merchant's comments are those on its youhui ("youhui_comments" with its merchant_id). */
	static int commentCount(JSONObject m) {
		JSONArray all = Backend.data.list("youhui_comments");
		int n = 0;
		for (int i = 0; i < all.length(); i++) {
			n += all.optJSONObject(i).optString("merchant_id").equals(m.optString("id")) ? 1 : 0;
		}
		return n;
	}

	static JSONObject merchantlist(JSONObject req) throws Exception {
		List<JSONObject> items = new ArrayList<JSONObject>();
		JSONArray all = Backend.data.list("merchants");
		int brand = req.optInt("brand_id");
		for (int i = 0; i < all.length(); i++) {
			JSONObject m = all.getJSONObject(i);
			boolean match;
			if (req.has("latitude_top")) {
				match = Data.inBox(req, m) && inCate(req.optInt("cate_id"), m.optInt("cate_id"));
			} else if (brand > 0) {
				match = m.optInt("brand_id") == brand;
			} else {
				match = m.optInt("city_id") == req.optInt("city_id") && inCate(req.optInt("cate_id"), m.optInt("cate_id"))
						&& (req.optInt("quan_id") == 0 || m.optInt("quan_id") == req.optInt("quan_id"));
			}
			if (match && hasKeyword(req, m, "name", "address")) {
				items.add(merchantRow(req, m));
			}
		}
		return Data.page(new JSONObject(), "item", byDistance(items), req.optInt("page"));
	}

	static boolean subscribed(int uid, String merchantId) {
		JSONArray dys = Backend.data.list("merchant_dys");
		for (int i = 0; i < dys.length(); i++) {
			JSONObject d = dys.optJSONObject(i);
			if (d.optInt("uid") == uid && d.optString("merchant_id").equals(merchantId)) {
				return true;
			}
		}
		return false;
	}

	/** The merchant and its branches (merchants of its brand); act_2 "dz" toggles the user's subscription. */
	static JSONObject merchantitem(JSONObject req) throws Exception {
		JSONObject m = Backend.data.find("merchants", "id", req.optString("id"));
		if (m == null) {
			return Data.fail("商家不存在");
		}
		JSONObject user = Backend.data.user(req);
		String id = m.getString("id");
		if ("dz".equals(req.optString("act_2"))) {
			if (user == null) {
				return Data.fail("请先登录");
			}
			JSONArray dys = Backend.data.list("merchant_dys");
			if (subscribed(user.getInt("uid"), id)) {
				for (int i = dys.length() - 1; i >= 0; i--) {
					JSONObject d = dys.getJSONObject(i);
					if (d.optInt("uid") == user.getInt("uid") && d.optString("merchant_id").equals(id)) {
						dys.remove(i);
					}
				}
			} else {
				dys.put(new JSONObject().put("uid", user.getInt("uid")).put("merchant_id", id));
			}
		}
		JSONObject resp = pick(m, "id", "name", "logo", "brief", "address", "tel", "xpoint", "ypoint").put("comment_count", commentCount(m));
		resp.put("distance", distance(req, m));
		resp.put("is_dy", user != null && subscribed(user.getInt("uid"), id) ? 1 : 0);
		JSONArray branches = new JSONArray();
		JSONArray all = Backend.data.list("merchants");
		for (int i = 0; i < all.length(); i++) {
			JSONObject b = all.getJSONObject(i);
			if (b == m || (m.optInt("brand_id") > 0 && b.optInt("brand_id") == m.optInt("brand_id"))) {
				branches.put(pick(b, "id", "name", "brief", "address", "tel", "xpoint", "ypoint").put("comment_count", commentCount(b)).put("distance", distance(req, b)));
			}
		}
		return resp.put("list_merchant", branches);
	}

	static JSONObject youhuiRow(JSONObject req, JSONObject y) throws Exception {
		return pick(y, "id", "title", "content", "create_time_format", "address", "merchant_logo", "xpoint", "ypoint")
				.put("distance", distance(req, y));
	}

	static JSONObject nearbyyouhui(JSONObject req) throws Exception {
		List<JSONObject> items = new ArrayList<JSONObject>();
		JSONArray all = Backend.data.list("youhuis");
		for (int i = 0; i < all.length(); i++) {
			JSONObject y = all.getJSONObject(i);
			if (Data.inBox(req, y) && inCate(req.optInt("cate_id"), y.optInt("cate_id"))) {
				items.add(youhuiRow(req, y));
			}
		}
		return Data.page(new JSONObject(), "item", byDistance(items), req.optInt("page"));
	}

	/** Markers in the visible area of the kind of the chosen tab (-1, none chosen: youhui, as the list shows). */
	static JSONObject mapsearch(JSONObject req) throws Exception {
		int type = Math.max(0, req.optInt("type"));
		JSONArray all = Backend.data.list(type == 0 ? "youhuis" : type == 1 ? "events" : type == 4 ? "merchants" : "goods");
		JSONArray items = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject o = all.getJSONObject(i);
			if (!Data.inBox(req, o) || (type == 2 && !"tuan".equals(o.optString("kind"))) || (type == 3 && !"daijin".equals(o.optString("kind")))) {
				continue;
			}
			JSONObject item = type == 0 ? pick(o, "id", "title", "content", "address", "xpoint", "ypoint")
					: type == 1 ? pick(o, "id", "name", "content", "address", "xpoint", "ypoint")
					: type == 4 ? pick(o, "id", "name", "brief", "address", "xpoint", "ypoint")
					: pick(o, "goods_id", "title", "goods_brief", "address", "xpoint", "ypoint");
			items.put(item.put("type", type));
		}
		return Data.page(new JSONObject(), "item", items, 1);
	}

	/** Users whose last position is in the box, nearest to its centre first. */
	static JSONObject nearbyuser(JSONObject req) throws Exception {
		JSONObject me = Backend.data.user(req);
		double lat = (req.optDouble("latitude_top") + req.optDouble("latitude_bottom")) / 2;
		double lng = (req.optDouble("longitude_left") + req.optDouble("longitude_right")) / 2;
		JSONObject centre = new JSONObject().put("m_latitude", lat).put("m_longitude", lng);
		List<JSONObject> items = new ArrayList<JSONObject>();
		JSONArray users = Backend.data.list("users");
		for (int i = 0; i < users.length(); i++) {
			JSONObject u = users.getJSONObject(i);
			if (u.has("ypoint") && Data.inBox(req, u)) {
				JSONObject row = pick(u, "uid", "user_name", "user_avatar", "xpoint", "ypoint", "locate_time_format");
				row.put("is_follow", me != null && PeopleActs.follows(me.getInt("uid"), u.getInt("uid")) ? 1 : 0);
				items.add(row.put("distance", distance(centre, u)));
			}
		}
		JSONObject resp = Data.page(new JSONObject(), "item", byDistance(items), req.optInt("page"));
		JSONArray page = resp.getJSONArray("item");
		for (int i = 0; i < page.length(); i++) {
			page.getJSONObject(i).remove("distance");
		}
		return resp;
	}

	static JSONObject saveuserfrequented(JSONObject req) throws Exception {
		JSONObject user = Backend.data.user(req);
		if (user == null) {
			return Data.fail("请先登录");
		}
		if (req.optString("title").trim().isEmpty()) {
			return Data.fail("地址标题不能为空");
		}
		JSONObject place = pick(req, "title", "xpoint", "ypoint", "latitude_top", "latitude_bottom", "longitude_left", "longitude_right", "zoom_level");
		place.put("id", Backend.data.nextId("user_frequenteds", "id")).put("uid", user.getInt("uid")).put("addr", req.optString("addr"));
		Backend.data.list("user_frequenteds").put(place);
		return Data.ok();
	}

	/** The user's saved places, after deleting del_id when it is one of them. */
	static JSONObject userfrequentedlist(JSONObject req) throws Exception {
		JSONObject user = Backend.data.user(req);
		if (user == null) {
			return Data.fail("请先登录");
		}
		JSONArray all = Backend.data.list("user_frequenteds");
		JSONArray items = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject p = all.getJSONObject(i);
			if (p.optInt("uid") == user.getInt("uid") && p.optInt("id") == req.optInt("del_id")) {
				all.remove(i--);
			} else if (p.optInt("uid") == user.getInt("uid")) {
				items.put(pick(p, "id", "title", "addr", "xpoint", "ypoint", "latitude_top", "latitude_bottom", "longitude_left", "longitude_right", "zoom_level"));
			}
		}
		return new JSONObject().put("item", items);
	}
}
