/*
 * Drives the logged-in user's "more" tab. It shows four counts fetched from the server (follows,
 * fans, favourites, photos) and sends taps on menu entries to other screens. It can also bind a
 * Sina Weibo or Tencent Weibo account to the user. onCreate finds the views, attaches listeners
 * and starts loadDataTask, which fills four int fields off the UI thread that loadData then copies
 * into the count buttons. Sina binding goes from Weibo.authorize to AuthDialogListener and then
 * SinaBindTask. Tencent binding launches an authorize web view and continues in onActivityResult,
 * which starts TencentBindTask. All three tasks share the inherited currentTask, and each cancels
 * the one before it.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.network.NetworkManager;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.RaltedexMessage;
import com.raltedex.utils.JSONReader;
import com.raltedex.utils.MyActivityManager;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.tencent.weibo.webview.OAuthV2AuthorizeWebView;
import com.weibo.net.DialogError;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;

import org.json.JSONObject;

public class MineInformationMore extends TabBaseActivity {

	public static final String TAG = "MineInformationMore";
	private TextView ModifyAvatar, ModifyPassword, addaddr, myorder, newslist,
			aboutus, logout, mygoods, resort, myyouhui, mymessage, mine,
			privateLetters, setremind, comment_mine;;
	private TextView bind_sina, bind_tencent;;
	/**
	 * Built fresh on each Tencent bind tap, then replaced by the object returned in
	 * onActivityResult; TencentBindTask reads openid, openkey and access token from whichever
	 * instance is held when it runs.
	 */
	private OAuthV2 oAuth;
	private TextView title;
	/**
	 * These four counters are written in loadDataTask.doInBackground on a worker thread and read
	 * by loadData from onPostExecute; until a load succeeds they stay 0 and are never shown.
	 */
	private int follow;
	private int fans;
	private int favs;
	private int photo;
	/**
	 * Each count button and its matching label button get the same listener type, so tapping
	 * either the number or the word opens the same screen.
	 */
	private Button fans_count, like_count, guanzhu_count, photo_count;
	private Button fans_btn, like_btn, guanzhu_btn, photo_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_information_more);

		// The inherited tab index is set to this tab's id before the inherited toolbar setup is
		// called.
		tab_btn_index = R.id.tab_more;
		super.initToolBar();

		Button back_btn = (Button) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		title = (TextView) findViewById(R.id.user_name);
		// The header shows the user name stored in the app object, not a value from the server
		// response.
		title.setText(raltedexApp.getUser_name());
		guanzhu_count = (Button) findViewById(R.id.guanzhu_count);
		fans_count = (Button) findViewById(R.id.fans_count);
		like_count = (Button) findViewById(R.id.like_count);
		photo_count = (Button) findViewById(R.id.photo_count);
		comment_mine = (TextView) findViewById(R.id.comment_mine);

		guanzhu_btn = (Button) findViewById(R.id.guanzhu);
		fans_btn = (Button) findViewById(R.id.fans);
		like_btn = (Button) findViewById(R.id.like);
		photo_btn = (Button) findViewById(R.id.photo);

		guanzhu_count.setOnClickListener(new guanzhuOnClickListener());
		guanzhu_btn.setOnClickListener(new guanzhuOnClickListener());
		fans_count.setOnClickListener(new fansOnClickListener());
		fans_btn.setOnClickListener(new fansOnClickListener());

		like_count.setOnClickListener(new likesOnClickListner());
		like_btn.setOnClickListener(new likesOnClickListner());
		photo_count.setOnClickListener(new photosOnClickListner());
		photo_btn.setOnClickListener(new photosOnClickListner());
		mine = (TextView) findViewById(R.id.mine);
		privateLetters = (TextView) findViewById(R.id.privateLetters);
		resort = (TextView) findViewById(R.id.resort);
		mygoods = (TextView) findViewById(R.id.mygoods);
		myyouhui = (TextView) findViewById(R.id.myyouhui);
		mymessage = (TextView) findViewById(R.id.mymessage);
		setremind = (TextView) findViewById(R.id.setremind);
		addaddr = (TextView) findViewById(R.id.addaddr);
		myorder = (TextView) findViewById(R.id.myorder);
		ModifyAvatar = (TextView) findViewById(R.id.ModifyAvatar);
		ModifyPassword = (TextView) findViewById(R.id.ModifyPassword);
		newslist = (TextView) findViewById(R.id.newslist);
		aboutus = (TextView) findViewById(R.id.aboutus);
		logout = (TextView) findViewById(R.id.logout);
		bind_sina = (TextView) findViewById(R.id.bind_sina);
		bind_tencent = (TextView) findViewById(R.id.bind_tencent);

		// Listeners are attached and the task started only after every findViewById above, because
		// the listeners and loadData dereference these fields.
		addOnclikListener();
		new loadDataTask().execute();
	}

	/**
	 * Every menu TextView gets its own MyOnclikListener instance, which picks a target screen by
	 * view id; the two bind entries instead get anonymous listeners that start an OAuth flow.
	 */
	private void addOnclikListener() {
		comment_mine.setOnClickListener(new MyOnclikListener());
		mine.setOnClickListener(new MyOnclikListener());
		privateLetters.setOnClickListener(new MyOnclikListener());
		resort.setOnClickListener(new MyOnclikListener());
		mygoods.setOnClickListener(new MyOnclikListener());
		myyouhui.setOnClickListener(new MyOnclikListener());
		mymessage.setOnClickListener(new MyOnclikListener());
		setremind.setOnClickListener(new MyOnclikListener());
		addaddr.setOnClickListener(new MyOnclikListener());
		myorder.setOnClickListener(new MyOnclikListener());
		ModifyAvatar.setOnClickListener(new MyOnclikListener());
		ModifyPassword.setOnClickListener(new MyOnclikListener());
		newslist.setOnClickListener(new MyOnclikListener());
		aboutus.setOnClickListener(new MyOnclikListener());
		logout.setOnClickListener(new MyOnclikListener());
		bind_sina.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Weibo is a shared instance, so the app key, secret and redirect URL from the
				// system config are set again on every tap before authorize; the result comes back
				// through AuthDialogListener.
				Weibo weibo = Weibo.getInstance();
				weibo.setupConsumerConfig(raltedexApp.getSysCfg()
						.getSina_app_key(), raltedexApp.getSysCfg()
						.getSina_app_secret());
				weibo.setRedirectUrl(raltedexApp.getSysCfg().getSina_bind_url());

				weibo.authorize(MineInformationMore.this,
						new AuthDialogListener());
			}
		});

		bind_tencent.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Request code 1 here is the value onActivityResult checks; the OAuthV2 object
				// travels to the web view as a Serializable extra under "oauth" and is read back
				// under the same key.
				oAuth = new OAuthV2(raltedexApp.getSysCfg().getTencent_bind_url());
				oAuth.setClientId(raltedexApp.getSysCfg().getTencent_app_key());
				oAuth.setClientSecret(raltedexApp.getSysCfg()
						.getTencent_app_secret());

				Intent intent = new Intent(MineInformationMore.this,
						OAuthV2AuthorizeWebView.class);
				// 将oAuth对象作为参数传入到OAuthV2AuthorizeWebView中
				intent.putExtra("oauth", oAuth);
				startActivityForResult(intent, 1);
			}
		});

	}

	/**
	 * Touches views, so it must run on the UI thread; it is called only from
	 * loadDataTask.onPostExecute when the result is STATE_FINISH.
	 */
	private void loadData() {
		fans_count.setText(String.valueOf(fans));
		like_count.setText(String.valueOf(favs));
		guanzhu_count.setText(String.valueOf(follow));
		photo_count.setText(String.valueOf(photo));
	}

	/**
	 * Builds one Intent per tap and starts it after the switch; each of the 15 views registered in
	 * addOnclikListener has its own case, so every tap sets a target class.
	 */
	class MyOnclikListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.comment_mine:
				// 我的点评
				intent.setClass(MineInformationMore.this, CommentMys.class);
				break;
			case R.id.mine:
				// 关注我的
				intent.setClass(MineInformationMore.this, FollowMe.class);
				break;
			case R.id.privateLetters:
				// 私信
				intent.setClass(MineInformationMore.this,
						PrivateLetters.class);
				break;
			case R.id.resort:
				// 常去的商家
				intent.setClass(MineInformationMore.this,
						FrequentedDiscountActivity.class);
				break;
			case R.id.mygoods:
				// 我的抵用券
				intent.setClass(MineInformationMore.this,
						CouponListActivity.class);
				break;
			case R.id.myyouhui:
				intent.setClass(MineInformationMore.this,
						MyYouhuiActivity.class);
				break;
			case R.id.setremind:
				intent.setClass(MineInformationMore.this,
						SetRemindActivity.class);
				break;
			case R.id.mymessage:
				intent.setClass(MineInformationMore.this, RemindActivity.class);
				break;
			case R.id.addaddr:
				// 配送地址
				intent.setClass(MineInformationMore.this,
						DeliveryAddressActivity.class);
				break;
			case R.id.myorder:
				// 我的订单
				intent.setClass(MineInformationMore.this, MyOrderActivity.class);
				break;
			case R.id.ModifyAvatar:
				intent.setClass(MineInformationMore.this, ModifyAvatar.class);
				break;
			case R.id.ModifyPassword:
				intent.setClass(MineInformationMore.this,
						ModifyPassword.class);
				break;
			case R.id.newslist:
				intent.setClass(MineInformationMore.this,
						ListNewsActivity.class);
				break;
			case R.id.aboutus:
				// About reuses the news viewer with an empty title and the app's about text as
				// content; REORDER_TO_FRONT brings an existing instance of that screen forward
				// instead of stacking a new one.
				intent.putExtra("title", "");
				intent.putExtra("content", raltedexApp.getAboutInfo());
				intent.setClass(MineInformationMore.this,
						NewsShowActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				break;
			case R.id.logout:
				// Logout clears the stored user with zeros and empty strings, finishes this screen
				// and asks the activity manager to drop every activity but HomeActivity; the
				// startActivity after the switch still runs and opens HomeActivity.
				raltedexApp.setUserInfo(0, "", "", "", "", 0);
				intent.setClass(MineInformationMore.this, HomeActivity.class);
				finish();
				MyActivityManager.getActivityManage()
						.removeAllActivityExceptOne(HomeActivity.class);
				break;

			}
			startActivity(intent);
		}

	}

	class guanzhuOnClickListener implements OnClickListener {
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(MineInformationMore.this, MyFollows.class);
			startActivity(intent);
		}

	}

	class fansOnClickListener implements OnClickListener {
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(MineInformationMore.this, MyFans.class);
			startActivity(intent);
		}

	}

	class likesOnClickListner implements OnClickListener {
		public void onClick(View v) {

			Intent intent = new Intent();
			intent.setClass(MineInformationMore.this, MyLoves.class);
			// The likes and photos screens get the current user id under "uid"; the follows and
			// fans screens are started with no extra.
			intent.putExtra("uid", raltedexApp.getUser_id());
			startActivity(intent);

		}
	}

	class photosOnClickListner implements OnClickListener {
		public void onClick(View v) {

			Intent intent = new Intent();
			intent.setClass(MineInformationMore.this, MyPhotos.class);
			intent.putExtra("uid", raltedexApp.getUser_id());
			startActivity(intent);

		}
	}

	/**
	 * Results are 0 for error and 1 for success; doInBackground returns only these two, and
	 * onPostExecute maps them to loadData or an error toast.
	 */
	class loadDataTask extends AsyncTask<String, Integer, Integer> {

		private static final int STATE_ERROR = 0;
		private static final int STATE_FINISH = 1;
		private static final int STATE_FAIL = -1;
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			try {
				// Cancels whatever task the inherited field holds; on the first run that field may
				// be null, and the empty catch absorbs the resulting exception.
				currentTask.cancel(true);
			} catch (Exception e) {
			}
			currentTask = this;
			RaltedexMessage message = new RaltedexMessage(MineInformationMore.this);
			dialog = message.showLoading("正在加载中.....");
		}

		@Override
		protected Integer doInBackground(String... params) {
			try {
				JSONObject req = new JSONObject();
				// The counts are fetched by sending a "login" act again with the stored email and
				// password; the reply must hold a "home_user" object with int fields follows,
				// fans, favs and photos.
				req.put("act", "login");
				req.put("email", raltedexApp.getUser_name());
				req.put("pwd", raltedexApp.getUser_pwd());

				JSONObject objResp = JSONReader.readJSON(
						getApplicationContext(),
						raltedexApp.getConfig().getProperty("server_url"),
						req.toString());
				// A null reply from JSONReader means no usable response and becomes STATE_ERROR; a
				// missing key below throws a JSONException and is passed to handleException.
				if (objResp == null)
					return STATE_ERROR;
				JSONObject home_user = objResp.getJSONObject("home_user");
				follow = home_user.getInt("follows");
				fans = home_user.getInt("fans");
				favs = home_user.getInt("favs");
				photo = home_user.getInt("photos");
				return STATE_FINISH;
			} catch (Exception e) {
				handleException(e);
				dialog.cancel();
			}
			return STATE_ERROR;
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				// The dialog is set in onPreExecute, so it is dismissed here before any toast or
				// count update.
				if (dialog != null) {
					dialog.dismiss();
				}
				if (result == null) {
					Toast.makeText(getApplicationContext(),
							R.string.net_error, Toast.LENGTH_LONG)
							.show();
				} else
					switch (result) {
					case STATE_FINISH:
						loadData();
						break;
					case STATE_ERROR:

						Toast.makeText(getApplicationContext(), "处理过程发生错误!",
								Toast.LENGTH_LONG).show();
						break;
					case STATE_FAIL:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!",
								Toast.LENGTH_LONG).show();
					default:
					}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent results) {
		super.onActivityResult(requestCode, resultCode, results);
		// Only request code 1 with result code 2 counts as a finished Tencent authorization; any
		// other result starts no bind and leaves oAuth as built on the click.
		if (requestCode == 1 && resultCode == 2) {
			oAuth = (OAuthV2) results.getExtras().getSerializable("oauth");
			new TencentBindTask().execute();
		}
	}
	
	/**
	 * Expects params[0] as the Sina uid and params[1] as the access token, the order used by
	 * AuthDialogListener.onComplete.
	 */
	class SinaBindTask extends AsyncTask<String, Integer, Integer> {

		private static final int STATE_ERROR = 0;
		private static final int STATE_FINISH = 1;
		private JSONObject objResp;
		private int resulttype; //1 成功
		private String info;
		private Dialog dialog;
		private String user_name;
		private String uid;
		private String access_token;
		private String login_type;

		@Override
		protected void onPreExecute() {
			try {
				currentTask.cancel(true);
			} catch (Exception e) {
			}
			currentTask = this;
			// The loading dialog is shown only when the network is connected, but the request is
			// sent either way; with no network, dialog stays null, hence the null check in
			// onPostExecute.
			if (NetworkManager.isNetworkConnected(getApplicationContext())) {
				RaltedexMessage message = new RaltedexMessage(
						MineInformationMore.this);
				dialog = message.showLoading("正在绑定中...");
			}
		}

		@Override
		protected Integer doInBackground(String... params) {
			login_type = "USSina";
			uid = params[0];
			access_token = params[1];
			try {
				JSONObject req = new JSONObject();
				req.put("act", "syncbind");
				req.put("email", raltedexApp.getUser_name());
				req.put("pwd", raltedexApp.getUser_pwd());
				req.put("login_type", login_type);
				req.put("type", "android");
				req.put("sina_id", uid);
				req.put("access_token", access_token);

				objResp = JSONReader.readJSON(
						getApplicationContext(),
						raltedexApp.getConfig().getProperty("server_url"),
						req.toString());

				if (objResp == null)
					return STATE_ERROR;

				// Per the field comment, "return" equal to 1 means the bind succeeded; the
				// server's "info" text is shown in both the success and failure toasts.
				resulttype = objResp.getInt("return");
				info = objResp.getString("info");
				return STATE_FINISH;
			} catch (Exception e) {
				handleException(e);
			}
			return STATE_ERROR;
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				if (dialog != null) {
					dialog.dismiss();
				}
				if (result == null) {
					Toast.makeText(getApplicationContext(),
							R.string.net_error, Toast.LENGTH_LONG).show();
				} else
					switch (result) {
					case STATE_FINISH:
						if(resulttype == 1)
						{
							Toast.makeText(getApplicationContext(),
									"绑定成功："+info,
									Toast.LENGTH_LONG).show();
						}
						else
						{
							Toast.makeText(getApplicationContext(),
									"绑定失败："+info,
									Toast.LENGTH_LONG).show();
						}
						break;
					// STATE_ERROR shows nothing here, so a null reply from the server gives the
					// user no message from this task.
					case STATE_ERROR:
						break;
					default:
					}
			} catch (Exception e) {
			}
		}
	}

	class TencentBindTask extends AsyncTask<String, Integer, Integer> {

		private static final int STATE_ERROR = 0;
		private static final int STATE_FINISH = 1;
		private JSONObject objResp;
		private int resulttype; //1 成功
		private String info;
		private Dialog dialog;
		private String login_type;

		@Override
		protected void onPreExecute() {
			try {
				currentTask.cancel(true);
			} catch (Exception e) {
			}
			currentTask = this;
			if (NetworkManager.isNetworkConnected(getApplicationContext())) {
				RaltedexMessage message = new RaltedexMessage(
						MineInformationMore.this);
				dialog = message.showLoading("正在绑定中...");
			}
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Unlike the Sina task, this one takes no params; openid, openkey and token all come
			// from the oAuth field filled in onActivityResult.
			login_type = "Tencent";
			try {
				JSONObject req = new JSONObject();
				req.put("act", "syncbind");
				req.put("email", raltedexApp.getUser_name());
				req.put("pwd", raltedexApp.getUser_pwd());
				req.put("login_type", login_type);
				req.put("type", "android");
				req.put("openid", oAuth.getOpenid());
				req.put("openkey", oAuth.getOpenkey());
				req.put("access_token", oAuth.getAccessToken());
			
				objResp = JSONReader.readJSON(
						getApplicationContext(),
						raltedexApp.getConfig().getProperty("server_url"),
						req.toString());

				if (objResp == null)
					return STATE_ERROR;
				
				resulttype = objResp.getInt("return");
				info = objResp.getString("info");
				return STATE_FINISH;
			} catch (Exception e) {
				handleException(e);
			}
			return STATE_ERROR;
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				if (dialog != null) {
					dialog.dismiss();
				}
				if (result == null) {
					Toast.makeText(getApplicationContext(),
							R.string.net_error, Toast.LENGTH_LONG).show();
				} else
					switch (result) {
					case STATE_FINISH:
						if(resulttype == 1)
						{
							Toast.makeText(getApplicationContext(),
									"绑定成功："+info,
									Toast.LENGTH_LONG).show();
						}
						else
						{
							Toast.makeText(getApplicationContext(),
									"绑定失败："+info,
									Toast.LENGTH_LONG).show();
						}
						break;
					// As in SinaBindTask, an error result ends silently after the dialog is
					// dismissed.
					case STATE_ERROR:
						break;
					default:
					}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Receives the Sina authorize result; only onComplete acts, so an error, cancel or Weibo
	 * exception ends the flow with no message and no bind.
	 */
	class AuthDialogListener implements WeiboDialogListener {

		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String uid = values.getString("uid");
			
			// The uid goes first and the token second, matching how SinaBindTask reads params[0]
			// and params[1].
			new SinaBindTask().execute(uid,token);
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
}
