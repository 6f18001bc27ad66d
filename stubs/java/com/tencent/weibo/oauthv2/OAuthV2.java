// Stand-in for the Tencent Weibo SDK's OAuthV2: the OAuth 2 settings and, after
// OAuthV2AuthorizeWebView, the signed-in user's openid, openkey and access token.
package com.tencent.weibo.oauthv2;

import java.io.Serializable;

public class OAuthV2 implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String redirectUri;
	private String clientId;
	private String clientSecret;
	private String accessToken;
	private String openid;
	private String openkey;

	public OAuthV2(String redirectUri) {
		this.redirectUri = redirectUri;
	}

	public void setClientId(String s) {
		clientId = s;
	}

	public void setClientSecret(String s) {
		clientSecret = s;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String s) {
		accessToken = s;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String s) {
		openid = s;
	}

	public String getOpenkey() {
		return openkey;
	}

	public void setOpenkey(String s) {
		openkey = s;
	}
}
