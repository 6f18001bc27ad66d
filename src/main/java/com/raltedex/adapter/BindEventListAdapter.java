/*
 * Fills event_list_item rows from a list of Events: name, brief, time, a distance line and a
 * labelled address. Icons load through AsyncImageLoader; a cached drawable is shown at once,
 * otherwise a placeholder stays until the callback locates the ImageView in the ListView by its
 * icon-URL tag. Icon and row clicks open EventsDetailActivity through showDetailInfo with the
 * integer event id.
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
import com.raltedex.activity.EventsDetailActivity;
import com.raltedex.entity.Events;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.AsyncImageLoader;

import java.util.List;

public class BindEventListAdapter extends ArrayAdapter<Events>
{
	private final BaseActivity activity;
	private AsyncImageLoader asyncImageLoader;
	private ListView list = null;
	private List<Events> eventlist = null;

	public BindEventListAdapter(Activity activity, List<Events> eventlist, ListView list)
	{
		super(activity, 0, eventlist);
		asyncImageLoader = new AsyncImageLoader(activity);
		this.list = list;
		// Casting here requires the host Activity to be a BaseActivity.
		this.activity = (BaseActivity) activity;
		this.eventlist = eventlist;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		View rowView = convertView;
		if (rowView == null)
		{
			rowView = activity.getLayoutInflater().inflate(R.layout.event_list_item, null);
		}
		Events events = eventlist.get(position);

		// The id is final so the click listeners below can capture it.
		final int event_id = events.getId();
		String imageUrl = events.getIcon();

		ImageView imageView = (ImageView) rowView.findViewById(R.id.smallpic);
		// Must be tagged before loadDrawable so the callback can find this view by URL.
		imageView.setTag(imageUrl);
		// Load the image and set it on the ImageView
		Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl, imageUrl, new AsyncImageLoader.ImageCallback()
		{
			public void imageLoaded(Drawable imageDrawable, String imageWithTag)
			{
				// Searched by tag because a recycled row may by now belong to a different event.
				ImageView imageViewByTAG = (ImageView) list.findViewWithTag(imageWithTag);
				if (imageViewByTAG != null)
				{
					if (imageDrawable != null)
					{
						imageViewByTAG.setImageDrawable(imageDrawable);
					}
					imageViewByTAG.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View arg0)
						{
							showDetailInfo(event_id);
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
		// Set after the load call; the callback sets the same listener again on the view it finds.
		imageView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				showDetailInfo(event_id);
			}
		});

		TextView textView = (TextView) rowView.findViewById(R.id.event_title);
		textView.setText(events.getName());

		TextView event_biref = (TextView) rowView.findViewById(R.id.event_brief);
		event_biref.setText(events.getBrief());

		TextView event_time = (TextView) rowView.findViewById(R.id.event_time);
		event_time.setText(events.getDate_time());

		TextView distance = (TextView) rowView.findViewById(R.id.distance);
		// Distance is an int in meters: 0 hides the line, 4800 shows 4800米, and 5000 or more shows
		// the over-5-km text.
		if (events.getDistance() == 0)
		{
			distance.setVisibility(View.GONE);
		}
		else
		{
			distance.setVisibility(View.VISIBLE);
			if (events.getDistance() >= 5000)
			{
				distance.setText("距离: 大于5公里");
			}
			else
			{
				distance.setText("距离: " + events.getDistance() + "米");
			}

		}

		TextView event_addr = (TextView) rowView.findViewById(R.id.event_addr);
		event_addr.setText("地址: " + events.getAddress());
		
		rowView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				showDetailInfo(event_id);
			}
		});
		return rowView;
	}

	public void showDetailInfo(int event_id)
	{
		Intent itemintent = new Intent();
		// Put as an int extra under "event_id", so the receiving screen must read it as an int.
		itemintent.putExtra("event_id", event_id);
		itemintent.setClass(activity, EventsDetailActivity.class);
		activity.startActivity(itemintent);
	}
}
