/*
 * Shows the news list, starting from the copy the application holds, and lets the user refresh it
 * from the server. news_list belongs to the adapter alone. LoadNewsTask fetches a fresh list off
 * the UI thread and, on success, writes it into both news_list and the application's shared list.
 * On failure it restores news_list from the shared list.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.adapter.BindNewsListAdapter;
import com.raltedex.entity.FHashMap;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.RaltedexMessage;
import com.raltedex.utils.JSONReader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 资讯列表的界面
 * 
 *
 */
public class ListNewsActivity extends BaseActivity {
	private BindNewsListAdapter adapter;
	private TextView refresh_news;
	private ListView listView;
	private ArrayList<FHashMap> news_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listnews);

		TextView ok = (TextView) this.findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		refresh_news = (TextView) this.findViewById(R.id.refresh_news);
		refresh_news.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new LoadNewsTask().execute();
			}
		});

		listView = (ListView) this.findViewById(R.id.news_list);

		news_list = new ArrayList<FHashMap>();
		// A copy, so the adapter's list changes only when this screen refreshes it.
		news_list.addAll(raltedexApp.getRaltedexNewsList());

		adapter = new BindNewsListAdapter(ListNewsActivity.this, news_list,
				listView);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Redraws the list each time the screen becomes visible again.
		adapter.notifyDataSetChanged();
	}

	/**
	 * 更新最新消息的类
	 * 
	 *
	 */
	class LoadNewsTask extends AsyncTask<String, Integer, Integer> {
		private static final int STATE_ERROR = 0;
		private static final int STATE_FINISH = 1;
		private Dialog dialog;
		private List<FHashMap> fetchedList;

		@Override
		protected void onPreExecute() {
			try {
				// Cancels any refresh still running so only the latest one updates the list; if
				// there is none, the exception is ignored.
				currentTask.cancel(true);
			} catch (Exception e) {
			}
			currentTask = this;
			dialog = new RaltedexMessage(ListNewsActivity.this)
					.showLoading("正在更新,请稍后...");
		}

		@Override
		protected Integer doInBackground(String... params) {
			JSONObject req = new JSONObject();
			try {
				req.put("act", "newslist");
				JSONObject objResp = JSONReader.readJSON(
						getApplicationContext(), raltedexApp.getConfig()
								.getProperty("server_url"), req.toString());
				if (objResp == null) {
					return STATE_ERROR;
				} else {
					List<FHashMap> siteNewsList;
					// A response without a newslist array throws and is reported as an error, the
					// same as a null response.
					siteNewsList = JSONReader.jsonToList(objResp
							.getJSONArray("newslist"));
					fetchedList = siteNewsList;
					return STATE_FINISH;
				}
			} catch (Exception e) {
				handleException(e);
				return STATE_ERROR;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				dialog.dismiss();
				// On success the fetched list replaces both the screen's copy and the
				// application's shared list, keeping the two the same.
				if (result == STATE_FINISH) {
					news_list.clear();
					news_list.addAll(fetchedList);
					raltedexApp.getRaltedexNewsList().clear();
					raltedexApp.getRaltedexNewsList().addAll(news_list);
					adapter.notifyDataSetChanged();
					Toast.makeText(getApplicationContext(), "更新完成!",
							Toast.LENGTH_LONG).show();
				} else {
					// On failure the list is rebuilt from the application's copy, so the screen
					// matches the last good data.
					news_list.clear();
					news_list.addAll(raltedexApp.getRaltedexNewsList());
					adapter.notifyDataSetChanged();
					Toast.makeText(getApplicationContext(), "更新出错!",
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
			}
		}

	}

}
