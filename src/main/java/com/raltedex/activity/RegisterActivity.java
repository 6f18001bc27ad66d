/*
 * Collects email, password (twice), nickname and gender on a registration form, pre-filling the
 * nickname and the third-party ids and tokens from the launching Intent. The register button
 * checks the fields in a fixed order and starts MineTask only when every check passes. MineTask
 * reads the form values that the click handler stored in the activity's fields and posts a JSON
 * "register" request to the configured server_url. It maps the reply to one of three states; on
 * success it stores the returned user info, opens HomeActivity and finishes this screen.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.raltedex.network.NetworkManager;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.RaltedexMessage;
import com.raltedex.utils.JSONReader;

import org.json.JSONObject;

/**
 * 用户注册页面
 * 
 */
public class RegisterActivity extends TabBaseActivity {

	private String user_email;
	private String user_password;
	private String user_password2;
	private String user_name;
	private EditText userName;
	private RadioGroup gender_group;
	/**
	 * Defaults to "1" to match the boy radio button; any other checked id sets "2".
	 */
	private String gender = "1";
	// 腾讯中的ID
	private String tencent_id = null;
	// 新浪微博或者是微博登录过来的新增字段
	private String sina_id = null;
	/**
	 * These tokens stay null unless the Intent carries them. doInBackground uses a null tencent_id
	 * or sina_id to decide whether to add the matching request fields.
	 */
	private String tencent_access_token = null;
	private String openid = null;
	private String sina_access_token = null;
	private String getName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);

		tab_btn_index = R.id.tab_more;

		super.initToolBar();

		userName = (EditText) findViewById(R.id.register_user_name);

		gender_group = (RadioGroup) findViewById(R.id.gender_group);
		gender_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.register_gender_boy) {
					gender = "1";
				} else {
					gender = "2";
				}
			}
		});

		Intent intent = getIntent();
		if (intent != null) {
			if (intent.hasExtra("user_name")) {
				getName = intent.getStringExtra("user_name");
				userName.setText(getName);
			}

			if (intent.hasExtra("tencent_id")) {
				tencent_id = intent.getStringExtra("tencent_id");
			}

			if (intent.hasExtra("tencent_access_token")) {
				tencent_access_token = intent.getStringExtra("tencent_access_token");
			}

			if (intent.hasExtra("openid")) {
				openid = intent.getStringExtra("openid");
			}

			if (intent.hasExtra("sina_id")) {
				sina_id = intent.getStringExtra("sina_id");
			}

			if (intent.hasExtra("sina_access_token")) {
				sina_access_token = intent.getStringExtra("sina_access_token");
			}
		}

		Button registerBtn = (Button) findViewById(R.id.register_btn);
		registerBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Values are copied into fields at click time because MineTask reads these fields
				// later, on its background thread.
				user_email = ((EditText) findViewById(R.id.register_user_email)).getText().toString();
				user_password = ((EditText) findViewById(R.id.register_user_password)).getText().toString();

				user_password2 = ((EditText) findViewById(R.id.register_user_password2)).getText().toString();

				user_name = userName.getText().toString();

				// Checks run in order and only the first failure shows an alert. For example, with
				// both password boxes empty, only the "password empty" message appears. Input is
				// not trimmed, so a blank of spaces counts as filled. The mismatch test is reached
				// only when all four fields are non-empty.
				if (user_email.equals("")) {
					new RaltedexMessage(RegisterActivity.this).alert("信息", "用户邮箱不能为空");

				} else if (user_password.equals("")) {
					new RaltedexMessage(RegisterActivity.this).alert("信息", "密码不能为空");

				} else if (user_password2.equals("")) {
					new RaltedexMessage(RegisterActivity.this).alert("信息", "再次输入密码不能为空");

				} else if (user_name.equals("")) {
					new RaltedexMessage(RegisterActivity.this).alert("信息", "昵称不能为空");

				} else if (!user_password.equals(user_password2)) {
					new RaltedexMessage(RegisterActivity.this).alert("信息", "2次密码输入不一致");

				} else {
					// Each valid click starts a new task; its onPreExecute cancels the task
					// previously stored in currentTask.
					new MineTask().execute();

				}
			}

		});
	}

	/**
	 * 注册用户信息
	 * 
	 */
	public class MineTask extends AsyncTask<String, Void, Integer> {
		/**
		 * ERROR covers no reply or any exception, FAIL means the server's "return" was not 1, and
		 * FINISH means success.
		 */
		private static final int STATE_ERROR = 0;
		private static final int STATE_FAIL = -1;
		private static final int STATE_FINISH = 1;
		private String info;
		private JSONObject jsonObject;
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			try {
				// Cancels the earlier task, if any. When currentTask is null the
				// NullPointerException is swallowed.
				currentTask.cancel(true);
			} catch (Exception e) {
			}
			currentTask = this;
			// The loading dialog is shown only with a connection, so dialog can stay null; the
			// dismiss calls check for that.
			if (NetworkManager.isNetworkConnected(getApplicationContext())) {
				dialog = new RaltedexMessage(RegisterActivity.this).showLoading("正在注册，请稍侯...");
			}
		}

		@Override
		protected Integer doInBackground(String... params) {
			int state = STATE_FINISH;

			JSONObject jsonRequest = new JSONObject();
			try {
				jsonRequest.put("act", "register");

				jsonRequest.put("email", user_email);
				jsonRequest.put("password", user_password);
				jsonRequest.put("user_name", user_name);

				if (tencent_id != null) {
					jsonRequest.put("tencent_id", tencent_id);
					jsonRequest.put("openid", openid);
					jsonRequest.put("openkey", raltedexApp.getSysCfg().getTencent_app_key());
					jsonRequest.put("opensecret", raltedexApp.getSysCfg().getTencent_app_secret());
					jsonRequest.put("access_token", tencent_access_token);
				}

				// If both ids are present, this put replaces the tencent access_token under the
				// same key.
				if (sina_id != null) {
					jsonRequest.put("sina_id", sina_id);
					jsonRequest.put("access_token", sina_access_token);
				}

				jsonObject = JSONReader.readJSON(getApplicationContext(), raltedexApp.getConfig().getProperty("server_url"),
						jsonRequest.toString(), true);

				if (jsonObject != null) {
					// info is read before the return code so both the FINISH and FAIL toasts can
					// show it. A missing key throws JSONException and ends as ERROR.
					info = jsonObject.getString("info");

					if (jsonObject.getInt("return") == 1) {
						state = STATE_FINISH;
					} else {
						state = STATE_FAIL;
					}
				} else {
					state = STATE_ERROR;
				}
			} catch (Exception ex) {
				state = STATE_ERROR;
				// After cancel(true), AsyncTask delivers the result to onCancelled instead of
				// onPostExecute, so the error toast for exceptions comes from there.
				cancel(true);
			}
			return state;
		}

		@Override
		protected void onCancelled(Integer code) {
			if (dialog != null) {
				dialog.dismiss();
			}
			// Only ERROR shows a toast here. A task cancelled by a newer one with a FINISH or FAIL
			// code just closes its dialog.
			if (code != null && code == STATE_ERROR) {
				Toast.makeText(getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onPostExecute(Integer code) {
			try {
				if (dialog != null) {
					dialog.dismiss();
				}

				if (code == null) {
					Toast.makeText(getApplicationContext(), R.string.net_error, Toast.LENGTH_LONG).show();
				} else {
					switch (code) {
					case STATE_FINISH:

						// Any missing key in the reply throws, is caught below and printed, and
						// skips the navigation.
						raltedexApp.setUserInfo(jsonObject.getInt("uid"), jsonObject.getString("user_email"),
								jsonObject.getString("user_pwd"), jsonObject.getString("user_name"),
								jsonObject.getString("user_avatar"), 1);

						Intent intent = new Intent();
						intent.setClass(RegisterActivity.this, HomeActivity.class);
						Toast.makeText(getApplicationContext(), info, Toast.LENGTH_LONG).show();
						startActivity(intent);
						// Finishing removes the form so Back from HomeActivity does not return to
						// it.
						finish();

						break;
					case STATE_FAIL:
						Toast.makeText(getApplicationContext(), info, Toast.LENGTH_LONG).show();
						break;
					case STATE_ERROR:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG).show();
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
