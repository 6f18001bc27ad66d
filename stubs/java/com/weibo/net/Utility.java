// Stand-in for the Sina Weibo SDK's Utility.openUrl: no network; with an access token and a
// uid it answers the user's profile (as users/show.json would) as JSON text built from the uid.
// Called on the main thread it throws NetworkOnMainThreadException, as the SDK's HTTP call does
// on a device.
package com.weibo.net;

import android.content.Context;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;

import org.json.JSONException;
import org.json.JSONObject;

public class Utility {

	public static String openUrl(Context c, String url, String method, WeiboParameters params,
			AccessToken token) throws WeiboException {
		if (Looper.getMainLooper().isCurrentThread()) {
			throw new NetworkOnMainThreadException();
		}
		if (token == null || token.getToken() == null) {
			throw new WeiboException("access token missing", 21301);
		}
		String uid = params == null ? null : params.getValue("uid");
		if (uid == null || uid.length() == 0) {
			throw new WeiboException("uid missing", 10016);
		}
		try {
			JSONObject user = new JSONObject();
			user.put("id", uid);
			user.put("idstr", uid);
			user.put("screen_name", "weibo" + uid);
			user.put("name", "weibo" + uid);
			user.put("profile_image_url", "");
			return user.toString();
		} catch (JSONException e) {
			throw new WeiboException(e.getMessage(), 500);
		}
	}
}
