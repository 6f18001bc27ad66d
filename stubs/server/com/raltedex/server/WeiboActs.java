package com.raltedex.server;

import org.json.JSONObject;

/**
 * Sina and Tencent Weibo login and binding: a user bound to a Weibo account holds its uid as sina_id
 * or its openid as tencent_id.
 */
class WeiboActs {
	static void register() {
		Backend.ACTS.put("synclogin", WeiboActs::synclogin);
		Backend.ACTS.put("syncbind", WeiboActs::syncbind);
	}

	static boolean tencent(JSONObject req) {
		return "Tencent".equals(req.optString("login_type"));
	}

	/** The Weibo account of the request: the Tencent openid or the Sina uid. */
	static String weiboId(JSONObject req) {
		return req.optString(tencent(req) ? "openid" : "sina_id");
	}

	/** resulttype 1: the bound user logs in; 0: that user is disabled; -1: no user bound yet (register to bind). */
	static JSONObject synclogin(JSONObject req) throws Exception {
		String id = weiboId(req);
		if (id.isEmpty()) {
			return Data.fail("未取得微博账号");
		}
		String field = tencent(req) ? "tencent_id" : "sina_id";
		JSONObject user = Backend.data.find("users", field, id);
		if (user == null) {
			String name = new JSONObject(req.optString("user_info", "{}")).optString("screen_name", id);
			JSONObject resp = new JSONObject().put("resulttype", -1).put("login_type", req.optString("login_type"))
					.put("user_name", name);
			return tencent(req) ? resp.put("tencent_id", id) : resp.put("sina_id", id).put("sina_access_token", req.optString("access_token"));
		}
		if (AccountActs.disabled(user)) {
			return new JSONObject().put("resulttype", 0).put("user_name", user.getString("user_name"));
		}
		return new JSONObject().put("resulttype", 1).put("uid", user.getInt("uid")).put("email", user.getString("email"))
				.put("user_pwd", user.getString("pwd")).put("user_name", user.getString("user_name"))
				.put("user_avatar", user.getString("user_avatar"));
	}

	/** Binds the request's Weibo account to the logged-in user. */
	static JSONObject syncbind(JSONObject req) throws Exception {
		JSONObject user = Backend.data.user(req);
		String id = weiboId(req), field = tencent(req) ? "tencent_id" : "sina_id";
		if (user == null) {
			return Data.fail("请先登录");
		}
		if (id.isEmpty()) {
			return Data.fail("未取得微博账号");
		}
		if (AccountActs.taken(field, id, user.getInt("uid")) != null) {
			return Data.fail("该微博账号已绑定其他用户");
		}
		user.put(field, id);
		return Data.ok().put("info", tencent(req) ? "已绑定腾讯微博" : "已绑定新浪微博");
	}
}
