/*
 * Shows the configured cities as tappable rows and returns the chosen one to the calling activity.
 * onCreate copies the city list from the app's system config, inflates one row per city, and
 * stores each City in its row's tag. Tapping a row sends that city's id and name back with result
 * code 1, then closes the screen.
 */
package com.raltedex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltedex.entity.City;
import com.raltedex.o2o.cqcsdz.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统支持的城市列表
 * 
 */
public class CityListActivity extends BaseActivity {
	private List<City> new_city_list;
	private LinearLayout city_list;

	private boolean is_merchant;
	private boolean select_result;

	private int city_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_list);

		// 设置标题
		TextView header_text = (TextView) findViewById(R.id.header_text);
		// The title shows the currently selected city's name, not a fixed caption.
		header_text.setText(raltedexApp.getCurCityName());

		// 返回按钮
		Button back_btn = (Button) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CityListActivity.this.finish();
			}
		});

		city_list = (LinearLayout) findViewById(R.id.city_list);
		new_city_list = new ArrayList<City>();

		new_city_list.addAll(raltedexApp.getSysCfg().getCity_list());

		// 将城市添加到列表里面
		for (int i = 0; i < new_city_list.size(); i++) {
			City city = new_city_list.get(i);
			// With a null parent, the layout_* attributes on the root of city_item are ignored
			// when the row is inflated.
			View rowView = getLayoutInflater().inflate(R.layout.city_item, null);
			// The tag lets the click handler find the row's City without capturing the loop
			// variable.
			rowView.setTag(city);

			TextView cate_name = (TextView) rowView.findViewById(R.id.city_name);
			cate_name.setText(city.getName());

			ImageView ico_more = (ImageView) rowView.findViewById(R.id.ico_more);
			if (select_result) {
				ico_more.setVisibility(View.GONE);
			}

			// 添加事件
			rowView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					City city = (City) v.getTag();
					Intent intent = new Intent();
					intent.putExtra("city_id", city.getId());
					intent.putExtra("city_name", city.getName());
					// The result code is 1, not RESULT_OK (which is -1), so callers must test for
					// 1. The back button finishes without setting any result.
					setResult(1, intent);
					CityListActivity.this.finish();
				}
			});

			city_list.addView(rowView);
		}
	}
}
