/*
 * Shows a paged list of goods fetched from a server, filtered by the current city, catalog,
 * keyword, location and an optional merchant. onCreate reads the intent extras, wires the back and
 * category buttons, and attaches a pull-to-refresh: a header pull restarts at page 1 and a footer
 * pull moves to the next page, each starting a LoadNearByGoodsesTask. The task builds a JSON
 * request in the background and keeps the returned items and page info. Back on the UI thread it
 * appends the items to goodslist, which the adapter also holds, switches between the list and the
 * empty view, and records totalPage for the next footer check.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.adapter.BindGoodsListAdapter;
import com.raltedex.entity.FHashMap;
import com.raltedex.entity.Goods;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.JSONReader;
import com.raltedex.ye.PullToRefresh;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONObject;

/**
 * 商品列表
 * 
 */
public class GoodsListActivity extends TabBaseActivity {
	private BindGoodsListAdapter adapter;
	private Button back_btn;
	private List<Goods> goodslist;
	private FHashMap pageInfo;
	private Timer timer;
	private ListView list;
	/**
	 * Starts empty so the keyword field is still filled when the intent has no "key" extra.
	 */
	private String key = "";
	/**
	 * Stays 0 unless the intent carries a non-zero merchant_id; a non-zero value also hides the
	 * category button.
	 */
	private int merchant_id = 0;// 商户ID
	/**
	 * One-based page sent with each request; the header pull resets it to 1 and the footer pull
	 * increments it.
	 */
	private int page = 1;
	private TextView classify_button;
	private ImageView goods_empty_pic;
	private TextView goods_empty_txt;
	/**
	 * Set only after a successful load, from page_total; until then it is 0, so a footer pull
	 * (page + 1 = 2 > 0) reports the last page.
	 */
	private int totalPage;
	private PullToRefresh pull;
	private TextView cate_title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_list);
		tab_btn_index = R.id.tab_home;
		super.initToolBar();
		if (getIntent().getStringExtra("key") != null) {
			key = getIntent().getStringExtra("key");
		}
		goods_empty_pic = (ImageView) findViewById(R.id.goods_empty_pic);
		goods_empty_txt = (TextView) findViewById(R.id.goods_empty_txt);
		goods_empty_txt.setText("未找到相关的团购产品");
		goods_empty_pic.setVisibility(View.GONE);
		goods_empty_txt.setVisibility(View.GONE);

		cate_title = (TextView) findViewById(R.id.cate_title);
		// A missing or zero cate_id shows the all-categories title; otherwise the cate_name extra
		// is shown.
		if (getIntent().getIntExtra("cate_id", 0) == 0) {
			cate_title.setText("全部分类");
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
				intent.setClass(GoodsListActivity.this, CateListActivity.class);
				intent.putExtra("type", 1);
				startActivity(intent);
				// This list is closed rather than left under the category screen.
				GoodsListActivity.this.finish();
			}
		});
		if (getIntent().getIntExtra("merchant_id", 0) != 0) {
			merchant_id = getIntent().getIntExtra("merchant_id", 0);
			classify_button.setVisibility(View.GONE);
		}
		list = (ListView) findViewById(R.id.list);
		goodslist = new ArrayList<Goods>();
		adapter = new BindGoodsListAdapter(this, goodslist, list);
		ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_all);
		LinearLayout linear = (LinearLayout) findViewById(R.id.layout_inner);
		pull = new PullToRefresh(scrollView, linear, this);
		pull.setOnHeaderUpdatingListener(new PullToRefresh.OnUpdatingListener() {
			@Override
			public void onHeaderUpdating(PullToRefresh puller) {
				// The list is emptied first because onPostExecute appends, so a refresh would
				// otherwise repeat the old items.
				goodslist.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				new LoadNearByGoodsesTask().execute();
			}

			@Override
			public void onFooterUpdating(PullToRefresh puller) {
				// With totalPage 3: on page 3, 4 > 3 shows the toast and ends the footer without a
				// request; on page 2, page becomes 3 and a load starts.
				if ((page + 1) > totalPage) {
					Toast.makeText(GoodsListActivity.this, "已经是最后一页",
							Toast.LENGTH_SHORT).show();
					pull.setFooterUpdatingComplete();
				} else {
					page++;
					new LoadNearByGoodsesTask().execute();
				}
			}
		});
		PullToRefresh.setListViewHeightBasedOnChildren(list);

		// The catalog is stored on the app object because the task reads it from there, not from
		// the intent.
		raltedexApp.setCurCatalogId(getIntent().getIntExtra("cate_id", 0));
		raltedexApp.getSysCfg().setNewcatalog_id(0);
		list.setAdapter(adapter);
		pull.reload();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 for request code 2 with data changes the city and reloads; other
		// results are ignored.
		if (resultCode == 1 && requestCode == 2 && data != null) {
			raltedexApp.setCurCityId(data.getIntExtra("city_id", 0));
			pull.reload();
		}
	}

	/**
	 * 我的周边团购列表
	 * 
	 * 
	 */
	class LoadNearByGoodsesTask extends AsyncTask<String, Void, Integer> {

		private static final int STATE_FINISH = 1;
		private static final int STATE_ERROR = 0;
		private Dialog dialog;
		private List<Goods> loadedGoods;

		@Override
		protected void onPreExecute() {
			try {
				// Cancels the previous load so an older result is not also appended; exceptions
				// while cancelling are ignored.
				currentTask.cancel(true);
			} catch (Exception e) {
			}
			currentTask = this;
		}

		@Override
		protected Integer doInBackground(final String... params) {
			JSONObject json = new JSONObject();
			try {
				timer.cancel();
			} catch (Exception e1) {
			}
			try {
				json.put("act", "nearbygoodses");
				json.put("city_id", raltedexApp.getCurCityId());
				json.put("catalog_id", raltedexApp.getCurCatalogId());
				json.put("page", page);
				json.put("email", raltedexApp.getUser_name());
				json.put("pwd", raltedexApp.getUser_pwd());
				json.put("keyword", key);
				json.put("m_latitude", raltedexApp.latitude);
				json.put("m_longitude", raltedexApp.longitude);
				json.put("merchant_id", merchant_id);
				JSONObject jsonObj = JSONReader.readJSON(
						getApplicationContext(), raltedexApp.getConfig()
								.getProperty("server_url"), json.toString(),
						true);
				if (jsonObj == null) {
					return STATE_ERROR;
				} else {
					// Items are parsed here but appended only in onPostExecute, on the UI thread
					// that owns goodslist.
					loadedGoods = JSONReader.jsonToListGoods(jsonObj.getJSONArray("item"));
					// The page object must hold page_total, which onPostExecute parses as an
					// integer.
					pageInfo = JSONReader
							.jsonToMap((JSONObject) jsonObj.get("page"));
					return STATE_FINISH;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Any failure while building the request or parsing the reply ends as STATE_ERROR.
			return STATE_ERROR;
		}

		@Override
		protected void onPostExecute(Integer state) {
			try {
				if (dialog != null) {
					dialog.dismiss();
				}
				if (state == null) {
					Toast.makeText(getApplicationContext(), R.string.net_error,
							Toast.LENGTH_LONG).show();
					return;
				}

				switch (state) {
				case STATE_FINISH:
					// Appending lets successive footer pages build on earlier ones.
					if (loadedGoods != null) {
						goodslist.addAll(loadedGoods);
					}
					// The empty view appears only when the whole list, earlier pages included, has
					// no items.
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
					// The list height is recomputed after each data change so all new rows are
					// measured.
					PullToRefresh.setListViewHeightBasedOnChildren(list);
					totalPage = Integer.valueOf(pageInfo.get("page_total")
							.toString());
					pull.finshRefresh();
					break;
				case STATE_ERROR:
					Toast.makeText(getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG)
							.show();
					pull.finshRefresh();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onRestart() {
		// The key is read again from the intent before the activity becomes visible.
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
			timer.cancel();
		} catch (Exception e) {
		}
		super.onStop();
	}
}
