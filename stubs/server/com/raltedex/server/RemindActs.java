package com.raltedex.server;

import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Brand subscriptions and reminders, and the update check. "brands" {id, name, logo}; "subscriptions"
 * {uid, brand_id}; the reminders are the youhuis of the user's brands. The "version" entry {serverVersion,
 * filename, filesize, hasfile} describes the latest app, served at /update/cqcsdz.apk (an unsigned
 * package), and counts its downloads.
 */
class RemindActs {
	static final byte[] UPDATE = unsignedApk();

	static void register() {
		Backend.ACTS.put("getbrandlist", RemindActs::getbrandlist);
		Backend.ACTS.put("dybrand", RemindActs::dybrand);
		Backend.ACTS.put("remindyouhui", RemindActs::remindyouhui);
		Backend.ACTS.put("getnewyouhui", RemindActs::getnewyouhui);
		Backend.ACTS.put("checkversion", RemindActs::checkversion);
		Backend.PAGES.put("/update/cqcsdz.apk", ex -> {
			JSONObject v = Backend.data.root.getJSONObject("version");
			v.put("downloads", v.optInt("downloads") + 1);
			return UPDATE;
		});
	}

	static JSONObject version(JSONObject req) throws Exception {
		JSONObject v = Backend.data.root.getJSONObject("version");
		return new JSONObject().put("serverVersion", v.get("serverVersion")).put("version", v.get("serverVersion"))
				.put("filename", v.get("filename")).put("filesize", v.get("filesize")).put("hasfile", v.get("hasfile"));
	}

	/** The system version "A.B": A the app's version, B the user-data version (none yet). */
	static JSONObject checkversion(JSONObject req) throws Exception {
		JSONObject v = Backend.data.root.getJSONObject("version");
		return new JSONObject().put("systemVersion", v.get("serverVersion") + ".0").put("hasfile", v.get("hasfile"))
				.put("filename", v.get("filename")).put("filesize", v.get("filesize"));
	}

	static boolean subscribed(int uid, Object brandId) {
		return YouhuiActs.indexOf("subscriptions", uid, "brand_id", brandId) >= 0;
	}

	static JSONObject getbrandlist(JSONObject req) throws Exception {
		JSONObject user = Backend.data.user(req);
		JSONArray brands = Backend.data.list("brands"), items = new JSONArray();
		for (int i = 0; i < brands.length(); i++) {
			JSONObject b = brands.getJSONObject(i);
			items.put(new JSONObject().put("id", b.getString("id")).put("logo", b.getString("logo")).put("name", b.getString("name"))
					.put("is_checked", user != null && subscribed(user.getInt("uid"), b.getString("id")) ? "1" : "0"));
		}
		return Data.page(new JSONObject(), "item", items, req.optInt("page"));
	}

	/** Subscribes the user to the brand, or ends the subscription; status 1 when now subscribed. */
	static JSONObject dybrand(JSONObject req) throws Exception {
		JSONObject user = Backend.data.user(req);
		if (user == null) {
			return Data.fail("请先登录");
		}
		if (Backend.data.find("brands", "id", req.optString("brand_id")) == null) {
			return Data.fail("品牌不存在");
		}
		YouhuiActs.toggle("subscriptions", user.getInt("uid"), "brand_id", req.optString("brand_id"));
		return new JSONObject().put("status", subscribed(user.getInt("uid"), req.optString("brand_id")) ? 1 : 0);
	}

	/** The time (s) a youhui came out: the start of its day in China. */
	static long created(JSONObject y) {
		return LocalDate.parse(y.optString("create_time_format").substring(0, 10)).atStartOfDay().toEpochSecond(ZoneOffset.ofHours(8));
	}

	/** The youhuis of the user's brands (in city, 0: any) that came out after since, newest first. */
	static JSONArray reminders(JSONObject user, int city, long since) throws Exception {
		JSONArray all = Backend.data.list("youhuis"), items = new JSONArray();
		for (int i = all.length() - 1; i >= 0; i--) {
			JSONObject y = all.getJSONObject(i);
			if (subscribed(user.getInt("uid"), y.optString("brand_id")) && (city == 0 || y.optInt("city_id") == city) && created(y) > since) {
				items.put(y);
			}
		}
		return items;
	}

	static JSONObject remindyouhui(JSONObject req) throws Exception {
		JSONObject user = Backend.data.user(req);
		if (user == null) {
			return Data.fail("请先登录");
		}
		JSONArray items = new JSONArray(), found = reminders(user, 0, Long.MIN_VALUE);
		for (int i = 0; i < found.length(); i++) {
			items.put(YouhuiActs.listItem(found.getJSONObject(i), req));
		}
		return Data.page(new JSONObject(), "item", items, req.optInt("page")).put("now", String.valueOf(System.currentTimeMillis() / 1000));
	}

	/** How many reminders came out since last_check_time (a "now" of the lists; none: all). */
	static JSONObject getnewyouhui(JSONObject req) throws Exception {
		JSONObject user = Backend.data.user(req);
		if (user == null) {
			return Data.fail("请先登录");
		}
		String last = req.optString("last_check_time");
		return new JSONObject().put("count", reminders(user, req.optInt("city_id"), last.isEmpty() ? Long.MIN_VALUE : Long.parseLong(last)).length());
	}

	private static byte[] unsignedApk() {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(out);
			zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
			zip.write("<manifest package=\"com.raltedex.o2o.cqcsdz\" />".getBytes("UTF-8"));
			zip.close();
			return out.toByteArray();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
