/*
 * Binds Youhui2 entries to rows of a pull-to-refresh list, each showing an asynchronously loaded
 * merchant logo plus title, time, content and number text. Tapping the logo opens a detail screen
 * for the entry's id, while tapping the row body shows the entry's info text in a dialog. One
 * shared click listener tells the two cases apart by view id and reads the entry from the tags
 * that getView sets.
 */
package com.raltedex.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltedex.activity.YouhuiDetailActivity;
import com.raltedex.entity.Youhui2;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.AsyncImageLoader;
import com.raltedex.utils.PullToRefreshListView;

import java.util.List;

public class BindYouhuiListAdapter3 extends ArrayAdapter<Youhui2> {
	private Activity activity;
	private PullToRefreshListView list;
	public double longitude;
	public double latitude;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Passes 0 as the resource id because getView inflates its own rows; the list is kept so image
	 * callbacks can look views up by tag.
	 */
	public BindYouhuiListAdapter3(Activity activity,
			List<Youhui2> youhuiList,PullToRefreshListView list) {
		super(activity, 0, youhuiList);
		this.activity = activity;
		this.list = list;
		this.asyncImageLoader = new AsyncImageLoader(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.youhui_item2, null);
		}

		final Youhui2 youhui = getItem(position);
		
		
		ImageView imageView = ((ImageView) rowView.findViewById(R.id.youhui2_image));
		String imageUrl = youhui.getMerchant_logo();
		// The tag carries the position, e.g. "youhui2_image3", so a late image reaches only a view
		// still showing that position; if the view was recycled, the lookup returns null and the
		// drawable is dropped.
		final String imageWithTag = "youhui2_image"+String.valueOf(position);
		imageView.setTag(imageWithTag);
		Drawable cachedImage = asyncImageLoader.loadDrawable(imageWithTag,imageUrl,new AsyncImageLoader.ImageCallback() {
							public void imageLoaded(Drawable imageDrawable, String imageWithTag) {
								ImageView imageViewByTAG = (ImageView) list.findViewWithTag(imageWithTag);
								if(imageViewByTAG!=null&&imageDrawable!=null)
								imageViewByTAG.setImageDrawable(imageDrawable);
							}
						});
		
		// A non-null result means the image was available at once; otherwise the placeholder stays
		// until the callback replaces it.
		if(cachedImage==null)
		{
			imageView.setImageResource(R.drawable.nopic);
		}
		else
		{
			imageView.setImageDrawable(cachedImage);
		}
		TextView youhuiTitle = ((TextView) rowView.findViewById(R.id.youhui2_title));
		youhuiTitle.setText(youhui.getTitle());
		



		TextView youhui_time = ((TextView) rowView.findViewById(R.id.youhui2_time));
		youhui_time.setText("时间:"+youhui.getYl_create_time_format());

		TextView youhui_content = ((TextView) rowView.findViewById(R.id.youhui2_content));
		youhui_content.setText(youhui.getContent());

		TextView youhui_number= ((TextView) rowView.findViewById(R.id.youhui2_number));
		youhui_number.setText("优惠劵号码："+youhui.getYl_sn());
		
		
		// A keyed tag holds the entry so the plain tag used by findViewWithTag is not overwritten.
		imageView.setTag(R.id.youhui2_image, youhui);
		imageView.setOnClickListener(listener);
		
		RelativeLayout main = (RelativeLayout) rowView
		.findViewById(R.id.youhui2_main);
		main.setTag(youhui);
		main.setOnClickListener(listener);
		return rowView;
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {
		
		public void onClick(View v) {
			// The logo stores its entry under the keyed tag, the row body under the plain tag.
			Youhui2 youhui = (Youhui2) (v.getId()==R.id.youhui2_image ? v.getTag(R.id.youhui2_image) : v.getTag());
			if(v.getId()==R.id.youhui2_image)
			{
			
				Intent itemintent = new Intent();
				itemintent.putExtra("yh_id", youhui.getId());
				itemintent.setClass(activity,
						YouhuiDetailActivity.class);
				activity.startActivity(itemintent);
			}
			else {
				TextView yh_number = new TextView(activity);
				yh_number.setText(youhui.getInfo());
				yh_number.setTextSize(15);
				AlertDialog dlg = new AlertDialog.Builder(
						activity).setView(
								yh_number)
						.setPositiveButton("我知道了",
								new DialogInterface.OnClickListener() {
									// Left empty; the positive button simply dismisses the dialog.
									public void onClick(
											DialogInterface dialog,
											int whichButton) {

									}
								}).create();

				dlg.show();
			}
			
		}
	};
}
