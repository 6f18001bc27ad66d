/*
 * Shows a paged list of shop goods, filtered by the current city, the catalog from the cate_id
 * extra, an optional search key and an optional merchant. A PullToRefresh wrapper drives loading:
 * a header pull clears the list and asks for page 1, and a footer pull asks for the next page.
 * Each load runs in LoadNearByGoodsesTask, which replaces the running task, appends its results
 * and records the total page count that bounds later footer pulls. A timer can rotate news titles
 * into a switcher; it is cancelled when a load starts or the screen stops.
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

import com.raltedex.adapter.BindECShopGoodsListAdapter;
import com.raltedex.entity.FHashMap;
import com.raltedex.entity.Goods;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.JSONReader;
import com.raltedex.ye.PullToRefresh;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ECShopActivity extends TabBaseActivity {
	private WebView adView;
	private ListView list;
	private List<Goods> goodslist;
	private BindECShopGoodsListAdapter adapter;
	/**
	 * 1-based page number sent with the next request; reset to 1 on a header refresh and raised by
	 * one on each footer pull that loads.
	 */
	private int page = 1;
	/**
	 * Total page count from the last successful response's page_total; it stays 0 until a load
	 * succeeds, so any footer pull before that reports the last page.
	 */
	private int totalPage;
	private FHashMap pageInfo;
	private PullToRefresh pull;
	private ImageView goods_empty_pic;
	private TextView goods_empty_txt;
	private int is_end = 0;
	private String cate_keyword = "";
	private static final int cate_requestCode = 1;
	private static final int city_requestCode = 2;
	private TextView cate_title;
	private TextView city_button;
	private TextView classify_button;
	/**
	 * Index into the app's news list of the title shown last; it wraps to 0 past the end.
	 */
	private int currentNewsIdx = 0;
	private Button back_btn;
	private TextSwitcher notification;
	private FHashMap currentNews;
	private Timer timer;
	private boolean timerrunned = false;
	private ImageView login;
	private ImageView avatar;
	private Handler timerHandler;
	private String key;
	/**
	 * Non-zero when the screen lists a single merchant's goods; it is sent as merchant_id, and 0
	 * otherwise.
	 */
	private int merchant_id = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.goods_list);
		tab_btn_index = R.id.tab_home;

		super.initToolBar();
		if (getIntent().getStringExtra("key") != null) {
			key = getIntent().getStringExtra("key");
		}

		goods_empty_pic = (ImageView) findViewById(R.id.goods_empty_pic);
		goods_empty_txt = (TextView) findViewById(R.id.goods_empty_txt);
		goods_empty_txt.setText("未找到相关的商城商品");
		goods_empty_pic.setVisibility(View.GONE);
		goods_empty_txt.setVisibility(View.GONE);
		cate_title = (TextView) findViewById(R.id.cate_title);
		// The title comes from cate_name only when a non-zero cate_id was passed.
		if (getIntent().getIntExtra("cate_id", 0) == 0) {
			cate_title.setText("商品列表");
		} else {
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
				intent.setClass(ECShopActivity.this, CateListActivity.class);
				intent.putExtra("cate_type", 1);
				startActivity(intent);
				// Finishing here makes the category picker replace this screen in the back stack
				// rather than return to it.
				ECShopActivity.this.finish();
			}
		});

		if (getIntent().getIntExtra("merchant_id", 0) != 0) {
			merchant_id = getIntent().getIntExtra("merchant_id", 0);
			// Category browsing is hidden when listing a single merchant.
			classify_button.setVisibility(View.GONE);
		}

		list = (ListView) findViewById(R.id.list);
		goodslist = new ArrayList<Goods>();
		adapter = new BindECShopGoodsListAdapter(this, goodslist, list);

		ScrollView scroll_all = (ScrollView) findViewById(R.id.scroll_all);
		LinearLayout layout_inner = (LinearLayout) findViewById(R.id.layout_inner);

		// The list sits inside a ScrollView, so pulls are handled on the scroll view and the
		// list's height is set from its children after each data change.
		pull = new PullToRefresh(scroll_all, layout_inner, this);

		pull.setOnHeaderUpdatingListener(new PullToRefresh.OnUpdatingListener() {
			@Override
			public void onHeaderUpdating(PullToRefresh puller) {
				// The list must be cleared before loading because the task appends its results;
				// without this a refresh would duplicate items.
				goodslist.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				new LoadNearByGoodsesTask().execute();
			}

			@Override
			public void onFooterUpdating(PullToRefresh puller) {
				// Example: with totalPage 3 and page 3, 4 > 3, so no request is made and the
				// footer is marked complete; with page 2, page becomes 3 and that page loads.
				if ((page + 1) > totalPage) {
					Toast.makeText(ECShopActivity.this, "已经是最后一页", Toast.LENGTH_SHORT).show();
					pull.setFooterUpdatingComplete();
				} else {
					page++;
					new LoadNearByGoodsesTask().execute();
				}
			}
		});
		PullToRefresh.setListViewHeightBasedOnChildren(list);

		// The chosen catalog is stored in app-wide state, which the task reads when it builds each
		// request.
		raltedexApp.setCurCatalogId(this.getIntent().getIntExtra("cate_id", 0));
		raltedexApp.getSysCfg().setNewcatalog_id(0);

		list.setAdapter(adapter);
		pull.reload();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result code of 1 is acted on, and only for the city picker: the chosen city is
		// stored app-wide and the list is reloaded.
		if (resultCode == 1) {
			switch (requestCode) {
			case city_requestCode:
				if (data != null)
				{
					raltedexApp.setCurCityId(data.getIntExtra("city_id", 0));
					pull.reload();
				}

				break;
			}
		}
	}

	/**
	 * Loads one page of goods. It returns STATE_FINISH after parsing the items and paging info,
	 * and STATE_ERROR (0) otherwise, including when the reader returns null or parsing throws.
	 */
	class LoadNearByGoodsesTask extends AsyncTask<String, Void, Integer> {
		private static final int STATE_ERROR = 0;
		private static final int STATE_FINISH = 1;

		private Dialog dialog;
		private Collection<? extends Goods> loaded;

		@Override
		protected void onPreExecute() {
			try {
				// Asks the previous load to stop so that the newest one drives the list; the catch
				// covers the case where no task has been set yet.
				currentTask.cancel(true);
			} catch (Exception e) {
			}
			currentTask = this;
		}

		@Override
		protected Integer doInBackground(String... params) {

			JSONObject req = new JSONObject();
			Integer status = 0;
			try {
				// Stops the news ticker; timer is null if no ticker was started, and the catch
				// absorbs that.
				timer.cancel();
			} catch (Exception ex) {
			}
			try {

				req.put("act", "goodslist");
				req.put("city_id", raltedexApp.getCurCityId());
				req.put("catalog_id", raltedexApp.getCurCatalogId());
				req.put("page", page);
				req.put("email", raltedexApp.getUser_name());
				req.put("pwd", raltedexApp.getUser_pwd());
				// key stays null when no key extra was given.
				req.put("keyword", key);
				req.put("merchant_id", merchant_id);
				req.put("m_latitude", raltedexApp.latitude);
				req.put("m_longitude", raltedexApp.longitude);
				JSONObject jsonObject = JSONReader.readJSON(getApplicationContext(),
						raltedexApp.getConfig().getProperty("server_url"), req.toString(), true);
				if (jsonObject == null) {
					return status;
				}

				loaded = JSONReader.jsonToListGoods(jsonObject.getJSONArray("item"));
				// pageInfo is a shared field, written here on the worker thread and read on the UI
				// thread in onPostExecute.
				pageInfo = JSONReader.jsonToMap((JSONObject) jsonObject.get("page"));
				status = STATE_FINISH;

			} catch (Exception e) {
				e.printStackTrace();
			}
			return status;
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				if (dialog != null) {
					dialog.dismiss();
				}
				if (result == null) {
					Toast.makeText(getApplicationContext(), R.string.net_error, Toast.LENGTH_LONG).show();

				} else
					switch (result) {
					case STATE_ERROR:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG).show();
						pull.finshRefresh();
						break;
					case STATE_FINISH:
						// Results are appended, so page n+1 extends page n; the empty view shows
						// only when the whole list is still empty after this step.
						goodslist.addAll(loaded);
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
						// This throws if page_total is missing or not numeric; the outer catch
						// then swallows it after the list has already been updated, and
						// finshRefresh is skipped.
						totalPage = Integer.valueOf(pageInfo.get("page_total").toString());

						pull.finshRefresh();

						break;
					}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Schedules a ticker only when the app's news list is non-empty; it fires at once and then
	 * every 5000 ms. Each tick advances the index on the timer thread and posts a message, so the
	 * handler updates the switcher on the thread that created it. Example: with 3 news items the
	 * index runs 1, 2, 0, 1, so the first title shown is at index 1.
	 */
	private void startTimer() {
		if (raltedexApp.getRaltedexNewsList().size() > 0) {
			timer = new Timer();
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
					if (currentNewsIdx + 1 >= raltedexApp.getRaltedexNewsList().size()) {
						currentNewsIdx = 0;
					} else {
						currentNewsIdx++;
					}

					currentNews = (FHashMap) raltedexApp.getRaltedexNewsList().get(currentNewsIdx);

					Message message = new Message();
					timerHandler.sendMessage(message);
				}
			}, 0, 5000);
		}
		// This is set even when no timer was created.
		timerrunned = true;
	}

	@Override
	protected void onRestart() {
		// Re-reads the key extra before the screen becomes visible again; a null extra leaves the
		// previous key in place.
		if (getIntent().getStringExtra("key") != null) {
			key = getIntent().getStringExtra("key");
		}
		super.onRestart();
	}

	@Override
	protected void onStart() {
		if (getIntent().getStringExtra("key") != null) {
			key = getIntent().getStringExtra("key");
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		try {
			// timer is null when startTimer never created one, and the catch covers that case.
			timer.cancel();
		} catch (Exception e) {

		}
		super.onStop();
	}

}
