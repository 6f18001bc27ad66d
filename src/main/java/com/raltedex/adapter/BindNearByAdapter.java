/*
 * Renders one of five item kinds in a nearby-items list and opens a detail screen when a row is
 * tapped. The type given to the constructor picks the row layout in getView and the target
 * activity in the click listener. The list must therefore hold only the entity class that type
 * expects (0 Youhui, 1 Events, 2 and 3 Goods, 4 Merchant), or the casts fail. Images are requested
 * through AsyncImageLoader with a tag set on the ImageView, and the callback later finds the view
 * in the ListView by that tag. Each row's tag holds its item, so the one shared listener can read
 * the item back.
 */
package com.raltedex.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltedex.activity.EventsDetailActivity;
import com.raltedex.activity.GoodsDetailActivity;
import com.raltedex.activity.MerchantDetailActivity;
import com.raltedex.activity.YouhuiDetailActivity;
import com.raltedex.entity.Events;
import com.raltedex.entity.Goods;
import com.raltedex.entity.Merchant;
import com.raltedex.entity.Youhui;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.AsyncImageLoader;
import com.raltedex.utils.Comm;

import java.util.List;

public class BindNearByAdapter extends ArrayAdapter {

	/**
	 * Selects both the layout branch in getView and the branch in onClick; a value other than 0 to
	 * 4 matches no branch in either.
	 */
	private int type;
	private ListView list;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Holds the item fetched by the latest getView call; it is only read within that same call.
	 */
	private Object ob;
	/**
	 * Public so the caller can set the current position directly; only the merchant branch (type
	 * 4) reads it, as the origin for Comm.distance, and it stays 0.0 until set.
	 */
	public double latitude;
	public double longitude;
	private Activity activity;
	/**
	 * Passes 0 as the layout resource because getView inflates its own layout for each type
	 * instead of relying on ArrayAdapter's default view.
	 */
	public BindNearByAdapter(Activity activity, List mylist, ListView list, int type) {
		super(activity, 0, mylist);
		this.activity = activity;
		this.list = list;
		this.type = type;
		
		asyncImageLoader = new AsyncImageLoader(
				activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;
		// Fetched before the branch so that each branch can cast it to its own entity class.
		ob = getItem(position);
		if (type == 0) {
			// Inflates only for a fresh row. A recycled convertView is reused as is, which relies
			// on type never changing for this adapter, so every row comes from the same layout.
			if (rowView == null) {
				LayoutInflater inflater = activity.getLayoutInflater();
				rowView = inflater.inflate(R.layout.youhui_item, null);

			}
			Youhui youhui = (Youhui) ob;
			ImageView imageView = (ImageView) rowView
					.findViewById(R.id.youhui_image);
			String imageUrl = youhui.getMerchant_logo();

			// Built from the position, e.g. position 3 gives youhui_image3, so the callback finds
			// the image view only while some visible row still carries that tag.
			String imageWithTag = "youhui_image" + String.valueOf(position);

			imageView.setTag(imageWithTag);
			Drawable cachedImage = asyncImageLoader.loadDrawable(imageWithTag,
					imageUrl, new AsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageWithTag) {
							// Looks the view up again instead of capturing imageView, because the
							// row may show another position by the time the image arrives; a null
							// result means no view has this tag any more, and the image is
							// dropped.
							ImageView imageViewByTAG = (ImageView) list
									.findViewWithTag(imageWithTag);
							if (imageViewByTAG != null
									&& imageDrawable != null) {

								imageViewByTAG.setImageDrawable(imageDrawable);

							}
						}
					});
			// A null from loadDrawable shows the nopic placeholder until the callback supplies the
			// image.
			if (cachedImage == null)
				imageView.setImageResource(R.drawable.nopic);
			else
				imageView.setImageDrawable(cachedImage);
			TextView youhui_distance = (TextView) rowView
					.findViewById(R.id.youhui_distance);
			// A distance of 0 hides the label. From 5000 upward a fixed over-5-km text replaces
			// the number, so 4999 shows 4999米 but 5000 does not.
			if (youhui.getDistance() == 0) {
				youhui_distance.setVisibility(View.GONE);
			} else {
				youhui_distance.setVisibility(View.VISIBLE);
				if (youhui.getDistance() >= 5000) {
					youhui_distance.setText("大于5公里");
				} else {
					youhui_distance.setText(new StringBuilder().append(
							youhui.getDistance()).append("米").toString());
				}
			}

			TextView youhuiTitle = (TextView) rowView
					.findViewById(R.id.youhui_title);
			youhuiTitle.setText(youhui.getTitle());
			TextView youhui_time = (TextView) rowView
					.findViewById(R.id.youhui_time);
			youhui_time.setText(youhui.getCreate_time_format());
			TextView youhui_content = (TextView) rowView
					.findViewById(R.id.youhui_content);
			youhui_content.setText(youhui.getContent());

			TextView youhui_addr = (TextView) rowView
					.findViewById(R.id.youhui_addr);
			youhui_addr.setText(youhui.getAddress());
			
			// The row's tag is what the shared click listener casts back to Youhui.
			rowView.setTag(youhui);
		} else if (type == 1) {
			if (rowView == null) {
				LayoutInflater inflater = activity.getLayoutInflater();
				rowView = inflater.inflate(R.layout.event_list_item, null);
			}
			Events events = (Events) ob;

			TextView textView = (TextView) rowView
					.findViewById(R.id.event_title);
			textView.setText(events.getName());

			TextView event_biref = (TextView) rowView
					.findViewById(R.id.event_brief);
			event_biref.setText(events.getBrief());

			TextView event_time = (TextView) rowView
					.findViewById(R.id.event_time);
			event_time.setText(events.getDate_time());

			TextView event_addr = (TextView) rowView
					.findViewById(R.id.event_addr);
			event_addr.setText(events.getAddress());
			
			rowView.setTag(events);
		} else if (type == 2) {
			if (rowView == null) {
				LayoutInflater inflater = activity.getLayoutInflater();
				rowView = inflater.inflate(R.layout.good_item_view, null);
			}
			Goods goods = (Goods) ob;
			String imageUrl = goods.getImage();
			ImageView imageView = (ImageView) rowView
					.findViewById(R.id.smallpic);
			// Goods rows tag the image by its URL instead of by position, so the URL serves as
			// both the loader key and the lookup tag.
			imageView.setTag(imageUrl);
			Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl,
					imageUrl, new AsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageWithTag) {
							ImageView imageViewByTAG = (ImageView) list
									.findViewWithTag(imageWithTag);
							if (imageViewByTAG != null
									&& imageDrawable != null) {

								imageViewByTAG.setImageDrawable(imageDrawable);

							}
						}
					});
			if (cachedImage == null) {
				imageView.setImageResource(R.drawable.nopic);
			} else {
				imageView.setImageDrawable(cachedImage);
			}
			TextView textView = (TextView) rowView.findViewById(R.id.title);
			textView.setText(goods.getTitle());
			// The title view also gets the goods item as its tag, but the click listener reads the
			// row tag set below.
			textView.setTag(goods);

			TextView goods_brief = (TextView) rowView
					.findViewById(R.id.goods_brief);
			goods_brief.setText(goods.getGoods_brief());

			TextView price = (TextView) rowView.findViewById(R.id.price);
			price.setText(goods.getCur_price_format());
			TextView value = (TextView) rowView.findViewById(R.id.value);
			value.setText(goods.getOri_price_format());
			TextView addr = (TextView) rowView.findViewById(R.id.youhui_addr);
			addr.setText(goods.getAddress());
			rowView.setTag(goods);

		}else if (type == 3) {
			// Renders exactly as type 2, with the same layout, fields and tagging; onClick also
			// handles both types the same way.
			if (rowView == null) {
				LayoutInflater inflater = activity.getLayoutInflater();
				rowView = inflater.inflate(R.layout.good_item_view, null);
			}
			Goods goods = (Goods) ob;
			String publish_id = goods.getGoods_id();
			String imageUrl = goods.getImage();
			ImageView imageView = (ImageView) rowView
					.findViewById(R.id.smallpic);
			imageView.setTag(imageUrl);
			Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl,
					imageUrl, new AsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageWithTag) {
							ImageView imageViewByTAG = (ImageView) list
									.findViewWithTag(imageWithTag);
							if (imageViewByTAG != null
									&& imageDrawable != null) {

								imageViewByTAG.setImageDrawable(imageDrawable);

							}
						}
					});
			if (cachedImage == null) {
				imageView.setImageResource(R.drawable.nopic);
			} else {
				imageView.setImageDrawable(cachedImage);
			}
			TextView textView = (TextView) rowView.findViewById(R.id.title);
			textView.setText(goods.getTitle());
			textView.setTag(goods);

			TextView goods_brief = (TextView) rowView
					.findViewById(R.id.goods_brief);
			goods_brief.setText(goods.getGoods_brief());

			TextView price = (TextView) rowView.findViewById(R.id.price);
			price.setText(goods.getCur_price_format());
			TextView value = (TextView) rowView.findViewById(R.id.value);
			value.setText(goods.getOri_price_format());
			TextView addr = (TextView) rowView.findViewById(R.id.youhui_addr);
			addr.setText(goods.getAddress());
			rowView.setTag(goods);

		} else if (type == 4) {
			if (rowView == null) {
				LayoutInflater inflater = activity.getLayoutInflater();
				rowView = inflater.inflate(R.layout.merchant_item, null);

			}
			Merchant merchant = (Merchant) ob;
			ImageView imageView = (ImageView) rowView
					.findViewById(R.id.merchant_image);
			String imageUrl = merchant.getLogo();

			// Same position-based tagging as the youhui branch, e.g. position 0 gives
			// merchant_image0.
			String imageWithTag = "merchant_image" + String.valueOf(position);

			imageView.setTag(imageWithTag);
			Drawable cachedImage = asyncImageLoader.loadDrawable(imageWithTag,
					imageUrl, new AsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageWithTag) {
							ImageView imageViewByTAG = (ImageView) list
									.findViewWithTag(imageWithTag);
							if (imageViewByTAG != null
									&& imageDrawable != null) {

								imageViewByTAG.setImageDrawable(imageDrawable);

							}
						}
					});
			if (cachedImage == null)
				imageView.setImageResource(R.drawable.nopic);
			else
				imageView.setImageDrawable(cachedImage);
			TextView merchant_distance = (TextView) rowView
					.findViewById(R.id.merchant_distance);
			// A merchant with both coordinates exactly 0.0 is treated as having no location, and
			// the label is hidden.
			if (merchant.getYpoint() == 0.0 && merchant.getXpoint() == 0.0) {
				merchant_distance.setVisibility(View.GONE);
			} else {
				merchant_distance.setVisibility(View.VISIBLE);
				// Distance is Comm.distance from the adapter's latitude and longitude to the
				// merchant's ypoint and xpoint, rounded to an int. The number is written first and
				// overwritten only above 5000, so exactly 5000 still shows 5000米, unlike the
				// youhui branch, which switches at 5000.
				int distance = (int) Math.round(Comm.distance(latitude,
						longitude, merchant.getYpoint(), merchant.getXpoint()));
				merchant_distance.setText(new StringBuilder().append(distance)
						.append("米").toString());
				if (distance > 5000)
					merchant_distance.setText("大于5公里");
			}
			TextView merchantTitle = (TextView) rowView
					.findViewById(R.id.merchant_title);
			merchantTitle.setText(merchant.getName());
			TextView merchant_content = (TextView) rowView
					.findViewById(R.id.merchant_content);
			merchant_content.setText(merchant.getBrief());

			TextView merchant_addr = (TextView) rowView
					.findViewById(R.id.merchant_addr);
			merchant_addr.setText(merchant.getAddress());
			
			rowView.setTag(merchant);
		}
		// The same listener instance goes on every row, new or recycled; it depends on the row tag
		// set in the branch above.
		rowView.setOnClickListener(listener);

		return rowView;
	}
	
	/**
	 * Branches on the adapter's type, not on the tag's class, so each cast matches only because
	 * getView tagged the row with that same kind of item.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (type == 0) {
				Youhui youhui = (Youhui) v.getTag();
				// Each detail screen gets the item's id under a key specific to its type (yh_id,
				// event_id, goods_id, id).
				Intent itemintent = new Intent();
				itemintent.putExtra("yh_id", youhui.getId()); // yh_id:youhui
				itemintent.setClass(activity, YouhuiDetailActivity.class);
				activity.startActivity(itemintent);
			}else if (type == 1) {
				Events event = (Events) v.getTag();
				Intent itemintent = new Intent();
				itemintent.putExtra("event_id", event.getId()); // event_id:events
				itemintent.setClass(activity, EventsDetailActivity.class);
				activity.startActivity(itemintent);
				
				
			}else if (type == 2) {
				Goods good = (Goods) v.getTag();
				Intent itemintent = new Intent();
				itemintent.putExtra("goods_id", good.getGoods_id()); // goods_id
				itemintent.setClass(
						activity,
						GoodsDetailActivity.class);
				activity.startActivity(itemintent);
				
			}else if (type == 3) {
				Goods good = (Goods) v.getTag();
				Intent itemintent = new Intent();
				itemintent.putExtra("goods_id",
						good.getGoods_id()); // goods_id
				itemintent.setClass(
						activity,
						GoodsDetailActivity.class);
				activity.startActivity(itemintent);
				
			}else if (type == 4) {
				Merchant merchant = (Merchant) v.getTag();
				Intent itemintent = new Intent();
				itemintent.putExtra("id", merchant.getId()); // id:merchant
				itemintent.setClass(activity, MerchantDetailActivity.class);
				activity.startActivity(itemintent);
				
			}
		}
	};
	
	
	

}
