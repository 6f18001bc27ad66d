/*
 * Lists the comments for the youhui given by the yh_id and merchant_id extras in a
 * PullToRefreshListView and lets the user post a new one. LoadYouhuiCommentTask sends
 * youhui_comment_list with the list's current page index and the pending content, appends the
 * returned items to youhuiCommentList, which the adapter shows, and keeps the page object in
 * pageInfo for the total page count. Posting has no request of its own: the dialog stores the text
 * in content and calls list.reLoad(), and the next task sends that text and then clears it.
 */
package com.raltedex.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.raltedex.adapter.BindYouhuiCommentListAdapter;
import com.raltedex.entity.FHashMap;
import com.raltedex.entity.YouhuiComment;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.JSONReader;
import com.raltedex.utils.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class YouhuiCommentListActivity  extends BaseActivity{
	private PullToRefreshListView list;
	private FHashMap pageInfo;
	private String yh_id;
	private String merchant_id;
	private ImageView youhui_empty_pic;
	private Button dp_btn;
	/**
	 * Pending comment text; empty except between a confirmed dialog and the next request.
	 */
	private String content= "";
	private List<YouhuiComment> youhuiCommentList;
	private BindYouhuiCommentListAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.youhui_comment_list);
		Intent startingIntent = getIntent();
        if (startingIntent != null) {
        	yh_id = startingIntent.getStringExtra("yh_id");	
        	merchant_id = startingIntent.getStringExtra("merchant_id"); 
        }
		content= "";
		youhui_empty_pic = (ImageView)findViewById(R.id.youhui_empty_pic);
		youhui_empty_pic.setVisibility(View.GONE);
		list = (PullToRefreshListView)findViewById(R.id.list);
		youhuiCommentList = new ArrayList<YouhuiComment>();
		adapter = new BindYouhuiCommentListAdapter(YouhuiCommentListActivity.this, youhuiCommentList,list);
		list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener(){
			@Override
			public void onRefresh() {
				// A refresh clears the shown items and resets the total to 0 and the current index
				// to 1, so the task requests page 1.
				youhuiCommentList.clear();
				adapter.notifyDataSetChanged();
				list.setTotalPage(0);
				list.setCurrentPageIndex(1);
				new LoadYouhuiCommentTask().execute("");

			}
			
			@Override
			public void onPageChanging(Integer pageIndex) {
				// pageIndex is not passed on; the task reads the page from the list's current
				// index instead.
				new LoadYouhuiCommentTask().execute("");
			}
			
		});
		list.setAdapter(adapter);
		list.reLoad();
		
		//返回按钮的点击事件
		Button back_btn = (Button)findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}	
		});
		dp_btn = (Button)findViewById(R.id.dp_btn);
		dp_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				LayoutInflater factory = LayoutInflater.from(YouhuiCommentListActivity.this);
				final View textEntryView = factory.inflate(R.layout.input_content, null);
				final EditText content_text = (EditText)textEntryView.findViewById(R.id.content_text);
				
                AlertDialog dlg = new AlertDialog.Builder(YouhuiCommentListActivity.this)
                .setTitle("我要点评")
                .setView(textEntryView)
                .setPositiveButton("发布", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	
                    	// Empty text is rejected with a toast and nothing is sent.
                    	if(content_text.getText().toString()==null||"".equals(content_text.getText().toString())){
                    		Toast.makeText(YouhuiCommentListActivity.this, "点评内容为空,发布失败!", Toast.LENGTH_LONG).show();
                    	}else{
                    		content = content_text.getText().toString();
							list.reLoad();
                    	}
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	        	
                    }
                })
                .create();
                dlg.show();	
			}	
		});
	}
	/**
	 * 获取youhui_comment列表的数据
	 */
	public class LoadYouhuiCommentTask extends AsyncTask<String, Void, Integer>{
		int position;
		private static final int STATE_ERROR = 0;
		private static final int STATE_FINISH = 1;
		private Dialog dialog;
		private List<YouhuiComment> loadedList;

		@Override
		protected void onPreExecute() {
		try {
				// Whatever task currentTask holds is cancelled and any exception from that call is
				// ignored, then this task takes its place.
				currentTask.cancel(true);
			} catch (Exception e) {

			}
			currentTask = this;
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			int page = list.getCurrentPageIndex();
			JSONObject jsonObject;
				JSONObject req = new JSONObject();
				try {
					req.put("act", "youhui_comment_list");
					req.put("email", raltedexApp.getUser_name());
					req.put("pwd", raltedexApp.getUser_pwd());
					req.put("yh_id", yh_id);
					req.put("merchant_id", merchant_id);
					req.put("content", content);
					// Clearing content right after copying it into the request sends a posted
					// comment only once; later page loads send an empty string.
					content = "";
					req.put("page", page);
					jsonObject = JSONReader.readJSON(getApplicationContext(),raltedexApp.getConfig().getProperty("server_url")
							,req.toString(),true);
					if(jsonObject != null){
						// A response without an "item" array or a "page" object throws and yields
						// 0, the same as a null response.
						loadedList = new ArrayList<YouhuiComment>(JSONReader.jsonToListYouhuiComment(jsonObject.getJSONArray("item")));
						pageInfo = JSONReader.jsonToMap((JSONObject)jsonObject.get("page"));
					}else{
						return 0;
					}
						
				} catch (Exception e) {
					return 0;
				}
			
				
			return 1;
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
					case STATE_FINISH: { // 处理数据
						// The empty check runs on the whole list after appending, so the empty
						// picture appears only when no comments have been loaded at all, for
						// example when page 1 returns none.
						youhuiCommentList.addAll(loadedList);
						//如果返回的没有数据显示没有活动的图标
						if(youhuiCommentList.size()==0){
							youhui_empty_pic.setVisibility(View.VISIBLE);
							list.setVisibility(View.GONE);
							Toast.makeText(getApplicationContext(), "没有点评数据", Toast.LENGTH_LONG).show();
						}else{
							youhui_empty_pic.setVisibility(View.GONE);
							list.setVisibility(View.VISIBLE);
						}
						adapter.notifyDataSetChanged();
						// The server's page_total is parsed from its string form and lets the list
						// know how many pages it can request; a missing or non-numeric value
						// throws and is only logged.
						list.setTotalPage(Integer.valueOf(pageInfo.get("page_total").toString()));
						list.onRefreshComplete(true);

						break;
					}
					case STATE_ERROR:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG).show();
						// Passing false tells the list the load failed, while nothing is appended
						// to the shown items.
						list.onRefreshComplete(false);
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
