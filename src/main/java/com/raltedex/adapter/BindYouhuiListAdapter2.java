/*
 * Fills a youhui_item row for each Youhui with its merchant logo, distance, title, time, content
 * and address, and opens YouhuiDetailActivity when the row is tapped. Rows passed back in as
 * convertView are reused, so getView resets every view it touches. The logo loads through
 * AsyncImageLoader. Its callback finds the target ImageView through the ListView by a per-position
 * tag, so a late image lands only on a row that still carries that tag.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raltedex.activity.YouhuiDetailActivity;
import com.raltedex.entity.Youhui;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.AsyncImageLoader;

import java.util.List;

public class BindYouhuiListAdapter2 extends ArrayAdapter<Youhui> {
	private Activity activity;
	private ListView list;
	public double longitude;
	public double latitude;
	/**
	 * One loader per adapter, created in the constructor and shared by all rows.
	 */
	private AsyncImageLoader asyncImageLoader;
	public BindYouhuiListAdapter2(Activity activity,
			List<Youhui> youhuiList,ListView list) {
		// Resource id 0 is passed because getView inflates its own layout and never uses
		// ArrayAdapter's default row creation.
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
			// Inflates only when no row is given back for reuse; a reused row keeps the previous
			// item's view state.
			rowView = inflater.inflate(R.layout.youhui_item, null);
		}

		final Youhui youhui = getItem(position);
		
		
		ImageView imageView = ((ImageView) rowView.findViewById(R.id.youhui_image));
		String imageUrl = youhui.getMerchant_logo();
		// Tag is unique per position, e.g. position 3 gives "youhui_image3".
		final String imageWithTag = "youhui_image"+String.valueOf(position);
		imageView.setTag(imageWithTag);
		try
		{
			// A non-null return is shown at once; null shows the placeholder until the callback
			// sets the image.
			Drawable cachedImage = asyncImageLoader.loadDrawable(imageWithTag,imageUrl,new AsyncImageLoader.ImageCallback() {
								public void imageLoaded(Drawable imageDrawable, String imageWithTag) {
									// Looks the view up through the list rather than using the
									// captured imageView, since the row may since have been
									// rebound to another position with a different tag; a null
									// result drops the image.
									ImageView imageViewByTAG = (ImageView) list.findViewWithTag(imageWithTag);
									if(imageViewByTAG!=null&&imageDrawable!=null)
									imageViewByTAG.setImageDrawable(imageDrawable);
								}
							});
			if(cachedImage==null)
			{
				imageView.setImageResource(R.drawable.nopic);
			}
			else
			{
				imageView.setImageDrawable(cachedImage);
			}
		}
		catch(Exception e)
		{
			imageView.setImageResource(R.drawable.nopic);
		}
		
		TextView youhui_distance = ((TextView) rowView.findViewById(R.id.youhui_distance));
		// Distance 0 hides the label; 5000 or more shows the over-5-km text; anything else shows
		// the number with a metres suffix, e.g. 1200 shows "1200米".
		if(youhui.getDistance()==0)
		{
			youhui_distance.setVisibility(View.GONE);
		}
		else
		{
			youhui_distance.setVisibility(View.VISIBLE);
			if(youhui.getDistance()>=5000)
			{
				youhui_distance.setText("大于5公里");
			}
			else
			{
				youhui_distance.setText(youhui.getDistance()+"米");
			}
		}
		
		
		TextView youhuiTitle = ((TextView) rowView.findViewById(R.id.youhui_title));
		youhuiTitle.setText(youhui.getTitle());
		



		TextView youhui_time = ((TextView) rowView.findViewById(R.id.youhui_time));
		youhui_time.setText(youhui.getCreate_time_format());

		TextView youhui_content = ((TextView) rowView.findViewById(R.id.youhui_content));
		youhui_content.setText(youhui.getContent());

		TextView youhui_addr = ((TextView) rowView.findViewById(R.id.youhui_addr));
		// Trimming is used only for the blank test; the untrimmed address is what gets displayed.
		String addr =youhui.getAddress().trim();
		if (addr.length() != 0) {
			youhui_addr.setText(youhui.getAddress());
			// Visibility is set in both branches because a reused row may have hidden the box.
			rowView.findViewById(R.id.add_liner_box).setVisibility(View.VISIBLE);
		} else {
			LinearLayout add_liner_box = (LinearLayout) rowView
					.findViewById(R.id.add_liner_box);
			add_liner_box.setVisibility(View.GONE);
		}
		
		// The item rides on the row's tag so the shared listener can read it back.
		rowView.setTag(youhui);
		rowView.setOnClickListener(listener);
		return rowView;
	}
	
	/**
	 * One listener serves every row; it takes the Youhui from the clicked view's tag and sends its
	 * id as the "yh_id" extra.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		
		public void onClick(View v) {
			Youhui youhui = (Youhui) v.getTag();
			Intent itemintent = new Intent();
			itemintent.putExtra("yh_id", youhui.getId());
			itemintent.setClass(activity,
					YouhuiDetailActivity.class);
			activity.startActivity(itemintent);
		}
	};
}
