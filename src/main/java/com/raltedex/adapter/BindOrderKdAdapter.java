/*
 * Shows a list of FHashMap entries, each as a row with the "time" value and the "context" value
 * from the my_order_kd_item layout.
 */
package com.raltedex.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.raltedex.entity.FHashMap;
import com.raltedex.o2o.cqcsdz.R;

import java.util.List;

public class BindOrderKdAdapter extends ArrayAdapter<FHashMap>{

	private Activity activity;
	public BindOrderKdAdapter(Activity activity,List<FHashMap> dataList){
		super(activity,0,dataList);
		this.activity = activity;
	}
	
	@Override
	public View getView(int position,View convertView,ViewGroup parent){
		View rowView = convertView;
		if(rowView ==null){
			rowView = activity.getLayoutInflater().inflate(R.layout.my_order_kd_item, null);
		}
		FHashMap data = this.getItem(position);
		
		TextView name = (TextView)rowView.findViewById(R.id.myorder_kd_time); 
		// Each map must hold non-null "time" and "context" entries, because toString is called
		// directly on what get returns.
		name.setText(data.get("time").toString());
		
		TextView delivery = (TextView)rowView.findViewById(R.id.myorder_kd_context);
		delivery.setText(data.get("context").toString());
		
		return rowView;
	}
	
}
