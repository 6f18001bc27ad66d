package com.raltedex.server;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Private letters, system messages and news. "letters" {id, mlid, uid, tuid, content, time}: uid wrote to
 * tuid, mlid is the thread of the two users; "sys_msgs" {mid, uid, title, message, time}: to user uid.
 */
class LetterActs {
	static void register() {
		Backend.ACTS.put("message", LetterActs::message);
		Backend.ACTS.put("msgview", LetterActs::msgview);
		Backend.ACTS.put("sendmsg", LetterActs::sendmsg);
		Backend.ACTS.put("newslist", LetterActs::newslist);
		Backend.PAGES.put("/page/about.html", ex -> ("<html><body>"
				+ Backend.data.root.getJSONObject("config").getString("about_info") + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	/** A letter as the client reads it: the writer's name and avatar, the receiver's name, the text and the emoticons it may hold (the client shows the text only with them). */
	static JSONObject letter(JSONObject l) throws Exception {
		JSONObject from = Backend.data.find("users", "uid", l.getInt("uid")), to = Backend.data.find("users", "uid", l.getInt("tuid"));
		return new JSONObject().put("mlid", l.getInt("mlid")).put("user_name", from.getString("user_name"))
				.put("tuser_name", to.getString("user_name")).put("user_avatar", from.getString("user_avatar"))
				.put("content", l.getString("content")).put("time", l.getString("time"))
				.put("parse_expres", Backend.data.list("expres"));
	}

	/** The user's threads, newest first (each its last letter and count), and on page 1 the system messages. */
	static JSONObject message(JSONObject req) throws Exception {
		JSONObject user = Backend.data.user(req);
		if (user == null) {
			return Data.fail("请先登录");
		}
		int uid = user.getInt("uid");
		JSONArray letters = Backend.data.list("letters"), threads = new JSONArray();
		for (int i = letters.length() - 1; i >= 0; i--) {
			JSONObject l = letters.getJSONObject(i);
			if (l.getInt("uid") != uid && l.getInt("tuid") != uid) {
				continue;
			}
			JSONObject thread = null;
			for (int j = 0; j < threads.length(); j++) {
				if (threads.getJSONObject(j).getInt("mlid") == l.getInt("mlid")) {
					thread = threads.getJSONObject(j);
				}
			}
			if (thread == null) {
				threads.put(letter(l).put("msg_count", 1));
			} else {
				thread.put("msg_count", thread.getInt("msg_count") + 1);
			}
		}
		JSONObject resp = Data.page(new JSONObject(), "msg_list", threads, req.optInt("page"));
		if (threads.length() == 0) {
			resp.remove("msg_list");
		}
		JSONArray all = Backend.data.list("sys_msgs"), sys = new JSONArray();
		for (int i = all.length() - 1; i >= 0; i--) {
			JSONObject m = all.getJSONObject(i);
			if (m.getInt("uid") == uid) {
				sys.put(new JSONObject().put("mid", m.getInt("mid")).put("title", m.getString("title")).put("time", m.getString("time")));
			}
		}
		if (req.optInt("page") <= 1 && sys.length() > 0) {
			resp.put("sys_msgs", sys);
		}
		return resp;
	}

	/** With page: the letters of thread mid (one of the user's); without: the user's system message mid. */
	static JSONObject msgview(JSONObject req) throws Exception {
		JSONObject user = Backend.data.user(req);
		if (user == null) {
			return Data.fail("请先登录");
		}
		int uid = user.getInt("uid");
		if (!req.has("page")) {
			JSONObject m = Backend.data.find("sys_msgs", "mid", req.optString("mid"));
			if (m == null || m.getInt("uid") != uid) {
				return Data.fail("消息不存在");
			}
			return new JSONObject().put("msg", new JSONObject().put("title", m.getString("title")).put("message", m.getString("message")));
		}
		JSONArray letters = Backend.data.list("letters"), items = new JSONArray();
		String other = null;
		for (int i = letters.length() - 1; i >= 0; i--) {
			JSONObject l = letters.getJSONObject(i);
			if (l.optString("mlid").equals(req.optString("mid")) && (l.getInt("uid") == uid || l.getInt("tuid") == uid)) {
				items.put(letter(l));
				other = Backend.data.find("users", "uid", l.getInt(l.getInt("uid") == uid ? "tuid" : "uid")).getString("user_name");
			}
		}
		if (other == null) {
			return Data.fail("私信不存在");
		}
		return Data.page(new JSONObject(), "msg_list", items, req.optInt("page")).put("title", "与" + other + "的私信");
	}

	static JSONObject sendmsg(JSONObject req) throws Exception {
		JSONObject user = Backend.data.user(req);
		if (user == null) {
			return Data.fail("请先登录");
		}
		String name = req.optString("user_name").trim(), content = req.optString("message").trim();
		if (name.isEmpty()) {
			return Data.fail("收件人不能为空");
		}
		if (content.isEmpty()) {
			return Data.fail("私信内容不能为空");
		}
		JSONObject to = Backend.data.find("users", "user_name", name);
		if (to == null) {
			return Data.fail("用户" + name + "不存在");
		}
		int uid = user.getInt("uid"), tuid = to.getInt("uid"), mlid = Backend.data.nextId("letters", "mlid");
		JSONArray letters = Backend.data.list("letters");
		for (int i = 0; i < letters.length(); i++) {
			JSONObject l = letters.getJSONObject(i);
			if (l.getInt("uid") == uid && l.getInt("tuid") == tuid || l.getInt("uid") == tuid && l.getInt("tuid") == uid) {
				mlid = l.getInt("mlid");
			}
		}
		letters.put(new JSONObject().put("id", Backend.data.nextId("letters", "id")).put("mlid", mlid).put("uid", uid)
				.put("tuid", tuid).put("content", content).put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
		return Data.ok();
	}

	static JSONObject newslist(JSONObject req) throws Exception {
		JSONArray news = Backend.data.list("news"), items = new JSONArray();
		for (int i = 0; i < news.length(); i++) {
			items.put(new JSONObject().put("title", news.getJSONObject(i).getString("title")).put("content", news.getJSONObject(i).getString("content")));
		}
		return new JSONObject().put("newslist", items);
	}
}
