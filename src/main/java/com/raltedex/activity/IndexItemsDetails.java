/*
 * Shows a paged grid of picture shares for one category, with a pull-to-refresh container, a tag
 * dropdown and a hot/new switch that filter it. onCreate reads the category id and tag names from
 * the intent, wires the thumbnail view, refresh container and switch, then starts loadDataTask,
 * which fetches the first "indexlist" page, collects extra tags and builds the tag buttons. Tag
 * picks, switch flips, refreshes and bottom loads then run loadDataTags, which fetches "sharelist"
 * pages filtered by tagsName. Both tasks read the shared page, is_hot and is_new fields on the
 * worker thread, append to the share_list that the thumbnail view renders, and set page_total,
 * which limits further page loads.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.entity.IndexTags;
import com.raltedex.entity.PictureShareItem;
import com.raltedex.network.NetworkManager;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.FWThumbsView;
import com.raltedex.utils.RaltedexMessage;
import com.raltedex.utils.JSONReader;
import com.raltedex.utils.SwitchButton;
import com.raltedex.utils.TryRefreshableView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IndexItemsDetails extends BaseActivity implements
		SwitchButton.OnChangedListener {

	/**
	 * Built in onCreate as "全部", then the intent's tags, then "更多..". loadDataTask appends server
	 * tags after "更多..", and a tag click empties the list.
	 */
	private List<IndexTags> indexTags;
	private ArrayList<String> tagNames;
	private ScrollView scrollviewgone;
	private TextView IndexText;
	private LinearLayout listItems;
	/**
	 * Written by either task from the response's page.page_total. A bottom load advances only
	 * while page is below it.
	 */
	private int page_total;
	private int id;
	private FWThumbsView share_thumbs;// 数据为图片处理
	private ArrayList<PictureShareItem> share_list;// Item数据
	private AbsoluteLayout thumbs_list;// 图片容器
	/**
	 * 1-based page number sent with every request. It is reset to 1 on a header refresh, a tag
	 * pick or a switch change.
	 */
	private int page = 1;// 首页默认页数
	private int pageOf = 1;
	private TryRefreshableView rv;// 下拉刷新容器
	/**
	 * 0 while the tag dropdown is hidden and 1 while it is shown, toggled by clicks on IndexText.
	 */
	private int is_Click = 0;
	private int is_load = 0;
	private String tagsName;
	private SwitchButton hotOrnew;// 标签：最新与最热
	private String share_id;
	private ImageButton indexdetails_back;
	private int hot_Click = 0;
	/**
	 * is_hot and is_new are always set as a pair, 1/0 for hottest or 0/1 for newest, and both are
	 * sent with each request.
	 */
	private int is_hot = 1;
	private int is_new = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.indexitemsdetails);
		Intent intent = getIntent();
		// 传过来的分类ID
		id = intent.getIntExtra("id", 0);
		// 传过来的标签List
		ArrayList<String> tags = intent.getStringArrayListExtra("tags");
		indexTags = new ArrayList<IndexTags>();
		IndexTags indextags2 = new IndexTags();
		indextags2.setName("全部");
		indexTags.add(indextags2);
		// The caller must pass a "tags" string list, because size() is called on it without a null
		// check.
		for (int i = 0; i < tags.size(); i++) {
			IndexTags indextags = new IndexTags();
			indextags.setName(tags.get(i));
			indexTags.add(indextags);
		}
		IndexTags indextags3 = new IndexTags();
		indextags3.setName("更多..");
		indexTags.add(indextags3);
		share_list = new ArrayList<PictureShareItem>();
		scrollviewgone = (ScrollView) findViewById(R.id.scrollviewgone);
		IndexText = (TextView) findViewById(R.id.IndexText);
		listItems = (LinearLayout) findViewById(R.id.listItems);
		indexdetails_back = (ImageButton) findViewById(R.id.indexdetails_back);
		indexdetails_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				IndexItemsDetails.this.finish();
				System.gc();
			}
		});
		hotOrnew = (SwitchButton) findViewById(R.id.hotOrnew);
		hotOrnew.SetOnChangedListener("the one", this);
		hotOrnew.setChecked(true);

		rv = (TryRefreshableView) findViewById(R.id.trymyRV);
		share_thumbs = (FWThumbsView) findViewById(R.id.trymySv);
		thumbs_list = (AbsoluteLayout) findViewById(R.id.thumbs_list);
		share_thumbs.setThumbs_list(thumbs_list);
		share_thumbs.setShare_list(share_list);
		share_thumbs.setActivity(this);
		share_thumbs
				.setOnThumbsClickListener(new FWThumbsView.OnThumbsClickListener() {
					@Override
					public void onClick(Integer index) {
						// Sends the detail screen every loaded share id in order plus the clicked
						// position, so clicking the third thumbnail sends ID 2 with the full list.
						ArrayList<String> share2_list = new ArrayList<String>();
						for (int i = 0; i < share_list.size(); i++) {
							share2_list.add(String.valueOf(share_list.get(i)
									.getShare_id()));
						}
						Intent intent = new Intent();
						// 将分享的ID传过去
						intent.putExtra("Tag", share_list.get(index)
								.getShare_id());
						intent.putExtra("ID", index);
						intent.putStringArrayListExtra("sharelistitemSize",
								share2_list);
						intent.setClass(IndexItemsDetails.this,
								ShareListDetails.class);
						startActivity(intent);
					}
				});
		// Hands the refresh container the scrolling thumbnail view and the footer views it updates
		// while loading.
		rv.sv = share_thumbs;
		rv.mfooterView = (View) findViewById(R.id.tryrefresh_footer);
		rv.mfooterViewText = (TextView) findViewById(R.id.tryrefresh_footer_text);
		rv.setRefreshListener(new TryRefreshableView.RefreshListener() {
			@Override
			public void onRefresh() {
				// A header state of 4 clears the list and reloads from page 1. Otherwise a footer
				// state of 4 loads the next page, but only while pages remain: on page 3 of
				// page_total 3 it shows a toast and ends the refresh without a request.
				if (rv.mRefreshState == 4) {
					// 点击刷新后执行的代码
					page = 1;
					share_list.clear();
					new loadDataTags().execute();

				} else if (rv.mfooterRefreshState == 4) {
					if (page < page_total) {
						// 底部加载执行的代码
						page += 1;
						new loadDataTags().execute();
					} else {
						Toast.makeText(IndexItemsDetails.this, "已经是最后一页",
								Toast.LENGTH_SHORT).show();
						rv.finishRefresh();
					}
				}
			}
		});

		// The first load uses loadDataTask because it also builds the tag buttons. Every later
		// load uses loadDataTags.
		new loadDataTask().execute();
	}

	private void loadPicture() {
		// Copies every tag name and adds one transparent Button per name to listItems, with the
		// name as the button's tag for the click listener. Each call appends buttons and none are
		// removed here.
		tagNames = new ArrayList<String>();
		for (int i = 0; i < indexTags.size(); i++) {
			String name = String.valueOf(indexTags.get(i).getName());
			tagNames.add(name);
			listItems.setVisibility(View.GONE);
		}
		for (int i = 0; i < tagNames.size(); i++) {
			Button tags = new Button(this);
			tags.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			tags.setPadding(0, 10, 0, 0);
			tags.setBackgroundColor(Color.TRANSPARENT);
			tags.setText(tagNames.get(i));
			// 设置tags的字体大小
			tags.setTextSize(16);
			// 给所有得tags设置tag属性
			tags.setTag(tagNames.get(i));
			tags.setOnClickListener(new tagsOnClickListener());
			tags.setTextColor(Color.WHITE);
			listItems.addView(tags);
		}
		// Needs at least one name. indexTags always starts with "全部" when onCreate builds it, so
		// the header shows it first.
		IndexText.setText(tagNames.get(0));
		IndexText.setOnClickListener(new View.OnClickListener() {
			// 标签状态：0为关闭，点击后打开；1为打开，点击后关闭
			@Override
			public void onClick(View v) {
				if (is_Click == 0) {
					IndexText.setBackgroundResource(R.drawable.ico_tags_title_0);
					scrollviewgone.setVisibility(View.VISIBLE);
					listItems.setVisibility(View.VISIBLE);
					is_Click = 1;
				} else {
					IndexText.setBackgroundResource(R.drawable.ico_tags_title_1);
					scrollviewgone.setVisibility(View.GONE);
					listItems.setVisibility(View.GONE);
					is_Click = 0;
				}
			}
		});
	}

	@Override
	public void OnChanged(String strName, boolean CheckState) {
		// Both branches reset paging, empty share_list and recycle the thumbnail views before
		// reloading, so old thumbnails are not mixed with the new ordering. Until a tag is picked,
		// tagsName is null, and JSONObject.put with a null value leaves "tag" out of the request.
		if (CheckState) {
			// 若被点击了，就为1，热度，也就是显示最热的图片
			is_hot = 1;
			is_new = 0;
			page = 1;
			pageOf = 1;
			share_list.clear();
			share_thumbs.queueReusableThumbViews();
			new loadDataTags().execute();
		} else {
			// 若没被点击就为0，显示最新的图片列表
			is_hot = 0;
			is_new = 1;
			page = 1;
			pageOf = 1;
			share_list.clear();
			share_thumbs.queueReusableThumbViews();
			new loadDataTags().execute();
		}
	}

	class tagsOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The button's tag holds its visible name. "全部" is sent as an empty tag string, and
			// any other name is sent as it stands.
			String name = v.getTag().toString();
			IndexText.setText(name);
			scrollviewgone.setVisibility(View.GONE);
			IndexText.setBackgroundResource(R.drawable.ico_tags_title_1);
			if (name.equals("全部")) {
				tagsName = "";
			} else {
				tagsName = name;
			}
			is_load = 1;
			page = 1;
			indexTags.clear();
			share_list.clear();
			share_thumbs.queueReusableThumbViews();
			pageOf = 1;
			// By this point paging, share_list and the thumbnails are already reset. "更多.." then
			// opens the search screen and requests nothing.
			if (name.equals("更多..")) {
				// 跳转
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						SearchShareActivity.class);
				startActivity(intent);
			} else {
				// 请求数据
				new loadDataTags().execute();
			}
		}
	}

	public class loadDataTask extends AsyncTask<String, Void, Integer> {

		/**
		 * Parsed items are buffered here on the worker thread and merged into share_list only in
		 * onPostExecute, on the UI thread.
		 */
		private ArrayList<PictureShareItem> loaded = new ArrayList<PictureShareItem>();

		// 处理过程发生错误
		private final static int STATE_FAIL = -1;
		// 解析数据发生错误
		private final static int STATE_ERROR = 0;
		// 处理过程完成
		private final static int STATE_FINISH = 1;
		private Dialog dialog = null;

		@Override
		protected void onPreExecute() {
			try {
				// Cancels the task last stored in currentTask and records this one, so only the
				// newest load stays current. A null currentTask throws, and the empty catch
				// ignores it.
				currentTask.cancel(true);
			} catch (Exception e) {
			}
			currentTask = this;
		}

		@Override
		protected Integer doInBackground(String... params) {
			JSONObject jsonObject;
			// The result stays STATE_ERROR if readJSON returns null and becomes STATE_FINISH only
			// after items and tags both parse. An exception cancels the task, and AsyncTask then
			// calls onCancelled instead of onPostExecute.
			Integer result = STATE_ERROR;
			PictureShareItem items;
			IndexTags tags;
			// 打包参数
			JSONObject req = new JSONObject();
			try {
				req.put("act", "indexlist");
				req.put("type", "index");
				req.put("id", id);
				req.put("page", page);
				req.put("is_hot", is_hot);
				req.put("is_new", is_new);
				jsonObject = JSONReader.readJSON(getApplicationContext(),
						raltedexApp.getConfig().getProperty("server_url"),
						req.toString(), true);
				if (jsonObject != null) {
					// 先是PageObject
					JSONObject jsonpage = jsonObject.getJSONObject("page");
					page_total = jsonpage.getInt("page_total");

					int j;
					// 再是item
					JSONArray jsonArray = jsonObject.getJSONArray("item");

					for (j = 0; j < jsonArray.length(); j++) {
						JSONObject jsonObject1 = (JSONObject) jsonArray.opt(j);
						items = new PictureShareItem(jsonObject1);
						loaded.add(items);
					}
					if (jsonObject.has("tags")
							&& jsonObject.isNull("tags") == false) {
						JSONArray jsonTags1 = jsonObject.getJSONArray("tags");
						for (int i = 0; i < jsonTags1.length(); i++) {
							JSONObject jsonObject2 = (JSONObject) jsonTags1
									.opt(i);
							tags = new IndexTags(jsonObject2);
							// Server tags are added to the shared indexTags from the worker
							// thread. loadPicture reads them afterwards in onPostExecute.
							indexTags.add(tags);
						}
					}
					result = STATE_FINISH;
				}
			} catch (Exception e) {
				this.cancel(true);
			}

			return result;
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
				switch (result) {
				// 处理成功执行代码，失败执行代码，有些不需要执行，只放在这就行
				case STATE_FINISH:
					// Appends the new items first, because setOrigin positions the whole list and
					// returns the height the thumbs container needs. That height is applied before
					// layoutSubviews places the views.
					share_list.addAll(loaded);
					loadPicture();
					int maxHeight = share_thumbs.setOrigin();
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) thumbs_list
							.getLayoutParams();
					lp.height = maxHeight;
					thumbs_list.setLayoutParams(lp);
					share_thumbs.layoutSubviews();
					rv.finishRefresh();
					break;

				case STATE_ERROR:
					Toast.makeText(getApplicationContext(), "处理过程发生错误!",
							Toast.LENGTH_LONG).show();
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

	public class loadDataTags extends AsyncTask<String, Void, Integer> {

		private ArrayList<PictureShareItem> loaded = new ArrayList<PictureShareItem>();

		/**
		 * Dismisses the loading dialog and ends the refresh indicator when the task is cancelled,
		 * whether a newer task replaced it or parsing threw.
		 */
		@Override
		protected void onCancelled() {
			if (dialog != null) {
				dialog.dismiss();
			}
			rv.finishRefresh();
		}

		// 处理过程发生错误
		private final static int STATE_FAIL = -1;
		// 解析数据发生错误
		private final static int STATE_ERROR = 0;
		// 处理过程完成
		private final static int STATE_FINISH = 1;
		private Dialog dialog = null;

		@Override
		protected void onPreExecute() {
			try {
				currentTask.cancel(true);
			} catch (Exception e) {
			}
			currentTask = this;
			// The loading dialog is created only when a network connection is reported. Without
			// one, dialog stays null and every dismiss step skips it.
			if (NetworkManager.isNetworkConnected(getApplicationContext()))
				dialog = new RaltedexMessage(IndexItemsDetails.this)
						.showLoading("正在加载中...");
		}

		@Override
		protected Integer doInBackground(String... params) {
			JSONObject jsonObject;
			PictureShareItem items;
			Integer result = STATE_ERROR;
			// 打包参数
			JSONObject req = new JSONObject();
			try {
				req.put("act", "sharelist");
				req.put("tag", tagsName);
				req.put("page", page);
				req.put("is_hot", is_hot);
				req.put("is_new", is_new);
				jsonObject = JSONReader.readJSON(getApplicationContext(),
						raltedexApp.getConfig().getProperty("server_url"),
						req.toString(), true);
				if (jsonObject != null) {
					// 先是PageObject
					JSONObject jsonpage = jsonObject.getJSONObject("page");
					page_total = jsonpage.getInt("page_total");

					int j;
					// 再是item
					JSONArray jsonArray = jsonObject.getJSONArray("item");

					// A failure while building items is caught here, so items parsed before it are
					// kept and the result is still STATE_FINISH. In loadDataTask, the same failure
					// cancels the whole task.
					try {
						for (j = 0; j < jsonArray.length(); j++) {
							JSONObject jsonObject1 = (JSONObject) jsonArray
									.opt(j);
							items = new PictureShareItem(jsonObject1);
							loaded.add(items);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					result = STATE_FINISH;
				}
			} catch (Exception e) {
				this.cancel(true);
			}

			return result;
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
				switch (result) {
				// 处理成功执行代码，失败执行代码，有些不需要执行，只放在这就行
				case STATE_FINISH:
					// Unlike loadDataTask, this path does not call loadPicture, so the tag buttons
					// are not rebuilt after a filtered load.
					share_list.addAll(loaded);
					int maxHeight = share_thumbs.setOrigin();
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) thumbs_list
							.getLayoutParams();
					lp.height = maxHeight;
					thumbs_list.setLayoutParams(lp);
					share_thumbs.layoutSubviews();
					rv.finishRefresh();
					break;

				case STATE_ERROR:
					Toast.makeText(getApplicationContext(), "处理过程发生错误!",
							Toast.LENGTH_LONG).show();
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
