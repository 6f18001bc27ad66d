// Stand-in for the Tencent Weibo SDK's authorize page: no real sign-in; it fills the OAuthV2 it
// is given (extra "oauth") with a fixed stand-in user and finishes with result code 2 and the
// OAuthV2 under "oauth".
package com.tencent.weibo.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.weibo.oauthv2.OAuthV2;

public class OAuthV2AuthorizeWebView extends Activity {

	private static final int RESULT_AUTHORIZED = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Object extra = getIntent().getSerializableExtra("oauth");
		if (!(extra instanceof OAuthV2)) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		OAuthV2 oauth = (OAuthV2) extra;
		oauth.setOpenid("tencent_standin_openid");
		oauth.setOpenkey("tencent_standin_openkey");
		oauth.setAccessToken("tencent_standin_token");
		Intent data = new Intent();
		data.putExtra("oauth", oauth);
		setResult(RESULT_AUTHORIZED, data);
		finish();
	}
}
