/*
 * Shows the signed-in user's collected coupons in a pull-to-refresh list that loads one page per
 * request. onCreate wires the list, its adapter and a refresh listener around one shared
 * youhuiList. A pull refresh empties that list and restarts at page 1, while a page change simply
 * loads again. LoadYouhuiTask reads the page index from the list and posts a mycollect request
 * with the stored credentials. On the UI thread it then appends the items, sets the total page
 * count, and switches to an empty picture when nothing has been collected.
 */
package com.raltedex.activity;

import android.app.Dialog;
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

public class MyCollectActivity extends BaseActivity{
	
	private PullToRefreshListView list;
	private BindYouhuiListAdapter2 adapter;
	private ImageView youhui_empty_pic;
	/**
	 * Page block from the last successful response, written in doInBackground and read in
	 * onPostExecute for page_total.
	 */
	private FHashMap pageInfo;
	private List<Youhui> youhuiList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycollect);
		
		Button back = (Button) findViewById(R.id.button_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyCollectActivity.this.finish();
			}
		});
		
		
		youhui_empty_pic = (ImageView) findViewById(R.id.youhui_empty_pic);
		youhui_empty_pic.setVisibility(View.GONE);
		list = (PullToRefreshListView) findViewById(R.id.list);
		
		youhuiList = new ArrayList<Youhui>();
		// The adapter is given youhuiList itself, so the rows are updated by clearing or appending
		// to that list and then calling notifyDataSetChanged.
		adapter = new BindYouhuiListAdapter2(this, youhuiList,list);
		list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener(){

			@Override
			public void onRefresh() {
				// Clearing first keeps items from an earlier pass from surviving the refresh; the
				// task then reads page 1 back through getCurrentPageIndex.
				youhuiList.clear();
				adapter.notifyDataSetChanged();
				list.setTotalPage(0);
				list.setCurrentPageIndex(1);
				
				LoadYouhuiTask lyt = new LoadYouhuiTask();
				lyt.execute();
			}

			@Override
			public void onPageChanging(Integer index) {
				// No page number is passed; doInBackground uses whatever index the list holds when
				// it runs.
				LoadYouhuiTask lyt = new LoadYouhuiTask();
				lyt.execute();
			}
		});
		list.setAdapter(adapter);
		list.reLoad();
	}
	
	
	private class LoadYouhuiTask extends AsyncTask<Integer, Void, Integer>{
		private static final int STATE_ERROR = 0;
		private static final int STATE_FINISH = 1;
		
		private Dialog dialog;
		
		int position;
		
		private List<Youhui> loaded;
		
		@Override
		protected void onPreExecute() {
			try {
				// Cancels the previous shared task so only the newest load delivers results; the
				// empty catch lets this task start even if that call throws.
				currentTask.cancel(true);
			} catch (Exception e) {
			}
			currentTask = this;
			super.onPreExecute();
		}
		
		@Override
		protected Integer doInBackground(Integer... params) {
			int page = list.getCurrentPageIndex();
			
			JSONObject req = new JSONObject();
			try {
				req.put("act","mycollect");
				req.put("email",raltedexApp.getUser_name());
				req.put("pwd",raltedexApp.getUser_pwd());
				req.put("page", page);
				
				JSONObject jsonObject = JSONReader.readJSON(
						getApplicationContext(), raltedexApp.getConfig()
								.getProperty("server_url"), req.toString(), true);
				if(jsonObject != null){
					List<Youhui> lists = JSONReader.jsonToListYouhui(jsonObject
							.getJSONArray("item"));
					loaded = lists;
					pageInfo = JSONReader.jsonToMap((JSONObject) jsonObject
							.get("page"));

					// A successful load also stores the server's now value under last_check_time
					// and zeroes the remind count.
					raltedexApp.setSysConf("last_check_time",
							jsonObject.getString("now"));

					raltedexApp.setRemindCount(0);

					return STATE_FINISH;
				}else{
					return STATE_ERROR;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return STATE_ERROR;
		}
		
		
		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Integer result) {
			
			try {
				if(dialog != null){
					dialog.dismiss();
				}
				
				if(result == null){
					Toast.makeText(getApplicationContext(), R.string.net_error, Toast.LENGTH_LONG).show();
				}else {
					switch (result) {
					case STATE_ERROR:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG).show();
						list.onRefreshComplete(false);
						break;
					case STATE_FINISH:
						youhuiList.addAll(loaded);
						// The check is on the accumulated list, not on this page alone: with 10
						// items from page 1 and an empty page 2, size is 10 and the list stays
						// visible.
						if (youhuiList.size() == 0) {
							youhui_empty_pic.setVisibility(View.VISIBLE);
							list.setVisibility(View.GONE);
							Toast.makeText(getApplicationContext(), "没有折扣券",
									Toast.LENGTH_LONG).show();
						} else {
							youhui_empty_pic.setVisibility(View.GONE);
							list.setVisibility(View.VISIBLE);
						}
						
						adapter.notifyDataSetChanged();
						// page_total is parsed from its string form; a value that is not an
						// integer throws and is caught below.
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
