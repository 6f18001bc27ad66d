/*
 * Shows the app-wide cart list from raltedexApp as rows, which BindShopCartAdapter builds and this
 * class adds by hand to a LinearLayout. The rows are rebuilt on create, on restart and after each
 * delete. When any cart item's goods has getChange_cart_request_server() equal to 1, a
 * PostCartTask posts the whole cart to the server. The task's reply fills the footer and error
 * banner, updates prices by cart_id and sets the pay button's tag. Tag "1" puts the button in
 * refresh mode, where a tap re-posts the cart. Tag "0" means a tap goes on to checkout or to
 * MineActivity.
 */
package com.raltedex.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.adapter.BindShopCartAdapter;
import com.raltedex.entity.CartGoods;
import com.raltedex.entity.FHashMap;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.JSONReader;
import com.raltedex.utils.MyActivityManager;

import java.util.List;

import org.json.JSONObject;

public class ShopCartActivity extends TabBaseActivity {
	public final static String TAG = "ShopCart";

	private TextView shopcart_pay;
	private LinearLayout list;
	private TextView cart_empty;
	private ImageView cart_empty_pic;
	private TextView error_info;
	
	private LinearLayout has_error_info;
	
	private BindShopCartAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopcart);
		tab_btn_index = R.id.tab_frequenteddiscount;
		super.initToolBar();
		TextView shopcart_back = (TextView) findViewById(R.id.shopcart_back);
		shopcart_back.setOnClickListener(new OnClickListener() { 

			@Override
			public void onClick(View v) { 
				// When the manager's stack count is 1, HomeActivity is started before this screen
				// removes itself from the manager and finishes.
				if(MyActivityManager.getActivityManage().getActivityStackNum()==1){
					Intent intent = new Intent(ShopCartActivity.this,
							HomeActivity.class);
					startActivity(intent);
				}
				MyActivityManager.getActivityManage().removeActivity(ShopCartActivity.this);
				finish();
			}
		});
		
		shopcart_pay = (TextView) findViewById(R.id.shopcart_pay);
		// Tag "0" is normal mode. PostCartTask switches it to "1" when the server's "return" is 0.
		shopcart_pay.setTag("0");
		// A user_id of 0 means no logged-in user, so the button shows the login label instead of
		// the checkout label.
		if(raltedexApp.getUser_id()==0)
		{
			shopcart_pay.setText("登陆");
		}
		else
		{
			shopcart_pay.setText("去结算");
		}
		shopcart_pay.setOnClickListener(new OnClickListener() { 
			/**
			 * 1.订单列表不能为空
			 * 2.数量不能为零
			 * 3.检测服务器端
			 */
			@Override
			public void onClick(View v) {
				// Refresh mode runs the same quantity and emptiness checks, then re-posts the cart
				// instead of navigating. The return keeps the tap from falling through to the
				// checkout branch below.
				if(v.getTag()!=null&&"1".equalsIgnoreCase(v.getTag().toString())){
					
					boolean f = true;
					// Every zero-quantity item shows its own toast, and any one of them blocks the
					// action.
					for (int i = 0; i < raltedexApp.getCartList().size(); i++) {
						if (raltedexApp.getCartList().get(i).getNum() == 0) {
							f = false;
							Toast.makeText(ShopCartActivity.this, "购买数据不能为零",
									Toast.LENGTH_SHORT).show();
						}
					}
					// 订单列表不能为空的判断
					if (raltedexApp.getCartList().size() == 0) {
						f = false;
						Toast.makeText(ShopCartActivity.this, "您的购物车中没有商品",
								Toast.LENGTH_SHORT).show();
					}
					if (f){
						new PostCartTask().execute();
					}
					return;
				}
				// Normal mode sends a logged-in user with a valid cart to OrderCartActivity.
				// Otherwise it opens MineActivity.
				if (raltedexApp.getUser_id() != 0) {
					boolean f = true;
					for (int i = 0; i < raltedexApp.getCartList().size(); i++) {
						if (raltedexApp.getCartList().get(i).getNum() == 0) {
							f = false;
							Toast.makeText(ShopCartActivity.this, "购买数据不能为零",
									Toast.LENGTH_SHORT).show();
						}
					}
					// 订单列表不能为空的判断
					if (raltedexApp.getCartList().size() == 0) {
						f = false;
						Toast.makeText(ShopCartActivity.this, "您的购物车中没有商品",
								Toast.LENGTH_SHORT).show();
					}
					if (f) {
						Intent itemintent = new Intent();
						itemintent.setClass(ShopCartActivity.this,
								OrderCartActivity.class);
						startActivity(itemintent);
					}
				} else {
					Intent itemintent = new Intent();
					itemintent.setClass(ShopCartActivity.this,
							MineActivity.class);
					startActivity(itemintent);
				}

			}
		});
		
		has_error_info = (LinearLayout) findViewById(R.id.has_error_info);
		has_error_info.setVisibility(View.GONE);
		
		error_info = (TextView) findViewById(R.id.error_info);
		
		cart_empty_pic = (ImageView) findViewById(R.id.cart_empty_pic);
		cart_empty = (TextView) findViewById(R.id.cart_empty);

		if (raltedexApp.getCartList().size() < 1) {
			cart_empty_pic.setVisibility(View.VISIBLE);
			cart_empty.setVisibility(View.VISIBLE);
		} else {
			cart_empty_pic.setVisibility(View.GONE);
			cart_empty.setVisibility(View.GONE);
		}
		list = (LinearLayout) findViewById(R.id.list);
		
		// The footer starts hidden. Only PostCartTask or a later rebuild makes it visible.
		has_footer_setting = (LinearLayout) findViewById(R.id.has_footer_setting);
		has_footer_setting.setVisibility(View.GONE);
		footer_view = (TextView) findViewById(R.id.footer_view);
		footer_view.setVisibility(View.VISIBLE);
		
		// The adapter shares the app's cart list and the delete listener. Because list is a plain
		// LinearLayout, each row is built with getView(i, null, null) and added by index, so every
		// row is a fresh view.
		adapter = new BindShopCartAdapter(ShopCartActivity.this, raltedexApp.getCartList(), list, onDelClickListener);

		// Old rows are cleared first so that the re-added rows match list positions 0..count-1.
		list.removeAllViewsInLayout();

		for (int i = 0; i < adapter.getCount(); i++) {
			View v = adapter.getView(i, null, null);
			list.addView(v,i);
		}
		// At most one task starts here, even when several items are flagged, because of the break.
		for(int i=0;i<raltedexApp.getCartList().size();i++){
			if(1 == raltedexApp.getCartList().get(i).getGoods().getChange_cart_request_server()){
				new PostCartTask().execute();
				break;  
			}
		}

	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		if(raltedexApp.getUser_id()==0)
		{
			shopcart_pay.setText("登陆");
		}
		else
		{
			shopcart_pay.setText("去结算");
		}
		
		adapter.notifyDataSetChanged();

		list.removeAllViewsInLayout();

		for (int i = 0; i < adapter.getCount(); i++) {
			View v1 = adapter.getView(i, null, null);
			list.addView(v1,i);
		}
		
		if (raltedexApp.getCartList().size() < 1) {
			cart_empty_pic.setVisibility(View.VISIBLE);
			cart_empty.setVisibility(View.VISIBLE);
			has_footer_setting.setVisibility(View.GONE);
		} else {
			cart_empty_pic.setVisibility(View.GONE);
			cart_empty.setVisibility(View.GONE);
			has_footer_setting.setVisibility(View.VISIBLE);
		}
		
		for(int i=0;i<raltedexApp.getCartList().size();i++){
			if(1 == raltedexApp.getCartList().get(i).getGoods().getChange_cart_request_server()){
				new PostCartTask().execute();
				break;  
			}
		}
	}

	/**
	 * The delete button's tag holds the row index. Integer.parseInt yields an int, so
	 * List.remove(int) removes by position: a tag of "2" drops the third item. The count is
	 * redrawn and the rows are rebuilt afterwards.
	 */
	private OnClickListener onDelClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) { 
			raltedexApp.getCartList().remove(Integer.parseInt(v.getTag().toString()));
			
			drawShopCarNum();
			
			adapter.notifyDataSetChanged();

			list.removeAllViewsInLayout();

			for (int i = 0; i < adapter.getCount(); i++) {
				View v1 = adapter.getView(i, null, null);
				list.addView(v1,i);
			}
			
			// When the last item is deleted, the footer and error banner are hidden and the button
			// label is reset by login state.
			if (raltedexApp.getCartList().size() < 1) {
				cart_empty_pic.setVisibility(View.VISIBLE);
				cart_empty.setVisibility(View.VISIBLE);
				has_footer_setting.setVisibility(View.GONE);
				has_error_info.setVisibility(View.GONE);
				if(raltedexApp.getUser_id()==0)
				{
					shopcart_pay.setText("登陆");
				}
				else
				{
					shopcart_pay.setText("去结算");
				}
				
			} else {
				cart_empty_pic.setVisibility(View.GONE);
				cart_empty.setVisibility(View.GONE);
				has_footer_setting.setVisibility(View.VISIBLE);
				
			}
		}
	};
	
	private TextView footer_view;
	private LinearLayout has_footer_setting;

	/**
	 * 获取服务器端购物车中的数据状态
	 * 
	 */
	class PostCartTask extends AsyncTask<Void, Void, Integer> {
		/**
		 * These are the result codes from doInBackground that onPostExecute switches on.
		 */
		private static final int STATE_FINISH = 1;
		private static final int STATE_ERROR = 0;
		JSONObject objResp = null;
		private List<FHashMap> cartinfolist;

		/**
		 * Any previous task stored in currentTask is cancelled, and this one takes its place. An
		 * exception from cancel, such as when no task is stored yet, is ignored.
		 */
		@Override
		protected void onPreExecute() {
			try {
				currentTask.cancel(true);
			} catch (Exception e) {
			}

			currentTask = this;
			super.onPreExecute();
		}
		
		protected Integer doInBackground(Void... params) {
			try {
				// The request carries act "postcart", the user's credentials and a "cartdata"
				// object. That object is keyed by list index as a string ("0", "1", ...), and each
				// value is filled from a CartGoods by JSONReader.ObjectTojson.
				JSONObject req = new JSONObject();
				req.put("act", "postcart");
				req.put("email", raltedexApp.getUser_name());
				req.put("pwd", raltedexApp.getUser_pwd());

				JSONObject goodslist = new JSONObject();

				for (int i = 0; i < raltedexApp.getCartList().size(); i++) {
					CartGoods shopCart = raltedexApp.getCartList().get(i);
					JSONObject goods = new JSONObject();
					JSONReader.ObjectTojson(goods, shopCart);
					goodslist.put(String.valueOf(i), goods);
				}
				req.put("cartdata", goodslist);

				objResp = JSONReader
						.readJSON(getApplicationContext(),
								raltedexApp.getConfig().getProperty("server_url"),
								req.toString());
				// A null reply gives STATE_ERROR. A reply without a "cartinfo" array throws, is
				// passed to handleException and also gives STATE_ERROR.
				if (objResp == null) {
					return STATE_ERROR;
				} else {
					cartinfolist = JSONReader.jsonToList(objResp.getJSONArray("cartinfo"));
					return STATE_FINISH;
				}
			} catch (Exception e) {
				handleException(e);
				return STATE_ERROR;
			}
		}

		protected void onPostExecute(Integer result) {
			try {
				switch (result) {
				case STATE_ERROR: 
					Toast.makeText(getApplicationContext(), "处理过程发生错误!",
							Toast.LENGTH_LONG).show();
					break;
				case STATE_FINISH:
					// The per-item "info" strings are joined with newlines: entries "A" and "B"
					// give "A\nB".
					String info = "";
					for (int i = 0; i < cartinfolist.size(); i++) { 
						FHashMap cartinfo = cartinfolist.get(i);
						if ("".equals(info)) {
							info = cartinfo.get("info").toString();
						} else {
							info += "\n" + cartinfo.get("info").toString();
						}
					}
					footer_view.setText(info);
					// The footer shows only when the joined text is non-empty.
					if(!"".equalsIgnoreCase(info)){
						has_footer_setting.setVisibility(View.VISIBLE);
					}
					else
					{
						has_footer_setting.setVisibility(View.GONE);
					}

					// A non-empty top-level "info" is shown as HTML in the error banner.
					if(objResp.has("info") && objResp.getString("info")!=null && !"".equalsIgnoreCase(objResp.getString("info")))
					{
						has_error_info.setVisibility(View.VISIBLE);
						error_info.setText(Html.fromHtml(objResp.getString("info")));
					}
					else
					{
						has_error_info.setVisibility(View.GONE);						
					}
					
					// For each "cartdata" entry, the first cart item with the same cart_id gets
					// that entry's "new_price". Entries matching no item are skipped.
					if(objResp.has("cartdata")){

						List<FHashMap> list = JSONReader.jsonToList(objResp.getJSONArray("cartdata"));

						for(int i=0;i<list.size();i++)
						{
							int cart_id = Integer.valueOf(list.get(i).get("cart_id").toString());
							for(int j=0;j<raltedexApp.getCartList().size();j++)
							{
								CartGoods cartGoods = raltedexApp.getCartList().get(j);
								if(cart_id == cartGoods.getCart_id())
								{
									cartGoods.setPrice(Float.valueOf(list.get(i).get("new_price").toString()));
									break;
								}
							}
						}

						drawShopCarNum();
					}

					// A "return" of 0 puts the button in refresh mode, so the next tap re-posts
					// instead of checking out. Any other value restores normal mode with the label
					// chosen by login state.
					if(objResp.getInt("return")==0)
					{
						shopcart_pay.setText("刷新");
						shopcart_pay.setTag("1");
					}
					else
					{
						shopcart_pay.setTag("0");
						if(raltedexApp.getUser_id()==0)
						{
							shopcart_pay.setText("登陆");
						}
						else
						{
							shopcart_pay.setText("去结算");
						}
					}
					break;
				}
			} catch (Exception e) {
			}
		}
	}

}
