/*
 * Shows the signed-in user's profile screen: a header with avatar, name and four counters,
 * followed by a paged list of that user's shares built row by row inside a LinearLayout. onCreate
 * wires the views and pull-to-refresh, then starts loadDataTask. The task fetches one page of JSON
 * on a background thread; back on the UI thread, loadSetData fills the header and
 * loadpersonCenterListLinear appends one inflated row per item. The fields page, page_total,
 * personCenterDetalis and personCenterItems are shared by the refresh listener, the task and both
 * render methods, so a load must complete before either renderer reads them.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.entity.DetailsExpres;
import com.raltedex.entity.DetailsImgs;
import com.raltedex.entity.PersonCenterDetails;
import com.raltedex.entity.PersonCenterItems;
import com.raltedex.network.NetworkManager;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.AsyncImageLoader;
import com.raltedex.utils.Comm;
import com.raltedex.utils.RaltedexMessage;
import com.raltedex.utils.JSONReader;
import com.raltedex.utils.TryRefreshableView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonCenter2 extends BaseActivity {
	private PersonCenterDetails personCenterDetalis;
	private List<PersonCenterItems> personCenterItems;
	/**
	 * One-based page number sent with each request. A pull-down refresh resets it to 1 and each
	 * footer load adds one.
	 */
	private int page = 1;
	/**
	 * Total page count taken from the last reply's page object. Footer loads stop once page
	 * reaches it.
	 */
	private int page_total;
	/**
	 * User id read from the application in onCreate. It is sent in every request and passed to
	 * each counter's target screen.
	 */
	private int uid;
	private ScrollView sv;
	private TryRefreshableView rv;
	private AsyncImageLoader asyncImageLoader;
	private TextView user_name;
	private Button fans, fans_count, goods, goods_count, photos, photos_count,
			liked_count;
	private LinearLayout LinearAdd;
	private ImageView user_avatar;
	private LinearLayout user_box;
	private ArrayList<String> share_list;
	/**
	 * These hold the most recently rendered spans, one for a row's own content and one for its
	 * reposted content.
	 */
	private Spanned text;
	private Spanned textS;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personcenter2);
		uid = raltedexApp.getUser_id();
		share_list = new ArrayList<String>();
		LinearAdd = (LinearLayout) findViewById(R.id.LinearAdd);
		user_avatar = (ImageView) findViewById(R.id.user_avatar);
		user_box = (LinearLayout) findViewById(R.id.user_box);
		user_name = (TextView) findViewById(R.id.user_name);
		fans_count = (Button) findViewById(R.id.fans_count);
		fans = (Button) findViewById(R.id.fans);
		fans.setOnClickListener(new fans_countOnClickLinstener());
		fans_count.setOnClickListener(new fans_countOnClickLinstener());
		goods_count = (Button) findViewById(R.id.goods_count);
		goods = (Button) findViewById(R.id.goods);
		goods_count.setOnClickListener(new goods_countOnClickListener());
		goods.setOnClickListener(new goods_countOnClickListener());
		photos = (Button) findViewById(R.id.photos);
		photos_count = (Button) findViewById(R.id.photos_count);
		photos_count.setOnClickListener(new photos_countOnClickLintener());
		photos.setOnClickListener(new photos_countOnClickLintener());
		liked_count = (Button) findViewById(R.id.liked_count);
		asyncImageLoader = new AsyncImageLoader(this);
		sv = (ScrollView) findViewById(R.id.ScrollViewSv);
		rv = (TryRefreshableView) findViewById(R.id.RefreshableRV);
		// The refresh view is given the ScrollView and its footer views by direct field assignment
		// before the listener is set and before any load starts.
		rv.type = 0;
		rv.sv = sv;
		rv.mfooterView = findViewById(R.id.tryrefresh_footer);
		rv.mfooterViewText = (TextView) findViewById(R.id.tryrefresh_footer_text);
		rv.setRefreshListener(new TryRefreshableView.RefreshListener() {
			@Override
			public void onRefresh() {

				// A header state of 4 restarts from page 1. The item list and all rows are cleared
				// so that the reloaded first page is not appended below the old rows.
				if (rv.mRefreshState == 4) {

					page = 1;
					personCenterItems.clear();
					LinearAdd.removeAllViews();
					new loadDataTask().execute();
				} else if (rv.mfooterRefreshState == 4) {
					// A footer state of 4 loads the next page only while pages remain. For
					// example, at page 3 of page_total 3 no request is made, a last-page toast
					// shows and finishRefresh releases the footer.
					if (page < page_total) {
						page++;
						new loadDataTask().execute();

					} else {
						Toast.makeText(PersonCenter2.this, "已经是最后一页",
								Toast.LENGTH_SHORT).show();
						rv.finishRefresh();
					}

				}
			}
		});
		// This is the first load on entry; later loads come only from the refresh listener.
		new loadDataTask().execute();
	}

	/**
	 * Fills the header from personCenterDetalis, so it must run after a successful load. The
	 * avatar is tagged with the uid string. A non-null return from loadDrawable is shown at once;
	 * otherwise the placeholder stays until the callback finds the view by that tag inside
	 * user_box and sets the image.
	 */
	private void loadSetData() {
		String iconUrl = personCenterDetalis.getUser_avatar();
		String imageTag = String.valueOf(personCenterDetalis.getUid());
		user_avatar.setTag(imageTag);
		Drawable cachedImage = asyncImageLoader.loadDrawable(imageTag, iconUrl,
				new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable,
							String imageTag) {
						ImageView imageViewByTAG = (ImageView) user_box
								.findViewWithTag(imageTag);
						if (imageViewByTAG != null && imageDrawable != null) {
							imageViewByTAG.setImageDrawable(imageDrawable);
						}
					}

				});
		if (cachedImage == null) {
			user_avatar.setImageResource(R.drawable.nopic);
		} else {
			user_avatar.setImageDrawable(cachedImage);
		}
		user_name.setText(personCenterDetalis.getUser_name());
		fans_count.setText(String.valueOf(personCenterDetalis.getFans()));
		goods_count.setText(String.valueOf(personCenterDetalis.getFavs()));
		photos_count.setText(String.valueOf(personCenterDetalis.getPhotos()));
		liked_count.setText(String.valueOf(personCenterDetalis.getBfavs()));

	}

	/**
	 * Appends one inflated row to LinearAdd for each item of the current page. Rows from earlier
	 * pages stay, because only a pull-down refresh removes them.
	 */
	private void loadpersonCenterListLinear() {
		LayoutInflater mInflater = getLayoutInflater();
		for (int i = 0; i < personCenterItems.size(); i++) {
			View layout = mInflater.inflate(R.layout.personcenterlist, null);
			// The row's tag becomes the id opened on click: share_id when parent_id is 0,
			// otherwise parent_id.
			if (personCenterItems.get(i).getParent_id() == 0) {
				layout.setTag(personCenterItems.get(i).getShare_id());
			} else {
				layout.setTag(personCenterItems.get(i).getParent_id());
			}

			layout.setOnClickListener(new imageViewOnClickListener());

			final LinearLayout Linearimagebox = (LinearLayout) layout
					.findViewById(R.id.Linearimagebox);
			ImageView user_avatar = (ImageView) layout
					.findViewById(R.id.user_avatar);
			String iconUrl = personCenterItems.get(i).getUser_avatar();
			// Tags include the row index i so the callback, which searches only this row's
			// Linearimagebox, matches this row's avatar. The index restarts at 0 each page, but
			// the search never leaves the row.
			String imageTag = "user_avatar" + String.valueOf(i);
			user_avatar.setTag(imageTag);
			Drawable cachedImage = asyncImageLoader.loadDrawable(imageTag,
					iconUrl, new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable,
								String imageTag) {
							ImageView imageViewByTAG = (ImageView) Linearimagebox
									.findViewWithTag(imageTag);
							if (imageViewByTAG != null && imageDrawable != null) {
								imageViewByTAG.setImageDrawable(imageDrawable);
							}
						}

					});
			if (cachedImage == null) {
				user_avatar.setImageResource(R.drawable.nopic);
			} else {
				user_avatar.setImageDrawable(cachedImage);
			}

			TextView user_name = (TextView) layout.findViewById(R.id.user_name);
			user_name.setText(personCenterItems.get(i).getUser_name());

			TextView list_time = (TextView) layout.findViewById(R.id.list_time);
			list_time.setText(personCenterItems.get(i).getTime());

			// When an item has expression entries, each key is turned into an img tag and the text
			// is rendered as HTML. When it has none, the raw content is shown as plain text.
			if (personCenterItems.get(i).getExpresList().size() != 0) {
				String returnhtml = personCenterItems.get(i).getContent();
				for (int i2 = 0; i2 < personCenterItems.get(i).getExpresList()
						.size(); i2++) {
					// Builds a regex of a literal [, any run of word characters, the key, then ].
					// For key smile, both [smile] and [bigsmile] become <img src='value'/>.
					// Replacements accumulate in returnhtml across the loop.
					String replace = "\\[\\w*"
							+ ((DetailsExpres) personCenterItems.get(i)
									.getExpresList().get(i2)).getKey() + "\\]";
					String replacement = "<img src='"
							+ ((DetailsExpres) personCenterItems.get(i)
									.getExpresList().get(i2)).getValue() + "'/>";
					returnhtml = returnhtml.replaceAll(replace, replacement);

					// Html.fromHtml calls this getter for each img source. It reads the image
					// through Comm.expresStream and widens the bounds by 15 on each axis, so a 24
					// by 24 icon is laid out as 39 by 39.
					Html.ImageGetter imageGetter = new Html.ImageGetter() {
						@Override
						public Drawable getDrawable(String source) {
							InputStream is = null;
							try {
								is = Comm.expresStream(source);
							} catch (MalformedURLException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							Drawable d = Drawable.createFromStream(is, "src");
							d.setBounds(0, 0, d.getIntrinsicWidth() + 15,
									d.getIntrinsicHeight() + 15);
							return d;
						}
					};
					// The string is rendered again on every pass, so the TextView ends up with the
					// version in which every key has been replaced.
					text = Html.fromHtml(returnhtml, imageGetter, null);
					TextView list_content = (TextView) layout
							.findViewById(R.id.list_content);
					list_content.setText(text);

				}
			} else {
				TextView list_content = (TextView) layout
						.findViewById(R.id.list_content);
				String t = personCenterItems.get(i).getContent();
				list_content.setText(t);
			}

			LinearLayout fenxiang_Linear = (LinearLayout) layout
					.findViewById(R.id.fenxiang_Linear);

			final LinearLayout user_photosAll = (LinearLayout) layout
					.findViewById(R.id.user_photosAll);

			// A null is_relay selects the own-post layout: the repost block is hidden and the
			// item's own images, if it has any, are added as 150 by 210 thumbnails.
			if (personCenterItems.get(i).getIs_relay() == null) { // 无转发
				fenxiang_Linear.setVisibility(View.GONE);
				user_photosAll.setVisibility(View.VISIBLE);
				if (personCenterItems.get(i).getImgsList() != null) {
					for (int i3 = 0; i3 < personCenterItems.get(i).getImgsList()
							.size(); i3++) {
						ImageView ImageContent = new ImageView(this);
						ImageContent.setLayoutParams(new ViewGroup.LayoutParams(150, 210));
						ImageContent.setScaleType(ImageView.ScaleType.FIT_CENTER);
						ImageContent.setPadding(10, 10, 0, 0);
						String iconUrl3 = ((DetailsImgs) personCenterItems.get(i)
								.getImgsList().get(i3)).getSmall_img();
						// Each thumbnail is tagged with its own small image URL so the load
						// callback can find it within user_photosAll.
						String imageTag3 = iconUrl3;
						ImageContent.setTag(imageTag3);
						Drawable cachedImage3 = asyncImageLoader
								.loadDrawable(imageTag3, iconUrl3,
										new AsyncImageLoader.ImageCallback() {
											public void imageLoaded(
													Drawable imageDrawable,
													String imageTag) {
												ImageView imageViewByTAG = (ImageView) user_photosAll
														.findViewWithTag(imageTag);
												if (imageViewByTAG != null
														&& imageDrawable != null) {
													imageViewByTAG
															.setImageDrawable(imageDrawable);
												}
											}

										});
						if (cachedImage3 == null) {
							ImageContent.setImageResource(R.drawable.nopic);
						} else {
							ImageContent.setImageDrawable(cachedImage3);
						}
						user_photosAll.addView(ImageContent);
					}

				}
			} else {// 有转发
				// The repost layout shows the reposter's name, the reposted text with the same
				// expression substitution, and the reposted images as smaller 100 by 140
				// thumbnails.
				fenxiang_Linear.setVisibility(View.VISIBLE);
				user_photosAll.setVisibility(View.GONE);
				TextView fenxiang_name = (TextView) layout
						.findViewById(R.id.fenxiang_name);
				String relayUserName = personCenterItems.get(i)
						.getRelay_share_user_name();
				fenxiang_name.setText(relayUserName + " :");

				// The same accumulate-then-render pattern as the own content, applied to the
				// repost's text and expression list.
				if (personCenterItems.get(i).getRelay_share_expresList().size() != 0) {
					String returnhtml2 = personCenterItems.get(i)
							.getRelay_share_content();
					for (int i2 = 0; i2 < personCenterItems.get(i)
							.getRelay_share_expresList().size(); i2++) {
						String replace2 = "\\[\\w*"
								+ ((DetailsExpres) personCenterItems.get(i)
										.getRelay_share_expresList().get(i2))
										.getKey() + "\\]";
						String replacement2 = "<img src='"
								+ ((DetailsExpres) personCenterItems.get(i)
										.getRelay_share_expresList().get(i2))
										.getValue() + "'/>";
						returnhtml2 = returnhtml2
								.replaceAll(replace2, replacement2);

						Html.ImageGetter imageGetter2 = new Html.ImageGetter() {
							@Override
							public Drawable getDrawable(String source) {
								InputStream is = null;
								try {
									is = Comm.expresStream(source);
								} catch (MalformedURLException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
								Drawable d = Drawable.createFromStream(is,
										"src");
								d.setBounds(0, 0, d.getIntrinsicWidth() + 15,
										d.getIntrinsicHeight() + 15);
								return d;
							}
						};
						textS = Html.fromHtml(returnhtml2, imageGetter2, null);
						TextView fenxiang_content = (TextView) layout
								.findViewById(R.id.fenxiang_content);
						fenxiang_content.setText(textS);

					}
				} else {
					TextView fenxiang_content = (TextView) layout
							.findViewById(R.id.fenxiang_content);
					String c = personCenterItems.get(i)
							.getRelay_share_content();
					fenxiang_content.setText(c);
				}

				final LinearLayout fenxiang_photosAll = (LinearLayout) layout
						.findViewById(R.id.fenxiang_photosAll);
				// Repost thumbnails are tagged with their URL and matched within
				// fenxiang_photosAll by the load callback.
				for (int i3 = 0; i3 < personCenterItems.get(i)
						.getRelay_share_imgsList().size(); i3++) {
					ImageView ImageContent = new ImageView(this);
					ImageContent.setLayoutParams(new ViewGroup.LayoutParams(100, 140));
					ImageContent.setScaleType(ImageView.ScaleType.FIT_CENTER);
					ImageContent.setPadding(10, 10, 0, 0);
					String iconUrl3 = ((DetailsImgs) personCenterItems.get(i)
							.getRelay_share_imgsList().get(i3)).getSmall_img();
					String imageTag3 = iconUrl3;
					ImageContent.setTag(imageTag3);
					Drawable cachedImage3 = asyncImageLoader.loadDrawable(
							imageTag3, iconUrl3, new AsyncImageLoader.ImageCallback() {
								public void imageLoaded(Drawable imageDrawable,
										String imageTag) {
									ImageView imageViewByTAG = (ImageView) fenxiang_photosAll
											.findViewWithTag(imageTag);
									if (imageViewByTAG != null
											&& imageDrawable != null) {
										imageViewByTAG
												.setImageDrawable(imageDrawable);
									}
								}
							});
					if (cachedImage3 == null) {
						ImageContent.setImageResource(R.drawable.nopic);
					} else {
						ImageContent.setImageDrawable(cachedImage3);
					}
					fenxiang_photosAll.addView(ImageContent);
				}
			}

			TextView list_likeCount = (TextView) layout
					.findViewById(R.id.list_likeCount);
			// The like, comment and repost counts are each shown as a fixed label followed by the
			// number.
			list_likeCount
					.setText("喜欢：" + personCenterItems.get(i).getCollect_count());

			TextView list_commentsCount = (TextView) layout
					.findViewById(R.id.list_commentsCount);
			list_commentsCount.setText("评论："
					+ personCenterItems.get(i).getComment_count());

			TextView list_relayCount = (TextView) layout
					.findViewById(R.id.list_relayCount);
			list_relayCount.setText("转发："
					+ personCenterItems.get(i).getRelay_count());

			// The row is attached only after all of its parts are filled, so it appears complete
			// below the rows already present.
			LinearAdd.addView(layout);
		}
	}

	/**
	 * Loads one page for the current uid and page. onPreExecute runs first on the UI thread,
	 * doInBackground sends the request and parses the reply, and onPostExecute renders according
	 * to the returned state code.
	 */
	public class loadDataTask extends AsyncTask<String, Void, Integer> {
		private static final int STATE_ERROR = 0;
		private static final int STATE_FAIL = -1;
		private static final int STATE_FINISH = 1;
		private Dialog dialog;
		@Override
		protected void onPreExecute() {
			try {
				// Cancels whatever task currentTask holds before registering this one, so a newer
				// load replaces an older one. An exception, such as when no earlier task exists,
				// is swallowed.
				currentTask.cancel(true);
			} catch (Exception e) {

			}
			currentTask = this;
			// The loading dialog is created only when a network is connected, which is why later
			// code checks dialog for null.
			if (NetworkManager
					.isNetworkConnected(getApplicationContext())) {
				dialog = new RaltedexMessage(PersonCenter2.this)
						.showLoading("正在加载中...");
			}
		}

		@Override
		protected Integer doInBackground(String... params) {
			int reValue = STATE_FINISH;
			JSONObject req = new JSONObject();
			try {
				// The request body carries action u, the uid, the credentials from the application
				// and the page number. It is sent to the configured server_url.
				req.put("act", "u");
				req.put("uid", uid);
				req.put("pwd", raltedexApp.getUser_pwd());
				req.put("email", raltedexApp.getUser_name());
				req.put("page", page);
				JSONObject result_jsonObject = JSONReader.readJSON(
						getApplicationContext(), raltedexApp.getConfig()
								.getProperty("server_url"), req.toString(),
						true);
				// A null reply leaves the fields from the previous load in place and still returns
				// STATE_FINISH.
				if (result_jsonObject != null) {
					JSONObject jsonpage = result_jsonObject
							.getJSONObject("page");
					page_total = jsonpage.getInt("page_total");
					JSONObject jsonhome_user = result_jsonObject
							.getJSONObject("home_user");
					personCenterDetalis = new PersonCenterDetails(jsonhome_user);
					// A fresh list replaces the previous one, so personCenterItems holds only this
					// page's items.
					personCenterItems = new ArrayList<PersonCenterItems>();
					JSONArray jsonitem = result_jsonObject
							.getJSONArray("item");
					for (int i = 0; i < jsonitem.length(); i++) {
						JSONObject jsonItem = (JSONObject) jsonitem.opt(i);
						PersonCenterItems item = new PersonCenterItems(
								jsonItem);
						// Each item's own expression list and its repost expression list are
						// passed to Comm.loadExpres before the item is stored.
						Comm.loadExpres(item.getExpresList());
						Comm.loadExpres(item.getRelay_share_expresList());
						personCenterItems.add(item);
					}
				}
			} catch (Exception e) {
				// Any failure while building, sending or parsing the request, such as a missing
				// page, home_user or item key, closes the dialog and yields STATE_ERROR.
				if (dialog != null) {
					dialog.cancel();
				}
				reValue = STATE_ERROR;
			}
			return reValue;
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				if (dialog != null) {
					dialog.dismiss();
				}
				// A null result shows the network error string; every other code goes through the
				// switch.
				if (result == null) {
					Toast.makeText(getApplicationContext(),
							R.string.net_error, Toast.LENGTH_LONG).show();
				} else {

					switch (result) {
					case STATE_ERROR: {
						Toast.makeText(getApplicationContext(), "处理过程发生错误!",
								Toast.LENGTH_LONG).show();
					}
						break;
					case STATE_FAIL: {
						Toast.makeText(getApplicationContext(), "处理过程发生错误!",
								Toast.LENGTH_LONG).show();
					}
						break;
					case STATE_FINISH: {
						// An empty page still fills the header and shows a toast saying that
						// nothing has been shared yet.
						if (personCenterItems.size() != 0) {
							loadSetData();
							loadpersonCenterListLinear();
						} else {
							loadSetData();
							Toast.makeText(PersonCenter2.this, "您暂未分享任何商品",
									Toast.LENGTH_SHORT).show();
						}

						// Only the finish case calls finishRefresh on the refresh view.
						rv.finishRefresh();
					}
						break;

					default:
						break;
					}
				}
			} catch (Exception ex) {
				// Errors raised while rendering are printed and otherwise ignored.
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Opens UserFans for this uid. It serves both the fans label and its count.
	 */
	class fans_countOnClickLinstener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent4 = new Intent();
			intent4.putExtra("uid", uid);
			intent4.setClass(PersonCenter2.this, UserFans.class);
			startActivity(intent4);
		}
	}

	/**
	 * Opens MyPhotos for this uid from either the photos label or its count.
	 */
	class photos_countOnClickLintener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent4 = new Intent();
			intent4.putExtra("uid", uid);
			intent4.setClass(PersonCenter2.this, MyPhotos.class);
			startActivity(intent4);
		}
	}

	/**
	 * Opens MyLoves for this uid from either the goods label or its count.
	 */
	class goods_countOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent4 = new Intent();
			intent4.putExtra("uid", uid);
			intent4.setClass(PersonCenter2.this, MyLoves.class);
			startActivity(intent4);
		}
	}

	/**
	 * Opens ShareListDetails with the row tag set in loadpersonCenterListLinear as a string,
	 * together with ID 0 and share_list.
	 */
	class imageViewOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(PersonCenter2.this, ShareListDetails.class);
			intent.putExtra("Tag", v.getTag().toString());
			intent.putExtra("ID", 0);
			intent.putExtra("sharelistitemSize", share_list);
			startActivity(intent);

		}
	}

}
