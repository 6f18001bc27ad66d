/*
 * Base activity for screens that share a five-tab bottom bar plus a cart-count badge. A subclass
 * sets its layout, optionally sets tab_btn_index, then calls initToolBar, which finds the views,
 * paints every tab in its plain background and highlights the chosen one. Taps go to onClick,
 * which re-highlights, brings the target screen forward and asks MyActivityManager to drop the
 * others. The badge is redrawn by drawShopCarNum on every start and restart.
 */
package com.raltedex.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.MyActivityManager;

/**
 * 底部工具栏初始化
 **/
public class TabBaseActivity extends BaseActivity implements View.OnClickListener {
	private Button tab_home;
	private Button tab_youhuilist;
	private Button tab_nearbydiscount;
	private Button tab_frequenteddiscount;
	private Button tab_more;
	private LinearLayout layout_tab_home;
	private LinearLayout layout_tab_youhuilist;
	private LinearLayout layout_tab_nearbydiscount;
	private LinearLayout layout_tab_frequenteddiscount;
	private LinearLayout layout_tab_more;
	private TextView shopcar_num;
	/**
	 * View id of the tab button to highlight; it defaults to home, so subclasses for other tabs
	 * must change it before initToolBar runs.
	 */
	protected int tab_btn_index = R.id.tab_home;

	/**
	 * Must run after setContentView and before onStart, because drawShopCarNum uses shopcar_num,
	 * which is only assigned here.
	 */
	protected void initToolBar() {
		shopcar_num = (TextView) findViewById(R.id.shopcar_num);
		layout_tab_home = (LinearLayout) findViewById(R.id.layout_tab_home);
		layout_tab_youhuilist = (LinearLayout) findViewById(R.id.layout_tab_youhuilist);
		layout_tab_nearbydiscount = (LinearLayout) findViewById(R.id.layout_tab_nearbydiscount);
		layout_tab_frequenteddiscount = (LinearLayout) findViewById(R.id.layout_tab_frequenteddiscount);
		layout_tab_more = (LinearLayout) findViewById(R.id.layout_tab_more);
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

		// One listener serves all buttons plus the badge; onClick tells them apart by view id.
		tab_home.setOnClickListener(this);
		tab_youhuilist.setOnClickListener(this);
		tab_nearbydiscount.setOnClickListener(this);
		tab_frequenteddiscount.setOnClickListener(this);
		tab_more.setOnClickListener(this);
		shopcar_num.setOnClickListener(this);

		// If tab_btn_index matches none of the five ids, every tab keeps its plain background.
		if (tab_btn_index == R.id.tab_home) {
			layout_tab_home.setBackgroundResource(R.drawable.tab_r_0);
		} else if (tab_btn_index == R.id.tab_youhuilist) {
			layout_tab_youhuilist.setBackgroundResource(R.drawable.tab_r_1);
		} else if (tab_btn_index == R.id.tab_nearbydiscount) {
			layout_tab_nearbydiscount.setBackgroundResource(R.drawable.tab_r_2);
		} else if (tab_btn_index == R.id.tab_frequenteddiscount) {
			layout_tab_frequenteddiscount
					.setBackgroundResource(R.drawable.tab_r_3);
		} else if (tab_btn_index == R.id.tab_more) {
			layout_tab_more.setBackgroundResource(R.drawable.tab_r_4);
		}
	}

	@Override
	public void onClick(View view) {
		int btn = view.getId();

		Intent itemintent;

		itemintent = new Intent();

		// Every tab is reset first, so at most one tab stays highlighted after the branch below.
		layout_tab_home.setBackgroundResource(R.drawable.tab_b_0);
		layout_tab_youhuilist.setBackgroundResource(R.drawable.tab_b_1);
		layout_tab_nearbydiscount.setBackgroundResource(R.drawable.tab_b_2);
		layout_tab_frequenteddiscount.setBackgroundResource(R.drawable.tab_b_3);
		layout_tab_more.setBackgroundResource(R.drawable.tab_b_4);

		// REORDER_TO_FRONT brings an already running instance of the target class forward instead
		// of stacking a new one.
		itemintent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		if (btn == R.id.tab_home) {
			layout_tab_home.setBackgroundResource(R.drawable.tab_r_0);
			itemintent.setClass(this, HomeActivity.class);
			this.startActivity(itemintent);
			// The cleanup call comes after startActivity and keeps only the target class.
			MyActivityManager.getActivityManage()
					.removeAllActivityExceptOne(HomeActivity.class);
		} else if (btn == R.id.tab_youhuilist) {
			layout_tab_youhuilist.setBackgroundResource(R.drawable.tab_r_1);
			itemintent.setClass(this, HotGoodsActivity.class);
			this.startActivity(itemintent);
			MyActivityManager.getActivityManage()
					.removeAllActivityExceptOne(HotGoodsActivity.class);
		} else if (btn == R.id.tab_nearbydiscount) {
			layout_tab_nearbydiscount.setBackgroundResource(R.drawable.tab_r_2);

			itemintent.setClass(this, MainActivity.class);
			this.startActivity(itemintent);
			MyActivityManager.getActivityManage()
					.removeAllActivityExceptOne(MainActivity.class);
		} else if (btn == R.id.tab_frequenteddiscount || btn == R.id.shopcar_num) {
			layout_tab_frequenteddiscount
					.setBackgroundResource(R.drawable.tab_r_3);
			itemintent.setClass(this, ShopCartActivity.class);
			this.startActivity(itemintent);
			MyActivityManager.getActivityManage()
					.removeAllActivityExceptOne(ShopCartActivity.class);
		} else if (btn == R.id.tab_more) {
			layout_tab_more.setBackgroundResource(R.drawable.tab_r_4);
			// A user id of 0 opens MineActivity; any other id opens MineInformationActivity.
			if (raltedexApp.getUser_id() == 0) {
				itemintent.setClass(this, MineActivity.class);
				this.startActivity(itemintent);
				MyActivityManager.getActivityManage()
						.removeAllActivityExceptOne(MineActivity.class);
			} else {
				itemintent.setClass(this, MineInformationActivity.class);
				this.startActivity(itemintent);
				MyActivityManager.getActivityManage()
						.removeAllActivityExceptOne(
								MineInformationActivity.class);
			}

		}
	}

	/**
	 * Hides the badge for a count of 0; otherwise shrinks the text as digits grow, e.g. 7 gives
	 * size 12, 45 gives 10 and 150 gives 8.
	 */
	public void drawShopCarNum() {
		int cart_num = raltedexApp.getCartList().getCartNum();
		if (cart_num == 0) {
			shopcar_num.setVisibility(View.GONE);
		} else {
			if (cart_num < 10) {
				shopcar_num.setTextSize(12);
			} else if (cart_num < 100) {
				shopcar_num.setTextSize(10);
			} else {
				shopcar_num.setTextSize(8);
			}

			shopcar_num.setText(String.valueOf(cart_num));
			shopcar_num.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so cart changes made on other screens show when this one comes
		// back.
		drawShopCarNum();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Re-running initToolBar puts the highlight back on this screen's own tab, since onClick
		// may have highlighted another tab before leaving; onStart follows and draws the count
		// again.
		initToolBar();
		drawShopCarNum();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
