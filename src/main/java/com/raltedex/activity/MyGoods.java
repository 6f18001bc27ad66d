/*
 * Shows a user's collected goods as a thumbnail grid fed by paged "goodslist" requests. The user
 * id comes from the launching intent's "uid" extra. Each response's items are added to share_list,
 * which is handed to the FWThumbsView to lay out. A header refresh clears that list and reloads
 * page 1, and a footer refresh requests the next page until page_total is reached. Tapping a
 * thumbnail opens ShareListDetails with the tapped share id, its index and every share id as
 * strings.
 */
package com.raltedex.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.entity.MyGoodsItems;
import com.raltedex.entity.PictureShareItem;
import com.raltedex.network.NetworkManager;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.AsyncImageLoader;
import com.raltedex.utils.FWThumbsView;
import com.raltedex.utils.RaltedexMessage;
import com.raltedex.utils.JSONReader;
import com.raltedex.utils.TryRefreshableView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyGoods extends BaseActivity {
	private ImageButton mygoods_back;

	// 获取用户uid
	private int uid;
	// 异步加载图片
	private AsyncImageLoader asyncImageLoader;

	// 收藏商品信息
	private List<MyGoodsItems> myGoodsItems;
	/**
	 * Taken from the last response and compared with the requested page before a footer load.
	 */
	private int page_total;
	private int page = 1;
	// 缩略图列宽
	private int casecadeWidth;
	// 设备
	private Display display;

	// 刷新列表
	private TryRefreshableView rv; // 刷新区域

	// 服务器端获取图片
	private FWThumbsView share_thumbs;
	private AbsoluteLayout thumbs_list;

	private ArrayList<PictureShareItem> share_list;

	private ArrayList<String> share_list_item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mygoods);
		// 获取设备信息
		display = this.getWindowManager().getDefaultDisplay();
		// Example: a display 1080 pixels wide gives (1080 - 10) / 3 = 356.
		casecadeWidth = (display.getWidth() - 10) / 3;

		// 获取用户id
		uid = Integer.valueOf(getIntent().getSerializableExtra("uid")
				.toString());
		// 收藏返回按钮
		mygoods_back = (ImageButton) findViewById(R.id.mygoods_back);
		mygoods_back.setOnClickListener(new mygoods_backOnClickListener());

		share_list_item = new ArrayList<String>();
		share_list = new ArrayList<PictureShareItem>();
		// 获取布局界面
		rv = (TryRefreshableView) findViewById(R.id.trymyRV);
		share_thumbs = (FWThumbsView) findViewById(R.id.trymySv);
		thumbs_list = (AbsoluteLayout) findViewById(R.id.thumbs_list);
		// The thumbs view gets the container and the list it lays out, which loadDataTask later
		// fills.
		share_thumbs.setThumbs_list(thumbs_list);
		share_thumbs.setShare_list(share_list);
		share_thumbs.setActivity(MyGoods.this);
		share_thumbs
				.setOnThumbsClickListener(new FWThumbsView.OnThumbsClickListener() {
					@Override
					public void onClick(Integer index) {
						// Rebuilt on each tap in share_list order, so the "ID" index points at the
						// matching entry of "sharelistitemSize".
						ArrayList<String> share_list_items = new ArrayList<String>();
						for (int i = 0; i < share_list.size(); i++) {
							share_list_items.add(String.valueOf(share_list.get(
									i).getShare_id()));
						}
						Intent intent = new Intent();
						intent.putExtra("Tag", share_list.get(index)
								.getShare_id());
						intent.putExtra("ID", index);
						intent.putStringArrayListExtra("sharelistitemSize",
								share_list_items);
						intent.setClass(MyGoods.this, ShareListDetails.class);
						MyGoods.this.startActivity(intent);
					}
				});

		rv.sv = share_thumbs;

		rv.mfooterView = findViewById(R.id.tryrefresh_footer);
		rv.mfooterViewText = (TextView) findViewById(R.id.tryrefresh_footer_text);
		rv.setRefreshListener(new TryRefreshableView.RefreshListener() {
			@Override
			public void onRefresh() {

				// Example: with page_total 2 and page 1 loaded, a footer pull loads page 2; a
				// further pull only shows the toast and ends the refresh.
				if (rv.mRefreshState == 4) {
					page = 1;
					// Clearing share_list before reloading page 1 stops earlier pages from staying
					// in the grid data.
					share_list.clear();
					new loadDataTask().execute();

				} else if (rv.mfooterRefreshState == 4) {
					if (page < page_total) {
						page = page + 1;
						new loadDataTask().execute();
					} else {
						Toast.makeText(MyGoods.this, "已经是最后一页", Toast.LENGTH_SHORT)
								.show();
						rv.finishRefresh();
					}
				}
			}
		});

		asyncImageLoader = new AsyncImageLoader(this);

		// 启动任务
		new loadDataTask().execute();
	}

	@SuppressLint("ShowToast")
	// 数据任务
	public class loadDataTask extends AsyncTask<String, Void, Integer> {

		private static final int STATE_ERROR = 0;
		private static final int STATE_FINISH = 1;
		private static final int STATE_FAIL = -1;
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			try {
				// Cancels the task currentTask points to; the catch absorbs the null case on the
				// first run.
				currentTask.cancel(true);
			} catch (Exception e) {

			}
			currentTask = this;
			if (NetworkManager.isNetworkConnected(getApplicationContext())) {
				dialog = new RaltedexMessage(MyGoods.this)
						.showLoading("正在加载中...");
			}
		}

		@Override
		protected Integer doInBackground(String... params) {
			int result;
			JSONObject req = new JSONObject();
			try {

				req.put("act", "goodslist");
				req.put("page", page);
				req.put("uid", uid);
				req.put("email", raltedexApp.getUser_name());
				req.put("pwd", raltedexApp.getUser_pwd());

				JSONObject jsonObject = JSONReader.readJSON(
						getApplicationContext(), raltedexApp.getConfig()
								.getProperty("server_url"), req.toString(),
						true);

				if (jsonObject != null) {
					// 获取分页
					JSONObject jsonpage = jsonObject.getJSONObject("page");

					// Only page_total is read here; the current page is tracked by the page field.
					page_total = jsonpage.getInt("page_total");

					// 获取内容
					JSONArray jsonitem = jsonObject.getJSONArray("item");
					// Holds only this page's items and is used to detect an empty page, while
					// share_list grows across pages.
					myGoodsItems = new ArrayList<MyGoodsItems>();
					try {

						for (int i = 0; i < jsonitem.length(); i++) {
							JSONObject jsonObject2 = (JSONObject) jsonitem
									.opt(i);
							MyGoodsItems item = new MyGoodsItems(jsonObject2);
							// 将类放在 list里面
							myGoodsItems.add(item);
							PictureShareItem item1 = new PictureShareItem(
									jsonObject2);
							share_list.add(item1);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					result = STATE_FINISH;
				} else {
					// A null response is reported as STATE_ERROR in this task.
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
				if (dialog != null)
					dialog.dismiss();
				if (result == null) {
					Toast.makeText(getApplicationContext(), R.string.net_error,
							Toast.LENGTH_LONG).show();
				} else {
					switch (result) {
					case STATE_ERROR:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!",
								Toast.LENGTH_LONG).show();
						// Stepping page back lets the next footer pull retry the same page; e.g. a
						// failed page 3 sets page to 2, so the next pull asks for 3 again.
						if (page > 1)
							page = page - 1;
						rv.finishRefresh();
						break;
					case STATE_FAIL:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!",
								Toast.LENGTH_LONG).show();
						break;
					case STATE_FINISH:
						if (myGoodsItems.size() != 0) {
							// The height returned by setOrigin is applied to thumbs_list before
							// layoutSubviews runs.
							int maxHeight = share_thumbs.setOrigin();
							LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) thumbs_list
									.getLayoutParams();
							lp.height = maxHeight; // 修改高
							thumbs_list.setLayoutParams(lp);
							share_thumbs.layoutSubviews();
							rv.finishRefresh();
						} else {
							Toast.makeText(MyGoods.this, "您还未收藏任何商品", Toast.LENGTH_SHORT).show();
							rv.finishRefresh();
						}
						break;
					}
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	}

	class mygoods_backOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}

	}

}
