/*
 * Shows one merchant's details and its list of branches, loading everything from the server with
 * LoadMerchantTask. The task is started once when the screen opens, with an empty act_2. It runs
 * again with "dz" when a logged-in user taps the reminder area. The task fills the shared fields
 * merchant and merchants on a background thread, then rebuilds the branch rows on the UI thread.
 * Each branch row gets addrphoneListener and MenuListener instances, which look up their branch by
 * index or id when clicked and open the matching screen.
 */
package com.raltedex.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.entity.Merchant;
import com.raltedex.network.NetworkManager;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.AsyncImageLoader;
import com.raltedex.utils.RaltedexMessage;
import com.raltedex.utils.JSONReader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MerchantDetailActivity extends BaseActivity {
	private LinearLayout fd_layout;
	private LinearLayout pl_layout;
	private LinearLayout dz_remind_layout;
	private ImageView dz_remind_ico;
	private LinearLayout merchant_addr_layout;
	private LinearLayout merchant_phone_layout;
	private LinearLayout merchant_phone_addrs;
	private LinearLayout merchant_content_layout;
	private TextView merchant_name;
	private WebView wv;
	/**
	 * Both merchant and merchants are replaced by every completed LoadMerchantTask, so click
	 * handlers always read the latest loaded data.
	 */
	private Merchant merchant;
	private List<Merchant> merchants;
	/**
	 * Merchant id sent with every request; it is taken from the starting Intent's "id" extra,
	 * which is null if that extra is absent.
	 */
	private String id = "";
	private AsyncImageLoader asyncImageLoader;
	private TextView youhui_comment_count;
	/**
	 * 商户头像
	 */
	private ImageView merchant_image;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_detail);
		Intent startingIntent = getIntent(); 
		if(startingIntent != null){
			// getStringExtra returns null when no "id" extra was passed, and that null then goes
			// into the request.
			id = startingIntent.getStringExtra("id");
		}
		Button back_btn = (Button)findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MerchantDetailActivity.this.finish();
			}
		});
		

		
		asyncImageLoader = new AsyncImageLoader(this);
		
		dz_remind_layout = (LinearLayout)findViewById(R.id.dz_remind_layout);
		dz_remind_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps before the first load has set merchant do nothing.
				if(merchant != null){
					// A user id of 0 is treated as not logged in, so the user is sent to
					// MineActivity2 instead of calling the server.
					if(raltedexApp.getUser_id() == 0){
						Toast.makeText(getApplicationContext(), "用户还未登录", Toast.LENGTH_LONG).show();
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(), MineActivity2.class);
						startActivity(intent);
					}else{
						// The "dz" action asks the server to toggle the reminder; the reply
						// refreshes the whole screen, including the reminder icon.
						new LoadMerchantTask().execute("dz");
					}
				}
				
			}
		});

		
		merchant_phone_addrs = (LinearLayout)findViewById(R.id.merchant_phone_addrs);	
		merchants = new ArrayList<Merchant>();

		merchant_content_layout = (LinearLayout)findViewById(R.id.merchant_content_layout);
		merchant_name = (TextView)findViewById(R.id.merchant_name);
		wv = (WebView)findViewById(R.id.wv);
		merchant_image = (ImageView)findViewById(R.id.merchant_image);
		dz_remind_ico = (ImageView)findViewById(R.id.dz_remind_ico);
		// First load with an empty act_2 value, which fetches the merchant without any extra
		// action.
		new LoadMerchantTask().execute("");
		
	}
	
	/**
	 * Posts one "merchantitem" request and redraws the page from the reply; it is used for both
	 * the plain load and the reminder action.
	 */
	public class LoadMerchantTask extends AsyncTask<String, Void, Integer>{
		private static final int STATE_ERROR = 0;
		private static final int STATE_FINISH = 1;
		private Dialog dialog;
		int position;
		@Override
		protected void onPreExecute() {
			
			try {
				// Cancels whichever task was stored in currentTask so only the newest request
				// drives the screen; any exception from this cancel is ignored.
				currentTask.cancel(true);
			} catch (Exception e) {				
			}
			currentTask = this;
			// The loading dialog is shown only when a network is present, which is why
			// onPostExecute checks dialog for null.
			if(NetworkManager.isNetworkConnected(getApplicationContext())){
				RaltedexMessage raltedexMessage = new RaltedexMessage(
						MerchantDetailActivity.this);
				dialog = raltedexMessage.showLoading("正在处理数据...");				
			}
			super.onPreExecute();
		}
		@Override
		protected Integer doInBackground(String... params) {
			// params[0] is "" for the plain load or "dz" for the reminder action, and it is sent
			// as act_2.
			String act_2 = params[0];
			JSONObject req = new JSONObject();
			int state = STATE_ERROR;
			try {
				req.put("act", "merchantitem");
				req.put("act_2", act_2);
				req.put("email", raltedexApp.getUser_name());
				req.put("pwd", raltedexApp.getUser_pwd());
				req.put("id", id);
				req.put("m_latitude", raltedexApp.latitude);
				req.put("m_longitude", raltedexApp.longitude);
				// readJSON posts the request to the configured server_url; a null reply leaves
				// state at STATE_ERROR.
				JSONObject jsonObject = JSONReader.readJSON(getApplicationContext(), raltedexApp.getConfig().getProperty("server_url"), req.toString(), true);
				if (jsonObject != null) {
					merchant = new Merchant(jsonObject);
					// getJSONArray throws if "list_merchant" is missing, and the catch below turns
					// that into STATE_ERROR.
					JSONArray list_merchant = jsonObject.getJSONArray("list_merchant");
					merchants = JSONReader.jsonToListMerchant(list_merchant);
					
					state = STATE_FINISH;
				}
			} catch (Exception e) {
				state = STATE_ERROR;
			}
			return state;
		}

		@Override
		protected void onPostExecute(Integer result){
			try {
				if (dialog != null) {
					dialog.dismiss();
				}
				// A null result shows the net_error string instead of the generic error toast.
				if (result == null) {
					Toast.makeText(getApplicationContext(), R.string.net_error, Toast.LENGTH_LONG).show();
				}else{
					int state = result;
					switch (state) {
					case STATE_ERROR:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG).show();
						break;
					case STATE_FINISH:
					{
						merchant_name.setText(merchant.getName());
						// Old rows are cleared first so that repeated loads, such as after a
						// reminder toggle, do not duplicate branches.
						merchant_phone_addrs.removeAllViews();
						LayoutInflater inflater = getLayoutInflater();
						// Each branch adds two children to the container, its info row followed by
						// its button menu, so n branches give 2n views.
						for (int i = 0; i < merchants.size(); i++) {		
							View rowView = inflater.inflate(R.layout.merchant_detail_adr_item, null);
							TextView name = (TextView)rowView.findViewById(R.id.merchants_layout_name_text);	
							// The tag stores the branch index so the shared click handler can find
							// its merchant in merchants when clicked.
							name.setTag(i);
							name.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									String briefText = merchants.get(Integer.valueOf(v.getTag().toString())).getBrief();
									if( briefText != null && !briefText.equals("") ){
										AlertDialog dialog = new AlertDialog.Builder(
												MerchantDetailActivity.this).create();
										dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
										dialog.show();
										dialog.setContentView(R.layout.diy_dialog);
										Window dialogWindow = dialog.getWindow();
										dialogWindow.setGravity(Gravity.CENTER);
										dialog.setCanceledOnTouchOutside(true);
						
										System.out.println("Brief:"+merchants.get(0).getBrief());
										
										WebView webView = (WebView)dialogWindow.findViewById(R.id.webView);
										
										webView.loadDataWithBaseURL(null, briefText, "text/html", "utf-8", null);
									}else{
										Toast.makeText(MerchantDetailActivity.this, "该店面暂时没有介绍", Toast.LENGTH_SHORT).show();
									}
								}
							});
							TextView addr = (TextView)rowView.findViewById(R.id.merchants_layout_addr_text);	
							TextView comment = (TextView)rowView.findViewById(R.id.merchants_layout_distance_text);	
							TextView phone = (TextView)rowView.findViewById(R.id.merchants_layout_tel_text);
							name.setText(merchants.get(i).getName());
							if(merchants.get(i).getAddress() != null && !merchants.get(i).getAddress().equals("")){
								
								addr.setText(merchants.get(i).getAddress());
							}else{
								addr.setText("暂时没有地址");
							}
							if(merchants.get(i).getTel() != null && !merchants.get(i).getTel().equals("")){
								phone.setText(merchants.get(i).getTel());
							}else{
								phone.setText("暂时没有电话");
							}
							String distance;
							// Distances of 5000 or more show a fixed "over 5 km" label; for
							// example 1200 is shown as "1200米".
							if(merchants.get(i).getDistance() >= 5000){
								distance = "大于5公里";
							}else{
								distance = merchants.get(i).getDistance()+"米";
							}
							
							comment.setText("距离:"+distance+"    评论数："+merchants.get(i).getComment_count());
							//加地址电话坐标 
							LinearLayout phone_layout = (LinearLayout)rowView.findViewById(R.id.merchants_layout_tel);
							LinearLayout addr_layout = (LinearLayout)rowView.findViewById(R.id.merchants_layout_addr);
							// The address listener receives the displayed text, but on click it
							// reads the branch's own data from merchants by index.
							addr_layout.setOnClickListener(new addrphoneListener(addr.getText().toString(),0,i));
							// The phone listener dials the text shown in the row, which is the
							// placeholder message when the branch has no phone.
							phone_layout.setOnClickListener(new addrphoneListener(phone.getText().toString(),1,i));
							// Tapping the distance and comment line opens the comment list for
							// this branch's id.
							comment.setOnClickListener(new addrphoneListener(merchants.get(i).getId(),2,i));
							//加按钮界面
							View menu = inflater.inflate(R.layout.merchant_detail_menu_item, null);
							Button youhui_btn = (Button)menu.findViewById(R.id.youhui_btn);
							Button tuangou_btn = (Button)menu.findViewById(R.id.tuangou_btn);
							Button event_btn = (Button)menu.findViewById(R.id.event_btn);
							Button goods_btn = (Button)menu.findViewById(R.id.goods_btn);
							Button daijin_btn = (Button)menu.findViewById(R.id.daijin_btn);
							youhui_btn.setOnClickListener(new MenuListener(merchants.get(i).getId()));
							tuangou_btn.setOnClickListener(new MenuListener(merchants.get(i).getId()));
							event_btn.setOnClickListener(new MenuListener(merchants.get(i).getId()));
							goods_btn.setOnClickListener(new MenuListener(merchants.get(i).getId()));
							daijin_btn.setOnClickListener(new MenuListener(merchants.get(i).getId()));
							
							
							merchant_phone_addrs.addView(rowView);
							merchant_phone_addrs.addView(menu);
						}
						// is_dy equal to 0 shows ico_dz_0; any other value shows ico_dz_1.
						if(merchant.getIs_dy() == 0){
							dz_remind_ico.setImageResource(R.drawable.ico_dz_0);
						}else{
							dz_remind_ico.setImageResource(R.drawable.ico_dz_1);
						}
						// Content is loaded only when the brief is non-blank after trimming; a
						// brief of only spaces still leaves the section visible below, but empty.
						if(merchant.getBrief() != null && !"".equals(merchant.getBrief().trim())){
							wv.loadDataWithBaseURL(null, merchant.getBrief(), "text/html", "utf-8", null);
						}
						if(merchant.getBrief() == null || "".equals(merchant.getBrief())){
							merchant_content_layout.setVisibility(View.GONE);
						}else{
							merchant_content_layout.setVisibility(View.VISIBLE);
						}
						
						String imageUrl = merchant.getLogo();
						// The logo URL is used as both the cache key and the address; the callback
						// skips a null drawable.
						asyncImageLoader.loadDrawable(imageUrl, imageUrl, new AsyncImageLoader.ImageCallback() {
							
							@Override
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
								if(merchant_image != null && imageDrawable != null){
									merchant_image.setImageDrawable(imageDrawable);
								}
								
							}
						});

					}
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
			
			super.onPostExecute(result);
		}
		
	}
	


	/**
	 * Chooses one action from index: 0 opens the map for branch i, 1 opens the dialer with the
	 * stored phone text, and any other value opens the comment list for the stored id.
	 */
	public class addrphoneListener implements View.OnClickListener {
		private String addr;
		private String phone;
		private String id;
		private int index;
		private int i;
		/**
		 * Only the field that matches index is set, and the other two stay null.
		 */
		public addrphoneListener(String addrORphone,int index,int i){
			if(index == 0){
				this.addr = addrORphone;
				this.index = index;
			}else if(index == 1){
				this.phone = addrORphone;
				this.index = index;
			}else{
				this.id = addrORphone;
				this.index = index;
			}
			this.i = i;
		}
		@Override
		public void onClick(View v) {
			
			if(index == 0){
				// The branch is read from merchants when clicked, so it reflects the list from the
				// latest load.
				if(merchants.get(i) != null){
					Intent itemintent = new Intent();
					itemintent.putExtra("name", merchants.get(i).getName());
					itemintent.putExtra("addr", merchants.get(i).getAddress());
					// Ypoint is passed as latitude and Xpoint as longitude.
					itemintent.putExtra("latitude", merchants.get(i).getYpoint());
					itemintent.putExtra("longitude", merchants.get(i).getXpoint());
					itemintent.setClass(MerchantDetailActivity.this, MerchantDetailMapActivity.class);
					startActivity(itemintent);
				}
			}else if(index == 1){
				//直接跳转电话界面
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
				startActivity(intent);
			}else{
				Intent itemintent = new Intent();
				itemintent.putExtra("merchant_id", id);
				itemintent.setClass(MerchantDetailActivity.this, YouhuiCommentListActivity.class);
				startActivity(itemintent);
			}
			
		}

	}
	
	/**
	 * One listener class serves all five menu buttons and branches on the clicked view's id to
	 * pick the target screen.
	 */
	public class MenuListener implements View.OnClickListener{
		private int id = 0;
		MenuListener(String id){
			// The merchant id must be a decimal integer string, or parseInt throws
			// NumberFormatException while the rows are being built.
			this.id = Integer.parseInt(id);
		}
		@Override
		public void onClick(View v) {	
			Intent intent = new Intent();
			// Every case puts the same merchant_id extra and differs only in the activity that is
			// started.
			switch(v.getId()){
			case R.id.youhui_btn:
				{
					
					intent.putExtra("merchant_id", id);
					intent.setClass(MerchantDetailActivity.this, YouhuiListActivity.class);
				}
				break;
			case R.id.tuangou_btn:
				{
					intent.putExtra("merchant_id", id);
					intent.setClass(MerchantDetailActivity.this, GoodsListActivity.class);
				}
				break;
			case R.id.event_btn:
				{
					intent.putExtra("merchant_id", id);
					intent.setClass(MerchantDetailActivity.this, EventsActivity.class);
				}
				break;
			case R.id.goods_btn:
				{
					intent.putExtra("merchant_id", id);
					intent.setClass(MerchantDetailActivity.this, ECShopActivity.class);
				}
				break;
			case R.id.daijin_btn:
				{
					intent.putExtra("merchant_id", id);
					intent.setClass(MerchantDetailActivity.this, DaijinListActivity.class);
				}
				break;

			}
			startActivity(intent);
		}
		
	}
}
