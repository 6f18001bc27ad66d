/*
 * Shows the fans of the user whose id arrives as the "uid" intent extra (0 when absent), fetched
 * page by page from the configured server_url as JSON. loadDataTask sends a fanslist request built
 * from the shared page counter, appends the parsed MyFansItems to myFansItems and records
 * presentPage and page_total; back on the UI thread, loadDataToLinear inflates rows only for items
 * that have no row yet in fansList. Pulling down clears both the list and the views and restarts
 * at page 1, while pulling the footer advances page only while presentPage is below page_total.
 * Each row's follow button starts an addfans task that sends followuser for that fan and toggles
 * the button's label and background.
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

public class UserFans extends BaseActivity {

	private ImageButton myfans_back;
	private TextView fans_layout_top_text;
	private int uid;
	/**
	 * Page number sent in the next fanslist request; reset to 1 on refresh and incremented before
	 * a footer load.
	 */
	private int page = 1;
	/**
	 * Taken from the server's page object, so the footer check compares what the server reported
	 * rather than the local counter.
	 */
	private int presentPage;// 当前页数
	private int page_total;// 总页数
	private LinearLayout fansList;// 数据集合的linear
	private AsyncImageLoader asyncImageLoader;// 异步图片加载
	private TryRefreshableView rv;
	private ScrollView sv;
	private Button fans_follow;

	/**
	 * Created lazily by the first response that carries an "item" array and then only appended to
	 * or cleared, so it accumulates all pages loaded since the last refresh.
	 */
	private List<MyFansItems> myFansItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.myfans);
		Intent intent = this.getIntent();
		uid = intent.getIntExtra("uid", 0);

		fans_layout_top_text = (TextView) this
				.findViewById(R.id.fans_layout_top_text);
		fans_layout_top_text.setText("他的粉丝");

		myfans_back = (ImageButton) this.findViewById(R.id.myfans_back);
		myfans_back.setOnClickListener(new myfans_backOnClickLintener());

		fansList = (LinearLayout) this.findViewById(R.id.fansList);
		sv = (ScrollView) this.findViewById(R.id.ScrollViewSv);
		rv = (TryRefreshableView) findViewById(R.id.RefreshableRV);
		rv.type = 0;
		rv.sv = sv;
		rv.mfooterView = findViewById(R.id.tryrefresh_footer);
		rv.mfooterViewText = (TextView) findViewById(R.id.tryrefresh_footer_text);

		rv.setRefreshListener(new TryRefreshableView.RefreshListener() {
			@Override
			public void onRefresh() {
				// 4: 正在刷新
				if (rv.mRefreshState == 4) {
					// The list and views are cleared before the task runs so page 1 results do not
					// stack on the previous rows; loadDataToLinear's start index then falls back
					// to 0.
					page = 1;
					if (myFansItems != null) {
						myFansItems.clear();
					}
					fansList.removeAllViews();
					new loadDataTask().execute();
				} else if (rv.mfooterRefreshState == 4) {
					// For example, with presentPage 2 and page_total 3, page becomes 3 and loads
					// once more; at 3 of 3 only the toast is shown and the footer is reset.
					if (presentPage < page_total) {
						page++;
						new loadDataTask().execute();
					} else {
						Toast.makeText(UserFans.this, "已经是最后一页了",
								Toast.LENGTH_LONG).show();
						rv.finishRefresh();
					}
				}
			}
		});
		asyncImageLoader = new AsyncImageLoader(UserFans.this);
		new loadDataTask().execute();

	}

	// 页面返回

	class myfans_backOnClickLintener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}

	}

	// 数据加载完成给给布局填充数据

	private void loadDataToLinear() {
		if (myFansItems.size() != 0) {
			LayoutInflater myfanItems = UserFans.this.getLayoutInflater();
			// Starting at the current child count renders only new items: with 10 rows shown and
			// 20 items after page 2, the loop builds rows 10 to 19.
			for (int i = fansList.getChildCount(); i < myFansItems.size(); i++) {
				View EachOnconvertView = myfanItems.inflate(
						R.layout.myfansitems, null);
				final LinearLayout ImageBox = (LinearLayout) EachOnconvertView
						.findViewById(R.id.ImageBox);
				// 创建每个item的头像
				ImageView fans_avatar = (ImageView) EachOnconvertView
						.findViewById(R.id.fans_avatar);
				String Img1 = myFansItems.get(i).getUser_avatar();
				// The tag both links the view to the asynchronous image callback and carries the
				// fan's uid; for uid 42 it is "user_avatar42", and the click handler strips the
				// prefix to pass "42" as the "user_id" extra.
				String imageWithTag1 = "user_avatar"
						+ myFansItems.get(i).getUid();
				fans_avatar.setTag(imageWithTag1);
				// A non-null return is shown at once; otherwise the nopic placeholder stays until
				// the callback delivers a drawable, which is applied by looking the view up by tag
				// inside this row's ImageBox and is skipped if no view with that tag is found.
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
				if (cachedImage1 == null) {
					fans_avatar.setImageResource(R.drawable.nopic);
				} else {
					fans_avatar.setImageDrawable(cachedImage1);
				}
				fans_avatar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						String id = view.getTag().toString()
								.replace("user_avatar", "");
						Intent personIntent = new Intent();
						personIntent.setClass(getApplicationContext(),
								PersonCenter.class);
						personIntent.putExtra("user_id", id);
						startActivity(personIntent);
					}
				});
				// 创建每个item的头像结束
				// 创建每个item的标题内容

				TextView fans_name = (TextView) EachOnconvertView
						.findViewById(R.id.fans_name);
				fans_name
				.setText(myFansItems.get(i).getUser_name());
				TextView fans_count = (TextView) EachOnconvertView
						.findViewById(R.id.fans_count);
				fans_count
						.setText("粉丝"
								+ String.valueOf(myFansItems.get(i).getFans())
								+ "人");
				if (myFansItems.get(i).getIntroduce() != null) {
					TextView fans_introduce = (TextView) EachOnconvertView
							.findViewById(R.id.fans_introduce);
					fans_introduce
							.setText(String.valueOf(myFansItems.get(i).getIntroduce()));
				}

				// 添加关注

				fans_follow = (Button) EachOnconvertView.findViewById(R.id.fans_follow);
				// The row position is stored so the click listener can index myFansItems; the
				// fans_follow field itself ends up holding only the last row's button.
				fans_follow.setTag(i);
				// 如果是已经加过关注的就显示为取消关注
				if (myFansItems.get(i).getIs_follow() == 0) {
					fans_follow.setText("加关注");
					fans_follow
							.setBackgroundResource(R.drawable.ico_gz_a);
				} else if (myFansItems.get(i).getIs_follow() == 1) {
					fans_follow.setText("取消关注");
					fans_follow
							.setBackgroundResource(R.drawable.ico_gz_c);
				}
				fans_follow.setOnClickListener(new fans_followOnClickListener());

				// 添加关注结束

				fansList.addView(EachOnconvertView);
			}

		} else {
			Toast.makeText(UserFans.this, "您暂时还未有粉丝", Toast.LENGTH_SHORT)
					.show();
		}
	}

	// 解析json数据

	public class loadDataTask extends AsyncTask<String, Void, Integer> {

		private static final int STATE_FAIL = -1;
		private static final int STATE_ERROR = 0;
		private static final int STATE_FINISH = 1;
		private JSONObject jsonObject;
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			try {
				// Whatever task currentTask holds is cancelled and any exception from that call is
				// ignored, then this task takes its place.
				currentTask.cancel(true);
			} catch (Exception e) {
			}
			currentTask = this;
			if (NetworkManager
					.isNetworkConnected(getApplicationContext())) {
				// The loading dialog is created only when a network is connected, so onPostExecute
				// dismisses it only in that case.
				RaltedexMessage raltedexMessage = new RaltedexMessage(UserFans.this);
				dialog = raltedexMessage.showLoading("正在加载中...");
			}

		}

		@Override
		protected Integer doInBackground(String... params) {
			JSONObject req = new JSONObject();
			try {
				req.put("act", "fanslist");
				req.put("uid", uid);
				req.put("pwd", raltedexApp.getUser_pwd());
				req.put("email", raltedexApp.getUser_name());
				req.put("page", page);
				jsonObject = JSONReader.readJSON(getApplicationContext(),
						raltedexApp.getConfig().getProperty("server_url"),
						req.toString(), true);

				// A null response skips parsing and yields STATE_FAIL; an exception anywhere here,
				// such as a response without a page object, ends in STATE_ERROR.
				if (jsonObject != null) {
					JSONObject jsonpage = jsonObject.getJSONObject("page");
					presentPage = jsonpage.getInt("page");
					page_total = jsonpage.getInt("page_total");
					// A null or absent "item" leaves myFansItems untouched, and onPostExecute then
					// shows the no-fans toast instead of rendering.
					if (!jsonObject.isNull("item")) {
						JSONArray jsonitem = jsonObject.getJSONArray("item");
						if (myFansItems == null) {
							myFansItems = new ArrayList<MyFansItems>();
						}

						for (int i = 0; i < jsonitem.length(); i++) {
							JSONObject jsonItem = (JSONObject) jsonitem.opt(i);
							MyFansItems item = new MyFansItems(jsonItem);
							myFansItems.add(item);
						}
					}
				}

				// 返回服务器执行结果
				return jsonObject != null ? STATE_FINISH : STATE_FAIL;
			} catch (Exception e) {
				e.printStackTrace();
			}

			return STATE_ERROR;
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				if (dialog != null) {
					dialog.dismiss();
				}
				// The header or footer is reset before the result is examined, so it stops
				// spinning whatever the outcome.
				rv.finishRefresh();
				if (result == null) {
					Toast.makeText(getApplicationContext(),
							R.string.net_error, Toast.LENGTH_LONG).show();
				} else {
					switch (result) {
					case STATE_FINISH:

						// Rows are built only when this response had items, which also guarantees
						// myFansItems exists when loadDataToLinear reads it.
						if (!jsonObject.isNull("item")) {
							loadDataToLinear();
						} else {
							Toast.makeText(UserFans.this, "您暂时还未有粉丝",
									Toast.LENGTH_SHORT).show();
						}

						break;

					case STATE_ERROR:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!",
								Toast.LENGTH_LONG).show();
						break;
					case STATE_FAIL:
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

	class fans_followOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int guanzhuuid = (Integer)v.getTag();
			int guanzhuUid = myFansItems.get(guanzhuuid).getUid();
			// The label is compared with the stored is_follow, which this screen never updates:
			// when they agree (is_follow 0 and label 加关注) the button moves away from the stored
			// state, and when they disagree because an earlier click already flipped it, it moves
			// back. Either way the label toggles and a followuser request is sent; is_follow
			// values other than 0 or 1 do nothing.
			if ((myFansItems.get(guanzhuuid).getIs_follow() == 0) == "加关注".equals(((TextView) v).getText().toString())) {
				if (myFansItems.get(guanzhuuid).getIs_follow() == 0) {
					new addfans((TextView) v).execute(guanzhuUid);
					v.setBackgroundResource(R.drawable.ico_gz_c);
					((TextView) v).setText("取消关注");
				} else if (myFansItems.get(guanzhuuid).getIs_follow() == 1) {
					new addfans((TextView) v).execute(guanzhuUid);
					v.setBackgroundResource(R.drawable.ico_gz_a);
					((TextView) v).setText("加关注");
				}
			} else {
				if (myFansItems.get(guanzhuuid).getIs_follow() == 0) {
					new addfans((TextView) v).execute(guanzhuUid);
					v.setBackgroundResource(R.drawable.ico_gz_a);
					((TextView) v).setText("加关注");
				} else if (myFansItems.get(guanzhuuid).getIs_follow() == 1) {
					new addfans((TextView) v).execute(guanzhuUid);
					v.setBackgroundResource(R.drawable.ico_gz_c);
					((TextView) v).setText("取消关注");
				}
			}
		}
	}

	public class addfans extends AsyncTask<Integer, Void, Integer> {

		private static final int STATE_FAIL = -1;
		private static final int STATE_ERROR = 0;
		private static final int STATE_FINISH = 1;
		/**
		 * Value of the response's "return" field; 1 produces the success toast and anything else
		 * the failure toast.
		 */
		private int returnResult;
		private TextView button;

		/**
		 * The button is kept so a failed request can revert the label that the click listener
		 * already changed.
		 */
		public addfans(TextView button) {
			this.button = button;
		}

		@Override
		protected Integer doInBackground(Integer... guanzhuUid) {
			int guanzhuUid_temp = guanzhuUid[0];
			JSONObject req = new JSONObject();
			try {
				req.put("act", "followuser");
				req.put("pwd", raltedexApp.getUser_pwd());
				req.put("uid", guanzhuUid_temp);
				req.put("email", raltedexApp.getUser_name());
				JSONObject jsonObject = JSONReader.readJSON(
						getApplicationContext(), raltedexApp.getConfig()
								.getProperty("server_url"), req.toString(),
						true);
				// A null response throws here and is reported as STATE_ERROR.
				returnResult = jsonObject.getInt("return");

				// 返回服务器执行结果
				return STATE_FINISH;
			} catch (Exception e) {
				e.printStackTrace();
			}

			return STATE_ERROR;
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				if (result == null) {
					Toast.makeText(getApplicationContext(),
							R.string.net_error, Toast.LENGTH_LONG).show();
				} else {
					switch (result) {
					case STATE_FINISH:
						if (returnResult == 1) {
							Toast.makeText(UserFans.this,
									"操作成功", Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(UserFans.this,
									"操作失败", Toast.LENGTH_SHORT)
									.show();
						}
						break;
					case STATE_ERROR:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!",
								Toast.LENGTH_LONG).show();
						// 请求失败，恢复按钮
						if ("加关注".equals(button.getText().toString())) {
							button.setBackgroundResource(R.drawable.ico_gz_c);
							button.setText("取消关注");
						} else {
							button.setBackgroundResource(R.drawable.ico_gz_a);
							button.setText("加关注");
						}
						break;
					case STATE_FAIL:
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
