/*
 * Renders each Merchant as a merchant_item row with logo, name, brief, address and distance, and
 * opens MerchantDetailActivity with the merchant's id when a row is clicked. getView reuses
 * recycled rows and asks AsyncImageLoader for the logo under a position-based tag. When a logo
 * arrives later, the callback finds the image view in the ListView by that tag. Each row's tag
 * carries its Merchant, so one shared click listener knows which item was tapped.
 */
package com.raltedex.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltedex.activity.MerchantDetailActivity;
import com.raltedex.entity.Merchant;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.AsyncImageLoader;
import com.raltedex.utils.AsyncImageLoader.ImageCallback;

import java.util.List;

public class BindMerchantListAdapter extends ArrayAdapter<Merchant> {
	public double latitude;
	public double longitude;
	private Activity activity;
	/**
	 * Searched by tag when a logo arrives, so the image lands on whichever row currently shows
	 * that position.
	 */
	private ListView list;
	private AsyncImageLoader asyncImageLoader;

	public BindMerchantListAdapter(Activity activity,
	List<Merchant> result,ListView list) {
		super(activity, 0, result);
		this.activity = activity;
		this.list = list;
		asyncImageLoader = new AsyncImageLoader(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.merchant_item, null);
		}
		Merchant merchant = getItem(position);
		ImageView imageView = (ImageView) rowView.findViewById(R.id.merchant_image);
		String imageUrl = merchant.getLogo();
		// The tag depends only on position, e.g. "merchant_image3". If the row is recycled for
		// another position before the logo arrives, findViewWithTag no longer matches and the late
		// image is not applied.
		String imageWithTag = "merchant_image" + String.valueOf(position);
		imageView.setTag(imageWithTag);
		Drawable cachedImage = asyncImageLoader.loadDrawable(imageWithTag,
				imageUrl, new ImageCallback() {
					public void imageLoaded(Drawable imageDrawable,
							String imageWithTag) {
						ImageView imageViewByTAG = (ImageView) list
								.findViewWithTag(imageWithTag);
						if (imageViewByTAG != null & imageDrawable != null) {
							imageViewByTAG.setImageDrawable(imageDrawable);
						}
					}
				});
		
		// Null means no image is ready yet, so the placeholder replaces any logo the recycled row
		// still shows.
		if(cachedImage == null){
			imageView.setImageResource(R.drawable.nopic);
		}else{
			imageView.setImageDrawable(cachedImage);
		}
		
		TextView merchant_distance = (TextView) rowView.findViewById(R.id.merchant_distance);
		
		// Zero hides the distance, and 5000 or more shows a fixed over-5-km label; e.g. 1200 shows
		// "1200米".
		if(merchant.getDistance() == 0){
			merchant_distance.setVisibility(View.GONE);
		}else{
			// a recycled row may have been hidden before
			merchant_distance.setVisibility(View.VISIBLE);
			if(merchant.getDistance() >= 5000){
				merchant_distance.setText("大于5公里");
			}else{
				merchant_distance.setText(merchant.getDistance()+"米");
			}}

		TextView merchantTitle = (TextView) rowView.findViewById(R.id.merchant_title);
		merchantTitle.setText(merchant.getName());
		
		TextView merchant_content = (TextView) rowView.findViewById(R.id.merchant_content);
		merchant_content.setText(merchant.getBrief());

		TextView merchant_addr = (TextView) rowView.findViewById(R.id.merchant_addr);
		merchant_addr.setText(merchant.getAddress());

		// The shared listener reads this tag back to get the merchant's id.
		rowView.setTag(merchant);
		rowView.setOnClickListener(listener);
		return rowView;
	}

	private OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Merchant merchant = (Merchant) v.getTag();
			Intent itemintent = new Intent();
			itemintent.putExtra("id", merchant.getId());
			itemintent.setClass(activity, MerchantDetailActivity.class);
			activity.startActivity(itemintent);
		}
	};
}
