package com.raltedex.server;

import org.json.JSONArray;
import org.json.JSONObject;

/** Users, fans and follows. The list "follows" holds {uid, fuid}: uid follows fuid. */
class PeopleActs {
	static void register() {
		Backend.ACTS.put("followuser", PeopleActs::followuser);
	}

	static boolean follows(int uid, int fuid) {
		JSONArray follows = Backend.data.list("follows");
		for (int i = 0; i < follows.length(); i++) {
			JSONObject f = follows.optJSONObject(i);
			if (f.optInt("uid") == uid && f.optInt("fuid") == fuid) {
				return true;
			}
		}
		return false;
	}

	/** Follows the user uid, or stops following when the logged-in user does already. */
	static JSONObject followuser(JSONObject req) throws Exception {
		JSONObject user = Backend.data.user(req);
		if (user == null) {
			return Data.fail("请先登录");
		}
		int uid = user.getInt("uid"), fuid = req.getInt("uid");
		JSONArray follows = Backend.data.list("follows");
		for (int i = 0; i < follows.length(); i++) {
			JSONObject f = follows.optJSONObject(i);
			if (f.optInt("uid") == uid && f.optInt("fuid") == fuid) {
				follows.remove(i);
				return Data.ok().put("info", "操作成功");
			}
		}
		follows.put(new JSONObject().put("uid", uid).put("fuid", fuid));
		return Data.ok().put("info", "操作成功");
	}
}
