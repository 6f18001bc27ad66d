/*
 * Fetches share categories from the server on a background task and builds one inflated row per
 * category inside a vertical container. Each row shows a description, up to five images with tag
 * labels, a count line, and up to ten colored keyword buttons. onCreate starts loadDataTask. Its
 * doInBackground fills zhanshilist, and onPostExecute calls loadDataToLinear only on STATE_FINISH,
 * so the list is read on the UI thread only after it has been filled. Tapping an image opens
 * ShareListDetails with the image's share id, and tapping a keyword opens TagsDetails with the
 * keyword text.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.entity.ZhanShiXML;
import com.raltedex.network.NetworkManager;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.AsyncImageLoader;
import com.raltedex.utils.AsyncImageLoader.ImageCallback;
import com.raltedex.utils.RaltedexMessage;
import com.raltedex.utils.JSONReader;
import com.raltedex.utils.MyActivityManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 篇秀列表
 */
public class ZhanShiList extends BaseActivity {
	/** 图片加载工具 */
	private AsyncImageLoader asyncImageLoader;
	/** 篇秀信息集合 */
	private List<ZhanShiXML> zhanshilist;
	/** 最外层布局 */
	private LinearLayout zhanShiLinear;
	/**
	 * Created in onCreate and passed unchanged as the "sharelistitemSize" extra each time an image
	 * is tapped.
	 */
	private ArrayList<String> share_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhanshilist);
		zhanShiLinear = (LinearLayout) findViewById(R.id.zhanShiLinear);
		share_list = new ArrayList<String>();
		// One loader is shared by every image in every row, so a drawable already loaded for one
		// share id can be returned directly for later lookups.
		asyncImageLoader = new AsyncImageLoader(this);
		// Network work runs off the UI thread. Rows appear only when the task reports
		// STATE_FINISH.
		loadDataTask task = new loadDataTask();
		task.execute();

	}

	/**
	 * 加载数据
	 */
	private void loadDataToLinear() {
		// Appends one row per entry of zhanshilist to zhanShiLinear without clearing it first, so
		// each call adds a full new set of rows. zhanshilist must already be filled, which
		// onPostExecute guarantees by calling this only on success.
		LayoutInflater inflater = getLayoutInflater();
		for (int i = 0; i < zhanshilist.size(); i++) {
			// Inflated with a null parent, so zhanShiLinear applies its own default layout params
			// when the row is added later.
			View view1 = inflater.inflate(R.layout.zhanshilistitem, null);
			// Final so the image callbacks can capture it. A callback searches only this row's box
			// for its tag, so it cannot match an image in another row.
			final LinearLayout imageViewBox = (LinearLayout) view1
					.findViewById(R.id.imageViewBox);
			TextView txt_top = (TextView) view1.findViewById(R.id.txt_top);
			txt_top.setText(zhanshilist.get(i).getDesc());

			// 一张图片时 txt_1显示标签名
			if (zhanshilist.get(i).getZhanShiXMLItem().size() >= 1) {
				ImageView img_1 = (ImageView) view1.findViewById(R.id.img_1);
				String Img = zhanshilist.get(i).getZhanShiXMLItem().get(0)
						.getImg();
				// The share id, as a string, is both the loader key and the view tag. This lets
				// the callback find the view and lets imageOnClickListener send the id.
				String stringTagID = String.valueOf(zhanshilist.get(i)
						.getZhanShiXMLItem().get(0).getShare_id());
				img_1.setTag(stringTagID);
				// Returns a cached drawable at once, or null. On null, the callback later sets the
				// image, but only if a view with that tag is still in imageViewBox and the
				// drawable is non-null.
				Drawable cachedImage = asyncImageLoader.loadDrawable(
						stringTagID, Img, new ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable,
									String imageTag) {
								ImageView imageViewByTAG = (ImageView) imageViewBox
										.findViewWithTag(imageTag);
								if (imageViewByTAG != null
										&& imageDrawable != null) {
									imageViewByTAG
											.setImageDrawable(imageDrawable);
								}
							}
						});
				// The nopic placeholder stays until the callback replaces it.
				if (cachedImage == null) {
					img_1.setImageResource(R.drawable.nopic);
				} else {
					img_1.setImageDrawable(cachedImage);
				}
				img_1.setOnClickListener(new imageOnClickListener());

				TextView txt_1 = (TextView) view1.findViewById(R.id.txt_1);
				// An empty tag_name hides the label entirely; any other value becomes its text. A
				// null tag_name would throw here, and that aborts the whole build through
				// onPostExecute's catch.
				if (zhanshilist
						.get(i)
						.getZhanShiXMLItem()
						.get(0)
						.getTag_name()
						.equals(
								"")) {
					txt_1.setVisibility(View.GONE); // tag_name空 不显示标签栏
				} else {
					txt_1.setText(zhanshilist.get(i).getZhanShiXMLItem()
							.get(0).getTag_name());
				}

			}
			// 当两张图片时显示第二张图片的信息
			if (zhanshilist.get(i).getZhanShiXMLItem().size() >= 2) {
				ImageView img_2 = (ImageView) view1.findViewById(R.id.img_2);
				String Img2 = zhanshilist.get(i).getZhanShiXMLItem().get(1)
						.getImg();
				String stringTagID2 = String.valueOf(zhanshilist.get(i)
						.getZhanShiXMLItem().get(1).getShare_id());
				img_2.setTag(stringTagID2);
				Drawable cachedImage2 = asyncImageLoader.loadDrawable(
						stringTagID2, Img2, new ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable,
									String imageTag) {
								ImageView imageViewByTAG = (ImageView) imageViewBox
										.findViewWithTag(imageTag);
								if (imageViewByTAG != null
										&& imageDrawable != null) {
									imageViewByTAG
											.setImageDrawable(imageDrawable);
								}
							}
						});
				if (cachedImage2 == null) {
					img_2.setImageResource(R.drawable.nopic);
				} else {
					img_2.setImageDrawable(cachedImage2);
				}
				img_2.setOnClickListener(new imageOnClickListener());

				TextView txt_2 = (TextView) view1.findViewById(R.id.txt_2);
				if (zhanshilist
						.get(i)
						.getZhanShiXMLItem()
						.get(1)
						.getTag_name()
						.equals(
								"")) {
					txt_2.setVisibility(View.GONE); // tag_name空 不显示标签栏
				} else {
					txt_2.setText(zhanshilist.get(i).getZhanShiXMLItem()
							.get(1).getTag_name());
				}

			}
			// 当第三章图片时 显示第三张图片信息
			if (zhanshilist.get(i).getZhanShiXMLItem().size() >= 3) {
				ImageView img_3 = (ImageView) view1.findViewById(R.id.img_3);
				String Img3 = zhanshilist.get(i).getZhanShiXMLItem().get(2)
						.getImg();
				String stringTagID3 = String.valueOf(zhanshilist.get(i)
						.getZhanShiXMLItem().get(2).getShare_id());
				img_3.setTag(stringTagID3);
				Drawable cachedImage3 = asyncImageLoader.loadDrawable(
						stringTagID3, Img3, new ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable,
									String imageTag) {
								ImageView imageViewByTAG = (ImageView) imageViewBox
										.findViewWithTag(imageTag);
								if (imageViewByTAG != null
										&& imageDrawable != null) {
									imageViewByTAG
											.setImageDrawable(imageDrawable);
								}
							}
						});
				if (cachedImage3 == null) {
					img_3.setImageResource(R.drawable.nopic);
				} else {
					img_3.setImageDrawable(cachedImage3);
				}
				img_3.setOnClickListener(new imageOnClickListener());

				TextView txt_3 = (TextView) view1.findViewById(R.id.txt_3);
				if (zhanshilist
						.get(i)
						.getZhanShiXMLItem()
						.get(2)
						.getTag_name()
						.equals(
								"")) {
					txt_3.setVisibility(View.GONE); // tag_name空 不显示标签栏
				} else {
					txt_3.setText(zhanshilist.get(i).getZhanShiXMLItem()
							.get(2).getTag_name());
				}
			}
			// 第四张图片信息
			if (zhanshilist.get(i).getZhanShiXMLItem().size() >= 4) {
				ImageView img_4 = (ImageView) view1.findViewById(R.id.img_4);
				String Img4 = zhanshilist.get(i).getZhanShiXMLItem().get(3)
						.getImg();
				String stringTagID4 = String.valueOf(zhanshilist.get(i)
						.getZhanShiXMLItem().get(3).getShare_id());
				img_4.setTag(stringTagID4);
				Drawable cachedImage4 = asyncImageLoader.loadDrawable(
						stringTagID4, Img4, new ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable,
									String imageTag) {
								ImageView imageViewByTAG = (ImageView) imageViewBox
										.findViewWithTag(imageTag);
								if (imageViewByTAG != null
										&& imageDrawable != null) {
									imageViewByTAG
											.setImageDrawable(imageDrawable);
								}
							}
						});
				if (cachedImage4 == null) {
					img_4.setImageResource(R.drawable.nopic);
				} else {
					img_4.setImageDrawable(cachedImage4);
				}
				img_4.setOnClickListener(new imageOnClickListener());

				TextView txt_4 = (TextView) view1.findViewById(R.id.txt_4);
				if (zhanshilist
						.get(i)
						.getZhanShiXMLItem()
						.get(3)
						.getTag_name()
						.equals(
								"")) {
					txt_4.setVisibility(View.GONE); // tag_name空 不显示标签栏
				} else {
					txt_4.setText(zhanshilist.get(i).getZhanShiXMLItem()
							.get(3).getTag_name());
				}
			}
			// 第五张图片信息
			if (zhanshilist.get(i).getZhanShiXMLItem().size() >= 5) {
				ImageView img_5 = (ImageView) view1.findViewById(R.id.img_5);
				String Img5 = zhanshilist.get(i).getZhanShiXMLItem().get(4)
						.getImg();
				String stringTagID5 = String.valueOf(zhanshilist.get(i)
						.getZhanShiXMLItem().get(4).getShare_id());
				img_5.setTag(stringTagID5);
				Drawable cachedImage5 = asyncImageLoader.loadDrawable(
						stringTagID5, Img5, new ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable,
									String imageTag) {
								ImageView imageViewByTAG = (ImageView) imageViewBox
										.findViewWithTag(imageTag);
								if (imageViewByTAG != null
										&& imageDrawable != null) {
									imageViewByTAG
											.setImageDrawable(imageDrawable);
								}
							}
						});
				if (cachedImage5 == null) {
					img_5.setImageResource(R.drawable.nopic);
				} else {
					img_5.setImageDrawable(cachedImage5);
				}
				img_5.setOnClickListener(new imageOnClickListener());

				TextView txt_5 = (TextView) view1.findViewById(R.id.txt_5);
				if (zhanshilist
						.get(i)
						.getZhanShiXMLItem()
						.get(4)
						.getTag_name()
						.equals(
								"")) {
					txt_5.setVisibility(View.GONE); // tag_name空 不显示标签栏
				} else {
					txt_5.setText(zhanshilist.get(i).getZhanShiXMLItem()
							.get(4).getTag_name());
				}
			}

			// 类型
			TextView middle_text = (TextView) view1
					.findViewById(R.id.middle_text);
			// Concatenates with no separators. For example, cate_name "X" and share_count 12 give
			// "本季分享X12件".
			middle_text
					.setText("本季分享"
							+ zhanshilist.get(i).getCate_name() + zhanshilist.get(i).getShare_count() + "件");

			// 图片下面的分享关键字
			// 第一个标签
			if (zhanshilist.get(i).getZhanShiXMLtags().size() >= 1) {
				Button btn_0 = (Button) view1.findViewById(R.id.btn_0);
				btn_0.setTag(zhanshilist.get(i).getZhanShiXMLtags().get(0)
						.getTag_name());
				btn_0.setText(zhanshilist.get(i).getZhanShiXMLtags().get(0)
						.getTag_name());
				String string = zhanshilist.get(i).getZhanShiXMLtags().get(0)
						.getTag_name();
				// Color.parseColor accepts forms such as "#FF0000" (red) or "#AARRGGBB". Any other
				// string throws IllegalArgumentException, which stops the loop. Rows already added
				// stay, because onPostExecute catches the exception.
				btn_0.setTextColor(Color.parseColor((zhanshilist.get(i)
						.getZhanShiXMLtags().get(0).getColor())));
				btn_0.setOnClickListener(new btnOnClickListener());
			}
			// 第二个标签点
			if (zhanshilist.get(i).getZhanShiXMLtags().size() >= 2) {
				Button btn_1 = (Button) view1.findViewById(R.id.btn_1);
				btn_1.setTag(zhanshilist.get(i).getZhanShiXMLtags().get(1)
						.getTag_name());
				btn_1.setText(zhanshilist.get(i).getZhanShiXMLtags().get(1)
						.getTag_name());
				String color1 = zhanshilist.get(i).getZhanShiXMLtags().get(1)
						.getColor();
				String string = zhanshilist.get(i).getZhanShiXMLtags().get(1)
						.getTag_name();
				btn_1.setTextColor(Color.parseColor((zhanshilist.get(i)
						.getZhanShiXMLtags().get(1).getColor())));
				btn_1.setOnClickListener(new btnOnClickListener());
			}
			// 第三个标签 点
			if (zhanshilist.get(i).getZhanShiXMLtags().size() >= 3) {
				Button btn_2 = (Button) view1.findViewById(R.id.btn_2);
				btn_2.setTag(zhanshilist.get(i).getZhanShiXMLtags().get(2)
						.getTag_name());
				btn_2.setText(zhanshilist.get(i).getZhanShiXMLtags().get(2)
						.getTag_name());
				String color2 = zhanshilist.get(i).getZhanShiXMLtags().get(2)
						.getColor();
				String string = zhanshilist.get(i).getZhanShiXMLtags().get(2)
						.getTag_name();
				btn_2.setTextColor(Color.parseColor((zhanshilist.get(i)
						.getZhanShiXMLtags().get(2).getColor())));
				btn_2.setOnClickListener(new btnOnClickListener());
			}
			// 第四个标签点
			if (zhanshilist.get(i).getZhanShiXMLtags().size() >= 4) {
				Button btn_3 = (Button) view1.findViewById(R.id.btn_3);
				btn_3.setTag(zhanshilist.get(i).getZhanShiXMLtags().get(3)
						.getTag_name());
				btn_3.setText(zhanshilist.get(i).getZhanShiXMLtags().get(3)
						.getTag_name());
				String color = zhanshilist.get(i).getZhanShiXMLtags().get(3)
						.getColor();
				String string = zhanshilist.get(i).getZhanShiXMLtags().get(3)
						.getTag_name();
				btn_3.setTextColor(Color.parseColor((zhanshilist.get(i)
						.getZhanShiXMLtags().get(3).getColor())));
				btn_3.setOnClickListener(new btnOnClickListener());
			}
			// 第五个标签点
			if (zhanshilist.get(i).getZhanShiXMLtags().size() >= 5) {
				Button btn_4 = (Button) view1.findViewById(R.id.btn_4);
				btn_4.setTag(zhanshilist.get(i).getZhanShiXMLtags().get(4)
						.getTag_name());
				btn_4.setText(zhanshilist.get(i).getZhanShiXMLtags().get(4)
						.getTag_name());
				String color = zhanshilist.get(i).getZhanShiXMLtags().get(4)
						.getColor();
				String string = zhanshilist.get(i).getZhanShiXMLtags().get(4)
						.getTag_name();
				btn_4.setTextColor(Color.parseColor((zhanshilist.get(i)
						.getZhanShiXMLtags().get(4).getColor())));
				btn_4.setOnClickListener(new btnOnClickListener());
			}

			// 第六个标签点
			if (zhanshilist.get(i).getZhanShiXMLtags().size() >= 6) {
				Button btn_5 = (Button) view1.findViewById(R.id.btn_5);
				btn_5.setTag(zhanshilist.get(i).getZhanShiXMLtags().get(5)
						.getTag_name());
				btn_5.setText(zhanshilist.get(i).getZhanShiXMLtags().get(5)
						.getTag_name());
				String color = zhanshilist.get(i).getZhanShiXMLtags().get(5)
						.getColor();
				String string = zhanshilist.get(i).getZhanShiXMLtags().get(5)
						.getTag_name();
				btn_5.setTextColor(Color.parseColor((zhanshilist.get(i)
						.getZhanShiXMLtags().get(5).getColor())));
				btn_5.setOnClickListener(new btnOnClickListener());
			}
			// 第七个标签点
			if (zhanshilist.get(i).getZhanShiXMLtags().size() >= 7) {
				Button btn_6 = (Button) view1.findViewById(R.id.btn_6);
				btn_6.setTag(zhanshilist.get(i).getZhanShiXMLtags().get(6)
						.getTag_name());
				btn_6.setText(zhanshilist.get(i).getZhanShiXMLtags().get(6)
						.getTag_name());
				String color = zhanshilist.get(i).getZhanShiXMLtags().get(6)
						.getColor();
				String string = zhanshilist.get(i).getZhanShiXMLtags().get(6)
						.getTag_name();
				btn_6.setTextColor(Color.parseColor((zhanshilist.get(i)
						.getZhanShiXMLtags().get(6).getColor())));
				btn_6.setOnClickListener(new btnOnClickListener());
			}
			// 第八个标签点
			if (zhanshilist.get(i).getZhanShiXMLtags().size() >= 8) {
				Button btn_7 = (Button) view1.findViewById(R.id.btn_7);
				btn_7.setTag(zhanshilist.get(i).getZhanShiXMLtags().get(7)
						.getTag_name());
				btn_7.setText(zhanshilist.get(i).getZhanShiXMLtags().get(7)
						.getTag_name());
				String color = zhanshilist.get(i).getZhanShiXMLtags().get(3)
						.getColor();
				String string = zhanshilist.get(i).getZhanShiXMLtags().get(0)
						.getTag_name();
				btn_7.setTextColor(Color.parseColor((zhanshilist.get(i)
						.getZhanShiXMLtags().get(7).getColor())));
				btn_7.setOnClickListener(new btnOnClickListener());
			}
			// 第九个标签点
			if (zhanshilist.get(i).getZhanShiXMLtags().size() >= 9) {
				Button btn_8 = (Button) view1.findViewById(R.id.btn_8);
				btn_8.setTag(zhanshilist.get(i).getZhanShiXMLtags().get(8)
						.getTag_name());
				btn_8.setText(zhanshilist.get(i).getZhanShiXMLtags().get(8)
						.getTag_name());
				String color = zhanshilist.get(i).getZhanShiXMLtags().get(8)
						.getColor();
				String string = zhanshilist.get(i).getZhanShiXMLtags().get(8)
						.getTag_name();
				btn_8.setTextColor(Color.parseColor((zhanshilist.get(i)
						.getZhanShiXMLtags().get(8).getColor())));
				btn_8.setOnClickListener(new btnOnClickListener());
			}
			// 第十个标签点
			if (zhanshilist.get(i).getZhanShiXMLtags().size() >= 10) {
				Button btn_9 = (Button) view1.findViewById(R.id.btn_9);
				btn_9.setTag(zhanshilist.get(i).getZhanShiXMLtags().get(9)
						.getTag_name());
				btn_9.setText(zhanshilist.get(i).getZhanShiXMLtags().get(9)
						.getTag_name());
				String color = zhanshilist.get(i).getZhanShiXMLtags().get(9)
						.getColor();
				String string = zhanshilist.get(i).getZhanShiXMLtags().get(9)
						.getTag_name();
				btn_9.setTextColor(Color.parseColor((zhanshilist.get(i)
						.getZhanShiXMLtags().get(9).getColor())));
				btn_9.setOnClickListener(new btnOnClickListener());

			}
			// The row is attached only after all its slots and buttons are set. An exception
			// earlier in this pass leaves this row and every later row out.
			zhanShiLinear.addView(view1);
		}
	}

	/**
	 * Back opens HomeActivity and closes every tracked activity except HomeActivity. Every key,
	 * including Back, still reaches super.onKeyDown, so default handling also runs for this
	 * screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(),
					HomeActivity.class);
			startActivity(intent);
			// 关闭除首页外的所有activity
			MyActivityManager.getActivityManage().removeAllActivityExceptOne(
					HomeActivity.class);
		}
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * 标签点击事件
	 * 
	 */
	class btnOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(ZhanShiList.this, TagsDetails.class);
			// The key is lowercase "tag" and carries the keyword text. Image clicks use "Tag" for
			// the share id instead.
			intent.putExtra("tag", v.getTag().toString());
			startActivity(intent);

		}
	}

	/**
	 * 图片点击事件
	 * 
	 */
	class imageOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(ZhanShiList.this, ShareListDetails.class);
			// "Tag" carries the share id set on the image view, "ID" is always 0, and share_list
			// is passed as is.
			intent.putExtra("Tag", v.getTag().toString());
			intent.putExtra("ID", 0);
			intent.putExtra("sharelistitemSize", share_list);
			startActivity(intent);
		}
	}

	/**
	 * 本类的获取数据的线程
	 * */
	public class loadDataTask extends AsyncTask<String, Void, Integer> {
		/**
		 * onPostExecute shows the same error toast for STATE_ERROR and STATE_FAIL. Only
		 * STATE_FINISH renders rows.
		 */
		private static final int STATE_ERROR = 0;
		private static final int STATE_FINISH = 1;
		private static final int STATE_FAIL = -1;
		/**
		 * Stays null when there was no network at start, so every use checks for null first.
		 */
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			try {
				// Cancels the previous task held in the inherited currentTask field. The empty
				// catch also covers the first run, when there is no earlier task. This task then
				// becomes current.
				currentTask.cancel(true);
			} catch (Exception e) {
			}
			currentTask = this;

			// The loading dialog appears only when connected, but the request runs either way.
			if(NetworkManager.isNetworkConnected(getApplicationContext())){
				 dialog = new RaltedexMessage(ZhanShiList.this)
									.showLoading("正在加载中...");
			}
		}

		@Override
		protected Integer doInBackground(String... arg0) {
			try {
				JSONObject req = new JSONObject();
				// The request body is the JSON object {"act":"sharecate"}, sent to the server_url
				// entry of the app config. The final true is passed through to
				// JSONReader.readJSON.
				req.put("act", "sharecate");
				JSONObject jsonObject = JSONReader.readJSON(
						getApplicationContext(), raltedexApp.getConfig()
								.getProperty("server_url"), req.toString(),
						true);
				// A null reply returns STATE_ERROR and leaves zhanshilist as it was.
				if (jsonObject == null) {
					return STATE_ERROR;
				} else {
					// A fresh list is assigned before parsing. If parsing throws part-way, the
					// list keeps the entries parsed so far, but STATE_ERROR is returned, so they
					// are never rendered.
					zhanshilist = new ArrayList<ZhanShiXML>();
					// getJSONArray throws if "item" is missing or is not an array, which falls
					// into the catch below.
					JSONArray jsonArray = jsonObject.getJSONArray("item");
					for (int i = 0; i < jsonArray.length(); i++) {
						// The cast throws ClassCastException when an entry is not a JSON object,
						// and that also ends in STATE_ERROR.
						JSONObject json = (JSONObject) jsonArray.opt(i);
						ZhanShiXML items = new ZhanShiXML(json);
						zhanshilist.add(items);
					}
					return STATE_FINISH;
				}
			} catch (Exception e) {
				// Any exception in the request or parsing closes the dialog and falls through to
				// STATE_ERROR.
				if(dialog!=null){
					dialog.cancel();
				}
			}
			return STATE_ERROR;
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				// The dialog is dismissed before any result is reported, on every path.
				if (dialog != null) {
					dialog.dismiss();
				}
				// Shows the net_error string resource. doInBackground itself returns only
				// STATE_ERROR or STATE_FINISH.
				if (result == null) {
					Toast.makeText(getApplicationContext(), R.string.net_error,
							Toast.LENGTH_LONG).show();
					return;
				}
				switch (result) {
				case STATE_ERROR:
					Toast.makeText(getApplicationContext(), "处理过程发生错误!",
							Toast.LENGTH_LONG).show();
					break;
				case STATE_FAIL:
					Toast.makeText(getApplicationContext(), "处理过程发生错误!",
							Toast.LENGTH_LONG).show();
					break;
				case STATE_FINISH:
					// Rendering happens here on the UI thread, after zhanshilist has been fully
					// filled.
					loadDataToLinear();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				// Exceptions while rendering, such as a bad color string, are only logged. Rows
				// added before the failure remain on screen.
				e.printStackTrace();
			}
		}
	}
}
