/*
 * Shows a paged brand list fetched from the server into a PullToRefreshListView. Pulling down
 * clears the loaded rows, resets paging to page 1 and fetches again, while a page change fetches
 * the page the list currently reports. Each fetch runs LoadBrandTask, whose rows are appended to
 * brandList, the list handed to the adapter. After a successful load, the screen switches to an
 * empty picture when no rows exist; otherwise it records the total page count and refreshes the
 * adapter.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.raltedex.adapter.BindBrandListAdapter;
import com.raltedex.entity.FHashMap;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.AsyncImageLoader;
import com.raltedex.utils.JSONReader;
import com.raltedex.utils.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SetRemindActivity extends BaseActivity {
	private AsyncImageLoader asyncImageLoader;
	private List<FHashMap> brandList;
	private PullToRefreshListView list;
	private BindBrandListAdapter adapter;
	private FHashMap pageInfo;
	private ImageView brand_empty_pic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_remind);

		((Button) findViewById(R.id.back_btn))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		brand_empty_pic = (ImageView) findViewById(R.id.brand_empty_pic);
		brand_empty_pic.setVisibility(View.GONE);

		// 绑定
		list = (PullToRefreshListView) findViewById(R.id.brand_list);
		brandList = new ArrayList<FHashMap>();
		adapter = new BindBrandListAdapter(this, brandList, list);
		asyncImageLoader = new AsyncImageLoader(this);
		// 设置下拉刷新的监听函数
		list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				brandList.clear();
				adapter.notifyDataSetChanged();
				// Setting the total page to 0 and the index to 1 resets paging, so the next
				// request asks for the first page again.
				list.setTotalPage(0);
				list.setCurrentPageIndex(1);

				new LoadBrandTask().execute();
			}
			
			@Override
			public void onPageChanging(Integer pageIndex) {
				// 下载数据
				new LoadBrandTask().execute();
			}
		});

		list.setDrawingCacheEnabled(true);

		list.setAdapter(adapter);
		list.reLoad();
	}

	private class LoadBrandTask extends AsyncTask<String, Void, Integer> {
		private static final int STATE_FINISH = 1;
		private static final int STATE_ERROR = 0;
		private Dialog dialog;
		private List<FHashMap> loaded;

		protected void onPreExecute() {
			try {
				currentTask.cancel(true);
			} catch (Exception e) {
			}
			currentTask = this;

			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			int rs = 0;

			// The page number is read from the list when the task runs, so it follows whatever
			// index the list holds at that moment.
			int page = list.getCurrentPageIndex();

			JSONObject req = new JSONObject();
			try {
				// json基本信息
				req.put("act", "getbrandlist");
				req.put("page", page);
				req.put("email", raltedexApp.getUser_name());
				req.put("pwd", raltedexApp.getUser_pwd());
				JSONObject jsonObject = JSONReader.readJSON(
						getApplicationContext(), raltedexApp.getConfig()
								.getProperty("server_url"), req.toString(),
						true);
				// A null response leaves rs at 0, which is STATE_ERROR, and leaves loaded unset.
				if (jsonObject != null) {
					// 获得品牌信息
					List<FHashMap> lists = JSONReader.jsonToList(jsonObject
							.getJSONArray("item"));
					loaded = lists;

					// 获得分页信息
					pageInfo = JSONReader
							.jsonToMap((JSONObject) jsonObject.get("page"));

					rs = STATE_FINISH;
				}
			} catch (Exception e) {
				rs = STATE_ERROR;
			}

			return rs;
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				if (dialog != null) {
					dialog.dismiss();
				}

				if (result == null) {
					Toast.makeText(getApplicationContext(), R.string.net_error,
							Toast.LENGTH_LONG).show();
				} else {
					int State = result;
					switch (State) {
					case STATE_FINISH:
						// Rows are appended rather than replaced, so pages accumulate until a
						// refresh clears them. For example, two pages of 10 give 20 rows.
						brandList.addAll(loaded);

						// The empty check runs on the accumulated list, so an empty later page
						// does not hide rows already shown.
						if (brandList.size() == 0) {
							brand_empty_pic.setVisibility(View.VISIBLE);
							list.setVisibility(View.GONE);
							Toast.makeText(getApplicationContext(), "没有折扣券",
									Toast.LENGTH_LONG).show();
						} else {
							brand_empty_pic.setVisibility(View.GONE);
							list.setVisibility(View.VISIBLE);

							list.setTotalPage(Integer.valueOf(pageInfo.get(
									"page_total").toString()));
							adapter.notifyDataSetChanged();
						}
						
						// Passes whether loading succeeded, so the list can end its refresh state
						// either way.
						list.onRefreshComplete(true);

						break;
					case STATE_ERROR:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!",
								Toast.LENGTH_LONG).show();
						list.onRefreshComplete(false);
						break;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}
	
}
