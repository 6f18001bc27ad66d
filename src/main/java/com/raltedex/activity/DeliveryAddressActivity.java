/*
 * Shows the signed-in user's delivery addresses and lets them pick or add one. onCreate reads the
 * preselected address id and the no_select_return flag from the starting intent, and hands both to
 * the list adapter. It then starts LoadAddrListTask with the id and the first-load marker "1". The
 * task posts a user_addr_list request with the stored credentials and refills the shared addrlist
 * in place, so the adapter sees the new rows. When AddAddrActivity returns, onActivityResult
 * reloads with marker "0". Each task cancels the one stored in currentTask before it replaces it,
 * so only the latest load stays active.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.adapter.BindAddressListAdapter;
import com.raltedex.entity.DeliveryAddr;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.RaltedexMessage;
import com.raltedex.utils.JSONReader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DeliveryAddressActivity extends BaseActivity {
	public static final String TAG = "DeliveryAddressActivity";
	private BindAddressListAdapter adapter;
	private ListView list;
	private List<DeliveryAddr> addrlist;
	private TextView add_addr;


	/**
	 * When true, the back button gets a different label and the adapter receives the flag; it
	 * stays false when the intent lacks the extra.
	 */
	private boolean no_select_return;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address);

		String id = "";
		TextView return_shopcar = (TextView) findViewById(R.id.return_shopcar);
		no_select_return=false;
		
		Intent startingIntent = getIntent();
		if (startingIntent != null) {
			id = startingIntent.getStringExtra("id");
			if(startingIntent.hasExtra("no_select_return")){
				no_select_return=startingIntent.getBooleanExtra("no_select_return",false);
			}
		}
		// getStringExtra returns null when the extra is missing, so id falls back to an empty
		// string before it reaches the adapter and the task.
		if (id == null) {
			id = "";
		}
		if(no_select_return){
			return_shopcar.setText("返回");
		}
		return_shopcar.setOnClickListener(onClickListener);
		add_addr = (TextView) findViewById(R.id.add_addr);
		add_addr.setOnClickListener(onClickListener);
		// Hidden until a load finishes; onPostExecute decides whether adding is allowed.
		add_addr.setVisibility(View.GONE);
		list = (ListView) findViewById(R.id.addrlist);
		addrlist = new ArrayList<DeliveryAddr>();
		adapter = new BindAddressListAdapter(this, addrlist, list, id,no_select_return);
		list.setAdapter(adapter);
		// Marker "1" means first load: if the list comes back empty, the add-address screen opens
		// on its own.
		new LoadAddrListTask().execute(id, "1");
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.return_shopcar) {
				finish();
			} else if (v.getId() == R.id.add_addr) {
				Intent itemintent = new Intent();
				itemintent.setClass(DeliveryAddressActivity.this, AddAddrActivity.class);
				startActivityForResult(itemintent, 1);

			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String id = "";
		// Only resultCode 1 with data carries a new id to preselect. Any other result reloads with
		// an empty selection. Marker "0" keeps an empty list from reopening the add screen again
		// and again.
		if (resultCode == 1 && data != null) {
			id = data.getStringExtra("id");
		}
		new LoadAddrListTask().execute(id, "0");
	}

	/**
	 * Takes two params: [0] is the address id to select and [1] is the first-load marker.
	 */
	class LoadAddrListTask extends AsyncTask<String, Integer, Integer> {
		private static final int STATE_ERROR = 0;
		private static final int STATE_FINISH = 1;
		private String id;
		private String first;
		private List<DeliveryAddr> items;

		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			// Cancels the previously stored task. Any exception, such as no task stored yet, is
			// ignored.
			try {
				currentTask.cancel(true);
			} catch (Exception e) {
			}
			currentTask = this;

			dialog = new RaltedexMessage(DeliveryAddressActivity.this).showLoading("正在加载地址列表,请稍后...");
		}

		protected Integer doInBackground(String... params) {
			id = params[0];
			first = params[1];
			JSONObject req = new JSONObject();
			// 0 equals STATE_ERROR, so every early return or caught exception reports an error.
			Integer status = 0;
			try {
				req.put("act", "user_addr_list");
				req.put("email", raltedexApp.getUser_name());
				req.put("pwd", raltedexApp.getUser_pwd());
				JSONObject objResp = JSONReader.readJSON(getApplicationContext(),raltedexApp.getConfig().getProperty("server_url"), req.toString(), true);

				if (objResp == null) {
					return status;
				}
				// A login status of 0 opens MineActivity and reports an error instead of a list.
				if (objResp.has("user_login_status") && objResp.getInt("user_login_status") == 0) {
					Intent itemintent = new Intent();
					itemintent.setClass(DeliveryAddressActivity.this, MineActivity.class);
					startActivity(itemintent);
					return status;
				}
				items = new ArrayList<DeliveryAddr>();
				items.addAll(JSONReader.jsonToListDeliveryAddr(objResp.getJSONArray("item")));
				status = STATE_FINISH;
			} catch (Exception e) {
				handleException(e);
			}
			return status;
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				dialog.dismiss();
				switch (result) {
				case STATE_ERROR:
					dialog.dismiss();
					Toast.makeText(getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG).show();
					break;
				case STATE_FINISH:
					// Cleared and refilled in place because the adapter holds this same list
					// object.
					addrlist.clear();
					addrlist.addAll(items);
					adapter.select_id = id;
					adapter.notifyDataSetChanged();
					if (addrlist.size() == 0) {
						if ("1".equalsIgnoreCase(first)) {
							Intent itemintent = new Intent();
							itemintent.setClass(DeliveryAddressActivity.this, AddAddrActivity.class);
							startActivityForResult(itemintent, 1);
						} 
					} else {
						Toast.makeText(getApplicationContext(), "加载完成!", Toast.LENGTH_LONG).show();
					}
					// The add button is hidden only when at least one address exists and the
					// config allows a single delivery address. Otherwise it is shown.
					if (addrlist.size() > 0 && raltedexApp.getSysCfg().getOnly_one_delivery() == 1) {
						add_addr.setVisibility(View.GONE);
					}else{
						add_addr.setVisibility(View.VISIBLE);
					}
					break;
				}
			} catch (Exception e) {

			}

		}

	}

}
