/*
 * Shows the photos of the user whose uid comes in the launching intent as a thumbnail grid, with
 * pull-to-refresh reload and footer paging. onCreate hands share_list and thumbs_list to the
 * FWThumbsView, installs the TryRefreshableView listener, then runs the first loadDataTask. Each
 * task sends a "photolist" request for the current page, adds the parsed items to share_list in
 * the background, and then sizes thumbs_list and lays out the thumbnails or shows a toast. The
 * refresh listener and the task share page, page_total and share_list, so the listener changes
 * page before it starts a task.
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
import com.raltedex.utils.TryRefreshableView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyPhotos extends BaseActivity {

	private AsyncImageLoader asyncImageLoader;
	private AbsoluteLayout thumbs_list;
	private ImageButton mygoods_back;

	/**
	 * Shared by reference with share_thumbs; it keeps items from every page loaded since the last
	 * reset.
	 */
	private ArrayList<PictureShareItem> share_list;

	private FWThumbsView share_thumbs;

	private TryRefreshableView rv;

	/**
	 * 1-based page for the next request; the footer branch raises it before loading and a failed
	 * load past page 1 lowers it again.
	 */
	private int page = 1;

	/**
	 * Total pages from the last successful response; it stops the footer branch from asking for
	 * pages beyond it.
	 */
	private int page_total;

	private int uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myphotos);

		// 从其它界面传过来的uid
		uid = Integer.valueOf(getIntent().getSerializableExtra("uid")
				.toString());
		// A missing uid extra or non-numeric text makes the parse above throw before this point.
		mygoods_back = (ImageButton) findViewById(R.id.mygoods_back);
		mygoods_back.setOnClickListener(new mygoods_backOnClickLintener());

		share_list = new ArrayList<PictureShareItem>();

		rv = (TryRefreshableView) findViewById(R.id.trymyRV);

		// 分享图片布局
		share_thumbs = (FWThumbsView) findViewById(R.id.trymySv);

		// 图片布局列表
		thumbs_list = (AbsoluteLayout) findViewById(R.id.thumbs_list);

		share_thumbs.setThumbs_list(thumbs_list);
		share_thumbs.setShare_list(share_list);
		share_thumbs.setActivity(this);
		share_thumbs
				.setOnThumbsClickListener(new FWThumbsView.OnThumbsClickListener() {
					@Override
					public void onClick(Integer index) {
						// The detail screen gets every loaded share id as a string in grid order,
						// plus the clicked position in "ID", so index picks the same entry from
						// both lists.
						ArrayList<String> share2_list = new ArrayList<String>();
						for (int i = 0; i < share_list.size(); i++) {
							share2_list.add(String.valueOf(share_list.get(i)
									.getShare_id()));
						}
						Intent intent = new Intent();
						intent.putExtra("Tag",
								share_list.get(index).getShare_id()); // Tag
																		// share_id（上一个界面传递到下一个界面的唯一标识当前点击的分享图片）
						intent.putExtra("ID", index); // ID
														// 用于在显示当前点击照片的位置
						intent.putStringArrayListExtra("sharelistitemSize",
								share2_list);
						intent.setClass(MyPhotos.this, ShareListDetails.class);
						startActivity(intent);
					}
				});

		rv.sv = share_thumbs;
		rv.mfooterView = findViewById(R.id.tryrefresh_footer);
		rv.mfooterViewText = (TextView) findViewById(R.id.tryrefresh_footer_text);
		rv.setRefreshListener(new TryRefreshableView.RefreshListener() {

			@Override
			public void onRefresh() {
				// This branch clears the list and goes back to page 1, so the reloaded first page
				// replaces the grid rather than adding to it.
				if (rv.mRefreshState == 4) {
					page = 1;
					share_list.clear();
					new loadDataTask().execute();
				} else if (rv.mfooterRefreshState == 4) {
					// When page has reached page_total, no request is made: the toast shows and
					// finishRefresh ends the footer refresh.
					if (page < page_total) {
						page++;
						new loadDataTask().execute();
					} else {
						Toast.makeText(MyPhotos.this, "已经是最后一页",
								Toast.LENGTH_SHORT).show();
						rv.finishRefresh();
					}
				}
			}
		});
		asyncImageLoader = new AsyncImageLoader(this);
		new loadDataTask().execute();
	}

	class mygoods_backOnClickLintener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			MyPhotos.this.finish();// 返回
		}
	}

	public class loadDataTask extends AsyncTask<String, Void, Integer> {

		private static final int STATE_ERROR = 0;
		private static final int STATE_FINISH = 1;
		private static final int STATE_FAIL = -1;

		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			try {
				// Cancels the task held in currentTask before this one takes its place; a null
				// there on the first load is caught and ignored.
				currentTask.cancel(true);
			} catch (Exception e) {
			}
			currentTask = this;

			boolean isNetConn = NetworkManager
					.isNetworkConnected(getApplicationContext());
			// Without a network no dialog is created and dialog stays null.
			if (isNetConn) {
				RaltedexMessage raltedexMessage = new RaltedexMessage(MyPhotos.this);
				dialog = raltedexMessage.showLoading("正在加载中...");
			}

		}

		@Override
		protected Integer doInBackground(String... params) {
			JSONObject req = new JSONObject();
			// Defaults to STATE_ERROR; a null response or any thrown exception returns 0, and only
			// a parsed response sets STATE_FINISH.
			int error_type = 0;
			try {
				req.put("act", "photolist");
				req.put("page", page);
				req.put("uid", uid);
				req.put("email", raltedexApp.getUser_name());
				req.put("pwd", raltedexApp.getUser_pwd());
				JSONObject jsonObject = JSONReader.readJSON(
						getApplicationContext(),
						raltedexApp.getConfig().getProperty("server_url"),
						req.toString(), true);
				if (null != jsonObject) {
					JSONObject jsonpage = jsonObject.getJSONObject("page");
					page_total = jsonpage.getInt("page_total");
					JSONArray jsonitem = jsonObject.getJSONArray("item");
					// An item that fails to parse ends the loop but keeps the earlier items, and
					// the result is still STATE_FINISH.
					try {
						for (int i = 0; i < jsonitem.length(); i++) {
							JSONObject jsonObject2 = (JSONObject) jsonitem
									.opt(i);
							PictureShareItem items = new PictureShareItem(
									jsonObject2);
							share_list.add(items);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					error_type = STATE_FINISH;
				}
			} catch (Exception e) {
				error_type = STATE_ERROR;
			}
			return error_type;
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				if (dialog != null) {
					dialog.dismiss();
				}
				if (result == null) {
					Toast.makeText(getApplicationContext(), R.string.net_error,
							Toast.LENGTH_LONG).show();
					return;
				}
				int error_type = Integer.valueOf(result);
				switch (error_type) {
				case STATE_ERROR:
					Toast.makeText(getApplicationContext(), "处理过程发生错误!",
							Toast.LENGTH_LONG).show();
					// Returns to the page before the failed footer load so the next attempt asks
					// for it again; page 1 stays as it is.
					if (page > 1) {
						page--;
					}
					rv.finishRefresh();
					break;
				case STATE_FINISH:
					// An empty list here means no photos have been loaded since the last reset.
					if (share_list.size() != 0) {
						// setOrigin's return value becomes thumbs_list's height before
						// layoutSubviews places the thumbnails; a non-LinearLayout parent would
						// throw, and the catch below absorbs it.
						int maxHeight = share_thumbs.setOrigin();
						LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) thumbs_list
								.getLayoutParams();
						lp.height = maxHeight;
						thumbs_list.setLayoutParams(lp);
						share_thumbs.layoutSubviews();
						rv.finishRefresh();
					} else {
						Toast.makeText(MyPhotos.this, "您还未添加任何照片",
								Toast.LENGTH_SHORT).show();
						rv.finishRefresh();
					}
					break;
				case STATE_FAIL:
					Toast.makeText(getApplicationContext(), "处理过程发生错误!",
							Toast.LENGTH_LONG).show();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
