/*
 * Shows the signed-in user's followed users as a paged list that is fetched from the server as
 * JSON and rendered as inflated rows in a LinearLayout. onCreate wires the pull-to-refresh view. A
 * header pull resets to page 1 and clears the rows, and a footer pull asks for the next page while
 * presentPage is below page_total; both start a loadDataTask. The task sends a "followlist"
 * request off the UI thread, stores the paging numbers and parsed items in the activity's fields,
 * and onPostExecute appends rows through loadDataToLinear. Each row's follow button carries its
 * item as its tag, and every click sends a "followuser" request through addfollows.
 */
package com.raltedex.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.entity.MyFansItems;
import com.raltedex.network.NetworkManager;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.AsyncImageLoader;
import com.raltedex.utils.RaltedexMessage;
import com.raltedex.utils.JSONReader;
import com.raltedex.utils.TryRefreshableView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFollows extends BaseActivity {
	// 全局变量
	private ImageButton myfollows_back;
	/**
	 * Receives one inflated row per followed user; a header refresh empties it and each loaded
	 * page appends to it.
	 */
	private LinearLayout myFollowsList;
	private AsyncImageLoader asyncImageLoader;
	// 粉丝列表定义
	private List<MyFansItems> myFansItems;
	private Button follows_follow;
	/**
	 * presentPage and page_total are written on the background thread by doInBackground and read
	 * by the footer-refresh branch to decide whether another page exists.
	 */
	private int presentPage; // 当前页
	private int page_total;// 总页数

	/**
	 * Page number sent with the next request; it starts at 1, is reset to 1 on a header refresh
	 * and is raised by one before each footer load.
	 */
	private int page = 1;
	// 刷新列表
	private ScrollView sv; // 根滚动条
	private TryRefreshableView rv; // 刷新区域

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.myfollows);

		// 页面关闭
		myfollows_back = (ImageButton) findViewById(R.id.myfollows_back);
		myfollows_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		myFollowsList = (LinearLayout) findViewById(R.id.myFollowsList);

		// 刷新列表
		sv = (ScrollView) findViewById(R.id.ScrollViewSv);

		// 跟列表有关的刷新
		rv = (TryRefreshableView) findViewById(R.id.RefreshableRV);
		
		rv.type = 0;
		rv.sv = sv;
		rv.mfooterView = findViewById(R.id.tryrefresh_footer);
		rv.mfooterViewText = (TextView) findViewById(R.id.tryrefresh_footer_text);
		rv.setRefreshListener(new TryRefreshableView.RefreshListener() {
			public void onRefresh() {

				// A header pull is told apart from a footer pull by which state field equals 4,
				// and the header check runs first.
				if (rv.mRefreshState == 4) {
					page = 1;
					if (myFansItems != null) {
						myFansItems.clear();
					}
					myFollowsList.removeAllViews();
					new loadDataTask().execute();
				} else if (rv.mfooterRefreshState == 4) {

					// Example: after page 2 of 3 is loaded, presentPage is 2, so a footer pull
					// requests page 3; once presentPage is 3 the toast shows, and finishRefresh is
					// called here because no task will call it.
					if (presentPage < page_total) {// 判断是否最后一页

						page = page + 1;

						new loadDataTask().execute();

					} else {
						Toast.makeText(MyFollows.this, "已经是最后一页了", Toast.LENGTH_LONG).show();
						rv.finishRefresh();
					}
				}

			}
		});
		// 异步加载图片
		asyncImageLoader = new AsyncImageLoader(this);

		// First load of page 1 when the activity is created.
		new loadDataTask().execute();
	}

	@SuppressLint("ShowToast")
	// 数据任务
	public class loadDataTask extends AsyncTask<String, Void, Integer> {

		private static final int STATE_ERROR = 0;
		private static final int STATE_FINISH = 1;
		private static final int STATE_FAIL = -1;
		private Dialog dialog;
		private JSONObject jsonObject = null;

		@Override
		protected void onPreExecute() {
			try {
				// Cancels the task currentTask points to before replacing it; the catch absorbs
				// the NullPointerException raised when no task has run yet.
				currentTask.cancel(true);
			} catch (Exception e) {

			}
			currentTask = this;
			// The loading dialog is created only when a network is connected, so dialog may stay
			// null and onPostExecute checks it before dismissing.
			if (NetworkManager.isNetworkConnected(getApplicationContext())) {
				dialog = new RaltedexMessage(MyFollows.this)
						.showLoading("正在加载中...");
			}
		}

		@Override
		protected Integer doInBackground(String... params) {
			int result;
			JSONObject req = new JSONObject();
			try {

				// uid: 用户ID
				// pwd: 用户密码
				// page: 页数
				// email: 用户名

				req.put("act", "followlist");
				req.put("uid", raltedexApp.getUser_id());
				req.put("pwd", raltedexApp.getUser_pwd());
				req.put("email", raltedexApp.getUser_name());
				req.put("page", page);

				// A null response skips parsing and becomes STATE_FAIL below.
				jsonObject = JSONReader.readJSON(getApplicationContext(),
						raltedexApp.getConfig().getProperty("server_url"), req
								.toString(), true);

				if (jsonObject != null) {
					// 获取分页
					JSONObject jsonpage = jsonObject.getJSONObject("page");
					// The "page" object's own "page" value is the page the server returned, kept
					// apart from the requested page field.
					MyFollows.this.presentPage = jsonpage.getInt("page");
					MyFollows.this.page_total = jsonpage.getInt("page_total");
					// 获取内容
					if (!jsonObject.isNull("item")) {
						JSONArray jsonitem = jsonObject.getJSONArray("item");
						// A fresh list per response means loadDataToLinear renders only this page,
						// appended after rows already shown.
						myFansItems = new ArrayList<MyFansItems>();
						// This inner catch keeps the items parsed before a bad element, and the
						// response still counts as finished.
						try {

							for (int i = 0; i < jsonitem.length(); i++) {
								JSONObject jsonObject = (JSONObject) jsonitem
										.opt(i);
								MyFansItems item = new MyFansItems(jsonObject);
								// 将类放在 list里面
								myFansItems.add(item);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// A non-null response gives STATE_FINISH and a null one gives STATE_FAIL; any
				// exception while building or parsing, such as a missing "page" key, gives
				// STATE_ERROR.
				result = jsonObject != null ? STATE_FINISH : STATE_FAIL;
			} catch (Exception e) {
				result = STATE_ERROR;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				if (dialog != null)
					dialog.dismiss();
				// Called on every outcome so the pull indicator is released.
				rv.finishRefresh();

				if (result == null) {
					Toast.makeText(getApplicationContext(), R.string.net_error,
							Toast.LENGTH_LONG).show();
				} else {
					switch (result) {
					case STATE_ERROR:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!",
								Toast.LENGTH_LONG).show();
						break;
					case STATE_FAIL:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!",
								Toast.LENGTH_LONG).show();
						break;
					case STATE_FINISH:
						// jsonObject is non-null here because STATE_FINISH is only returned for a
						// non-null response.
						if (!jsonObject.isNull("item")) {
							// 将数据放入线性布局里面
							loadDataToLinear();
						} else {
							Toast.makeText(MyFollows.this, "您暂时未关注任何人", Toast.LENGTH_SHORT)
									.show();
						}
						break;
					}
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	}

	// 将数据放入线性布局里面
	private void loadDataToLinear() {
		LayoutInflater inflater = getLayoutInflater();
		for (int i = 0; i < myFansItems.size(); i++) {
			new View(this);
			View rowView = inflater.inflate(R.layout.myfollowsitems, null);
			final LinearLayout ImageBox = (LinearLayout) rowView
					.findViewById(R.id.followsImageBox);
			// 设置大头像
			ImageView follows_avatar = (ImageView) rowView
					.findViewById(R.id.follows_avatar);
			String Img = myFansItems.get(i).getUser_avatar();
			// 先用用户id与关注区分开
			String imageWithTag = "follows_avatar"
					+ myFansItems.get(i).getUid();
			follows_avatar.setTag(imageWithTag);
			// loadDrawable returns a cached drawable or null; when it loads later, the callback
			// looks the ImageView up by tag inside this row's box and sets the image only if a
			// view with that tag is found.
			Drawable cachedImage = asyncImageLoader.loadDrawable(imageWithTag,
					Img, new AsyncImageLoader.ImageCallback() {

						public void imageLoaded(Drawable imageDrawable,
								String imageWithTag) {
							ImageView imageViewByTAG = (ImageView) ImageBox
									.findViewWithTag(imageWithTag);
							if (imageViewByTAG != null
									&& imageDrawable != null) {
								imageViewByTAG.setImageDrawable(imageDrawable);
							}
						}
					});
			// The placeholder shows until the asynchronous load fills in the image.
			if (cachedImage == null) {
				follows_avatar.setImageResource(R.drawable.nopic);
			} else {
				follows_avatar.setImageDrawable(cachedImage);
			}
			follows_avatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// PersonCenter receives the user id as the String extra "user_id".
					String id = v.getTag().toString().replace("follows_avatar",
							"");
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(),
							PersonCenter.class);
					intent.putExtra("user_id", id);
					startActivity(intent);
				}
			});
			// 用户名
			TextView follows_name = (TextView) rowView
					.findViewById(R.id.follows_name);
			follows_name.setText(myFansItems.get(i).getUser_name());
			// 粉丝数
			TextView follows_count = (TextView) rowView
					.findViewById(R.id.follows_count);
			follows_count.setText("粉丝数  "
					+ String.valueOf(myFansItems.get(i).getFans()) + " 人");
			// 简介
			if (myFansItems.get(i).getIntroduce() != null) {
				TextView follows_introduce = (TextView) rowView
						.findViewById(R.id.follows_introduce);
				follows_introduce.setText(String.valueOf(myFansItems.get(i)
						.getIntroduce()));
			}
			// 关注
			follows_follow = (Button) rowView.findViewById(R.id.follows_follow);
			// The whole item is the tag so the click listener can read both uid and is_follow.
			follows_follow.setTag(myFansItems.get(i));
			// 加关注 0, 取消关注 1
			if (myFansItems.get(i).getIs_follow() == 0) {
				follows_follow.setText("加关注");
				follows_follow.setBackgroundResource(R.drawable.ico_gz_a);
			} else if (myFansItems.get(i).getIs_follow() == 1) {
				follows_follow.setText("取消关注");
				follows_follow.setBackgroundResource(R.drawable.ico_gz_c);
			}
			// 添加关注
			follows_follow
					.setOnClickListener(new fans_followOnClickListener());
			// 添加到主页面里
			myFollowsList.addView(rowView);
		}
	}

	/**
	 * Flips the button's look at once, without waiting for the server. reClick records whether the
	 * shown state differs from the item's is_follow, which this listener never changes. Every
	 * click sends the same "followuser" request for the row's uid.
	 */
	class fans_followOnClickListener implements View.OnClickListener {
		private int reClick = 0;

		@Override
		public void onClick(View v) {
			MyFansItems fansItem = (MyFansItems) v.getTag();
			int guanzhuUid = fansItem.getUid();
			// Example: for an item with is_follow 0, the first click shows "取消关注" and sets reClick
			// to 1, and the second click shows "加关注" again and sets it back to 0; both clicks run
			// addfollows.
			if (reClick == 0) {
				// 加关注则显示取消关注
				if (fansItem.getIs_follow() == 0) {
					new addfollows().execute(guanzhuUid);
					v.setBackgroundResource(R.drawable.ico_gz_c);
					((TextView) v).setText("取消关注");
					reClick = 1;
				}

				// 取消关注则显示加关注
				else if (fansItem.getIs_follow() == 1) {
					new addfollows().execute(guanzhuUid);
					v.setBackgroundResource(R.drawable.ico_gz_a);
					((TextView) v).setText("加关注");
					reClick = 1;
				}
			} else if (reClick == 1) {
				// 再次点击则恢复原状态
				if (fansItem.getIs_follow() == 0) {
					new addfollows().execute(guanzhuUid);
					v.setBackgroundResource(R.drawable.ico_gz_a);
					((TextView) v).setText("加关注");
					reClick = 0;
				}

				else if (fansItem.getIs_follow() == 1) {
					new addfollows().execute(guanzhuUid);
					v.setBackgroundResource(R.drawable.ico_gz_c);
					((TextView) v).setText("取消关注");
					reClick = 0;
				}
			}
		}

	}

	// 关注任务
	@SuppressLint("ShowToast")
	public class addfollows extends AsyncTask<Integer, Void, Integer> {
		private static final int STATE_ERROR = 0;
		private static final int STATE_FINISH = 1;
		private static final int STATE_FAIL = -1;

		/**
		 * Written in doInBackground and read in onPostExecute; 1 means the server accepted the
		 * request.
		 */
		private int returnResult;

		@Override
		protected Integer doInBackground(Integer... guanzhuUid) {
			int result;
			// Only the first argument is used, as the uid to follow or unfollow.
			int uid = guanzhuUid[0];
			JSONObject req = new JSONObject();
			try {
				req.put("act", "followuser");
				req.put("pwd", raltedexApp.getUser_pwd());
				req.put("uid", uid);
				req.put("email", raltedexApp.getUser_name());
				// 返回两种状态,1为成功;0为失败;
				returnResult = JSONReader.readJSON(getApplicationContext(),
						raltedexApp.getConfig().getProperty("server_url"), req
								.toString(), true).getInt("return");
				// Reached only when the request and the "return" lookup both succeed; a null
				// response makes getInt throw, which becomes STATE_ERROR.
				result = STATE_FINISH;
			} catch (Exception e) {
				result = STATE_ERROR;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				if (result == null) {
					Toast.makeText(getApplicationContext(), R.string.net_error,
							Toast.LENGTH_LONG).show();
				} else {
					switch (result) {
					case STATE_ERROR:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!",
								Toast.LENGTH_LONG).show();
						break;
					case STATE_FAIL:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!",
								Toast.LENGTH_LONG).show();
						break;
					case STATE_FINISH:
						// The server's "return" value decides the toast: 1 shows success and
						// anything else shows failure.
						if (returnResult == 1) {
							Toast.makeText(MyFollows.this, "操作成功", Toast.LENGTH_SHORT).show();
						} else
							Toast.makeText(MyFollows.this, "操作失败", Toast.LENGTH_SHORT).show();
						break;
					}
				}

			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	}
}
