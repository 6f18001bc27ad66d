/*
 * Shows a paged list of discount offers fetched from the server and filtered by merchant,
 * district, category and search keyword. onCreate reads the filters from the launching Intent,
 * builds the request object req, and wires the pull-to-refresh callbacks. A pull down clears the
 * list and reloads from page 1, and a pull up loads the next page until totalPage is reached. Each
 * load runs in a LoadYouhuiTask that writes the current page into req, posts it, appends the
 * returned items to youhuiList and refreshes totalPage from the reply. The fields page, req,
 * youhuiList, pageInfo and totalPage are shared between the callbacks and the task.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.raltedex.adapter.BindYouhuiListAdapter2;
import com.raltedex.entity.FHashMap;
import com.raltedex.entity.Youhui;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.JSONReader;
import com.raltedex.ye.PullToRefresh;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class YouhuiListActivity extends TabBaseActivity
{
	private ListView list;
	private List<Youhui> youhuiList;
	private BindYouhuiListAdapter2 adapter;	
	private double latitude;
	private double longitude;
	private JSONObject req;
	private int cate_id =0;
	private int quan_id =0;
	private String key ="";
	private int merchant_id = 0;
	private PullToRefresh pull;
	private int page =1; 
	private int totalPage;
	private FHashMap pageInfo;
	private Button sp;
	private Button sp2;
	private ImageView youhui_empty_pic;
	
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.youhui_list);
		tab_btn_index = R.id.tab_home;		
		super.initToolBar();		
		
		// A non-zero merchant_id restricts the list to one merchant, so the search bar and the
		// category bar are hidden.
		if(getIntent().getIntExtra("merchant_id", 0)!=0)
		{
			merchant_id = getIntent().getIntExtra("merchant_id", 0);
			((LinearLayout) findViewById(R.id.soushuo_layout)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.classif_layout)).setVisibility(View.GONE);
		}
		
		
		if(getIntent().getStringExtra("key")!=null)
		{
			key = getIntent().getStringExtra("key");			
			((EditText) findViewById(R.id.daohan_search_text)).setText(key);
			// This request still carries quan_id and cate_id as 0, because those are read from the
			// Intent further down; the rebuild after them replaces it.
			req = getJSONJsonObject();
		}
		
		((Button)findViewById(R.id.back_btn)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				finish();	
			}
		});
		
		
		sp = ((Button)findViewById(R.id.quan));
		quan_id = this.getIntent().getIntExtra("quan_id", 0);
		
		// An id of 0 means no filter, so the button shows the "all" label; otherwise it shows the
		// name passed along with the id.
		if(quan_id==0)
		{sp.setText("全部商圈");}
		else
		{sp.setText(this.getIntent().getStringExtra("quan_name"));}
		
		
		sp.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				Intent itemintent = new Intent();	
				itemintent.setClass(YouhuiListActivity.this, QuanListActivity.class);
				startActivity(itemintent);
			
				
			}
		});	
		
		
		sp2 = ((Button)findViewById(R.id.cate));
		cate_id = this.getIntent().getIntExtra("cate_id", 0);
		
		if(cate_id==0)
		{sp2.setText("全部分类");}
		else
		{sp2.setText(this.getIntent().getStringExtra("cate_name"));}
		
		
		sp2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				Intent itemintent = new Intent();	
				itemintent.setClass(YouhuiListActivity.this, CateListActivity.class);
				itemintent.putExtra("cate_type", 0);
				// The parent category id from the launching Intent is forwarded, so the picker can
				// open at the same level.
				itemintent.putExtra("cate_pid", getIntent().getIntExtra("cate_pid", 0));
				itemintent.putExtra("type", 2);
				startActivity(itemintent);				
				
			}
		});	
		
		
		// Rebuilt here, after quan_id and cate_id are set, so the request carries every filter
		// read from the Intent.
		req = getJSONJsonObject();		
		findViewById(R.id.daohan_search).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String search_text = ((EditText) findViewById(R.id.daohan_search_text))
						.getText().toString();
				
				// The typed text becomes the keyword and req is rebuilt, so later page loads keep
				// using this search.
				key = search_text;
				req = getJSONJsonObject();
				
				pull.reload();	
				
			}
		});
		
		youhui_empty_pic = (ImageView)findViewById(R.id.youhui_empty_pic);
		youhui_empty_pic.setVisibility(View.GONE);
        list = (ListView) findViewById(R.id.list);
        youhuiList = new ArrayList<Youhui>();
        
        
        
        adapter = new BindYouhuiListAdapter2(this, youhuiList,list);
        
        ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_all);
		LinearLayout inner_layout = (LinearLayout) findViewById(R.id.layout_inner);
		pull = new PullToRefresh(scrollView, inner_layout, this);
		

				
		//滚动接口的实现
		pull.setOnHeaderUpdatingListener(new PullToRefresh.OnUpdatingListener() {

			@Override
			public void onHeaderUpdating(PullToRefresh puller) {
				//下拉
				youhuiList.clear();		
				// The adapter is notified as soon as the list is cleared, so it does not keep
				// showing rows from the previous query while the new load runs.
				adapter.notifyDataSetChanged();
				page = 1;
				new LoadYouhuiTask(req).execute();
			
			}

			@Override
			public void onFooterUpdating(PullToRefresh puller) {
				//上拉
			    if((page+1)>totalPage)
			    {
			    	Toast toast=Toast.makeText(YouhuiListActivity.this, "已经是最后一页", Toast.LENGTH_SHORT);
			    	toast.show();
			    	//调用另外一个方法,让刷新显示为 “加载完成” 字样
			    	pull.setFooterUpdatingComplete();
				
			    }
			    else
			    {	    	
			        page += 1;
			        
			    	new LoadYouhuiTask(req).execute();
			    	
					
				}
				
			}
		
		});
        
        PullToRefresh.setListViewHeightBasedOnChildren(list);
        
        latitude = raltedexApp.latitude;
        longitude = raltedexApp.longitude;
        
        
        // The adapter gets the same coordinates that the request sends as m_latitude and
        // m_longitude.
        adapter.latitude = latitude;
        adapter.longitude = longitude;
        list.setAdapter(adapter);        
        
        pull.reload();
		
	}
	
	/**
	 * Fetches one page for the request it is given and merges the reply into the activity's list
	 * on the UI thread.
	 */
	public class LoadYouhuiTask extends AsyncTask<Integer, Void, Integer> {

		private static final int STATE_ERROR = 0;
		private static final int STATE_FINISH = 1;
		private Dialog dialog;
		private JSONObject jb;
		int position;
		private List<Youhui> items;

		public LoadYouhuiTask(JSONObject jb) {
			this.jb = jb;
		}

		@Override
		protected void onPreExecute() {

			try {
				// Any earlier task is cancelled so that only the newest request reaches
				// onPostExecute. An exception here, for example when no task has run yet, is
				// ignored.
				currentTask.cancel(true);
			} catch (Exception e) {

			}
			currentTask = this;
			super.onPreExecute();

		}

		@Override
		protected Integer doInBackground(Integer... params) {
			Integer result = null;
			try {
				
				// jb is the activity's shared req object, so the page number is written into it in
				// place and stays there until the next load overwrites it.
				jb.put("page", page);	
				JSONObject jObcate = JSONReader.readJSON(
							getApplicationContext(),
							raltedexApp.getConfig().getProperty("server_url"),
							jb.toString(), true);														
				// A null reply and any exception, including a reply without "item" or "page", both
				// end as STATE_ERROR.
				if (jObcate != null) {
					
					List<Youhui> youhui_para_category_list = JSONReader
							.jsonToListYouhui(jObcate.getJSONArray("item"));
					
					items = youhui_para_category_list;
					
					// pageInfo is set on the background thread and read in onPostExecute to update
					// totalPage.
					pageInfo = JSONReader.jsonToMap((JSONObject) jObcate.get("page"));
					
					
					result = STATE_FINISH;
				} else {
					result = STATE_ERROR;
				}
			} catch (Exception e) {
				result = STATE_ERROR;
			}

			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				if (dialog != null) {
					dialog.dismiss();
				}

				// doInBackground always sets result, so this branch only guards against a null
				// value.
				if (result == null) {
					Toast toast = Toast.makeText(getApplicationContext(),
							R.string.net_error, Toast.LENGTH_LONG);
					toast.show();
				} else {

				switch (result) {
				case STATE_ERROR:
					Toast toast ;
					toast = Toast.makeText(getApplicationContext(),
							"处理过程发生错误!", Toast.LENGTH_LONG);
					toast.show();
					pull.finshRefresh();
					break;
				case STATE_FINISH:
					// Items are appended, not replaced, so pages build up until a pull down clears
					// the list. An empty result after appending means the whole query matched
					// nothing.
					youhuiList.addAll(items);
					if (youhuiList.size()==0) {
						youhui_empty_pic.setVisibility(View.VISIBLE);
						list.setVisibility(View.GONE);
						
						toast = Toast.makeText(getApplicationContext(),
								"没有折扣券", Toast.LENGTH_LONG);
						toast.show();
						
					}
					else
					{
						youhui_empty_pic.setVisibility(View.GONE);
						list.setVisibility(View.VISIBLE);
						
					}
					adapter.notifyDataSetChanged();
					PullToRefresh.setListViewHeightBasedOnChildren(list);
					// page_total comes from the reply's page map. If it is missing or not a
					// number, the catch below prints the error and finshRefresh is not reached.
					totalPage=Integer.valueOf(pageInfo.get("page_total").toString());
					pull.finshRefresh();					
					break;
				}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}

	}
	
	/**
	 * Builds a fresh request with the login credentials, the app's current coordinates and city,
	 * and the current filter fields; page is added later by LoadYouhuiTask.
	 */
	public JSONObject getJSONJsonObject()
	{		
		JSONObject reqs = new JSONObject();
		try {
			reqs.put("act", "youhuilist");
			reqs.put("email", raltedexApp.getUser_name());
			reqs.put("pwd", raltedexApp.getUser_pwd());
			reqs.put("m_latitude", raltedexApp.latitude);
			reqs.put("m_longitude", raltedexApp.longitude);
			reqs.put("cur_city_id", raltedexApp.getCurCityId());
			reqs.put("quan_id", quan_id);
			reqs.put("cate_id", cate_id);
			reqs.put("keyword", key);
			reqs.put("merchant_id", merchant_id);
			
			
			
		} catch (JSONException e) {
			// If a put fails, the error is printed and the partly filled object is still returned.
			e.printStackTrace();
		}		
		return reqs;
	}
	
	
	
	
}
