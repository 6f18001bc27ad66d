/*
 * Fills rows of the ecshop_good_item layout from a list of Goods: title, current and original
 * price, buy count and address, with no distance field. The row image is served from
 * AsyncImageLoader's cache when present, else a placeholder is shown and the loader's callback
 * later finds the ImageView in the ListView by its URL tag. Image, title and row clicks all go to
 * showDetailInfo, which opens GoodsDetailActivity for the goods id.
 */
package com.raltedex.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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

public class BindECShopGoodsListAdapter extends ArrayAdapter<Goods>
{
	private final BaseActivity activity;
	private AsyncImageLoader asyncImageLoader;
	private ListView list = null;
	private List<Goods> goodslist = null;

	public BindECShopGoodsListAdapter(Activity activity, List<Goods> goodslist, ListView list)
	{
		super(activity, 0, goodslist);
		asyncImageLoader = new AsyncImageLoader(activity);
		this.list = list;
		// The cast means the hosting Activity must be a BaseActivity, or construction throws
		// ClassCastException.
		this.activity = (BaseActivity) activity;
		this.goodslist = goodslist;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		View rowView = convertView;
		// Only a new row is inflated; a recycled row is rebound in full by the steps below.
		if (rowView == null)
		{
			rowView = activity.getLayoutInflater().inflate(R.layout.ecshop_good_item, null);
		}
		Goods goods = goodslist.get(position);

		final String goods_id = goods.getGoods_id();
		String imageUrl = goods.getImage();
		ImageView imageView = (ImageView) rowView.findViewById(R.id.smallpic);
		// Tagging with the URL lets the callback match the finished image to whichever row still
		// shows that URL.
		imageView.setTag(imageUrl);
		imageView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				showDetailInfo(goods_id);
			}
		});

		// Load the image and set it on the ImageView
		Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl, imageUrl, new AsyncImageLoader.ImageCallback()
		{
			public void imageLoaded(Drawable imageDrawable, String imageWithTag)
			{
				ImageView imageViewByTAG = (ImageView) list.findViewWithTag(imageWithTag);
				// Null when no row in the list still carries that URL tag, for example after
				// recycling; the loaded image is then dropped.
				if (imageViewByTAG != null)
				{
					// A null drawable leaves the placeholder in place and only re-sets the click
					// listener.
					if (imageDrawable != null)
					{
						imageViewByTAG.setImageDrawable(imageDrawable);
					}
					imageViewByTAG.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View arg0)
						{
							showDetailInfo(goods_id);
						}
					});
				}
			}
		});
		if (cachedImage == null)
		{
			imageView.setImageResource(R.drawable.nopic);
		}
		else
		{
			imageView.setImageDrawable(cachedImage);
		}

		TextView textView = (TextView) rowView.findViewById(R.id.goods_brief);
		textView.setText(goods.getTitle());
		// The title click reads the Goods from this tag at click time, not from the captured
		// goods_id.
		textView.setTag(goods);
		textView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Goods goods = (Goods) v.getTag();
				showDetailInfo(goods.getGoods_id());
			}
		});

		TextView price = (TextView) rowView.findViewById(R.id.price);
		price.setText(goods.getCur_price_format());

		TextView value = (TextView) rowView.findViewById(R.id.value);
		value.setText(goods.getOri_price_format());

		TextView number = (TextView) rowView.findViewById(R.id.buy_number);
		number.setText("" + goods.getBuy_count());

		TextView youhui_addr = (TextView) rowView.findViewById(R.id.youhui_addr);
		youhui_addr.setText(goods.getAddress());

		rowView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				showDetailInfo(goods_id);
			}
		});
		return rowView;
	}

	public void showDetailInfo(String goods_id)
	{
		Intent itemintent = new Intent();
		// The detail screen receives the id as a String under the "goods_id" extra.
		itemintent.putExtra("goods_id", goods_id);
		itemintent.setClass(activity, GoodsDetailActivity.class);
		activity.startActivity(itemintent);
	}
}
