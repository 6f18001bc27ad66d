// Stand-in for the Sina Weibo SDK's Weibo: no real sign-in; authorize answers the listener on
// the main looper with a fixed stand-in user's uid and access token.
package com.weibo.net;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Weibo {

	private static final String UID = "1000000001";
	private static final String TOKEN = "sina_standin_token";
	private static final String EXPIRES_IN = "86400";

	private static Weibo instance;

	private String consumerKey;
	private String consumerSecret;
	private String redirectUrl;
	private AccessToken accessToken;

	public static synchronized Weibo getInstance() {
		if (instance == null) {
			instance = new Weibo();
		}
		return instance;
	}

	public void setupConsumerConfig(String key, String secret) {
		consumerKey = key;
		consumerSecret = secret;
	}

	public void setRedirectUrl(String url) {
		redirectUrl = url;
	}

	/**
	 * Unlike the SDK's dialog, never calls onCancel, onError or onWeiboException.
	 */
	public void authorize(Activity a, final WeiboDialogListener l) {
		final Bundle values = new Bundle();
		values.putString("access_token", TOKEN);
		values.putString("expires_in", EXPIRES_IN);
		values.putString("uid", UID);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onComplete(values);
			}
		});
	}

	public void setAccessToken(AccessToken t) {
		accessToken = t;
	}
}
