/*
 * Shows a paged list of events inside a pull-to-refresh scroll view, optionally narrowed by a
 * search key, a category and a merchant taken from the intent. Pulling the header clears the list
 * and loads page 1, and pulling the footer loads the next page while one remains. Each load runs
 * LoadNearByGoodsesTask, which posts an "eventlist" request with city, catalog, page, location,
 * credentials, keyword and merchant to server_url. Back on the UI thread it appends the items,
 * switches between the list and the empty message, and reads the page count. The page, totalPage,
 * pageInfo and eventlist fields are shared between the pull callbacks and the task.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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

import com.raltedex.adapter.BindEventListAdapter;
import com.raltedex.entity.Events;
import com.raltedex.entity.FHashMap;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.JSONReader;
import com.raltedex.ye.PullToRefresh;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONObject;

public class EventsActivity extends TabBaseActivity {
	private ListView list;
	private BindEventListAdapter adapter;
	private TextSwitcher notification;
	private PullToRefresh pull;
	private int is_end = 0;
	private ImageView avatar;
	private ImageView login;
	private List<Events> eventlist; 
	/**
	 * Stays 0 until a load succeeds, so a footer pull made before that reports the last page.
	 */
	private int totalPage;
	private TextView goods_empty_txt;
	private ImageView goods_empty_pic;
	private static final int cate_requestCode=1;
	private static final int city_requestCode=2;
	/**
	 * 0 means no merchant filter; a non-zero value from the intent is sent with every request and
	 * hides the category button.
	 */
	private int merchant_id = 0;
	private WebView adView;
	private String cate_keyword = "";
	private TextView classify_button;
	private TextView city_button;
	private FHashMap pageInfo;
	private Button back_btn;
	private int page = 1;
	private TextView cate_title;
	private String key;
	private FHashMap currentNews;
	
	private Handler timerHandler;
	private Timer timer;
	private int currentNewsIdx=0;
	private boolean timerrunned=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_list);
		tab_btn_index=R.id.tab_home;
		super.initToolBar();
		// The key is sent as the request keyword; it stays null when the intent carries none.
		if(getIntent().getStringExtra("key")!=null)
		{
			key=getIntent().getStringExtra("key");
		}
		
		goods_empty_pic = (ImageView)findViewById(R.id.goods_empty_pic);
		goods_empty_txt = (TextView)findViewById(R.id.goods_empty_txt);
		goods_empty_txt.setText("未找到相关的活动");
		goods_empty_pic.setVisibility(View.GONE);
		goods_empty_txt.setVisibility(View.GONE);
		
		cate_title = (TextView)findViewById(R.id.cate_title);
		// A cate_id of 0 keeps the generic title; any other id shows the caller's cate_name
		// instead.
		if(getIntent().getIntExtra("cate_id", 0)==0)
		{
			cate_title.setText("活动列表");
		}
		else
		{
			cate_title.setText(getIntent().getStringExtra("cate_name"));
		}
		
		
		back_btn = (Button)findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		classify_button = (TextView)findViewById(R.id.classify_button);
		classify_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(EventsActivity.this, CateListActivity.class);
				intent.putExtra("cate_type", 2);
				startActivity(intent);
				// This screen is finished right after the category list starts, so Back from there
				// does not return to it.
				finish();
			}
		});
		if(getIntent().getIntExtra("merchant_id", 0) != 0)
		{
			merchant_id = getIntent().getIntExtra("merchant_id", 0);
			classify_button.setVisibility(View.GONE);
		}
		
		
		list = (ListView)findViewById(R.id.list);		
		eventlist = new ArrayList<Events>();
		adapter = new BindEventListAdapter(EventsActivity.this, eventlist,list);
		
		ScrollView sv = (ScrollView)findViewById(R.id.scroll_all);
		LinearLayout ll = (LinearLayout)findViewById(R.id.layout_inner);
		pull = new PullToRefresh(sv, ll, EventsActivity.this);
        pull.setOnHeaderUpdatingListener(new PullToRefresh.OnUpdatingListener(){

			@Override
			public void onHeaderUpdating(PullToRefresh puller) {
				// The task appends to eventlist, so clearing it and resetting page to 1 first
				// makes a refreshed list hold only the new first page.
				eventlist.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				new LoadNearByGoodsesTask().execute();				
			}

			@Override
			public void onFooterUpdating(PullToRefresh puller) {

				// Example: with totalPage 3 and page 3, 4 > 3 shows the last-page toast; with page
				// 2, page becomes 3 and that page is requested.
				if(page + 1 > totalPage){
					Toast.makeText(EventsActivity.this, "已经是最后一页", Toast.LENGTH_SHORT).show();
					pull.setFooterUpdatingComplete(); 
				}else{					
					page++;
					new LoadNearByGoodsesTask().execute();
				}
				
			}
        	
        }); 
        PullToRefresh.setListViewHeightBasedOnChildren(list);
		
		// The task reads the catalog from the app object, not from the intent, so it is stored
		// here before reload; the new-catalog value is reset to 0 at the same point.
		raltedexApp.setCurCatalogId(getIntent().getIntExtra("cate_id", 0)); 
		raltedexApp.getSysCfg().setNewcatalog_id(0);
		
		list.setAdapter(adapter);
		pull.reload();	
	}
	

	
	/**
	 * Fetches one page of events for the current page value; the loaded list and pageInfo are
	 * filled on the background thread and used in onPostExecute.
	 */
	class LoadNearByGoodsesTask extends AsyncTask<String, Void, Integer>{
        private static final int STATE_FINISH=1;
        private static final int STATE_ERROR=0;
        
        private Dialog dialog;
        private List<Events> loaded;
        
	    protected void onPreExecute()
	    {
	          //取消正在运行的上一个任务
	          try{
	        	  // The empty catch lets a null or already finished earlier task be ignored while
	        	  // this one takes its place.
	        	  currentTask.cancel(true);
	          }catch(Exception e){}    
	          
	          currentTask=this;
	    }
	    
	    protected Integer doInBackground(String ...params)
	    {
	    	Integer state=0;
	    	JSONObject request = new JSONObject();
	    	try{
	    		request.put("act", "eventlist");
	    		request.put("city_id", raltedexApp.getCurCityId());
	    		request.put("catalog_id", raltedexApp.getCurCatalogId());
	    		request.put("page", page);
	    		request.put("m_latitude", raltedexApp.latitude);
	    		request.put("m_longitude", raltedexApp.longitude);
	    		request.put("email", raltedexApp.getUser_name());
	    		request.put("pwd", raltedexApp.getUser_pwd());	    		
	    		request.put("keyword", key);	    		
	    		request.put("merchant_id", merchant_id);
     			JSONObject resultJson = JSONReader.readJSON(getApplicationContext(), raltedexApp
     					.getConfig().getProperty("server_url"), request.toString(), true);
     			// A null response and any exception, including a missing "item" array or "page"
     			// object, both end as STATE_ERROR.
     			if(resultJson == null){
     				state = STATE_ERROR;
     			}else{
     				loaded = JSONReader.jsonToListEvents(resultJson.getJSONArray("item"));
     				pageInfo = JSONReader.jsonToMap((JSONObject)resultJson.get("page"));	
	     			state = STATE_FINISH;
     				
     			}
				
	    	}catch(Exception ex){
	    		ex.printStackTrace();
	    		state = STATE_ERROR;
        	
	    	}
                       
         return state;       		
	    }
	    
	    protected void onPostExecute(Integer state)
	    {
	    	try{
	    		if(dialog!=null){
	            	dialog.dismiss();
	            }
	            	
	            if(state==null)
	            {
	                Toast.makeText(getApplicationContext(), R.string.net_error, Toast.LENGTH_LONG).show();
	            }
	            else
	            {
	               	switch(state){
	               		case STATE_ERROR:
	               			Toast.makeText(getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG).show();
	               			// Undoing the increment keeps page at the last page that loaded; for
	               			// example, a failed fetch of page 3 leaves page 2, so the next footer
	               			// pull asks for page 3 again.
	               			if(page > 1) page--;
	               			pull.finshRefresh();
	               			break;
	               		case STATE_FINISH:
	               			eventlist.addAll(loaded);
	               			// The check runs after appending, so the empty view appears only when
	               			// the whole list is empty, as with a first page of no items; an empty
	               			// later page keeps the list visible.
	               			if(eventlist.size() == 0)	               			
	               			{
	               				goods_empty_pic.setVisibility(View.VISIBLE);
	            				goods_empty_txt.setVisibility(View.VISIBLE);
	            				list.setVisibility(View.GONE);
	               				
	               			}
	               			else
	               			{
	               				goods_empty_pic.setVisibility(View.GONE);
	               				goods_empty_txt.setVisibility(View.GONE);
	               				list.setVisibility(View.VISIBLE);
	               			}
	               			
	               			adapter.notifyDataSetChanged();
	               			PullToRefresh.setListViewHeightBasedOnChildren(list);
	               			// page_total comes back as a value that is converted through its
	               			// string form, and it bounds the next footer pull.
	               			totalPage = Integer.valueOf(pageInfo.get("page_total").toString());
	               			pull.finshRefresh();
	               			break;				
	               	}
	                }
	            }catch(Exception ex)
	            {		
	        		ex.printStackTrace();
	        	}            
	    }	    
	}  
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent intent){
		// Only result code 1 combined with the city request code is handled: the returned city_id
		// (0 if absent) becomes the current city and the list reloads.
		if(resultCode==1){
			switch(requestCode){
			case city_requestCode://城市的返回
				if(intent!=null){
					raltedexApp.setCurCityId(intent.getIntExtra("city_id", 0));
					pull.reload();					
				}
				break;
			}
			
		}
		
	}
	
    @Override
    protected void onRestart() {
    // The key is read again from the activity's intent before the superclass call, on restart as
    // well as on start.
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
    protected void onStop() 
    {
        super.onStop();
    }  

}
