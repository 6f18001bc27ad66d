/*
 * Loads a paged list of picture shares from the server and lays them out as thumbnails in an
 * FWThumbsView inside a pull-to-refresh view. Pulling the header reloads page 1, and pulling the
 * footer asks for the next page until page_total is reached. Each load runs as a loadDataTask
 * whose onPostExecute either replaces or extends share_list and then re-lays the thumbnails.
 * Tapping a thumbnail opens ShareListDetails with every loaded share id.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.entity.PictureShareItem;
import com.raltedex.network.NetworkManager;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.FWThumbsView;
import com.raltedex.utils.JSONReader;
import com.raltedex.utils.RaltedexMessage;
import com.raltedex.utils.TryRefreshableView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 晒单列表（全部标签）：HotGoodsActivity的“最热”标签页，ShareListNew为“最新”
 */
public class ShareList extends BaseActivity {
	/**
	 * The same list object is handed to share_thumbs, so it must be changed in place with clear
	 * and addAll, never replaced.
	 */
	private ArrayList<PictureShareItem> share_list;
	private FWThumbsView share_thumbs;// 照片分享的框架
	private AbsoluteLayout thumbs_list;// 滚动内容框架
	private TryRefreshableView rv;// 刷新框架
	/**
	 * page is the last page requested and page_total comes from the latest response. The footer
	 * stops loading once page reaches page_total.
	 */
	private int page = 1;
	private int page_total;
	/**
	 * Sent as request fields. A subclass has to set these before calling super.onCreate, because
	 * the first load starts there.
	 */
	protected int is_hot = 1, is_new = 0;// 最热：is_hot=1；最新：is_new=1

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sharelist);

		share_list = new ArrayList<PictureShareItem>();
		rv = (TryRefreshableView) findViewById(R.id.trymyRV);
		share_thumbs = (FWThumbsView) findViewById(R.id.trymySv);
		thumbs_list = (AbsoluteLayout) findViewById(R.id.thumbs_list);
		share_thumbs.setThumbs_list(thumbs_list);
		share_thumbs.setShare_list(share_list);
		share_thumbs.setActivity(this);
		share_thumbs.setOnThumbsClickListener(new FWThumbsView.OnThumbsClickListener() {
			@Override
			public void onClick(Integer index) {
				ArrayList<String> share2_list = new ArrayList<String>();
				// Passes all loaded share ids as strings, together with the tapped index and its
				// share id. For example, tapping the third of five thumbnails sends ID 2 and a
				// list of five ids.
				for (int i = 0; i < share_list.size(); i++) {
					share2_list.add(String.valueOf(share_list.get(i).getShare_id()));
				}
				Intent intent = new Intent();
				intent.putExtra("Tag", share_list.get(index).getShare_id());
				intent.putExtra("ID", index);
				intent.putStringArrayListExtra("sharelistitemSize", share2_list);
				intent.setClass(ShareList.this, ShareListDetails.class);
				startActivity(intent);
			}
		});

		rv.sv = share_thumbs;
		rv.mfooterView = findViewById(R.id.tryrefresh_footer);
		rv.mfooterViewText = (TextView) findViewById(R.id.tryrefresh_footer_text);
		rv.setRefreshListener(new TryRefreshableView.RefreshListener() {
			@Override
			public void onRefresh() {
				// Which refresh is meant is read from the header and footer state fields. A state
				// of 4 on the header restarts at page 1; a state of 4 on the footer advances one
				// page.
				if (rv.mRefreshState == 4) {
					page = 1;
					new loadDataTask().execute();
				} else if (rv.mfooterRefreshState == 4) {
					if (page < page_total) {
						page++;
						new loadDataTask().execute();
					} else {
						Toast.makeText(ShareList.this, "已经是最后一页", Toast.LENGTH_SHORT).show();
						rv.finishRefresh();
					}
				}
			}
		});
		new loadDataTask().execute();
	}

	public class loadDataTask extends AsyncTask<String, Void, Integer> {
		private final int STATE_FINISH = 1;
		private final int STATE_ERROR = 0;
		private Dialog dialog;
		private int loadPage;
		private ArrayList<PictureShareItem> items = new ArrayList<PictureShareItem>();

		@Override
		protected void onPreExecute() {
			// Cancels the previous load so that only one runs. Any exception from that call is
			// swallowed.
			try {
				currentTask.cancel(true);
			} catch (Exception e) {
			}
			currentTask = this;
			// Snapshots page so that onPostExecute knows whether this was a first-page load, even
			// if page changes in the meantime.
			loadPage = page;
			if (NetworkManager.isNetworkConnected(getApplicationContext())) {
				dialog = new RaltedexMessage(ShareList.this).showLoading("正在加载中...");
			}
		}

		@Override
		protected Integer doInBackground(String... params) {
			JSONObject req = new JSONObject();
			try {
				req.put("act", "sharelist");
				req.put("tag", "");
				req.put("page", loadPage);
				req.put("is_hot", is_hot);
				req.put("is_new", is_new);
				JSONObject resp = JSONReader.readJSON(getApplicationContext(),
						raltedexApp.getConfig().getProperty("server_url"), req.toString(), true);
				if (resp == null) {
					return STATE_ERROR;
				}
				page_total = resp.getJSONObject("page").getInt("page_total");
				JSONArray jsonArray = resp.getJSONArray("item");
				for (int j = 0; j < jsonArray.length(); j++) {
					items.add(new PictureShareItem(jsonArray.getJSONObject(j)));
				}
				return STATE_FINISH;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return STATE_ERROR;
		}

		@Override
		protected void onCancelled() {
			if (dialog != null) {
				dialog.dismiss();
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (dialog != null) {
				dialog.dismiss();
			}
			if (result == STATE_FINISH) {
				if (loadPage == 1) {
					share_list.clear();
					share_thumbs.queueReusableThumbViews();
				}
				share_list.addAll(items);
				int totalheight = share_thumbs.setOrigin();
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) thumbs_list.getLayoutParams();
				lp.height = totalheight;
				thumbs_list.setLayoutParams(lp);
				share_thumbs.layoutSubviews();
			} else {
				// Rolls the counter back after a failed next-page load. For example, if page 3
				// fails, page is left at 2, so the next footer pull retries page 3.
				if (loadPage > 1) {
					page = loadPage - 1;
				}
				Toast.makeText(getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG).show();
			}
			rv.finishRefresh();
		}
	}
}
