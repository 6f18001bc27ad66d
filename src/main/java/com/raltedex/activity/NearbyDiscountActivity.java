/*
 * Shows nearby deals of five kinds (coupons, group buys, vouchers, events and merchants), loaded
 * page by page from a server for a latitude/longitude box around the user. A tag menu under the
 * title picks the kind by setting act and index. getJSONJsonObject turns act, the box, the city,
 * the login and the category into a request, which LoadDataTask posts with the current page. The
 * task appends the results to that kind's list, rebuilds the BindNearByAdapter for it and reads
 * the page total. Pulling the header restarts at page 1, pulling the footer loads the next page up
 * to page_total, and the map screen can send back a new box and address that trigger a reload.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.adapter.BindNearByAdapter;
import com.raltedex.entity.Category;
import com.raltedex.entity.Events;
import com.raltedex.entity.FHashMap;
import com.raltedex.entity.Goods;
import com.raltedex.entity.Merchant;
import com.raltedex.entity.Range;
import com.raltedex.entity.Youhui;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.JSONReader;
import com.raltedex.ye.PullToRefresh;
import com.raltedex.ye.PullToRefresh.OnUpdatingListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The listeners and LoadDataTask share page, act, req and the four result lists; doInBackground
 * reads page and act and writes req and pageInfo off the UI thread.
 */
public class NearbyDiscountActivity extends TabBaseActivity {

	private ListView list;
	private PullToRefresh pull;
	private BindNearByAdapter adapter;
	/**
	 * Each kind gathers its pages in its own list; vouchers and group buys both use goodsList.
	 */
	private List<Youhui> youhuiList;
	private List<Goods> goodsList;
	private List<Merchant> merchantsList;
	private List<Events> eventsList;

	/**
	 * pageInfo is filled from the response's "page" object, and totalPage is parsed from its
	 * page_total after each successful load.
	 */
	private FHashMap pageInfo;
	private int totalPage;

	private TextView addr_text;
	private ImageView youhui_empty_pic;
	/**
	 * The search box in degrees. onCreate sets it to 0.2 either side of the app's position, and
	 * onActivityResult replaces it with the box the map screen returns.
	 */
	double latitude_top = 0;
	double latitude_bottom = 0;
	double longitude_left = 0;
	double longitude_right = 0;
	double latitude = 0;
	double longitude = 0;
	int zoom_level = 15;
	String addr = "";
	/**
	 * cate_id is sent as the category filter; nothing in this class changes it from 0.
	 */
	int cate_id = 0;
	private JSONObject req;
	/**
	 * These dialog IDs only matter to MyBaseAdapter, which compares its ID with CatesDialog to
	 * choose its list.
	 */
	private final static int CatesDialog = 1;
	private final static int RangeDialog = 2;

	/**
	 * 优惠分类
	 */
	private List<Category> CateList;

	/**
	 * 附近范围
	 */
	private List<Range> RangeList;

	private TextView IndexText;
	private ScrollView scrollviewgone;
	private LinearLayout listItems;
	/**
	 * is_Click is 1 while the tag menu is shown and 0 while it is hidden.
	 */
	private int is_Click = 0;
	/**
	 * Each label is both the button text and its tag, and tagsOnClickListener matches on it by
	 * position, so order and text fix which kind a button loads.
	 */
	private String[] tags = { "附近的优惠券", "附近的团购", "附近的代金券", "附近的活动", "附近的商家" };
	/**
	 * index stays -1 until a tag is chosen; afterwards it equals the type code given to
	 * BindNearByAdapter for that kind, and it is passed to the map screen.
	 */
	private int index = -1;
	/**
	 * act is the server action name; the request, the parsing and the adapter choice all branch on
	 * it.
	 */
	private String act;
	/**
	 * Pages are 1-based.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.nearby_discount);
		tab_btn_index = R.id.tab_nearbydiscount;
		super.initToolBar();

		// Coupons are the default kind until a tag is chosen.
		act = "nearbyyouhui";

		IndexText = (TextView) findViewById(R.id.IndexText);
		IndexText.setText("附近的优惠");

		scrollviewgone = (ScrollView) findViewById(R.id.scrollviewgone);
		listItems = (LinearLayout) findViewById(R.id.listItems);

		IndexText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click flips the menu between shown and hidden and swaps the title
				// background to match.
				if (is_Click == 0) {
					IndexText
							.setBackgroundResource(R.drawable.ico_tags_title_0);
					scrollviewgone.setVisibility(View.VISIBLE);
					listItems.setVisibility(View.VISIBLE);
					is_Click = 1;
				} else {
					IndexText
							.setBackgroundResource(R.drawable.ico_tags_title_1);
					scrollviewgone.setVisibility(View.GONE);
					listItems.setVisibility(View.GONE);
					is_Click = 0;
				}
			}
		});

		// Adds one borderless white button per label; the tag holding the label lets a single
		// listener class tell the buttons apart.
		for (int i = 0; i < tags.length; i++) {
			Button tags_btn = new Button(this);
			tags_btn.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			tags_btn.setPadding(0, 10, 0, 0);
			tags_btn.setBackgroundColor(0);
			tags_btn.setText(tags[i]);
			tags_btn.setTextSize(16);
			tags_btn.setTag(tags[i]);
			tags_btn.setOnClickListener(new tagsOnClickListener());
			tags_btn.setTextColor(Color.WHITE);
			listItems.addView(tags_btn);
		}

		addr_text = (TextView) findViewById(R.id.addr_text);
		youhui_empty_pic = (ImageView) findViewById(R.id.youhui_empty_pic);
		youhui_empty_pic.setVisibility(View.GONE);

		list = (ListView) findViewById(R.id.list);
		youhuiList = new ArrayList<Youhui>();

		goodsList = new ArrayList<Goods>();
		eventsList = new ArrayList<Events>();
		merchantsList = new ArrayList<Merchant>();

		// A type-0 adapter over the empty coupon list; each successful load replaces it.
		adapter = new BindNearByAdapter(this, youhuiList, list, 0);

		latitude = raltedexApp.latitude;
		longitude = raltedexApp.longitude;
		zoom_level = 15;

		// For example, at latitude 29.50 the box spans 29.30 to 29.70, and the same 0.2 margin
		// applies to longitude.
		latitude_top = latitude + 0.2;
		latitude_bottom = latitude - 0.2;
		longitude_left = longitude - 0.2;
		longitude_right = longitude + 0.2;

		// The request copies field values when it is built, so it must be rebuilt after the box,
		// act or cate_id change.
		req = getJSONJsonObject();
		ScrollView scrollView = (ScrollView) this
				.findViewById(R.id.scroll_all);
		LinearLayout linear = (LinearLayout) this
				.findViewById(R.id.layout_inner);
		pull = new PullToRefresh(scrollView, linear, this);
		pull.setOnHeaderUpdatingListener(new OnUpdatingListener() {

			@Override
			public void onHeaderUpdating(PullToRefresh puller) {
				// A header refresh empties all four lists and restarts from page 1 with the
				// current request.
				youhuiList.clear();
				goodsList.clear();
				eventsList.clear();
				merchantsList.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				new LoadDataTask(req).execute();
			}

			@Override
			public void onFooterUpdating(PullToRefresh puller) {
				// With page 2 and totalPage 3 the next page is 3, so it loads; at page 3 the next
				// page is 4, so the toast shows and the footer is closed without a request.
				int actule_page = page + 1;
				if (actule_page > totalPage) {
					Toast.makeText(NearbyDiscountActivity.this,
							"已经是最后一页", Toast.LENGTH_SHORT).show();
					pull.setFooterUpdatingComplete();
				} else {
					page++;
					new LoadDataTask(req).execute();
				}
			}
		});

		PullToRefresh.setListViewHeightBasedOnChildren(list);
		list.setAdapter(adapter);
		addr = raltedexApp.curAddr;
		addr_text.setText(addr);
		// 返回按钮事件
		final Button back_btn = (Button) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 显示地图事件
		final Button next_btn = (Button) findViewById(R.id.next_btn);
		next_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent itemintent = new Intent();
				itemintent.setClass(NearbyDiscountActivity.this,
						NearbyDiscountMapActivity.class);
				itemintent.putExtra("index", index);
				startActivityForResult(itemintent, 1);
			}
		});
		// Starts loading through PullToRefresh once the listeners, adapter and request are all set
		// up.
		pull.reload();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode 1 is applied and requestCode is not checked; missing bounds default to 0
		// and zoom to 15.
		if (resultCode == 1) {
			latitude_top = data.getDoubleExtra("latitude_top", 0);
			latitude_bottom = data.getDoubleExtra("latitude_bottom", 0);
			longitude_left = data.getDoubleExtra("longitude_left", 0);
			longitude_right = data.getDoubleExtra("longitude_right", 0);
			latitude = data.getDoubleExtra("latitude", 0);
			longitude = data.getDoubleExtra("longitude", 0);
			addr = data.getStringExtra("addr");
			zoom_level = data.getIntExtra("zoom_level", 15);
			addr_text.setText(addr);
			// Rebuilds req so the next load uses the returned box.
			req = getJSONJsonObject();
			pull.reload();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Returns a new object on each call. A JSONException is only printed, so later keys can be
	 * absent. m_latitude and m_longitude stay the app's own position even when the box comes from
	 * the map, and LoadDataTask adds "page".
	 */
	public JSONObject getJSONJsonObject() {
		JSONObject reqs = new JSONObject();
		try {
			reqs.put("act", act);

			reqs.put("city_id", raltedexApp.getCurCityId());
			reqs.put("email", raltedexApp.getUser_name());
			reqs.put("pwd", raltedexApp.getUser_pwd());

			reqs.put("latitude_top", latitude_top);
			reqs.put("latitude_bottom", latitude_bottom);
			reqs.put("longitude_left", longitude_left);
			reqs.put("longitude_right", longitude_right);

			reqs.put("m_latitude", raltedexApp.latitude);
			reqs.put("m_longitude", raltedexApp.longitude);
			reqs.put("cate_id", cate_id);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return reqs;
	}

	/**
	 * Posts one page request in the background, then merges the results and rebuilds the list on
	 * the UI thread.
	 */
	public class LoadDataTask extends AsyncTask<String, Void, Integer> {

		private static final int STATE_ERROR = 0;
		private static final int STATE_FINISH = 1;

		private Dialog dialog;

		private JSONObject jb;

		/**
		 * Items are held here and only added to the activity's lists in onPostExecute, so
		 * background work never touches the lists the adapter shows.
		 */
		private List<Youhui> newYouhui = new ArrayList<Youhui>();
		private List<Events> newEvents = new ArrayList<Events>();
		private List<Goods> newGoods = new ArrayList<Goods>();
		private List<Merchant> newMerchants = new ArrayList<Merchant>();

		public LoadDataTask(JSONObject jsonobject) {
			jb = jsonobject;
		}

		@Override
		protected void onPreExecute() {
			try {
				// Cancels the previous load so only the newest one fills the lists; any exception
				// from the cancel is ignored.
				currentTask.cancel(true);
			} catch (Exception e) {
			}
			currentTask = this;
		}

		@Override
		protected Integer doInBackground(final String... params) {

			Integer status = null;

			try {
				// Writes into the shared req object, so each load overwrites the same "page" key.
				jb.put("page", page);
				final JSONObject jsonObject = JSONReader.readJSON(
						getApplicationContext(), raltedexApp.getConfig()
								.getProperty("server_url"), jb.toString(), true);
				if (jsonObject != null) {
					// act is read when the task runs, not when it was created.
					if (act.equals("nearbyyouhui")) {
						newYouhui.addAll(JSONReader.jsonToListYouhui(jsonObject
								.getJSONArray("item")));
					} else if (act.equals("eventlist")) {
						newEvents.addAll(JSONReader.jsonToListEvents(jsonObject
								.getJSONArray("item")));

					} else if (act.equals("nearbygoodses")) {
						newGoods.addAll(JSONReader.jsonToListGoods(jsonObject
								.getJSONArray("item")));
					} else if (act.equals("daijinlist")) {
						// Vouchers come back in the goods format.
						newGoods.addAll(JSONReader.jsonToListGoods(jsonObject
								.getJSONArray("item")));
					} else if (act.equals("merchantlist")) {
						newMerchants.addAll(JSONReader
								.jsonToListMerchant(jsonObject
										.getJSONArray("item")));
					}
					// Throws if "page" is missing, which ends in STATE_ERROR like a missing "item"
					// array.
					pageInfo = JSONReader.jsonToMap((JSONObject) jsonObject
							.get("page"));
					status = STATE_FINISH;

				} else {
					status = STATE_ERROR;
				}
			} catch (final Exception e) {
				status = STATE_ERROR;
			}

			return status;
		}

		@Override
		protected void onPostExecute(final Integer result) {
			try {
				if (dialog != null) {
					dialog.dismiss();
				}
				// A null result shows the network-error toast.
				if (result == null) {

					Toast.makeText(NearbyDiscountActivity.this.getApplicationContext(),
							R.string.net_error, Toast.LENGTH_LONG).show();

				} else {
					switch (result.intValue()) {
					case STATE_ERROR:
						Toast.makeText(
								NearbyDiscountActivity.this
										.getApplicationContext(), "处理过程发生错误!",
								Toast.LENGTH_LONG).show();
						// On error the lists are left as they were and only the refresh indicator
						// is closed.
						pull.finshRefresh();
						break;
					case STATE_FINISH:
						// All four are appended, but only the list matching act received items in
						// doInBackground.
						youhuiList.addAll(newYouhui);
						eventsList.addAll(newEvents);
						goodsList.addAll(newGoods);
						merchantsList.addAll(newMerchants);
						// The adapter is rebuilt over the whole accumulated list with that kind's
						// type code; an empty list shows the empty picture and hides the list.
						if (act.equals("nearbyyouhui")) {
							adapter = new BindNearByAdapter(
									NearbyDiscountActivity.this, youhuiList, list, 0);
							if (youhuiList.size() == 0) {
								youhui_empty_pic.setVisibility(View.VISIBLE);
								list.setVisibility(View.GONE);
								Toast.makeText(NearbyDiscountActivity.this
										.getApplicationContext(), "没有折扣券", Toast.LENGTH_LONG)
										.show();
							} else {
								youhui_empty_pic.setVisibility(View.GONE);
								list.setVisibility(View.VISIBLE);
							}
						} else if (act.equals("eventlist")) {
							adapter = new BindNearByAdapter(
									NearbyDiscountActivity.this, eventsList, list, 1);
							if (eventsList.size() == 0) {
								youhui_empty_pic.setVisibility(View.VISIBLE);
								list.setVisibility(View.GONE);
								Toast.makeText(NearbyDiscountActivity.this
										.getApplicationContext(), "没有活动", Toast.LENGTH_LONG)
										.show();
							} else {
								youhui_empty_pic.setVisibility(View.GONE);
								list.setVisibility(View.VISIBLE);
							}
						} else if (act.equals("nearbygoodses")) {
							adapter = new BindNearByAdapter(
									NearbyDiscountActivity.this, goodsList, list, 2);
							if (goodsList.size() == 0) {
								youhui_empty_pic.setVisibility(View.VISIBLE);
								list.setVisibility(View.GONE);
								Toast.makeText(NearbyDiscountActivity.this
										.getApplicationContext(), "没有团购", Toast.LENGTH_LONG)
										.show();
							} else {
								youhui_empty_pic.setVisibility(View.GONE);
								list.setVisibility(View.VISIBLE);
							}
						} else if (act.equals("daijinlist")) {
							adapter = new BindNearByAdapter(
									NearbyDiscountActivity.this, goodsList, list, 3);
							if (goodsList.size() == 0) {
								youhui_empty_pic.setVisibility(View.VISIBLE);
								list.setVisibility(View.GONE);
								Toast.makeText(NearbyDiscountActivity.this
										.getApplicationContext(), "没有代金劵", Toast.LENGTH_LONG)
										.show();
							} else {
								youhui_empty_pic.setVisibility(View.GONE);
								list.setVisibility(View.VISIBLE);
							}
						} else if (act.equals("merchantlist")) {
							adapter = new BindNearByAdapter(
									NearbyDiscountActivity.this, merchantsList, list,
									4);
							if (merchantsList.size() == 0) {
								youhui_empty_pic.setVisibility(View.VISIBLE);
								list.setVisibility(View.GONE);
								Toast.makeText(NearbyDiscountActivity.this
										.getApplicationContext(), "没有商家", Toast.LENGTH_LONG)
										.show();
							} else {
								youhui_empty_pic.setVisibility(View.GONE);
								list.setVisibility(View.VISIBLE);
							}
						}

						// The adapter gets the search centre, which may be the point chosen on the
						// map rather than the app's position.
						adapter.latitude = latitude;
						adapter.longitude = longitude;
						list.setAdapter(adapter);
						PullToRefresh
								.setListViewHeightBasedOnChildren(list);
						// A page_total of "3" gives totalPage 3, which caps later footer loads.
						totalPage = Integer.valueOf(pageInfo.get("page_total")
								.toString());
						pull.finshRefresh();
						break;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Lists category or range names; an ID equal to CatesDialog reads CateList, and any other ID
	 * reads RangeList.
	 */
	public class MyBaseAdapter extends BaseAdapter {
		int ID = 0;

		public MyBaseAdapter(int dialogID) {
			this.ID = dialogID;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return ID == CatesDialog ? CateList.get(position).getName()
					: RangeList.get(position).getName();
		}

		@Override
		public int getCount() {
			return ID == CatesDialog ? CateList.size() : RangeList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Builds a new black 20sp TextView for each row and ignores convertView.
			TextView tv = new TextView(NearbyDiscountActivity.this);
			if (ID == CatesDialog) {
				tv.setText(CateList.get(position).getName());
			} else {
				tv.setText(RangeList.get(position).getName());
			}
			tv.setTextColor(Color.BLACK);
			tv.setTextSize(20);
			return tv;
		}
	}

	class tagsOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// The label stored as the tag identifies which kind was chosen.
			String name = v.getTag().toString();

			IndexText.setText(name);

			scrollviewgone.setVisibility(View.GONE);
			IndexText.setBackgroundResource(R.drawable.ico_tags_title_1);

			// Only the list of the chosen kind is cleared, so that kind's first page replaces its
			// old items.
			if (name.equals(tags[0])) {

				youhuiList.clear();

				act = "nearbyyouhui";
				index = 0;
			} else if (name.equals(tags[1])) {

				goodsList.clear();

				act = "nearbygoodses";
				index = 2;
			} else if (name.equals(tags[2])) {

				goodsList.clear();

				act = "daijinlist";
				index = 3;
			} else if (name.equals(tags[3])) {

				eventsList.clear();

				act = "eventlist";
				index = 1;
			} else if (name.equals(tags[4])) {

				merchantsList.clear();

				act = "merchantlist";
				index = 4;
			}
			// Restarts at page 1 and loads directly with a rebuilt request, without going through
			// PullToRefresh.
			page = 1;
			req = getJSONJsonObject();
			new LoadDataTask(req).execute();
		}
	}
}
