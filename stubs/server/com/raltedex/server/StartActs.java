package com.raltedex.server;

import org.json.JSONArray;
import org.json.JSONObject;

/** Start-up acts: init, version, index. */
class StartActs {
	static void register() {
		Backend.ACTS.put("init", StartActs::init);
		Backend.ACTS.put("version", RemindActs::version);
		Backend.ACTS.put("index", StartActs::index);
	}

	static JSONObject init(JSONObject req) throws Exception {
		Data d = Backend.data;
		JSONObject resp = new JSONObject(d.root.getJSONObject("config").toString());
		resp.put("citylist", d.list("cities"));
		JSONArray top = new JSONArray();
		for (int i = 0; i < d.list("catalogs").length(); i++) {
			if (d.list("catalogs").getJSONObject(i).getInt("pid") == 0) {
				top.put(d.list("catalogs").get(i));
			}
		}
		resp.put("cataloglist", top);
		resp.put("payment_list", d.list("payments"));
		resp.put("delivery_time_list", d.list("delivery_times"));
		resp.put("addr_tlist", d.list("addr_tlist"));
		resp.put("quanlist", d.list("quans"));
		resp.put("newslist", d.list("news"));
		JSONObject adv = d.find("youhuis", "id", d.root.optInt("adv_youhui"));
		if (adv != null) {
			resp.put("adv_youhui", adv);
		}
		return resp;
	}

	/** The home page's pictures and rows of the request's city (items of city 0 show in every city). */
	static JSONObject index(JSONObject req) throws Exception {
		JSONObject resp = new JSONObject();
		for (String key : new String[] { "advs", "indexs" }) {
			JSONArray items = new JSONArray();
			for (int i = 0; i < Backend.data.list(key).length(); i++) {
				JSONObject item = Backend.data.list(key).getJSONObject(i);
				int city = item.optInt("city_id");
				if (city == 0 || req.optInt("city_id") == 0 || city == req.optInt("city_id")) {
					items.put(item);
				}
			}
			resp.put(key, items);
		}
		return resp;
	}
}
