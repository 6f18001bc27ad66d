/*
 * Binds delivery addresses to rows showing consignee, address lines, postcode and phone, with a
 * check mark on the address whose id matches select_id. One shared click listener decides what
 * each tap does. When no_select_return is set, or the edit title is tapped, the address opens in
 * AddAddrActivity for editing. Otherwise a tap on the row body returns the address to the calling
 * activity and closes it.
 */
package com.raltedex.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raltedex.activity.AddAddrActivity;
import com.raltedex.entity.DeliveryAddr;
import com.raltedex.o2o.cqcsdz.R;

import java.util.List;

public class BindAddressListAdapter extends ArrayAdapter<DeliveryAddr> {
	/**
	 * Used both as the request code when starting AddAddrActivity and as the result code when an
	 * address is picked.
	 */
	protected static final int ADDR_ID_RESULT = 1;
	private Activity activity;
	/**
	 * Id of the currently chosen address; it is compared case-insensitively against each row's id,
	 * so it must not be null.
	 */
	public String select_id;
	private boolean no_select_return;
	public BindAddressListAdapter(Activity activity,
			List<DeliveryAddr> addrList,ListView list, String id,boolean no_select_return) {
		super(activity, 0, addrList);
		this.activity = activity;
		select_id = id;
		this.no_select_return = no_select_return;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		if (rowView == null) {
			// Get a new instance of the row layout view
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.addressitem, null);
		}

		DeliveryAddr addr = getItem(position);

		TextView name = (TextView)rowView.findViewById(R.id.name);
		name.setText(addr.getConsignee());

		TextView delivery = (TextView)rowView.findViewById(R.id.delivery);
		delivery.setText(addr.getDelivery());

		TextView delivery_detail = (TextView)rowView.findViewById(R.id.delivery_detail);
		delivery_detail.setText(addr.getDelivery_detail());

		TextView postcode = (TextView)rowView.findViewById(R.id.postcode);
		postcode.setText(addr.getPostcode());

		TextView phone = (TextView)rowView.findViewById(R.id.phone);
		phone.setText(addr.getPhone());

		TextView edit_add_title = (TextView)rowView.findViewById(R.id.edit_add_title);
		edit_add_title.setOnClickListener(listener);
		// The address is stored as the tag on both clickable views so the single listener can tell
		// which row was tapped.
		edit_add_title.setTag(addr);

		LinearLayout addr_layout = (LinearLayout)rowView.findViewById(R.id.addr_layout);
		addr_layout.setOnClickListener(listener);
		addr_layout.setTag(addr);

		ImageView addr_ok = (ImageView)rowView.findViewById(R.id.addr_ok);
		if(select_id.equalsIgnoreCase(addr.getId()))
		{
			addr_ok.setVisibility(View.VISIBLE);
		}
		else
		{
			addr_ok.setVisibility(View.GONE);
		}
		return rowView;
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The edit title always opens the editor; the row body does too when no_select_return
			// is true, so picking an address is only possible when it is false.
			if(no_select_return || v.getId() == R.id.edit_add_title)
			{
				Intent itemintent = new Intent();
				itemintent.setClass(activity,AddAddrActivity.class);
				// The address is passed as its toString form under DeliveryAddrJson, the same key
				// used when a picked address is returned.
				itemintent.putExtra("DeliveryAddrJson", ((DeliveryAddr)v.getTag()).toString());
				activity.startActivityForResult(itemintent, ADDR_ID_RESULT);
			}
			else if(v.getId() == R.id.addr_layout)
			{
				Intent intent = new Intent();
				intent.putExtra("DeliveryAddrJson", ((DeliveryAddr)v.getTag()).toString());
				activity.setResult(ADDR_ID_RESULT,intent);
				activity.finish();
			}
		}
	};

}
