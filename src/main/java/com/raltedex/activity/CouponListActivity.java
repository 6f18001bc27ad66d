/*
 * Shows the signed-in user's coupons for one of four status filters, fetching one page at a time
 * from the configured server. onCreate wires the four radio buttons, the back button and the
 * pull-to-refresh list, then starts the first load. A filter switch, a pull refresh and a page
 * change each start a new LoadGoodsTask. Each task cancels the task held in the shared currentTask
 * field and takes its place, sends the account credentials, status tag and the list's current page
 * index, and on success replaces the coupon list and builds a fresh adapter. An empty result hides
 * the list and shows the empty-state image.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.raltedex.adapter.BindCouponListAdapter;
import com.raltedex.entity.Coupon;
import com.raltedex.entity.FHashMap;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.RaltedexMessage;
import com.raltedex.utils.JSONReader;
import com.raltedex.utils.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CouponListActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener {
	private String TAG = "CouponListActivity";
	private PullToRefreshListView list;
    /**
     * Holds only the most recently loaded page: a successful load replaces this reference instead
     * of appending to it, and the adapter is rebuilt around it.
     */
    private List<Coupon> mycouponlist;
    private BindCouponListAdapter adapter;
    
	private Button back_btn;
	private ImageView goods_empty_pic;
	private RadioButton radio_btn0;
	private RadioButton radio_btn1;
	private RadioButton radio_btn2;
	private RadioButton radio_btn3;
	/**
	 * Filled from the response's "page" object on each successful load.
	 */
	private FHashMap pageInfo;
	/**
	 * Sent as the request's "tag" field; the four buttons map to 1, 2, 3 and 0 in order, and the
	 * start value 1 is the one radio_button0 sets.
	 */
	private int status = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_list);
		list = (PullToRefreshListView) findViewById(R.id.list);
		
		radio_btn0 = (RadioButton) findViewById(R.id.radio_button0);
		radio_btn1 = (RadioButton) findViewById(R.id.radio_button1);
		radio_btn2 = (RadioButton) findViewById(R.id.radio_button2);
		radio_btn3 = (RadioButton) findViewById(R.id.radio_button3);
		
		radio_btn0.setOnCheckedChangeListener(this);
		radio_btn1.setOnCheckedChangeListener(this);
		radio_btn2.setOnCheckedChangeListener(this);
		radio_btn3.setOnCheckedChangeListener(this);
		
		back_btn = (Button) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		goods_empty_pic = (ImageView) findViewById(R.id.goods_empty_pic);
		goods_empty_pic.setVisibility(View.GONE);

		list = (PullToRefreshListView) findViewById(R.id.list);

		mycouponlist = new ArrayList<Coupon>();
		list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onPageChanging(Integer page) {
				new LoadGoodsTask().execute();
			}

			@Override
			public void onRefresh() {
				mycouponlist.clear();
				// adapter is only created after a successful load
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				// Resetting the total to 0 and the index to 1 makes the following load fetch the
				// first page again.
				list.setTotalPage(0);
				list.setCurrentPageIndex(1);
				new LoadGoodsTask().execute();
			}
		});
		
		new LoadGoodsTask().execute();

	}
	
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the newly checked button acts; a callback with isChecked false is ignored, so one
		// switch starts one load rather than two.
		if(isChecked){
			switch (buttonView.getId()) {
			case R.id.radio_button0:
				status = 1;
				// Each case highlights the chosen segment with its _select drawable and resets the
				// other three to their plain left, center or right drawable.
				radio_btn0.setBackgroundResource(R.drawable.ico_btn_left_select);
				radio_btn1.setBackgroundResource(R.drawable.ico_btn_center);
				radio_btn2.setBackgroundResource(R.drawable.ico_btn_center);
				radio_btn3.setBackgroundResource(R.drawable.ico_btn_right);
				break;
			case R.id.radio_button1:
				status = 2;
				radio_btn0.setBackgroundResource(R.drawable.ico_btn_left);
				radio_btn1.setBackgroundResource(R.drawable.ico_btn_center_select);
				radio_btn2.setBackgroundResource(R.drawable.ico_btn_center);
				radio_btn3.setBackgroundResource(R.drawable.ico_btn_right);
				break;
			case R.id.radio_button2:
				status = 3;
				radio_btn0.setBackgroundResource(R.drawable.ico_btn_left);
				radio_btn1.setBackgroundResource(R.drawable.ico_btn_center);
				radio_btn2.setBackgroundResource(R.drawable.ico_btn_center_select);
				radio_btn3.setBackgroundResource(R.drawable.ico_btn_right);
				break;
			case R.id.radio_button3:
				status = 0;
				radio_btn0.setBackgroundResource(R.drawable.ico_btn_left);
				radio_btn1.setBackgroundResource(R.drawable.ico_btn_center);
				radio_btn2.setBackgroundResource(R.drawable.ico_btn_center);
				radio_btn3.setBackgroundResource(R.drawable.ico_btn_right_select);
				break;
			default:
				break;
			}
			// A new filter always restarts at page 1; for example, moving from page 3 of status 1
			// to status 2 requests page 1 of status 2.
			list.setCurrentPageIndex(1);
			
			new LoadGoodsTask().execute();
		}
	}

	class LoadGoodsTask extends AsyncTask<String, Void, Integer> {

		private static final int STATE_ERROR = 0;
		private static final int STATE_FINISH = 1;
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			// Cancelling the previous task first keeps an older, slower response from overwriting
			// this one; any exception from the cancel is swallowed so this task is still
			// registered.
			try {
				currentTask.cancel(true);
			} catch (Exception e) {

			}
			currentTask = this;

			RaltedexMessage mRaltedexMessage = new RaltedexMessage(CouponListActivity.this);
			// The loading dialog is dismissed again in onCancelled or onPostExecute.
			dialog = mRaltedexMessage.showLoading("正在加载团购券数据...");
		}

		@Override
		protected void onCancelled() {
			if (dialog != null) {
				dialog.dismiss();
			}
		}

		@Override
		protected Integer doInBackground(String... params) {
			JSONObject req = new JSONObject();
			int page = list.getCurrentPageIndex();
			try {
				req.put("act", "couponlist");
				req.put("email", raltedexApp.getUser_name());
				req.put("pwd", raltedexApp.getUser_pwd());
				req.put("tag", status);
				req.put("page", page);
				JSONObject jsonObject = JSONReader.readJSON(
						getApplicationContext(), raltedexApp.getConfig()
								.getProperty("server_url"), req.toString(),
						true);
				// A null response and a missing or null "item" entry both count as errors; any
				// exception while building or parsing, such as a missing "page" object, also ends
				// in STATE_ERROR.
				if (jsonObject == null)
					return STATE_ERROR;
				if (jsonObject.isNull("item")) {
					return STATE_ERROR;
				} else {
					List<Coupon> mList = JSONReader.jsonToListCoupon(jsonObject.getJSONArray("item"));
					mycouponlist = mList;
					pageInfo = JSONReader.jsonToMap((JSONObject) jsonObject.get("page"));
					return STATE_FINISH;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return STATE_ERROR;
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				if (dialog != null) {
					dialog.dismiss();
				}
				if (result == null) {
					dialog.dismiss();
					Toast.makeText(getApplicationContext(), R.string.net_error,
							Toast.LENGTH_LONG).show();
				} else {
					switch (result) {
					case STATE_ERROR:
						dialog.dismiss();
						Toast.makeText(getApplicationContext(), "处理过程发生错误!",
								Toast.LENGTH_LONG).show();
						break;
					case STATE_FINISH:
						// An empty page hides the list and shows the empty image with a message; a
						// non-empty page reverses both and gets a new adapter bound to the new
						// list.
						if (mycouponlist.size() == 0) {
							list.setVisibility(View.GONE);
							goods_empty_pic.setVisibility(View.VISIBLE);
							Toast.makeText(getApplicationContext(), "没有团购券", Toast.LENGTH_LONG).show();
						} else {
							list.setVisibility(View.VISIBLE);
							goods_empty_pic.setVisibility(View.GONE);
							adapter = new BindCouponListAdapter(CouponListActivity.this,mycouponlist, list);
							list.setAdapter(adapter);
							Toast.makeText(getApplicationContext(), "加载完成!", Toast.LENGTH_LONG).show();
						}
						break;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
