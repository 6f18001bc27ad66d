/*
 * Builds one row per ordered item, showing its image, name, quantity, unit, attribute text, unit
 * price and line total, and opens the goods detail screen when any of these is tapped. Images come
 * from AsyncImageLoader. A drawable it hands back at once is shown directly; otherwise a
 * placeholder is shown until the callback finds the image view by its tag inside goods_item_list.
 * BindOrderListAdapter drives this class by calling getView for each position and adding the
 * returned rows to that same container.
 */
package com.raltedex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltedex.activity.GoodsDetailActivity;
import com.raltedex.entity.OrderGoods;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.AsyncImageLoader;

import java.util.List;

public class BindOrderGoodsListAdapter extends BaseAdapter {
	/**
	 * Container that the image callback searches by tag. It must be the layout the rows end up in,
	 * or findViewWithTag returns null and the loaded image is dropped.
	 */
	private LinearLayout goods_item_list;
	private List<OrderGoods> orderGoodsList; 
	private LayoutInflater mInflater;
	private Activity activity;

	private AsyncImageLoader asyncImageLoader;

	public BindOrderGoodsListAdapter(Activity activity,List<OrderGoods> orderGoodsList,LinearLayout goods_item_list) {
		this.asyncImageLoader = new AsyncImageLoader(activity);
		this.goods_item_list = goods_item_list;
		this.activity = activity;
		this.orderGoodsList = orderGoodsList;
		this.mInflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return orderGoodsList.size();
	}

	@Override
	public OrderGoods getItem(int position) {
		return orderGoodsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;

		if (rowView == null) {
			// Inflated without a parent because callers may pass a null parent and attach the row
			// themselves.
			rowView = mInflater.inflate(R.layout.my_order_product_item, null);
		}

		final OrderGoods orderGoods = getItem(position);
		final String goods_id = orderGoods.getGoods_id();
		final String imageUrl = orderGoods.getImage();

		ImageView imageView = (ImageView) rowView.findViewById(R.id.goods_item_img);
		

		// The tag joins the goods id and the position, e.g. goods "15" at position 2 gives
		// "goods_item_img_15_2", so the same goods appearing twice still gets two distinct tags.
		String imageWithTag = "goods_item_img_" + goods_id +"_" + String.valueOf(position);
		imageView.setTag(imageWithTag);

		// A null return is treated as not yet available. The placeholder is shown below, and only
		// the callback sets the real image later.
		Drawable cachedImage = asyncImageLoader.loadDrawable(imageWithTag,
			imageUrl, new AsyncImageLoader.ImageCallback() {
				
				@Override
				public void imageLoaded(Drawable imageDrawable,
					String imageWithTag) {
						
						// Looks the view up by tag rather than using the local imageView, so the
						// drawable is applied only to a view that still carries this tag. If none
						// is found, or the drawable is null, nothing changes.
						ImageView imageViewByTAG = (ImageView) goods_item_list
						.findViewWithTag(imageWithTag);

						if (imageViewByTAG != null && imageDrawable != null) {
							imageViewByTAG.setImageDrawable(imageDrawable);
						}
				}
		});

		if (cachedImage == null) {
			imageView.setImageResource(R.drawable.nopic);
		} else {
			imageView.setImageDrawable(cachedImage);
		}


		// The image uses its own listener with the captured goods_id, because its tag already
		// holds the image key rather than the OrderGoods.
		imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDetailInfo(goods_id);
			}
		});
		
		
		TextView goods_item_title = (TextView) rowView.findViewById(R.id.goods_item_title);
		goods_item_title.setText(orderGoods.getName());
		// Each text view is tagged with its OrderGoods so the shared listener can recover the
		// goods id from the clicked view.
		goods_item_title.setTag(orderGoods);
		goods_item_title.setOnClickListener(listener);
		
		TextView goods_item_num = (TextView) rowView.findViewById(R.id.goods_item_num);
		goods_item_num.setText(String.valueOf(orderGoods.getNum()));
		goods_item_num.setTag(orderGoods);
		goods_item_num.setOnClickListener(listener);
		

		TextView goods_item_num_unit = (TextView) rowView.findViewById(R.id.goods_item_num_unit);
		goods_item_num_unit.setText(orderGoods.getNum_unit());
		goods_item_num_unit.setTag(orderGoods);
		goods_item_num_unit.setOnClickListener(listener);
		
		TextView goods_item_attr = (TextView) rowView.findViewById(R.id.goods_item_attr);
		goods_item_attr.setText(orderGoods.getAttr_content());
		goods_item_attr.setTag(orderGoods);
		goods_item_attr.setOnClickListener(listener);
		
		TextView goods_item_price = (TextView) rowView.findViewById(R.id.goods_item_price);
		goods_item_price.setText(orderGoods.getPrice_format());
		goods_item_price.setTag(orderGoods);
		goods_item_price.setOnClickListener(listener);
		
		TextView goods_item_total= (TextView) rowView.findViewById(R.id.goods_item_total);
		goods_item_total.setText(orderGoods.getTotal_money_format());
		goods_item_total.setTag(orderGoods);
		goods_item_total.setOnClickListener(listener);

		return rowView;
	}
	
	
	 /**
	  * Shared by all text views. It casts the tag to OrderGoods, so any view given this listener
	  * must carry an OrderGoods tag.
	  */
	 private OnClickListener listener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			OrderGoods orderGoods = (OrderGoods)v.getTag();
			showDetailInfo(orderGoods.getGoods_id());
		}
		 
	 };
	
	 /**
	  * Starts GoodsDetailActivity from the stored activity, passing the id as the "goods_id"
	  * extra.
	  */
	 public void showDetailInfo(String goods_id)
		{
			Intent itemintent = new Intent();
			itemintent.putExtra("goods_id", goods_id);
			itemintent.setClass(activity, GoodsDetailActivity.class);
			activity.startActivity(itemintent);
		}

}
