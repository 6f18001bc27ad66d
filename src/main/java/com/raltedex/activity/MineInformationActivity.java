/*
 * Shows a two-tab screen, hosting FollowActivity and PersonCenter2 and switched by two radio
 * buttons, above a five-button bottom toolbar that opens other screens and a badge with the cart
 * count. onCreate binds the toolbar through initToolBar, builds the tab intents, wires the radio
 * buttons and two extra buttons, and then registers the tabs in setupIntent. The radio buttons
 * select tabs by the tags "1_TAB" and "2_TAB" given in setupIntent, so both places must agree. The
 * badge is redrawn from the application's cart list each time the activity starts.
 */
package com.raltedex.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.MyActivityManager;

public class MineInformationActivity extends TabActivity implements CompoundButton.OnCheckedChangeListener, android.view.View.OnClickListener{
	public RaltedexApplication raltedexApp;
	/**
	 * btn_attention selects the tab tagged "1_TAB" and btn_mine the one tagged "2_TAB"; each swaps
	 * both buttons' backgrounds so only the chosen one shows its _select drawable.
	 */
	private RadioButton btn_attention,btn_mine;
	private TabHost mTabHost;
	/**
	 * Launch intents for the two embedded tabs; onCreate creates them before setupIntent, which
	 * needs them.
	 */
	private Intent mAIntent;
	private Intent mBIntent;
	/**
	 * Bottom toolbar cells bound by initToolBar; onClick repaints all five, so initToolBar must
	 * have run before any toolbar click.
	 */
	private LinearLayout layout_tab_home;
	private LinearLayout layout_tab_youhuilist;
	private LinearLayout layout_tab_nearbydiscount;
	private LinearLayout layout_tab_frequenteddiscount;
	private LinearLayout layout_tab_more;
	/** 购物车数量 */
	private TextView shopcar_num;
	private Button tab_home;
	private Button tab_youhuilist;
	private Button tab_nearbydiscount;
	private Button tab_frequenteddiscount;
	private Button tab_more;
	private TextView information_more;
	private Button takephotos;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mine_information);		
		// Kept here because drawShopCarNum reads the cart through it on every start.
		raltedexApp = (RaltedexApplication) getApplication();
		// Runs before setupIntent so the toolbar views and listeners are ready before tab content
		// is attached.
		initToolBar();
		mAIntent = new Intent(this,FollowActivity.class);
		mBIntent = new Intent(this,PersonCenter2.class);
		
		btn_attention = (RadioButton) findViewById(R.id.radio_button1);
		btn_attention.setOnCheckedChangeListener(this);
		btn_mine = (RadioButton) findViewById(R.id.radio_button3);
		btn_mine.setOnCheckedChangeListener(this);
		information_more = (TextView) findViewById(R.id.information_more);
		information_more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MineInformationActivity.this, MineInformationMore.class);
				startActivity(intent);
			}
		});
		takephotos = (Button) findViewById(R.id.takephotos);
		takephotos.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MineInformationActivity.this, TakePhotos.class);
				startActivity(intent);
				
			}
		});
		//设置TAB页内容
		setupIntent();
	}		
	/**
	 * 初始化TAB页
	 */
	private void setupIntent() {
		// Assigned before the first buildTabSpec call, which reads this field and would otherwise
		// dereference null.
		this.mTabHost = getTabHost();
		TabHost localTabHost = this.mTabHost;
		localTabHost.addTab(buildTabSpec("1_TAB", R.string.zuire, R.drawable.ico_btn_left, this.mAIntent));
		localTabHost.addTab(buildTabSpec("2_TAB", R.string.fenlei, R.drawable.ico_btn_right, this.mBIntent));
		
	}
	
	/**
	 * Builds a spec that shows the string resLabel with the icon resIcon and hosts the activity
	 * started by content.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon, final Intent content) {
		return this.mTabHost.newTabSpec(tag).setIndicator(getString(resLabel), getResources().getDrawable(resIcon)).setContent(content);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the checked transition acts; the unchecked event that the other button fires falls
		// through with no change.
		switch (buttonView.getId()) {
		case R.id.radio_button1://最热
			if (isChecked) {
				btn_attention.setBackgroundResource(R.drawable.ico_btn_left_select);
				btn_mine.setBackgroundResource(R.drawable.ico_btn_right);
				// The tag must match the one given in setupIntent, or the tab does not switch.
				mTabHost.setCurrentTabByTag("1_TAB");
			}
			break;
		case R.id.radio_button3://分类
			if (isChecked) {
				btn_attention.setBackgroundResource(R.drawable.ico_btn_left);
				btn_mine.setBackgroundResource(R.drawable.ico_btn_right_select);
				mTabHost.setCurrentTabByTag("2_TAB");
			}
			break;
		}
	}
	
	@Override
	public void onClick(View view) {
		final int btn = view.getId();
		Intent itemintent = new Intent();
		// All five cells are reset to their plain drawables first, so only the clicked one ends up
		// highlighted.
		layout_tab_home.setBackgroundResource(R.drawable.tab_b_0);
		layout_tab_youhuilist.setBackgroundResource(R.drawable.tab_b_1);
		layout_tab_nearbydiscount.setBackgroundResource(R.drawable.tab_b_2);
		layout_tab_frequenteddiscount.setBackgroundResource(R.drawable.tab_b_3);
		layout_tab_more.setBackgroundResource(R.drawable.tab_b_4);
		if (btn == R.id.tab_home) {
			layout_tab_home.setBackgroundResource(R.drawable.tab_r_0);
			// 重要！
			itemintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// With FLAG_ACTIVITY_CLEAR_TOP, an existing HomeActivity in the task is brought
			// forward and the activities above it are finished, instead of a new copy being
			// stacked.
			itemintent.setClass(this, HomeActivity.class);
			startActivity(itemintent);
			MyActivityManager.getActivityManage().removeAllActivityExceptOne(HomeActivity.class);
		}
		else if( btn == R.id.tab_youhuilist){
			layout_tab_youhuilist.setBackgroundResource(R.drawable.tab_r_1);
			itemintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			itemintent.setClass(this, HotGoodsActivity.class);
			startActivity(itemintent);
			MyActivityManager.getActivityManage().removeAllActivityExceptOne(HotGoodsActivity.class);
		}else if (btn == R.id.tab_nearbydiscount) {
			layout_tab_nearbydiscount.setBackgroundResource(R.drawable.tab_r_2);
			itemintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			itemintent.setClass(this, MainActivity.class);
			startActivity(itemintent);
			MyActivityManager.getActivityManage().removeAllActivityExceptOne(MainActivity.class);
			
		} else if (btn == R.id.tab_frequenteddiscount ||btn ==R.id.shopcar_num) {
			layout_tab_frequenteddiscount.setBackgroundResource(R.drawable.tab_r_3);
			itemintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			itemintent.setClass(this, ShopCartActivity.class);
			startActivity(itemintent);
			MyActivityManager.getActivityManage().removeAllActivityExceptOne(ShopCartActivity.class);
			
		} else if (btn == R.id.tab_more) {
			layout_tab_more.setBackgroundResource(R.drawable.tab_r_4);
			itemintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// A user id of 0 opens MineActivity; any other id relaunches this activity itself.
			if(((RaltedexApplication)getApplication()).getUser_id() == 0){
				itemintent.setClass(this, MineActivity.class);
				startActivity(itemintent);
				MyActivityManager.getActivityManage().removeAllActivityExceptOne(MineActivity.class);
			}
			else{
				itemintent.setClass(this, MineInformationActivity.class);
				startActivity(itemintent);
				MyActivityManager.getActivityManage().removeAllActivityExceptOne(MineInformationActivity.class);
			}
		}
	}
	
	/**
	 * Sizes the badge text by the number of digits: a count of 7 gives size 12, 42 gives 10 and
	 * 150 gives 8, while 0 hides the badge.
	 */
	public void drawShopCarNum(){
		int cart_num = raltedexApp.getCartList().getCartNum();
		if(cart_num == 0){
			shopcar_num.setVisibility(View.GONE);
		}
		else {
			if(cart_num<10){
				shopcar_num.setTextSize(12);
			}
			else if(cart_num<100){
				shopcar_num.setTextSize(10);
			}
			else{
				shopcar_num.setTextSize(8);
			}
			// Visibility is set again because an earlier call with 0 items may have hidden the
			// badge.
			shopcar_num.setText(String.valueOf(cart_num));
			shopcar_num.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Runs after onCreate and after every onRestart, so the badge shows cart changes made on other
	 * screens.
	 */
	protected void onStart() {
		super.onStart();
		drawShopCarNum();
	}
	/**
	 * 改写onRestart()方法，当该Activity显示前调用
	 */
	protected void onRestart() {
		// Rebinds the toolbar views and listeners and restores the highlight on the more cell
		// after onClick may have moved it; onStart then follows and draws the badge again.
		super.onRestart();
		initToolBar();
		drawShopCarNum();
	};
	
	/**
	 * 初始化工具栏
	 */
	protected void initToolBar(){
		//购物车数量
		shopcar_num = (TextView) findViewById(R.id.shopcar_num);
		layout_tab_home = (LinearLayout) findViewById(R.id.layout_tab_home);
		layout_tab_youhuilist = (LinearLayout) findViewById(R.id.layout_tab_youhuilist);
		layout_tab_nearbydiscount = (LinearLayout) findViewById(R.id.layout_tab_nearbydiscount);
		layout_tab_frequenteddiscount = (LinearLayout) findViewById(R.id.layout_tab_frequenteddiscount);
		//更多
		layout_tab_more = (LinearLayout) findViewById(R.id.layout_tab_more);
		
		// All cells are reset to plain, and the end of this method highlights the more cell, since
		// this screen is reached from the more tab.
		layout_tab_home.setBackgroundResource(R.drawable.tab_b_0);
		layout_tab_youhuilist.setBackgroundResource(R.drawable.tab_b_1);
		layout_tab_nearbydiscount.setBackgroundResource(R.drawable.tab_b_2);
		layout_tab_frequenteddiscount.setBackgroundResource(R.drawable.tab_b_3);
		layout_tab_more.setBackgroundResource(R.drawable.tab_b_4);
		
		tab_home = (Button) findViewById(R.id.tab_home);
		tab_youhuilist = (Button) findViewById(R.id.tab_youhuilist);
		tab_nearbydiscount = (Button) findViewById(R.id.tab_nearbydiscount);
		tab_frequenteddiscount = (Button) findViewById(R.id.tab_frequenteddiscount);
		tab_more = (Button) findViewById(R.id.tab_more);
		
		tab_home.setOnClickListener(this);
		tab_youhuilist.setOnClickListener(this);
		tab_nearbydiscount.setOnClickListener(this);
		tab_frequenteddiscount.setOnClickListener(this);
		tab_more.setOnClickListener(this);
		// Wired to the same listener so the badge acts as a shortcut to the cart.
		shopcar_num.setOnClickListener(this);
		
		layout_tab_more.setBackgroundResource(R.drawable.tab_r_4);
	}
	
	
}
