package com.raltedex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.adapter.BindMerchantListAdapter;
import com.raltedex.entity.FHashMap;
import com.raltedex.entity.Merchant;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.JSONReader;
import com.raltedex.ye.PullToRefresh;
import com.raltedex.ye.PullToRefresh.OnUpdatingListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MerchantListActivity extends TabBaseActivity  {

	private ImageView youhui_empty_pic;
	private ListView list;
	private BindMerchantListAdapter adapter;
	private int page = 1;
	private int totalPage;
	private TextView addr_text;
	private int cate_id,brand_id;
	private int quan_id;
	private String cate_name;
	private String key;
	private Button  select_quan_btn;
	private Button select_cate_btn;
	private List<Merchant> merchantList;
	private FHashMap pageInfo;
	double latitude;
	private double longitude;
	private PullToRefresh pull;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_list);
		tab_btn_index = R.id.tab_nearbydiscount;
		super.initToolBar();
		
		select_quan_btn = (Button) findViewById(R.id.select_quan_btn);
		select_cate_btn = (Button) findViewById(R.id.select_cate_btn);
		Intent intent = getIntent();
		if(intent!=null)
		{
			cate_id = intent.getIntExtra("cate_id", 0);
			quan_id = intent.getIntExtra("quan_id", 0);
			brand_id = intent.getIntExtra("brand_id", 0);
			cate_name = intent.getStringExtra("cate_name");
			key = intent.getStringExtra("key");
			if(cate_name == null)
			{
				cate_name = "全部分类";
			}
			TextView header_text = (TextView)findViewById(R.id.header_text);
			if(brand_id>0)
			{
				select_cate_btn.setVisibility(View.GONE);
				select_quan_btn.setVisibility(View.GONE);
				header_text.setText("所有分店");
				TextView top_header_text = (TextView)findViewById(R.id.top_header_text);
				top_header_text.setText(intent.getStringExtra("top_header_text"));
			}
			else
			{
				header_text.setText(raltedexApp.getQuanName(quan_id)+":"+cate_name);	
			}
		}
		
		addr_text = (TextView) findViewById(R.id.addr_text);
		youhui_empty_pic = (ImageView)findViewById(R.id.youhui_empty_pic);
		youhui_empty_pic.setVisibility(View.GONE);
		list = (ListView) findViewById(R.id.list);
		merchantList = new ArrayList<Merchant>();
		adapter = new BindMerchantListAdapter(this, merchantList, list);
		adapter.latitude = raltedexApp.latitude;
		adapter.longitude = raltedexApp.longitude;
	 	
		ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_all);
		LinearLayout linear = (LinearLayout) findViewById(R.id.layout_inner);
		pull = new PullToRefresh(scrollView, linear,this);
		pull.setOnHeaderUpdatingListener(new OnUpdatingListener() {
			
			@Override
			public void onHeaderUpdating(PullToRefresh puller) {
				merchantList.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				new LoadMerchantTask().execute();
			}
			
			@Override
			public void onFooterUpdating(PullToRefresh puller) {
				if(page+1>totalPage) {
					Toast.makeText(MerchantListActivity.this, "已经是最后一页", Toast.LENGTH_SHORT).show();
					pull.setFooterUpdatingComplete();
					return;
				}
				
				page++;
				new LoadMerchantTask().execute();
			}
		});
		
		PullToRefresh.setListViewHeightBasedOnChildren(list);
		list.setAdapter(adapter);
		pull.reload();
		Button back_btn = (Button) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
				
			}});
		
		select_quan_btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					    Intent intent = new Intent();
					    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					    intent.setClass(MerchantListActivity.this,
							QuanListActivity.class);
					    intent.putExtra("select_result", true);
					    intent.putExtra("quan_id", quan_id);
					  MerchantListActivity.this.startActivityForResult(
							intent, 2);	
				   }
				}
					);
				
		select_cate_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			    Intent intent = new Intent();
			    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			    intent.setClass(MerchantListActivity.this,
						CateListActivity.class);
			    intent.putExtra("select_result", true);
			    intent.putExtra("cate_id", cate_id);
				intent.putExtra("type", 4);
			  MerchantListActivity.this.startActivityForResult(
						intent, 1);			
		   }
		});
		
	}
	
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (resultCode == 2) {
			if (data.getIntExtra("quan_id", 0) != quan_id) {
				quan_id = data.getIntExtra("quan_id", 0);
				TextView header_text = (TextView)findViewById(R.id.header_text);
				header_text.setText(raltedexApp.getQuanName(quan_id)+":"+cate_name);
				pull.reload();
			}
		}
		if (resultCode == 1) {
			cate_name = data.getStringExtra("cate_name");
			cate_id = data.getIntExtra("cate_id", 0);
			TextView header_text = (TextView)findViewById(R.id.header_text);
			header_text.setText(raltedexApp.getQuanName(quan_id)+":"+cate_name);
			pull.reload();

		}
	}
	
	public class LoadMerchantTask extends AsyncTask<Integer, Void, Integer> {
		private static final int STATE_FINISH = 1;
		private static final int STATE_ERROR = 0;
		int position;
		private List<Merchant> loaded;
		private Dialog dialog; 
		@Override
		protected void onPreExecute() {
			try {
				currentTask.cancel(true);
				}catch (Exception e) {
			}
		    currentTask = this;
			super.onPreExecute();
		}
		@Override
		protected Integer doInBackground(Integer... params) {
			try{
				JSONObject req = new JSONObject();
				req.put("act", "merchantlist");
				req.put("email", raltedexApp.getUser_name());
				req.put("pwd", raltedexApp.getUser_pwd());
				req.put("keyword", key);
				req.put("m_latitude", raltedexApp.latitude);
				req.put("m_longitude", raltedexApp.longitude);
				
				if(brand_id>0)
				{
					req.put("brand_id", brand_id);	
				}
				else
				{
					req.put("city_id", raltedexApp.getCurCityId());
					req.put("quan_id", quan_id);
					req.put("cate_id", cate_id);
				}
				
		     	
				req.put("page", page);
				JSONObject jsonObject = JSONReader.readJSON(getApplicationContext(), 
						raltedexApp.getConfig().getProperty("server_url"), req.toString(), true);
				if(jsonObject != null){
					List<Merchant> lists = JSONReader.jsonToListMerchant(jsonObject.getJSONArray("item"));
					loaded = lists;
					pageInfo = JSONReader.jsonToMap((JSONObject) jsonObject.get("page"));
					return STATE_FINISH;
				}
			}catch (Exception e) {
				return STATE_ERROR;
			}
			return STATE_ERROR;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			try{
				if(dialog != null) {
					dialog.dismiss();
				}
				if(result==null)
				{
					Toast.makeText(getApplicationContext(),R.string.net_error,Toast.LENGTH_LONG).show();
				}else{
					switch (result) {
					case STATE_FINISH:{
						merchantList.addAll(loaded);
						if(merchantList.size()==0){
		 					youhui_empty_pic.setVisibility(View.VISIBLE);
		 					list.setVisibility(View.GONE);
		 					Toast.makeText(getApplicationContext(),"没有折扣券",Toast.LENGTH_LONG).show();
		 				}else{
		 					youhui_empty_pic.setVisibility(View.GONE);
		 					list.setVisibility(View.VISIBLE);
		 				}
						adapter.notifyDataSetChanged();
						PullToRefresh.setListViewHeightBasedOnChildren(list);
						totalPage = Integer.valueOf(pageInfo.get("page_total").toString());
						pull.finshRefresh();
					}break;
					case STATE_ERROR:{
						Toast.makeText(getApplicationContext(),"处理过程发生错误!",Toast.LENGTH_LONG).show();
						if(page > 1) {
							page--;
						}
						pull.finshRefresh();
					}break;
					default:
						break;
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}


}
