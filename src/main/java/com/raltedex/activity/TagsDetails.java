/*
 * Shows a paged grid of shared photos for one tag, fetched from the server in hot or newest order.
 * onCreate wires up the thumbnail view, the pull-to-refresh frame and the order switch, then
 * starts a loadDataTask. Each task sends a "sharelist" request built from the activity's tagName,
 * page, is_hot and is_new fields. It appends the parsed items to share_list, which the thumbnail
 * view also holds, and then lays the grid out again. A header pull reloads from page 1, a footer
 * pull advances the page, and flipping the switch clears the list and reloads.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.entity.PictureShareItem;
import com.raltedex.network.NetworkManager;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.AsyncImageLoader;
import com.raltedex.utils.FWThumbsView;
import com.raltedex.utils.RaltedexMessage;
import com.raltedex.utils.JSONReader;
import com.raltedex.utils.SwitchButton;
import com.raltedex.utils.TryRefreshableView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TagsDetails extends TabBaseActivity implements
		SwitchButton.OnChangedListener {
	private ArrayList<PictureShareItem> share_list;
	private String tagName;
	private FWThumbsView share_thumbs;//照片分享的框架
	private TryRefreshableView rv;// 刷新框架

	/**
	 * page is the 1-based page to request next; a footer pull raises it only while it is below
	 * page_total.
	 */
	private int page = 1, pageOf = 1;
	/**
	 * Taken from the response's page.page_total; it stays 0 until the first response, so an early
	 * footer pull only shows the last-page toast.
	 */
	private int page_total;
	private AsyncImageLoader asyncImageLoader;
	private TextView tagsText;// 标签名称
	private ImageButton tagsdetails_back;// 返回按钮
	private SwitchButton hotOrnew;// 根据时间热门切换按钮
	/**
	 * Always set as an opposite pair and sent as request fields: hot gives 1/0, newest gives 0/1.
	 */
	private int is_hot = 1,is_new = 0;// 1是热门，0是最新
	private String share_id;// 照片分享ID
	private AbsoluteLayout thumbs_list;// 滚动内容框架

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.tagsdetails);
		tab_btn_index = R.id.tab_youhuilist;
		super.initToolBar();

		// The launching intent must carry a "tag" extra; its string form is both the title and the
		// tag sent with every request.
		tagName = getIntent().getSerializableExtra("tag").toString();
		share_list = new ArrayList<PictureShareItem>();
		tagsText = (TextView) findViewById(R.id.tagsText);
		tagsText.setText(tagName);
		tagsdetails_back = (ImageButton) findViewById(R.id.tagsdetails_back);
		tagsdetails_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		hotOrnew = (SwitchButton) findViewById(R.id.hotOrnew);
		hotOrnew.SetOnChangedListener("the one", this);
		// Starts in the hot position, matching the initial is_hot = 1.
		hotOrnew.setChecked(true);// 控制默认是开启还是关闭的
		asyncImageLoader = new AsyncImageLoader(this);
		rv = (TryRefreshableView) findViewById(R.id.trymyRV);
		share_thumbs = (FWThumbsView) findViewById(R.id.trymySv);
		thumbs_list = (AbsoluteLayout) findViewById(R.id.thumbs_list);
		share_thumbs.setThumbs_list(thumbs_list);
		share_thumbs.setShare_list(share_list);
		share_thumbs.setActivity(TagsDetails.this);
		share_thumbs.setOnThumbsClickListener(new FWThumbsView.OnThumbsClickListener() {
			@Override
			public void onClick(Integer index) {
				// Collects every loaded share id in list order, so ShareListDetails gets the whole
				// list plus the tapped position. For example, tapping index 2 of ids [5, 9, 12]
				// sends Tag 12 and ID 2.
				ArrayList<String> share2_list = new ArrayList<String>();
				for(int i=0;i<share_list.size();i++){
					share2_list.add(String.valueOf(share_list.get(i).getShare_id()));
				}
				Intent intent = new Intent();
				intent.putExtra("Tag", share_list.get(index).getShare_id());
				intent.putExtra("ID", index);
				intent.putStringArrayListExtra("sharelistitemSize", share2_list);
				intent.setClass(TagsDetails.this, ShareListDetails.class);
				startActivity(intent);
			}
		});

		// Hands the refresh frame the scroll view and the footer views it drives during pulls.
		rv.sv = this.share_thumbs;
		rv.mfooterView = findViewById(R.id.tryrefresh_footer);
		rv.mfooterViewText = (TextView) findViewById(R.id.tryrefresh_footer_text);
		rv.setRefreshListener(new TryRefreshableView.RefreshListener() {
			@Override
			public void onRefresh() {
				// 4: header or footer has been pulled and released
				if (rv.mRefreshState == 4) {
					// Empties the list before the task appends, so a reloaded grid holds only page
					// 1 items.
					page = 1;
					share_list.clear();
					new loadDataTask().execute();
				} else if (rv.mfooterRefreshState == 4) {
					// With page 3 of 3, no request is sent; the toast appears and the refresh is
					// ended directly.
					if (page < page_total) {
						page++;
						new loadDataTask().execute();
					} else {
						Toast.makeText(TagsDetails.this,
								"已经是最后一页", Toast.LENGTH_SHORT).show();
						rv.finishRefresh();
					}
				}

			}
		});
		new loadDataTask().execute();
	}

	

	/**
	 * Runs one page request off the UI thread and applies the result to the grid on the UI thread.
	 */
	public class loadDataTask extends AsyncTask<String, Void, Integer> {
		private Dialog dialog;
		private final int STATE_FINISH = 1;
		private final int STATE_FAIL = -1;
		private final int STATE_ERROR = 0;

		@Override
		protected void onPreExecute() {
			try {
				// Cancels the previous load so two tasks cannot append to share_list together; the
				// catch covers the case where there is no earlier task.
				currentTask.cancel(true);
			} catch (Exception e) {
			}
			currentTask = this;
			// The loading dialog is shown only when connected; otherwise dialog stays null and
			// onPostExecute skips the dismiss.
			if(NetworkManager.isNetworkConnected(getApplicationContext())){
				dialog = new RaltedexMessage(TagsDetails.this).showLoading("正在加载中...");
			}
		}

		@Override
		protected Integer doInBackground(String... params) {
			Integer state = STATE_ERROR;
			JSONObject req = new JSONObject();
			try {
				req.put("act", "sharelist");
				req.put("tag", tagName);
				req.put("page", page);
				req.put("is_hot", is_hot);
				req.put("is_new", is_new);
				String strServerUrl = raltedexApp.getConfig().getProperty("server_url");
				JSONObject resp = JSONReader.readJSON(
						getApplicationContext(), strServerUrl,req.toString(),true);
				if (resp != null) {
					// page_total is written here on the background thread and read later by the
					// refresh listener.
					JSONObject jsonpage = resp.getJSONObject("page");
					page_total = jsonpage.getInt("page_total");
					JSONArray jsonArray = resp.getJSONArray("item");
					// A bad item stops the loop but keeps the items already added, and the load
					// still counts as finished.
					try {
						for (int j = 0; j < jsonArray.length(); j++) {
							JSONObject sl = (JSONObject) jsonArray.opt(j);
							PictureShareItem shareItems = new PictureShareItem(
									sl);
							share_list.add(shareItems);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					state = STATE_FINISH;
				} else {
					state = STATE_ERROR;
				}
			} catch (Exception e) {
				e.printStackTrace();
				state = STATE_ERROR;
			}
			return state;
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				if (dialog != null) {
					dialog.dismiss();
				}
				if (result == null) {
					Toast.makeText(getApplicationContext(), R.string.net_error,Toast.LENGTH_LONG).show();
					return;
				}
				int state = result;
				switch (state) {
				case STATE_FINISH:
					// setOrigin returns the total height of the thumbnails. That height is given
					// to the absolute layout so it can scroll over all of them before
					// layoutSubviews places them.
					int totalheight = share_thumbs.setOrigin();
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) thumbs_list
							.getLayoutParams();
					lp.height = totalheight;
					thumbs_list.setLayoutParams(lp);
					share_thumbs.layoutSubviews();
					rv.finishRefresh();

					break;
				case STATE_FAIL: // 服务端返回错误
					Toast.makeText(getApplicationContext(),
							"处理过程发生错误!", Toast.LENGTH_LONG)
							.show();
					break;
				// Ends the pending refresh, as on success, so the header or footer does not stay
				// in its refreshing state.
				case STATE_ERROR: // 手机端获取json失败
					Toast.makeText(getApplicationContext(),
							"处理过程发生错误!", Toast.LENGTH_LONG)
							.show();
					rv.finishRefresh();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	@Override
	public void OnChanged(String strName, boolean CheckState) {
		if (CheckState) {
			is_hot = 1;
			is_new =0;
			page = 1;
			pageOf = 1;
			share_list.clear();
			share_thumbs.queueReusableThumbViews();
			new loadDataTask().execute();
		}else{
			is_hot = 0;
			is_new =1;
			page = 1;
			pageOf = 1;
			share_list.clear();
			share_thumbs.queueReusableThumbViews();
			new loadDataTask().execute();
		}
		
	}
}
