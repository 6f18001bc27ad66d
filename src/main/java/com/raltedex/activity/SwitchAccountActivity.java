/*
 * Lets the signed-in user switch to another account. The click handler checks that the email and
 * password fields are not empty, then starts a background task that posts them to the configured
 * server URL as a JSON action. On success, the app-wide user info is replaced with the server's
 * record and the screen closes. Otherwise a toast shows the server's message or a generic error.
 * The task cancels the activity's previously registered current task and registers itself in its
 * place.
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

public class SwitchAccountActivity extends BaseActivity {
	public static final String TAG = SwitchAccountActivity.class
			.getSimpleName();

	/**
	 * Set by the background task when the server rejects the switch, and read in onPostExecute as
	 * the toast text.
	 */
	private String error_message;
	/**
	 * Captured from the form in the click handler before the task starts; doInBackground reads
	 * these fields, not the views.
	 */
	private String user_email;
	private String user_password;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.switchaccount);

		((Button) this.findViewById(R.id.btn_back))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		((Button) this.findViewById(R.id.upd_btn))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						user_email = ((EditText) findViewById(R.id.user_email))
								.getText().toString();
						user_password = ((EditText) findViewById(R.id.user_password))
								.getText().toString();

						// The email is checked first, so with both fields empty only the email
						// alert appears and no request is sent.
						if (user_email.equals("")) {

							new RaltedexMessage(SwitchAccountActivity.this).alert(
									"信息", "用户邮箱不能为空");

						} else if (user_password.equals("")) {

							new RaltedexMessage(SwitchAccountActivity.this).alert(
									"信息", "密码不能为空");

						} else {
							new SwitchAccountTask().execute();
						}
					}
				});
	}

	public class SwitchAccountTask extends AsyncTask<String, Void, Integer> {
		private static final int STATE_ERROR = 0;
		private static final int STATE_FAIL = -1;
		private static final int STATE_FINISH = 1;
		private BindYouhuiListAdapter2 adapter;
		private Dialog dialog;

		@Override
		protected void onPreExecute() {

			// Cancelling the previous task keeps two requests from running at once; if there is no
			// task to cancel, the exception, such as from a null reference, is swallowed.
			try {
				// 停止上一个线程
				currentTask.cancel(true);
			} catch (Exception e) {
			}

			currentTask = this;

			// The loading dialog is shown only when a network is connected, so dialog may stay
			// null and is null-checked before dismissal.
			if (NetworkManager
					.isNetworkConnected(getApplicationContext())) {
				RaltedexMessage raltedexMessage = new RaltedexMessage(
						SwitchAccountActivity.this);
				dialog = raltedexMessage.showLoading("正在切换帐户...");
			}

		}

		@Override
		protected Integer doInBackground(String... params) {
			int state = STATE_FAIL;

			JSONObject act = new JSONObject();
			try {
				act.put("act", "switchaccount");
				act.put("email2", user_email);
				act.put("pwd2", user_password);

				JSONObject jsonObject = JSONReader.readJSON(
						getApplicationContext(),
						raltedexApp.getConfig().getProperty("server_url"),
						act.toString(), true);
				if (jsonObject != null) {
					// A status of 1 means success; uid and is_account arrive as strings and are
					// parsed to int, so a non-numeric value throws and ends as STATE_ERROR through
					// the catch below.
					if (jsonObject.getInt("status") == 1) {
						raltedexApp.setUserInfo(Integer.parseInt(jsonObject
								.getString("uid")), jsonObject
								.getString("user_name"), jsonObject
								.getString("password"), Integer
								.parseInt(jsonObject.getString("is_account")));
						state = STATE_FINISH;
					} else {
						error_message = jsonObject.getString("message");
						return STATE_FAIL;
					}
				} else {
					// A null reply from JSONReader counts as a processing error, not a rejection,
					// so the generic toast is shown instead of error_message.
					state = STATE_ERROR;
				}

			} catch (Exception e) {
				state = STATE_ERROR;
			}
			return state;
		}

		@Override
		protected void onPostExecute(Integer oStatus) {

			try {

				if (dialog != null) {
					dialog.dismiss();
				}
				if (oStatus == null) {
					Toast.makeText(getApplicationContext(), R.string.net_error,
							Toast.LENGTH_LONG).show();
				} else {
					int status = oStatus;
					switch (status) {

					// On success the activity only closes, because the new user info was already
					// stored in doInBackground.
					case STATE_FINISH:
						finish();

						break;
					case STATE_FAIL:
						Toast.makeText(getApplicationContext(), error_message,
								Toast.LENGTH_LONG).show();
						break;
					case STATE_ERROR:
						Toast.makeText(getApplicationContext(),
								"处理过程发生错误!", Toast.LENGTH_LONG)
								.show();
						break;
					default:
						break;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
	}
}
