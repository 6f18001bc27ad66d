/*
 * Shows a horizontally scrolling image gallery for one item, with its name and price, starting at
 * a chosen image. onCreate reads the intent extras and starts loadZoomTask. The task's background
 * step parses the "gallery" JSON array into the gallery list and builds ZoomGalleryAdapter, whose
 * constructor loads every image through ImageCache into the shared drawables list. onPostExecute
 * then attaches the adapter, keeps the page counter in step with the selected image, and jumps to
 * the starting position.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.RaltedexMessage;
import com.raltedex.utils.ImageCache;
import com.raltedex.utils.JSONReader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ZoomGalleryActivity extends BaseActivity {
	private ArrayList<Object> imgSizes = new ArrayList<Object>();
	private String galleryStr;
	/**
	 * Filled by ZoomGalleryAdapter's constructor with one drawable per gallery entry, in the same
	 * order, so getView can index it by adapter position.
	 */
	private List<Drawable> drawables;
	private List<Object> gallery;
	/**
	 * Index of the image to select first, read from the "position" extra and applied with
	 * setSelection once the adapter is attached.
	 */
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zoom_gallery);

		Button btnleft = (Button)findViewById(R.id.back);
		btnleft.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ZoomGalleryActivity.this.finish();
			}
		});

		Intent intent = getIntent();
		// The "gallery" extra is expected to be a JSON array string, but it is only parsed later
		// in doInBackground, so a malformed value surfaces there as the error toast.
		galleryStr = (String)intent.getExtras().get("gallery");
		position = intent.getExtras().getInt("position");
		TextView goods_name = (TextView)findViewById(R.id.goods_name);
		goods_name.setText(intent.getExtras().getString("goods_name"));

		TextView goods_price = (TextView)findViewById(R.id.goods_price);
		goods_price.setText(intent.getExtras().getString("goods_price"));

		new  loadZoomTask().execute();


	}
	private class loadZoomTask extends AsyncTask<String, Void, Integer>{
		private static final int STATE_FINISH = 1;
		private static final int STATE_ERROR  = 0;
		private Dialog dialog;

		private ZoomGalleryAdapter adapter;
		@Override
		protected void onPreExecute() {
			try{
				// Cancels whatever task is held in currentTask before this one registers itself;
				// any exception from the cancel is ignored so loading still goes ahead.
				currentTask.cancel(true);
			}catch (Exception e) {

			}
			currentTask = this;
			dialog = new RaltedexMessage(ZoomGalleryActivity.this).showLoading("正在加载图库列表...");
		}

		@Override
		protected void onPostExecute(Integer result) {
			try{
				dialog.dismiss();
				switch(result){
				case STATE_FINISH:

					final Gallery gallery = (Gallery)findViewById(R.id.goods_gallery);
					gallery.setAdapter(adapter);
					gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							TextView page_idx = (TextView)findViewById(R.id.page_idx);
							// The field is qualified because the local Gallery widget is also
							// named gallery; for example, selecting index 2 of a 5-entry list
							// shows 3/5.
							page_idx.setText("图库列表  "+String.valueOf(position+1)+"/"+String.valueOf(ZoomGalleryActivity.this.gallery.size()));
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}
					});

					// Here position is the activity field, not the listener parameter, so the
					// gallery opens at the image passed in the intent; the listener is already
					// attached, so the counter can follow this selection.
					gallery.setSelection(position);
					Toast.makeText(ZoomGalleryActivity.this, "加载完成", Toast.LENGTH_SHORT).show();
					break;

				case STATE_ERROR:
					Toast.makeText(ZoomGalleryActivity.this, "加载出错", Toast.LENGTH_SHORT).show();
					break;
				}
			}catch(Exception ex){}
		}

		@Override
		protected Integer doInBackground(String... params) {
			Integer state ;

			try{
				JSONArray galleryObjArray =  new JSONArray(galleryStr);
				gallery = JSONReader.jsonToListObject(galleryObjArray);

				// The adapter is built here so that the image loading done in its constructor runs
				// on the background thread rather than the UI thread.
				adapter = new ZoomGalleryAdapter(ZoomGalleryActivity.this,gallery);
				state = STATE_FINISH;
			}catch(JSONException e){
				state = STATE_ERROR;
				e.printStackTrace();
			}
			return state;
		}

	}
	private class ZoomGalleryAdapter extends BaseAdapter {
		private Context mContext;
		private List<Object> gallery = new ArrayList<Object>();;
		public ZoomGalleryAdapter(Context c,List<Object> gallery) {
			mContext = c;
			this.gallery = gallery;
			drawables = new ArrayList<Drawable>();
			for (int i = 0; i < gallery.size(); i++) {
				drawables.add(ImageCache.loadDrawable(ZoomGalleryActivity.this, gallery.get(i).toString()));
			}

		}

		public int getCount() {
			return gallery.size();
		}

		/**
		 * Returns the index itself rather than the gallery entry; getView reads drawables directly
		 * and does not use getItem.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new ImageView is created on every call, ignoring convertView, and each one gets a
			// fixed 420 by 420 size with 20 of padding on the left and right.
			ImageView i = new ImageView(mContext);
			i.setImageDrawable(drawables.get(position));
			i.setPadding(20, 0, 20, 0);
			i.setAlpha(255);
			i.setLayoutParams(new Gallery.LayoutParams(420, 420));
			return i;
		}

	}
}
