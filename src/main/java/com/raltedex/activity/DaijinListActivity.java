/*
 * Shows a paged list fetched from the server with the "daijinlist" action, filtered by the current
 * city and catalog, an optional keyword and an optional merchant, and refreshed by pull gestures.
 * Each load runs in LoadNearByGoodsesTask, which reads the shared page counter and filters, posts
 * a JSON request, and appends the parsed items to goodslist on the UI thread. The page metadata it
 * stores sets totalPage, which the footer gesture checks before asking for the next page. A
 * separate timer can rotate a news title every five seconds, and onStop cancels it.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.adapter.BindDaijinListAdapter;
import com.raltedex.entity.FHashMap;
import com.raltedex.entity.Goods;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.JSONReader;
import com.raltedex.ye.PullToRefresh;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class DaijinListActivity extends TabBaseActivity {
	private static final int cate_requestCode = 0x01;
	private static final int city_requestCode = 0x02;

	private PullToRefresh pull;
	private ListView list;
	/**
	 * Page metadata from the last successful response; only its "page_total" entry is read here,
	 * to set totalPage.
	 */
	private FHashMap pageInfo;
	private FHashMap currentNews;
	/**
	 * Backing list shared with the adapter; it is only changed on the UI thread, followed by
	 * notifyDataSetChanged.
	 */
	private List<Goods> goodslist;
	private BindDaijinListAdapter adapter;
	private TextSwitcher notification;
	private Timer timer;
	private Handler timerHandler;

	private WebView adView;
	private int currentNewsIdx = 0;
	private boolean timerrunned = false;
	private String key = "";
	private int merchant_id = 0;

	private Button back_btn;
	private ImageView goods_empty_pic;
	private TextView goods_empty_txt;
	private TextView cate_title;
	private TextView classify_button;
	private TextView city_button;
	private ImageView login;
	private int totalPage;
	/* 初始加载数据 */
	private int page = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_list);
		tab_btn_index = R.id.tab_home;
		initToolBar();
		if (getIntent().getStringExtra("key") != null)
			key = getIntent().getStringExtra("key");

		goods_empty_pic = (ImageView) findViewById(R.id.goods_empty_pic);
		goods_empty_txt = (TextView) findViewById(R.id.goods_empty_txt);
		goods_empty_txt.setText("未找到相关的代金券");
		goods_empty_pic.setVisibility(View.GONE);
		goods_empty_txt.setVisibility(View.GONE);
		cate_title = (TextView) findViewById(R.id.cate_title);
		if (getIntent().getIntExtra("cate_id", 0) == 0) {
			cate_title.setText("代金劵列表");
		}else {
			cate_title.setText(getIntent().getStringExtra("cate_name"));
		}
		
		
		back_btn = (Button) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		classify_button = (TextView) findViewById(R.id.classify_button);
		classify_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(DaijinListActivity.this, CateListActivity.class);
				intent.putExtra("type", 3);
				startActivity(intent);
				finish();
			}
		});

		// A nonzero merchant_id narrows every request to that merchant and hides the category
		// picker.
		if (getIntent().getIntExtra("merchant_id", 0) != 0) {
			merchant_id = getIntent().getIntExtra("merchant_id", 0);
			classify_button.setVisibility(View.GONE);
		}

		list = (ListView) findViewById(R.id.list);
		goodslist = new ArrayList<Goods>();
		adapter = new BindDaijinListAdapter(this, goodslist, list);
		
		ScrollView view0 = (ScrollView) findViewById(R.id.scroll_all);
		LinearLayout view1 = (LinearLayout) findViewById(R.id.layout_inner);

		pull = new PullToRefresh(view0,view1,this);
		pull.setOnHeaderUpdatingListener(new PullToRefresh.OnUpdatingListener() {

			@Override
			public void onHeaderUpdating(PullToRefresh puller) {

				// A header pull starts over: the list is emptied and page 1 is fetched again.
				goodslist.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				new LoadNearByGoodsesTask().execute();

			}

			@Override
			public void onFooterUpdating(PullToRefresh puller) {
				// With totalPage 3, page 3 stops here with a toast because 4 > 3, while page 2
				// goes on to request page 3.
				if (page + 1 > totalPage) {
					Toast.makeText(DaijinListActivity.this, "已经是最后一页", Toast.LENGTH_SHORT).show();
					pull.setFooterUpdatingComplete();
				} else {
					page += 1;
					new LoadNearByGoodsesTask().execute();
				}
			}
		});
		PullToRefresh.setListViewHeightBasedOnChildren(list);

		// Stores the category id from the intent (0 when absent) in the app-wide state, which
		// doInBackground sends as catalog_id.
		raltedexApp.setCurCatalogId(getIntent().getIntExtra("cate_id", 0));
		raltedexApp.getSysCfg().setNewcatalog_id(0);
		list.setAdapter(adapter);
		new LoadNearByGoodsesTask().execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only a city pick returned with result code 0x01 is handled; the new city goes into app
		// state and the list reloads.
		if (resultCode == 0x01 && requestCode == city_requestCode) {
			if (data == null)
				return;
			int city_id = data.getIntExtra("city_id", 0);
			raltedexApp.setCurCityId(city_id);
			pull.reload();
		}
	}

	class LoadNearByGoodsesTask extends AsyncTask<String, Void, Integer> {

		private static final int STATE_ERROR = 0;
		private static final int STATE_FINISH = 1;
		private Dialog dialog;
		/**
		 * Items from this task are collected here first and merged into goodslist only in
		 * onPostExecute, so the background thread never touches the adapter's list.
		 */
		private List<Goods> loaded = new ArrayList<Goods>();

		@Override
		protected void onPreExecute() {
			// Cancels whatever task is held in currentTask so that only the newest load stays
			// active; any exception, such as none being stored yet, is ignored.
			try {
				currentTask.cancel(true);
			} catch (Exception e) {
			}
			currentTask = this;
		}

		@Override
		protected Integer doInBackground(String... params) {

			JSONObject req = new JSONObject();
			try {
				// Stops the news ticker while loading; the exception from a timer that was never
				// created is swallowed.
				timer.cancel();
			} catch (Exception e) {

			}

			try {
				req.put("act", "daijinlist");
				req.put("city_id", raltedexApp.getCurCityId());
				req.put("catalog_id", raltedexApp.getCurCatalogId());
				req.put("page", page);
				req.put("email", raltedexApp.getUser_name());
				req.put("pwd", raltedexApp.getUser_pwd());
				req.put("keyword", key);
				
				req.put("m_latitude", raltedexApp.latitude);
				req.put("m_longitude", raltedexApp.longitude);
				req.put("merchant_id", merchant_id);

				JSONObject jsonObject = JSONReader.readJSON(
						getApplicationContext(), raltedexApp.getConfig()
								.getProperty("server_url"), req.toString(),
						true);
				// A null reply counts as an error, so onPostExecute can roll the page back.
				if (jsonObject == null)
					return STATE_ERROR;

				loaded.addAll(JSONReader.jsonToListGoods(jsonObject
						.getJSONArray("item")));

				pageInfo = JSONReader.jsonToMap((JSONObject) jsonObject
						.get("page"));

				return STATE_FINISH;

			} catch (Exception ex) {
				ex.printStackTrace();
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
					dialog.dismiss();
					Toast.makeText(getApplicationContext(), R.string.net_error,
							Toast.LENGTH_LONG).show();
				} else {
					switch (result) {
					case STATE_ERROR:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!",
								Toast.LENGTH_LONG).show();
						// Undoes the footer's page increment so the next pull asks for the same
						// page again; page never drops below 1.
						if (page > 1)
							page -= 1;
						pull.finshRefresh();
						break;
					case STATE_FINISH:
						goodslist.addAll(loaded);
						// An empty list after merging shows the empty-state picture and text in
						// place of the list.
						if (goodslist.size() == 0) {
							goods_empty_pic.setVisibility(View.VISIBLE);
							goods_empty_txt.setVisibility(View.VISIBLE);
							list.setVisibility(View.GONE);
						} else {
							goods_empty_pic.setVisibility(View.GONE);
							goods_empty_txt.setVisibility(View.GONE);
							list.setVisibility(View.VISIBLE);
						}
						adapter.notifyDataSetChanged();
						PullToRefresh.setListViewHeightBasedOnChildren(list);
						// page_total is read as a string and parsed, so the footer check uses the
						// server's latest count.
						totalPage = Integer.valueOf(pageInfo.get("page_total").toString());
						pull.finshRefresh();
						break;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private void startTimer() {
		// The timer starts only when there is news to show, but timerrunned is set either way.
		if (raltedexApp.getRaltedexNewsList().size() > 0) {
			timer = new Timer();

			// The Handler is bound to the thread that calls startTimer, so the text switcher is
			// updated there rather than on the timer thread.
			timerHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					notification.setTag(currentNews);
					notification.setText(currentNews.get("title").toString());
				}
			};

			timer.schedule(new TimerTask() {

				@Override
				public void run() {

					// The index wraps around: with 3 news entries, index 2 goes back to 0.
					if (currentNewsIdx + 1 >= raltedexApp.getRaltedexNewsList()
							.size())
						currentNewsIdx = 0;
					else
						currentNewsIdx++;

					currentNews = (FHashMap) raltedexApp.getRaltedexNewsList().get(
							currentNewsIdx);

					Message message = new Message();
					timerHandler.sendMessage(message);

				}
			}, 0, 5 * 1000);
		}
		timerrunned = true;
	}

	@Override
	protected void onRestart() {
		// Re-reads the keyword from the intent, keeping the earlier key when the extra is absent.
		if (getIntent().getStringExtra("key") != null)
			key = getIntent().getStringExtra("key");
		super.onRestart();
	}

	@Override
	protected void onStart() {
		if (getIntent().getStringExtra("key") != null)
			key = getIntent().getStringExtra("key");
		super.onStart();
	}

	@Override
	protected void onStop() {
		try {
			// Cancels the ticker when the activity is no longer visible; an exception from a null
			// timer is ignored.
			timer.cancel();
		} catch (Exception e) {

		}
		super.onStop();
	}

}
