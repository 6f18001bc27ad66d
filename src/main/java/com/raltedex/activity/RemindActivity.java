/*
 * Shows a paged, pull-to-refresh list of the discount coupons the user set reminders for. A
 * refresh clears the list and resets paging to page 1, and a page change asks for the next page.
 * Both start LoadYouhuiTask, which reads the page index from the list, posts a "remindyouhui"
 * request with the stored credentials, and appends the returned coupons. A successful reply also
 * stores the server's "now" as last_check_time and resets the remind count to 0. When the list
 * ends up empty, an image replaces it.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.raltedex.adapter.BindYouhuiListAdapter2;
import com.raltedex.entity.FHashMap;
import com.raltedex.entity.Youhui;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.JSONReader;
import com.raltedex.utils.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我关注的折扣提示
 * 
 */
public class RemindActivity extends BaseActivity {

	private ImageView youhui_empty_pic;
	private PullToRefreshListView list;
	private BindYouhuiListAdapter2 adapter;
	private List<Youhui> youhuiList;
	/**
	 * Written on the background thread and read in onPostExecute for page_total.
	 */
	private FHashMap pageInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remind);

		Button backBtn = (Button) findViewById(R.id.button_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button setRemindBtn = (Button) findViewById(R.id.set_remind);
		setRemindBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(RemindActivity.this, SetRemindActivity.class);
				startActivity(intent);
			}
		});

		youhui_empty_pic = (ImageView) findViewById(R.id.youhui_empty_pic);
		youhui_empty_pic.setVisibility(View.GONE);

		list = (PullToRefreshListView) findViewById(R.id.list);
		youhuiList = new ArrayList<Youhui>();
		// The adapter holds the same youhuiList instance, so changes made here show after
		// notifyDataSetChanged.
		adapter = new BindYouhuiListAdapter2(this, youhuiList, list);
		list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onPageChanging(Integer pageIndex) {
				new LoadYouhuiTask().execute();
			}

			@Override
			public void onRefresh() {
				youhuiList.clear();
				adapter.notifyDataSetChanged();
				// Resets to zero pages and page 1 so the next task's doInBackground requests the
				// first page.
				list.setTotalPage(0);
				list.setCurrentPageIndex(1);
				new LoadYouhuiTask().execute();
			}
		});
		list.setAdapter(adapter);
		list.reLoad();

	}

	/**
	 * 加载提醒的折扣券
	 * 
	 */
	private class LoadYouhuiTask extends AsyncTask<Integer, Void, Integer> {
		private static final int STATE_ERROR = 0;
		private static final int STATE_FINISH = 1;
		int position;
		private Dialog dialog;
		private List<Youhui> tmpList;

		@Override
		protected void onPreExecute() {
			try {
				// Same pattern as elsewhere: cancel the previous task and ignore the exception
				// when none exists.
				currentTask.cancel(true);
			} catch (Exception e) {
			}
			currentTask = this;
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Integer... arg0) {
			int state = STATE_FINISH;
			// The page comes from the list's state, set either by onRefresh or by paging.
			int page = list.getCurrentPageIndex();

			JSONObject jsonRequest = new JSONObject();

			try {
				jsonRequest.put("act", "remindyouhui");
				jsonRequest.put("email", raltedexApp.getUser_name());
				jsonRequest.put("pwd", raltedexApp.getUser_pwd());
				jsonRequest.put("page", page);
				JSONObject jsonAll = JSONReader.readJSON(getApplicationContext(),
						raltedexApp.getConfig().getProperty("server_url"), jsonRequest.toString(), true);

				if (jsonAll != null) {
					// A reply without "item" or "page" throws and is reported as ERROR.
					tmpList = JSONReader.jsonToListYouhui(jsonAll.getJSONArray("item"));
					pageInfo = JSONReader.jsonToMap((JSONObject) jsonAll.get("page"));

					// 最后的检查时间
					raltedexApp.setSysConf("last_check_time", jsonAll.getString("now"));
					// Reached only after the items and page info parsed, so a failed load leaves
					// last_check_time and the count unchanged.
					raltedexApp.setRemindCount(0);

				} else {
					state = STATE_ERROR;
				}
			} catch (Exception ex) {
				state = STATE_ERROR;
			}
			return state;
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				if (dialog != null) {
					dialog.dismiss();
				}
				if (result == null) {
					Toast.makeText(getApplicationContext(), R.string.net_error, Toast.LENGTH_LONG).show();
				} else {
					switch (result) {
					case STATE_ERROR:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG).show();
						// Passing false tells the list the load failed.
						list.onRefreshComplete(false);
						break;
					case STATE_FINISH:
						// Appends the new page. A total of 0 means the first page itself was
						// empty, which switches to the empty image.
						youhuiList.addAll(tmpList);
						if (youhuiList.size() == 0) {
							youhui_empty_pic.setVisibility(View.VISIBLE);
							list.setVisibility(View.GONE);
							Toast.makeText(getApplicationContext(), "没有折扣券", Toast.LENGTH_LONG).show();
						} else {
							youhui_empty_pic.setVisibility(View.GONE);
							list.setVisibility(View.VISIBLE);
						}
						adapter.notifyDataSetChanged();
						// page_total is parsed from its string form. A non-numeric value throws
						// and is caught below, skipping onRefreshComplete(true).
						list.setTotalPage(Integer.valueOf(pageInfo.get("page_total").toString()));
						list.onRefreshComplete(true);
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}
}
