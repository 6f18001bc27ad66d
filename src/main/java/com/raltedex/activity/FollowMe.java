/*
 * Shows the user's paged feed from the server's atmelist action as a vertical list of rows, with
 * pull-down to reload and pull-up to load the next page. loadDataTask sends the page number and
 * stored credentials, parses the reply into followMeItems and the page counters, and then, on the
 * UI thread, calls loadDataToLinear. That method inflates one row per item and appends it to
 * LinearAdd. The refresh listener either resets to page 1, clearing the list and the views, or
 * advances page. The handler ends the refresh animation after each load. Images load through
 * AsyncImageLoader, whose callbacks find their target view by its URL tag.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.entity.DetailsExpres;
import com.raltedex.entity.DetailsImgs;
import com.raltedex.entity.FollowMeItems;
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

public class FollowMe extends BaseActivity {
	private LinearLayout LinearAdd;
	private ImageButton followme_back;
	private AsyncImageLoader asyncImageLoader;
	private Handler handler;
	private List<FollowMeItems> followMeItems;
	private ScrollView sv;
	private TryRefreshableView rv;
	/**
	 * Page number sent in the next request; a pull-down resets it to 1 and a pull-up increments
	 * it.
	 */
	private int page = 1;
	/**
	 * Last Spanned built for a row's main content; each expression pass overwrites it.
	 */
	private Spanned text;
	private Spanned text_bottom;
	/**
	 * Both are filled from the reply's page object, and a pull-up only requests more while
	 * presentPage is below page_total.
	 */
	private int presentPage; //当前加载的页码
	private int page_total; // 页数
	/**
	 * Passed unchanged to ShareListDetails by imageViewOnClickListener; nothing in this class adds
	 * entries to it.
	 */
	private ArrayList<String> share_list;

	/** Called when the activity is first created. */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.followme);
		LinearAdd = (LinearLayout) this.findViewById(R.id.LinearAdd);
		share_list = new ArrayList<String>();
		followme_back = (ImageButton) this.findViewById(R.id.followme_back);
		followme_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FollowMe.this.finish();
			}
		});
		// loadDataToLinear();的滚动ScrollView
		sv = (ScrollView) findViewById(R.id.ScrollViewSv);
		// The refreshable view is wired to the scroll view and the footer by assigning its fields
		// directly before the listener is set.
		rv = (TryRefreshableView) this.findViewById(R.id.RefreshableRV);
		rv.type = 0;
		rv.sv = sv;
		rv.mfooterView = this.findViewById(R.id.tryrefresh_footer);
		rv.mfooterViewText = (TextView) this
				.findViewById(R.id.tryrefresh_footer_text);
		rv.setRefreshListener(new TryRefreshableView.RefreshListener() {
			@Override
			public void onRefresh() {
				// Header state 4 is a pull-down, so the load starts over at page 1. It drops both
				// the item list and the rows already shown, so the reload replaces the screen
				// rather than appending to it.
				if (rv.mRefreshState == 4) {
					page = 1;
					if (followMeItems != null) {
						followMeItems.clear();
					}
					LinearAdd.removeAllViews();//置空
					new loadDataTask().execute();
				}else if (rv.mfooterRefreshState == 4){
					// Example: with presentPage 2 and page_total 3, page becomes 3 and one more
					// request goes out; at 3 of 3 only the toast appears.
					if (presentPage< page_total) {
						page++;//页码
						new loadDataTask().execute();
						
					} else {
						Toast.makeText(FollowMe.this, "已经是最后一页了", Toast.LENGTH_LONG).show();
						// No request runs in this branch, so the refresh has to be ended here; the
						// handler calls finishRefresh after one second.
						handler.sendEmptyMessageDelayed(1, 1000);
                    }
				}
			}

		});
		// Every message, whatever its what, only ends the running refresh; both the listener and
		// loadDataTask post to it with a delay.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				rv.finishRefresh();
			}
		};
		asyncImageLoader = new AsyncImageLoader(this);
		// Started after handler and asyncImageLoader exist, because onPostExecute posts to the
		// handler and rendering uses the loader.
		new loadDataTask().execute();

	}

	/**
	 * Runs on the UI thread from onPostExecute and appends one row per entry in followMeItems to
	 * LinearAdd without clearing it, so clearing for a fresh load is left to the refresh listener.
	 * Each row gets counts, an avatar, content text and its own image strip. Items that share
	 * another post also get a nested bottom block inside that strip.
	 */
	private void loadDataToLinear() {
		LayoutInflater inflater = getLayoutInflater();
		for (int i = 0; i < followMeItems.size(); i++) {
			View mRow = inflater.inflate(R.layout.followmelist, null);
			final LinearLayout LinearImageAdd = (LinearLayout) mRow
					.findViewById(R.id.LinearImageAdd);
			final LinearLayout ImageBox = (LinearLayout) mRow
					.findViewById(R.id.ImageBox);
			TextView list_likeCount = (TextView) mRow
					.findViewById(R.id.list_likeCount);
			list_likeCount.setText("喜欢:"+followMeItems.get(i).getCollect_count());

			TextView list_commentsCount = (TextView) mRow
					.findViewById(R.id.list_commentsCount);
			list_commentsCount.setText("评论: "+followMeItems.get(i).getComment_count());

			TextView list_relayCount = (TextView) mRow
					.findViewById(R.id.list_relayCount);
			list_relayCount.setText("转发:"+followMeItems.get(i).getRelay_count());

			final ImageView user_avatar = (ImageView) mRow
					.findViewById(R.id.user_avatar);
			final String Img = followMeItems.get(i).getUser_avatar();
			// The URL is used as the tag so the asynchronous callback can find this view later. A
			// drawable returned at once is shown directly; otherwise nopic stays until the
			// callback finds a view under ImageBox with the same tag.
			user_avatar.setTag(Img);
			// 获取图片，先在内存中寻找，找不到的话，再去网上下载
			Drawable user_avatar1 = asyncImageLoader.loadDrawable(
					Img, Img,
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(
								Drawable imageDrawable, String imageUrl) {
							ImageView imageViewByTag = (ImageView) ImageBox
									.findViewWithTag(imageUrl);
							if (imageViewByTag != null
									&& imageDrawable != null) {
								imageViewByTag
										.setImageDrawable(imageDrawable);
							}
						}
					});
			if (user_avatar1 == null) {
				user_avatar.setImageResource(R.drawable.nopic);
			} else {
				user_avatar.setImageDrawable(user_avatar1);
			}
			TextView user_name = (TextView) mRow.findViewById(R.id.user_name);
				// Every row shows the same stored user name, not a value taken from the item.
				user_name.setText(raltedexApp.getUser_name());

			TextView time = (TextView) mRow.findViewById(R.id.time);
			time.setText(followMeItems.get(i).getTime().toString());
			// Only items with expressions go through HTML parsing, which adds the red mention and
			// inline images; items without any are shown as plain text.
			if(followMeItems.get(i).getExpresList().size()!=0){
			String content = followMeItems.get(i).getContent();
			//----------------@用户名 标红
			if(content.contains("@")){
	            // Highlights the span from the first '@' through the first ':'. Example: "hi @bob:
	            // ok" gives x 3 and y 8, so "@bob:" is wrapped in a red font tag; with no ':' y is
	            // 0 and nothing changes.
	            int x = content.indexOf("@");
	            int y = content.indexOf(":")+1;
	            if (x<y) {
					String text_ = content.substring(x, y);  
	                text_ = "<font color=red>"+text_+"</font>";  
	                // replaceAll treats the span as a regular expression and replaces every match
	                // in the content.
	                content = content.replaceAll(content.substring(x, y), text_);
				} 
	            
			}
			//-------结束------------
			for (int j = 0; j < followMeItems.get(i).getExpresList()
					.size(); j++) {
				// The pattern matches '[', then any run of word characters, then the key, then
				// ']'. Each match becomes an img tag whose src is the expression's value.
				String key_string = "\\[\\w*"+((DetailsExpres) followMeItems.get(i).getExpresList().get(j))
						.getKey()+"\\]";// 表情
				String value_string = "<img src='"
						+ ((DetailsExpres) followMeItems.get(i).getExpresList().get(j))
								.getValue() + "'/>"; // 表情src地址
				content = content.replaceAll(key_string, value_string);
				// Html.fromHtml calls this getter once per img src while parsing, on the calling
				// thread.
				Html.ImageGetter imgGetter = new Html.ImageGetter() {
					public Drawable getDrawable(String source) {
						Drawable drawable = null;
						InputStream is = null;
						try {
							is = Comm.expresStream(source);
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// If opening the stream failed, is stays null and createFromStream returns
						// null, so that image is left out of the text.
						drawable = Drawable.createFromStream(is, "src");
						// Bounds are set to the intrinsic size so the image takes its natural size
						// inside the text.
						if (drawable != null)
							drawable.setBounds(0, 0,
									drawable.getIntrinsicWidth(),
									drawable.getIntrinsicHeight());
						return drawable;
					}
				};
				// Rebuilt on every pass from the content with all replacements so far, so the text
				// set after the last pass shows every expression.
				text = Html.fromHtml(content, imgGetter, null);
				TextView locationDisplay = (TextView) mRow
						.findViewById(R.id.content);
				locationDisplay.setText(text);
			}
		}else if(followMeItems.get(i).getExpresList().size()==0) {
			        TextView content_text = (TextView) mRow
					.findViewById(R.id.content);
	    	        String content_text1 = followMeItems.get(i).getContent();
	                content_text.setText(content_text1);
			}
			// ----------------------动态添加图片----------------
			if (followMeItems.get(i).getImgsList().size() != 0) {
				for (int j = 0; j < followMeItems.get(i).getImgsList().size(); j++) {
					ImageView product_pic = new ImageView(this);
					// Fixed 150 by 230 pixel slot; FIT_XY stretches each picture to fill it.
					product_pic.setLayoutParams(new LinearLayout.LayoutParams(
							150, 230));
					product_pic.setPadding(5, 10, 0, 0);
					product_pic.setScaleType(ImageView.ScaleType.FIT_XY);
					final String Img1 = ((DetailsImgs) followMeItems.get(i).getImgsList()
							.get(j)).getImg();
					// Same tag-and-callback scheme as the avatar, but the callback searches this
					// row's LinearImageAdd.
					product_pic.setTag(Img1);
					// 获取图片，先在内存中寻找，找不到的话，再去网上下载
					Drawable cachedImage = asyncImageLoader.loadDrawable(
							Img1, Img1,
							new AsyncImageLoader.ImageCallback() {
								public void imageLoaded(
										Drawable imageDrawable, String imageUrl) {
									ImageView imageViewByTag = (ImageView) LinearImageAdd
											.findViewWithTag(imageUrl);
									if (imageViewByTag != null
											&& imageDrawable != null) {
										imageViewByTag
												.setImageDrawable(imageDrawable);
									}
								}
							});
					if (cachedImage == null) {
						product_pic.setImageResource(R.drawable.nopic);
					} else {
						product_pic.setImageDrawable(cachedImage);
					}
					LinearImageAdd.addView(product_pic);

				}
			}
			/**
			 * 底部动态默认样式
			 */
			if (followMeItems.get(i).getRelay_share_time() != null) {
				View mRow_bottom = inflater.inflate(R.layout.followmebottomlist,
						null);
				final LinearLayout relay_share_imageAdd = (LinearLayout) mRow_bottom
						.findViewById(R.id.relay_share_imageAdd);

				TextView bottom_user_name = (TextView) mRow_bottom
						.findViewById(R.id.user_name);
				bottom_user_name.setText(raltedexApp.getUser_name() +": ");
				if(followMeItems.get(i).getRelay_share_expresList().size()!=0){
				String relay_share_content = followMeItems.get(i)
						.getRelay_share_content();
				//----------------@用户名 标红
				if(relay_share_content.contains("@")){
		            int x = relay_share_content.indexOf("@");
		            int y = relay_share_content.indexOf(":")+1;
		            if (x<y) {
						String text_ = relay_share_content.substring(x, y);  
		                text_ = "<font color=red>"+text_+"</font>";  
		                relay_share_content = relay_share_content.replaceAll(relay_share_content.substring(x, y), text_);
					} 
		            
				}
				//-------结束------------
				for (int j = 0; j < followMeItems.get(i)
						.getRelay_share_expresList().size(); j++) {
					// Same expression pattern and img replacement as the main content, applied to
					// the shared content.
					String key_string = "\\[\\w*"+((DetailsExpres) followMeItems.get(i)
							.getRelay_share_expresList().get(j)).getKey()+"\\]";
					String value_string = "<img src='"
							+ ((DetailsExpres) followMeItems.get(i).getRelay_share_expresList()
									.get(j)).getValue() + "'/>";
					relay_share_content = relay_share_content.replaceAll(
							key_string, value_string);
					Html.ImageGetter ig = new Html.ImageGetter() {
						@Override
						public Drawable getDrawable(String source) {
							Drawable drawable = null;
							InputStream is = null;
							try {
								is = Comm.expresStream(source);
							} catch (MalformedURLException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							drawable = Drawable.createFromStream(is, "src");
							// Expression images in the shared block are drawn 15 pixels wider and
							// taller than their intrinsic size.
							if (drawable != null)
								drawable.setBounds(0, 0,
										drawable.getIntrinsicWidth() +15,
										drawable.getIntrinsicHeight() +15);
							return drawable;
						}
					};
					text_bottom = Html.fromHtml(relay_share_content, ig, null);
					TextView bottom_content = (TextView) mRow_bottom
							.findViewById(R.id.relay_share_content);
					bottom_content.setText(text_bottom);
				}
			}else if(followMeItems.get(i).getRelay_share_expresList().size()==0) {
				        TextView bottom_content = (TextView) mRow_bottom
						.findViewById(R.id.relay_share_content);
		    	        String bottom_content1 = followMeItems.get(i).getRelay_share_content();
		                bottom_content.setText(bottom_content1);
				}
				/*----------------------------------底部默认的图片-------------------------*/

				if (followMeItems.get(i).getRelay_share_imgsList().size() != 0) {
					for (int j = 0; j < followMeItems.get(i)
							.getRelay_share_imgsList().size(); j++) {
						ImageView product_pic = new ImageView(this);
						product_pic.setLayoutParams(new LinearLayout.LayoutParams(
								150, 230));
						product_pic.setPadding(10, 10, 0, 0);
						// Width stays 150, and the height is recomputed from the picture's aspect
						// ratio once the picture is known.
						product_pic.setScaleType(ImageView.ScaleType.FIT_CENTER);
						final String Img2 = ((DetailsImgs) followMeItems.get(i)
								.getRelay_share_imgsList().get(j)).getImg();
						product_pic.setTag(Img2);
						// 获取图片，先在内存中寻找，找不到的话，再去网上下载
						Drawable cachedImage2 = asyncImageLoader.loadDrawable(
								Img2, Img2,
								new AsyncImageLoader.ImageCallback() {
									public void imageLoaded(
											Drawable imageDrawable,
											String imageUrl) {
										ImageView imageViewByTag = (ImageView) relay_share_imageAdd
												.findViewWithTag(imageUrl);
										if (imageViewByTag != null
												&& imageDrawable != null) {
											int oldwidth = imageDrawable
													.getIntrinsicWidth();
											int oldheight = imageDrawable
													.getIntrinsicHeight();
											LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) imageViewByTag
													.getLayoutParams();
											// Example: a 300 by 600 picture gives 150 * 600 / 300
											// = 300, keeping its 1:2 shape at 150 wide.
											// Multiplying before the integer division keeps the
											// result from truncating early.
											linearParams.height = 150 * oldheight
													/ oldwidth;
											imageViewByTag.setPadding(5, 10, 0, 0);
											imageViewByTag
													.setLayoutParams(linearParams);
											imageViewByTag
													.setImageDrawable(imageDrawable);
										}
									}
								});
						if (cachedImage2 == null) {
							product_pic.setImageResource(R.drawable.nopic);
						} else {
							// A cached picture gets the same aspect-ratio height immediately
							// instead of waiting for the callback.
							int oldwidth = cachedImage2.getIntrinsicWidth();
							int oldheight = cachedImage2.getIntrinsicHeight();
							LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) product_pic
									.getLayoutParams();
								linearParams.height = 150 * oldheight
										/ oldwidth;
								product_pic.setPadding(5, 10, 0, 0);
							product_pic.setLayoutParams(linearParams);
							product_pic.setImageDrawable(cachedImage2);
						}
						relay_share_imageAdd.addView(product_pic);
					}
				}
				// The bottom block goes into the row's image strip, after that row's own pictures.
				LinearImageAdd.addView(mRow_bottom, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
			}
			LinearAdd.addView(mRow);
		}
	}

	// ////////////////////////////////数据获取
	public class loadDataTask extends AsyncTask<String, Void, Integer> {
		private final static int STATE_ERROR = 0;
		private final static int STATE_FINISH = 1;
		private final static int STATE_FAIL = -1;
		JSONArray jsonitem;
		private Dialog dialog;

		protected void onPreExecute() {
			try {
				// Any exception from cancelling is ignored so the new load still proceeds.
				currentTask.cancel(true);
			} catch (Exception e) {
			}
			currentTask = this;
			boolean isConnected = NetworkManager
					.isNetworkConnected(getApplicationContext());
			// The loading dialog is shown only when a network is reported; otherwise dialog stays
			// null and onPostExecute skips dismissing it.
			if (isConnected) {
				dialog = new RaltedexMessage(FollowMe.this).showLoading("正在加载中...");
			}
		}

		/**
		 * Sends the act, the stored password, the stored user name as email, and page to the
		 * configured server_url, then parses the reply. It returns STATE_FINISH whenever no
		 * exception escapes, including a null reply or one without items, in which case
		 * followMeItems is left as it was.
		 */
		protected Integer doInBackground(String... params) {
			JSONObject req = new JSONObject();
			Integer resultCode;
			try {
				req.put("act", "atmelist");
				req.put("pwd", raltedexApp.getUser_pwd());
				req.put("email", raltedexApp.getUser_name());
				req.put("page", page);
				JSONObject jsonObject = JSONReader
						.readJSON(getApplicationContext(), raltedexApp
								.getConfig().getProperty("server_url"), req
								.toString(), true);
				if (jsonObject != null && !jsonObject.isNull("item")) {
					JSONArray jsonitem = jsonObject.getJSONArray("item");
					// A fresh list replaces the field for every page, so loadDataToLinear renders
					// only this page's items.
					followMeItems= new ArrayList<FollowMeItems>();
					JSONObject jsonpage = jsonObject.getJSONObject("page");
					// The server's own page number and total decide whether the next pull-up may
					// request more.
					presentPage = jsonpage.getInt("page");
					page_total = jsonpage.getInt("page_total");
					// A bad entry stops parsing at that point; items already added are kept and
					// the result is still STATE_FINISH.
					try {
						for (int i = 0; i < jsonitem.length(); i++) {
							JSONObject obj = (JSONObject) jsonitem.opt(i);
							FollowMeItems followmeitems = new FollowMeItems(obj);
							Comm.loadExpres(followmeitems.getExpresList());
							Comm.loadExpres(followmeitems.getRelay_share_expresList());
							followMeItems.add(followmeitems);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				resultCode = STATE_FINISH;
			} catch (Exception e) {
				e.printStackTrace();
				resultCode = STATE_ERROR;
			}
			return resultCode;
		}

		/**
		 * Runs on the UI thread: it dismisses the dialog, then either reports an error or renders.
		 * Every result branch ends the refresh two seconds later.
		 */
		protected void onPostExecute(Integer result) {
			try {
				if (dialog != null)
					dialog.dismiss();
				if (result == null)
					Toast.makeText(FollowMe.this.getApplicationContext(),
							R.string.net_error, Toast.LENGTH_LONG).show();
				else {
					switch (result) {
					case STATE_ERROR:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!",
								Toast.LENGTH_LONG).show();
						handler.sendEmptyMessageDelayed(1, 2000);
						break;
					case STATE_FAIL:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!",
								Toast.LENGTH_LONG).show();
						handler.sendEmptyMessageDelayed(1, 2000);
						break;
					case STATE_FINISH:
						// An empty or absent list means nothing to show. This happens on a first
						// load or a pull-down whose reply had no items, since the pull-down
						// already cleared the list.
						if (followMeItems != null && followMeItems.size() != 0) {
							loadDataToLinear();
							handler.sendEmptyMessageDelayed(1, 2000);
						} else {
							handler.sendEmptyMessageDelayed(1, 2000);
							Toast.makeText(FollowMe.this,
							                 "暂时还未有关注您的评论", Toast.LENGTH_SHORT).show(); 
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
	 * Opens ShareListDetails with the clicked view's tag as Tag, ID 0 and share_list; the clicked
	 * view must carry a non-null tag.
	 */
	class imageViewOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(FollowMe.this, ShareListDetails.class);
			intent.putExtra("Tag", v.getTag().toString());
			intent.putExtra("ID", 0);
			intent.putExtra("sharelistitemSize", share_list);
			startActivity(intent);
		}
	};

	
}
