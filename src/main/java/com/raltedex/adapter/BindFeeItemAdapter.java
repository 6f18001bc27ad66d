/*
 * Adapts a list of fee maps to rows that show each entry's item and value keys as text. Positions
 * map directly to list indexes and to item ids.
 */
package com.raltedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raltedex.entity.FHashMap;
import com.raltedex.o2o.cqcsdz.R;

import java.util.List;

/**
 * 费用明细（feeinfo）：每项为 item 名称、value 金额
 */
public class BindFeeItemAdapter extends BaseAdapter {
	private List<FHashMap> feeinfolist;
	private LayoutInflater mInflater;

	public BindFeeItemAdapter(Context context, List<FHashMap> feeinfolist) {
		this.feeinfolist = feeinfolist;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return feeinfolist.size();
	}

	@Override
	public Object getItem(int position) {
		return feeinfolist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// Reuses a recycled row when the list view offers one, and inflates orderfreeitem only
		// otherwise.
		if (rowView == null) {
			rowView = mInflater.inflate(R.layout.orderfreeitem, parent, false);
		}
		FHashMap fee = feeinfolist.get(position);
		TextView fee_item = (TextView) rowView.findViewById(R.id.fee_item);
		TextView fee_value = (TextView) rowView.findViewById(R.id.fee_value);
		fee_item.setText(valueOf(fee, "item"));
		fee_value.setText(valueOf(fee, "value"));
		return rowView;
	}

	/**
	 * A missing key gives an empty string instead of null. Any other value is shown through
	 * toString, so numeric amounts display too.
	 */
	private String valueOf(FHashMap fee, String key) {
		Object v = fee.get(key);
		return v == null ? "" : v.toString();
	}
}
