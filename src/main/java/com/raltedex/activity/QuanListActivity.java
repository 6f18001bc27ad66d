/*
 * Builds a list screen of business areas: a synthetic first row with id 0 and the configured area
 * list from raltedexApp's system config. onCreate reads the launch extras, then inflates one row
 * view per entry into a LinearLayout. Each row's click handler either opens MerchantListActivity
 * or YouhuiListActivity with the chosen area, or returns its id to the caller with result code 2,
 * then finishes.
 */
package com.raltedex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltedex.entity.Quan;
import com.raltedex.o2o.cqcsdz.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 商圈列表
 * 
 */
public class QuanListActivity extends BaseActivity {

	/**
	 * When true, tapping a row returns the picked id instead of opening a list screen.
	 */
	private boolean select_result;
	private int quan_id;
	private boolean is_merchant;
	private String key;
	private LinearLayout quan_list;
	private List<Quan> new_quan_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quan_list);

		Intent intent = getIntent();
		if (intent != null) {
			select_result = intent.getBooleanExtra("select_result", false);
			quan_id = intent.getIntExtra("quan_id", 0);
			is_merchant = intent.getBooleanExtra("is_merchant", false);
			key = intent.getStringExtra("key");

			TextView header_text = (TextView) findViewById(R.id.header_text);
			// The header is only set when an intent exists; a missing quan_id extra reads as 0.
			header_text.setText(raltedexApp.getQuanName(quan_id));
		}

		Button backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}

		});

		quan_list = (LinearLayout) findViewById(R.id.quan_list);

		new_quan_list = new ArrayList<Quan>();
		// The id-0 entry always comes first, so the list has at least one row even if the
		// configured list is empty.
		Quan tmpq = new Quan();
		tmpq.setId(0);
		tmpq.setName("全部商圈");
		new_quan_list.add(tmpq);
		new_quan_list.addAll(raltedexApp.getSysCfg().getQuan_list());

		for (int i = 0; i < new_quan_list.size(); i++) {
			Quan quan = new_quan_list.get(i);
			View rowView = this.getLayoutInflater().inflate(R.layout.quan_item, null);
			// The tag carries the row's Quan, so the click handler reads the entry from the
			// clicked view.
			rowView.setTag(quan);
			TextView cate_name = (TextView) rowView.findViewById(R.id.quan_name);
			cate_name.setText(quan.getName());

			ImageView ico_more = (ImageView) rowView.findViewById(R.id.ico_more);
			if (select_result) {
				ico_more.setVisibility(View.GONE);
			}

			rowView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Quan quan = (Quan) v.getTag();

					if (!select_result) {
						Intent intent = new Intent();
						intent.putExtra("quan_id", quan.getId());
						intent.putExtra("cate_id", 0);
						intent.putExtra("quan_name", quan.getName());
						intent.putExtra("city_id", raltedexApp.getSysCfg().getCity_id());
						intent.putExtra("key", key);
						if (is_merchant) {
							intent.setClass(QuanListActivity.this, MerchantListActivity.class);
						} else {
							intent.setClass(QuanListActivity.this, YouhuiListActivity.class);
						}

						startActivity(intent);

					} else {
						Intent intent = new Intent();
						intent.putExtra("quan_id", quan.getId());
						// The caller receives only quan_id, not the name.
						setResult(2, intent);

					}

					// Finishing in both branches removes this screen from the back stack.
					finish();
				}
			});

			quan_list.addView(rowView);
		}
	}
}
