/*
 * Upgrades the current account to a full one, using an email and a password entered twice. The
 * upgrade button checks the fields in order (email not empty, password not empty, both passwords
 * equal), shows an alert on the first failure, and otherwise runs UpdateAccountTask. The task
 * sends the new name and password along with the current credentials. On status 1 it stores the
 * returned user info in raltedexApp and closes the screen; otherwise it shows the server message
 * or a generic error.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.raltedex.adapter.BindYouhuiListAdapter2;
import com.raltedex.network.NetworkManager;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.RaltedexMessage;
import com.raltedex.utils.JSONReader;

import org.json.JSONObject;

/**
 * 升级为正式账户
 */
public class UpdateAccountActivity extends BaseActivity {
	public static final String TAG = "UpdateAccount";
	private String user_email;
	private String user_password;
	private String cfm_password;
	/**
	 * Server message for a rejected upgrade, set in doInBackground and shown by onPostExecute.
	 */
	private String error_message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updateaccount);
		// 返回
		Button btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 升级
		Button toUpdateAccount = (Button) findViewById(R.id.upd_btn);
		toUpdateAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				user_email = ((EditText) findViewById(R.id.user_email))
						.getText().toString();
				user_password = ((EditText) findViewById(R.id.user_password))
						.getText().toString();
				cfm_password = ((EditText) findViewById(R.id.cfm_password))
						.getText().toString();
				if (user_email.equals("")) {
					new RaltedexMessage(UpdateAccountActivity.this).alert("信息",
							"用户邮箱不能为空");
				} else if (user_password.equals("")) {
					new RaltedexMessage(UpdateAccountActivity.this).alert("信息",
							"密码不能为空");
				} else if (!user_password.equals(cfm_password)) {
					new RaltedexMessage(UpdateAccountActivity.this).alert("信息",
							"密码验证失败，请确认");
				} else {
					new UpdateAccountTask().execute();
				}
			}
		});
	}

	public class UpdateAccountTask extends AsyncTask<String, Void, Integer> {

		private static final int STATE_FINISH = 1;
		private static final int STATE_ERROR = 0;
		private static final int STATE_FAIL = -1;
		private Dialog dialog;
		private BindYouhuiListAdapter2 adapter;

		@Override
		protected void onPreExecute() {
			try {
				// Cancels the previously recorded task so only one request runs; failures, such as
				// there being no task yet, are ignored.
				currentTask.cancel(true);
			} catch (Exception e) {

			}
			currentTask = this;
			if (NetworkManager.isNetworkConnected(getApplicationContext())) {
				dialog = new RaltedexMessage(UpdateAccountActivity.this)
						.showLoading("正在升级成正式帐户...");
			}
		}

		@Override
		protected Integer doInBackground(String... params) {
			JSONObject req = new JSONObject();
			try {
				req.put("act", "updateaccount");
				req.put("upd_user_name", user_email);
				req.put("upd_password", user_password);
				req.put("email", raltedexApp.getUser_name());
				req.put("pwd", raltedexApp.getUser_pwd());

				JSONObject jsonObject = JSONReader.readJSON(
						getApplicationContext(), raltedexApp.getConfig()
								.getProperty("server_url"), req.toString(),
						true);

				// A null reply is treated as STATE_ERROR.
				if (jsonObject != null) {
					// Status 1 means accepted. uid and is_account arrive as strings and are parsed
					// to int, so a non-numeric value throws and ends in STATE_ERROR.
					if (jsonObject.getInt("status") == 1) {
						raltedexApp.setUserInfo(Integer.parseInt(jsonObject
								.getString("uid")), jsonObject
								.getString("user_name"), jsonObject
								.getString("password"), Integer
								.parseInt(jsonObject.getString("is_account")));
						return STATE_FINISH;
					} else {
						error_message = jsonObject.getString("message");
						return STATE_FAIL;
					}
				} else {
					return STATE_ERROR;
				}

			} catch (Exception e) {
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
					// 根据状态显示信息
					switch (result) {
					case STATE_FINISH:
						// Success shows no message; the user info is already saved, so the screen
						// just closes.
						finish();
						break;

					case STATE_FAIL:
						Toast.makeText(getApplicationContext(), error_message,
								Toast.LENGTH_LONG).show();
						break;

					case STATE_ERROR:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!",
								Toast.LENGTH_LONG).show();
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
