/*
 * Shows a paged, pull-to-refresh list of nearby users around the app's stored location. onCreate
 * builds one request from a box of 0.2 degrees on each side of the current latitude and longitude.
 * Pulling the header resets to page 1 and pulling the footer moves to the next page; each pull
 * starts a LoadDataTask. The task puts the current page into that shared request and fetches and
 * parses users off the UI thread. On completion it appends them to the list the adapter shares,
 * records the total page count and ends the refresh.
 */
package com.raltedex.activity;

import android.app.Dialog;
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

import com.raltedex.adapter.BindNearByUserListAdapter;
import com.raltedex.entity.FHashMap;
import com.raltedex.entity.NearByUser;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.JSONReader;
import com.raltedex.ye.PullToRefresh;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyUserActivity extends TabBaseActivity{
	//地图区域控制参数
	double latitude_top=0;
	double latitude_bottom = 0;
	double longitude_left = 0;
	double longitude_right = 0;
	double latitude = 0;
	
	double longitude=0;
	int zoom_level = 15;
	String addr = "";
	int cate_id = 0;

	/**
	 * Built once in onCreate and reused by every task, so the bounding box stays fixed for the
	 * activity's lifetime.
	 */
	private JSONObject req;
	private PullToRefresh pull;
	private List<NearByUser> nearbyusers;
	private BindNearByUserListAdapter adapter;
	private ListView list;
	private ImageView youhui_empty_pic;
	private TextView addr_text;
	/**
	 * Stays 0 until a load succeeds, so a footer pull before that always shows the last-page
	 * toast.
	 */
	private int totalPage;
	private FHashMap pageInfo;
	private int page=1;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.nearby_user);
		this.tab_btn_index = R.id.tab_nearbydiscount;
		super.initToolBar();
		youhui_empty_pic=(ImageView)findViewById(R.id.youhui_empty_pic);
		youhui_empty_pic.setVisibility(View.GONE);
		nearbyusers = new ArrayList<NearByUser>();
		list = (ListView) findViewById(R.id.list);
		adapter = new  BindNearByUserListAdapter(this,nearbyusers,list);	
		
		latitude = raltedexApp.latitude;
		longitude = raltedexApp.longitude;
		zoom_level = 15;
		// For example, latitude 29.5 and longitude 106.5 give a box from 29.3 to 29.7 and 106.3 to
		// 106.7.
		latitude_top = latitude + 0.2;
		latitude_bottom = latitude - 0.2;
		longitude_left =  longitude - 0.2;
		longitude_right = longitude + 0.2;
	
		
		req= getJSONJsonObject();
		
		ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_all);
		LinearLayout linear = (LinearLayout) findViewById(R.id.layout_inner);
		pull = new PullToRefresh(scrollView, linear,this);
		pull.setOnHeaderUpdatingListener(new PullToRefresh.OnUpdatingListener() {
			
			@Override
			public void onHeaderUpdating(PullToRefresh puller) {
				// The list must be emptied here because onPostExecute only appends, so a refresh
				// would otherwise duplicate rows.
				nearbyusers.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				new LoadDataTask(req).execute();
			
			}

			@Override
			public void onFooterUpdating(PullToRefresh puller) {
				// With page 3 and totalPage 3, 4 > 3 stops paging and closes the footer without a
				// request.
				if(page+1 > totalPage){
					Toast.makeText(NearbyUserActivity.this, "已经是最后一页", Toast.LENGTH_SHORT).show();
					pull.setFooterUpdatingComplete();
				}
				else{
					page++;
					new LoadDataTask(req).execute();
				}
				
			}
		});
		
		PullToRefresh.setListViewHeightBasedOnChildren(list);
		list.setAdapter(adapter);
		pull.reload();
		
		Button back_btn = (Button)this.findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				NearbyUserActivity.this.finish();
				
			}});
		
	}
	
	public JSONObject getJSONJsonObject() {
		JSONObject reqs = new JSONObject();
		try {
			reqs.put("act", "nearbyuser");
			reqs.put("city_id", raltedexApp.getCurCityId());
			reqs.put("email", raltedexApp.getUser_name());	
			reqs.put("pwd", raltedexApp.getUser_pwd());
			reqs.put("m_distance", 2000);
			reqs.put("latitude_top",latitude_top);
			reqs.put("latitude_bottom",latitude_bottom);
			reqs.put("longitude_left",longitude_left);
			reqs.put("longitude_right",longitude_right);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return reqs;
	}

	public class LoadDataTask extends AsyncTask<String, Void, Integer> {
		private static final int STATE_FINISH = 1;
		private static final int STATE_ERROR = 0;
		private Dialog dialog;
		private JSONObject jb;
		private List<NearByUser> loaded = new ArrayList<NearByUser>();
		
		public LoadDataTask(JSONObject jsonobject) {
			jb = jsonobject;
		}

		@Override
		protected void onPreExecute() {
			// 试图取消上次的请求
			try {
				// Cancels the previous request before this one is registered; any exception from
				// that call is ignored.
				currentTask.cancel(true);
			} catch (Exception e) {

			}
			currentTask = this;
			
		}
		
		@Override
		protected Integer doInBackground(String... params) {
			// Stays STATE_ERROR when the server returns null or parsing throws, so the UI shows
			// the error toast.
			Integer result = STATE_ERROR;
			try {
				
				// The page number is read when the task runs, and it overwrites the "page" key in
				// the shared request each time.
				jb.put("page", page);
				JSONObject resp_result = JSONReader.readJSON(
						getApplicationContext(),
						raltedexApp.getConfig().getProperty("server_url"),
						jb.toString(),true);

				if (resp_result != null) {
					// Users are gathered into this task's own list and added to the adapter's list
					// only on the UI thread.
					JSONArray listjson = resp_result.getJSONArray("item");
					for(int i=0; i<listjson.length();i++){
						NearByUser nearbyuser=new  NearByUser(listjson.getJSONObject(i));
						loaded.add(nearbyuser);
					}
					// Set on the background thread and read in onPostExecute to update totalPage.
					pageInfo = JSONReader.jsonToMap((JSONObject) resp_result.get("page"));
					result = STATE_FINISH;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				
				if(dialog!=null){
					dialog.dismiss();
				}
				if(result==null){
					// 出现网络问题
					Toast.makeText(getApplicationContext(), R.string.net_error,
							Toast.LENGTH_LONG).show();
				}
				else{
					switch (result) {
					case STATE_FINISH:					
						adapter.latitude = latitude;
						adapter.longitude = longitude;
						nearbyusers.addAll(loaded);
						// The adapter is set again before the list height is recomputed, so the
						// scroll view fits all rows.
						list.setAdapter(adapter);	
						PullToRefresh.setListViewHeightBasedOnChildren(list);
						// If page_total is missing or not numeric, the outer catch swallows the
						// error after the rows were already added, and finshRefresh is skipped.
						totalPage = Integer.valueOf(pageInfo.get("page_total").toString());
						pull.finshRefresh();	
						
						break;
					case STATE_ERROR:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!",
								Toast.LENGTH_LONG).show();
						pull.finshRefresh();
						break;
					}
				}
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}	
	}
}
