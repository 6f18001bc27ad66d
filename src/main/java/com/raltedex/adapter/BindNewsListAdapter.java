/*
 * Fills a list with one row per news map, showing its title, and on a tap opens the news screen
 * with that map's title and content as extras.
 */
package com.raltedex.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raltedex.activity.BaseActivity;
import com.raltedex.activity.NewsShowActivity;
import com.raltedex.entity.FHashMap;
import com.raltedex.o2o.cqcsdz.R;

import java.util.List;

public class BindNewsListAdapter extends ArrayAdapter<FHashMap> {
	private BaseActivity activity;

	public BindNewsListAdapter(Activity activity, List<FHashMap> mymap,
			ListView list) {
		// Resource id 0 is passed because getView inflates its own row layout.
		super(activity, 0, mymap);
		// The caller must pass a BaseActivity, or this cast throws.
		this.activity = (BaseActivity) activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// Recycled rows are reused, so inflation happens only for new ones.
		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.listnews_item, null);
		}
		FHashMap news = getItem(position);

		TextView news_title = (TextView) rowView.findViewById(R.id.news_title);
		// Each map needs a non-null title, or toString throws.
		news_title.setText(news.get("title").toString());
		news_title.setTag(news);

		LinearLayout layout = (LinearLayout) rowView.findViewById(R.id.layout);
		// The tag carries the row's map so the shared listener knows which item was tapped.
		layout.setTag(news);
		layout.setOnClickListener(listener);

		return rowView;
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			FHashMap news = (FHashMap) v.getTag();
			Intent intent = new Intent();
			intent.putExtra("title", news.get("title").toString());
			intent.putExtra("content", news.get("content").toString());
			intent.setClass(activity,
					NewsShowActivity.class);
			// Brings an existing news screen forward instead of stacking another.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			activity.startActivity(intent);

		}
	};

}
