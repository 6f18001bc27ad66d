/*
 * Shows the signed-in user's coupon list in a pull-to-refresh list that fills page by page from
 * the server. Each load runs in a LoadYouhuiTask. Its background step posts a request built from
 * the stored credentials, the current city and the list's current page index, then keeps the
 * parsed items and page info. Its UI step appends those items, switches between the list and an
 * empty picture, and passes the total page count back to the list. A refresh clears the shared
 * youhuiList and resets paging before loading, while a page change only loads and appends.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.raltedex.adapter.BindYouhuiListAdapter3;
import com.raltedex.entity.FHashMap;
import com.raltedex.entity.Youhui2;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.JSONReader;
import com.raltedex.utils.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyYouhuiActivity extends BaseActivity {

	private List<Youhui2> youhuiList;
	private PullToRefreshListView list;
	private BindYouhuiListAdapter3 adapter;
	private FHashMap pageInfo;
	private ImageView youhui_empty_pic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.my_youhui);
		Button button_back = (Button) this.findViewById(R.id.button_back);
		button_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyYouhuiActivity.this.finish();
			}
		});
		// The empty picture starts hidden so it shows only after a finished load leaves the list
		// with no items.
		youhui_empty_pic = (ImageView) findViewById(R.id.youhui_empty_pic);
		youhui_empty_pic.setVisibility(View.GONE);
		this.list = (PullToRefreshListView) this.findViewById(R.id.youhui2_list);
		this.youhuiList = new ArrayList<Youhui2>();
		// The adapter is given this same list instance, so the later clear and addAll calls on
		// youhuiList appear after notifyDataSetChanged.
		this.adapter = new BindYouhuiListAdapter3(this, this.youhuiList, this.list);
		this.list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				MyYouhuiActivity.this.youhuiList.clear();
				MyYouhuiActivity.this.adapter.notifyDataSetChanged();
				// Setting total pages to 0 and the index to 1 makes the next task request page 1
				// again.
				MyYouhuiActivity.this.list.setTotalPage(0);
				MyYouhuiActivity.this.list.setCurrentPageIndex(1);
				new LoadYouhuiTask().execute();
			}

			@Override
			public void onPageChanging(Integer pageIndex) {
				new LoadYouhuiTask().execute();
			}
		});
		this.list.setAdapter(this.adapter);

		this.list.reLoad();
	}

	private class LoadYouhuiTask extends AsyncTask<Integer, Void, Integer> {
		private static final int STATE_FINISH = 1;

		private static final int STATE_ERROR = 0;
		private Dialog dialog;
		private List<Youhui2> loadedList;

		@Override
		protected void onPreExecute() {
			try {
				// Cancels the task held in currentTask before taking its place, so only the newest
				// load stays current. Any exception here is ignored, such as the
				// NullPointerException when no task has been set yet.
				currentTask.cancel(true);
			} catch (Exception e) {
			}
			currentTask = this;
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// The page number comes from the list's current index, not from the task's parameters.
			int page = MyYouhuiActivity.this.list.getCurrentPageIndex();
			Integer state;
			JSONObject req = new JSONObject();
			try {
				req.put("act", "myyouhuilist");
				req.put("email", raltedexApp.getUser_name());
				req.put("pwd", raltedexApp.getUser_pwd());
				req.put("city_id", raltedexApp.getCurCityId());
				req.put("page", page);
				JSONObject jsonObject = JSONReader.readJSON(MyYouhuiActivity.this.getApplicationContext(),
						raltedexApp.getConfig().getProperty("server_url"), req.toString(), true);
				if (jsonObject != null) {
					loadedList = JSONReader.jsonToListYouhui2(jsonObject.getJSONArray("item"));
					// pageInfo is written here on the background thread and read in onPostExecute
					// to get page_total.
					MyYouhuiActivity.this.pageInfo = JSONReader.jsonToMap((JSONObject) jsonObject.get("page"));
					raltedexApp.setSysConf("last_check_time", jsonObject.getString("now"));
					raltedexApp.setRemindCount(0);
					state = STATE_FINISH;
				} else {
					// A null response and any exception both give STATE_ERROR.
					state = STATE_ERROR;
				}
			} catch (Exception e) {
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
						Toast.makeText(getApplicationContext(), "\u5904\u7406\u8fc7\u7a0b\u53d1\u751f\u9519\u8bef!", Toast.LENGTH_LONG).show();
						// On error the list is told the refresh failed, and items already shown
						// stay in place.
						MyYouhuiActivity.this.list.onRefreshComplete(false);
						break;
					case STATE_FINISH:
						if (loadedList != null) {
							// New items are appended, so pages build up until a refresh clears the
							// list.
							youhuiList.addAll(loadedList);
						}
						if (youhuiList.size() == 0) {
							youhui_empty_pic.setVisibility(View.VISIBLE);
							MyYouhuiActivity.this.list.setVisibility(View.GONE);
							Toast.makeText(getApplicationContext(), "\u6ca1\u6709\u4f18\u60e0\u52b5", Toast.LENGTH_LONG).show();
						} else {
							youhui_empty_pic.setVisibility(View.GONE);
							MyYouhuiActivity.this.list.setVisibility(View.VISIBLE);
						}
						MyYouhuiActivity.this.adapter.notifyDataSetChanged();
						// page_total (for example "3") is parsed with Integer.valueOf. If it is
						// missing or not numeric, the exception is caught below and
						// onRefreshComplete(true) is never reached.
						MyYouhuiActivity.this.list.setTotalPage(Integer.valueOf(MyYouhuiActivity.this.pageInfo
								.get("page_total").toString()));
						MyYouhuiActivity.this.list.onRefreshComplete(true);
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
