/*
 * Binds each Goods to a good_item_view row: title, brief, current and original price, address and
 * an optional distance. The image comes from AsyncImageLoader's cache when it has one; otherwise a
 * placeholder is shown until the loader's callback finds the ImageView in the ListView by its URL
 * tag and sets the drawable. Image, title and row clicks all call showDetailInfo, which opens
 * GoodsDetailActivity with the goods id.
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

import com.raltedex.activity.BaseActivity;
import com.raltedex.activity.GoodsDetailActivity;
import com.raltedex.entity.Goods;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.AsyncImageLoader;

import java.util.List;

public class BindGoodsListAdapter extends ArrayAdapter<Goods> {
	private final BaseActivity activity;
	private AsyncImageLoader asyncImageLoader;
	private ListView list = null;
	private String TAG = "BindGoodsItemAdapter";
	private List<Goods> goodslist = null;

	public BindGoodsListAdapter(Activity activity, List<Goods> goodslist,
			ListView list) {
		super(activity, 0, goodslist);
		asyncImageLoader = new AsyncImageLoader(activity);
		this.list = list;
		// The cast requires the host Activity to be a BaseActivity.
		this.activity = (BaseActivity) activity;
		this.goodslist = goodslist;
	}
	
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// A recycled row is reused and every field below is set again, so no stale values survive
		// from its last item.
		if (rowView == null) {
			// 加载布局
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.good_item_view, null);
		}
		// init Data；
		Goods goods = getItem(position);
		final String goods_id = goods.getGoods_id();
		String imageUrl = goods.getImage();

		ImageView imageView = (ImageView) rowView.findViewById(R.id.smallpic);

		// The URL tag is the key the image callback later uses to find this view.
		imageView.setTag(imageUrl);
		imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				showDetailInfo(goods_id);
			}
		});
		// Load the image and set it on the ImageView
		Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl,
				imageUrl, new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageWithTag) {
						// The row may have been recycled before the load finished, so the view is
						// found by URL tag; null means no row in the list shows that URL and the
						// image is dropped.
						ImageView imageViewByTAG = (ImageView) list
								.findViewWithTag(imageWithTag);
						if (imageViewByTAG != null) {
							if (imageDrawable != null) {
								imageViewByTAG.setImageDrawable(imageDrawable);
							}
							imageViewByTAG
									.setOnClickListener(new View.OnClickListener() {
										public void onClick(View arg0) {
											showDetailInfo(goods_id);
										}
									});
						}
					}
				});
		// Null means the image is not cached yet, so the placeholder shows until the callback
		// fills it.
		if (cachedImage == null) {
			imageView.setImageResource(R.drawable.nopic);
		} else {
			imageView.setImageDrawable(cachedImage);
		}
        TextView textView = (TextView) rowView.findViewById(R.id.title);
        textView.setText(goods.getTitle());
        // The title listener takes its Goods from this tag when clicked.
        textView.setTag(goods);
        textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Goods goods = (Goods) v.getTag();
		        showDetailInfo(goods.getGoods_id());
			}
		});
        
        TextView goods_brief = (TextView) rowView.findViewById(R.id.goods_brief);
        goods_brief.setText(goods.getGoods_brief());
        
        TextView price = (TextView) rowView.findViewById(R.id.price);
        price.setText(goods.getCur_price_format());
        
        TextView value = (TextView) rowView.findViewById(R.id.value);
        value.setText(goods.getOri_price_format());
        
        TextView youhui_addr = (TextView) rowView.findViewById(R.id.youhui_addr);
        youhui_addr.setText(goods.getAddress());
        
        TextView distance = (TextView) rowView.findViewById(R.id.distance);
		// Null or "0" hides the distance; otherwise the string is read as meters, so "800" gives
		// 800米 and "7000" gives the over-5-km text. A non-numeric value makes Integer.valueOf
		// throw NumberFormatException.
		if("0".equals(goods.getDistance()) || goods.getDistance() == null){
			distance.setVisibility(View.GONE);
		}else{
			distance.setVisibility(View.VISIBLE);
			if(Integer.valueOf(goods.getDistance()) >= 5000){
				distance.setText("大于5公里");
			}else{
				distance.setText(goods.getDistance()+"米");
			}
		}
        
        TextView addr = (TextView) rowView.findViewById(R.id.youhui_addr);
        addr.setText(goods.getAddress());
        
        rowView.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                showDetailInfo(goods_id);
            }
        });
        return rowView;
	}
	
	/**
	 * The id goes to GoodsDetailActivity as a String under the "goods_id" extra.
	 */
	public void showDetailInfo(String goods_id) {
        Intent itemintent = new Intent();
        itemintent.putExtra("goods_id", goods_id);
        itemintent.setClass(activity, GoodsDetailActivity.class);
        activity.startActivity(itemintent);
    }
}
