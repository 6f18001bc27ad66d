// Stand-in for the Sina Weibo SDK's AccessToken: the token (and secret) of a signed-in user.
package com.weibo.net;

public class AccessToken {

	private final String token;
	private final String secret;
	private String expiresIn;

	public AccessToken(String token, String secret) {
		this.token = token;
		this.secret = secret;
	}

	public void setExpiresIn(String expiresIn) {
		this.expiresIn = expiresIn;
	}

	String getToken() {
		return token;
	}
}
