/*
 * Signs a user in on the account screen, either with email and password or through a Tencent or
 * Sina Weibo authorization. The login button checks the two text fields and starts MineTask, which
 * posts a login request to the configured server and stores the returned user on the application
 * object. The Tencent path opens an OAuth web view for a result, and onActivityResult hands the
 * returned OAuthV2 to TencentBindTask. The Sina path authorizes through the Weibo dialog, whose
 * listener starts SinaBindTask with the uid and token. Both bind tasks send a synclogin request
 * and, depending on resulttype, finish the screen or forward to RegisterActivity with the social
 * credentials. Each task registers itself as currentTask and cancels the one before.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.raltedex.network.NetworkManager;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.RaltedexMessage;
import com.raltedex.utils.JSONReader;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.tencent.weibo.webview.OAuthV2AuthorizeWebView;
import com.weibo.net.DialogError;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;

import org.json.JSONObject;

public class MineActivity2 extends BaseActivity  {

	/**
	 * Tap target that starts the Tencent authorization flow.
	 */
	private FrameLayout tencent_login;
	private FrameLayout sina_login;
	/**
	 * Set by MineTask on the worker thread when the server rejects a login, then read in
	 * onPostExecute to show the server's info text.
	 */
	private String error_message;
	/**
	 * Captured from the text fields at click time, before MineTask runs, because doInBackground
	 * reads these fields rather than the views.
	 */
	private String user_email;
	private String user_password;
	
	
	/**
	 * Built on the Tencent click and then replaced by the copy returned from the web view;
	 * TencentBindTask reads its openid, openkey and access token, so it must be set before that
	 * task runs.
	 */
	private OAuthV2 oAuth;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine2);
		
		// Opens plain registration with no social credentials attached.
		Button reg = (Button) this.findViewById(R.id.register);
		reg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MineActivity2.this, RegisterActivity.class);
				MineActivity2.this.startActivity(intent);
			}
		});
		
		Button upd_btn = (Button) this.findViewById(R.id.mine_upd_btn);
		
		upd_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				user_email = ((EditText) MineActivity2.this.findViewById(R.id.mine_user_email)).getText().toString();
				user_password = ((EditText) MineActivity2.this.findViewById(R.id.mine_user_password)).getText().toString();
				// Empty email is checked first, so with both fields empty only the email alert
				// shows; whitespace-only input passes because the text is not trimmed.
				if(user_email.equals("")){
					new RaltedexMessage(MineActivity2.this).alert("信息", "用户邮箱不能为空");
				}
				else if(user_password.equals("")){
					new RaltedexMessage(MineActivity2.this).alert("信息", "密码不能为空");
				}
				else{
					// A new task is created on each tap because an AsyncTask instance can be
					// executed only once.
					new MineTask().execute();
				}
			};
		});

		tencent_login = (FrameLayout) this.findViewById(R.id.tencent_login);
		tencent_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The bind URL, app key and secret all come from the system config held by the
				// application, and the OAuth request is rebuilt on every tap.
				oAuth = new OAuthV2(
						raltedexApp.getSysCfg().getTencent_bind_url());
				oAuth.setClientId(raltedexApp.getSysCfg().getTencent_app_key());
				oAuth.setClientSecret(raltedexApp.getSysCfg().getTencent_app_secret());
				Intent intent = new Intent (MineActivity2.this, OAuthV2AuthorizeWebView.class);
				intent.putExtra("oauth", oAuth);
				// Request code 1 is the value onActivityResult matches to recognise this flow.
				MineActivity2.this.startActivityForResult(intent, 1);
				
			}
		});
		
		this.sina_login = (FrameLayout) this.findViewById(R.id.sina_login);
		this.sina_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same Weibo instance is obtained on every tap, so the consumer config and
				// redirect URL are set again before each authorize call.
				Weibo weibo = Weibo.getInstance();
				weibo.setupConsumerConfig(raltedexApp.getSysCfg().getSina_app_key(), raltedexApp.getSysCfg().getSina_app_secret());
				weibo.setRedirectUrl(raltedexApp.getSysCfg().getSina_bind_url());
				weibo.authorize(MineActivity2.this, new AuthDialogListener());
			}
		
		});
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 1 with result code 2 starts the bind; any other result, including a
		// cancelled activity, is ignored and nothing is shown.
		if (requestCode == 1) {
			if (resultCode == 2) {
				// The web view sends back its own filled-in OAuthV2 through the extras, and that
				// copy replaces the one built on click.
				oAuth = (OAuthV2) data.getExtras().getSerializable("oauth");
				new TencentBindTask().execute();
				
			}
		}

	}


	/**
	 * Exchanges a Sina uid and access token for an app login; execute must receive the uid first
	 * and the token second.
	 */
	class SinaBindTask extends AsyncTask<String, Integer, Integer> {
		private static final int STATE_FINISH = 1;
		private static final int STATE_ERROR = 0;

		private Dialog dialog;
		private String access_token;
		private String uid;
		
		private int resulttype;
		private JSONObject objResp;

		private String login_type;
		private String user_name;
		
		@Override
		protected void onPreExecute() {
			try {
				// Cancels whichever task ran before, so only one login or bind is in flight; when
				// currentTask is still null, the exception is swallowed.
				currentTask.cancel(true);
			} catch (Exception e) {
			}
			currentTask = this;
			// The loading dialog appears only when a network is connected, which is why
			// onPostExecute checks dialog for null.
			if (NetworkManager.isNetworkConnected(getApplicationContext())) {
				dialog = new RaltedexMessage(MineActivity2.this).showLoading(
						"正在绑定中...");
			}
		}

		@Override
		protected Integer doInBackground(String... params) {
			login_type = "Sina";
			uid = params[0];
			access_token = params[1];
			JSONObject req = new JSONObject();
			try {
				req.put("act", "synclogin");
				req.put("login_type", login_type);
				req.put("type", "android");
				req.put("sina_id", uid);
				req.put("access_token", access_token);

				objResp = JSONReader.readJSON(MineActivity2.this.getApplicationContext(),
						raltedexApp.getConfig().getProperty("server_url"),
						req.toString());

				if (objResp == null) {
					return STATE_ERROR;
				} else {
					// If the resulttype or user_name key is missing, getInt or getString throws a
					// JSONException, and the catch turns it into STATE_ERROR.
					resulttype = objResp.getInt("resulttype");
					user_name = objResp.getString("user_name");
					return STATE_FINISH;
				}
			} catch (Exception e) {
				handleException(e);
				return STATE_ERROR;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				if (dialog != null) {
					dialog.dismiss();
				}
				if (result == null) {

					Toast.makeText(getApplicationContext(), R.string.net_error,
							Toast.LENGTH_LONG).show();
				} else {

					// Only STATE_FINISH is handled; STATE_ERROR dismisses the dialog and shows
					// nothing.
					switch (result) {
					// 解析返回结果
					case STATE_FINISH:
						// resulttype 1 stores the returned user with a final argument of 1 and
						// closes the screen, 0 shows the disabled-account message and closes, and
						// -1 forwards to registration; any other value leaves the screen open with
						// no message.
						if (resulttype == 1) {// 登陆成功
							Toast.makeText(getApplicationContext(), "用户登陆成功!",
									Toast.LENGTH_LONG).show();
							raltedexApp.setUserInfo(objResp.getInt("uid"),
									objResp.getString("email"),
									objResp.getString("user_pwd"),
									objResp.getString("user_name"),
									objResp.getString("user_avatar"),
									1);
							finish();
						} else if (resulttype == 0) {// 账号被禁用
							Toast.makeText(getApplicationContext(), "您的账号已经被禁用!",
									Toast.LENGTH_LONG).show();
							finish();
						} else if (resulttype == -1) {// 绑定
							Intent intent = new Intent();
							intent.setClass(MineActivity2.this,
									RegisterActivity.class);
							// Passing the token and uid lets RegisterActivity attach the new
							// account to this Sina identity.
							intent.putExtra("sina_access_token", access_token);
							intent.putExtra("sina_id", uid);
							startActivity(intent);

							Toast.makeText(MineActivity2.this, "请填写一些绑定信息",
									Toast.LENGTH_LONG).show();
							MineActivity2.this.finish();
						}

						break;
					}
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Bridges the Weibo authorization dialog to SinaBindTask; only onComplete acts, so errors,
	 * cancels and SDK exceptions end the flow with no message.
	 */
	class AuthDialogListener implements WeiboDialogListener {

		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String id = values.getString("uid");
			// The order matters, because SinaBindTask reads params[0] as the uid and params[1] as
			// the token.
			new SinaBindTask().execute(id, token);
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
	
	/**
	 * Runs the same flow as SinaBindTask but takes its credentials from the oAuth field instead of
	 * execute parameters, so any arguments passed are ignored.
	 */
	class TencentBindTask extends AsyncTask<String, Integer, Integer> {
		private static final int STATE_FINISH = 1;
		private static final int STATE_ERROR = 0;

		private Dialog dialog;
		private String tencent_id;
		private String sina_id;
		
		private int resulttype;
		private JSONObject objResp;

		private String login_type;
		private String user_name;
		
		@Override
		protected void onPreExecute() {
			try {
				currentTask.cancel(true);
			} catch (Exception e) {
			}
			currentTask = this;
			if (NetworkManager.isNetworkConnected(getApplicationContext())) {
				dialog = new RaltedexMessage(MineActivity2.this).showLoading(
						"正在绑定中...");
			}
		}

		@Override
		protected Integer doInBackground(String... params) {
			login_type = "Tencent";

			JSONObject req = new JSONObject();
			try {
				req.put("act", "synclogin");
				req.put("login_type", login_type);
				req.put("type", "android");
				req.put("openid", oAuth.getOpenid());
				req.put("openkey", oAuth.getOpenkey());
				req.put("access_token", oAuth.getAccessToken());

				objResp = JSONReader.readJSON(getApplicationContext(),
						raltedexApp.getConfig().getProperty("server_url"),
						req.toString());

				if (objResp == null) {
					return STATE_ERROR;
				} else {
					resulttype = objResp.getInt("resulttype");
					user_name = objResp.getString("user_name");
					// tencent_id is optional in the reply; when it is absent the field stays null,
					// and the registration intent below carries no Tencent extras.
					if (objResp.has("tencent_id")) {
						tencent_id = objResp.getString("tencent_id");
					}
					return STATE_FINISH;
				}
			} catch (Exception e) {
				handleException(e);
				return STATE_ERROR;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				if (dialog != null) {
					dialog.dismiss();
				}
				if (result == null) {

					Toast.makeText(getApplicationContext(), R.string.net_error,
							Toast.LENGTH_LONG).show();
				} else {

					switch (result) {
					// 解析返回结果
					case STATE_FINISH:
						if (resulttype == 1) {// 登陆成功
							Toast.makeText(getApplicationContext(), "用户登陆成功!",
									Toast.LENGTH_LONG).show();
							raltedexApp.setUserInfo(objResp.getInt("uid"),
									objResp.getString("email"),
									objResp.getString("user_pwd"),
									objResp.getString("user_name"),
									objResp.getString("user_avatar"),
									1);
							finish();
						} else if (resulttype == 0) {// 账号被禁用
							Toast.makeText(getApplicationContext(), "您的账号已经被禁用!",
									Toast.LENGTH_LONG).show();
							finish();
						} else if (resulttype == -1) {// 绑定
							Intent intent = new Intent();
							intent.setClass(MineActivity2.this,
									RegisterActivity.class);
							// Unlike the Sina path, the user_name sent by the server is forwarded
							// to registration as well.
							intent.putExtra("user_name", user_name);
							if (objResp.has("tencent_id")) {
								intent.putExtra("tencent_id", tencent_id);
								intent.putExtra("tencent_access_token",
										oAuth.getAccessToken());
								intent.putExtra("openid", oAuth.getOpenid());
							}
							
							startActivity(intent);

							Toast.makeText(MineActivity2.this, "请填写一些绑定信息",
									Toast.LENGTH_LONG).show();
							MineActivity2.this.finish();
						}

						break;
					}
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Logs in with email and password, using user_email and user_password as captured by the click
	 * handler.
	 */
	public class MineTask extends AsyncTask<String, Void, Integer>  {
		
		private static final int STATE_FINISH = 1;
		private static final int STATE_ERROR = 0;
		private static final int STATE_FAIL = -1;
		
		private Dialog dialog; 
		
		@Override
		protected void onPreExecute() {
			try {
				currentTask.cancel(true);
			} catch (Exception e) {
			}
			currentTask = this;
			if (NetworkManager.isNetworkConnected(getApplicationContext())) {
				dialog = new RaltedexMessage(MineActivity2.this).showLoading("正在登录...");
			}
		}

		@Override
		protected Integer doInBackground(String... params) {
			
			JSONObject req = new JSONObject();
			try {
				req.put("act", "login");
				req.put("email", user_email);
				req.put("pwd", user_password);
				
				 JSONObject jsonObject = JSONReader.readJSON(getApplicationContext(), raltedexApp.getConfig().getProperty("server_url"), req.toString(), true);
				 
				 if(jsonObject!=null){
					 //登陆返回结果
						int user_login_status = jsonObject.getInt("user_login_status");
						if(user_login_status == 1){//登陆成功
							// uid arrives as a string and is parsed here, so a non-numeric value
							// throws and the method falls through to STATE_ERROR; the stored
							// password is the one typed, not one from the reply.
							raltedexApp.setUserInfo(Integer.parseInt(jsonObject.getString("uid")),jsonObject.getString("user_email"),user_password,jsonObject.getString("user_name"),jsonObject.getString("user_avatar"),1);
							// The literals 1 and -1 returned here match STATE_FINISH and
							// STATE_FAIL in onPostExecute.
							return 1;
						}else{//登陆失败
							error_message = jsonObject.getString("info");
							return -1;
						}
				 }
				 else{
						return STATE_ERROR;//解析错误
				}
			} catch (Exception e) {
				// Any JSON or parse failure is printed here and then reported as STATE_ERROR by
				// the return after the catch.
				e.printStackTrace();
			}
			
			return STATE_ERROR;
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				if(dialog!=null){
				dialog.dismiss();
				}
				if (result == null) {
					Toast.makeText(getApplicationContext(), R.string.net_error, Toast.LENGTH_LONG).show();
				}else{
					
					switch (result) {
					//解析返回结果
					case STATE_FINISH://用户登陆成功
						// Success only closes the screen, because the user data was already stored
						// on the worker thread.
						MineActivity2.this.finish();
						break;
					case STATE_ERROR://解析过程发生错误!
						Toast.makeText(getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG).show();
						break;
					case STATE_FAIL://登陆失败
						// error_message was written in doInBackground before it returned
						// STATE_FAIL, so it holds the server's info text.
						Toast.makeText(getApplicationContext(), error_message, Toast.LENGTH_LONG).show();
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
