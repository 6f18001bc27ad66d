package com.raltedex.server;

import java.util.Base64;

import org.json.JSONObject;

/**
 * Accounts: login, register, profile, password, avatar, guest upgrade and switching. A user
 * {uid, email, user_name, pwd, user_avatar, is_account} may carry is_effect 0 (disabled) and the
 * Weibo bindings sina_id / tencent_id. Uploaded avatars are served under /upload/.
 */
class AccountActs {
	static void register() {
		Backend.ACTS.put("login", AccountActs::login);
		Backend.ACTS.put("register", AccountActs::register);
		Backend.ACTS.put("mylist", AccountActs::mylist);
		Backend.ACTS.put("pwd", AccountActs::pwd);
		Backend.ACTS.put("avatar", AccountActs::avatar);
		Backend.ACTS.put("editaccount", AccountActs::editaccount);
		Backend.ACTS.put("updateaccount", AccountActs::updateaccount);
		Backend.ACTS.put("switchaccount", AccountActs::switchaccount);
	}

	static boolean disabled(JSONObject user) {
		return user.optInt("is_effect", 1) == 0;
	}

	/** The user other than uid whose field is value, or null. */
	static JSONObject taken(String field, String value, int uid) {
		JSONObject u = Backend.data.find("users", field, value);
		return u != null && u.optInt("uid") != uid ? u : null;
	}

	static JSONObject login(JSONObject req) throws Exception {
		JSONObject user = Backend.data.user(req);
		if (user == null || disabled(user)) {
			return new JSONObject().put("user_login_status", 0)
					.put("info", user == null ? "用户名或密码错误" : "您的账号已经被禁用");
		}
		return new JSONObject().put("user_login_status", 1).put("uid", user.getInt("uid"))
				.put("user_name", user.getString("user_name")).put("user_email", user.getString("email"))
				.put("user_avatar", user.getString("user_avatar")).put("home_user", PeopleActs.person(user, null));
	}

	/** A new user; after a Weibo login bound to that Weibo account. */
	static JSONObject register(JSONObject req) throws Exception {
		String email = req.optString("email").trim(), name = req.optString("user_name").trim(), pwd = req.optString("password");
		String sina = req.optString("sina_id"), tencent = req.optString("tencent_id");
		String info = !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? "邮箱格式不正确"
				: name.isEmpty() ? "昵称不能为空" : pwd.isEmpty() ? "密码不能为空"
				: taken("email", email, 0) != null ? "该邮箱已被注册" : taken("user_name", name, 0) != null ? "该昵称已被使用"
				: !sina.isEmpty() && taken("sina_id", sina, 0) != null || !tencent.isEmpty() && taken("tencent_id", tencent, 0) != null
						? "该微博账号已绑定其他用户" : null;
		if (info != null) {
			return Data.fail(info);
		}
		JSONObject user = new JSONObject().put("uid", Backend.data.nextId("users", "uid")).put("email", email)
				.put("user_name", name).put("pwd", pwd).put("user_avatar", "/img/avatar_default.png").put("is_account", 1);
		if (!sina.isEmpty()) {
			user.put("sina_id", sina);
		}
		if (!tencent.isEmpty()) {
			user.put("tencent_id", tencent);
		}
		Backend.data.list("users").put(user);
		return Data.ok().put("info", "注册成功").put("uid", user.getInt("uid")).put("user_email", email)
				.put("user_pwd", pwd).put("user_name", name).put("user_avatar", user.getString("user_avatar"));
	}

	static JSONObject mylist(JSONObject req) throws Exception {
		JSONObject user = Backend.data.user(new JSONObject().put("email", req.optString("email")).put("pwd", req.optString("user_pwd")));
		if (user == null) {
			return Data.fail("请先登录").put("user_name", "");
		}
		return new JSONObject().put("user_name", user.getString("user_name")).put("img", user.getString("user_avatar"));
	}

	static JSONObject pwd(JSONObject req) throws Exception {
		JSONObject user = Backend.data.user(req);
		String info = user == null ? "请先登录" : !user.getString("pwd").equals(req.optString("oldpassword")) ? "原密码不正确"
				: req.optString("newpassword").isEmpty() ? "新密码不能为空" : null;
		JSONObject u = user == null ? new JSONObject().put("uid", 0).put("email", "").put("user_name", "").put("user_avatar", "")
				: new JSONObject().put("uid", user.getInt("uid")).put("email", user.getString("email"))
						.put("user_name", user.getString("user_name")).put("user_avatar", user.getString("user_avatar"));
		if (info != null) {
			return Data.fail(info).put("user", u);
		}
		user.put("pwd", req.getString("newpassword"));
		return Data.ok().put("info", "密码修改成功").put("user", u);
	}

	static JSONObject avatar(JSONObject req) throws Exception {
		JSONObject user = Backend.data.user(req);
		byte[] image = null;
		try {
			image = Base64.getDecoder().decode(req.optString("image_1"));
		} catch (IllegalArgumentException e) {
		}
		if (user == null || image == null || image.length == 0) {
			return new JSONObject().put("return", 0).put("user_avatar", user == null ? "" : user.getString("user_avatar"))
					.put("message", user == null ? "请先登录" : "请选择头像图片");
		}
		String path = "/upload/avatar_" + user.getInt("uid") + "_" + System.nanoTime() + ".jpg";
		byte[] picture = image;
		Backend.PAGES.put(path, exchange -> picture);
		user.put("user_avatar", path);
		return new JSONObject().put("return", 1).put("user_avatar", path);
	}

	/** The reply of editaccount, updateaccount and switchaccount: status 0 and the message, or with none status 1 and the user. */
	static JSONObject account(JSONObject user, String message) throws Exception {
		if (message != null) {
			return new JSONObject().put("status", 0).put("message", message);
		}
		return new JSONObject().put("status", 1).put("uid", String.valueOf(user.getInt("uid")))
				.put("user_name", user.getString("user_name")).put("password", user.getString("pwd"))
				.put("is_account", String.valueOf(user.optInt("is_account")));
	}

	static JSONObject switchaccount(JSONObject req) throws Exception {
		JSONObject user = Backend.data.user(new JSONObject().put("email", req.optString("email2")).put("pwd", req.optString("pwd2")));
		return account(user, user == null ? "用户名或密码错误" : disabled(user) ? "您的账号已经被禁用" : null);
	}

	static JSONObject editaccount(JSONObject req) throws Exception {
		JSONObject user = Backend.data.user(req);
		if (user == null || req.optString("new_password").isEmpty()) {
			return account(user, user == null ? "原密码不正确" : "新密码不能为空");
		}
		user.put("pwd", req.getString("new_password"));
		return account(user, null);
	}

	/** A guest account (is_account 0) gets an e-mail and a password of its own. */
	static JSONObject updateaccount(JSONObject req) throws Exception {
		JSONObject user = Backend.data.user(req);
		String email = req.optString("upd_user_name").trim();
		String message = user == null ? "请先登录" : user.optInt("is_account") == 1 ? "您已经是正式账户"
				: !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? "邮箱格式不正确"
				: req.optString("upd_password").isEmpty() ? "密码不能为空"
				: taken("email", email, user.getInt("uid")) != null ? "该邮箱已被注册" : null;
		if (message != null) {
			return account(user, message);
		}
		user.put("email", email).put("pwd", req.getString("upd_password")).put("is_account", 1);
		return account(user, null);
	}
}
