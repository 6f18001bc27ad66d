/*
 * Fetches tracking entries for a parcel and lists them as rows in a linear layout. The carrier
 * code and number arrive as intent extras and are read before the task starts, because
 * doInBackground builds the request URL from them. The task shows a loading dialog and queries the
 * tracking service over HTTP. It stores the data array as a list on the activity. On the UI thread
 * it then adds one adapter row per entry, or shows an alert with the service message.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltedex.adapter.BindOrderKdAdapter;
import com.raltedex.entity.FHashMap;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.RaltedexMessage;
import com.raltedex.utils.JSONReader;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

public class OrderKdActivity  extends BaseActivity {
	
	private LinearLayout order_kd_list;
	
	
	private String kd_sn;
	private String kd_com;
	
	private List<FHashMap> data_list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_kd);

		Intent intent = this.getIntent();
		kd_sn = intent.getExtras().getString("kd_sn");
		kd_com = intent.getExtras().getString("kd_com");

		order_kd_list = (LinearLayout)this.findViewById(R.id.order_kd_list);

		new MyOrderKdTask().execute();

		TextView ok = (TextView) this.findViewById(R.id.ok);

		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OrderKdActivity.this.finish();
			}
		});

		Button backbtn = (Button)this.findViewById(R.id.backbtn);
		backbtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				OrderKdActivity.this.finish();
			}});

	}



	class MyOrderKdTask extends AsyncTask<Void, Integer, Integer> {

		private static final int STATE_FINISH = 1;
		private static final int STATE_ERROR = 0;


		private JSONObject objResp;

		private Dialog dialog;
		private String info;
		@Override
		protected void onPreExecute() {
			// 试图取消上次的请求
			try {
				// Cancels the task held in currentTask before registering this one, so a newer
				// request supersedes an older one. An exception here, as when currentTask is still
				// null, is ignored.
				currentTask.cancel(true);
			} catch (Exception e) {

			}
			currentTask = this;

			dialog=new RaltedexMessage(OrderKdActivity.this).showLoading("正在获取快递单数据,请稍后...");

		}

		@Override
		protected Integer doInBackground(Void... params) {
			Integer result = STATE_ERROR;

			try {
				String server_url="http://api.kuaidi100.com/api?id=YOUR_KUAIDI100_API_KEY&com="
						+URLEncoder.encode(String.valueOf(kd_com), "UTF-8")
						+"&nu="+URLEncoder.encode(String.valueOf(kd_sn), "UTF-8")+"&show=0&muti=1";
				objResp = JSONReader.readJSON(getApplicationContext(),
						server_url, "", 0, 2, false);
				if (objResp != null) {
					info = objResp.getString("message");
					int status = objResp.getInt("status");
					// Only status 1 counts as success. Any other status leaves the result at
					// STATE_ERROR and keeps the message for the alert.
					if (status == 1) {

						data_list = JSONReader.jsonToList(objResp.getJSONArray("data"));

						result = STATE_FINISH;
					}
				}

			} catch (Exception e) {
				handleException(e);
				e.printStackTrace();
			}

			return result;
		}

		/*
		 * 刷新界面
		 */
		@Override
		protected void onPostExecute(Integer result) {
			try {
							
				dialog.dismiss();

				if (result == STATE_FINISH) {
					
					BindOrderKdAdapter adapter = new BindOrderKdAdapter(OrderKdActivity.this, data_list);
						
					// Old rows are cleared so a repeated fetch does not append duplicates. Each
					// row view is built by the adapter with no recycled view or parent.
					order_kd_list.removeAllViewsInLayout();
					
					for(int i=0;i<adapter.getCount();++i){  
						View v=adapter.getView(i,null,null);
						order_kd_list.addView(v,i);
					}	
					
				} else {
					// An empty or missing message is replaced with a generic error text.
					if("".equalsIgnoreCase(info) || info == null){
						info = "数据处理异常,请稍后重试.";
					}
					new RaltedexMessage(OrderKdActivity.this).alert("出错",info);
				}
				
			} catch (Exception e1) {

			}
		}

	}

}
