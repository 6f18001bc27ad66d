/*
 * Lists the signed-in user's orders one server page at a time, with a footer showing "page/total"
 * and previous and next buttons. Each MyOrderTask posts a "my_order_list" request for the page
 * passed to execute, parses the reply into order_list in the background, then on the UI thread
 * shows the empty-state views or binds a new BindOrderListAdapter and updates the footer.
 * onCreate, the refresh text and a result code of 1 from a started activity each load page 1; the
 * footer buttons start a new task for the neighbouring page.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.adapter.BindOrderListAdapter;
import com.raltedex.entity.Order;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.RaltedexMessage;
import com.raltedex.utils.JSONReader;

import java.util.List;

import org.json.JSONObject;

public class MyOrderActivity extends BaseActivity {
	private TextView order_empty;
	private ImageView order_empty_pic;

	private List<Order> order_list;
	private ListView order_list_view;

	/**
	 * Screen density read in onCreate and passed to every BindOrderListAdapter this activity
	 * creates.
	 */
	private float density;
	private View footerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_list);

		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
		this.density = localDisplayMetrics.density;

		order_empty_pic = (ImageView) findViewById(R.id.order_empty_pic);
		order_empty = (TextView) findViewById(R.id.order_empty);

		// The empty-state views start hidden; only a successful load with no orders shows them.
		order_empty_pic.setVisibility(View.GONE);
		order_empty.setVisibility(View.GONE);

		order_list_view = (ListView) findViewById(R.id.order_list);

		Button btn_back = (Button) findViewById(R.id.back_btn);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyOrderActivity.this.finish();
			}
		});
		TextView refresh_order = (TextView) findViewById(R.id.refresh_order);
		refresh_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new MyOrderTask().execute(1);
			}
		});
		footerView = LayoutInflater.from(this).inflate(R.layout.page_row, null);
		// The footer is added once with isSelectable false; each task only rewrites its text and
		// buttons, so it is never added twice.
		order_list_view.addFooterView(footerView, null, false);

		new MyOrderTask().execute(1);
	}

	class MyOrderTask extends AsyncTask<Integer, Integer, Integer> {
		private static final int STATE_ERROR = 0;
		private static final int STATE_FINISH = 1;
		private static final int STATE_NOT_LOGIN = 2;

		private BindOrderListAdapter adapter;
		private JSONObject objResp;
		private Dialog dialog;
		/**
		 * These counters belong to each new task and start at 0, so every request sends totalPages
		 * and totalRows as 0; only nowPage comes from execute.
		 */
		int totalPages = 0;
		int icount = 0;
		int nowPage = 1;
		int totalRows = 0;

		@Override
		protected void onPreExecute() {
			try {
				currentTask.cancel(true);
			} catch (Exception e) {
			}
			currentTask = this;
			RaltedexMessage raltedexMessage = new RaltedexMessage(MyOrderActivity.this);
			dialog = raltedexMessage.showLoading("正在加载订单数据,请稍后...");
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// The page number is the single argument that every execute call in this activity
			// passes.
			nowPage = params[0];
			JSONObject req = new JSONObject();
			int error_type = 0;
			try {
				req.put("act", "my_order_list");
				req.put("email", raltedexApp.getUser_name());
				req.put("pwd", raltedexApp.getUser_pwd());
				req.put("totalPages", totalPages);
				req.put("totalRows", totalRows);
				req.put("nowPage", nowPage);
				req.put("page", nowPage);
				req.put("totalRows", totalRows);
				objResp = JSONReader.readJSON(getApplicationContext(), raltedexApp
						.getConfig().getProperty("server_url"), req.toString(),
						true);
				if (null != objResp) {
					// Both counts are read before the login check, so a reply without them throws
					// into the catch and gives STATE_ERROR even when user_login_status is 0.
					totalRows = objResp.getInt("totalRows");
					totalPages = objResp.getInt("totalPages");
					// A login status of 0 wins over return; when return is not 1, error_type stays
					// STATE_ERROR.
					if (
							objResp.has("user_login_status")
							&& objResp.getInt("user_login_status") == 0
							) {
						error_type = STATE_NOT_LOGIN;
					} else if (objResp.getInt("return") == 1) {
						// order_list is replaced with the current page only; it does not build up
						// across pages.
						order_list = JSONReader.jsonToListOrder(objResp
								.getJSONArray("item"));
						error_type = STATE_FINISH;
					}
				}
			} catch (Exception e) {
				handleException(e);
				error_type = 0;
				e.printStackTrace();
			}
			return error_type;
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				// onPreExecute always creates the dialog, so it is dismissed without a null check;
				// the empty catch below swallows any exception in this method.
				dialog.dismiss();
				switch (result) {
				case STATE_ERROR:
					Toast.makeText(getApplicationContext(), "处理过程发生错误!",
							Toast.LENGTH_LONG).show();
					break;

				case STATE_NOT_LOGIN:
					Toast.makeText(getApplicationContext(), "请先登录",
							Toast.LENGTH_LONG).show();
					break;

				case STATE_FINISH:
					if (order_list.size() == 0) {
						order_empty_pic.setVisibility(View.VISIBLE);
						order_empty.setVisibility(View.VISIBLE);
						order_list_view.setVisibility(View.GONE);
						Toast.makeText(getApplicationContext(),
								"您暂时还没有订单,快去下订单吧 优惠等着你!", Toast.LENGTH_LONG).show();
					} else {
						order_empty_pic.setVisibility(View.GONE);
						order_empty.setVisibility(View.GONE);
						order_list_view.setVisibility(View.VISIBLE);

						adapter = new BindOrderListAdapter(MyOrderActivity.this, order_list, order_list_view, density);
						order_list_view.setAdapter(adapter);
						// 分页样式
						((TextView)footerView.findViewById(R.id.page_txt)).setText(String.valueOf(nowPage) + "/" + String.valueOf(totalPages));
						// On page 1 the previous button is disabled and greyed; on later pages it
						// is enabled again and gets prev_listener.
						if (1 == nowPage) {
							((Button)footerView.findViewById(R.id.prev_btn)).setClickable(false);
							((Button)footerView.findViewById(R.id.prev_btn)).setTextColor(Color.GRAY);
						} else {
							((Button)footerView.findViewById(R.id.prev_btn)).setClickable(true);
							((Button)footerView.findViewById(R.id.prev_btn)).setOnClickListener(prev_listener);
							((Button)footerView.findViewById(R.id.prev_btn)).setTextColor(Color.BLACK);
						}
						// The next button is disabled only when nowPage equals totalPages exactly.
						if (nowPage == totalPages) {
							((Button)footerView.findViewById(R.id.next_btn)).setClickable(false);
							((Button)footerView.findViewById(R.id.next_btn)).setTextColor(Color.GRAY);
						} else {
							((Button)footerView.findViewById(R.id.next_btn)).setClickable(true);
							((Button)footerView.findViewById(R.id.next_btn)).setOnClickListener(next_listener);
							((Button)footerView.findViewById(R.id.next_btn)).setTextColor(Color.BLACK);
						}
					}
					break;
				}
			} catch (Exception e) {
			}
		}
		/**
		 * The listener reads this task's nowPage, so pressing previous on page 3 starts a new task
		 * for page 2.
		 */
		private View.OnClickListener prev_listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new MyOrderTask().execute(nowPage - 1);
			}
		};
		private View.OnClickListener next_listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new MyOrderTask().execute(nowPage + 1);
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any started activity that returns result code 1 reloads page 1, whatever the
		// requestCode.
		if (resultCode == 1) {
			// 有改变
			new MyOrderTask().execute(1);
		}
	}

}
