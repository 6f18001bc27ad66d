/*
 * Lists the users who follow the signed-in user as hand-built rows inside a scroll view, with
 * pull-down refresh and pull-up paging. Each row's button sends a follow request. loadDataTask
 * posts a fanslist request for the current page, appends the parsed items to myFansItems and
 * records the server's page and page_total. loadDataToLinear then inflates rows only for items
 * that have no row yet. Tapping an avatar opens PersonCenter for that user. A follow click flips
 * the button's label and background at once and runs addfans, which reports the server's return
 * code in a toast.
 */
package com.raltedex.activity;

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

public class MyFans extends BaseActivity {
	private List<MyFansItems> myFansItems;
	private AsyncImageLoader asyncImageLoader;
	private LinearLayout fansList;
	private TryRefreshableView rv;
	private ScrollView sv;
	private ImageButton myfans_back;
	private Button fans_follow;
	/**
	 * Page number sent with the next fanslist request; presentPage and page_total echo the page
	 * block of the last response and decide whether paging continues.
	 */
	private int page = 1;
	private int presentPage;
	private int page_total;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myfans);

		myfans_back = (ImageButton) findViewById(R.id.myfans_back);
		myfans_back.setOnClickListener(new myfans_backOnClickLintener());

		fansList = (LinearLayout) findViewById(R.id.fansList);
		sv = (ScrollView) findViewById(R.id.ScrollViewSv);
		rv = (TryRefreshableView) this.findViewById(R.id.RefreshableRV);
		rv.type = 0;

		rv.sv = sv;
		rv.mfooterView = findViewById(R.id.tryrefresh_footer);
		rv.mfooterViewText = (TextView) findViewById(R.id.tryrefresh_footer_text);
		rv.setRefreshListener(new TryRefreshableView.RefreshListener() {
			@Override
			public void onRefresh() {
				// state 4: the header or footer is refreshing
				if (rv.mRefreshState == 4) {
					// A header refresh starts over: the items and rows are emptied, so
					// loadDataToLinear rebuilds from row 0.
					page = 1;
					if (myFansItems != null) {
						myFansItems.clear();
					}
					fansList.removeAllViews();
					new loadDataTask().execute();
				} else if (rv.mfooterRefreshState == 4) {
					// Example: after page 2 of 3 loads, presentPage is 2, so page becomes 3 and
					// loads; once presentPage is 3, the toast shows and the footer is released
					// without a request.
					if (presentPage < page_total) {
						page++;
						new loadDataTask().execute();
					} else {
						Toast.makeText(MyFans.this, "已经是最后一页了", Toast.LENGTH_LONG).show();
						rv.finishRefresh();
					}
				}
			}
		});

		asyncImageLoader = new AsyncImageLoader(this);

		new loadDataTask().execute();

	}

	public class loadDataTask extends AsyncTask<String, Void, Integer> {

		private static final int STATE_ERROR = 0;
		private static final int STATE_FINISH = 1;
		private static final int STATE_FAIL = -1;

		private JSONObject jsonObject;
		private Dialog dialog;

		@SuppressWarnings("deprecation")
		@Override
		protected void onPreExecute() {
			try {
				// Cancels the previous shared task so the newest load wins; the empty catch lets
				// this one start even if that call throws.
				currentTask.cancel(true);
			} catch (Exception e) {
			}
			currentTask = this;
			// The loading dialog is shown only when a network is connected, which is why
			// onPostExecute checks it for null before dismissing.
			if (NetworkManager.isNetworkConnected(getApplicationContext())) {
				dialog = new RaltedexMessage(MyFans.this)
						.showLoading("正在加载中...");
			}
		}

		@Override
		protected Integer doInBackground(String... params) {

			JSONObject req = new JSONObject();

			try {
				req.put("act", "fanslist");
				req.put("uid", raltedexApp.getUser_id());
				req.put("pwd", raltedexApp.getUser_pwd());
				req.put("email", raltedexApp.getUser_name());
				req.put("page", page);

				jsonObject = JSONReader.readJSON(getApplicationContext(),
						raltedexApp.getConfig().getProperty("server_url"),
						req.toString(), true);
				if (jsonObject == null)
					return STATE_FAIL;
				if (jsonObject != null) {
					JSONObject jsonpage = jsonObject.getJSONObject("page");
					presentPage = jsonpage.getInt("page");
					page_total = jsonpage.getInt("page_total");

					// With no item array the task still succeeds; onPostExecute sees the same null
					// item and shows the no-fans toast instead of rows.
					if (jsonObject.isNull("item"))
						return STATE_FINISH;
					JSONArray jsonitem = jsonObject.getJSONArray("item");

					if (myFansItems == null)
						myFansItems = new ArrayList<MyFansItems>();
					// A bad element stops the loop but keeps the items added before it, and the
					// task still returns STATE_FINISH.
					try {
						for (int i = 0; i < jsonitem.length(); i++) {
							JSONObject jsonObject2 = (JSONObject) jsonitem
									.opt(i);
							MyFansItems item = new MyFansItems(jsonObject2);
							myFansItems.add(item);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return STATE_FINISH;
			} catch (Exception e) {
			}
			return STATE_ERROR;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Integer result) {

			try {
				// 关闭对话框
				if (null != dialog) {
					dialog.dismiss();
				}

				if (null == result) {
					Toast.makeText(getApplicationContext(), R.string.net_error,
							Toast.LENGTH_LONG).show();
				} else {
					switch (result) {
					case STATE_ERROR:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!",
								Toast.LENGTH_LONG).show();
						rv.finishRefresh();
						break;
					case STATE_FAIL:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!",
								Toast.LENGTH_LONG).show();
						rv.finishRefresh();
						break;
					case STATE_FINISH:
						if (!jsonObject.isNull("item")) {
							loadDataToLinear();
							rv.finishRefresh();// 记得设置刷新状态为完成
						} else {
							Toast.makeText(MyFans.this, "您暂时还未有粉丝", Toast.LENGTH_SHORT).show();
							rv.finishRefresh();
						}

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 加载数据
	 */
	@SuppressWarnings("deprecation")
	private void loadDataToLinear() {
		if (myFansItems.size() != 0) {
			LayoutInflater inflater1 = this.getLayoutInflater();
			// Starting at the current child count adds rows only for new items: with 10 rows shown
			// and 20 items after page 2, indexes 10 to 19 are inflated.
			for (int i = fansList.getChildCount(); i < myFansItems.size(); i++) {
				View out = new View(this);
				View rowView1 = inflater1.inflate(R.layout.myfansitems, null);

				LinearLayout ImageBox = (LinearLayout) rowView1
						.findViewById(R.id.ImageBox);
				ImageView fans_avatar = (ImageView) rowView1
						.findViewById(R.id.fans_avatar);

				String Img1 = myFansItems.get(i).getUser_avatar();
				// The tag serves as the image cache key and as the lookup key in the callback, so
				// a late image lands on the view whose tag matches; the click handler strips the
				// prefix to get the uid back.
				String imageWithTag1 = "fans_avatar"
						+ myFansItems.get(i).getUid();
				fans_avatar.setTag(imageWithTag1);
				Drawable cachedImage1 = asyncImageLoader.loadDrawable(
						imageWithTag1, Img1, new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable,
									String imageWithTag) {
								ImageView imageViewByTAG = (ImageView) ImageBox
										.findViewWithTag(imageWithTag);
								if (imageViewByTAG != null
										&& imageDrawable != null) {
									imageViewByTAG
											.setImageDrawable(imageDrawable);
								}
							}
						});
				// On a cache miss the placeholder shows until the callback delivers an image.
				if (cachedImage1 == null) {
					fans_avatar.setImageResource(R.drawable.nopic);
				} else {
					fans_avatar.setImageDrawable(cachedImage1);
				}
				fans_avatar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String id = v.getTag().toString()
								.replace("fans_avatar", "");
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(),
								PersonCenter.class);
						// The uid goes out as a string extra taken from the tag, not as an int.
						intent.putExtra("user_id", id);
						startActivity(intent);
					}
				});

				TextView fans_name = (TextView) rowView1
						.findViewById(R.id.fans_name);
				fans_name.setText(myFansItems.get(i).getUser_name());

				TextView fans_count = (TextView) rowView1
						.findViewById(R.id.fans_count);
				fans_count.setText("粉丝数  " + myFansItems.get(i).getFans() + " 人");
				if(myFansItems.get(i).getIntroduce()!= null){
					TextView fans_introduce = (TextView) rowView1
							.findViewById(R.id.fans_introduce);
					fans_introduce.setText(String.valueOf(myFansItems.get(i).getIntroduce()));
				}

				fans_follow = (Button) rowView1.findViewById(R.id.fans_follow);
				// The plain tag is the item's index in myFansItems; the keyed tag R.id.fans_follow
				// is set later by clicks. An is_follow value other than 0 or 1 leaves the button
				// as inflated.
				fans_follow.setTag(((Integer) i));
				if (myFansItems.get(i).getIs_follow() == 0) {
					fans_follow.setText("加关注");
					fans_follow.setBackgroundResource(R.drawable.ico_gz_a);
				} else if (myFansItems.get(i).getIs_follow() == 1) {
					fans_follow.setText("取消关注");
					fans_follow.setBackgroundResource(R.drawable.ico_gz_c);
				}
				fans_follow.setOnClickListener(new fans_followOnClickListener());

				fansList.addView(rowView1);
			}
		} else {
			Toast.makeText(this, "您暂时还未有粉丝", Toast.LENGTH_SHORT).show();
		}
	}

	class myfans_backOnClickLintener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}

	class fans_followOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int guanzhuuid = (Integer) v.getTag();
			int guanzhuUid = myFansItems.get(guanzhuuid).getUid();

			// This listener does not change is_follow in myFansItems, so the keyed tag records
			// whether the button shows the opposite of it. When the tag is unset or FALSE, the
			// click flips the display and sets it TRUE; when it is TRUE, the click restores the
			// display and sets it FALSE. Example with is_follow 0: the first click shows ico_gz_c,
			// the second ico_gz_a. Every click sends a followuser request.
			if (!Boolean.TRUE.equals(v.getTag(R.id.fans_follow))) {
				if (myFansItems.get(guanzhuuid).getIs_follow() == 0) {
					new addfans().execute(guanzhuUid);
					v.setBackgroundResource(R.drawable.ico_gz_c);
					((TextView) v).setText("取消关注");
					v.setTag(R.id.fans_follow, Boolean.TRUE);
				} else if (myFansItems.get(guanzhuuid).getIs_follow() == 1) {
					new addfans().execute(guanzhuUid);
					v.setBackgroundResource(R.drawable.ico_gz_a);
					((TextView) v).setText("加关注");
					v.setTag(R.id.fans_follow, Boolean.TRUE);
				}

			} else {
				if (myFansItems.get(guanzhuuid).getIs_follow() == 0) {
					new addfans().execute(guanzhuUid);
					v.setBackgroundResource(R.drawable.ico_gz_a);
					((TextView) v).setText("加关注");
					v.setTag(R.id.fans_follow, Boolean.FALSE);
				} else if (myFansItems.get(guanzhuuid).getIs_follow() == 1) {
					new addfans().execute(guanzhuUid);
					v.setBackgroundResource(R.drawable.ico_gz_c);
					((TextView) v).setText("取消关注");
					v.setTag(R.id.fans_follow, Boolean.FALSE);
				}
			}
		}
	}

	public class addfans extends AsyncTask<Integer, Void, Integer> {
		private static final int STATE_ERROR = 0;
		private static final int STATE_FINISH = 1;
		private static final int STATE_FAIL = -1;

		private int returnResult;

		@Override
		protected Integer doInBackground(Integer... guanzhuUid) {
			int aa = guanzhuUid[0];
			JSONObject req = new JSONObject();

			try {
				req.put("act", "followuser");
				req.put("pwd", raltedexApp.getUser_pwd());
				req.put("uid", aa);
				req.put("email", raltedexApp.getUser_name());

				JSONObject jsonObject = JSONReader.readJSON(
						getApplicationContext(), raltedexApp.getConfig()
								.getProperty("server_url"), req.toString(),
						true);
				// A null response makes getInt throw and yields STATE_ERROR; otherwise the
				// server's return code is kept, and onPostExecute treats only 1 as success.
				returnResult = jsonObject.getInt("return");

				return STATE_FINISH;
			} catch (Exception e) {
			}
			return STATE_ERROR;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Integer result) {

			try {

				if (null == result) {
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
						if (returnResult == 1) {
							Toast.makeText(MyFans.this, "操作成功", Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(MyFans.this, "操作失败", Toast.LENGTH_SHORT)
									.show();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
