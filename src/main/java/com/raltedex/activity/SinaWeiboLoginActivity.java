/*
 * Signs a user in with Sina Weibo and then logs them in to the app's own server. onCreate sets up
 * the shared Weibo instance from system config and opens the authorize dialog. When that succeeds,
 * AuthDialogListener stores the token and fetches the Weibo profile in the background into the
 * user_info field. It then starts SinaBindTask, which sends a synclogin request that includes that
 * profile. The server's resulttype decides whether to open the home screen, close the page, or
 * open registration. Because user_info is shared, the bind task is started only from the profile
 * task's onPostExecute.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.Toast;

import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.DateTimeUtil;
import com.raltedex.utils.JSONReader;
import com.weibo.net.AccessToken;
import com.weibo.net.DialogError;
import com.weibo.net.Utility;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;
import com.weibo.net.WeiboParameters;

import org.json.JSONObject;

public class SinaWeiboLoginActivity extends BaseActivity {
	public final static String TAG = "SinaWeiboLoginActivity";
	private String response;
	private String user_info;
	private String user_email;
	private String user_password;
	private String error_message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sina_weibo_login);
		ImageButton  return_back = (ImageButton)findViewById(R.id.return_back);
		
		return_back.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) {  
				finish();
			}
		});

		try {

			// The consumer key, secret and redirect URL must be set before authorize opens the
			// dialog, because authorize reads them from the same shared instance.
			Weibo weibo = Weibo.getInstance();
			weibo.setupConsumerConfig(raltedexApp.getSysCfg().getSina_app_key(),
					raltedexApp.getSysCfg().getSina_app_secret());

			// 回调页取自系统配置
			weibo.setRedirectUrl(raltedexApp.getSysCfg().getSina_bind_url());
			weibo.authorize(this, new AuthDialogListener());
		} catch (Exception e) {
			// A failure here is only printed, and the page stays open with just its back button
			// working.
			e.printStackTrace();
		}

	}

	/**
	 * Receives the outcome of the authorize dialog; only onComplete acts, and the error, cancel
	 * and exception callbacks leave the page as it is.
	 */
	class AuthDialogListener implements WeiboDialogListener {

		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			// This value is kept as text here and later parsed with Integer.valueOf in
			// SinaBindTask, so it must be numeric text.
			String expires_in = values.getString("expires_in");
			String id = values.getString("uid");

			AccessToken accessToken = new AccessToken(token,
					raltedexApp.getSysCfg().getSina_app_secret());
			accessToken.setExpiresIn(expires_in);
			Weibo.getInstance().setAccessToken(accessToken);
			String urlString = "https://api.weibo.com/2/users/show.json";
			WeiboParameters parameters = new WeiboParameters();
			parameters.add("source", raltedexApp.getSysCfg().getSina_app_key());
			parameters.add("access_token", token);
			parameters.add("uid", id);
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					try {
						// The profile JSON goes into the activity field read by SinaBindTask; a
						// null return means success and a non-null string is shown as an error.
						user_info = Utility.openUrl(SinaWeiboLoginActivity.this,
								urlString, "GET", parameters, accessToken);
						System.out.println("user_info:" + user_info.toString());
					} catch (WeiboException e) {
						return "绑定失败，错误代码："+ e.getStatusCode();
					}catch (Exception ee){
						return ee.getStackTrace().toString();
					}
					return null;
				}

				@Override
				protected void onPostExecute(String error) {
					if (error != null) {
						Toast.makeText(getApplicationContext(), error,
								Toast.LENGTH_LONG).show();
					}
					// This runs after an error toast as well, so the bind request may be sent
					// without a fetched profile.
					new SinaBindTask().execute(id, token, expires_in);
				}
			}.execute();

		}

		@Override
		public void onError(DialogError e) {
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onWeiboException(WeiboException e) {
		}

	}
	
	class SinaBindTask extends AsyncTask<String, Integer, Integer> {
		private static final int STATE_FINISH = 1;
		private static final int STATE_ERROR = 0;

		private String sina_id;
		private String sina_auth;
		private String sina_expire;
		private JSONObject objResp;

		// 1-登陆成功跳转HomeActivity
		// 0-账号被禁用，关闭当前页面
		// -1-转向绑定用户注册页面
		private int resulttype;
		private String login_type;
		
		private Dialog dialog;
		
		/**
		 * Cancels whatever task currentTask holds and registers this one, so only the latest bind
		 * stays active; a failed cancel is swallowed.
		 */
		@Override
		protected void onPreExecute() {
			try { 
				currentTask.cancel(true); 
			} catch (Exception e) {
			}
			currentTask = this;
		}

		private Integer rs;

		@Override
		protected Integer doInBackground(String... params) {
			sina_id = params[0];
			sina_auth = params[1];
			sina_expire = params[2];

			login_type = "USSina";
			JSONObject req = new JSONObject();
			
			try {
				req.put("act", "synclogin");
				req.put("login_type", login_type);
				req.put("type", "android");
				// Non-numeric expiry text makes Integer.valueOf throw, and the catch below turns
				// that into STATE_ERROR.
				req.put("refresh_time", DateTimeUtil.getEndTime(
						Integer.valueOf(sina_expire)).toString());
				req.put("sina_id", sina_id);
				req.put("user_info", user_info);
				req.put("access_token", sina_auth);
				// access_secret:绑定的密钥
				req.put("access_secret", raltedexApp.getSysCfg()
						.getSina_app_secret());

				// A null reply from the configured server_url gives STATE_ERROR; otherwise
				// resulttype must be present, or getInt throws into handleException.
				objResp = JSONReader
						.readJSON(getApplicationContext(), raltedexApp.getConfig()
								.getProperty("server_url"), req.toString());
				if (objResp == null) {
					return STATE_ERROR;
				} else {
					resulttype = objResp.getInt("resulttype");
								
					return STATE_FINISH;
				}
			} catch (Exception e) {
				handleException(e);
				return STATE_ERROR;
			}
		}

		protected void onPostExecute(Integer result) {
			try {
				if (dialog != null)
					dialog.dismiss();
				// STATE_ERROR has no case in the switch, so an error result leaves the page open.
				if (result == null) {
					Toast.makeText(getApplicationContext(), R.string.net_error,
							Toast.LENGTH_LONG).show();
				} else {

					switch (result) {

					case STATE_FINISH:
						
						// Only resulttype values 1, 0 and -1 are handled; any other value falls
						// through with no toast and no navigation.
						if (resulttype == 1) {
							Toast.makeText(getApplicationContext(), "用户登陆成功!",
									Toast.LENGTH_LONG).show();
							Intent intent = new Intent();
							intent.setClass(SinaWeiboLoginActivity.this,
									HomeActivity.class);
							// Each of these keys must be in the reply, because a missing one
							// throws before startActivity and the outer catch only prints it.
							raltedexApp
									.setUserInfo(objResp.getInt("uid"),
											objResp.getString("email"),
											objResp.getString("user_pwd"),
											objResp.getString("user_name"),
											objResp.getString("user_avatar"), 1); 
							startActivity(intent);
							finish();
						} else if (resulttype == 0) {
							Toast.makeText(getApplicationContext(), "您的账号已经被禁用!",
									Toast.LENGTH_LONG).show();
							finish();
						} else if (resulttype == -1) {
							Intent intent = new Intent();
							intent.setClass(SinaWeiboLoginActivity.this,
									RegisterActivity.class);
							// The full reply and the login type are always passed on. sina_id and
							// the access token are passed only when present, while user_name must
							// be present.
							intent.putExtra("info", objResp.toString()); 
							intent.putExtra("login_type", objResp.getString("login_type"));
							if(objResp.has("sina_id"))
								intent.putExtra("sina_id", objResp.getString("sina_id"));
							if(objResp.has("sina_access_token"))
								intent.putExtra("sina_access_token", objResp.getString("sina_access_token"));
							intent.putExtra("user_name", objResp.getString("user_name"));
							startActivity(intent);
							Toast.makeText(SinaWeiboLoginActivity.this,
									"请填写一些绑定信息", Toast.LENGTH_LONG).show();
							finish();
						}
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}


}
