/*
 * Shows one shared post in detail: its author, its text with emoticon images, its photos with
 * price tags, the users who liked it and its comments, plus buttons to follow the author, like,
 * comment and share. onCreate binds the views and starts loadDataTask. That task posts the share
 * id to the configured server_url, fills the entity fields and counters on a background thread,
 * and then calls loadData on the UI thread to build the page. Follow and like requests (guanZhu,
 * addlikes) save the current flag into lastFollowUser or lastCollectShare, overwrite the flag from
 * the reply, and compare the two to choose the message and the new count. Pulling up the footer
 * clears the comment rows and refills them through loadcommentsData and loadcommentListLinear.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Html.ImageGetter;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.entity.DetailsCollects;
import com.raltedex.entity.DetailsCommentsList;
import com.raltedex.entity.DetailsExpres;
import com.raltedex.entity.DetailsImgs;
import com.raltedex.entity.DetailsPage;
import com.raltedex.entity.ShareListGoodsDetails;
import com.raltedex.network.NetworkManager;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.AsyncImageLoader;
import com.raltedex.utils.AsyncImageLoader.ImageCallback;
import com.raltedex.utils.RaltedexMessage;
import com.raltedex.utils.JSONReader;
import com.raltedex.utils.TryRefreshableView;
import com.raltedex.utils.TryRefreshableView.RefreshListener;
import com.umeng.socialize.common.SocializeConstants;
import com.umeng.socialize.controller.UMServiceFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uses raltedexApp for login data and the server config, and a currentTask slot, neither of which
 * is declared here; both are reached as inherited members.
 */
public class ShareListDetails2 extends BaseActivity 
{
	/**
	 * Reassigned for each photo while loadData builds the gallery, so after the loop it refers
	 * only to the last photo view.
	 */
	private ImageView imageOne;
	// 当前描述数据
	private Spanned text,text2;
	// 分享的ID
	private int id;
	// 存放分享详情数据
	private DetailsPage DPage;
	// 存放详情页数据
	private ShareListGoodsDetails items;
	// 分享详情收藏数据
	private List<DetailsCollects> collectsList;
	// 分享详情中评论数据
	private List<DetailsCommentsList> commentsList;
	// 分享详情晒单显示的数据
	private List<DetailsImgs> imgsList;

	private Button buttonGuanZhu;
	/**
	 * One loader serves the author avatar, the photos, the liker avatars and the comment avatars.
	 * Each request is keyed by a string that is also set as the tag of the target ImageView.
	 */
	private AsyncImageLoader asyncImageLoader;
	private FrameLayout linear_gone;
	// 分享ID在第一个界面带来的数据
	private String Tag;
	private ImageView ShareUserImage;
	private TextView userName;
	private ImageButton backDetailsList;

	private TextView userContentTitle, userSource, userTime;
	/**
	 * commentListAll is created in loadData and holds only the comment rows, so the refresh
	 * listener can clear and refill it without touching the rest of LinearAll.
	 */
	private LinearLayout commentListAll, LinearAll, LinearOne, AllLayout;
	private FrameLayout FrameAll;
	private RelativeLayout relativeShare;

	private TextView dangQianID;

	private ImageButton comments_button;
	private ImageButton likes_button;
	private ImageButton fenxiang_button;
	private ScrollView sv;
	private TextView bottom_progress_text;
	private TextView commentsCount;
	private TextView likes_count;
	private LinearLayout fenxiangL, waiCeng, linear_vis;
	/**
	 * Pull-to-refresh container. onCreate hands it the ScrollView, the footer views and type 1,
	 * and loadcommentsData calls finishRefresh on it when it ends.
	 */
	private TryRefreshableView rv;
	// 评论数、喜欢数和喜欢状态
	private int commentscount, likescount, lastCollectShare, is_collect_share;
	// 关注
	private int lastFollowUser, is_follow_user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sharedetails2);

		// The share id arrives as a string. The load tasks send it as-is in their JSON, while
		// follow and like requests use the int id parsed from it below.
		Tag = getIntent().getStringExtra("share_id");

		linear_vis = (LinearLayout) findViewById(R.id.linear_vis);
		linear_gone = (FrameLayout) findViewById(R.id.linear_gone);
		waiCeng = (LinearLayout) findViewById(R.id.waiCeng);
		ShareUserImage = (ImageView) findViewById(R.id.ShareUserImage);
		// The author avatar shares the liker-avatar listener, which reads the user id from the
		// view tag that loadData sets.
		ShareUserImage.setOnClickListener(new collectsImageOnClickLinstener());
		userName = (TextView) findViewById(R.id.userName);
		backDetailsList = (ImageButton) findViewById(R.id.backDetailsList);
		backDetailsList.setOnClickListener(new backDetailsOnClickLinstener());
		buttonGuanZhu = (Button) findViewById(R.id.buttonGuanZhu);
		buttonGuanZhu.setOnClickListener(new GuanZhuOnClickLinstener());
		userSource = (TextView) findViewById(R.id.userSource);
		userTime = (TextView) findViewById(R.id.userTime);
		userContentTitle = (TextView) findViewById(R.id.userContentTitle);
		LinearAll = (LinearLayout) findViewById(R.id.LinearAll);
		LinearAll.setGravity(Gravity.CENTER);
		dangQianID = (TextView) findViewById(R.id.dangQianID);

		comments_button = (ImageButton) findViewById(R.id.comments_button);
		comments_button
				.setOnClickListener(new comments_buttonOnClickLinstener());
		likes_button = (ImageButton) findViewById(R.id.likes_button);
		likes_button.setOnClickListener(new likes_buttonOnClickLinstener());
		fenxiang_button = (ImageButton) findViewById(R.id.fenxiang_button);
		fenxiang_button.setOnClickListener(new fenxiang_buttonOnClickLinstener());

		commentsCount = (TextView) findViewById(R.id.commentsCount);
		likes_count = (TextView) findViewById(R.id.likes_count);

		// Integer.valueOf throws NumberFormatException if the extra is missing or is not a decimal
		// number, which ends onCreate before any loading starts.
		id = Integer.valueOf(Tag);
		asyncImageLoader = new AsyncImageLoader(this);
		sv = (ScrollView) findViewById(R.id.ScrollViewSv);

		rv = (TryRefreshableView) findViewById(R.id.RefreshableRV);
		rv.type = 1;
		rv.sv = sv;
		rv.mfooterView = findViewById(R.id.tryrefresh_footer);
		rv.mfooterViewText = (TextView) findViewById(R.id.tryrefresh_footer_text);
		rv.setRefreshListener(new RefreshListener() {
			@Override
			public void onRefresh() {
				// When the header state equals 4 the refresh is simply closed. When the footer
				// state equals 4 the comments are reloaded.
				if (rv.mRefreshState == 4) {
					rv.finishRefresh();
				} else if (rv.mfooterRefreshState == 4) {
					// 上拉时重新加载评论列表
					if (commentsList != null) {
						commentListAll.removeAllViews();
						new loadcommentsData().execute();
					} else {
						rv.finishRefresh();
					}
				}
			}
		});
		// All views are bound before this runs, because its onPostExecute calls loadData, which
		// writes to them.
		new loadDataTask().execute();
	}

	/**
	 * Runs on the UI thread after loadDataTask succeeds and builds the page from items, the three
	 * lists and the counters, in this order: like icon, author block, content text, photos, likers
	 * row, counts and follow icon, then the comment header and rows. It only adds views to
	 * LinearAll and never clears it, so a second call would show the content twice.
	 */
	private void loadData() {
		// Values other than 0 or 1, such as -1 for the user's own share, leave the icon from the
		// layout.
		if (is_collect_share == 0) {
			likes_button.setBackgroundResource(R.drawable.ico_collect0);
		} else if (is_collect_share == 1) {
			likes_button.setBackgroundResource(R.drawable.ico_collect);
		}

		String userAvatarUrl = items.getUser_avatar();
		int userId = items.getUid();
		// The author's uid serves both as the image tag and as the user_id passed to PersonCenter
		// when the avatar is tapped.
		String imageWithTag = String.valueOf(userId);
		ShareUserImage.setTag(imageWithTag);
		Drawable cachedImage = asyncImageLoader.loadDrawable(imageWithTag,
				userAvatarUrl, new ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageWithTag) {
						ImageView imageViewByTAG = null;
						// The callback may arrive later. Looking the view up by tag again means
						// the drawable is set only if a view with that tag is still found.
						imageViewByTAG = (ImageView) ShareUserImage
								.findViewWithTag(imageWithTag);
						if (imageViewByTAG != null && imageDrawable != null) {
							imageViewByTAG.setImageDrawable(imageDrawable);
						}
					}
				});

		// A null return is treated as not yet loaded: the placeholder shows until the callback
		// sets the real image.
		if (cachedImage == null) {
			ShareUserImage.setImageResource(R.drawable.nopic);
		} else {
			ShareUserImage.setImageDrawable(cachedImage);

		}
		userName.setText(items.getUser_name());
		userSource.setText(items.getSource());
		userTime.setText(items.getTime());

		try {
			// If getExpres() returns null this throws, and the empty catch below leaves the
			// content view as the layout had it.
			if (items.getExpres().size() != 0) {
				String textText = items.getContent();
				// 将表情代码替换为图片标签
				for (int expressionIndex = 0; expressionIndex < items.getExpres().size(); expressionIndex++) {
					// Matches a bracketed code that ends in the key, with any word characters
					// before it. For a key smile, the pattern \[\w*smile\] matches both [smile]
					// and [bigsmile].
					String keyRegex = "\\[\\w*"
							+ ((DetailsExpres) items.getExpres().get(expressionIndex)).getKey()
							+ "\\]";
					// Each match becomes an HTML img tag whose src is the expression's value, so
					// Html.fromHtml later hands that URL to the ImageGetter.
					String replacement = "<img src='"
							+ ((DetailsExpres) items.getExpres().get(expressionIndex)).getValue()
							+ "'/>";
					textText = textText.replaceAll(keyRegex, replacement);
					ImageGetter imgGetter = new Html.ImageGetter() {
						@Override
						public Drawable getDrawable(String source) {
							Drawable drawable = null;
							URL url;
							InputStream is = null;
							try {
								url = new URL(source);
								try {
									is = (InputStream) url.getContent();
								} catch (IOException e) {
									e.printStackTrace();
								}

							} catch (MalformedURLException e) {
								e.printStackTrace();
							}
							drawable = Drawable.createFromStream(is, "src");
							if (drawable == null) {
								return null;
							}
							// Bounds are the intrinsic size plus 15 pixels each way, so a 24x24
							// emoticon is drawn at 39x39.
							drawable.setBounds(0, 0, drawable
									.getIntrinsicWidth() + 15, drawable
									.getIntrinsicHeight() + 15);
							return drawable;
						}
					};
					// Called once per expression, each time with the text after the replacements
					// made so far. The text from the last pass carries every replacement.
					setHtmlText(userContentTitle, textText, imgGetter);
				}
			} else if (items.getExpres().size() == 0) {
				String textText = items.getContent();
				userContentTitle.setText(textText);
			}
		} catch (Exception e) {

		}
		try {
			// A null imgsList throws here and the catch skips the whole gallery. An exception on
			// one photo also skips the photos after it.
			for (int imageIndex = 0; imageIndex < imgsList.size(); imageIndex++) {
				// Each photo gets a FrameLayout holding the image and, on top of it, a
				// LinearLayout padded 220 left and 350 down where the price tag sits over the
				// picture.
				FrameAll = new FrameLayout(this);
				FrameAll.setPadding(40, 0, 0, 0);
				LinearOne = new LinearLayout(this);
				LinearOne.setOrientation(LinearLayout.VERTICAL);
				LinearOne.setPadding(220, 350, 0, 0);

				imageOne = new ImageView(this);
				// 400 wide and -2 (WRAP_CONTENT) high until the drawable's size is known.
				imageOne.setLayoutParams(new FrameLayout.LayoutParams(400, -2));

				// 获取到数据
				String imageUrl = imgsList.get(imageIndex).getImg();
				int imageId = imgsList.get(imageIndex).getId();
				// The prefix keeps photo tags apart from the bare-uid tags of the liker avatars
				// that are also added under LinearAll.
				imageWithTag = "imgsView:" + String.valueOf(imageId);
				imageOne.setTag(imageWithTag);
				Drawable cachedImage2 = asyncImageLoader.loadDrawable(
						imageWithTag, imageUrl, new ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable,
									String imageWithTag) {
								ImageView imageViewByTAG = null;
								imageViewByTAG = (ImageView) LinearAll
										.findViewWithTag(imageWithTag);
								if (imageViewByTAG != null
										&& imageDrawable != null) {
									int oldwidth = imageDrawable
											.getIntrinsicWidth();
									int oldheight = imageDrawable
											.getIntrinsicHeight();
									FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) imageViewByTAG
											.getLayoutParams();
									lp.width = 400;
									// Keeps the aspect ratio at a width of 400: an 800x600 image
									// gives 400*600/800 = 300. Multiplying before dividing keeps
									// integer precision, and an intrinsic width of 0 would throw
									// ArithmeticException.
									lp.height = 400 * oldheight / oldwidth;
									imageViewByTAG.setPadding(0, 10, 0, 0);
									imageViewByTAG.setLayoutParams(lp);
									imageViewByTAG
											.setImageDrawable(imageDrawable);
								}
							}
						});
				if (cachedImage2 == null) {
					imageOne.setImageResource(R.drawable.nopic);
				} else {
					int oldwidth = cachedImage2.getIntrinsicWidth();
					int oldheight = cachedImage2.getIntrinsicHeight();
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) imageOne
							.getLayoutParams();
					lp.width = 400;
					// Same sizing as in the callback, applied at once when the loader already had
					// the image.
					lp.height = 400 * oldheight / oldwidth;
					imageOne.setPadding(0, 10, 0, 0);
					imageOne.setLayoutParams(lp);
					imageOne.setImageDrawable(cachedImage2);

					imageOne.setScaleType(ScaleType.FIT_CENTER);
				}
				FrameAll.addView(imageOne);
				imageOne.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent i = new Intent();
						i.setClass(ShareListDetails2.this, DetailsZS.class);
						// imageUrl is captured by the listener, so DetailsZS receives this photo's
						// URL as the img extra.
						i.putExtra("img", imageUrl);
						startActivity(i);
					}
				});

				TextView Mprice = new TextView(this);
				Mprice.setLayoutParams(new FrameLayout.LayoutParams(180, 50));
				Mprice.setBackgroundResource(R.drawable.ico_buy);
				Mprice.setText(" " + imgsList.get(imageIndex).getPrice_format()
						+ "");
				Mprice.setGravity(Gravity.LEFT | Gravity.CENTER);
				Mprice.setTextSize(18);
				Mprice.setTextColor(Color.WHITE);
				// Only items whose type is sharegoods get the price tag over the photo.
				if (imgsList.get(imageIndex).getType().equals("sharegoods")) {
					LinearOne.addView(Mprice);
					imgsList.get(imageIndex).getTaoke_url();
					Mprice.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
				}
				FrameAll.addView(LinearOne);
				LinearAll.addView(FrameAll);

				// The caption row goes below the photo only when data_name is non-empty and
				// non-null. Calling equals on the literal means a null name does not throw.
				if (!("").equals(imgsList.get(imageIndex).getData_name())
						&& imgsList.get(imageIndex).getData_name() != null) {
					TextView MiaoShu = new TextView(this);
					MiaoShu.setLayoutParams(new LinearLayout.LayoutParams(-1,
							-2));
					MiaoShu.setBackgroundColor(Color.GRAY);
					MiaoShu.setText(imgsList.get(imageIndex).getData_name());
					MiaoShu.setTextColor(Color.WHITE);
					MiaoShu.setGravity(Gravity.CENTER);
					LinearAll.addView(MiaoShu);
				}
			}
		} catch (Exception e) {

		}
		// The likers row appears only when at least one collect entry exists. Each avatar is 80x50
		// inside a horizontal row 60 high.
		if (collectsList != null && collectsList.size() > 0) {

			TextView fenxiang = new TextView(this);
			fenxiang.setText("她们喜欢这个分享...");
			fenxiang.setTextColor(Color.BLUE);
			LinearAll.addView(fenxiang);
			fenxiangL = new LinearLayout(this);
			fenxiangL.setLayoutParams(new LinearLayout.LayoutParams(-1, 60));
			fenxiangL.setOrientation(LinearLayout.HORIZONTAL);
			try {
				for (int collectsIndex = 0; collectsIndex < collectsList.size(); collectsIndex++) {
					ImageView collectsImage = new ImageView(this);
					collectsImage.setLayoutParams(new LinearLayout.LayoutParams(
							80, 50));
					collectsImage.setPadding(5, 5, 0, 0);

					String avatarUrl = collectsList.get(collectsIndex)
							.getUser_avatar();
					// Liker avatars are tagged with their uid, which the click listener passes to
					// PersonCenter. The callback searches only fenxiangL for the tag.
					imageWithTag = String.valueOf(collectsList.get(
							collectsIndex).getUid());
					collectsImage.setTag(imageWithTag);
					Drawable cachedImage3 = asyncImageLoader.loadDrawable(
							imageWithTag, avatarUrl, new ImageCallback() {
								@Override
								public void imageLoaded(Drawable imageDrawable,
										String imageWithTag) {
									ImageView imageViewByTAG = null;
									imageViewByTAG = (ImageView) fenxiangL
											.findViewWithTag(imageWithTag);
									if (imageViewByTAG != null
											&& imageDrawable != null) {
										imageViewByTAG
												.setImageDrawable(imageDrawable);
									}
								}
							});
					if (cachedImage3 == null) {
						collectsImage.setImageResource(R.drawable.nopic);
					} else {
						collectsImage.setImageDrawable(cachedImage3);
					}
					collectsImage
							.setOnClickListener(new collectsImageOnClickLinstener());
					fenxiangL.addView(collectsImage);
				}
				LinearAll.addView(fenxiangL);
			} catch (Exception e) {

			}
		}
		// These counts come from loadDataTask. addlikes later changes likescount by one after the
		// server confirms a change.
		commentsCount.setText(commentscount + "评论");
		likes_count.setText(likescount + "喜欢");
		// 关注
		if (is_follow_user == 1) {
			buttonGuanZhu.setBackgroundResource(R.drawable.guanzhu_collect);
		} else if (is_follow_user == 0) {
			buttonGuanZhu.setBackgroundResource(R.drawable.guanzhu_uncollect);
		}
		TextView pinglun = new TextView(this);
		pinglun.setText("评论...");
		pinglun.setTextColor(Color.BLUE);
		LinearAll.addView(pinglun);
		// A fresh container for comment rows, added after the comment header so the rows sit at
		// the end of the page.
		commentListAll = new LinearLayout(this);
		commentListAll.setOrientation(LinearLayout.VERTICAL);
		LinearAll.addView(commentListAll);
		loadcommentListLinear();
	}

	/**
	 * Appends one inflated row per entry in commentsList to commentListAll, in list order, without
	 * clearing it first; callers clear it when they want a fresh list. It does nothing while
	 * commentsList is null, and it needs commentListAll from loadData.
	 */
	private void loadcommentListLinear() {
		if (commentsList != null) {
			LayoutInflater commentsInflater = getLayoutInflater();
			for (int commentIndex = 0; commentIndex < commentsList.size(); commentIndex++) {
				View commentView = commentsInflater.inflate(
						R.layout.detailscommentslist, null);
				final LinearLayout LinearImage = (LinearLayout) commentView
						.findViewById(R.id.ImageBox_details);

				DetailsCommentsList commentsItem = commentsList
						.get(commentIndex);
				final ImageView user_avatar = (ImageView) commentView
						.findViewById(R.id.user_avatar);
				String avatarUrl = commentsItem.getUser_avatar();
				// Tags use the row index, so reloaded rows get the same tags as before. The lookup
				// is limited to this row's ImageBox_details container.
				String imageWithTag = "user_avatar" + String.valueOf(commentIndex);
				user_avatar.setTag(imageWithTag);
				Drawable cachedImage = asyncImageLoader.loadDrawable(
						imageWithTag, avatarUrl, new ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable,
									String imageWithTag) {
								ImageView imageViewByTAG = null;
								imageViewByTAG = (ImageView) LinearImage
										.findViewWithTag(imageWithTag);
								if (imageViewByTAG != null
										&& imageDrawable != null) {
									imageViewByTAG
											.setImageDrawable(imageDrawable);
								}
							}
						});

				if (cachedImage == null) {
					user_avatar.setImageResource(R.drawable.nopic);
				} else {
					user_avatar.setImageDrawable(cachedImage);
				}
				user_avatar.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
				final TextView user_name = (TextView) commentView
						.findViewById(R.id.user_name);
				user_name.setText(commentsItem.getUser_name());

				try {
					if (commentsItem.getExpres().size() != 0) {
						String textText = commentsItem.getContent();
						// 将表情代码替换为图片标签
						for (int expressionIndex = 0; expressionIndex < commentsItem
								.getExpres().size(); expressionIndex++) {
							// Same replacement as for the share content. Each pass restarts
							// setHtmlText on this row's user_content view with the text widened so
							// far.
							String keyRegex = "\\[\\w*"
									+ ((DetailsExpres) commentsItem.getExpres()
											.get(expressionIndex)).getKey()
									+ "\\]";
							String replacement = "<img src='"
									+ ((DetailsExpres) commentsItem.getExpres()
											.get(expressionIndex)).getValue()
									+ "'/>";
							textText = textText.replaceAll(keyRegex,
									replacement);
							ImageGetter imgGetter = new Html.ImageGetter() {
								@Override
								public Drawable getDrawable(String source) {
									Drawable drawable = null;
									URL url;
									InputStream is = null;
									try {
										url = new URL(source);
										try {
											is = (InputStream) url.getContent();
										} catch (IOException e) {
											e.printStackTrace();
										}

									} catch (MalformedURLException e) {
										e.printStackTrace();
									}
									drawable = Drawable.createFromStream(is,
											"src");
									// This getter closes the stream once the drawable has been
									// decoded.
									if (is != null) {
										try {
											is.close();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
									if (drawable == null) {
										return null;
									}
									drawable.setBounds(0, 0, drawable
											.getIntrinsicWidth() + 15, drawable
											.getIntrinsicHeight() + 15);
									return drawable;
								}
							};
							TextView user_content = (TextView) commentView
									.findViewById(R.id.user_content);
							setHtmlText(user_content, textText, imgGetter);
						}
					} else if (commentsItem.getExpres().size() == 0) {
						TextView user_content = (TextView) commentView
								.findViewById(R.id.user_content);
						String textText = commentsItem.getContent();
						user_content.setText(textText);
					}
				} catch (Exception e) {
				}

				TextView user_time = (TextView) commentView
						.findViewById(R.id.user_time);
				user_time.setText(commentsItem.getTime());
				// The row is added only after all its fields are filled. An exception in the
				// content block is caught above, so the row still appears with its name and time.
				commentListAll.addView(commentView);
			}
		}
	}

	/**
	 * Runs Html.fromHtml on a background thread, because the ImageGetter may fetch images over the
	 * network, and sets the result on view in onPostExecute on the UI thread. A parsing exception
	 * yields null, and the view then keeps its current text.
	 */
	private void setHtmlText(final TextView view, final String html,
			final ImageGetter imgGetter) {
		new AsyncTask<Void, Void, Spanned>() {
			@Override
			protected Spanned doInBackground(Void... params) {
				try {
					return Html.fromHtml(html, imgGetter, null);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(Spanned result) {
				if (result != null) {
					view.setText(result);
				}
			}
		}.execute();
	}

	/**
	 * Closes this screen and returns to the previous activity.
	 */
	class backDetailsOnClickLinstener implements OnClickListener {
		@Override
		public void onClick(View v) {
			ShareListDetails2.this.finish();
		}
	}

	/**
	 * Shared by the author avatar and every liker avatar. The view tag must be the uid string,
	 * which is put into user_id for PersonCenter.
	 */
	class collectsImageOnClickLinstener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// 图片的Tag即用户ID
			String Uid = (String) v.getTag();
			Intent intentUser = new Intent();
			intentUser.putExtra("user_id", Uid);
			intentUser.setClass(ShareListDetails2.this, PersonCenter.class);
			startActivity(intentUser);
		}
	}

	class GuanZhuOnClickLinstener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// A user id of 0 counts as not logged in: a message is shown and the login screen
			// opens instead of sending a request.
			if (raltedexApp.getUser_id() == 0) {
				Toast.makeText(getApplicationContext(), "用户还未登录",
						Toast.LENGTH_LONG).show();
				Intent i = new Intent();
				i.setClass(getApplicationContext(), MineActivity2.class);
				startActivity(i);
			} else {
				// The button changes before the request finishes, and guanZhu sets it back in
				// onCancelled if the request fails. Both branches send the same request, and the
				// reply decides the final state. Any other flag value sends nothing.
				if (is_follow_user == 0) {
					buttonGuanZhu.setBackgroundResource(R.drawable.guanzhu_collect);
					// 进行关注操作
					new guanZhu().execute(id);
				} else if (is_follow_user == 1) {
					buttonGuanZhu.setBackgroundResource(R.drawable.guanzhu_uncollect);
					// 进行取消关注操作
					new guanZhu().execute(id);
				}
			}
		}
	}

	class comments_buttonOnClickLinstener implements OnClickListener {
		@Override
		public void onClick(View v) {
			Intent i = new Intent();
			// Passes the share id string on unchanged to DetailsComment.
			i.putExtra("share_id", Tag);
			i.setClass(ShareListDetails2.this, DetailsComment.class);
			startActivity(i);
		}
	}

	class likes_buttonOnClickLinstener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// is_collect_share of -1 marks the user's own share and only shows a message. The
			// values 0 and 1 switch the icon at once and let addlikes confirm the change.
			if (raltedexApp.getUser_id() != 0) {
				if (is_collect_share == 0) {// 喜欢
					likes_button.setBackgroundResource(R.drawable.ico_collect);
					new addlikes().execute(id);
				} else if (is_collect_share == 1) {// 取消喜欢
					likes_button.setBackgroundResource(R.drawable.ico_collect0);
					new addlikes().execute(id);
				} else if (is_collect_share == -1) {
					Toast.makeText(ShareListDetails2.this, "这是您分享的物品", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(ShareListDetails2.this, "请先登录", Toast.LENGTH_SHORT).show();
				Intent i = new Intent();
				i.setClass(ShareListDetails2.this, MineActivity2.class);
				startActivity(i);
			}
		}
	}

	class fenxiang_buttonOnClickLinstener implements OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				// Copies the UMENG_APPKEY meta-data from the application's manifest entry into
				// SocializeConstants before sharing. A failure here, including missing meta-data,
				// is only logged, and the share still runs.
				ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(),PackageManager.GET_META_DATA);
				SocializeConstants.APPKEY=appInfo.metaData.getString("UMENG_APPKEY");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// items is null until loadDataTask has succeeded, so a tap before that does nothing.
			if (items == null) {
				return;
			}
			UMServiceFactory.shareTo(ShareListDetails2.this,
					items.getShare_Content(), null);
		}
	}

	/**
	 * Sends the follow request for this share and stores the reply in is_follow_user. It keeps the
	 * earlier value in lastFollowUser so that onPostExecute can tell whether the change took
	 * effect.
	 */
	public class guanZhu extends AsyncTask<Integer, Void, Integer> {
		private static final int STATE_FINISH = 1; // 操作完成
		private static final int STATE_ERROR = 0; // 操作错误
		private static final int STATE_FAIL = -1; // 操作失败

		private Dialog dialog;

		@Override
		protected Integer doInBackground(Integer... params) {
			int share_id = params[0];

			// Saved before the reply overwrites is_follow_user. onPostExecute compares the two
			// values.
			lastFollowUser = is_follow_user;
			JSONObject json = new JSONObject();
			try {
				json.put("act", "share");
				json.put("pwd", raltedexApp.getUser_pwd());
				json.put("share_id", share_id);
				json.put("act_2", "follow");
				json.put("email", raltedexApp.getUser_name());
				String server_url = raltedexApp.getConfig().getProperty(
						"server_url");

				JSONObject obj = JSONReader.readJSON(
						getApplicationContext(), server_url, json
								.toString(), true);
				JSONObject item = obj.getJSONObject("item");

				is_follow_user = item.getInt("is_follow_user");
			} catch (Exception e) {
				// Any failure, including a null reply or a missing item, calls cancel(true).
				// AsyncTask then calls onCancelled instead of onPostExecute.
				cancel(true);
			}
			return STATE_FINISH;
		}

		@Override
		protected void onCancelled() {
			if (dialog != null) {
				dialog.dismiss();
			}
			Toast.makeText(getApplicationContext(),
					R.string.net_error, Toast.LENGTH_LONG).show();
			// is_follow_user is assigned only after a reply has been parsed, so after a failure it
			// still holds the earlier value and the button is set back to match it.
			if (is_follow_user == 1) {
				buttonGuanZhu.setBackgroundResource(R.drawable.guanzhu_collect);
			} else if (is_follow_user == 0) {
				buttonGuanZhu.setBackgroundResource(R.drawable.guanzhu_uncollect);
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				if (dialog != null) {
					dialog.dismiss();
				}
				if (result == null) {
					Toast.makeText(getApplicationContext(),
							R.string.net_error, Toast.LENGTH_LONG).show();
				} else {
					int state = result;
					switch (state) {
					case STATE_FAIL:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!",
								Toast.LENGTH_LONG).show();
						break;
					case STATE_ERROR:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!",
								Toast.LENGTH_LONG).show();
						break;
					case STATE_FINISH:
						// Before 0 and reply 1 means the follow worked, while reply 0 means it did
						// not. From 1, reply 0 means the unfollow worked and reply 1 means it did
						// not.
						if (lastFollowUser == 0) {
							if (is_follow_user == 1) {
								Toast.makeText(ShareListDetails2.this, "添加关注成功",
										Toast.LENGTH_SHORT).show();
							} else if (is_follow_user == 0) {
								Toast.makeText(ShareListDetails2.this, "添加关注失败",
										Toast.LENGTH_SHORT).show();
							}
						} else if (lastFollowUser == 1) {
							if (is_follow_user == 1) {
								Toast.makeText(ShareListDetails2.this, "取消关注失败",
										Toast.LENGTH_SHORT).show();
							} else if (is_follow_user == 0) {
								Toast.makeText(ShareListDetails2.this, "取消关注成功",
										Toast.LENGTH_SHORT).show();
							}
						}
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Same flow as guanZhu, but for the like flag: is_collect_share is saved, replaced from the
	 * reply, and compared to adjust likescount.
	 */
	public class addlikes extends AsyncTask<Integer, Void, Integer> {
		private static final int STATE_FINISH = 1; // 操作完成
		private static final int STATE_ERROR = 0; // 操作错误
		private static final int STATE_FAIL = -1; // 操作失败

		@Override
		protected Integer doInBackground(Integer... params) {
			int share_id = params[0];

			// Saved before the reply overwrites is_collect_share, so onPostExecute can compare the
			// old and new flags.
			lastCollectShare = is_collect_share;
			JSONObject json = new JSONObject();
			try {
				json.put("act", "share");
				json.put("pwd", raltedexApp.getUser_pwd());
				json.put("share_id", share_id);
				json.put("act_2", "collect");
				json.put("email", raltedexApp.getUser_name());
				String server_url = raltedexApp.getConfig().getProperty(
						"server_url");

				JSONObject obj = JSONReader.readJSON(
						getApplicationContext(), server_url, json
								.toString(), true);
				JSONObject item = obj.getJSONObject("item");
				is_collect_share = item.getInt("is_collect_share");
			} catch (Exception e) {
				cancel(true);
			}
			return STATE_FINISH;
		}

		@Override
		protected void onCancelled() {
			Toast.makeText(getApplicationContext(),
					R.string.net_error, Toast.LENGTH_LONG).show();
			// As in guanZhu, the flag is unchanged after a failure, so the icon returns to the
			// state before the tap.
			if (is_collect_share == 0) {
				likes_button.setBackgroundResource(R.drawable.ico_collect0);
			} else if (is_collect_share == 1) {
				likes_button.setBackgroundResource(R.drawable.ico_collect);
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				if (result == null) {
					Toast.makeText(getApplicationContext(),
							R.string.net_error, Toast.LENGTH_LONG).show();
				} else {
					int state = result;
					switch (state) {
					case STATE_FAIL:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!",
								Toast.LENGTH_LONG).show();
						break;
					case STATE_ERROR:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!",
								Toast.LENGTH_LONG).show();
						break;
					case STATE_FINISH:
						// Before 0 and reply 1: likescount rises by one, for example from 12 to
						// 13, and the label is redrawn. Any other reply leaves the count
						// unchanged.
						if (lastCollectShare == 0) {
							if (is_collect_share == 1) {
								likescount++;
								Toast.makeText(ShareListDetails2.this, "添加成功", Toast.LENGTH_SHORT)
										.show();
								likes_count.setText(likescount + "喜欢");
							}
							else {
								Toast.makeText(ShareListDetails2.this, "添加失败", Toast.LENGTH_SHORT)
										.show();
							}
						} else if (lastCollectShare == 1) {
							if (is_collect_share == 0) {
								likescount--;
								Toast.makeText(ShareListDetails2.this, "取消成功", Toast.LENGTH_SHORT)
										.show();
								likes_count.setText(likescount + "喜欢");
							}
							else {
								Toast.makeText(ShareListDetails2.this, "取消失败", Toast.LENGTH_SHORT)
										.show();
							}
						}
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	// 加载分享详情数据
	public class loadDataTask extends AsyncTask<String, Void, Integer> {
		private static final int STATE_FINISH = 1; // 操作完成
		private static final int STATE_ERROR = 0; // 操作错误
		private static final int STATE_FAIL = -1; // 操作失败
		private Dialog dialog;

		/**
		 * Cancels whatever task currentTask holds, ignoring the exception when there is none, then
		 * registers itself. The loading dialog appears only with a network connection, so dialog
		 * may stay null.
		 */
		@Override
		protected void onPreExecute() {
			try {
				/* 取消上一个异步任务 */
				currentTask.cancel(true);
			} catch (Exception e) {

			}
			currentTask = this;
			if (NetworkManager.isNetworkConnected(getApplicationContext())) {
				dialog = (new RaltedexMessage(ShareListDetails2.this)).showLoading("正在加载中...");
			}
		}

		@Override
		protected Integer doInBackground(String... params) {
			JSONObject json = new JSONObject();
			try {
				json.put("act", "share");
				json.put("share_id", Tag);
				/* 账号和密码都存在时才附带登录信息 */
				if (raltedexApp.getUser_email() != null
						&& raltedexApp.getUser_pwd() != null) {
					// Added only when both stored login values are non-null; otherwise the request
					// carries just act and share_id.
					json.put("email", raltedexApp.getUser_name());
					json.put("pwd", raltedexApp.getUser_pwd());
				}

				JSONObject obj = JSONReader.readJSON(
						getApplicationContext(), raltedexApp.getConfig()
								.getProperty("server_url"), json
								.toString(), true);
				// A null reply counts as an error. The empty lists created here are replaced right
				// away by the lists taken from ShareListGoodsDetails.
				if (obj != null) {
					imgsList = new ArrayList<DetailsImgs>();
					collectsList = new ArrayList<DetailsCollects>();
					commentsList = new ArrayList<DetailsCommentsList>();
					JSONObject item = obj.getJSONObject("item");

					// Every field that loadData reads is set here before STATE_FINISH is returned,
					// and loadData runs only for that result.
					items = new ShareListGoodsDetails(item);
					imgsList = items.getDetailsImgs();// 获得 晒单图和描述文字
					collectsList = items.getCollectsList();// 喜欢的人
					commentsList = items.getCommentsList();
					commentscount = items.getComment_count();// 评论的总数
					likescount = items.getCollect_count();// 喜欢的总数
					is_follow_user = items.getIs_follow_user();
					is_collect_share = items.getIs_collect_share();

					return STATE_FINISH;
				} else {
					return STATE_ERROR;
				}
			} catch (Exception e) {
				// Any exception, such as a missing item key, returns STATE_ERROR, shows the error
				// toast, and loadData is not called.
				return STATE_ERROR;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				if (dialog != null) {
					dialog.dismiss();
				}

				if (result == null) {
					Toast.makeText(getApplicationContext(),
							R.string.net_error, Toast.LENGTH_LONG).show();
				} else {
					int state = result;
					switch (state) {
					case STATE_FAIL:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!",
								Toast.LENGTH_LONG).show();
						break;
					case STATE_ERROR:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!",
								Toast.LENGTH_LONG).show();
						break;
					case STATE_FINISH:
						loadData();
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 加载分享详情评论数据
	public class loadcommentsData extends AsyncTask<String, Void, Integer> {
		private static final int STATE_FINISH = 1; // 操作完成

		private static final int STATE_ERROR = 0; // 操作错误
		private static final int STATE_FAIL = -1; // 操作失败

		private Dialog dialog;

		/**
		 * toast is set to 1 when the server sends an empty item array and selects the no-comments
		 * message. failed marks an exception, so onCancelled shows the network error only in that
		 * case.
		 */
		private int toast;
		private boolean failed;

		@Override
		protected void onPreExecute() {
			try {
				/* 取消上一个异步任务 */
				currentTask.cancel(true);
			} catch (Exception e) {

			}
			currentTask = this;
		}

		@Override
		protected Integer doInBackground(String... params) {
			JSONObject json = new JSONObject();
			try {
				json.put("act", "commentlist");
				json.put("share_id", Tag);

				// Always requests page 1, and the reply replaces commentsList as a whole.
				json.put("page", 1);
				json.put("email", raltedexApp.getUser_name());
				json.put("pwd", raltedexApp.getUser_pwd());

				JSONObject obj = JSONReader.readJSON(
						getApplicationContext(), raltedexApp.getConfig()
								.getProperty("server_url"), json
								.toString(), true);
				if (obj != null) {
					// commentsList is replaced before parsing. If the reply has no item key the
					// list stays empty, and loadcommentListLinear adds no rows.
					commentsList = new ArrayList<DetailsCommentsList>();

					if (obj.has("item")) {
						JSONArray imgsArray = obj.getJSONArray("item");
						if (imgsArray.length() != 0) {
							try {
								for (int indexRef = 0; indexRef < imgsArray
										.length(); indexRef++) {
									JSONObject indexMetaData = (JSONObject) imgsArray
											.opt(indexRef);
									// A parse error on one entry ends the loop but keeps the
									// entries already added.
									DetailsCommentsList items = new DetailsCommentsList(
											indexMetaData);
									commentsList.add(items);
								}
							} catch (Exception e) {

								e.printStackTrace();
							}
						} else {
							toast = 1;
						}
					}
				}
				return STATE_FINISH;
			} catch (Exception e) {
				failed = true;
				// cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, so the
				// STATE_ERROR returned below is never shown.
				cancel(true);

				return STATE_ERROR;
			}
		}

		@Override
		protected void onCancelled() {
			if (failed) {
				Toast.makeText(getApplicationContext(),
						R.string.net_error, Toast.LENGTH_LONG).show();
				// The refresh listener cleared the rows before this task started, so they are
				// redrawn from whatever commentsList holds, and the footer is closed.
				loadcommentListLinear();
				rv.finishRefresh();
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				if (dialog != null) {
					dialog.dismiss();
				}
				if (result == null) {
					Toast.makeText(getApplicationContext(),
							R.string.net_error, Toast.LENGTH_LONG).show();
				} else {
					int state = result;
					switch (state) {
					case STATE_FAIL:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!",
								Toast.LENGTH_LONG).show();
						break;
					case STATE_ERROR:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!",
								Toast.LENGTH_LONG).show();
						break;
					case STATE_FINISH:
						if (toast == 1) {
							Toast.makeText(ShareListDetails2.this, "暂无评论", Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(ShareListDetails2.this, "评论加载完毕", Toast.LENGTH_SHORT)
									.show();
						}
						// commentListAll was cleared before this task ran, so these rows replace
						// the old ones instead of adding to them.
						loadcommentListLinear();
						rv.finishRefresh();
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
