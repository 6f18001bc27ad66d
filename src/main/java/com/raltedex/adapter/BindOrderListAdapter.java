/*
 * Shows the user's orders, one row each with the serial, total, item count, date and status, plus
 * a nested list of that order's goods. The nested goods rows are built eagerly with
 * BindOrderGoodsListAdapter and added to the row's goods_list layout. Tapping any order field or
 * the details area opens MyOrderDetailActivity for a result, passing the order id.
 */
package com.raltedex.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltedex.activity.MyOrderDetailActivity;
import com.raltedex.entity.Order;
import com.raltedex.o2o.cqcsdz.R;

import java.util.List;

public class BindOrderListAdapter extends ArrayAdapter<Order> {
	
	private Activity activity;
	/**
	 * Request code for startActivityForResult, so the host activity's onActivityResult receives 1
	 * when the detail screen returns.
	 */
	protected static final int ADDR_ID_RESULT = 1;
	/**
	 * Replaced on every getView call, so it only ever holds the goods adapter of the most recently
	 * bound row.
	 */
	private BindOrderGoodsListAdapter adapter;
	private float density;
	public BindOrderListAdapter(Activity activity,List<Order> orderList,ListView list,float density)
	{
		super(activity,0,orderList);
		this.activity = activity;
		this.density = density;
	}
	
	@Override
	public View getView(int position,View convertView,ViewGroup parent)
	{
		View rowView = convertView;
		
		if(rowView == null)
		{
			rowView = activity.getLayoutInflater().inflate(R.layout.my_order_item, null);
		}
		
		Order order = getItem(position);
		
		TextView order_code = (TextView) rowView.findViewById(R.id.order_code);
		order_code.setText(order.getSn());
		order_code.setTag(order);
		order_code.setOnClickListener(listener);
		
		TextView order_price = (TextView) rowView.findViewById(R.id.order_price);
		order_price.setText(order.getTotal_money_format());
		order_price.setTag(order);
		order_price.setOnClickListener(listener);
		
		TextView order_num = (TextView) rowView.findViewById(R.id.order_num);
		// Wraps the count in a fixed phrase, e.g. num 3 is shown as "共有3件商品".
		order_num.setText("共有"+String.valueOf(order.getNum())+"件商品");
		order_num.setTag(order);
		order_num.setOnClickListener(listener);
		
		TextView order_date = (TextView) rowView.findViewById(R.id.order_date);
		order_date.setText(order.getCreate_time_format());
		order_date.setTag(order);
		order_date.setOnClickListener(listener);
		
		TextView order_status = (TextView) rowView.findViewById(R.id.order_status);
		order_status.setText(order.getStatus());
		order_status.setTag(order);
		order_status.setOnClickListener(listener);
		

		LinearLayout order_goods_list = (LinearLayout) rowView.findViewById(R.id.goods_list);
		// A new goods adapter is made per row and given this row's goods_list, so image callbacks
		// search only this row's container.
		adapter = new BindOrderGoodsListAdapter(activity,order.getOrderGoods(),order_goods_list);
		// Clears goods left over from a recycled row before adding the current order's goods.
		// Without it, the previous order's goods would remain above the new ones.
		order_goods_list.removeAllViewsInLayout();
		for (int i = 0; i < adapter.getCount() ;i++)
		{
			// Each goods row is freshly inflated (null convertView) and inserted at index i,
			// keeping the order of getOrderGoods.
			View v = adapter.getView(i, null, null);
			order_goods_list.addView(v, i);
		}
		
		RelativeLayout order_details = (RelativeLayout) rowView.findViewById(R.id.order_details);
		order_details.setTag(order);
		order_details.setOnClickListener(listener);
		
		return rowView;
	}
	
	
	 /**
	  * Every tagged view in the row shares this listener, which reads the Order back from the
	  * clicked view's tag.
	  */
	 private OnClickListener listener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			Intent itemintent = new Intent();
    		itemintent.setClass(activity,MyOrderDetailActivity.class);
    		// Passes the order's id, not its serial, under the "id" extra.
    		itemintent.putExtra("id",((Order)v.getTag()).getId());
    		activity.startActivityForResult(itemintent, ADDR_ID_RESULT);
		}
		 
	 };
	

}
