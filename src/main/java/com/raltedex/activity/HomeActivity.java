/*
 * Home screen that shows a swipeable, self-advancing banner of header images above a list of home
 * entries, both filled from one server request. onCreate finds the views, sets up the header
 * controls and starts LoadYouhuiTask. Its background step fills head_images and homemessage, and
 * its UI step builds one tagged LinearLayout per banner image inside the ViewFlipper and binds the
 * list adapter. Flings, timer ticks and taps all share selectIndex, which has to match the child
 * the flipper is showing so that a tap opens the matching target. onResume swaps the login and
 * register buttons for user info once a user id is set.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.raltedex.adapter.BindHomeListAdapter2;
import com.raltedex.entity.HomeHeadImage;
import com.raltedex.entity.HomeMessage;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.AsyncImageLoader;
import com.raltedex.utils.JSONReader;
import com.raltedex.utils.PageIndicatorView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeActivity extends SendYouhuiBaseActivity implements
		GestureDetector.OnGestureListener {
	private AsyncImageLoader asyncImageLoader;
	private List<HomeHeadImage> head_images;
	private List<HomeMessage> homemessage;
	private BindHomeListAdapter2 adapter;
	private ListView list;
	/**
	 * Index of the banner child on screen. It is moved by hand alongside showNext and showPrevious
	 * and wraps at both ends, so it must change every time the flipper moves.
	 */
	private int selectIndex;

	private LinearLayout user_info;
	private LinearLayout user_login;
	private Button login_btn;
	private Button zhuCe_btn;

	private ViewFlipper viewFlipper;

	private ImageView indexLogo;
	private TextView user_name;
	private ImageView user_avatar;

	private GestureDetector detector;
	private ImageView youhui_empty_pic;

	private Timer timer;
	/**
	 * Set by onPause and cleared by onResume. The timer task checks it and sends no tick while the
	 * activity is paused.
	 */
	private boolean isPause;

	/**
	 * A fling clears this flag and the next handler tick sets it back, so the first automatic
	 * advance after a manual swipe is skipped.
	 */
	private boolean IsIdle = true;
	private Handler handler;
	/**
	 * Ensures the timer and handler are created on the first successful load only.
	 */
	private boolean IsFirst = true;
	// 圆点图片
	private PageIndicatorView mIndicatorView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_list);
		setTab_btm_index(R.id.tab_home);
		asyncImageLoader = new AsyncImageLoader(this);
		indexLogo = (ImageView) findViewById(R.id.indexLogo);
		user_name = (TextView) findViewById(R.id.user_name);
		user_avatar = (ImageView) findViewById(R.id.user_avatar);
		login_btn = (Button) findViewById(R.id.login_btn);
		zhuCe_btn = (Button) findViewById(R.id.zhuCe_btn);
		user_info = (LinearLayout) findViewById(R.id.user_info);
		user_login = (LinearLayout) findViewById(R.id.user_login);
		mIndicatorView = (PageIndicatorView) findViewById(R.id.gallery_pager);
		LinearLayout ll = (LinearLayout) findViewById(R.id.head_image_selected);

		// Drawable alpha runs from 0 to 255, so 50 leaves the strip behind the banner about 20%
		// opaque.
		ll.getBackground().setAlpha(50);

		// The activity is its own gesture listener; onTouchEvent feeds every touch to this
		// detector.
		detector = new GestureDetector(this);

		String indexLogoUrl = raltedexApp.getSysCfg().getIndex_logo();
		Drawable drawable = asyncImageLoader.loadImageFromUrl(indexLogoUrl);
		// If the logo image cannot be loaded, the logo view is hidden rather than left empty.
		if (drawable == null) {
			indexLogo.setVisibility(View.GONE);
		} else {
			indexLogo.setImageDrawable(drawable);
		}
		user_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						MineInformationActivity.class);
				startActivity(intent);
			}
		});

		login_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), MineActivity.class);
				startActivity(intent);
			}
		});

		zhuCe_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						RegisterActivity.class);
				startActivity(intent);
			}
		});

		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		viewFlipper.setInAnimation(this, R.anim.push_left_in);
		viewFlipper.setOutAnimation(this, R.anim.push_left_out);

		head_images = new ArrayList<HomeHeadImage>();

		youhui_empty_pic = (ImageView) findViewById(R.id.youhui_empty_pic);
		youhui_empty_pic.setVisibility(View.GONE);

		list = (ListView) findViewById(R.id.list);

		homemessage = new ArrayList<HomeMessage>();

		// The banner and list stay empty until this task's onPostExecute runs.
		LoadYouhuiTask homeTask = new LoadYouhuiTask();
		homeTask.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isPause = false;
		// A user id of 0 means nobody is signed in, so the login and register row is shown and the
		// user info row is hidden.
		if (raltedexApp.getUser_id() == 0) {
			user_login.setVisibility(View.VISIBLE);
			user_info.setVisibility(View.GONE);
		} else {
			String avatar_image = raltedexApp.getUser_avatar();
			Drawable drawable = asyncImageLoader.loadImageFromUrl(avatar_image);
			if (drawable == null) {
				// A null avatar drawable falls back to the bundled placeholder image.
				user_avatar.setImageResource(R.drawable.nopic);
			} else {
				user_avatar.setImageDrawable(drawable);
			}
			user_name.setText(raltedexApp.getUser_name());
			user_login.setVisibility(View.GONE);
			user_info.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isPause = true;
	}

	@Override
	protected void onDestroy() {
		// The timer is cancelled first so no new ticks are queued, then pending messages are
		// dropped so handleMessage never touches views after destruction.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		IsIdle = false;
		float beginX = e1.getX();// 获取x轴开始坐标
		float endX = e2.getX(); // 获取x轴结束坐标

		// A leftward swipe of more than 10 px shows the next image. For example, beginX 300 and
		// endX 100 give 200. With 3 images, index 2 wraps to 0.
		if ((beginX - endX) > 10) {
			viewFlipper.setInAnimation(this, R.anim.push_left_in);
			viewFlipper.setOutAnimation(this, R.anim.push_left_out);
			viewFlipper.showNext();
			if (selectIndex == head_images.size() - 1) {
				selectIndex = 0;
			} else {
				selectIndex++;
			}

			mIndicatorView.setCurrentPage(selectIndex);
		} else if ((beginX - endX) < -10) {
			viewFlipper.setInAnimation(this, R.anim.push_right_in);
			viewFlipper.setOutAnimation(this, R.anim.push_right_out);
			viewFlipper.showPrevious();
			if (selectIndex == 0) {
				selectIndex = head_images.size() - 1;
			} else {
				selectIndex--;
			}
			mIndicatorView.setCurrentPage(selectIndex);
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// The tapped banner is found as the flipper child at selectIndex, and the HomeHeadImage
		// stored in its tag decides where to go.
		if (head_images != null && head_images.size() > 0) {
			LinearLayout ll = (LinearLayout) viewFlipper
					.getChildAt(selectIndex);
			HomeHeadImage homeheadimage = (HomeHeadImage) ll.getTag();
			System.out.println("打印ID" + homeheadimage.getData_id());
			int type = homeheadimage.getType();
			Intent itemintent = new Intent();
			// Types 1 and 7 open the same item screen with id, tags, cid and count. Types 14, 15
			// and 18 open goods detail with data_id as a string. Type 6 calls openYouhuiDialog,
			// and any other type does nothing.
			switch (type) {
			case 1:
				itemintent.setClass(getApplicationContext(),
						IndexItemsDetails.class);
				itemintent.putExtra("id", homeheadimage.getId());
				itemintent.putStringArrayListExtra("tags",
						(ArrayList<String>) homeheadimage.getTags());
				itemintent.putExtra("cid", homeheadimage.getCid());
				itemintent.putExtra("count", homeheadimage.getCount());
				startActivity(itemintent);
				break;
			case 2:
				itemintent.setClass(getApplicationContext(),
						HomeHeadURLActivity.class);
				itemintent.putExtra("url", homeheadimage.getUrl());
				startActivity(itemintent);
				break;
			case 3:
				itemintent.setClass(getApplicationContext(),
						ZhanShiList.class);
				startActivity(itemintent);
				break;
			case 4:
				itemintent.setClass(getApplicationContext(),
						MasterList.class);
				startActivity(itemintent);
				break;
			case 5:
				itemintent.setClass(getApplicationContext(),
						SearchShareActivity.class);
				startActivity(itemintent);
				break;
			case 6:
				openYouhuiDialog();
				break;
			case 7:
				itemintent.setClass(getApplicationContext(),
						IndexItemsDetails.class);
				itemintent.putExtra("id", homeheadimage.getId());
				itemintent.putStringArrayListExtra("tags",
						(ArrayList<String>) homeheadimage.getTags());
				itemintent.putExtra("cid", homeheadimage.getCid());
				itemintent.putExtra("count", homeheadimage.getCount());
				startActivity(itemintent);
				break;
			case 8:
				itemintent.setClass(getApplicationContext(),
						ShareListDetails2.class);
				itemintent.putExtra("share_id",
						homeheadimage.getShare_id() + "");
				startActivity(itemintent);
				break;
			case 9:
				itemintent.setClass(getApplicationContext(),
						GoodsListActivity.class);
				itemintent.putExtra("cate_id", homeheadimage.getCate_id());
				itemintent.putExtra("cate_name", homeheadimage.getCate_name());
				startActivity(itemintent);
				break;
			case 10:
				itemintent.setClass(getApplicationContext(),
						ECShopActivity.class);
				startActivity(itemintent);
				break;
			case 11:
				itemintent.setClass(getApplicationContext(),
						EventsActivity.class);
				startActivity(itemintent);
				break;
			case 12:
				itemintent.setClass(getApplicationContext(),
						YouhuiListActivity.class);
				itemintent.putExtra("cate_id", homeheadimage.getCate_id());
				itemintent.putExtra("cate_name", homeheadimage.getCate_name());
				startActivity(itemintent);
				break;
			case 13:
				itemintent.setClass(getApplicationContext(),
						DaijinListActivity.class);
				startActivity(itemintent);
				break;
			case 14:
				itemintent.setClass(getApplicationContext(),
						GoodsDetailActivity.class);
				itemintent.putExtra("goods_id", homeheadimage.getData_id()
						+ "");
				startActivity(itemintent);
				break;
			case 15:
				itemintent.setClass(getApplicationContext(),
						GoodsDetailActivity.class);
				itemintent.putExtra("goods_id", homeheadimage.getData_id()
						+ "");
				startActivity(itemintent);
				break;
			case 16:
				itemintent.setClass(getApplicationContext(),
						EventsDetailActivity.class);
				itemintent.putExtra("event_id", homeheadimage.getData_id());
				startActivity(itemintent);
				break;
			case 17:
				itemintent.setClass(getApplicationContext(),
						YouhuiDetailActivity.class);
				itemintent.putExtra("yh_id", homeheadimage.getData_id() + "");
				startActivity(itemintent);
				break;
			case 18:
				itemintent.setClass(getApplicationContext(),
						GoodsDetailActivity.class);
				itemintent.putExtra("goods_id", homeheadimage.getData_id()
						+ "");
				startActivity(itemintent);
				break;
			case 19:
				// The about text is shown with an empty title. REORDER_TO_FRONT brings an existing
				// NewsShowActivity forward instead of stacking a new one.
				itemintent.putExtra("title", "");
				itemintent.putExtra("content", raltedexApp.getAboutInfo());
				itemintent.setClass(getApplicationContext(), NewsShowActivity.class);
				
				itemintent
						.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(itemintent);
				break;
			case 20:
				itemintent.setClass(getApplicationContext(),
						MainActivity.class);
				startActivity(itemintent);
				break;
				
			case 21:
				itemintent.setClass(getApplicationContext(),
						ListNewsActivity.class);
				startActivity(itemintent);
				break;
			default:
				break;
			}
		}
		// Returning false does not consume the tap.
		return false;
	}

	/**
	 * Loads the home data off the UI thread. doInBackground returns STATE_FINISH or STATE_ERROR,
	 * and onPostExecute turns that into UI changes on the main thread.
	 */
	public class LoadYouhuiTask extends AsyncTask<String, Void, Integer> {
		private static final int STATE_ERROR = 0;
		private static final int STATE_FINISH = 1;
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			try {
				// Cancels whatever task currentTask last held before this one takes its place. Any
				// exception is ignored, including a NullPointerException when currentTask is null.
				currentTask.cancel(true);
			} catch (Exception e) {

			}
			currentTask = this;

		}

		@Override
		protected Integer doInBackground(String... params) {
			Integer jsonState = null;
			JSONObject req = new JSONObject();
			try {
				// The request asks for act "index", page 1 for the current city, and includes the
				// stored user name and password. It is posted to the configured server_url.
				req.put("act", "index");
				req.put("email", raltedexApp.getUser_name());
				req.put("pwd", raltedexApp.getUser_pwd());
				req.put("page", 1);
				req.put("city_id", raltedexApp.getCurCityId());
				JSONObject jsonObject = JSONReader.readJSON(
						getApplicationContext(),
						raltedexApp.getConfig().getProperty("server_url"),
						req.toString(), false);
				if (jsonObject != null) {

					// getJSONArray throws if "advs" or "indexs" is missing, which lands in the
					// catch and gives STATE_ERROR.
					JSONArray advs = jsonObject.getJSONArray("advs");
					// head_images is replaced outright, while the home messages are appended to
					// the existing list that the adapter later reads.
					head_images = JSONReader.jsonToListHomeHeadImage(advs);
					JSONArray indexs = jsonObject.getJSONArray("indexs");
					List<HomeMessage> lists = JSONReader
							.jsonToListHomeMessage(indexs);
					homemessage.addAll(lists);
					jsonState = STATE_FINISH;
				} else {
					jsonState = STATE_ERROR;
				}
			} catch (Exception e) {

				// Marking the task cancelled means AsyncTask runs onCancelled instead of
				// onPostExecute for this run.
				cancel(true);
				jsonState = STATE_ERROR;
			}
			return jsonState;
		}

		@Override
		protected void onPostExecute(Integer state) {
			try {
				if (dialog != null) {
					dialog.dismiss();
				}
				if (state == null) {
					Toast.makeText(getApplicationContext(), R.string.net_error,
							Toast.LENGTH_LONG).show();
				} else {
					switch (state) {
					case STATE_ERROR:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!",
								Toast.LENGTH_LONG).show();
						break;
					case STATE_FINISH:
						// An empty message list shows the empty picture and a toast, but the
						// banner is still built below.
						if (homemessage.size() == 0) {
							youhui_empty_pic.setVisibility(View.VISIBLE);
							list.setVisibility(View.GONE);
							Toast.makeText(getApplicationContext(), "没有数据",
									Toast.LENGTH_LONG).show();
						} else {
							youhui_empty_pic.setVisibility(View.GONE);
							list.setVisibility(View.VISIBLE);
						}
						// The flipper is cleared before rebuilding so child i matches head_images
						// index i, which onSingleTapUp relies on through getChildAt(selectIndex).
						viewFlipper.removeAllViews();
						if (head_images != null) {
							for (int i = 0; i < head_images.size(); i++) {
								LinearLayout ll = new LinearLayout(
										HomeActivity.this);
								ImageView iv = new ImageView(HomeActivity.this);
								String imageUrl = head_images.get(i).getImg();
								iv.setScaleType(ImageView.ScaleType.FIT_XY);
								iv.setImageDrawable(asyncImageLoader
										.loadImageFromUrl(imageUrl));
								ll.addView(iv, new ViewGroup.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT,
										ViewGroup.LayoutParams.MATCH_PARENT));
								// The tag carries the HomeHeadImage so a tap can read its type and
								// ids back from the view.
								ll.setTag(head_images.get(i));
								viewFlipper.addView(ll,
										new ViewGroup.LayoutParams(
												ViewGroup.LayoutParams.MATCH_PARENT,
												ViewGroup.LayoutParams.MATCH_PARENT));
							}
						}

						// The indicator gets one dot per image and is reset to the first page
						// together with selectIndex.
						mIndicatorView.setTotalPage(head_images.size()); // param : count of gallery
						mIndicatorView.setCurrentPage(0);
						selectIndex = 0;

						adapter = new BindHomeListAdapter2(HomeActivity.this,
								homemessage, list);
						list.setAdapter(adapter);
						// Auto-rotation starts only with two or more images and only once. A timer
						// thread sends a message every 6000 ms after a first 6000 ms delay. The
						// handler runs on the main looper because the flipper may only be changed
						// on the UI thread.
						if ((head_images != null) && head_images.size() > 1
								&& IsFirst) {
							IsFirst = false;
							IsIdle = true;
							timer = new Timer();
							handler = new Handler(getMainLooper()) {
								@Override
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									// If a fling cleared IsIdle since the last tick, this tick
									// only sets it back, so a manual swipe is not followed at once
									// by an automatic one.
									if (IsIdle) {
										if ((selectIndex == head_images.size() - 1)) {
											selectIndex = 0;
										} else {
											selectIndex++;
										}
										viewFlipper.showNext();
										mIndicatorView
												.setCurrentPage(selectIndex);
									} else {
										IsIdle = true;
									}
								}
							};
							timer.schedule(new TimerTask() {
								@Override
								public void run() {
									// Ticks are still scheduled while paused, but no message is
									// sent, so the banner stands still in the background.
									if (!isPause) {
										Message message = new Message();
										handler.sendMessage(message);
									}
								}

							}, 6000, 6000);
						}
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
