/*
 * A screen that shows three list activities (ShareList, ShareListNew, ZhanShiList) as tabs of a
 * TabHost. Three radio buttons switch between the tabs and repaint their own segment backgrounds.
 * A five-button bottom toolbar starts other top-level activities, each with a reorder-to-front
 * intent followed by a MyActivityManager call. onCreate wires the toolbar first, then the tabs,
 * and opens the second tab when the launching intent carries an "is_new" extra. The cart badge is
 * redrawn from the application's cart list in onStart and again after a restart.
 */
package com.raltedex.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.MyActivityManager;

/**
 * Radio check changes arrive in onCheckedChanged and toolbar clicks in onClick, while the search
 * button uses its own anonymous listener.
 */
public class HotGoodsActivity extends TabActivity implements CompoundButton.OnCheckedChangeListener,
		View.OnClickListener {

	private RadioButton btn_hot;
	private RadioButton btn_new;
	private RadioButton btn_classify;
	private ImageButton search;
	/**
	 * Shared application object, read for the cart count in drawShopCarNum and for the user id in
	 * the last toolbar branch.
	 */
	public RaltedexApplication raltedexApp;

	/**
	 * These three intents must be assigned before setupIntent runs, because buildTabSpec uses each
	 * one as a tab's content.
	 */
	private Intent mAIntent;
	private Intent mBIntent;
	private Intent mCIntent;
	private TabHost mTabHost;

	private TextView shopcar_num;
	// 底部工具栏
	private LinearLayout layout_tab_home;
	private LinearLayout layout_tab_youhuilist;
	private LinearLayout layout_tab_nearbydiscount;
	private LinearLayout layout_tab_frequenteddiscount;
	private LinearLayout layout_tab_more;

	private Button tab_home;
	private Button tab_youhuilist;
	private Button tab_nearbydiscount;
	private Button tab_frequenteddiscount;
	private Button tab_more;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hot_goods);
		raltedexApp = (RaltedexApplication) this.getApplication();

		// Runs before the tabs are built so that shopcar_num and the toolbar views exist by the
		// time onStart calls drawShopCarNum.
		initToolBar();
		// 绑定tab
		mAIntent = new Intent(this, ShareList.class);
		mBIntent = new Intent(this, ShareListNew.class);
		mCIntent = new Intent(this, ZhanShiList.class);
		Intent aIntent = getIntent();

		btn_hot = (RadioButton) findViewById(R.id.radio_button1);
		btn_hot.setOnCheckedChangeListener(this);
		btn_new = (RadioButton) findViewById(R.id.radio_button2);
		btn_new.setOnCheckedChangeListener(this);
		btn_classify = (RadioButton) findViewById(R.id.radio_button3);
		btn_classify.setOnCheckedChangeListener(this);
		search = (ImageButton) findViewById(R.id.search);
		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(HotGoodsActivity.this, SearchShareActivity.class);
				startActivity(intent);
			}
		});

		// Must come before the "is_new" check, since mTabHost is only assigned inside setupIntent.
		setupIntent();

		// Only the extra's presence is tested, not its value; the backgrounds are set by hand here
		// because no radio button is checked, so onCheckedChanged does not run.
		if (aIntent.getStringExtra("is_new") != null) {
			btn_hot.setBackgroundResource(R.drawable.ico_btn_left);
			btn_new.setBackgroundResource(R.drawable.ico_btn_center_select);
			btn_classify.setBackgroundResource(R.drawable.ico_btn_right);
			mTabHost.setCurrentTabByTag("2_TAB");
		}
	}

	private void setupIntent() {
		this.mTabHost = getTabHost();

		// Tabs are added in order "1_TAB", "2_TAB", "3_TAB", and these tags are the keys later
		// passed to setCurrentTabByTag.
		TabHost localTabHost = this.mTabHost;
		localTabHost.addTab(buildTabSpec("1_TAB", R.string.zuire, R.drawable.ico_btn_left, mAIntent));
		localTabHost.addTab(buildTabSpec("2_TAB", R.string.zuixin, R.drawable.ico_btn_center, mBIntent));
		localTabHost.addTab(buildTabSpec("3_TAB", R.string.fenlei, R.drawable.ico_btn_right, mCIntent));
	}

	/**
	 * Resolves the label and icon resource ids into a string and a drawable for the indicator, and
	 * attaches the given intent as the tab body.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon, final Intent content) {
		return this.mTabHost.newTabSpec(tag).setIndicator(getString(resLabel), getResources().getDrawable(resIcon)).setContent(content);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// A button that loses its check also calls this method, so only the newly checked one is
		// handled; it sets all three backgrounds at once, leaving exactly one with the _select
		// drawable.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.radio_button1:
				btn_hot.setBackgroundResource(R.drawable.ico_btn_left_select);
				btn_new.setBackgroundResource(R.drawable.ico_btn_center);
				btn_classify.setBackgroundResource(R.drawable.ico_btn_right);
				this.mTabHost.setCurrentTabByTag("1_TAB");
				break;
			case R.id.radio_button2:
				btn_hot.setBackgroundResource(R.drawable.ico_btn_left);
				btn_new.setBackgroundResource(R.drawable.ico_btn_center_select);
				btn_classify.setBackgroundResource(R.drawable.ico_btn_right);
				this.mTabHost.setCurrentTabByTag("2_TAB");
				break;
			case R.id.radio_button3:
				btn_hot.setBackgroundResource(R.drawable.ico_btn_left);
				btn_new.setBackgroundResource(R.drawable.ico_btn_center);
				btn_classify.setBackgroundResource(R.drawable.ico_btn_right_select);
				this.mTabHost.setCurrentTabByTag("3_TAB");
				break;
			}
		}
	}

	@Override
	public void onClick(View view) {

		int btn = view.getId();
		Intent itemintent = new Intent();
		// Every toolbar entry is first reset to its plain tab_b_ drawable, so only the branch
		// below repaints one entry with its tab_r_ highlight.
		layout_tab_home.setBackgroundResource(R.drawable.tab_b_0);
		layout_tab_youhuilist.setBackgroundResource(R.drawable.tab_b_1);
		layout_tab_nearbydiscount.setBackgroundResource(R.drawable.tab_b_2);
		layout_tab_frequenteddiscount.setBackgroundResource(R.drawable.tab_b_3);
		layout_tab_more.setBackgroundResource(R.drawable.tab_b_4);

		if (btn == R.id.tab_home) {
			layout_tab_home.setBackgroundResource(R.drawable.tab_r_0);
			// FLAG_ACTIVITY_REORDER_TO_FRONT lets an existing instance of the target be brought
			// forward rather than stacked again; every branch then calls
			// removeAllActivityExceptOne with that same target class.
			itemintent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			itemintent.setClass(this, HomeActivity.class);
			startActivity(itemintent);
			MyActivityManager.getActivityManage().removeAllActivityExceptOne(HomeActivity.class);
		} else if (btn == R.id.tab_youhuilist) {
			layout_tab_youhuilist.setBackgroundResource(R.drawable.tab_r_1);
			itemintent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			itemintent.setClass(this, HotGoodsActivity.class);
			startActivity(itemintent);
			MyActivityManager.getActivityManage().removeAllActivityExceptOne(HotGoodsActivity.class);
		} else if (btn == R.id.tab_nearbydiscount) {
			layout_tab_nearbydiscount.setBackgroundResource(R.drawable.tab_r_2);
			itemintent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			itemintent.setClass(this, MainActivity.class);
			startActivity(itemintent);
			MyActivityManager.getActivityManage().removeAllActivityExceptOne(MainActivity.class);
		} else if (btn == R.id.tab_frequenteddiscount || btn == R.id.shopcar_num) {
			layout_tab_frequenteddiscount.setBackgroundResource(R.drawable.tab_r_3);
			itemintent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			itemintent.setClass(this, ShopCartActivity.class);
			startActivity(itemintent);
			MyActivityManager.getActivityManage().removeAllActivityExceptOne(ShopCartActivity.class);
		} else if (btn == R.id.tab_more) {
			layout_tab_more.setBackgroundResource(R.drawable.tab_r_4);				
			itemintent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			// A user id of 0 selects MineActivity; any other value selects
			// MineInformationActivity.
			if (raltedexApp.getUser_id() == 0) {
				itemintent.setClass(this, MineActivity.class);
				startActivity(itemintent);
				MyActivityManager.getActivityManage().removeAllActivityExceptOne(MineActivity.class);
			} else {
				itemintent.setClass(this, MineInformationActivity.class);
				startActivity(itemintent);
				MyActivityManager.getActivityManage().removeAllActivityExceptOne(MineInformationActivity.class);
			}
		}

	}
	
	/**
	 * A count of 0 hides the badge; otherwise the text shrinks as digits grow, e.g. 7 gives size
	 * 12, 42 gives 10 and 150 gives 8, and a negative count falls into the first case, size 12.
	 */
	public void drawShopCarNum() {
		int i = raltedexApp.getCartList().getCartNum();
		if (i == 0) {
			shopcar_num.setVisibility(View.GONE);
		} else {
			if (i < 10) {
				shopcar_num.setTextSize(12);
			} else if (i < 100) {
				shopcar_num.setTextSize(10);
			} else {
				shopcar_num.setTextSize(8);
			}
			shopcar_num.setText(String.valueOf(i));
			shopcar_num.setVisibility(View.VISIBLE);
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		drawShopCarNum();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Re-running initToolBar restores the default highlight after a toolbar click repainted
		// it; because onStart follows onRestart, the badge is drawn twice on a restart.
		initToolBar();
		drawShopCarNum();
	}
	
	protected void initToolBar(){
		shopcar_num = (TextView) this.findViewById(R.id.shopcar_num);

		layout_tab_home = (LinearLayout) this.findViewById(R.id.layout_tab_home);
		layout_tab_youhuilist = (LinearLayout) this.findViewById(R.id.layout_tab_youhuilist);
		layout_tab_nearbydiscount = (LinearLayout) this.findViewById(R.id.layout_tab_nearbydiscount);
		layout_tab_frequenteddiscount = (LinearLayout) this.findViewById(R.id.layout_tab_frequenteddiscount);
		layout_tab_more = (LinearLayout) this.findViewById(R.id.layout_tab_more);

		layout_tab_home.setBackgroundResource(R.drawable.tab_b_0);
		layout_tab_youhuilist.setBackgroundResource(R.drawable.tab_b_1);
		layout_tab_nearbydiscount.setBackgroundResource(R.drawable.tab_b_2);
		layout_tab_frequenteddiscount.setBackgroundResource(R.drawable.tab_b_3);
		layout_tab_more.setBackgroundResource(R.drawable.tab_b_4);

		tab_home = (Button) this.findViewById(R.id.tab_home);
		tab_youhuilist = (Button) this.findViewById(R.id.tab_youhuilist);
		tab_nearbydiscount = (Button) this.findViewById(R.id.tab_nearbydiscount);
		tab_frequenteddiscount = (Button) this.findViewById(R.id.tab_frequenteddiscount);
		tab_more = (Button) this.findViewById(R.id.tab_more);

		tab_home.setOnClickListener(this);
		tab_youhuilist.setOnClickListener(this);
		tab_nearbydiscount.setOnClickListener(this);
		tab_frequenteddiscount.setOnClickListener(this);
		tab_more.setOnClickListener(this);
		shopcar_num.setOnClickListener(this);

		// Overrides the tab_b_1 set above, so by default the second entry, the one that starts
		// this activity, shows as selected.
		layout_tab_youhuilist.setBackgroundResource(R.drawable.tab_r_1);
	}

}
