/*
 * Shows the logged-in user's profile screen. It highlights the toolbar tab, fills in the stored
 * user name, and starts a background task that posts a "mylist" request with the stored
 * credentials to the configured server. When the reply carries the same user_name, its img URL is
 * loaded into the header image on the UI thread; otherwise a toast reports the failure. Four rows
 * open the collection, coupon and account screens, or, after confirmation, clear the stored user
 * data and go back to MineActivity.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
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

/**
 * 个人信息模块
 * 
 */
public class MineMessageActivity extends TabBaseActivity {

	public final static String TAG = "MineMessageActivity";
	private ImageView mine_header;    //顶部圆形用户头像
	private TextView mine_login_username;  //用户名
	private LinearLayout my_collect;   //我的收藏
	private LinearLayout my_youhuilist; //我的优惠卷
	private LinearLayout edit_account; //编辑账户
	private LinearLayout logout;     //退出
	private AsyncImageLoader asyncImageLoader;   //异步加载头图
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_message);
		
		// Assigned before super.initToolBar() runs, so the base-class toolbar setup has this tab
		// id available.
		tab_btn_index = R.id.tab_frequenteddiscount; // tab的底色变为“优惠”
		super.initToolBar();
		
		asyncImageLoader = new AsyncImageLoader(this);
		my_collect = (LinearLayout)findViewById(R.id.my_collect);
		my_youhuilist=(LinearLayout)findViewById(R.id.my_youhuilist);
		edit_account = (LinearLayout)findViewById(R.id.edit_account);
		logout = (LinearLayout)findViewById(R.id.logout);
		mine_login_username=(TextView)findViewById(R.id.mine_login_username);
		mine_login_username.setText(raltedexApp.getUser_name());
		mine_header = (ImageView)findViewById(R.id.mine_header);
		
		my_collect.setOnClickListener(new Mylistener());
		my_youhuilist.setOnClickListener(new Mylistener());
		edit_account.setOnClickListener(new Mylistener());
		logout.setOnClickListener(new Mylistener());
		
		// Started only after every view is bound, because onPostExecute writes into mine_header.
		GetMessageTask getMessageTask = new GetMessageTask();
		getMessageTask.execute();
		
	}
	
	/**
	 * 获取用户信息
	 *
	 */
	public class GetMessageTask extends AsyncTask <String,Void,Integer>{
			
			private static final int STATE_ERROR = 0;
			private static final int STATE_FINISH = 1;
			private Dialog dialog;
			private String headerURL;
			@Override
			protected void onPreExecute() {
				try {
					// Cancels any task still held in the shared currentTask field, so a new load
					// replaces the old one. The empty catch absorbs the exception when currentTask
					// is still null on the first run.
					currentTask.cancel(true);
				} catch (Exception e) {
				}
				currentTask = this;
				
				// The loading dialog is created only when a network connection exists, so dialog
				// can stay null; every later use checks for that.
				if (NetworkManager.isNetworkConnected(getApplicationContext())) {
					dialog = new RaltedexMessage(MineMessageActivity.this).showLoading("正在载入用户信息...");
				}
				
				super.onPreExecute();
			}
			@Override
			protected Integer doInBackground(String... params) {
				JSONObject req = new JSONObject();
				Integer resultStatus;
				try {
					req.put("act", "mylist");
					req.put("email", raltedexApp.getUser_name());
					req.put("user_name", raltedexApp.getUser_name());
					req.put("user_pwd", raltedexApp.getUser_pwd());
					req.put("uid", raltedexApp.getUser_id());
					 JSONObject jsonObject = JSONReader.readJSON(getApplicationContext(), raltedexApp.getConfig()
		                      .getProperty("server_url"), req.toString(), true);
					 // Success needs a non-null reply that echoes the stored user name. If
					 // user_name or img is missing, getString throws, and the catch below turns
					 // that into STATE_ERROR.
					 if((null != jsonObject) && (jsonObject.getString("user_name").equals(raltedexApp.getUser_name())))
					 {
						 	headerURL = jsonObject.getString("img");
						    resultStatus=STATE_FINISH;
						 
					 }else
					 {
						 resultStatus = STATE_ERROR;
					 }
				
				} catch (Exception e) {
					// Any JSON or network exception ends the task as STATE_ERROR, and the toast in
					// onPostExecute reports it.
					if (dialog != null) {
						dialog.cancel();
					}
					resultStatus = STATE_ERROR;
				}
				return resultStatus;
			}
			
			@Override
			protected void onPostExecute(Integer result) {
				try {
					if(dialog!=null)
					{
						dialog.dismiss();
					}
					if(result == null)
					{
						Toast.makeText(getApplicationContext(), R.string.net_error, Toast.LENGTH_LONG).show();
					}
					else
					{
						switch (result) {
						case STATE_ERROR:
							Toast.makeText(getApplicationContext(), "载入出错", Toast.LENGTH_LONG).show();
							break;
						case STATE_FINISH:
							// headerURL is assigned in doInBackground only on the success path, so
							// it is read only in this STATE_FINISH branch.
							mine_header.setImageDrawable(asyncImageLoader.loadImageFromUrl(headerURL));
							 break;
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
	 * 事件监听器
	 *
	 */
	public  class Mylistener implements   View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.my_collect:
				Intent intent = new Intent(MineMessageActivity.this, MyCollectActivity.class);
				startActivity(intent);
				break;
				
			case R.id.my_youhuilist://跳转到“我的优惠卷”界面
				Intent youhuiIntent = new Intent(MineMessageActivity.this, MyYouhuiActivity.class);
				startActivity(youhuiIntent);
				break;
			
			case R.id.edit_account://跳转到“管理账户”界面
				Intent editAccountIntent = new Intent(MineMessageActivity.this, EditAccountActivity.class);
				startActivity(editAccountIntent);
				break;
			
			case R.id.logout://退出
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Logging out means resetting the user info to zero ids and empty strings
						// and blanking the email. Calling finish() after starting MineActivity
						// removes this screen from the back stack.
						raltedexApp.setUserInfo(0, "", "", 0);
						raltedexApp.setUser_email("");
						Intent intent = new Intent(MineMessageActivity.this,MineActivity.class);
						startActivity(intent);
						finish();//退出到“我的界面”
					}
				};
				RaltedexMessage raltedexMessage = new RaltedexMessage(MineMessageActivity.this);
				// The listener runs only when the user confirms. Passing null for the second
				// listener leaves cancelling with no extra action.
				raltedexMessage.confirm("提示", "确定退出登陆吗？", listener, null);
				break;
			}
		}

	}
}
