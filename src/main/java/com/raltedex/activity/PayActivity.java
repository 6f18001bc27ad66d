/*
 * Loads the payment details of one order from the server, shows them and lets the user pay by the
 * method the server returns. onCreate reads order_id from the starting intent and, when it is not
 * empty, runs PayOrderTask, which stores the parsed Pay in the pay field; its onPostExecute either
 * shows the completion dialog or reveals the pay button. The pay button branches on
 * pay.getPay_code(): native Alipay goes through MobileSecurePayer, whose result comes back on
 * mHandler and may start CheckOrderStatusTask, while web Alipay opens HomeHeadURLActivity. Both
 * tasks cancel whatever the shared currentTask holds before they register themselves.
 * done_cart_alert is the shared end point: it clears the cart and finishes with result 1.
 */
package com.raltedex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.alipay.BaseHelper;
import com.raltedex.alipay.MobileSecurePayHelper;
import com.raltedex.alipay.MobileSecurePayer;
import com.raltedex.alipay.ResultChecker;
import com.raltedex.entity.Malipay;
import com.raltedex.entity.Pay;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.RaltedexMessage;
import com.raltedex.utils.JSONReader;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends BaseActivity{
	
	private TextView back_order_list_btn;
	private TextView back_order_detail_btn;
	
	private TextView pay_info;
	private TextView order_sn;
	private TextView order_money;
	private Button pay_btn;
	
	private String order_id;
	private Pay pay;
	protected static final String TAG = "PayActivity";
	private ProgressDialog mProgress = null;
	/**
	 * Pay button handler. pay must already be set by PayOrderTask, because the button stays hidden
	 * until that task decides to show it.
	 */
	private OnClickListener onPayClickListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			
			pay_btn.setOnClickListener(null);
			
			String payment_code = pay.getPay_code();
			
			if("malipay".equalsIgnoreCase(payment_code))
			{
				alipay_pay(pay.getMalipay());
			}
			else if("walipay".equalsIgnoreCase(payment_code))
			{
				// The web checkout URL is built by swapping the path of the configured API
				// endpoint, e.g. .../mapi/index.php becomes
				// .../alipay_web/alipayapi.php?order_id=42&out_trade_no=T1. If server_url does not
				// contain mapi/index.php, replace leaves it unchanged and no query is added.
				String getWalipayUrl = raltedexApp.getConfig().getProperty("server_url");
				getWalipayUrl = getWalipayUrl.replace("mapi/index.php", "alipay_web/alipayapi.php?order_id="+PayActivity.this.order_id+"&out_trade_no="+pay.getWalipay().getOut_trade_no());
				Intent itemintent = new Intent();
				itemintent.setClass(getApplicationContext(), HomeHeadURLActivity.class);
				itemintent.putExtra("url",getWalipayUrl );
				itemintent.putExtra("order_id", PayActivity.this.order_id);
				 
				startActivity(itemintent);
				pay_btn.setOnClickListener(onPayClickListener);
				return;
			}
			else if("mtenpay".equalsIgnoreCase(payment_code))
			{
				new RaltedexMessage(PayActivity.this).alert("无效的支付方式", "无效的支付方式:"+payment_code);
			}
			else if("mcod".equalsIgnoreCase(payment_code))
			{
				//货到付款
				done_cart_alert("下单成功",pay.getPay_info());
			}
			else
			{
				new RaltedexMessage(PayActivity.this).alert("无效的支付方式", "无效的支付方式:"+payment_code);
			}
			pay_btn.setOnClickListener(onPayClickListener);
		}
	};
	
	/**
	 * One listener for both navigation links, told apart by view id; both finish this screen after
	 * starting the target.
	 */
	private OnClickListener onClickListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			
			if(v.getId() == R.id.back_order_list_btn)
			{		
				
				Intent intent = new Intent();
				// REORDER_TO_FRONT brings an existing MyOrderActivity forward instead of stacking
				// a new copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		        intent.setClass(PayActivity.this, MyOrderActivity.class);
		        startActivity(intent);
				
				finish();
			}
			else if(v.getId() == R.id.back_order_detail_btn)
			{
				Intent itemintent = new Intent();
				itemintent.setClass(PayActivity.this, MyOrderDetailActivity.class);
				// The detail screen receives the order under the key "id", not "order_id".
				itemintent.putExtra("id", PayActivity.this.order_id);
				startActivity(itemintent);
				finish();
			}
		}};
		
		

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_pay);		
		
		this.order_id = "";		
		Intent startingIntent = getIntent();
		if ( startingIntent != null ) {
	        	if (startingIntent.hasExtra("order_id")) {
	        		this.order_id = startingIntent.getStringExtra("order_id");
	        	}
		}		
		
		pay_info = (TextView)findViewById(R.id.pay_info);
		order_sn = (TextView)findViewById(R.id.order_sn);
		order_money = (TextView)findViewById(R.id.order_money);
		
		back_order_list_btn = (TextView)findViewById(R.id.back_order_list_btn);
		back_order_detail_btn = (TextView)findViewById(R.id.back_order_detail_btn);
		
		back_order_list_btn.setOnClickListener(onClickListener);
		back_order_detail_btn.setOnClickListener(onClickListener);
		
		pay_btn = (Button)findViewById(R.id.pay_btn);
		pay_btn.setOnClickListener(onPayClickListener);
		pay_btn.setVisibility(View.GONE);
		
		if(!"".equalsIgnoreCase(this.order_id))
		{
			//拉取订单支付信息
			new PayOrderTask().execute();
		}
	
	}
	
	/**
	 * Shows the given text in the order_done layout. Its only button clears the app-wide cart,
	 * sets result code 1 with an intent naming MyOrderActivity, and finishes, so a caller that
	 * started this screen for a result receives 1.
	 */
	public void done_cart_alert(String title, String info)
	{
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.order_done, null);
		TextView order_content_view = (TextView) textEntryView.findViewById(R.id.content);
		order_content_view.setText(info);
		AlertDialog dlg = new AlertDialog.Builder(this)
		    .setTitle(title)
		    .setView(textEntryView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						//清空购物车
						PayActivity.this.raltedexApp.getCartList().clear();
						Intent tmpIntent = new Intent();
						tmpIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);		        
						tmpIntent.setClass(PayActivity.this, MyOrderActivity.class);
						PayActivity.this.setResult(1, tmpIntent);
						PayActivity.this.finish();
					}
				})
	    .create();
		dlg.show();
	}
	
	/**
	 * Nothing happens when detectMobile_sp returns false. The signed string is the server's order
	 * spec followed by the quoted signature and type, e.g. spec&sign="abc"&sign_type="RSA". When
	 * pay returns true, a progress dialog is shown and the outcome arrives later as message 1 on
	 * mHandler; any exception shows the remote_call_failed toast.
	 */
	public void alipay_pay(Malipay malipay)
	{
		//获取安全支付控件实例
		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this);		
		//判断是否存在安全支付控件
		boolean isMobile_spExist = mspHelper.detectMobile_sp();
		if(isMobile_spExist)
		{			
			if(malipay==null)
			{
				BaseHelper.showDialog(this, "提示", "无效的支付参数",
						R.drawable.infoicon);
			}
			else 
			{
				try 
				{					
					//获得订单信息字符串
					String orderInfo = malipay.getOrder_spec();
					//获得签名串
					String strsign = malipay.getSign();					
					//构造订单信息完整字符串
					String info = orderInfo + "&sign=" + "\"" + strsign + "\"" + "&" + "sign_type=" + "\"" + "RSA" + "\"";	
					MobileSecurePayer msp = new MobileSecurePayer();
					boolean bRet = msp.pay(info, mHandler, 1, this);		
					if (bRet) 
					{
						// 显示"正在支付"进度条
						closeProgress();
						// Closing first keeps mProgress pointing at the only open progress dialog;
						// the handler closes it when the result arrives.
						mProgress = BaseHelper.showProgress(this, null, "正在支付", false,true);	
					}
					
				}			
				catch (Exception e)
				{
					Toast
							.makeText(this, R.string.remote_call_failed,Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}

	/**
	 * Handles the payment result posted with what 1 and the raw result string in obj; other what
	 * values only reach the base Handler.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				String strRet = (String) msg.obj;
				switch (msg.what) {
				// 支付结果
				case 1: 
				{						
					closeProgress();
					BaseHelper.log(TAG, strRet);
					try 
					{
						// 处理交易结果
						ResultChecker resultChecker = new ResultChecker(strRet);					
						// Both a true isPayOk and a result status of "9000" lead to the same
						// server check keyed by the result's out_trade_no; the order is reported
						// done only after CheckOrderStatusTask succeeds.
						if(resultChecker.isPayOk())
						{
							//支付成功
							new CheckOrderStatusTask().execute(resultChecker.getValue("out_trade_no"));
						}
						else 
						{
							if("9000".equalsIgnoreCase(resultChecker.getResultStatus()))
							{
								//检查状态信息
								new CheckOrderStatusTask().execute(resultChecker.getValue("out_trade_no"));							
							}
							else
							{
								// 1: 验签失败
								if (resultChecker.checkSign() == 1) {
									BaseHelper.showDialog(PayActivity.this,"提示",getResources().getString(R.string.check_sign_failed),
											android.R.drawable.ic_dialog_alert);
								} else {									
									BaseHelper.showDialog(PayActivity.this, "提示",resultChecker.getMemo(),
											R.drawable.infoicon);
								}
							}
						}	
					} 
					catch (Exception e) 
					{
						// If the result string cannot be parsed, the raw string itself is shown.
						e.printStackTrace();
						BaseHelper.showDialog(PayActivity.this, "提示", strRet,
								R.drawable.infoicon);
					}
				}
					break;
				}

				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Builds an unsigned order string of quoted key=value pairs joined by &, e.g.
	 * partner="p"&seller="s"&...&total_fee="1.0"; Double.toString turns 1 into "1.0".
	 */
	public String getOrderInfo(Malipay malipay) {
		String strOrderInfo = "partner=" + "\"" + malipay.getPartner() + "\"";
		strOrderInfo += "&seller=" + "\"" + malipay.getSeller() + "\"";
		strOrderInfo += "&out_trade_no=" + "\"" + malipay.getOut_trade_no() + "\"";
		strOrderInfo += "&subject=" + "\"" + malipay.getSubject() + "\"";
		strOrderInfo += "&body=" + "\"" + malipay.getBody() + "\"";
		strOrderInfo += "&total_fee=" + "\""
				+ Double.toString(malipay.getTotal_fee()) + "\"";
		strOrderInfo += "&notify_url=" + "\"" + malipay.getNotify_url() + "\"";
		return strOrderInfo;
	}

	/**
	 * Does nothing when no dialog is open; clearing the field lets a later call or alipay_pay
	 * start fresh.
	 */
	void closeProgress() {
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Turns a dialog cancel into the activity's back key handling, key code 4 with a null event.
	 */
	public static class AlixOnCancelListener implements DialogInterface.OnCancelListener
	{
		Activity mcontext;

		public AlixOnCancelListener(Activity context)
		{
			mcontext = context;
		}

		@Override
		public void onCancel(DialogInterface dialog)
		{
			// 4: 返回键
			mcontext.onKeyDown(4, null);
		}
	}
	
	/**
	 * Loads the pay details for order_id. onPreExecute cancels the task held in currentTask,
	 * ignoring any exception such as when none is set yet, then registers itself so only the
	 * newest task of this screen keeps running.
	 */
	class PayOrderTask extends AsyncTask<Void, Void, Integer> 
	{
		private static final int STATE_ERROR = 0;
		private static final int STATE_FINISH = 1;
		private Dialog dialog;
		JSONObject objResp = null;
		
		@Override
		protected void onPreExecute() 
		{
			try {
				PayActivity.this.currentTask.cancel(true);
			} catch (Exception ex) {
			}
			
			PayActivity.this.currentTask = this;
			dialog = new RaltedexMessage(PayActivity.this).showLoading("正在处理,请稍等...");
		}
		
		@Override
		protected Integer doInBackground(Void... params) 
		{
			try 
			{
				//act:pay_order
				//email:邮箱帐号
				//pwd:密码
				//order_id:订单号
				
				
				JSONObject req = new JSONObject();
				// The request carries the stored user name and password with the order id and is
				// sent as a JSON string to server_url.
				req.put("act", "pay_order");
				req.put("email", raltedexApp.getUser_name());
				req.put("pwd", raltedexApp.getUser_pwd());
				req.put("order_id",PayActivity.this.order_id);
				
				objResp = JSONReader.readJSON(getApplicationContext(),raltedexApp.getConfig().getProperty("server_url"),req.toString());

				if(objResp==null)
				{
					return STATE_ERROR;
				}
				else
				{
					// A user_login_status of 0 opens MineActivity2 to log in again and counts as
					// an error; a response without that key is treated as logged in.
					if(objResp.has("user_login_status"))
					{
						int user_login_status = objResp.getInt("user_login_status");
						if(user_login_status == 0)
							//需要重新登录
						{
							//登陆页面
							Intent itemintent = new Intent();	
							itemintent.setClass(PayActivity.this, MineActivity2.class);
							PayActivity.this.startActivity(itemintent);
							
							return STATE_ERROR;
						}
					}
					// pay is set on the background thread and read later in onPostExecute and the
					// click handler.
					PayActivity.this.pay = new Pay(objResp);
					return STATE_FINISH;
				}

			} 
			catch (Exception e) 
			{
				handleException(e);
			}
			return STATE_ERROR;
		}

		@Override
		protected void onPostExecute(Integer result) 
		{
			try {
				
				// result is never null, since doInBackground returns one of the two states on
				// every path.
				int state = result.intValue();
				dialog.dismiss();
				switch (state) 
				{
				// A null response, a login redirect and any exception all end here with the same
				// generic dialog, whose button only closes it.
				case STATE_ERROR:
				{
					LayoutInflater factory = LayoutInflater.from(PayActivity.this);
					final View textEntryView = factory.inflate(R.layout.order_done_error, null);
					TextView order_content_view = (TextView) textEntryView.findViewById(R.id.content);
					order_content_view.setText("服务器数据返回异常.");
					AlertDialog dlg = new AlertDialog.Builder(PayActivity.this)
					    .setTitle("下单错误")
					    .setView(textEntryView)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog, int whichButton) 
								{
									
								}
							})
					    .create();
					dlg.show();

				}
					break;
				case STATE_FINISH:
					
					// pay_status 1 goes straight to the completion dialog; otherwise show_pay_btn
					// 1 reveals the button labelled with the formatted amount, e.g.
					// "支付宝支付(¥9.90)".
					if(pay.getPay_status() == 1)
					{
						//下单成功
						done_cart_alert("下单成功",pay.getPay_info());
						
					}
					else
					{
						//待支付
						if(pay.getShow_pay_btn() == 1)
						{
							pay_btn.setText("支付宝支付"+"("+pay.getPay_money_format()+")");
							pay_btn.setVisibility(View.VISIBLE);
							pay_btn.setOnClickListener(onPayClickListener);
						}
						else
						{
							pay_btn.setVisibility(View.GONE);
						}
					}
					
					order_sn.setText(pay.getOrder_sn());
					order_money.setText(pay.getPay_money_format());
					// pay_info is rendered as HTML here, while done_cart_alert shows the same text
					// as plain text.
					pay_info.setText(Html.fromHtml(pay.getPay_info()));
					break;
				}
				
				pay_btn.setOnClickListener(onPayClickListener);//支付按扭				
				
				
			} catch (Exception e) {
			}
		}
	}
	
	
	/**
	 * Confirms a payment with the server by out_trade_no after the Alipay result, using the same
	 * cancel and register steps as PayOrderTask on currentTask.
	 */
	class CheckOrderStatusTask extends AsyncTask<String, Void, Integer> 
	{
		private static final int STATE_ERROR = 0;
		private static final int STATE_FINISH = 1;
		private Dialog dialog;
		JSONObject objResp = null;
		
		@Override
		protected void onPreExecute() 
		{
			try {
				PayActivity.this.currentTask.cancel(true);
			} catch (Exception ex) {
			}
			
			PayActivity.this.currentTask = this;
			dialog = new RaltedexMessage(PayActivity.this).showLoading("正在检查订单状态...");
		}
		
		@Override
		protected Integer doInBackground(String... params) 
		{
			// params[0] is the out_trade_no read from the Alipay result string in mHandler.
			String out_trade_no = params[0];
			
			JSONObject req = new JSONObject();
			try 
			{
				req.put("act", "check_order_status");
				req.put("email", raltedexApp.getUser_name());
				req.put("pwd", raltedexApp.getUser_pwd());
				req.put("out_trade_no",out_trade_no);
				
				objResp = JSONReader.readJSON(getApplicationContext(),raltedexApp.getConfig().getProperty("server_url"),req.toString());

				if(objResp==null)
				{
					return STATE_ERROR;
				}
				else
				{
					if(objResp.has("user_login_status"))
					{
						int user_login_status = objResp.getInt("user_login_status");
						if(user_login_status == 0)
							//需要重新登录
						{
							//登陆页面
							Intent itemintent = new Intent();	
							itemintent.setClass(PayActivity.this, MineActivity2.class);
							PayActivity.this.startActivity(itemintent);
							
							return STATE_ERROR;
						}
					}
					// Any response that is not null and not a login redirect counts as success;
					// its content is checked only in onPostExecute.
					return STATE_FINISH;
				}

			} 
			catch (Exception e) 
			{
				handleException(e);
			}
			return STATE_ERROR;
		}

		@Override
		protected void onPostExecute(Integer result) 
		{
			try {
				
				int state = result.intValue();
				try {
					dialog.dismiss();
					switch (state) 
					{
					case STATE_ERROR:
					{
						
						new RaltedexMessage(PayActivity.this).alert("订单状态检查出错", "服务器数据返回出错");
					}
						break;
					case STATE_FINISH:
						
						// getString throws JSONException when "info" is missing; it is caught
						// below, so the loading dialog closes but no completion dialog appears.
						done_cart_alert("下单成功",objResp.getString("info"));
		
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			} catch (Exception e) {
					
			}
		}
	}
}
