/*
 * Account and settings screen: it shows either a login form or the signed-in user's panel,
 * depending on whether the shared application object holds a nonzero user id, and wires each row
 * to another screen, the dialer, an email chooser or a background task. Login runs MineTask, which
 * posts the typed email and password to the configured server_url. On success MineTask stores the
 * user in the application object, swaps the panels and chains GetMessageTask to fetch the avatar
 * URL. The version row runs checkVersionTask, which compares the server's version with the
 * configured current_version and may start DownUpdateFile. Each task's onPreExecute cancels
 * whatever currentTask holds and then registers itself there.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.network.NetworkManager;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.AsyncImageLoader;
import com.raltedex.utils.RaltedexMessage;
import com.raltedex.utils.JSONReader;

import org.json.JSONObject;

public class SettingsActivity extends SendYouhuiBaseActivity {
	public static final String TAG = "Setting";
	private Button regist;
	private LinearLayout news_list_layout;
	private LinearLayout about_us;
	private LinearLayout system_version;
	private LinearLayout my_collect;
	private LinearLayout my_youhuilist; // 我的优惠列表
	private LinearLayout edit_account;
	private LinearLayout logout;
	private String headURL;
	private TextView username;
	private ImageView mine_header;
	private LinearLayout update_account;
	private ImageView update_account_line;
	private LinearLayout mine_login;
	private LinearLayout mine_message;
	private Button mine_upd_btn;
	/**
	 * Copied from the two edit boxes when the login button is clicked and read by MineTask on its
	 * worker thread; the password is also stored into the application object when login succeeds.
	 */
	private String user_password, user_email;
	private EditText mine_user_email, mine_user_password;
	/**
	 * Written by MineTask.doInBackground when the server rejects a login, then shown as a toast by
	 * onPostExecute on the UI thread.
	 */
	private String error_message;
	/**
	 * Created at field initialisation with the activity as its argument; GetMessageTask uses it to
	 * set the avatar.
	 */
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader(this);
	private TextView kefu_phone;
	private TextView kefu_email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		setTab_btm_index(R.id.tab_more);
		username = (TextView) findViewById(R.id.user_name);
		kefu_phone = (TextView) findViewById(R.id.kf_phone);
		kefu_email = (TextView) findViewById(R.id.kf_email);
		mine_header = (ImageView) findViewById(R.id.header);
		news_list_layout = (LinearLayout) findViewById(R.id.news_list_layout);
		about_us = (LinearLayout) findViewById(R.id.about_us);
		system_version = (LinearLayout) findViewById(R.id.system_version);
		mine_login = (LinearLayout) findViewById(R.id.mine_login);
		mine_message = (LinearLayout) findViewById(R.id.mine_message);

		regist = (Button) findViewById(R.id.regist);
		mine_user_email = (EditText) findViewById(R.id.mine_user_email);
		mine_user_password = (EditText) findViewById(R.id.mine_user_password);
		mine_upd_btn = (Button) findViewById(R.id.mine_upd_btn);
		edit_account = (LinearLayout) findViewById(R.id.edit_account);
		my_collect = (LinearLayout) findViewById(R.id.my_collect);
		my_youhuilist = (LinearLayout) findViewById(R.id.my_youhuilist);
		logout = (LinearLayout) findViewById(R.id.logout);

		//我要发优惠
		Button upload_youhui_btn = (Button) findViewById(R.id.upload_youhui);
		upload_youhui_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openYouhuiDialog();
			}
		});

		regist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(SettingsActivity.this, RegisterActivity.class);
				SettingsActivity.this.startActivity(intent);
			}
		});

		// A user id of 0 means nobody is signed in; onStart makes the same test, and logout resets
		// the id to 0.
		if (raltedexApp.getUser_id() == 0) {
			username.setText("未登录");
			mine_login.setVisibility(View.VISIBLE);
			mine_message.setVisibility(View.GONE);

		} else {
			raltedexApp.getIs_account();
			username.setText(raltedexApp.getUser_name());
			mine_login.setVisibility(View.GONE);
			mine_message.setVisibility(View.VISIBLE);
		}

		mine_upd_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				user_email = ((EditText) findViewById(R.id.mine_user_email))
						.getText().toString();
				user_password = ((EditText) findViewById(R.id.mine_user_password))
						.getText().toString();
				// Email is checked before password, so with both blank only the email alert
				// appears; MineTask starts only when both are non-empty, and whitespace-only input
				// passes these checks.
				if (user_email.equals("")) {
					new RaltedexMessage(SettingsActivity.this).alert("信息",
							"用户邮箱不能为空");
				} else {
					if (user_password.equals("")) {
						new RaltedexMessage(SettingsActivity.this).alert("信息",
								"密码不能为空");
					} else {

						new MineTask().execute();

					}
				}
			}
		});

		// Each row gets its own Mylistener instance, and Mylistener chooses the action from the
		// clicked view's id.
		my_collect.setOnClickListener(new Mylistener());
		my_youhuilist.setOnClickListener(new Mylistener());
		edit_account.setOnClickListener(new Mylistener());
		logout.setOnClickListener(new Mylistener());

		news_list_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(SettingsActivity.this, ListNewsActivity.class);
				SettingsActivity.this.startActivity(intent);
			}
		});
		// 关于我们
		about_us.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				// The about screen gets an empty title and takes its body from the application's
				// about text.
				intent.putExtra("title", "");
				intent.putExtra("content", raltedexApp.getAboutInfo());
				intent.setClass(SettingsActivity.this, NewsShowActivity.class);
				// FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing NewsShowActivity instance to
				// the front instead of stacking a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				SettingsActivity.this.startActivity(intent);
			}
		});
		TextView current_version = (TextView) findViewById(R.id.current_version);
		// The config property current_version is shown here and is also parsed as a float by
		// checkVersionTask.
		current_version.setText("    当前版本："
				+ raltedexApp.getConfig().getProperty("current_version"));
		// 检测更新
		system_version.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new checkVersionTask().execute();
			}
		});

		kefu_phone.setText(raltedexApp.getSysCfg().getKf_phone());
		kefu_email.setText(raltedexApp.getSysCfg().getKf_email());

		LinearLayout kf_phone_layout = (LinearLayout) findViewById(R.id.kf_phone_layout);

		LinearLayout kf_email_layout = (LinearLayout) findViewById(R.id.kf_email_layout);
		// 设置电话为手机拨号
		kf_phone_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only opens the dialer with the number filled in; the user still has
				// to place the call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:" + kefu_phone.getText()));
				startActivity(intent);

			}
		});
		// 设置电子邮件为邮箱发送
		kf_email_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent(Intent.ACTION_SEND);
				data.setType("plain/text");
				// EXTRA_EMAIL takes a String array of recipients, so the single support address is
				// wrapped in one.
				data.putExtra(Intent.EXTRA_EMAIL, new String[] { kefu_email.getText().toString() });
				data.putExtra(Intent.EXTRA_SUBJECT, "问题反馈");
				// The chooser lets the user pick which app handles the send intent.
				startActivity(Intent.createChooser(data, ""));
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Only the name label is refreshed whenever the screen becomes visible; panel visibility
		// is set in onCreate, after login and on logout.
		if (raltedexApp.getUser_id() == 0) {
			username.setText("未登录");
		} else {
			raltedexApp.getIs_account();
			username.setText(raltedexApp.getUser_name());
		}
	}

	/**
	 * Fetches the signed-in user's profile with act mylist and the stored credentials, and keeps
	 * the img URL only if the returned user_name matches the stored name.
	 */
	public class GetMessageTask extends AsyncTask<String, Void, Integer> {
		private static final int STATE_ERROR = 0;
		private static final int STATE_FINISH = 1;
		private Dialog dialog;
		private String headerURL;

		@Override
		protected void onPreExecute() {
			// The empty catch lets the task go on if cancel throws, for example when currentTask
			// holds no task.
			try {
				currentTask.cancel(true);
			} catch (Exception e) {
			}
			currentTask = this;

			// The loading dialog is shown only when a network is connected, so dialog may be null
			// and onPostExecute checks for that.
			if (NetworkManager.isNetworkConnected(getApplicationContext())) {
				dialog = new RaltedexMessage(SettingsActivity.this)
						.showLoading("正在载入用户信息...");
			}
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			JSONObject req = new JSONObject();
			Integer resultState;
			try {

				req.put("act", "mylist");
				req.put("email", raltedexApp.getUser_name());
				req.put("user_name", raltedexApp.getUser_name());
				req.put("user_pwd", raltedexApp.getUser_pwd());
				req.put("uid", raltedexApp.getUser_id());

				JSONObject jsonObject = JSONReader.readJSON(
						getApplicationContext(), raltedexApp.getConfig()
								.getProperty("server_url"), req.toString(),
						true);
				// A null response or a different user_name gives STATE_ERROR; a missing key throws
				// JSONException, which the catch also maps to STATE_ERROR.
				if (jsonObject != null
						&& jsonObject.getString("user_name").equals(
								raltedexApp.getUser_name())) {
					headerURL = jsonObject.getString("img");
					resultState = STATE_FINISH;
				} else {
					resultState = STATE_ERROR;
				}
			} catch (Exception e) {
				e.printStackTrace();
				resultState = STATE_ERROR;
			}
			return resultState;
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
					case STATE_ERROR:
						Toast.makeText(getApplicationContext(), "载入出错",
								Toast.LENGTH_LONG).show();
						break;
					case STATE_FINISH:
						// On success the avatar image view gets the drawable that the loader
						// returns for the img URL.
						mine_header.setImageDrawable(asyncImageLoader
								.loadImageFromUrl(headerURL));
					default:
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Logs in with the typed email and password; the result is one of three states: success, a
	 * rejection with a server message, or an error.
	 */
	public class MineTask extends AsyncTask<String, Void, Integer> {
		private static final int STATE_ERROR = 0;
		private static final int STATE_FINISH = 1;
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
				dialog = new RaltedexMessage(SettingsActivity.this)
						.showLoading("正在登录...");
			}
		}

		@Override
		protected Integer doInBackground(String... params) {
			JSONObject req = new JSONObject();
			Integer resultState;
			try {

				req.put("act", "login");
				req.put("email", user_email);
				req.put("pwd", user_password);

				JSONObject jsonObject = JSONReader.readJSON(
						getApplicationContext(), raltedexApp.getConfig()
								.getProperty("server_url"), req.toString(),
						true);
				if (jsonObject != null) {
					// Status 1 is success: uid arrives as a string and is parsed to an int, and
					// the password stored is the one the user typed, not one sent back by the
					// server.
					if (jsonObject.getInt("user_login_status") == 1) {
						resultState = STATE_FINISH;
						raltedexApp.setUserInfo(
								Integer.parseInt(jsonObject.getString("uid")),
								jsonObject.getString("user_name"),
								user_password, 1);
						raltedexApp.setUser_email(jsonObject
								.getString("user_email"));
					} else {
						// Any other status keeps the server's info text in error_message for the
						// toast.
						error_message = jsonObject.getString("info");
						resultState = STATE_FAIL;
					}
				} else {
					resultState = STATE_ERROR;
				}
			} catch (Exception e) {
				e.printStackTrace();
				resultState = STATE_ERROR;
			}
			return resultState;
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
					return;
				}
				switch (result) {
				case STATE_FAIL:
					Toast.makeText(getApplicationContext(), error_message,
							Toast.LENGTH_LONG).show();
					break;
				case STATE_ERROR:
					Toast.makeText(getApplicationContext(), "处理过程发生错误!",
							Toast.LENGTH_LONG).show();
					break;
				case STATE_FINISH:
					// After a successful login the form is hidden and the user panel shown before
					// the profile fetch begins.
					mine_login.setVisibility(View.GONE);
					mine_message.setVisibility(View.VISIBLE);
					// GetMessageTask's onPreExecute replaces this task as currentTask.
					new GetMessageTask().execute();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public class Mylistener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.logout:
				DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Logout writes id 0 and empty strings, which is exactly what the
						// not-signed-in test in onCreate and onStart checks for.
						raltedexApp.setUserInfo(0, "", "", 0);
						raltedexApp.setUser_email("");
						mine_login.setVisibility(View.VISIBLE);
						mine_message.setVisibility(View.GONE);
					}
				};
				// The null negative listener leaves the cancel button with no extra action.
				new RaltedexMessage(SettingsActivity.this).confirm("提示", "确定退出登陆吗？", ok,
						null);
				break;
			case R.id.edit_account:
				Intent intent = new Intent(SettingsActivity.this,
						EditAccountActivity.class);
				startActivity(intent);
				break;
			case R.id.my_collect:
				Intent intent2 = new Intent(SettingsActivity.this,
						MyCollectActivity.class);
				startActivity(intent2);
				break;
			case R.id.my_youhuilist:
				Intent intent3 = new Intent(SettingsActivity.this,
						MyYouhuiActivity.class); // 打开我的优惠列表
				startActivity(intent3);
				break;
			}

		}

	}

	/**
	 * Asks the server for its latest version; an update is flagged only when the server has a file
	 * and its version number is higher than the configured one.
	 */
	class checkVersionTask extends AsyncTask<Void, Integer, Integer> {
		private static final int STATE_NEED_UPDATE = 1;
		private static final int STATE_NEEDNOT_UPDATE = 2;
		private static final int STATE_ERROR = 0;

		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			try {
				currentTask.cancel(true);
			} catch (Exception ex) {
			}
			currentTask = this;
			// Unlike the other tasks, the dialog is shown whatever the network state, so
			// onPostExecute dismisses it without a null check.
			dialog = new RaltedexMessage(SettingsActivity.this)
					.showLoading("检测中......");
		}

		@Override
		protected Integer doInBackground(Void... params) {
			Integer resultState;
			JSONObject req = new JSONObject();
			try {
				req.put("act", "version");

				// This call uses the three-argument readJSON, while the other tasks pass a fourth
				// argument of true.
				JSONObject versionObject = JSONReader.readJSON(
						getApplicationContext(), raltedexApp.getConfig()
								.getProperty("server_url"), req.toString());

				// 服务器版本
				float serverVersion = Float.valueOf(versionObject
						.getString("serverVersion"));
				// 是否有文件
				int hasfile = Integer
						.valueOf(versionObject.getString("hasfile"));

				// 当前版本
				float currentVersion = Float.valueOf(raltedexApp.getConfig()
						.getProperty("current_version"));

				// Versions compare as floats: server "1.3" against current "1.2" gives 1.3 > 1.2,
				// so an update is flagged; "1.10" against "1.9" gives 1.1 < 1.9, so none is. With
				// hasfile 0, even a newer version is reported as up to date.
				if (hasfile == 1
						&& (serverVersion > currentVersion)) {
					resultState = STATE_NEED_UPDATE;
					raltedexApp.setNeedUpdate(true);
					// The file name and size are kept on the application object for the download
					// step.
					raltedexApp.setUpdateFile(versionObject.getString("filename"));
					raltedexApp.setUpdateFileSize(Integer.parseInt(versionObject
							.getString("filesize")));
				} else {
					resultState = STATE_NEEDNOT_UPDATE;
					raltedexApp.setNeedUpdate(false);
				}
			} catch (Exception ex) {
				// A null response, a missing key or an unparsable number all end up here as
				// STATE_ERROR.
				ex.printStackTrace();
				resultState = STATE_ERROR;
			}
			return resultState;
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				// The loading dialog closes before any result message appears.
				dialog.dismiss();
				// The Integer result is unboxed for comparison with the int constants.
				if (result == STATE_NEED_UPDATE) {
					new RaltedexMessage(SettingsActivity.this).confirm("提示",
							"有新版本，是否需要立即升级？",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// Closes the confirm dialog and then starts the download of
									// the file recorded in the application object.
									new DownUpdateFile().execute();
								}
							}, null);
				} else if (result == STATE_NEEDNOT_UPDATE) {
					Toast.makeText(SettingsActivity.this, "已经是最新版本，无需更新",
							Toast.LENGTH_LONG).show();
				} else {
					// Reached for STATE_ERROR, telling the user the check failed and can be
					// retried.
					Toast.makeText(SettingsActivity.this, "检测失败，请重试",
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception ex) {
			}
		}
	}
}
