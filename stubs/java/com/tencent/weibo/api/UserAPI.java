// Stand-in for the Tencent Weibo SDK's UserAPI: no network; info answers the signed-in user's
// profile as JSON text built from the OAuthV2.
package com.tencent.weibo.api;

import com.tencent.weibo.oauthv2.OAuthV2;

import org.json.JSONObject;

public class UserAPI {

	private final String oauthVersion;

	public UserAPI(String oauthVersion) {
		this.oauthVersion = oauthVersion;
	}

	public String info(OAuthV2 oauth, String format) throws Exception {
		if (oauth == null || oauth.getAccessToken() == null || oauth.getOpenid() == null) {
			throw new Exception("not authorized");
		}
		JSONObject data = new JSONObject();
		data.put("openid", oauth.getOpenid());
		data.put("name", oauth.getOpenid());
		data.put("nick", oauth.getOpenid());
		data.put("head", "");
		JSONObject res = new JSONObject();
		res.put("ret", 0);
		res.put("errcode", 0);
		res.put("msg", "ok");
		res.put("data", data);
		return res.toString();
	}

	public void shutdownConnection() {
	}
}
