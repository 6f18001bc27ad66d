/*
 * Signs a user in on this screen, either with an email and password or through Tencent Weibo
 * OAuth, while the Sina button only opens a separate login screen. The login click handler stores
 * the entered credentials in fields, and MineTask then posts an act=login request with them to
 * server_url. The Tencent button opens an authorize web view, and a result on request 1 with code
 * 2 starts TencentBindTask, which posts act=synclogin with the returned tokens. Each task cancels
 * the shared currentTask and takes its place before running, so a newer request cancels an older
 * one.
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
import com.tencent.weibo.api.UserAPI;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.tencent.weibo.webview.OAuthV2AuthorizeWebView;

import org.json.JSONObject;

public class MineActivity extends TabBaseActivity{
	public static final String TAG = "MineActivity";
	private OAuthV2 oAuth;
	private FrameLayout tencent_login,sina_login;
	private String response ;
	/** 用户账户 */
	private String user_email;
	/** 用户密码 */
	private String user_password;
	/** 错误信息 */
	private String error_message;
	/** 用户信息 */
	private String user_info;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine);
		// This is set before super.initToolBar() runs, so that call already sees this screen's tab
		// id.
		tab_btn_index = R.id.tab_more;
		super.initToolBar();
		((Button) findViewById(R.id.register)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MineActivity.this,RegisterActivity.class);
				MineActivity.this.startActivity(intent);
			}
		});
		
		((Button)this.findViewById(R.id.mine_upd_btn)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// These fields are read later by MineTask on its background thread, so they must
				// be set before execute() is called.
				user_email=((EditText)findViewById(R.id.mine_user_email)).getText().toString();
				user_password=((EditText)findViewById(R.id.mine_user_password)).getText().toString();
				// Only an exactly empty string is rejected here, so an input of spaces passes.
				if(user_email.equals("")){
					new RaltedexMessage(MineActivity.this).alert("信息", "用户邮箱不能为空");
				}else if(user_password.equals("")){
					new RaltedexMessage(MineActivity.this).alert("信息", "密码不能为空");
				}else{
					// A fresh task is created on each click because an AsyncTask instance can be
					// executed only once.
					MineTask mineTask= new MineTask();
	    			mineTask.execute();
				}
				
			}
		});
		
		tencent_login = (FrameLayout) findViewById(R.id.tencent_login);
		tencent_login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				//准备OAuth对象
				oAuth = new OAuthV2(raltedexApp.getSysCfg().getTencent_bind_url());
				oAuth.setClientId(raltedexApp.getSysCfg().getTencent_app_key());
				
				oAuth.setClientSecret(raltedexApp.getSysCfg().getTencent_app_secret());
				//启动认证页面
				Intent intent = new Intent(MineActivity.this, OAuthV2AuthorizeWebView.class);
				intent.putExtra("oauth", oAuth);
				// Request code 1 is what onActivityResult checks for.
				startActivityForResult(intent, 1);
			}
		});
		
		sina_login = (FrameLayout) findViewById(R.id.sina_login);
		sina_login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(MineActivity.this,SinaWeiboLoginActivity.class);
				MineActivity.this.startActivity(intent);
			}
		});
	}
	


/**
 * 这里接受授权界面所传回的数据，并做处理
 */
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// Other combinations are ignored, including a closed web view. The authorized copy coming back
	// replaces the oAuth built in the click handler.
	if (requestCode == 1 && resultCode == 2) {
		oAuth = (OAuthV2) data.getExtras().getSerializable("oauth");
		TencentBindTask tencentBindTask = new TencentBindTask();
		tencentBindTask.execute();
	}
}

/**
 * doInBackground returns 1 when the login is accepted, -1 when the server refuses it (with its
 * info text kept in error_message), and 0 for a null reply or any exception.
 */
public class MineTask extends AsyncTask<String, Void, Integer> {
	private static final int STATE_ERROR = 0;
	private static final int STATE_FINISH = 1;
	private static final int STATE_FAIL = -1;

	private Dialog dialog;

	@Override
	protected void onPreExecute() {
		// 取消之前任务
		try {
			// The empty catch also covers the first run, when currentTask may not hold a task yet.
			currentTask.cancel(true);
		} catch (Exception e) {
		}
		currentTask = this;
		String str = "正在登录...";
		// The loading dialog is shown only when a network is connected, so dialog can stay null,
		// and onPostExecute checks for that.
		if (NetworkManager.isNetworkConnected(getApplicationContext())) {
			dialog = new RaltedexMessage(MineActivity.this).showLoading(str);
		}
	}

	@Override
	protected Integer doInBackground(String... params) {
		Integer status = STATE_ERROR;
		JSONObject req = new JSONObject();
		try {
			req.put("act", "login");
			req.put("email", user_email);
			req.put("pwd", user_password);
			
			JSONObject jsonObject = JSONReader.readJSON(getApplicationContext(), 
					raltedexApp.getConfig().getProperty("server_url"), req.toString(),true);
			if (jsonObject != null) {
				// The uid arrives as a string, for example "42", and is parsed to 42. The stored
				// password is the one the user typed, not one taken from the reply.
				if (jsonObject.getInt("user_login_status") == 1) {
					raltedexApp.setUserInfo(Integer.parseInt(jsonObject.getString("uid")), 
							jsonObject.getString("user_email"), user_password, 
							jsonObject.getString("user_name"), 
							jsonObject.getString("user_avatar"), 1);
					status = STATE_FINISH;
				} else {
					error_message = jsonObject.getString("info");
					status = STATE_FAIL;
				}
			} else {
				status = STATE_ERROR;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Every throwing call comes before status is reassigned, so a parse failure or a
			// missing key returns STATE_ERROR.
			return status;
		}

		return status;
	}

	@Override
	protected void onPostExecute(Integer result) {
		try {
			if (dialog != null) {
				dialog.dismiss();
			}
			if (result == null) {
				Toast.makeText(getApplicationContext(), R.string.net_error, Toast.LENGTH_LONG).show();
			} else {
				Intent intent = null;
				switch (result) {
				case STATE_FINISH:
					intent = new Intent(MineActivity.this, MineInformationActivity.class);
					MineActivity.this.startActivity(intent);
					// The screen finishes after a successful login, so Back does not return to the
					// login form.
					MineActivity.this.finish();
					break;
				case STATE_FAIL:
					Toast.makeText(getApplicationContext(), error_message, Toast.LENGTH_LONG).show();
					break;
				case STATE_ERROR:
					Toast.makeText(getApplicationContext(),"处理过程发生错误!", Toast.LENGTH_LONG).show();
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/**
 * This inner class reads and writes the outer activity's oAuth and response fields.
 */
class TencentBindTask extends AsyncTask<String, Integer, Integer> {

	private static final int STATE_ERROR = 0;
	private static final int STATE_FINISH = 1;
	private JSONObject  objResp;
	private Dialog dialog;
	private String login_type;
	private String user_name;
	private String tencent_id;
	private String sina_id;
	private int resulttype;
	@Override
	protected void onPreExecute() {
		try {
			currentTask.cancel(true);
		} catch (Exception e) {
		}
		currentTask = this;
		if (NetworkManager.isNetworkConnected(getApplicationContext())) {
			dialog = new RaltedexMessage(MineActivity.this).showLoading("正在绑定中...");
		}
	}

	@Override
	protected Integer doInBackground(String... params) {
		Integer status = STATE_ERROR;
		// Any failure of the profile request is only printed, so the sync request below still runs
		// with the oAuth tokens.
		UserAPI userAPI= new UserAPI("2.a");
		try {
			//返回格式支持json
			response = userAPI.info(oAuth,"json");
		} catch (Exception ee) {
			//获取个人信息异常
			ee.printStackTrace();
		}
		userAPI.shutdownConnection();
		login_type="Tencent";
		JSONObject req = new JSONObject();
		try {
			req.put("act", "synclogin");
			req.put("login_type", login_type);
			req.put("type", "android");
			req.put("openid", oAuth.getOpenid());
			req.put("openkey", oAuth.getOpenkey());
			req.put("access_token", oAuth.getAccessToken());
			
			// This call uses the three-argument readJSON, unlike the login request.
			objResp = JSONReader.readJSON(getApplicationContext(), 
					raltedexApp.getConfig().getProperty("server_url"), req.toString()); 
			
			if (objResp == null) {
				status = STATE_ERROR;
				return status;
			}
			// resulttype and user_name are required, and a missing key jumps to handleException
			// with status still STATE_ERROR. tencent_id is optional.
			resulttype =objResp.getInt("resulttype");
			user_name = objResp.getString("user_name");
			if(objResp.has("tencent_id")){
				tencent_id =objResp.getString("tencent_id");
			}
		
			status = STATE_FINISH;
		} catch (Exception e) {
			handleException(e);
			return status;
		}
		return status;
	}

	@Override
	protected void onPostExecute(Integer result) {
		try {
			if (dialog != null) {
				dialog.dismiss();
			}
			if (result == null) {
				Toast.makeText(getApplicationContext(), R.string.net_error, Toast.LENGTH_LONG).show();
			} else {
				switch (result) {
					case STATE_FINISH:
						// With resulttype 1 the user is signed in using the uid, email, password
						// and avatar from the server reply. With 0 the account is reported as
						// disabled. With -1 the user is sent to registration. Any other value
						// leaves the screen open with no message.
						if(resulttype==1){
							Toast.makeText(getApplicationContext(),"用户登陆成功!", Toast.LENGTH_LONG).show();
							raltedexApp.setUserInfo(objResp.getInt("uid"),objResp.getString("email"), 
									objResp.getString("user_pwd"),objResp.getString("user_name"),objResp.getString("user_avatar"), 1);
							MineActivity.this.finish();
						} else if(resulttype==0){
							Toast.makeText(getApplicationContext(),"您的账号已经被禁用!", Toast.LENGTH_LONG).show();
							MineActivity.this.finish();
						} else if(resulttype==-1){
							Intent intent = new Intent();
							intent.setClass(MineActivity.this, RegisterActivity.class);
							intent.putExtra("user_name", user_name);
							// The Tencent id, access token and openid are passed to
							// RegisterActivity only when the reply carried a tencent_id.
							if(objResp.has("tencent_id")){
								intent.putExtra("tencent_id", tencent_id);
								intent.putExtra("tencent_access_token", oAuth.getAccessToken());
								intent.putExtra("openid", oAuth.getOpenid());
							}
							MineActivity.this.startActivity(intent);
							Toast.makeText(MineActivity.this,"请填写一些绑定信息", Toast.LENGTH_LONG).show();
							MineActivity.this.finish();
						}
						
						// STATE_ERROR matches no case, so for that result only the dialog is
						// dismissed.
						break;
				}
			}
		} catch (Exception e) {}
	}

}

}
