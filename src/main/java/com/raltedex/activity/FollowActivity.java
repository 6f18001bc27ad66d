/*
 * Shows a paged feed of posts from the users the current user follows, built from a JSON "ufollow"
 * request. onCreate wires a pull-to-refresh view and starts loadDataTask; the task fetches one
 * page in the background, and onPostExecute hands the parsed items to loadDataToLinear, which
 * inflates one row per item into followlist. A header refresh resets page to 1 and clears the
 * rows; a footer refresh raises page and appends rows, so later pages are added below earlier
 * ones. Images load through AsyncImageLoader, which either returns a cached drawable or calls back
 * later; the callback finds the target ImageView by its tag.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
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

public class FollowActivity extends BaseActivity {
	private LinearLayout followlist;
	private List<PersonCenterItems> personCenterItems;
	/**
	 * Set only when the response carries a non-null "home_user" object; otherwise it keeps the
	 * value from an earlier page.
	 */
	private PersonCenterDetails personCenterDetalis;
	/**
	 * Page number sent with the next request; the footer refresh raises it by one, and the header
	 * refresh resets it to 1.
	 */
	private int page = 1;// 第几页
	/**
	 * presentPage and page_total are copied from the response's "page" object, and the footer
	 * refresh compares them to decide whether a next page exists.
	 */
	private int page_total;// 总页数
	private int presentPage;// 当前页数
	private AsyncImageLoader asyncImageLoader;
	private TryRefreshableView rv;
	private ScrollView sv;// 加载分页
	private int relay_share_uid;
	private Spanned text;
	/**
	 * Passed to ShareListDetails under "sharelistitemSize" whenever a post image is tapped.
	 */
	private ArrayList<String> share_list;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.followactivity);
		followlist = (LinearLayout) findViewById(R.id.followlist);
		share_list = new ArrayList<String>();
		sv = (ScrollView) findViewById(R.id.ScrollViewSv);
		rv = (TryRefreshableView) findViewById(R.id.RefreshableRV);
		// The refreshable view is handed the scroll view and footer views it drives, so it must be
		// set up before the first load finishes and calls finishRefresh.
		rv.type = 0;
		rv.sv = sv;
		rv.mfooterView = findViewById(R.id.tryrefresh_footer);
		rv.mfooterViewText = (TextView) findViewById(R.id.tryrefresh_footer_text);
		rv.setRefreshListener(new TryRefreshableView.RefreshListener() {
			public void onRefresh() {
				// State 4 on the header starts a full reload; state 4 on the footer asks for the
				// next page. Any other state does nothing.
				if (rv.mRefreshState == 4) {
					page = 1;
					// The list is null before the first response arrives, hence the check.
					if (personCenterItems != null) {
						personCenterItems.clear();
					}
					followlist.removeAllViews();
					new loadDataTask().execute();
				} else if (rv.mfooterRefreshState == 4) {
					// Example: with presentPage 2 and page_total 3, page becomes 3 and is fetched;
					// at 3 of 3 the toast is shown and finishRefresh ends the footer spinner,
					// because no task will call it.
					if (presentPage < page_total) {
						page++;
						new loadDataTask().execute();
					} else {
						Toast.makeText(FollowActivity.this, "已经是最后一页了",
								Toast.LENGTH_LONG).show();
						rv.finishRefresh();
					}
				}
			}
		});
		asyncImageLoader = new AsyncImageLoader(this);
		new loadDataTask().execute();
	}

	public class loadDataTask extends AsyncTask<String, Void, Integer> {
		private static final int STATE_FINISH = 1;
		private static final int STATE_FAIL = -1;
		private static final int STATE_ERROR = 0;
		private JSONObject jsonObject;
		private Dialog dialog;

		/**
		 * Any previous task is cancelled so that only the newest request is current; the empty
		 * catch absorbs the NullPointerException thrown when there is no earlier task yet.
		 */
		protected void onPreExecute() {
			try {
				currentTask.cancel(true);
			} catch (Exception e) {
			}
			currentTask = this;
			// Without a connection no dialog is created, so onPostExecute must check dialog for
			// null before dismissing it.
			if (NetworkManager.isNetworkConnected(getApplicationContext())) {
				dialog = new RaltedexMessage(FollowActivity.this).showLoading("正在加载中...");
			}
		}

		/**
		 * Runs off the UI thread and writes presentPage, page_total, personCenterDetalis and
		 * personCenterItems, which onPostExecute and loadDataToLinear then read on the UI thread.
		 */
		protected Integer doInBackground(String... arg0) {
			JSONObject req = new JSONObject();
			int statecode;
			try {
				req.put("act", "ufollow");
				req.put("uid", raltedexApp.getUser_id());
				req.put("pwd", raltedexApp.getUser_pwd());
				req.put("email", raltedexApp.getUser_name());
				// The user id, password and email from the app object are sent with every request
				// together with the page number.
				req.put("page", page);
				jsonObject = JSONReader.readJSON(getApplicationContext(),
						raltedexApp.getConfig().getProperty("server_url"),
						req.toString(), true);

				if (jsonObject != null) {
					JSONObject jsonpage = jsonObject.getJSONObject("page");
					presentPage = jsonpage.getInt("page");// 当前页数
					page_total = jsonpage.getInt("page_total");
					if (jsonObject.has("home_user")
							&& !jsonObject.isNull("home_user")) {
						JSONObject jsonhome_user = jsonObject
								.getJSONObject("home_user");
						personCenterDetalis = new PersonCenterDetails(
								jsonhome_user);
					}
					// A fresh list replaces the old one, so it holds only this page's items; rows
					// from earlier pages stay in followlist because only a header refresh removes
					// them.
					personCenterItems = new ArrayList<PersonCenterItems>();
					JSONArray jsonitem = jsonObject.getJSONArray("item");
					int i = 0;
					// A bad item ends the loop but keeps the items parsed before it, and the page
					// still counts as finished.
					try {
						for (i = 0; i < jsonitem.length(); i++) {
							JSONObject jsonObject2 = (JSONObject) jsonitem
									.opt(i);
							PersonCenterItems item = new PersonCenterItems(
									jsonObject2);
							// Comm.loadExpres runs on each item's expression list before the item
							// is kept, ahead of the tag replacement in loadDataToLinear.
							Comm.loadExpres(item.getExpresList());
							personCenterItems.add(item);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				statecode = STATE_FINISH;
			} catch (Exception e) {
				statecode = STATE_ERROR;
			}
			return statecode;
		}

		protected void onPostExecute(Integer result) {
			try {
				if (dialog != null) {
					dialog.dismiss();
				}
				if (result == null) {
					Toast.makeText(getApplicationContext(), R.string.net_error,
							Toast.LENGTH_LONG).show();
				} else {
					switch (result) {
					case STATE_ERROR:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!",
								Toast.LENGTH_LONG).show();
						// Both the error and finished paths call finishRefresh so the
						// pull-to-refresh indicator does not stay open.
						rv.finishRefresh();
						break;
					case STATE_FAIL:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!",
								Toast.LENGTH_LONG).show();
						break;
					case STATE_FINISH:
						// An empty page adds no rows and only shows the "no followed users" toast.
						if (personCenterItems.size() != 0) {
							loadDataToLinear();
						} else {
							Toast.makeText(FollowActivity.this, "您暂无关注的人",
									Toast.LENGTH_SHORT).show();
						}
						rv.finishRefresh();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Appends rows for personCenterItems only; it never clears followlist, so the header refresh
	 * must remove old views before loading.
	 */
	private void loadDataToLinear() {
		LayoutInflater inflater = getLayoutInflater();
		for (int i = 0; i < personCenterItems.size(); i++) {
			View view = inflater.inflate(R.layout.personcenterlist, null);
			final LinearLayout Linearimagebox = (LinearLayout) view
					.findViewById(R.id.Linearimagebox);
			final LinearLayout fenxiang_Linear = (LinearLayout) view
					.findViewById(R.id.fenxiang_Linear);
			fenxiang_Linear.setBackgroundColor(Color.WHITE);
			fenxiang_Linear
					.setLayoutParams(new LinearLayout.LayoutParams(
							android.view.ViewGroup.LayoutParams.FILL_PARENT,
							160));
			// Negative top and bottom padding pulls the relayed content block closer to the rows
			// above and below it.
			fenxiang_Linear.setPadding(90, -10, 10, -10);
			ImageView user_avatar = (ImageView) view
					.findViewById(R.id.user_avatar);
			String Img1 = personCenterItems.get(i).getUser_avatar();
			// The avatar tag uses the row index, and the callback searches only inside this row's
			// Linearimagebox, so the same tag on rows from another page does not collide.
			String imageWithTag1 = "user_avatar" + String.valueOf(i);
			user_avatar.setTag(imageWithTag1);
			// A non-null result is a cached drawable used at once; with null the placeholder is
			// shown until the callback sets the downloaded image, if the tagged view is still
			// found.
			Drawable cachedImage1 = asyncImageLoader.loadDrawable(
					imageWithTag1, Img1, new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable,
								String imageWithTag) {
							ImageView imageViewByTAG = (ImageView) Linearimagebox
									.findViewWithTag(imageWithTag);
							if (imageViewByTAG != null && imageDrawable != null) {
								imageViewByTAG.setImageDrawable(imageDrawable);
							}
						}
					});
			if (cachedImage1 == null) {
				user_avatar.setImageResource(R.drawable.nopic);
			} else {
				user_avatar.setImageDrawable(cachedImage1);
			}
			// 用户名
			TextView user_name = (TextView) view.findViewById(R.id.user_name);
			user_name.setText(personCenterItems.get(i).getUser_name());
			// 发布时间
			TextView list_time = (TextView) view.findViewById(R.id.list_time);
			list_time.setText(personCenterItems.get(i).getTime());
			// 正文
			if (personCenterItems.get(i).getExpresList().size() != 0) {
				String string = personCenterItems.get(i).getContent();
				for (int k = 0; k < personCenterItems.get(i).getExpresList()
						.size(); k++) {
					// The pattern allows word characters before the key. Example: key "smile" with
					// value "u.png" turns "hi [smile]" into "hi <img src='u.png'/>", and
					// "[xsmile]" matches as well.
					String s1 = string.replaceAll("\\[\\w*"
							+ ((DetailsExpres) personCenterItems.get(i).getExpresList().get(k))
									.getKey() + "\\]", "<img src='"
							+ ((DetailsExpres) personCenterItems.get(i).getExpresList().get(k))
									.getValue() + "'/>");
					string = s1;
					// Html.fromHtml calls getDrawable for each img tag while it parses, on the UI
					// thread, reading the stream from Comm.expresStream.
					Html.ImageGetter imgGetter = new Html.ImageGetter() {
						public Drawable getDrawable(String source) {
							Drawable drawable = null;
							InputStream stream = null;
							try {
								stream = Comm.expresStream(source);
							} catch (MalformedURLException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}

							drawable = Drawable.createFromStream(stream, "src");
							if (drawable != null) {
								// Each expression image is given 15 pixels beyond its intrinsic
								// size; a 24 by 24 image gets bounds 0,0,39,39.
								drawable.setBounds(0, 0,
										drawable.getIntrinsicWidth() + 15,
										drawable.getIntrinsicHeight() + 15);
							}
							return drawable;
						}
					};
					// fromHtml and setText run on every pass of the loop, and the last pass
					// renders the string with all keys replaced.
					text = (Spanned) Html.fromHtml(string, imgGetter, null);
					TextView list_content = (TextView) view
							.findViewById(R.id.list_content);
					list_content.setText(text);
				}
			} else if (personCenterItems.get(i).getExpresList().size() == 0) {
				TextView list_content = (TextView) view
						.findViewById(R.id.list_content);
				String text = personCenterItems.get(i).getContent();

				list_content.setText(text);
			}
			// 判断是否有转发的内容哟
			final LinearLayout user_photosAll = (LinearLayout) view
					.findViewById(R.id.user_photosAll);
			String isRelay = personCenterItems.get(i).getIs_relay();
			// Null or "false" means an original post with its own images; any other value shows
			// the relayed post block instead.
			if ("false".equals(isRelay) || isRelay == null) {
				fenxiang_Linear.setVisibility(View.GONE);
				user_photosAll.setVisibility(View.VISIBLE);
				if (personCenterItems.get(i).getImgsList() != null) {
					for (int j = 0; j < personCenterItems.get(i).getImgsList()
							.size(); j++) {
						ImageView ImageContent = new ImageView(this);
						ImageContent.setScaleType(ImageView.ScaleType.FIT_CENTER);
						ImageContent.setPadding(10, 10, 0, 0);
						ImageContent
								.setOnClickListener(new imageViewOnClickListener());
						String Img2 = ((DetailsImgs) personCenterItems.get(i).getImgsList()
								.get(j)).getSmall_img();
						String imageWithTag2 = String
								.valueOf(((DetailsImgs) personCenterItems.get(i).getImgsList()
										.get(j)).getShare_id());
						// Image tags use the share id, which the click listener later passes on as
						// "Tag".
						ImageContent.setTag(imageWithTag2);
						Drawable cachedImage2 = asyncImageLoader.loadDrawable(
								imageWithTag2, Img2,
								new AsyncImageLoader.ImageCallback() {
									public void imageLoaded(
											Drawable imageDrawable,
											String imageWithTag) {
										ImageView imageViewByTAG = (ImageView) user_photosAll
												.findViewWithTag(imageWithTag);
										if (imageViewByTAG != null
												&& imageDrawable != null) {

											// 处理平常图片大小
											int oldwidth = imageDrawable
													.getIntrinsicWidth();
											int oldheight = imageDrawable
													.getIntrinsicHeight();
											LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageViewByTAG
													.getLayoutParams();
											// The image is scaled to a width of 120 with its
											// aspect ratio kept: a 300 by 200 image gets a height
											// of 120 * 200 / 300 = 80.
											lp.width = 120;
											lp.height = 120 * oldheight
													/ oldwidth;
											imageViewByTAG.setPadding(0, 3, 0,
													0);
											imageViewByTAG.setLayoutParams(lp);
											imageViewByTAG
													.setImageDrawable(imageDrawable);

										}
									}
								});
						if (cachedImage2 == null) {
							ImageContent.setImageResource(R.drawable.nopic);
						} else {
							ImageContent.setImageDrawable(cachedImage2);
						}
						user_photosAll.addView(ImageContent);
					}
				}
			} else {
				fenxiang_Linear.setVisibility(View.VISIBLE);
				user_photosAll.setVisibility(View.GONE);
				// The relay author's name and content are filled in only when the relay image list
				// is non-null.
				if (personCenterItems.get(i).getRelay_share_imgsList() != null) {
					TextView fenxiang_name = (TextView) view
							.findViewById(R.id.fenxiang_name);
					fenxiang_name.setText(personCenterItems.get(i)
							.getRelay_share_user_name() + " :");
					TextView fenxiang_content = (TextView) view
							.findViewById(R.id.fenxiang_content);
					fenxiang_content.setText(personCenterItems.get(i)
							.getRelay_share_content());
					final LinearLayout fenxiang_photosAll = (LinearLayout) view
							.findViewById(R.id.fenxiang_photosAll);
					for (int m = 0; m < personCenterItems.get(i)
							.getRelay_share_imgsList().size(); m++) {
						// At most three relayed images are shown, each cut to a fixed 120 by 160
						// box.
						if (m < 3) {
							ImageView ImageContent = new ImageView(this);
							ImageContent.setScaleType(ImageView.ScaleType.CENTER_CROP);
							ImageContent.setLayoutParams(new LinearLayout.LayoutParams(120,
									160));
							ImageContent.setPadding(10, 0, 0, 0);
							ImageContent
									.setOnClickListener(new imageViewOnClickListener());
							String Img2 = ((DetailsImgs) personCenterItems.get(i)
									.getRelay_share_imgsList().get(m))
									.getSmall_img();
							String imageWithTag2 = String
									.valueOf(((DetailsImgs) personCenterItems.get(i)
											.getRelay_share_imgsList().get(m))
											.getShare_id());
							ImageContent.setTag(imageWithTag2);
							Drawable cachedImage2 = asyncImageLoader
									.loadDrawable(imageWithTag2, Img2,
											new AsyncImageLoader.ImageCallback() {
												public void imageLoaded(
														Drawable imageDrawable,
														String imageWithTag) {
													ImageView imageViewByTAG = (ImageView) fenxiang_photosAll
															.findViewWithTag(imageWithTag);
													if (imageViewByTAG != null
															&& imageDrawable != null) {
														imageViewByTAG
																.setImageDrawable(imageDrawable);
													}
												}
											});
							if (cachedImage2 == null) {
								ImageContent.setImageResource(R.drawable.nopic);
							} else {
								ImageContent.setImageDrawable(cachedImage2);
							}
							fenxiang_photosAll.addView(ImageContent);
						}
					}
				}
			}
			// 喜欢
			TextView list_likeCount = (TextView) view
					.findViewById(R.id.list_likeCount);
			// The like, comment and relay counts are shown with their Chinese labels on every row.
			list_likeCount.setText("喜欢：" + personCenterItems.get(i).getCollect_count());
			// 评论
			TextView list_commentsCount = (TextView) view
					.findViewById(R.id.list_commentsCount);
			list_commentsCount.setText("评论：" + personCenterItems.get(i).getComment_count());
			// 转发
			TextView list_relayCount = (TextView) view
					.findViewById(R.id.list_relayCount);
			list_relayCount.setText("转发：" + personCenterItems.get(i).getRelay_count());
			followlist.addView(view);
		}
	}

	/**
	 * Attached to post and relayed images only, not to avatars, so every clicked view carries a
	 * share id tag.
	 */
	class imageViewOnClickListener implements View.OnClickListener {

		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(FollowActivity.this, ShareListDetails.class);
			// The tapped image's tag, its share id, identifies the post to open; "ID" is always
			// sent as 0.
			intent.putExtra("Tag", v.getTag().toString());
			intent.putExtra("ID", 0);
			intent.putExtra("sharelistitemSize", share_list);
			startActivity(intent);
		}

	}

}
