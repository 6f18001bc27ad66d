/*
 * Changes the signed-in user's password from a form with the old password, a new one, and a repeat
 * of the new one. The submit listener starts ModifyPasswordTask only when the two new entries
 * match. The task posts a "pwd" request, and on success it stores the user fields from the
 * response with the new password. It then shows a toast and closes the screen; on failure it shows
 * the server's info text.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.entity.FHashMap;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.RaltedexMessage;
import com.raltedex.utils.JSONReader;

import org.json.JSONObject;

/**
 * 更改密码界面
 */
public class ModifyPassword extends BaseActivity {
	private ImageButton MP_back;
	private Button submit;
	private TextView user_name;
	private EditText old_password;
	private EditText new_password;
	private EditText re_password;
	/**
	 * Written by the task's worker thread and read in onPostExecute; it stays unset when the
	 * failure comes from the network or an exception.
	 */
	private String info;// 用来显示修改密码成功与否的信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modifypassword);
		MP_back = (ImageButton) findViewById(R.id.MP_back);
		MP_back.setOnClickListener(new MP_backOnClickListener());
		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(new submitOnClickListener());
		user_name = (TextView) findViewById(R.id.user_name);
		old_password = (EditText) findViewById(R.id.old_password);
		new_password = (EditText) findViewById(R.id.new_password);
		re_password = (EditText) findViewById(R.id.re_password);
		user_name.setText(raltedexApp.getUser_name());
	}

	/**
	 * 点击返回时的监听
	 *
	 */
	class MP_backOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}

	/**
	 * 用于修改密码的异步任务类
	 *
	 */
	class ModifyPasswordTask extends AsyncTask<String, Integer, Integer> {
		/**
		 * Any result other than FINISH, including null-response and exception cases, gives the
		 * failure toast.
		 */
		private static final int STATE_ERROR = 0;
		private static final int STATE_FINISH = 1;
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			try {
				// Cancels the task currentTask points to and then takes its place; any exception
				// from that call is ignored.
				currentTask.cancel(true);
			} catch (Exception e) {
			}
			currentTask = this;
			dialog = new RaltedexMessage(ModifyPassword.this).showLoading("正在提交，请稍后.....");
		}

		@Override
		protected Integer doInBackground(String... params) {
			// params must hold at least two entries, the old password then the new one, in the
			// order submitOnClickListener passes them.
			String oldpassword = params[0];
			String newpassword = params[1];
			JSONObject req = new JSONObject();
			try {
				req.put("act", "pwd");
				req.put("email", raltedexApp.getUser_email());
				req.put("oldpassword", oldpassword);
				req.put("newpassword", newpassword);
				// The stored current password is sent as pwd alongside the typed old password.
				req.put("pwd", raltedexApp.getUser_pwd());
				JSONObject objResp = JSONReader.readJSON(getApplicationContext(), raltedexApp.getConfig().getProperty("server_url"), req.toString());
				if (objResp == null) {
					return STATE_ERROR;
				} else {
					FHashMap user = JSONReader.jsonToMap(objResp);
					String user_avatar = null, user_name = null, email = null;
					// The user object is read before return is checked, so a response without it
					// throws and ends as STATE_ERROR.
					JSONObject user_info = objResp.getJSONObject("user");
					user_avatar = user_info.getString("user_avatar");
					user_name = user_info.getString("user_name");
					email = user_info.getString("email");

					// The return value is compared as a string, so both numeric 1 and "1" count as
					// success.
					if ("1".equals(user.get("return").toString())) {
						// The new password replaces the stored one so later requests, which send
						// the stored pwd, keep working. uid must parse as an integer or the call
						// throws.
						raltedexApp.setUserInfo(Integer.valueOf(user_info.get("uid").toString()), email, newpassword, user_name.toString(), user_avatar.toString(), 1); // 保存修改了密码后的用户信息
						return STATE_FINISH;
					} else {
						info = user.get("info").toString();
						return STATE_ERROR;
					}
				}
			} catch (Exception e) {
				handleException(e);
			}
			return STATE_ERROR;
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				// The dialog is always made in onPreExecute, so it is dismissed without a null
				// check.
				dialog.dismiss();
				switch (result) {
				case STATE_FINISH:
					Toast.makeText(getApplicationContext(), "密码修改成功!", Toast.LENGTH_LONG).show();
					finish();
					break;
				default:
					Toast.makeText(getApplicationContext(), "密码修改失败:" + info, Toast.LENGTH_LONG).show();
					break;
				}
			} catch (Exception e) {
			}
		}

	}

	/**
	 * 当点击提交时的监听
	 *
	 */
	class submitOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			String oldPassword = old_password.getText().toString();
			String newPassword = new_password.getText().toString();
			String rePassword = re_password.getText().toString();
			// Only equality is checked. Two empty entries count as a match and still start the
			// task.
			if (newPassword.equals(rePassword)) {
				new ModifyPasswordTask().execute(new String[] { oldPassword, newPassword });
			} else {
				Toast.makeText(ModifyPassword.this, "两次输入的新密码不同", Toast.LENGTH_LONG).show();
			}
		}
	}
}
