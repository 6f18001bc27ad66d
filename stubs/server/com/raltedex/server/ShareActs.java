package com.raltedex.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Photo shares: the wall (hot or newest, by tag, by home category), share categories, a share with
 * its likes ("collects" {uid, share_id}) and comments ("comments" {comment_id, share_id, uid,
 * content, time}), posting shares and youhui photos. Hot = likes + comments, newest = last posted.
 */
class ShareActs {
	static void register() {
		Backend.ACTS.put("indexlist", ShareActs::indexlist);
		Backend.ACTS.put("sharelist", ShareActs::sharelist);
		Backend.ACTS.put("sharecate", ShareActs::sharecate);
		Backend.ACTS.put("searchcate", ShareActs::searchcate);
		Backend.ACTS.put("share", ShareActs::share);
		Backend.ACTS.put("commentlist", ShareActs::commentlist);
		Backend.ACTS.put("addcomment", ShareActs::addcomment);
		Backend.ACTS.put("addshare", ShareActs::addshare);
		Backend.ACTS.put("uploadyouhui", ShareActs::uploadyouhui);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	static int count(String key, int shareId) {
		JSONArray a = Backend.data.list(key);
		int n = 0;
		for (int i = 0; i < a.length(); i++) {
			n += a.optJSONObject(i).optInt("share_id") == shareId ? 1 : 0;
		}
		return n;
	}

	static int hot(JSONObject share) {
		int id = share.optInt("share_id");
		return count("collects", id) + count("comments", id);
	}

	/** The shares with a photo, hottest first when the request asks is_hot, else the newest first. */
	static List<JSONObject> photos(JSONObject req) {
		List<JSONObject> photos = new ArrayList<JSONObject>();
		JSONArray shares = Backend.data.list("shares");
		for (int i = 0; i < shares.length(); i++) {
			if (!shares.optJSONObject(i).optString("img").isEmpty()) {
				photos.add(shares.optJSONObject(i));
			}
		}
		boolean byHot = req.optInt("is_hot") == 1;
		photos.sort((a, b) -> byHot && hot(a) != hot(b) ? hot(b) - hot(a) : b.optInt("share_id") - a.optInt("share_id"));
		return photos;
	}

	static boolean has(JSONArray a, String value) {
		for (int i = 0; a != null && i < a.length(); i++) {
			if (a.optString(i).equals(value)) {
				return true;
			}
		}
		return false;
	}

	static JSONArray pictures(List<JSONObject> shares) throws Exception {
		JSONArray items = new JSONArray();
		for (JSONObject s : shares) {
			items.put(new JSONObject().put("share_id", s.getInt("share_id")).put("img", s.getString("img"))
					.put("height", s.getInt("height") * 200 / s.getInt("width")));
		}
		return items;
	}

	/** The shares of a home item: those carrying one of its tags, and their other tags. */
	static JSONObject indexlist(JSONObject req) throws Exception {
		JSONObject index = Backend.data.find("indexs", "id", req.optInt("id"));
		if (index == null) {
			index = Backend.data.find("advs", "id", req.optInt("id"));
		}
		if (index == null) {
			return Data.fail("分类不存在");
		}
		JSONArray tags = index.getJSONArray("tags");
		List<JSONObject> found = new ArrayList<JSONObject>();
		Set<String> more = new LinkedHashSet<String>();
		for (JSONObject s : photos(req)) {
			JSONArray own = s.getJSONArray("tags");
			for (int i = 0; i < own.length(); i++) {
				if (has(tags, own.getString(i))) {
					found.add(s);
					break;
				}
			}
		}
		for (JSONObject s : found) {
			JSONArray own = s.getJSONArray("tags");
			for (int i = 0; i < own.length(); i++) {
				if (!has(tags, own.getString(i))) {
					more.add(own.getString(i));
				}
			}
		}
		JSONArray moreTags = new JSONArray();
		for (String t : more) {
			moreTags.put(new JSONObject().put("name", t));
		}
		return Data.page(new JSONObject().put("tags", moreTags), "item", pictures(found), req.optInt("page"));
	}

	/** The shares with the tag (or with it in their text); all when the tag is empty. */
	static JSONObject sharelist(JSONObject req) throws Exception {
		String tag = req.optString("tag");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject s : photos(req)) {
			if (tag.isEmpty() || has(s.getJSONArray("tags"), tag) || s.getString("content").contains(tag)) {
				found.add(s);
			}
		}
		return Data.page(new JSONObject(), "item", pictures(found), req.optInt("page"));
	}

	/** The share categories with their hottest photos (5) and their tags (10). */
	static JSONObject sharecate(JSONObject req) throws Exception {
		JSONArray cates = Backend.data.list("share_cates"), items = new JSONArray();
		for (int i = 0; i < cates.length(); i++) {
			JSONObject cate = cates.getJSONObject(i);
			JSONArray names = new JSONArray().put(cate.getString("cate_name")), txt = new JSONArray();
			for (int j = 0; j < cate.getJSONArray("tags").length(); j++) {
				names.put(cate.getJSONArray("tags").getJSONObject(j).getString("tag_name"));
				if (j < 10) {
					txt.put(cate.getJSONArray("tags").getJSONObject(j));
				}
			}
			JSONArray imgs = new JSONArray();
			int count = 0;
			for (JSONObject s : photos(new JSONObject().put("is_hot", 1))) {
				String tagName = null;
				JSONArray own = s.getJSONArray("tags");
				for (int k = 0; k < own.length() && tagName == null; k++) {
					tagName = has(names, own.getString(k)) ? own.getString(k) : null;
				}
				if (tagName != null && count++ < 5) {
					imgs.put(new JSONObject().put("share_id", s.getInt("share_id"))
							.put("tag_name", tagName.equals(cate.getString("cate_name")) ? "" : tagName).put("img", s.getString("img")));
				}
			}
			items.put(new JSONObject().put("cate_id", cate.getInt("cate_id")).put("cate_name", cate.getString("cate_name"))
					.put("desc", cate.getString("desc")).put("share_count", count).put("img_tags", imgs).put("txt_tags", txt));
		}
		return new JSONObject().put("item", items);
	}

	/** The share categories as search pages: picture, name and tags. */
	static JSONObject searchcate(JSONObject req) throws Exception {
		JSONArray cates = Backend.data.list("share_cates"), items = new JSONArray();
		for (int i = 0; i < cates.length(); i++) {
			JSONObject cate = cates.getJSONObject(i);
			items.put(new JSONObject().put("bg", cate.getString("bg")).put("name", cate.getString("cate_name")).put("tags", cate.getJSONArray("tags")));
		}
		return new JSONObject().put("item", items);
	}

	/** The emoticons whose code [key] is in the text. */
	static JSONArray expres(String text) throws Exception {
		JSONArray all = Backend.data.list("expres"), found = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			if (text.contains("[" + all.getJSONObject(i).getString("key") + "]")) {
				found.put(all.getJSONObject(i));
			}
		}
		return found;
	}

	static JSONArray comments(int shareId) throws Exception {
		JSONArray all = Backend.data.list("comments"), list = new JSONArray();
		for (int i = all.length() - 1; i >= 0; i--) {
			JSONObject c = all.getJSONObject(i);
			if (c.getInt("share_id") == shareId) {
				JSONObject u = Backend.data.find("users", "uid", c.getInt("uid"));
				list.put(new JSONObject().put("user_avatar", u.getString("user_avatar")).put("user_name", u.getString("user_name"))
						.put("content", c.getString("content")).put("time", c.getString("time")).put("parse_expres", expres(c.getString("content"))));
			}
		}
		return list;
	}

	/** Adds {f1: v1, f2: v2} to list key, or removes it when there; whether it is there now. */
	static boolean toggle(String key, String f1, int v1, String f2, int v2) throws Exception {
		JSONArray a = Backend.data.list(key);
		for (int i = 0; i < a.length(); i++) {
			if (a.getJSONObject(i).optInt(f1) == v1 && a.getJSONObject(i).optInt(f2) == v2) {
				a.remove(i);
				return false;
			}
		}
		a.put(new JSONObject().put(f1, v1).put(f2, v2));
		return true;
	}

	static boolean there(String key, String f1, int v1, String f2, int v2) throws Exception {
		JSONArray a = Backend.data.list(key);
		for (int i = 0; i < a.length(); i++) {
			if (a.getJSONObject(i).optInt(f1) == v1 && a.getJSONObject(i).optInt(f2) == v2) {
				return true;
			}
		}
		return false;
	}

	/** A share in detail; act_2 "collect" likes it (or not any more), "follow" follows its author (or not). */
	static JSONObject share(JSONObject req) throws Exception {
		JSONObject s = Backend.data.find("shares", "share_id", req.opt("share_id"));
		if (s == null) {
			return Data.fail("分享不存在");
		}
		JSONObject user = Backend.data.user(req);
		int id = s.getInt("share_id"), author = s.getInt("uid"), uid = user == null ? 0 : user.getInt("uid");
		String act2 = req.optString("act_2");
		if (!act2.isEmpty() && user == null) {
			return Data.fail("请先登录");
		}
		if ("collect".equals(act2)) {
			int state = author == uid ? -1 : toggle("collects", "uid", uid, "share_id", id) ? 1 : 0;
			return new JSONObject().put("item", new JSONObject().put("is_collect_share", state));
		}
		if ("follow".equals(act2)) {
			return new JSONObject().put("item", new JSONObject().put("is_follow_user", toggle("follows", "uid", uid, "fuid", author) ? 1 : 0));
		}
		JSONObject u = Backend.data.find("users", "uid", author);
		JSONObject item = new JSONObject().put("share_id", id).put("user_name", u.getString("user_name")).put("source", s.getString("source"))
				.put("content", s.getString("content")).put("collect_count", count("collects", id)).put("comment_count", count("comments", id))
				.put("time", s.getString("time")).put("user_avatar", u.getString("user_avatar")).put("uid", author)
				.put("is_follow_user", there("follows", "uid", uid, "fuid", author) ? 1 : 0).put("share_content", s.getString("content"))
				.put("parse_expres", expres(s.getString("content")));
		if (user != null) {
			item.put("is_collect_share", author == uid ? -1 : there("collects", "uid", uid, "share_id", id) ? 1 : 0);
		}
		JSONArray imgs = new JSONArray();
		if (!s.getString("img").isEmpty()) {
			imgs.put(new JSONObject().put("id", id).put("share_id", id).put("img", s.getString("img")).put("small_img", s.getString("img"))
					.put("type", s.getString("type")).put("price_format", s.getString("price_format")).put("taoke_url", s.getString("taoke_url"))
					.put("data_id", s.getInt("data_id")).put("data_name", s.getString("data_name"))
					.put("img_width", s.getInt("width")).put("img_height", s.getInt("height")));
		}
		item.put("imgs", imgs);
		JSONArray collects = Backend.data.list("collects"), likers = new JSONArray();
		for (int i = 0; i < collects.length(); i++) {
			if (collects.getJSONObject(i).getInt("share_id") == id) {
				JSONObject liker = Backend.data.find("users", "uid", collects.getJSONObject(i).getInt("uid"));
				likers.put(new JSONObject().put("uid", liker.getInt("uid")).put("user_avatar", liker.getString("user_avatar")));
			}
		}
		item.put("collects", likers).put("comments", new JSONObject().put("list", comments(id)));
		return new JSONObject().put("item", item);
	}

	/** The comments of a share, newest first. */
	static JSONObject commentlist(JSONObject req) throws Exception {
		JSONObject resp = Data.page(new JSONObject(), "item", comments(req.optInt("share_id")), req.optInt("page"));
		resp.remove("page");
		return resp;
	}

	static JSONObject addcomment(JSONObject req) throws Exception {
		JSONObject user = Backend.data.user(req);
		if (user == null) {
			return Data.fail("请先登录");
		}
		if (Backend.data.find("shares", "share_id", req.optInt("share_id")) == null) {
			return Data.fail("分享不存在");
		}
		if (req.optString("content").trim().isEmpty()) {
			return Data.fail("请输入评论内容");
		}
		Backend.data.list("comments").put(new JSONObject().put("comment_id", Backend.data.nextId("comments", "comment_id"))
				.put("share_id", req.getInt("share_id")).put("uid", user.getInt("uid")).put("content", req.getString("content")).put("time", now()));
		return Data.ok();
	}

	/** The picture sent Base64 under image_1, or null. */
	static BufferedImage picture(JSONObject req) throws Exception {
		return req.has("image_1") ? ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(req.getString("image_1")))) : null;
	}

	/** Posts a share: its #tags# are taken from the text, its photo (if any) from image_1. */
	static JSONObject addshare(JSONObject req) throws Exception {
		JSONObject user = Backend.data.user(req);
		if (user == null) {
			return Data.fail("请先登录");
		}
		String content = req.optString("content").trim();
		if (content.isEmpty()) {
			return Data.fail("请输入发布信息");
		}
		BufferedImage image = picture(req);
		if (req.has("image_1") && image == null) {
			return Data.fail("图片格式错误");
		}
		int id = Backend.data.nextId("shares", "share_id");
		JSONArray tags = new JSONArray();
		Matcher m = Pattern.compile("#([^#]+)#").matcher(content);
		while (m.find()) {
			tags.put(m.group(1).trim());
		}
		Backend.data.list("shares").put(new JSONObject().put("share_id", id).put("uid", user.getInt("uid")).put("content", content).put("tags", tags)
				.put("img", image == null ? "" : "/img/share_" + id + ".jpg").put("width", image == null ? 0 : image.getWidth())
				.put("height", image == null ? 0 : image.getHeight()).put("time", now()).put("source", req.optString("source"))
				.put("type", "default").put("data_id", 0).put("data_name", "").put("price_format", "").put("taoke_url", ""));
		return Data.ok().put("info", "分享成功");
	}

	/** A youhui photo sent in by a user, kept in "upload_youhuis" for the administrators to review. */
	static JSONObject uploadyouhui(JSONObject req) throws Exception {
		JSONObject user = Backend.data.user(req);
		String message = null;
		BufferedImage image = user == null ? null : picture(req);
		if (user == null) {
			message = "请先登录";
		} else if (req.optString("content").trim().isEmpty()) {
			message = "请输入优惠信息";
		} else if (image == null) {
			message = "请上传优惠图片";
		}
		if (message != null) {
			return new JSONObject().put("status", 0).put("message", message);
		}
		int id = Backend.data.nextId("upload_youhuis", "id");
		Backend.data.list("upload_youhuis").put(new JSONObject().put("id", id).put("uid", user.getInt("uid"))
				.put("content", req.getString("content")).put("img", "/img/upload_youhui_" + id + ".jpg").put("time", now()));
		return new JSONObject().put("status", 1);
	}
}
