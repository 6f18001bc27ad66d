/*
 * Binds coupons to list rows with an icon, deal name, serial number and a time line, and shows a
 * detail dialog when a row is tapped. Icons come from AsyncImageLoader: a drawable returned at
 * once is used directly. Otherwise a placeholder is shown, and the callback later fills whichever
 * ImageView in the list still carries that row's tag. Each row view carries its Coupon as its tag,
 * and the shared click listener reads it to build the dialog.
 */
package com.raltedex.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltedex.entity.Coupon;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.AsyncImageLoader;

import java.text.SimpleDateFormat;
import java.util.List;

public class BindCouponListAdapter extends ArrayAdapter<Coupon> {
	private Activity activity;
	/**
	 * Searched by tag in the image callback, because the row view given to getView may have been
	 * recycled by the time the image arrives.
	 */
	private ListView list;
	private AsyncImageLoader asyncImageLoader;

	public BindCouponListAdapter(Activity activity,
			List<Coupon> cityList,ListView list) {
		super(activity, 0, cityList);
		this.activity = activity;
		this.list = list;
		asyncImageLoader = new AsyncImageLoader(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		if (rowView == null) {
			// Get a new instance of the row layout view
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.coupon_item, null);
		}

		Coupon coupon = getItem(position);
		ImageView imageView = (ImageView) rowView.findViewById(R.id.coupon_image);
		String    imageUrl  = coupon.getDealIcon();
		// The tag is unique per position, so position 3 gives coupon_image3; a recycled view is
		// retagged here, so a late callback for its old position finds no view and is dropped.
		String    imageWithTag = "coupon_image" + String.valueOf(position);
		imageView.setTag(imageWithTag);
		Drawable drawable = asyncImageLoader.loadDrawable(imageWithTag, imageUrl,
				new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable,
							String imageWithTag) {
						ImageView imageViewByTAG = (ImageView) list.findViewWithTag(imageWithTag);
						if (imageViewByTAG != null && imageDrawable != null) {
							imageViewByTAG.setImageDrawable(imageDrawable);
						}
					}
				});
		// A null drawable means the image is not available yet; the nopic placeholder stays until
		// the callback replaces it.
		if (drawable == null){
			imageView.setImageResource(R.drawable.nopic);
		}else{
			imageView.setImageDrawable(drawable);
		}

		TextView couponTitle = (TextView)rowView.findViewById(R.id.coupon_title);
		couponTitle.setText(coupon.getDealName());

		TextView tagRow = (TextView)rowView.findViewById(R.id.coupon_msgbytag);

		TextView coupon_sn = (TextView)rowView.findViewById(R.id.coupon_sn);
		coupon_sn.setText("序列号:"+coupon.getCouponSn());


		SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// A used coupon shows its use time; otherwise the end time is shown, whether or not
		// getLessTime reports it as expired. getUseTime must not return null, and an empty value
		// means unused.
		if(!coupon.getUseTime().equals(""))
		{
			tagRow.setText("使用时间:"+coupon.getUseTime());
		}
		else if(coupon.getLessTime() <= 0)
		{
			tagRow.setText("过期时间:"+coupon.getEndTime());
		}
		else
		{
			tagRow.setText("过期时间:"+coupon.getEndTime());
		}

		rowView.setTag(coupon);
		rowView.setOnClickListener(listener);

		return rowView;
	}
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Coupon item = (Coupon)v.getTag();
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("团购券详情");
			// The message is built as HTML so that each <br /> becomes a line break through
			// Html.fromHtml; it also includes the coupon password.
			String msg = "序号："+item.getCouponSn()+"<br />密码："+item.getCouponPw();
			if(!item.getUseTime().equals("")){
				msg += "<br />使用时间："+item.getUseTime();
			}else if(item.getLessTime() <= 0){
				msg += "<br />过期时间："+item.getEndTime();
			}else{
				msg += "<br />有效期至："+item.getEndTime();
			}
			msg += "<br />商户："+item.getSpName();
			msg += "<br />电话："+item.getSpTel();
			msg += "<br />地址："+item.getSpAddress();
			builder.setMessage(Html.fromHtml(msg));
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}});
			Dialog dialog = builder.create();
			dialog.show();
		}
	};
}
