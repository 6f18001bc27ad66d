package com.raltedex.server;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Users, fans and follows, a user's shares, likes and the comments on them. The list "follows" holds
 * {uid, fuid}: uid follows fuid; "collects" {uid, share_id} are likes, "comments" {comment_id, share_id,
 * uid, content, time}.
 */
class PeopleActs {
	static void register() {
		Backend.ACTS.put("followuser", PeopleActs::followuser);
		Backend.ACTS.put("darens", PeopleActs::darens);
		Backend.ACTS.put("u", PeopleActs::u);
		Backend.ACTS.put("fanslist", req -> people(req, "fuid", "uid"));
		Backend.ACTS.put("followlist", req -> people(req, "uid", "fuid"));
		Backend.ACTS.put("ufollow", PeopleActs::ufollow);
		Backend.ACTS.put("atmelist", PeopleActs::atmelist);
		Backend.ACTS.put("ucommentlist", PeopleActs::ucommentlist);
		Backend.ACTS.put("delcomment", PeopleActs::delcomment);
		Backend.ACTS.put("photolist", req -> thumbs(req, s -> s.optInt("uid") == req.optInt("uid") && !s.optString("img").isEmpty()));
		Backend.ACTS.put("favlist", req -> thumbs(req, s -> liked(req.optInt("uid"), s.optInt("share_id"))));
	}

	static boolean follows(int uid, int fuid) {
		return !select("follows", f -> f.optInt("uid") == uid && f.optInt("fuid") == fuid).isEmpty();
	}

	static boolean liked(int uid, int shareId) {
		return !select("collects", c -> c.optInt("uid") == uid && c.optInt("share_id") == shareId).isEmpty();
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

	static JSONObject darens(JSONObject req) throws Exception {
		JSONObject viewer = Backend.data.user(req);
		JSONArray rows = new JSONArray();
		for (JSONObject u : select("users", u -> u.optInt("is_daren") == 1)) {
			rows.put(person(u, viewer));
		}
		return list(rows, req);
	}

	/** A user's page: home_user and the user's shares. */
	static JSONObject u(JSONObject req) throws Exception {
		JSONObject user = Backend.data.find("users", "uid", req.getInt("uid"));
		if (user == null) {
			return Data.fail("用户不存在");
		}
		// MasterDetail (uid sent as text) shows pictures only for is_relay "false", PersonCenter only for no is_relay
		boolean relayFalse = req.get("uid") instanceof String;
		JSONArray items = new JSONArray();
		for (JSONObject s : newest(select("shares", s -> s.optInt("uid") == user.optInt("uid")))) {
			JSONObject item = shareItem(s);
			if (relayFalse) {
				item.put("is_relay", "false");
			}
			items.put(item);
		}
		return Data.page(new JSONObject().put("home_user", person(user, Backend.data.user(req))), "item", items, req.optInt("page"));
	}

	/** Fans (from fuid to uid) or follows (from uid to fuid) of the user uid. */
	static JSONObject people(JSONObject req, String self, String other) throws Exception {
		JSONObject viewer = Backend.data.user(req);
		JSONArray rows = new JSONArray();
		List<JSONObject> links = select("follows", f -> f.optInt(self) == req.optInt("uid"));
		for (int i = links.size() - 1; i >= 0; i--) {
			JSONObject u = Backend.data.find("users", "uid", links.get(i).optInt(other));
			if (u != null) {
				rows.put(person(u, viewer));
			}
		}
		return list(rows, req);
	}

	/** Shares of the users the logged-in user follows. */
	static JSONObject ufollow(JSONObject req) throws Exception {
		JSONObject viewer = Backend.data.user(req);
		if (viewer == null) {
			return Data.fail("请先登录");
		}
		JSONArray items = new JSONArray();
		for (JSONObject s : newest(select("shares", s -> follows(viewer.optInt("uid"), s.optInt("uid"))))) {
			items.put(shareItem(s));
		}
		return Data.page(new JSONObject(), "item", items, req.optInt("page"));
	}

	/** Shares and comments that mention the logged-in user (@name); a comment comes with the share it is on. */
	static JSONObject atmelist(JSONObject req) throws Exception {
		JSONObject viewer = Backend.data.user(req);
		if (viewer == null) {
			return Data.fail("请先登录");
		}
		String at = "@" + viewer.getString("user_name");
		List<JSONObject> found = select("shares", s -> s.optString("content").contains(at));
		found.addAll(select("comments", c -> c.optString("content").contains(at)));
		JSONArray items = new JSONArray();
		for (JSONObject o : newest(found)) {
			boolean comment = o.has("comment_id");
			JSONObject share = comment ? Backend.data.find("shares", "share_id", o.optInt("share_id")) : o;
			if (share == null) {
				continue;
			}
			JSONObject author = Backend.data.find("users", "uid", o.optInt("uid"));
			JSONObject item = counts(new JSONObject(), share).put("uid", o.getInt("uid")).put("content", o.getString("content"))
					.put("time", o.getString("time")).put("user_avatar", author == null ? "" : author.getString("user_avatar"))
					.put("imgs", comment ? new JSONArray() : imgs(share)).put("parse_expres", ShareActs.expres(o.getString("content")));
			if (comment) {
				item.put("relay_share", new JSONObject().put("content", share.getString("content")).put("time", share.getString("time"))
						.put("imgs", imgs(share)).put("parse_expres", ShareActs.expres(share.getString("content"))));
			}
			items.put(item);
		}
		return Data.page(new JSONObject(), "item", items, req.optInt("page"));
	}

	/** Comments of other users on the logged-in user's shares. */
	static JSONObject ucommentlist(JSONObject req) throws Exception {
		JSONObject viewer = Backend.data.user(req);
		if (viewer == null) {
			return Data.fail("请先登录");
		}
		int uid = viewer.getInt("uid");
		JSONArray items = new JSONArray();
		for (JSONObject c : newest(select("comments", c -> c.optInt("uid") != uid))) {
			JSONObject share = Backend.data.find("shares", "share_id", c.optInt("share_id"));
			if (share == null || share.optInt("uid") != uid) {
				continue;
			}
			JSONObject author = Backend.data.find("users", "uid", c.optInt("uid"));
			items.put(counts(new JSONObject(), share).put("comment_id", c.getInt("comment_id")).put("share_id", c.getInt("share_id"))
					.put("uid", c.getInt("uid")).put("content", c.getString("content")).put("scontent", share.getString("content"))
					.put("time", c.getString("time")).put("user", user(author))
					.put("parse_expres", ShareActs.expres(c.getString("content") + share.getString("content"))));
		}
		return Data.page(new JSONObject(), "item", items, req.optInt("page"));
	}

	/** Deletes a comment that the logged-in user wrote or that is on one of the user's shares. */
	static JSONObject delcomment(JSONObject req) throws Exception {
		JSONObject viewer = Backend.data.user(req);
		if (viewer == null) {
			return Data.fail("请先登录");
		}
		JSONArray comments = Backend.data.list("comments");
		for (int i = 0; i < comments.length(); i++) {
			JSONObject c = comments.getJSONObject(i);
			if (c.optString("comment_id").equals(req.optString("id"))) {
				JSONObject share = Backend.data.find("shares", "share_id", c.optInt("share_id"));
				int uid = viewer.getInt("uid");
				if (c.optInt("uid") != uid && (share == null || share.optInt("uid") != uid)) {
					return Data.fail("只能删除自己分享上的评论");
				}
				comments.remove(i);
				return Data.ok();
			}
		}
		return Data.fail("评论不存在或已删除");
	}

	/** Thumbnails of the shares that match, newest first. */
	static JSONObject thumbs(JSONObject req, Predicate<JSONObject> which) throws Exception {
		JSONArray items = new JSONArray();
		for (JSONObject s : newest(select("shares", which))) {
			items.put(new JSONObject().put("share_id", s.getInt("share_id")).put("img", s.getString("img")).put("height", s.getInt("height")));
		}
		return Data.page(new JSONObject(), "item", items, req.optInt("page"));
	}

	/** A user row (PersonCenterDetails / MyFansItems) as the viewer (may be null) sees it. */
	static JSONObject person(JSONObject u, JSONObject viewer) throws Exception {
		int uid = u.getInt("uid");
		int bfavs = 0;
		for (JSONObject c : select("collects", c -> true)) {
			JSONObject s = Backend.data.find("shares", "share_id", c.optInt("share_id"));
			bfavs += s != null && s.optInt("uid") == uid ? 1 : 0;
		}
		return new JSONObject().put("uid", uid).put("email", u.getString("email")).put("user_name", u.getString("user_name"))
				.put("user_avatar", u.getString("user_avatar")).put("introduce", u.opt("introduce"))
				.put("follows", select("follows", f -> f.optInt("uid") == uid).size())
				.put("fans", select("follows", f -> f.optInt("fuid") == uid).size())
				.put("photos", select("shares", s -> s.optInt("uid") == uid && !s.optString("img").isEmpty()).size())
				.put("favs", select("collects", c -> c.optInt("uid") == uid).size()).put("bfavs", bfavs)
				.put("is_follow", viewer != null && follows(viewer.getInt("uid"), uid) ? 1 : 0);
	}

	/** A share as a timeline item (PersonCenterItems). */
	static JSONObject shareItem(JSONObject s) throws Exception {
		return counts(new JSONObject(), s).put("share_id", s.getInt("share_id")).put("uid", s.getInt("uid"))
				.put("content", s.getString("content")).put("time", s.getString("time"))
				.put("user", user(Backend.data.find("users", "uid", s.optInt("uid")))).put("imgs", imgs(s))
				.put("parse_expres", ShareActs.expres(s.getString("content")));
	}

	static JSONObject counts(JSONObject item, JSONObject s) throws Exception {
		int id = s.getInt("share_id");
		return item.put("collect_count", select("collects", c -> c.optInt("share_id") == id).size())
				.put("comment_count", select("comments", c -> c.optInt("share_id") == id).size())
				.put("relay_count", select("shares", r -> r.optInt("parent_id") == id).size());
	}

	static JSONArray imgs(JSONObject s) throws Exception {
		JSONArray imgs = new JSONArray();
		if (!s.optString("img").isEmpty()) {
			imgs.put(new JSONObject().put("share_id", s.getInt("share_id")).put("img", s.getString("img")).put("small_img", s.getString("img")));
		}
		return imgs;
	}

	static JSONObject user(JSONObject u) throws Exception {
		return new JSONObject().put("user_name", u == null ? "" : u.getString("user_name")).put("user_avatar", u == null ? "" : u.getString("user_avatar"));
	}

	/** A page of user rows; item is null when there are none. */
	static JSONObject list(JSONArray rows, JSONObject req) throws Exception {
		JSONObject resp = Data.page(new JSONObject(), "item", rows, req.optInt("page"));
		return rows.length() == 0 ? resp.put("item", JSONObject.NULL) : resp;
	}

	static List<JSONObject> select(String key, Predicate<JSONObject> which) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray a = Backend.data.list(key);
		for (int i = 0; i < a.length(); i++) {
			if (which.test(a.optJSONObject(i))) {
				out.add(a.optJSONObject(i));
			}
		}
		return out;
	}

	static List<JSONObject> newest(List<JSONObject> items) {
		items.sort((a, b) -> b.optString("time").compareTo(a.optString("time")));
		return items;
	}
}
