/*
 * Home screen that wires a city picker, a search-type chooser, a keyword search and a grid of
 * image shortcuts, each of which starts another activity. The chosen search type is kept in the
 * type field as an index into search_types, and the search button reads it to pick the target
 * activity and passes the typed text as an extra. The city button starts CityListActivity for a
 * result, and onActivityResult writes the returned city into raltedexApp and onto the button
 * label. All wiring happens once in onCreate, after setContentView, because every findViewById
 * lookup needs the main layout inflated first.
 */
package com.raltedex.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.RaltedexMessage;

public class MainActivity extends SendYouhuiBaseActivity
{
	private Button select_city_btn;
	private TextView search_type;
	private String key;
	/**
	 * Labels shown by SearchTypeAdapter. Their order must match the cases in the search button's
	 * switch, because the dialog's chosen position becomes type and drives both the label and the
	 * target activity.
	 */
	private String[] search_types = new String[] { "搜优惠","搜代金","搜团购","搜商家","搜活动","搜商品","搜分享" };
	/**
	 * Index into search_types chosen in the dialog. It starts at 0, so a search made before any
	 * choice goes to YouhuiListActivity.
	 */
	private int type = 0;
	LocationManager locationManager;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		tab_btn_index = R.id.tab_nearbydiscount;
		super.initToolBar();

		select_city_btn = (Button) findViewById(R.id.select_city_btn);
		// The "▼" suffix marks the label as a drop-down, and onActivityResult rebuilds it the same
		// way when the city changes.
		select_city_btn.setText(raltedexApp.getCurCityName() + "▼");
		select_city_btn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				// REORDER_TO_FRONT brings an existing CityListActivity instance forward instead of
				// stacking a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.setClass(MainActivity.this, CityListActivity.class);
				startActivityForResult(intent, 2);
			}
		});
		search_type = (TextView) findViewById(R.id.search_type);
		search_type.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				AlertDialog.Builder b = new AlertDialog.Builder(MainActivity.this);
				// Adapter positions equal indexes into search_types, so which is stored as type
				// directly. For example, tapping the fourth entry sets type to 3 and the label to
				// search_types[3] plus "▼".
				b.setAdapter(new SearchTypeAdapter(), new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						type = which;
						search_type.setText(search_types[which] + "▼");

					}
				});
				b.create().show();
			}
		});

		findViewById(R.id.daohan_search).setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The text is read at click time, so an empty box sends an empty key.
				String search_text = ((EditText) findViewById(R.id.daohan_search_text)).getText().toString();
				key = search_text;
				Intent intent = new Intent();
				// Each case sends the text under "key", except case 6, which sends it as "tag" to
				// TagsDetails. A type outside 0 to 6 would start nothing, but the dialog's seven
				// rows only yield 0 to 6.
				switch (type)
				{
				case 0:
					intent.setClass(MainActivity.this, YouhuiListActivity.class);
					intent.putExtra("key", key);
					startActivity(intent);
					break;

				case 1:
					intent.setClass(MainActivity.this, DaijinListActivity.class);
					intent.putExtra("key", key);
					startActivity(intent);
					break;
				case 2:
					intent.setClass(MainActivity.this, GoodsListActivity.class);
					intent.putExtra("key", key);
					startActivity(intent);
					break;
				case 3:
					intent.setClass(MainActivity.this, MerchantListActivity.class);
					intent.putExtra("key", key);
					startActivity(intent);
					break;
				case 4:
					intent.setClass(MainActivity.this, EventsActivity.class);
					intent.putExtra("key", key);
					startActivity(intent);
					break;
				case 5:
					intent.setClass(MainActivity.this, ECShopActivity.class);
					intent.putExtra("key", key);
					startActivity(intent);
					break;
				case 6:
					intent.setClass(MainActivity.this, TagsDetails.class);
					intent.putExtra("tag", key);
					startActivity(intent);
					break;

				}
			}
		});

		ImageView nearby_discount_btn = (ImageView) findViewById(R.id.ico_near);
		nearby_discount_btn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// No location fix yet
				if (raltedexApp.latitude == 0)
				{
					// While raltedexApp.latitude is exactly 0, NearbyDiscountActivity is held back
					// and the alert only asks the user to retry in a few seconds.
					RaltedexMessage raltedexMessage = new RaltedexMessage(MainActivity.this);
					raltedexMessage.alert("地址定位", "正在地址定位,请稍等几秒再试...");
				} else
				{
					Intent itemintent = new Intent();
					itemintent.setClass(MainActivity.this, NearbyDiscountActivity.class);
					startActivity(itemintent);
				}
			}
		});

		ImageView frequented_discount_btn = (ImageView) findViewById(R.id.ico_location);
		frequented_discount_btn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent itemintent = new Intent();
				itemintent.setClass(MainActivity.this, NearbyUserActivity.class);
				startActivity(itemintent);
			}
		});

		ImageView search_merchant_btn = (ImageView) findViewById(R.id.ico_store);
		search_merchant_btn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent itemintent = new Intent();
				// CateListActivity is opened from two shortcuts, which are told apart by the
				// "type" extra: 4 here and 2 for the search shortcut below.
				itemintent.setClass(MainActivity.this, CateListActivity.class); itemintent.putExtra("type", 4);
				startActivity(itemintent);
			}
		});

		ImageView search_discount_btn = (ImageView) findViewById(R.id.ico_search);
		search_discount_btn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent itemintent = new Intent();
				itemintent.setClass(MainActivity.this, CateListActivity.class);
				itemintent.putExtra("type", 2);
				startActivity(itemintent);
			}
		});
		ImageView djj_btn = (ImageView) findViewById(R.id.ico_djj);
		djj_btn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Unlike the search button's route to the same activity, this shortcut passes no
				// "key" extra.
				Intent itemintent = new Intent();
				itemintent.setClass(MainActivity.this, DaijinListActivity.class);
				startActivity(itemintent);
			}
		});

		ImageView scsp_btn = (ImageView) findViewById(R.id.ico_scsp);
		scsp_btn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent itemintent = new Intent();
				itemintent.setClass(MainActivity.this, ECShopActivity.class);
				startActivity(itemintent);
			}
		});
		ImageView hd_btn = (ImageView) findViewById(R.id.ico_hd);
		hd_btn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent itemintent = new Intent();
				itemintent.setClass(MainActivity.this, EventsActivity.class);
				startActivity(itemintent);
			}
		});

		ImageView tgsp_btn = (ImageView) findViewById(R.id.ico_tgsp);
		tgsp_btn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent itemintent = new Intent();
				itemintent.setClass(MainActivity.this, GoodsListActivity.class);
				startActivity(itemintent);
			}
		});

		ImageView camera_btn = (ImageView) findViewById(R.id.ico_camera);
		camera_btn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent itemintent = new Intent();
				itemintent.setClass(MainActivity.this, TakePhotos.class);
				startActivity(itemintent);
			}

		});

	}

	/**
	 * Feeds the search-type dialog. getItem returns the label, getItemId returns the position, and
	 * getView builds a new black TextView of size 25 for each row without using convertView.
	 */
	public class SearchTypeAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return search_types.length;
		}

		@Override
		public Object getItem(int position)
		{
			return search_types[position];
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			TextView tv = new TextView(MainActivity.this);
			tv.setText(search_types[position]);
			tv.setTextColor(android.graphics.Color.BLACK);
			tv.setTextSize(25f);
			return tv;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only resultCode 1 is treated as a city choice, whatever the request code. A missing
		// city_id reads as 0 and is ignored, and re-picking the current city changes nothing. For
		// example, a returned city_id of 5 while the current id is 3 stores 5 and relabels the
		// button with city_name.
		if (resultCode == 1)
		{
			int city_id = data.getIntExtra("city_id", 0);
			if (city_id > 0 && city_id != raltedexApp.getCurCityId())
			{
				raltedexApp.setCurCityId(city_id);
				select_city_btn.setText(data.getStringExtra("city_name") + "▼");
			}
		}
		// The base class still sees every result after the city handling.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onStart()
	{
		// onStart, onPause and onResume only forward to the base class.
		super.onStart();
	}

	@Override
	protected void onPause()
	{

		super.onPause();
	}

	@Override
	protected void onResume()
	{

		super.onResume();
	}

}
