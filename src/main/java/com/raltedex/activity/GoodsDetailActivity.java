/*
 * Shows one product's details. A background task posts a goodsdesc request with the stored user
 * credentials and builds a Goods from the JSON reply. Back on the UI thread it fills in the
 * gallery, title, prices, brief, an optional countdown and the attribute buttons. Each attribute
 * choice lives in its button's tag map: the selector dialog updates that map and addCartGoods
 * later reads it to build the cart entry. A java.util.Timer decrements the remaining seconds on
 * its own thread and posts to a main-looper Handler, which redraws the countdown or, once it
 * passes zero, turns both buy buttons into expiry notices; onDestroy cancels that timer.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.entity.CartGoods;
import com.raltedex.entity.FHashMap;
import com.raltedex.entity.Goods;
import com.raltedex.entity.GoodsAttr;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.RaltedexMessage;
import com.raltedex.utils.ImageCache;
import com.raltedex.utils.JSONReader;
import com.raltedex.utils.PageIndicatorView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class GoodsDetailActivity extends TabBaseActivity {

	/**
	 * Tapping this text re-runs the load for the same goods_id, so it works as a retry after a
	 * failed request.
	 */
	private TextView refresh_goods;
	/**
	 * Written by LoadGoodsdescTask on its background thread, then read on the UI thread in
	 * onPostExecute, in the click handlers and in addCartGoods.
	 */
	private Goods goods;
	/**
	 * One drawable per gallery URL, filled by GalleryAdapter's constructor and indexed by position
	 * in getView.
	 */
	private List<Drawable> drawables;
	private String goods_id = "";
	/**
	 * At most one countdown timer exists: it is replaced on each load that has a remaining time,
	 * and cancelled on expiry or in onDestroy.
	 */
	private Timer timer;
	/**
	 * Remaining seconds of the sale; the timer thread decrements it and the Handler reads it on
	 * the main thread.
	 */
	private int end_time;
	private Handler handler;
	private String TAG = "GoodsDetailActivity";
	/**
	 * Frame that hosts the HTML description overlay; innerView is the box inflated into it.
	 */
	private FrameLayout fLayout;
	private View innerView;
	/**
	 * Content of the current attribute selector dialog, shared by attrListener and its confirm
	 * callback so the callback reads the same RadioGroup the user saw.
	 */
	private View view;
	/**
	 * Page dots under the gallery; assigned in onPostExecute before the selection listener that
	 * updates it is attached.
	 */
	private PageIndicatorView mIndicatorView;

	/**
	 * Builds the layout and toolbar, wires the close and retry controls, then starts the first
	 * load unless the goods_id extra is empty.
	 */
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_detail);

		this.tab_btn_index = R.id.tab_home;
		super.initToolBar();

		Button ok = (Button) findViewById(R.id.ok);
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GoodsDetailActivity.this.finish();
			}
		});
		// Without a starting intent, goods_id keeps its "" default and the empty check below shows
		// a toast instead of loading.
		Intent startingIntent = getIntent();
		if (startingIntent != null) {
			this.goods_id = startingIntent.getStringExtra("goods_id");
		}

		this.refresh_goods = (TextView) findViewById(R.id.refresh_goods);
		this.refresh_goods.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new LoadGoodsdescTask()
						.execute(new String[] { GoodsDetailActivity.this.goods_id });

			}
		});

		if ("".equalsIgnoreCase(this.goods_id)) {

			Toast.makeText(this, "商品ID为空,无法加载商品数据", Toast.LENGTH_SHORT).show();

		} else {

			new LoadGoodsdescTask().execute(new String[] { this.goods_id });
		}
	}

	/**
	 * Loads one product by id off the UI thread and renders it; the Integer result is STATE_FINISH
	 * when a Goods was built and STATE_ERROR otherwise.
	 */
	class LoadGoodsdescTask extends AsyncTask<String, Void, Integer> {

		private static final int STATE_ERROR = 0;
		private static final int STATE_FINISH = 1;

		private Dialog dialog;

		@Override
		protected void onPreExecute() {

			// Cancels whatever load is still registered as current, so two responses cannot render
			// over each other; any exception from that call is ignored and the new load still
			// starts.
			try {

				GoodsDetailActivity.this.currentTask.cancel(true);

			} catch (Exception e) {

			}

			// Registers this task as the one the next load will cancel, then shows the loading
			// dialog that the result handling dismisses.
			GoodsDetailActivity.this.currentTask = this;
			dialog = new RaltedexMessage(GoodsDetailActivity.this)
					.showLoading("正在加载产品信息...");

		}

		@Override
		protected Integer doInBackground(String... params) {

			RaltedexApplication raltedexApp = (RaltedexApplication) GoodsDetailActivity.this
					.getApplication();
			Integer result;
			// Request body: the action name, the product id and the logged-in user's credentials
			// from the application object.
			JSONObject req = new JSONObject();
			try {

				req.put("act", "goodsdesc");
				req.put("id", params[0]);
				req.put("email", raltedexApp.getUser_name());
				req.put("pwd", raltedexApp.getUser_pwd());

				// Posts the request to the server_url from the app config; a null reply is handled
				// the same way as a failure.
				JSONObject jsonObject = JSONReader
						.readJSON(
								GoodsDetailActivity.this
										.getApplicationContext(), raltedexApp
										.getConfig().getProperty("server_url"),
								req.toString(), true);

				if (jsonObject != null) {
					// Assigned on the worker thread; onPostExecute runs after doInBackground
					// returns, so the UI code sees this value.
					GoodsDetailActivity.this.goods = new Goods(jsonObject);
					result = STATE_FINISH;
				} else {
					result = STATE_ERROR;
				}

			} catch (Exception e) {

				// Hands reporting to the base activity and still returns STATE_ERROR, so
				// onPostExecute dismisses the dialog.
				GoodsDetailActivity.this.handleException(e);
				result = STATE_ERROR;

			}

			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {

			// Any exception while rendering lands in the catch below, which dismisses the dialog
			// and toasts the message. This includes a NumberFormatException from a non-numeric
			// less_time.
			try {

				switch (result) {

				case STATE_ERROR:

					dialog.dismiss();
					Toast.makeText(
							GoodsDetailActivity.this.getApplicationContext(),
							"处理过程发生错误!", Toast.LENGTH_LONG).show();
					break;

				case STATE_FINISH:

					String goodsId = GoodsDetailActivity.this.goods
							.getGoods_id();
					// A reply that parses but has no goods id means the product is gone: the user
					// is sent to the goods list and this screen closes.
					if ((goodsId == null) || "".equals(goodsId)) {
						Toast.makeText(
								GoodsDetailActivity.this.getApplicationContext(),
								"该商品不存在或者已删除!", Toast.LENGTH_SHORT).show();

						Intent intent = new Intent();
						intent.setClass(GoodsDetailActivity.this,
								GoodsListActivity.class);
						GoodsDetailActivity.this.startActivity(intent);

						GoodsDetailActivity.this.finish();
					} else {
						Gallery gallery = (Gallery) GoodsDetailActivity.this
								.findViewById(R.id.goods_gallery);
						// The adapter loads every gallery image in its constructor, and its count
						// sets the number of indicator pages.
						GalleryAdapter adapter = new GalleryAdapter(
								GoodsDetailActivity.this,
								GoodsDetailActivity.this.goods.getGallery());
						gallery.setAdapter(adapter);
						mIndicatorView = (PageIndicatorView) findViewById(R.id.gallery_pager);
						mIndicatorView.setTotalPage(adapter.getCount());

						// A tap opens the zoom view with the title, the formatted price, the whole
						// gallery as a JSON string and the tapped index to start from.
						gallery.setOnItemClickListener(new OnItemClickListener() {
							public void onItemClick(AdapterView parent,
									View view, int position, long id) {

								Intent intent = new Intent();
								intent.setClass(GoodsDetailActivity.this, ZoomGalleryActivity.class);
								intent.putExtra("goods_name", GoodsDetailActivity.this.goods
										.getTitle());
								intent.putExtra("goods_price", GoodsDetailActivity.this.goods
										.getCur_price_format());
								intent.putExtra("gallery", GoodsDetailActivity.this.goods
										.getGalleryObject().toString());
								intent.putExtra("position", position);
								GoodsDetailActivity.this.startActivity(intent);
							}
						});
						
						gallery.setOnItemSelectedListener(onItemSelectedListener);

						TextView textView1 = (TextView) GoodsDetailActivity.this
								.findViewById(R.id.title);
						textView1.setText(GoodsDetailActivity.this.goods
								.getTitle());

						Button goods_desc = (Button) GoodsDetailActivity.this
								.findViewById(R.id.detail_btn);
						// Each tap inflates a fresh description box, adds it to the detail frame
						// and shows the frame; the box's ok button hides the frame again.
						goods_desc.setOnClickListener(new OnClickListener() {

							public void onClick(View v) {

								GoodsDetailActivity.this.fLayout = (FrameLayout) GoodsDetailActivity.this
										.findViewById(R.id.detail_frame);
								GoodsDetailActivity.this.innerView = View
										.inflate(GoodsDetailActivity.this,
												R.layout.goods_desc_box, null);
								GoodsDetailActivity.this.innerView.findViewById(
										R.id.ok).setOnClickListener(
										new OnClickListener() {

											@Override
											public void onClick(View v) {
												GoodsDetailActivity.this.fLayout
														.setVisibility(View.GONE);
											}
										});

								GoodsDetailActivity.this.fLayout
										.addView(GoodsDetailActivity.this.innerView);
								GoodsDetailActivity.this.fLayout
										.setVisibility(View.VISIBLE);
								WebView wView = (WebView) GoodsDetailActivity.this.innerView
										.findViewById(R.id.goods_desc_box);
								// The description is server HTML, loaded with no base URL.
								wView.loadDataWithBaseURL(null,
										GoodsDetailActivity.this.goods
												.getGoods_desc(), "text/html",
										"utf-8", null);
							}
						});

						TextView goods_price = (TextView) GoodsDetailActivity.this
								.findViewById(R.id.current_price);
						goods_price
								.setText(GoodsDetailActivity.this.goods
										.getCur_price_format());

						TextView goods_origin_price = (TextView) GoodsDetailActivity.this
								.findViewById(R.id.origin_price);
						goods_origin_price
								.setText(GoodsDetailActivity.this.goods
										.getOri_price_format());

						TextView goods_brief = (TextView) GoodsDetailActivity.this
								.findViewById(R.id.goods_brief);
						// The brief is also HTML, converted to styled text for the TextView.
						goods_brief.setText(Html.fromHtml(GoodsDetailActivity.this.goods
								.getGoods_brief()));

						// The countdown appears only when less_time is something other than null,
						// "none", "0" or ""; otherwise the time row is hidden.
						if ((GoodsDetailActivity.this.goods.getLess_time() != null)
								&& (!GoodsDetailActivity.this.goods
										.getLess_time().equals("none"))
								&& (!"0".equals(GoodsDetailActivity.this.goods
										.getLess_time()))
								&& (!"".equals(GoodsDetailActivity.this.goods
										.getLess_time()))) {
							LinearLayout lLayout = (LinearLayout) GoodsDetailActivity.this
									.findViewById(R.id.time_layout);
							lLayout.setVisibility(View.VISIBLE);
							// stop the countdown started by an earlier load
							if (GoodsDetailActivity.this.timer != null) {
								GoodsDetailActivity.this.timer.cancel();
							}
							GoodsDetailActivity.this.timer = new Timer();

							// less_time is parsed as whole seconds.
							GoodsDetailActivity.this.end_time = Integer
									.parseInt(GoodsDetailActivity.this.goods
											.getLess_time());

							// Bound to the main looper so the timer thread's messages update views
							// on the UI thread.
							GoodsDetailActivity.this.handler = new Handler(
									GoodsDetailActivity.this.getMainLooper()) {
								@Override
								public void handleMessage(Message msg) {

									// While end_time is zero or more, the row shows days, hours,
									// minutes and seconds. For example, 90061 gives 1 day
									// (90061/3600/24), 1 hour (3661/3600), 1 minute (61/60) and 1
									// second.
									if (GoodsDetailActivity.this.end_time >= 0) {

										int day = GoodsDetailActivity.this.end_time / 3600 / 24;
										int hour = (GoodsDetailActivity.this.end_time % 86400) / 3600;
										int min = (GoodsDetailActivity.this.end_time % 86400 % 3600) / 60;
										int sec = GoodsDetailActivity.this.end_time % 86400 % 3600 % 60;
										TextView timeText = (TextView) GoodsDetailActivity.this
												.findViewById(R.id.time_down);
										timeText.setText(new StringBuilder(
												String.valueOf(day))
												.append("天")
												.append(String.valueOf(hour))
												.append("时")
												.append(String.valueOf(min))
												.append("分")
												.append(String.valueOf(sec))
												.append("秒").toString());

									} else {

										// Once end_time drops below zero, both buy buttons are
										// rebound to an expiry toast and the timer stops. These
										// messages are handled after onPostExecute returns, so
										// this replaces the cart listeners set later in this
										// method.
										Button buy_deal = (Button) GoodsDetailActivity.this
												.findViewById(R.id.buy_deal);
										buy_deal.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {

												Toast.makeText(
														GoodsDetailActivity.this,
														"该商品已过期",
														Toast.LENGTH_LONG)
														.show();
											}
										});

										Button buy_cart = (Button) GoodsDetailActivity.this
												.findViewById(R.id.buy_cart);
										buy_cart.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {

												Toast.makeText(
														GoodsDetailActivity.this,
														"该商品已过期",
														Toast.LENGTH_LONG)
														.show();
											}
										});

										TextView timeText = (TextView) GoodsDetailActivity.this
												.findViewById(R.id.time_down);
										timeText.setText("已过期");
										GoodsDetailActivity.this.timer.cancel();
									}
								}
							};
							// The first tick runs at once and each tick decrements before posting.
							// So less_time "10" first shows 9 seconds and expires on the 11th
							// tick, about ten seconds in; a negative value expires on the first
							// tick.
							GoodsDetailActivity.this.timer.schedule(
									new TimerTask() {

										@Override
										public void run() {

											GoodsDetailActivity.this.end_time -= 1;
											// The message carries no data; the Handler reads
											// end_time directly.
											Message message = new Message();
											GoodsDetailActivity.this.handler
													.sendMessage(message);
										}
									}, 0L, 1000L);
						} else {
							LinearLayout lLayout = (LinearLayout) GoodsDetailActivity.this
									.findViewById(R.id.time_layout);
							lLayout.setVisibility(View.GONE);
						}

						// An attribute list is set up only when its flag equals 1 and it is
						// non-empty; each button starts on the list's first entry.
						if (GoodsDetailActivity.this.goods.getHas_attr() >= 1) {
							GoodsAttr goodsAttr = GoodsDetailActivity.this.goods
									.getGoodsAttr();

							if (goodsAttr.getHas_attr_1() == 1) {
								if (goodsAttr.getAttr_1().size() > 0) {

									((TextView) GoodsDetailActivity.this
											.findViewById(R.id.attr_name_1))
											.setText(goodsAttr
													.getAttr_title_1());
									((TextView) GoodsDetailActivity.this
											.findViewById(R.id.attr_name_1))
											.setVisibility(View.VISIBLE);
									((Button) GoodsDetailActivity.this
											.findViewById(R.id.attr_1))
											.setText(((FHashMap) goodsAttr.getAttr_1()
													.get(0)).get("attr_name")
													.toString());

									// The button's tag holds the options, the current choice and
									// the attribute's title; attrListener rewrites current_attr
									// and addCartGoods reads it.
									FHashMap bind_attr_data = new FHashMap();
									bind_attr_data.put("attr_list",
											goodsAttr.getAttr_1());
									bind_attr_data.put("current_attr",
											goodsAttr.getAttr_1().get(0));
									bind_attr_data.put("attr_name",
											goodsAttr.getAttr_title_1());

									((Button) GoodsDetailActivity.this
											.findViewById(R.id.attr_1))
											.setTag(bind_attr_data);
									((Button) GoodsDetailActivity.this
											.findViewById(R.id.attr_1))
											.setVisibility(View.VISIBLE);
									((Button) GoodsDetailActivity.this
											.findViewById(R.id.attr_1))
											.setOnClickListener(attrListener);
								}
							}

							if (goodsAttr.getHas_attr_2() == 1) {
								if (goodsAttr.getAttr_2().size() > 0) {

									((TextView) GoodsDetailActivity.this
											.findViewById(R.id.attr_name_2))
											.setText(goodsAttr
													.getAttr_title_2());
									((TextView) GoodsDetailActivity.this
											.findViewById(R.id.attr_name_2))
											.setVisibility(View.VISIBLE);
									((Button) GoodsDetailActivity.this
											.findViewById(R.id.attr_2))
											.setText(((FHashMap) goodsAttr.getAttr_2()
													.get(0)).get("attr_name")
													.toString());

									FHashMap bind_attr_data = new FHashMap();
									bind_attr_data.put("attr_list",
											goodsAttr.getAttr_2());
									bind_attr_data.put("current_attr",
											goodsAttr.getAttr_2().get(0));
									bind_attr_data.put("attr_name",
											goodsAttr.getAttr_title_2());

									((Button) GoodsDetailActivity.this
											.findViewById(R.id.attr_2))
											.setTag(bind_attr_data);
									((Button) GoodsDetailActivity.this
											.findViewById(R.id.attr_2))
											.setVisibility(View.VISIBLE);
									((Button) GoodsDetailActivity.this
											.findViewById(R.id.attr_2))
											.setOnClickListener(attrListener);
								}
							}

							// The attribute row becomes visible whenever has_attr is 1 or more,
							// even if neither list was set up.
							GoodsDetailActivity.this
									.findViewById(R.id.attr_row).setVisibility(
											View.VISIBLE);
						}

						// Buy now adds the item, then opens the cart; REORDER_TO_FRONT brings an
						// existing cart activity forward instead of stacking a new one.
						GoodsDetailActivity.this.findViewById(R.id.buy_deal)
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {

										addCartGoods();

										Intent itemintent = new Intent(
												GoodsDetailActivity.this,
												ShopCartActivity.class);
										itemintent
												.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
										GoodsDetailActivity.this
												.startActivity(itemintent);
									}
								});

						// Add to cart only adds the item and redraws the cart count through the
						// base activity.
						GoodsDetailActivity.this.findViewById(R.id.buy_cart)
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {

										addCartGoods();
										GoodsDetailActivity.this
												.drawShopCarNum();
									}
								});
						dialog.dismiss();
					}
					break;
				}
			} catch (Exception e) {

				dialog.dismiss();
				Toast.makeText(
						GoodsDetailActivity.this.getApplicationContext(),
						e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}

		/**
		 * Opens a single-choice dialog for one attribute button. It has one radio button per
		 * option, labelled with the option's name plus " + " and the formatted price when the
		 * price is not "0".
		 */
		private OnClickListener attrListener = new OnClickListener() {

			private View btnView;

			@Override
			public void onClick(View v) {

				btnView = v;

				// The options list comes from the tapped button's tag, set up in onPostExecute.
				final List<FHashMap> attr_list = (List<FHashMap>) ((FHashMap) v
						.getTag()).get("attr_list");
				// A new selector view is inflated on each tap and stored in the shared view field
				// for the confirm callback.
				view = View.inflate(GoodsDetailActivity.this,
						R.layout.attr_selector, null);
				for (int i = 0; i < attr_list.size(); i++) {
					RadioButton rBtn = new RadioButton(
							GoodsDetailActivity.this);
					if (attr_list.get(i).get("attr_price").toString()
							.equals("0")) {
						rBtn.setText(attr_list.get(i).get("attr_name")
								.toString());
					} else {
						rBtn.setText(new StringBuilder(String.valueOf(
								attr_list.get(i).get("attr_name").toString()))
								.append(" + ").append(
										attr_list.get(i)
												.get("attr_price_format")
												.toString()).toString());
					}
					rBtn.setTag(attr_list.get(i));
					// Each radio button's view id is the option's attr_id, so the confirm callback
					// can find the checked option again with findViewById; attr_id must therefore
					// parse as an int.
					rBtn.setId(Integer.parseInt(attr_list.get(i).get("attr_id")
							.toString()));
					// The option whose attr_id equals the button's current_attr starts checked.
					boolean is_checked = ((FHashMap) ((FHashMap) btnView.getTag())
							.get("current_attr")).get("attr_id").toString()
							.equals(attr_list.get(i).get("attr_id").toString());

					rBtn.setChecked(is_checked);
					((RadioGroup) view.findViewById(R.id.attr_selector))
							.addView(rBtn);
				}

				DialogInterface.OnClickListener confirm = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						int checked_id = ((RadioGroup) view
								.findViewById(R.id.attr_selector))
								.getCheckedRadioButtonId();

						// -1 means no radio button is checked; the dialog stays open and a prompt
						// names the attribute.
						if (checked_id == -1) {
							Toast.makeText(
									GoodsDetailActivity.this,
									new StringBuilder("请先选择")
											.append(((FHashMap) btnView.getTag())
													.get("attr_name")
													.toString()).toString(),
									Toast.LENGTH_SHORT).show();
						} else {
							FHashMap bind_attr_data = (FHashMap) btnView
									.getTag();
							FHashMap attr = (FHashMap) ((RadioGroup) view
									.findViewById(R.id.attr_selector))
									.findViewById(checked_id).getTag();
							// The chosen option's map becomes the button's current_attr, in the
							// same tag map, and its name becomes the button text.
							bind_attr_data.put("current_attr", attr);
							btnView.setTag(bind_attr_data);
							((Button) btnView).setText(attr.get("attr_name")
									.toString());
							dialog.dismiss();
						}

					}
				};

				new RaltedexMessage(GoodsDetailActivity.this).showView(new StringBuilder(
						"请选择").append(
						((FHashMap) v.getTag()).get("attr_name").toString())
						.toString(), view, confirm, null);
			}
		};

		/**
		 * Builds a quantity-1 cart entry from the loaded goods and the current attribute choices,
		 * then appends it to the application's cart list.
		 */
		private void addCartGoods() {

			CartGoods cartGoods = new CartGoods();
			cartGoods.setGoods_id(GoodsDetailActivity.this.goods.getGoods_id());
			cartGoods.setGoods(GoodsDetailActivity.this.goods);

			// For each attribute flagged 1 or more, the chosen option's id and name come from the
			// button tag, and the attribute's own id comes from GoodsAttr.
			if (GoodsDetailActivity.this.goods.getHas_attr() >= 1) {

				if (GoodsDetailActivity.this.goods.getGoodsAttr()
						.getHas_attr_1() >= 1) {
					Button attr_1_button = (Button) GoodsDetailActivity.this
							.findViewById(R.id.attr_1);
					FHashMap attr_1 = (FHashMap) ((FHashMap) attr_1_button
							.getTag()).get("current_attr");
					cartGoods.setAttr_id_a(attr_1.get("attr_id").toString());
					cartGoods.setAttr_value_a(attr_1.get("attr_name")
							.toString());
					cartGoods.setAttr_id_1(GoodsDetailActivity.this.goods
							.getGoodsAttr().getAttr_id_1());
				}

				if (GoodsDetailActivity.this.goods.getGoodsAttr()
						.getHas_attr_2() >= 1) {

					Button attr_2_button = (Button) GoodsDetailActivity.this
							.findViewById(R.id.attr_2);
					FHashMap attr_2 = (FHashMap) ((FHashMap) attr_2_button
							.getTag()).get("current_attr");
					cartGoods.setAttr_id_b(attr_2.get("attr_id").toString());
					cartGoods.setAttr_value_b(attr_2.get("attr_name")
							.toString());
					cartGoods.setAttr_id_2(GoodsDetailActivity.this.goods
							.getGoodsAttr().getAttr_id_2());
				}
			}

			float price;
			int limit_num;
			// Only has_attr exactly 1 prices the entry by the chosen option pair through
			// GoodsAttr; any other value uses the product's current price and limit.
			if (GoodsDetailActivity.this.goods.getHas_attr() == 1) {
				price = GoodsDetailActivity.this.goods
						.getGoodsAttr()
						.attr_price(cartGoods.getAttr_id_a(),
								cartGoods.getAttr_id_b());
				limit_num = GoodsDetailActivity.this.goods.getGoodsAttr()
						.attr_limit_num(cartGoods.getAttr_id_a(),
								cartGoods.getAttr_id_b());
			} else {
				price = GoodsDetailActivity.this.goods.getCur_price();
				limit_num = GoodsDetailActivity.this.goods.getLimit_num();
			}
			cartGoods.setPrice(price);
			cartGoods.setNum(1);
			cartGoods.setLimit_num(limit_num);
			// Each call appends a new entry, so repeated taps add separate entries.
			GoodsDetailActivity.this.raltedexApp.getCartList().add(cartGoods);
		}
	}

	/**
	 * Supplies the product's gallery images to the Gallery widget as fixed 220 by 220 image views.
	 */
	private class GalleryAdapter extends BaseAdapter {

		private List<Object> gallery = new ArrayList<Object>();
		int mGalleryItemBackground;
		private Context mContext;

		public GalleryAdapter(Context context, List<Object> list) {

			this.mContext = context;
			this.gallery = list;

			// All images are fetched up front through ImageCache, one per list entry and in order,
			// so drawables.get(position) matches the gallery list.
			GoodsDetailActivity.this.drawables = new ArrayList<Drawable>();
			for (int i = 0; i < this.gallery.size(); i++) {
				GoodsDetailActivity.this.drawables
						.add(ImageCache.loadDrawable(GoodsDetailActivity.this,
								this.gallery.get(i).toString()));
			}

			// Index 0 of the styled attributes gives the item background resource, defaulting to
			// 0; the TypedArray is recycled after reading.
			TypedArray a = GoodsDetailActivity.this
					.obtainStyledAttributes(R.styleable.gallery);
			mGalleryItemBackground = a.getResourceId(0, 0);
			a.recycle();

		}

		public int getCount() {

			return this.gallery.size();
		}

		/**
		 * Items are identified by position only; no gallery entry is returned.
		 */
		public Object getItem(int position) {

			return Integer.valueOf(position);
		}

		public long getItemId(int position) {

			return position;
		}

		@SuppressWarnings("deprecation")
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new ImageView is built on every call; convertView is not reused.
			ImageView i = new ImageView(this.mContext);

			i.setImageDrawable((Drawable) GoodsDetailActivity.this.drawables
					.get(position));
			i.setScaleType(ImageView.ScaleType.FIT_XY);
			i.setLayoutParams(new Gallery.LayoutParams(220, 220));

			i.setBackgroundResource(this.mGalleryItemBackground);

			return i;
		}

	}

	/**
	 * Keeps the page indicator in step with the selected gallery image.
	 */
	private OnItemSelectedListener onItemSelectedListener = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			mIndicatorView.setCurrentPage(position);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	/**
	 * Stops the countdown so no more ticks reach the Handler after the activity is destroyed.
	 */
	@Override
	public void onDestroy() {
		if (this.timer != null) {
			this.timer.cancel();
		}
		super.onDestroy();
	}
}
