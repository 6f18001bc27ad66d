/*
 * Renders each shopping-cart entry as a row and lets the user change its quantity in place.
 * getView inflates or reuses a row and fills in the image, title, optional attributes, unit,
 * price, quantity and total. The image starts as the cached drawable or a placeholder and is
 * replaced later by the async loader's callback. The plus and minus buttons only rewrite the
 * quantity field. The text watcher on that field clamps the value, stores it in the CartGoods held
 * in the field's tag, refreshes the row total and notifies the hosting TabBaseActivity.
 */
package com.raltedex.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.activity.RaltedexApplication;
import com.raltedex.activity.TabBaseActivity;
import com.raltedex.entity.CartGoods;
import com.raltedex.entity.Goods;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.AsyncImageLoader;

import java.util.ArrayList;

public class BindShopCartAdapter extends ArrayAdapter<CartGoods> {
	
	/**
	 * Per-row view references captured by the button and text-watcher closures; getView builds a
	 * new one on every call instead of keeping it on the row.
	 */
	static class ViewHolder {
		ImageView del_cart_item;
		TextView price;
		TextView num;
		
		Button numadd;
		Button numdec;
		EditText editnum;
		TextView num_unit;
		TextView total;
		int number =1;
	}
	private Activity activity;
	
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Container searched by tag when an image finishes loading, so the drawable lands only on a
	 * view that still carries that tag.
	 */
	private LinearLayout list;
	private OnClickListener onDelClickListener;
	public RaltedexApplication raltedexApp;
	public BindShopCartAdapter(Activity activity,ArrayList<CartGoods> cartList,LinearLayout list,OnClickListener onDelClickListener) {
		// Resource id 0 is passed because getView inflates R.layout.shopcaritem itself.
		super(activity, 0, cartList);
		this.asyncImageLoader = new AsyncImageLoader(activity);
		this.list = list;
		this.onDelClickListener = onDelClickListener;
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.shopcaritem, null);
		}

		final ViewHolder holder = new ViewHolder();

		final CartGoods shopCart = getItem(position);
		Goods goods = shopCart.getGoods();
		final String goods_id = goods.getGoods_id();
		final String imageUrl = goods.getImage();
		
		//icon
		final ImageView imageView = (ImageView) rowView.findViewById(R.id.item_icon);

		// Tag joins goods id and position, e.g. goods 42 at position 3 gives goods_item_img_42_3;
		// the callback finds the view by this string, so a recycled row now tagged for another
		// item is not overwritten.
		String imageWithTag = "goods_item_img_" + goods_id + "_"+ String.valueOf(position);
		imageView.setTag(imageWithTag);

		Drawable cachedImage = asyncImageLoader.loadDrawable(imageWithTag,
				imageUrl, new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageWithTag) {

						ImageView imageViewByTAG = (ImageView) list
								.findViewWithTag(imageWithTag);

						if (imageViewByTAG != null) {

							if (imageDrawable != null) {
								imageViewByTAG.setImageDrawable(imageDrawable);
							}

							imageViewByTAG
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
										}
									});

						}

					}
				});

		// A null return means nothing is cached yet, so the placeholder shows until the callback
		// supplies the drawable.
		if (cachedImage == null) {
			imageView.setImageResource(R.drawable.nopic);
		} else {
			imageView.setImageDrawable(cachedImage);
		}

		TextView textView = (TextView) rowView.findViewById(R.id.title);
		textView.setText(goods.getTitle());
		
		
		TextView attr_a_title = (TextView)rowView.findViewById(R.id.attr_a_title);
		TextView attr_a_value = (TextView)rowView.findViewById(R.id.attr_a_value);
		TextView attr_b_title = (TextView)rowView.findViewById(R.id.attr_b_title);
		TextView attr_b_value = (TextView)rowView.findViewById(R.id.attr_b_value);
		LinearLayout cart_attr_box = (LinearLayout)rowView.findViewById(R.id.cart_attr_box);
		
		//购物车属性
		cart_attr_box.setVisibility(View.GONE);
		if(goods.getHas_attr()==1 && (goods.getGoodsAttr()!=null)){
			// A block shows when either the title or the chosen value is non-empty; the title
			// label is set only when it is neither empty nor the literal text null, so title Color
			// with value Red shows Color: beside Red.
			if(!"".equalsIgnoreCase(goods.getGoodsAttr().getAttr_title_1()) || !"".equalsIgnoreCase(shopCart.getAttr_value_a())  ){
				if(!"".equalsIgnoreCase(goods.getGoodsAttr().getAttr_title_1()) && !"null".equalsIgnoreCase(goods.getGoodsAttr().getAttr_title_1()) ){
					attr_a_title.setText(goods.getGoodsAttr().getAttr_title_1()+":");
				}
				attr_a_value.setText(shopCart.getAttr_value_a());
				cart_attr_box.setVisibility(View.VISIBLE);
			}
			if(!"".equalsIgnoreCase(goods.getGoodsAttr().getAttr_title_2()) || !"".equalsIgnoreCase(shopCart.getAttr_value_b())  ){
				if(!"".equalsIgnoreCase(goods.getGoodsAttr().getAttr_title_2()) && !"null".equalsIgnoreCase(goods.getGoodsAttr().getAttr_title_2()) ){
					attr_b_title.setText(goods.getGoodsAttr().getAttr_title_2()+":");
				}
				attr_b_value.setText(shopCart.getAttr_value_b());
				cart_attr_box.setVisibility(View.VISIBLE);
			}
		}else{
			cart_attr_box.setVisibility(View.GONE);
		}
		

		// del
		holder.del_cart_item = (ImageView) rowView.findViewById(R.id.del_cart_item);
		// The position, as a string, is the only per-row data handed to the shared delete
		// listener.
		holder.del_cart_item.setTag(String.valueOf(position));
		holder.del_cart_item.setOnClickListener(onDelClickListener);

		// num_unit
		holder.num_unit = (TextView) rowView.findViewById(R.id.num_unit);
		holder.num_unit.setText(goods.getNum_unit());
		
		// price
		holder.price = (TextView) rowView.findViewById(R.id.price);
		holder.price.setText(String.valueOf(shopCart.getPrice()));
		

		// num
		holder.editnum = (EditText) rowView.findViewById(R.id.editnum);
		// Keeping the CartGoods in the field's tag lets the text watcher update this row's item.
		holder.editnum.setTag(shopCart);
		holder.editnum.setText(String.valueOf(shopCart.getNum()));

		// Cartotal
		holder.total = (TextView) rowView.findViewById(R.id.total);
		holder.total.setText(String.valueOf(shopCart.getTotal()));
		
		raltedexApp = ((RaltedexApplication) activity.getApplication());
		//numadd
		holder.numadd = (Button) rowView.findViewById(R.id.numadd);
		holder.numadd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the stored quantity rather than the field text; writing the new value to
				// the field fires the watcher below, which stores it.
				holder.number= shopCart.getNum();
				if (holder.number <= 200){
					holder.number++;
					holder.editnum.setText(holder.number+"");
					holder.total.setText(String.valueOf(shopCart.getPrice() * holder.number));
				}
				else{
				   Toast.makeText(activity, "最多只能购买200", Toast.LENGTH_SHORT).show();
				}
			}
		});

		//numdec
		holder.numdec = (Button) rowView.findViewById(R.id.numdec);
		holder.numdec.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stops at 1; as with plus, the watcher below stores the decremented value.
				holder.number = shopCart.getNum();
				if (holder.number > 1)
				{
					holder.number--;
					holder.editnum.setText(holder.number+"");
					holder.total.setText(String.valueOf(shopCart.getPrice() * holder.number));
				}
				else
				{
				   Toast.makeText(activity, "购买数量不能小于1", Toast.LENGTH_SHORT).show();
				}
			}
		});

		holder.editnum.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;

			@Override
			public void beforeTextChanged(CharSequence s, int arg1,
					int arg2, int arg3) {
				temp = s;
			}

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text, e.g. while the user clears the field, leaves the stored quantity
				// unchanged.
				if (!"".equals(s.toString())) {
					int num = Integer.valueOf(s.toString());
					
					//不能超出限购
					CartGoods shopCart = (CartGoods)holder.editnum.getTag();
					String num_unit2 = holder.num_unit.getText().toString(); 
					int limit_num = shopCart.getLimit_num();
					// A positive per-item limit is checked before the 200 cap, so with limit 5 an
					// entry of 8 becomes 5; a limit of 0 or less leaves only the 200 cap.
					// Resetting the text re-enters this watcher with the clamped value.
					if(num>limit_num && limit_num>0)
					{
						Toast.makeText(activity,"最多只能购买："+String.valueOf(limit_num)+num_unit2, Toast.LENGTH_SHORT).show();
						holder.editnum.setText(String.valueOf(limit_num));
						shopCart.setNum(limit_num);
					}
					else if(num>200){
						Toast.makeText(activity,"购买数量不能超过 200", Toast.LENGTH_SHORT).show();
						holder.editnum.setText("200");
						shopCart.setNum(200);
					}
					else
					{
						shopCart.setNum(num);
					}
					holder.total.setText(String.valueOf(shopCart.getTotal()));
					// The cast requires the activity given to the constructor to be a
					// TabBaseActivity; it is notified after every non-empty edit.
					TabBaseActivity tba = (TabBaseActivity)activity;
					tba.drawShopCarNum();
				}
			}
		});

		return rowView;
	}

}
