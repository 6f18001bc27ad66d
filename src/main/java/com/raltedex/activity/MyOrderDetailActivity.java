/*
 * Shows one order loaded from the server by the "id" extra of the starting Intent, and lets the
 * user change its delivery, delivery time, invoice title, coupon, message, mobile and payment
 * before sending it again. onCreate binds the views and hides most sections. MyOrderDetailTask
 * then loads the order and its config and decides which sections are shown and which fields can be
 * tapped. Editing the address, delivery mode, coupon, or a payment option whose has_calc is "1"
 * runs CalcOrderTask, which posts putParams("calc_order") and redraws the fee rows; saving runs
 * DoneOrderTask with putParams("done_order"). Each task cancels the shared currentTask before it
 * starts, so a newer request replaces an older one, and the form state lives mostly in view text
 * and tags rather than in fields.
 */
package com.raltedex.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.adapter.BindFeeItemAdapter;
import com.raltedex.adapter.BindOrderGoodsListAdapter;
import com.raltedex.entity.DeliveryAddr;
import com.raltedex.entity.DeliveryList;
import com.raltedex.entity.FHashMap;
import com.raltedex.entity.Order;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.RaltedexMessage;
import com.raltedex.utils.JSONReader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderDetailActivity extends BaseActivity{
	protected static final String TAG = "MyOrderDetailActivity";

	private ImageView has_delivery_more;
	private ImageView has_delivery_time_more;
	private ImageView has_invoice_more;
	private ImageView has_ecv_more;
	private ImageView has_message_more;
	private TextView order_code;
	private TextView order_price;
	private TextView order_num;
	private TextView order_date;
	private TextView order_status;
	private TextView distribution_mode;
	private Button order_kd;
	private Button order_back;
	private ProgressDialog mProgress = null;
	private LinearLayout goods_list;
	private LinearLayout has_error_info;
	private TextView error_info;
	private LinearLayout has_delivery_mode;
	private LinearLayout has_delivery_setting;
	private LinearLayout has_delivery_time_setting;
	private LinearLayout has_moblie_setting;
	private LinearLayout has_invoice_setting;
	private LinearLayout has_ecv_setting;
	private LinearLayout has_message_setting;
	private LinearLayout has_payment_setting;
	private LinearLayout has_order_status_setting;
	private LinearLayout has_feeitemlist_setting;
	private LinearLayout has_back_setting;
	private LinearLayout has_kd_setting;
	private LinearLayout has_save_order_setting;
	private TextView del_order;
	private TextView delivery_address;
	private TextView delivery_time;
	private TextView invoice;
	private TextView message;
	private TextView ecv;
    private TextView moblie_view;
	private EditText moblie;
	private RadioGroup pay_way_list;
	private Button save_order;
	/**
	 * Holds the checked id of pay_way_list. The radio ids are set to the payment list ids, so this
	 * value is also the payment id; it is -1 when nothing is checked.
	 */
	private int payment_id;
	private String payment_code;
	/**
	 * Set from use_user_money in the load and calc responses, and sent back unchanged by every
	 * putParams call. It is null until the first load succeeds, and JSONObject.put with a null
	 * value leaves the key out of the request.
	 */
	private Double use_user_money ;   //返回的扣除用户余额
	/**
	 * Stays "" when the Intent has no "id" extra, and then no load is started.
	 */
	private String order_id;

	private LinearLayout feeitemlist;
	/**
	 * The same list object is shared by the fee adapter and the tasks. Tasks only clear and refill
	 * it in place, then onPostExecute calls notifyDataSetChanged and rebuilds the rows.
	 */
	private List<FHashMap> feeinfolist;
	private BindFeeItemAdapter feeitemadapter;

	private String ecv_sn; //保存的优惠券序列号
	private String ecv_password;//优惠券密码
	/**
	 * send_mobile, content, tax_title and deliver_time_id are refreshed from the views by each
	 * putParams call just before they go into the request.
	 */
	private String send_mobile;
	private int deliver_time_id; //配送时间id
	private String content;
	private String tax_title;
	/**
	 * Starts at 0. It is set from the load response's delivery_id or from a delivery mode button
	 * tag, and is sent as delivery_id.
	 */
	private int delivery_id;
	private float density;
	/**
	 * Rebuilt from order_parm.delivery_list on each successful load; the delivery mode dialog
	 * makes one button per entry.
	 */
	private List<DeliveryList> deliverylist;
	/**
	 * Built in MyOrderDetailTask's background step and null until a load succeeds; the order_kd
	 * handler and onPostExecute read it.
	 */
	private Order order;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_detail);

		// Defaults to "" so the guard at the end of onCreate skips the load when the extra is
		// missing.
		order_id="";
		Intent startingIntent = getIntent();
		if(startingIntent != null)
		{
			if(startingIntent.hasExtra("id"))
			{
				order_id = startingIntent.getStringExtra("id");
			}
		}

		deliverylist = new ArrayList<DeliveryList>();
		this.distribution_mode = (TextView)findViewById(R.id.distribution_mode);
		this.has_error_info=(LinearLayout)findViewById(R.id.has_error_info);
		// Sections start hidden. MyOrderDetailTask.onPostExecute shows them from the order_parm
		// flags and the order's has_* values once the data arrives.
		this.has_error_info.setVisibility(View.GONE);
		this.error_info = (TextView)findViewById(R.id.error_info);

		this.has_order_status_setting=(LinearLayout)findViewById(R.id.has_order_status_setting);
		this.has_order_status_setting.setVisibility(View.GONE);
		this.has_feeitemlist_setting=(LinearLayout)findViewById(R.id.has_feeitemlist_setting);
		this.has_feeitemlist_setting.setVisibility(View.GONE);

		this.has_delivery_more= (ImageView)findViewById(R.id.has_delivery_more);
		this.has_delivery_time_more= (ImageView)findViewById(R.id.has_delivery_time_more);
		this.has_invoice_more= (ImageView)findViewById(R.id.has_invoice_more);
		this.has_ecv_more= (ImageView)findViewById(R.id.has_ecv_more);
		this.has_message_more= (ImageView)findViewById(R.id.has_message_more);

		this.order_code = (TextView)findViewById(R.id.order_code);
		this.order_price = (TextView)findViewById(R.id.order_price);
		this.order_num = (TextView)findViewById(R.id.order_num);
		this.order_date = (TextView)findViewById(R.id.order_date);
		this.order_status = (TextView)findViewById(R.id.order_status);
		this.has_back_setting= (LinearLayout)findViewById(R.id.has_back_setting);
		this.has_back_setting.setVisibility(View.GONE);
		this.order_back = (Button)findViewById(R.id.order_back);
		this.order_back.setOnClickListener(this.onclickListener);

		this.has_kd_setting= (LinearLayout)findViewById(R.id.has_kd_setting);
		this.has_kd_setting.setVisibility(View.GONE);
		this.order_kd = (Button)findViewById(R.id.order_kd);
		this.order_kd.setOnClickListener(this.onclickListener);

		this.goods_list = (LinearLayout)findViewById(R.id.goods_list);
		this.has_delivery_setting = (LinearLayout)findViewById(R.id.has_delivery_setting);
		this.has_delivery_setting.setVisibility(View.GONE);
		this.has_delivery_mode=(LinearLayout)findViewById(R.id.has_delivery_mode);
		this.has_delivery_mode.setVisibility(View.GONE);

		this.has_delivery_time_setting = (LinearLayout)findViewById(R.id.has_delivery_time_setting);
		this.has_delivery_time_setting.setVisibility(View.GONE);
		this.has_moblie_setting = (LinearLayout)findViewById(R.id.has_moblie_setting);
		this.has_moblie_setting.setVisibility(View.GONE);
		this.has_invoice_setting = (LinearLayout)findViewById(R.id.has_invoice_setting);
		this.has_invoice_setting.setVisibility(View.GONE);
		this.has_ecv_setting = (LinearLayout)findViewById(R.id.has_ecv_setting);
		this.has_ecv_setting.setVisibility(View.GONE);
		this.has_message_setting = (LinearLayout)findViewById(R.id.has_message_setting);
		this.has_message_setting.setVisibility(View.GONE);
		this.has_payment_setting = (LinearLayout)findViewById(R.id.has_payment_setting);
		this.has_payment_setting.setVisibility(View.GONE);
		this.pay_way_list = (RadioGroup)findViewById(R.id.pay_way_list);
		// The radio buttons are added only after loading, from the config payment list.
		this.pay_way_list.removeAllViews();
		this.delivery_address = (TextView)findViewById(R.id.delivery_address);
		this.delivery_time = (TextView)findViewById(R.id.delivery_time);
		this.invoice = (TextView)findViewById(R.id.invoice);
		this.ecv = (TextView)findViewById(R.id.ecv);
		this.message = (TextView)findViewById(R.id.message);
		this.moblie = (EditText)findViewById(R.id.moblie);
        this.moblie_view = (TextView)findViewById(R.id.moblie_view);
		this.save_order = (Button)findViewById(R.id.save_order);
		this.save_order.setOnClickListener(this.onclickListener);
		this.has_save_order_setting= (LinearLayout)findViewById(R.id.has_save_order_setting);
		this.has_save_order_setting.setVisibility(View.GONE);

		Button shopcart_back = (Button)findViewById(R.id.back_btn);
		shopcart_back.setOnClickListener(this.onclickListener);

		this.del_order = (TextView)findViewById(R.id.del_order);
		this.del_order.setOnClickListener(this.onclickListener);
		// Hidden until a loaded order reports has_cancel 1.
		this.del_order.setVisibility(View.GONE);

		this.feeitemlist = (LinearLayout)findViewById(R.id.feeitemlist);
		this.feeinfolist = new ArrayList<FHashMap>();
		// feeinfolist is handed to the adapter here. The tasks later clear and refill this same
		// list, so the adapter and the tasks always work on one object.
		this.feeitemadapter = new BindFeeItemAdapter(MyOrderDetailActivity.this, feeinfolist);
		this.feeitemlist.removeAllViewsInLayout();
		for(int i=0;i<feeitemadapter.getCount();i++){
			View v=feeitemadapter.getView(i, null, null);
			this.feeitemlist.addView(v, i);
		}

		// A load starts only when an id was given; otherwise the screen keeps its hidden sections.
		if(!"".equalsIgnoreCase(order_id) && order_id!=null)
		{
			new MyOrderDetailTask().execute(order_id);
		}
	}


	/**
	 * 选择需要计算的支付方式时，重新计算订单
	 */
	private View.OnClickListener onPayClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// This is attached only to payment radios whose has_calc tag is "1". putParams reads
			// the newly checked id, so the recalculation uses the new payment.
			new CalcOrderTask().execute();
		}
	};

	private DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// Runs when the cancel confirmation is accepted, and sends my_order_del for the
			// current order_id.
			new MyOrderDelTask().execute(order_id);
		}
	};


	private View.OnClickListener onclickListener = new View.OnClickListener() {

		// One listener serves every clickable view and branches on the view id. Fields become
		// clickable only when the loaded order allows editing them.
		public void onClick(final View v) {

			// This is a separate if ahead of the else-if chain. del_order's id matches none of the
			// later branches, so a tap only shows the confirm dialog.
			if(v.getId()==R.id.del_order){
				new RaltedexMessage(MyOrderDetailActivity.this).confirm("取消订单", "确定要取消订单?", confirmListener, null);
			}
			if (v.getId() == R.id.back_btn ||
					v.getId() == R.id.order_back) {

				MyOrderDetailActivity.this.finish();
			}

			else if(v.getId()==R.id.save_order){
				// A user id of 0 opens MineActivity2 instead of submitting.
				if(raltedexApp.getUser_id()==0){
					Intent itemintent = new Intent();
					itemintent.setClass(MyOrderDetailActivity.this, MineActivity2.class);
					MyOrderDetailActivity.this.startActivity(itemintent);
				}
				else
				{
					// The address is checked only while the delivery section is visible, which
					// needs order_parm has_delivery to be 1. Each check stops at the first failure
					// with an alert.
					if(has_delivery_setting.getVisibility() == View.VISIBLE)
					{
						if(delivery_address.getTag() == null){
							new RaltedexMessage(MyOrderDetailActivity.this).alert("提示", "请先填写:配送地址");
							return ;
						}else{
							DeliveryAddr addr= (DeliveryAddr)delivery_address.getTag();
							if(addr.getConsignee()==null || "".equalsIgnoreCase(addr.getConsignee().trim())){
								new RaltedexMessage(MyOrderDetailActivity.this).alert("提示", "配送地址中的，收件人不能为空");
								return ;
							}
							if(addr.getPhone() ==null || "".equalsIgnoreCase(addr.getPhone().trim())){
								new RaltedexMessage(MyOrderDetailActivity.this).alert("提示", "配送地址中的，手机号码不能为空");
								return ;
							}
							if(addr.getDelivery_detail() ==null || "".equalsIgnoreCase(addr.getDelivery_detail().trim())){
								new RaltedexMessage(MyOrderDetailActivity.this).alert("提示", "配送地址中的，详细地址不能为空");
								return ;
							}
							// Region levels are required only when the config has_region is 1. All
							// four must then be non-null and non-empty after trimming.
							if(raltedexApp.getSysCfg().getHas_region()==1){
								if(addr.getRegion_lv1() ==null||addr.getRegion_lv2() ==null||addr.getRegion_lv3() ==null||addr.getRegion_lv4() ==null
										||"".equalsIgnoreCase(addr.getRegion_lv1().trim())||"".equalsIgnoreCase(addr.getRegion_lv2().trim())||"".equalsIgnoreCase(addr.getRegion_lv3().trim())||"".equalsIgnoreCase(addr.getRegion_lv4().trim())){
									new RaltedexMessage(MyOrderDetailActivity.this).alert("提示", "配送地址中的，所在地区不能为空");
									return ;
								}
							}
						}
					}

					if(has_moblie_setting.getVisibility() == View.VISIBLE)
					{
						if(moblie.getText()==null ||"".equalsIgnoreCase(moblie.getText().toString())){
							new RaltedexMessage(MyOrderDetailActivity.this).alert("提示", "请先填写:手机号码");
							moblie.setFocusable(true);
							return ;
						}
					}

					if(has_payment_setting.getVisibility() == View.VISIBLE)
					{
						// RadioGroup returns -1 when no button is checked.
						payment_id = pay_way_list.getCheckedRadioButtonId();
						if(payment_id == -1)
						{
							new RaltedexMessage(MyOrderDetailActivity.this).alert("提示","请先选择，支付方式");
							return ;
						}
					}
					 // The listener is removed so repeated taps cannot send the order twice.
					 // DoneOrderTask.onPostExecute puts it back whatever the outcome.
					 save_order.setOnClickListener(null);
					 new DoneOrderTask().execute();
				}
			}
			else if(v.getId() == R.id.delivery_time){

				LayoutInflater factory = LayoutInflater.from(MyOrderDetailActivity.this);
				final View textEntryView = factory.inflate(R.layout.order_input_delivery_time, null);
				final RadioGroup delivery_time_list = (RadioGroup)textEntryView.findViewById(R.id.delivery_time_list);
				delivery_time_list.removeAllViews();

				for(int i=0;i<raltedexApp.getSysCfg().getDelivery_time_list().size();i++){
					final RadioButton radiobtn = new RadioButton(MyOrderDetailActivity.this.mContext);
					FHashMap map=raltedexApp.getSysCfg().getDelivery_time_list().get(i);
					// Each radio id is the config delivery time id, so getCheckedRadioButtonId in
					// the OK handler gives the chosen id directly.
					int delivery_time_id = Integer.valueOf(map.get("id").toString());
					radiobtn.setText(map.get("name").toString());
					radiobtn.setTextColor(Color.WHITE);
					radiobtn.setTextSize(16);
					radiobtn.setId(delivery_time_id);
					// Preselects the entry whose id equals the Integer kept in delivery_time's
					// tag, which the load step sets.
					if(delivery_time_id == Integer.valueOf(delivery_time.getTag().toString())){
						radiobtn.setChecked(true);
					}
					delivery_time_list.addView(radiobtn);
				}

				new AlertDialog.Builder(MyOrderDetailActivity.this)
				.setTitle("请选择配送时间")
				.setView(textEntryView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						int delivery_time_id = delivery_time_list.getCheckedRadioButtonId();
						// Looks the button up inside the inflated view. When nothing is checked it
						// finds none, and the previous choice stays.
						RadioButton delivery_time_btn = (RadioButton) textEntryView.findViewById(delivery_time_id);
						if(delivery_time_btn!=null)
						{
							delivery_time.setText(delivery_time_btn.getText().toString());
							// Only the label and tag change here, with no recalculation. The new
							// id goes out with the next calc or save through putParams.
							delivery_time.setTag(Integer.valueOf(delivery_time_id));
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).create().show();
			}
			else if(v.getId() == R.id.delivery_address){
				// Opens the address picker with the current address id, or "" when none is set.
				// The result comes back through onActivityResult.
				Intent taxIntent=new Intent();
				taxIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				taxIntent.setClass(MyOrderDetailActivity.this, DeliveryAddressActivity.class);
				if(delivery_address.getTag()!=null){
					taxIntent.putExtra("id",((DeliveryAddr) delivery_address.getTag()).getId());
				}else{
					taxIntent.putExtra("id","");
				}
				MyOrderDetailActivity.this.startActivityForResult(taxIntent,1);
			}
			else if(v.getId() == R.id.invoice){

				LayoutInflater factory = LayoutInflater.from(MyOrderDetailActivity.this);
	            final View textEntryView = factory.inflate(R.layout.order_input_content, null);
				TextView order_content_view = (TextView)textEntryView.findViewById(R.id.order_content_view);
				order_content_view.setText("请输入发票抬头:");
				final EditText order_content = (EditText)textEntryView.findViewById(R.id.order_content);
	            // The hint serves as the "unset" marker. When the text equals the hint, the dialog
	            // opens empty; putParams uses the same rule.
	            if(!invoice.getHint().toString().equals(invoice.getText().toString())){
	            	order_content.setText(invoice.getText().toString());
	            }

	            order_content.setHint(invoice.getHint().toString());
	            new AlertDialog.Builder(MyOrderDetailActivity.this)
	                .setTitle("发票抬头")
	                .setView(textEntryView)
	                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Only the view text changes here; putParams reads it when the next
							// request is built.
							invoice.setText(order_content.getText().toString());
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

						}
					}).create().show();

			}
			else if(v.getId() == R.id.ecv){

				LayoutInflater factory = LayoutInflater.from(MyOrderDetailActivity.this);
	            final View textEntryView = factory.inflate(R.layout.order_input_ecv, null);
	            final EditText evc_sn = (EditText)textEntryView.findViewById(R.id.evc_sn);
	            final EditText evc_pwd = (EditText)textEntryView.findViewById(R.id.evc_pwd);
	            //优惠券
	            if(!ecv.getHint().toString().equals(ecv.getText().toString())){
	            	evc_sn.setText(ecv.getText().toString());
	            }
	            if(ecv.getTag()!=null){
	            	evc_pwd.setText(ecv.getTag().toString());
	            }

	            new AlertDialog.Builder(MyOrderDetailActivity.this)
	                .setTitle("优惠券录入")
	                .setView(textEntryView)
	                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int whichButton) {
	                    	String inputSn=evc_sn.getText().toString();
	                    	String inputPwd=evc_pwd.getText().toString();
	                    	// An empty serial clears the coupon and recalculates at once. Any
	                    	// other input is checked first by CheckEcvTask, which updates the view
	                    	// only on success.
	                    	if ("".equals(inputSn)) {
								ecv.setText("");
								ecv.setTag("");
								new CalcOrderTask().execute();
							} else {
								new CheckEcvTask().execute(inputSn, inputPwd);
							}
	                    }
	                })
	                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int whichButton) {

	                    }
	                }).create().show();
			}
			else if(v.getId() == R.id.message){

				LayoutInflater factory = LayoutInflater.from(MyOrderDetailActivity.this);
	            final View textEntryView = factory.inflate(R.layout.order_input_content, null);
				TextView order_content_view = (TextView)textEntryView.findViewById(R.id.order_content_view);
				// The message dialog reuses the invoice layout, with the same hint-as-unset rule.
				order_content_view.setText("请不要超过250个字符");
				final EditText order_content = (EditText)textEntryView.findViewById(R.id.order_content);
	            if(!message.getHint().toString().equals(message.getText().toString())){
	            	order_content.setText(message.getText().toString());
	            }

	            order_content.setHint(message.getHint().toString());
	            new AlertDialog.Builder(MyOrderDetailActivity.this)
	                .setTitle("请留言")
	                .setView(textEntryView)
	                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							message.setText(order_content.getText().toString());
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

						}
					}).create().show();
			}

			else if(v.getId() == R.id.order_kd){
				Intent itemintent = new Intent();
				// Passes the loaded order's kd_sn and kd_com. The button's section is shown only
				// when kd_sn is non-empty.
				itemintent.putExtra("kd_sn",order.getKd_sn());
				itemintent.putExtra("kd_com",order.getKd_com());
				itemintent.setClass(MyOrderDetailActivity.this, OrderKdActivity.class);
				MyOrderDetailActivity.this.startActivity(itemintent);
			}

			else if(v.getId() == R.id.distribution_mode){
				final AlertDialog dialog = new AlertDialog.Builder(MyOrderDetailActivity.this).create();
				// The feature request must come before show(). setContentView comes after show()
				// because the AlertDialog installs its own content when it is first shown, and
				// this call replaces that content with R.layout.dialog.
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.show();
				dialog.setContentView(R.layout.dialog);
				Window dialogWindow = dialog.getWindow();
				dialogWindow.setGravity(Gravity.BOTTOM);
				dialog.setCanceledOnTouchOutside(true);

				Button  take_cancel =  (Button)dialogWindow.findViewById(R.id.take_cancel);
				take_cancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});

				final LinearLayout deliverymode = (LinearLayout)dialogWindow.findViewById(R.id.deliverymode);

				for(int i=0;i<deliverylist.size();i++){
					final Button modeButton = new Button(MyOrderDetailActivity.this);
					modeButton.setBackgroundResource(R.drawable.button_photos);
				    modeButton.setText(deliverylist.get(i).getName());
				    modeButton.setTextSize(18);
				    modeButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				    		ViewGroup.LayoutParams.WRAP_CONTENT));
				    modeButton.setGravity(Gravity.CENTER);
				    modeButton.setPadding(0, 5, 0, 5);
				    modeButton.setTextColor(Color.BLACK);
				    // The tag packs "id*name", and the handler splits it at the first '*'. For
				    // example, "3*Express" gives delivery_id 3 and the label "Express".
				    modeButton.setTag(deliverylist.get(i).getId()+"*"+deliverylist.get(i).getName());
				    modeButton.setOnClickListener(new View.OnClickListener() {

				 	   public void onClick(View v) {
				 		   String tag_title=v.getTag().toString();
				 		   int index=tag_title.indexOf("*");
				 		   delivery_id=Integer.valueOf(tag_title.substring(0, index));
				 		   String distribution_modename=tag_title.substring(index+1, tag_title.length());
				 		   distribution_mode.setText(distribution_modename);
				 		   dialog.dismiss();
				 		  // Recalculates so the fees reflect the new delivery mode.
				 		  new CalcOrderTask().execute();
				 	   }
				    });
					deliverymode.addView(modeButton);
				}
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// requestCode is not checked. Any result code of 1 that carries data is read as a
		// DeliveryAddr JSON string.
		if(resultCode==1 && data!=null){
			String DeliveryAddrJson = data.getStringExtra("DeliveryAddrJson");
			DeliveryAddr addr = new DeliveryAddr(DeliveryAddrJson);
			// The label puts the consignee first, then phone, region text and detail, each on its
			// own line and only if non-empty. The tag keeps the DeliveryAddr object itself for the
			// save checks and for putParams.
			String tmp = addr.getConsignee();
			if(addr.getPhone()!=null && !"".equalsIgnoreCase(addr.getPhone()))tmp+="\n"+addr.getPhone();
			if(addr.getDelivery()!=null && !"".equalsIgnoreCase(addr.getDelivery()))tmp+="\n"+addr.getDelivery();
			if(addr.getDelivery_detail()!=null && !"".equalsIgnoreCase(addr.getDelivery_detail()))tmp+="\n"+addr.getDelivery_detail();
			delivery_address.setText(tmp);
			delivery_address.setTag(addr);
			new CalcOrderTask().execute();
		}
	}

	/**
	 * 组装订单请求参数
	 * @param act 接口动作
	 */
	protected JSONObject putParams(String act) {
		// Looks up the payment code by scanning the config payment list for the checked id. If
		// nothing matches, for example with -1, payment_code keeps whatever it held before.
		payment_id = pay_way_list.getCheckedRadioButtonId();
		for(int i=0;i<raltedexApp.getSysCfg().getPayment_list().size();i++){
			FHashMap map=raltedexApp.getSysCfg().getPayment_list().get(i);
			int pay_id=Integer.valueOf(map.get("id").toString());
			if(pay_id == payment_id){
				payment_code=map.get("code").toString();
				break;
			}
		}
		// Text equal to the hint means the field is unset, so "" is sent.
		if(!invoice.getHint().toString().equals(invoice.getText().toString())){
			tax_title=invoice.getText().toString();
		}
		else
		{
			tax_title="";
		}
		if(!message.getHint().toString().equals(message.getText().toString())){
			content=message.getText().toString();
		}
		else
		{
			content="";
		}

		send_mobile=moblie.getText().toString();
		// The coupon serial comes from the view text and the password from its tag, or "" for both
		// when the text still equals the hint.
		if(!ecv.getHint().toString().equals(ecv.getText().toString())){
        	ecv_sn = ecv.getText().toString();
        	if(ecv.getTag()!=null){
        	  ecv_password = ecv.getTag().toString();
        	}else{
        	  ecv_password = "";
        	}
        }
        else
        {
        	ecv_sn ="";
        	ecv_password = "";
        }
		// This needs delivery_time's tag to be set, which MyOrderDetailTask does after loading.
		// The tasks call putParams inside doInBackground, so any exception here ends in their
		// catch blocks.
		deliver_time_id = Integer.valueOf(delivery_time.getTag().toString());
		JSONObject req = new JSONObject();
		try {
			// Every request carries the action, the stored user name and password, and the order
			// id, followed by the form values.
			req.put("act", act);
			req.put("email", raltedexApp.getUser_name());
			req.put("pwd", raltedexApp.getUser_pwd());
			req.put("id", this.order_id);
			req.put("payment_id", payment_id);
			req.put("payment_code", payment_code);
			req.put("deliver_time_id", this.deliver_time_id);
			req.put("delivery_id",this.delivery_id);
			// With no address tag, address_id is left out and each address field is sent as "".
			if(this.delivery_address.getTag()!=null){
				DeliveryAddr addr = (DeliveryAddr)this.delivery_address.getTag();
				req.put("address_id", addr.getId());
				req.put("region_lv1", addr.getRegion_lv1());
				req.put("region_lv2", addr.getRegion_lv2());
				req.put("region_lv3", addr.getRegion_lv3());
				req.put("region_lv4", addr.getRegion_lv4());
				req.put("delivery_detail", addr.getDelivery_detail());
				req.put("phone", addr.getPhone());
				req.put("consignee", addr.getConsignee());
				req.put("postcode", addr.getPostcode());
			}else{
				req.put("region_lv1","");
				req.put("region_lv2","");
				req.put("region_lv3","");
				req.put("region_lv4","");
				req.put("delivery_detail","");
				req.put("phone","");
				req.put("consignee","");
				req.put("postcode","");
			}
			req.put("ecv_sn",this.ecv_sn);
			req.put("ecv_pwd",this.ecv_password);
			req.put("tax_title", this.tax_title);
			req.put("content", this.content);
			req.put("send_mobile", this.send_mobile);
			req.put("use_user_money", this.use_user_money);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return req;
	}

	/**
	 * Fetches the order with my_order_detail. On success it builds order and refills feeinfolist
	 * in the background, then onPostExecute lays out the whole screen from the response.
	 */
	class MyOrderDetailTask extends AsyncTask<String, Integer, Integer> {
		private static final int STATE_ERROR = 0;
		private static final int STATE_FINISH = 1;
		private String id;
		private Dialog dialog;
		private BindOrderGoodsListAdapter adapter;
		private JSONObject objResp;

		@Override
		protected void onPreExecute() {
			try{
				// Cancels whatever task was current; any exception from this, such as when there
				// is no task yet, is ignored.
				currentTask.cancel(true);
			}catch(Exception ex)
			{

			}
			currentTask = this;
			dialog = new RaltedexMessage(MyOrderDetailActivity.this).showLoading("正在加载订单数据，请稍后.....");
		}

		@Override
		protected Integer doInBackground(String... params) {
			id = params[0];
			JSONObject req = new JSONObject();
			try{
				req.put("act", "my_order_detail");
				req.put("email", raltedexApp.getUser_name());
				req.put("pwd", raltedexApp.getUser_pwd());
				req.put("id", this.id);
				objResp = JSONReader.readJSON(MyOrderDetailActivity.this.getApplicationContext(), raltedexApp.getConfig().getProperty("server_url"), req.toString(),true);
				if(objResp!=null){
					// Both branches give the same result: success depends only on "return" being
					// 1.
					if(objResp.has("user_login_status") && objResp.getInt("user_login_status")==0){
						//需要重新登陆
						if(objResp.getInt("return")==1){
							order = new Order(objResp);
							feeinfolist.clear();
							feeinfolist.addAll(JSONReader.jsonToList(objResp.getJSONArray("feeinfo")));
							return STATE_FINISH;
						}else{
							return STATE_ERROR;
						}
					}else {
						if(objResp.getInt("return")==1){
							order = new Order(objResp);
							feeinfolist.clear();
							feeinfolist.addAll(JSONReader.jsonToList(objResp.getJSONArray("feeinfo")));
							return STATE_FINISH;
						}else{
							return STATE_ERROR;
						}
					}
				}else {
					return STATE_ERROR;
				}
			}catch(Exception ex){
				// Any exception, including a missing key such as feeinfo, ends as STATE_ERROR.
				handleException(ex);
				ex.printStackTrace();
				return STATE_ERROR;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			try{
				this.dialog.dismiss();
			switch (result) {
			case STATE_ERROR:
				// On error, a non-empty server info string is shown as HTML in the error panel;
				// otherwise a generic toast appears.
				if(this.objResp!=null&&this.objResp.has("info")&&this.objResp.getString("info")!=null&&!"".equalsIgnoreCase(this.objResp.getString("info"))){
					has_error_info.setVisibility(View.VISIBLE);
					error_info.setText(Html.fromHtml(this.objResp.getString("info")));
				}else{
					has_error_info.setVisibility(View.GONE);
					Toast.makeText(MyOrderDetailActivity.this.getApplicationContext(), "处理过程发生错误!",
							Toast.LENGTH_LONG).show();
				}
				break;
			case STATE_FINISH:
				has_order_status_setting.setVisibility(View.VISIBLE);
				has_feeitemlist_setting.setVisibility(View.VISIBLE);
				has_error_info.setVisibility(View.GONE);

				//获取订单配置信息
				int has_mcod = 0;

				if(this.objResp.has("order_parm")) {
					JSONObject order_parm = this.objResp.getJSONObject("order_parm");
					// order_parm goes to the shared config's setJSON before the delivery-time and
					// payment lists are read from that config further down.
					raltedexApp.getSysCfg().setJSON(order_parm);

					if(order_parm.has("delivery_list")) {
						JSONArray delivery_list = order_parm.getJSONArray("delivery_list");
						deliverylist.clear();
						try {
							for(int i=0;i<delivery_list.length();i++) {
								JSONObject jsonObject2 = (JSONObject) delivery_list.opt(i);
								DeliveryList item = new DeliveryList(jsonObject2);
								deliverylist.add(item);
							}
						} catch(Exception e) {
							e.printStackTrace();
						}
					}

					if(this.objResp.has("delivery_id")) {
						int select_delivery_id = this.objResp.getInt("delivery_id");
						// A delivery_id of 0, or one not found in deliverylist, leaves delivery_id
						// and the mode label as they were.
						if(select_delivery_id != 0) {
							for(int i=0;i<deliverylist.size();i++) {
								if(deliverylist.get(i).getId() == select_delivery_id) {
									distribution_mode.setText(deliverylist.get(i).getName());
									delivery_id = select_delivery_id;
								}
							}
						}
					}

					// Each order_parm flag set to 1 shows its section. getInt throws if a flag is
					// missing, which skips the rest of the layout and shows the exception toast.
					if(order_parm.getInt("has_invoice")==1) {
						has_invoice_setting.setVisibility(View.VISIBLE);
					} else {
						has_invoice_setting.setVisibility(View.GONE);
					}

					if(order_parm.getInt("has_ecv")==1){
						has_ecv_setting.setVisibility(View.VISIBLE);
					} else {
						has_ecv_setting.setVisibility(View.GONE);
					}

					if(order_parm.getInt("has_delivery")==1){
						has_delivery_setting.setVisibility(View.VISIBLE);
						has_delivery_mode.setVisibility(View.VISIBLE);
					} else {
						has_delivery_setting.setVisibility(View.GONE);
						has_delivery_mode.setVisibility(View.GONE);
					}

					if(order_parm.getInt("has_delivery_time")==1){
						has_delivery_time_setting.setVisibility(View.VISIBLE);
					} else {
						has_delivery_time_setting.setVisibility(View.GONE);
					}

					if(order_parm.getInt("has_moblie")==1){
						has_moblie_setting.setVisibility(View.VISIBLE);
					} else {
						has_moblie_setting.setVisibility(View.GONE);
					}

					if(order_parm.getInt("has_message")==1){
						has_message_setting.setVisibility(View.VISIBLE);
					} else {
						has_message_setting.setVisibility(View.GONE);
					}

					// has_mcod is optional and defaults to 0. Below, it decides whether the
					// payment entry with code "mcod" is offered.
					if(order_parm.has("has_mcod")) {
						has_mcod = order_parm.getInt("has_mcod");
					}
				}


				//订单配置信息结束

				if(order.getHas_edit_delivery()==1){
					has_delivery_more.setVisibility(View.VISIBLE);
					delivery_address.setOnClickListener(onclickListener);
					distribution_mode.setOnClickListener(onclickListener);
				}else{
					has_delivery_more.setVisibility(View.GONE);
					delivery_address.setOnClickListener(null);
					distribution_mode.setOnClickListener(null);
				}

				if(order.getHas_edit_delivery_time()==1){
					has_delivery_time_more.setVisibility(View.VISIBLE);
					delivery_time.setOnClickListener(onclickListener);
				}else{
					has_delivery_time_more.setVisibility(View.GONE);
					delivery_time.setOnClickListener(null);
				}

				if(order.getHas_edit_invoice()==1){
					has_invoice_more.setVisibility(View.VISIBLE);
					invoice.setOnClickListener(onclickListener);
				}else{
					has_invoice_more.setVisibility(View.GONE);
					invoice.setOnClickListener(null);
				}

				if(order.getHas_edit_ecv()==1){
					has_ecv_more.setVisibility(View.VISIBLE);
					ecv.setOnClickListener(onclickListener);
				}else{
					has_ecv_more.setVisibility(View.GONE);
					ecv.setOnClickListener(null);
				}

				if(order.getHas_edit_message()==1){
					has_message_more.setVisibility(View.VISIBLE);
					message.setOnClickListener(onclickListener);
				}else{
					has_message_more.setVisibility(View.GONE);
					message.setOnClickListener(null);
				}

				// An editable mobile shows the EditText; otherwise the read-only TextView is shown
				// instead.
				if(order.getHas_edit_moblie()==1){
					moblie.setVisibility(View.VISIBLE);
                    moblie_view.setVisibility(View.GONE);
				}else{
					moblie.setVisibility(View.GONE);
                    moblie_view.setVisibility(View.VISIBLE);
				}

				// This default is overwritten further down by the order's own delivery time.
				delivery_time.setTag(raltedexApp.getSysCfg().getSelect_delivery_time_id());
				// Goods rows are rebuilt from scratch each load, by removing all children and then
				// adding one view per adapter item.
				adapter = new BindOrderGoodsListAdapter(MyOrderDetailActivity.this, order.getOrderGoods(),goods_list);
				goods_list.removeAllViewsInLayout();
				for(int i=0;i<adapter.getCount();i++){
					View v=adapter.getView(i, null, null);
					goods_list.addView(v, i);
				}
				// Fee rows are redrawn from feeinfolist, which doInBackground just refilled.
				feeitemadapter.notifyDataSetChanged();
				feeitemlist.removeAllViewsInLayout();
				for(int i=0;i<feeitemadapter.getCount();i++){
					View v=feeitemadapter.getView(i, null, null);
					feeitemlist.addView(v, i);
				}
				order_code.setText(order.getSn());
				order_price.setText(order.getTotal_money_format());
				order_num.setText("共有"+String.valueOf(order.getNum())+"件商品");
				order_date.setText(order.getCreate_time_format());
				order_status.setText(order.getStatus());

				invoice.setText(order.getTax_title());
				if(order.getContent()!=null && !"".equalsIgnoreCase(order.getContent())){
					message.setText(order.getContent());
				}else{
					message.setText("无");
				}
				moblie.setText(order.getSend_mobile());
                moblie_view.setText(order.getSend_mobile());
				// The coupon view follows the same text-and-tag convention as the coupon dialog:
				// serial as text, password as tag.
				ecv.setText(order.getEvc_sn());
				ecv.setTag(order.getEvc_pwd());
				DeliveryAddr addr = order.getDeliveryAddr();
				String tmp = addr.getConsignee();
				if(addr.getPhone()!=null && !"".equalsIgnoreCase(addr.getPhone()))tmp+="\n"+addr.getPhone();
				if(addr.getDelivery()!=null && !"".equalsIgnoreCase(addr.getDelivery()))tmp+="\n"+addr.getDelivery();
				if(addr.getDelivery_detail()!=null && !"".equalsIgnoreCase(addr.getDelivery_detail()))tmp+="\n"+addr.getDelivery_detail();
				delivery_address.setText(tmp);
				delivery_address.setTag(addr);
				// The cancel link and payment section are only turned on here. The payment section
				// is set again at the pay_money check below.
				if(order.getHas_cancel()==1){
					del_order.setVisibility(View.VISIBLE);
				}
				if(order.getHas_pay()==1){
					has_payment_setting.setVisibility(View.VISIBLE);
				}

				// Save is offered when at least one field is editable or the order can be paid.
				if(order.getHas_edit_delivery()==1||
						order.getHas_edit_delivery_time()==1||
						order.getHas_edit_ecv()==1||
						order.getHas_edit_invoice()==1||
						order.getHas_edit_message()==1||
						order.getHas_edit_moblie()==1||
						order.getHas_pay()==1){
					has_save_order_setting.setVisibility(View.VISIBLE);
				}else{
					has_save_order_setting.setVisibility(View.GONE);
				}

				// The tag first gets the order's id, and then, if the chosen id is in the config
				// list, the label and tag are replaced. For example, order id 0, config default 2
				// and list ids 1 and 2 end with the tag 2 and entry 2's name.
				delivery_time.setTag(order.getDeliver_time_id());
				int delivery_time_id =raltedexApp.getSysCfg().getSelect_delivery_time_id();
				if( order.getDeliver_time_id()>0){
					delivery_time_id = order.getDeliver_time_id();
				}
				for(int i=0;i<raltedexApp.getSysCfg().getDelivery_time_list().size();i++){
					FHashMap map=raltedexApp.getSysCfg().getDelivery_time_list().get(i);
					if(delivery_time_id == Integer.valueOf(map.get("id").toString())){
						delivery_time.setText(map.get("name").toString());
						delivery_time.setTag(delivery_time_id);
					}
				}

				// Uses the order's payment id when it is above 0, otherwise the config default.
				// The matching radio is checked while the list is built.
				int payment_id =raltedexApp.getSysCfg().getSelect_payment_id();
				if(order.getPayment_id()>0){
					payment_id=order.getPayment_id();
				}
				pay_way_list.removeAllViews();

				for(int i=0;i<raltedexApp.getSysCfg().getPayment_list().size();i++){
					FHashMap map=raltedexApp.getSysCfg().getPayment_list().get(i);

					// Entries with code "mcod" are skipped unless has_mcod is non-zero; each radio
					// uses the payment id as its view id and has_calc as its tag.
					if(has_mcod != 0 || !"mcod".equalsIgnoreCase(map.get("code").toString())) {
						int pay_id=Integer.valueOf(map.get("id").toString());
						final RadioButton radiobtn = new RadioButton(MyOrderDetailActivity.this.mContext);
						radiobtn.setText(map.get("name").toString());
						radiobtn.setTag(map.get("has_calc").toString());
						radiobtn.setTextColor(MyOrderDetailActivity.this.getResources().getColor(R.color.black));
						radiobtn.setTextSize(16);
						radiobtn.setId(pay_id);
						if(pay_id == payment_id){
							radiobtn.setChecked(true);
						}
						if("1".equals(map.get("has_calc").toString()))
				        {
				        	radiobtn.setOnClickListener(onPayClickListener);
				        }
						pay_way_list.addView(radiobtn);
					}
				}

				// The payment section ends visible only when pay_money is above 0 and the order
				// has has_pay 1.
				if(this.objResp.getDouble("pay_money") > 0 && order.getHas_pay() == 1)
				{
					has_payment_setting.setVisibility(View.VISIBLE);
				}
				else
				{
					has_payment_setting.setVisibility(View.GONE);
				}
				use_user_money = this.objResp.getDouble("use_user_money");

				if(order.getKd_sn()!=null && !"".equalsIgnoreCase(order.getKd_sn())){
					has_kd_setting.setVisibility(View.VISIBLE);
				}else{
					has_kd_setting.setVisibility(View.GONE);
				}

				// The plain back button appears only when neither the tracking nor the save
				// section is visible.
				if(has_kd_setting.getVisibility()==View.GONE && has_save_order_setting.getVisibility()==View.GONE){
					has_back_setting.setVisibility(View.VISIBLE);
				}else{
					has_back_setting.setVisibility(View.GONE);
				}

				// A non-empty info string is shown as HTML even after a successful load.
				if(this.objResp.has("info")&&this.objResp.getString("info")!=null&&!"".equalsIgnoreCase(this.objResp.getString("info"))){
					has_error_info.setVisibility(View.VISIBLE);
					error_info.setText(Html.fromHtml(this.objResp.getString("info")));
				}else{
					has_error_info.setVisibility(View.GONE);
				}

				break;
			 }
			}catch(Exception e){
				e.printStackTrace();
				Toast.makeText(MyOrderDetailActivity.this.getApplicationContext(), e.getMessage(),
						Toast.LENGTH_LONG).show();
			}
		}
	}


	class MyOrderDelTask extends AsyncTask<String, Integer, Integer> {
		private static final int STATE_ERROR = 0;
		private static final int STATE_FINISH = 1;
		private String id;
		private Dialog dialog;
		private JSONObject objResp;
		private String info;

		protected void onPreExecute() {
			try {
				currentTask.cancel(true);
			} catch (Exception ex) {

			}
			currentTask = this;
			dialog = new RaltedexMessage(MyOrderDetailActivity.this).showLoading("正在取消订单数据，请稍后.....");
		}

		@Override
		protected Integer doInBackground(String... params) {
			id = params[0];
			JSONObject req = new JSONObject();
			try {
				req.put("act", "my_order_del");
				req.put("email", raltedexApp.getUser_name());
				req.put("pwd", raltedexApp.getUser_pwd());
				req.put("id", this.id);
				objResp = JSONReader.readJSON(MyOrderDetailActivity.this.getApplicationContext(), raltedexApp.getConfig().getProperty("server_url"), req.toString());
				if(objResp!=null)
				{
					// info is read before the return check. If the key is missing, getString
					// throws, the catch runs, and the result is STATE_ERROR.
					info=objResp.getString("info");
					if(objResp.has("user_login_status") && objResp.getInt("user_login_status")==0){
						//需要重新登陆
						if(objResp.getInt("return")==1){
							return STATE_FINISH;
						}else{
							return STATE_ERROR;
						}
					}else {
						if(objResp.getInt("return")==1){
							return STATE_FINISH;
						}else{
							return STATE_ERROR;
						}
					}
				}else{
					return STATE_ERROR;
				}
			} catch (Exception e) {
				MyOrderDetailActivity.this.handleException(e);
				e.printStackTrace();
				return STATE_ERROR;
			}
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			 this.dialog.dismiss();
			switch (result) {
			// On success a toast shows the server info, then the activity finishes with result
			// code 1.
			case STATE_FINISH:
				Toast.makeText(MyOrderDetailActivity.this.getApplicationContext(), info, Toast.LENGTH_LONG).show();
				Intent tmpIntent=new Intent();
				tmpIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				tmpIntent.setClass(MyOrderDetailActivity.this, MyOrderActivity.class);
				MyOrderDetailActivity.this.setResult(1, tmpIntent);
				MyOrderDetailActivity.this.finish();
				break;
			case STATE_ERROR:
				// When the server gave no info, a fixed retry message is shown instead.
				if(info==null|| "".equalsIgnoreCase(info)){
					info="数据处理异常,请稍后重试.";
				}
				new RaltedexMessage(MyOrderDetailActivity.this).alert("取消订单出错", info);
				break;
			}
		}
	}

	//下单
	class DoneOrderTask extends AsyncTask<Void, Void, Integer> {
		private static final int STATE_ERROR = 0;
		private static final int STATE_FINISH = 1;

		private Dialog dialog;
		JSONObject objResp = null;

		protected void onPreExecute() {
			try{
				currentTask.cancel(true);
			}catch(Exception ex)
			{

			}
			currentTask = this;
			dialog = new RaltedexMessage(MyOrderDetailActivity.this).showLoading("正在提交订单...");
		}

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				// The request comes from the current view state through putParams, with act set to
				// done_order.
				JSONObject req = putParams("done_order");
				this.objResp = JSONReader.readJSON(MyOrderDetailActivity.this.getApplicationContext(), raltedexApp.getConfig().getProperty("server_url"), req.toString());

				// Success needs a non-null response with a non-zero status. A user_login_status of
				// 0 opens MineActivity2 and counts as an error.
				if(this.objResp!=null&&this.objResp.getInt("status")!=0){
					if(this.objResp.has("user_login_status") && this.objResp.getInt("user_login_status")==0){
						//需要重新登陆
						Intent itemintent = new Intent();
						itemintent.setClass(MyOrderDetailActivity.this, MineActivity2.class);
						MyOrderDetailActivity.this.startActivity(itemintent);
						return STATE_ERROR;
					}else {
						return STATE_FINISH;
					}
				}else{
					return STATE_ERROR;
				}
			} catch (Exception e) {
				handleException(e);
				return STATE_ERROR;
			}
		}

		protected void onPostExecute(Integer result)
		{
			int state = result;
			try {
				this.dialog.dismiss();
				switch(state){
				case STATE_FINISH:
					// When has_pay is absent or 1, PayActivity opens with the returned order_id
					// and this screen finishes; otherwise the order details are loaded again.
					if(!objResp.has("has_pay") || (objResp.has("has_pay") && objResp.getInt("has_pay")==1)){
						Intent itemintent = new Intent();
    	            	itemintent.setClass(MyOrderDetailActivity.this, PayActivity.class);
    	            	itemintent.putExtra("order_id", objResp.getString("order_id"));
    	            	MyOrderDetailActivity.this.startActivityForResult(itemintent,1);
    	            	MyOrderDetailActivity.this.finish();
					}else{
						new MyOrderDetailTask().execute(MyOrderDetailActivity.this.order_id);
					}
					break;
				case STATE_ERROR:
					LayoutInflater factory = LayoutInflater.from(MyOrderDetailActivity.this);
		            final View textEntryView = factory.inflate(R.layout.order_done_error, null);
		            final TextView order_content_view = (TextView)textEntryView.findViewById(R.id.content);
		            // The error dialog shows the server info as HTML, or a fixed message when
		            // there was no response.
		            if(this.objResp!=null){
						order_content_view.setText(Html.fromHtml(this.objResp.getString("info")));
					}else{
						order_content_view.setText("服务器数据返回异常.");
					}

		            AlertDialog dlg = new AlertDialog.Builder(MyOrderDetailActivity.this)
		                .setTitle("下单错误")
		                .setView(textEntryView)
		                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						})
						.create();
					dlg.show();
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Puts back the save listener that the save click removed, on success and on error
			// alike.
			save_order.setOnClickListener(onclickListener);
		}
	}

	//计算订单
	class CalcOrderTask extends AsyncTask<Void, Void, Integer> {
		private static final int STATE_ERROR = 0;
		private static final int STATE_FINISH = 1;

		private Dialog dialog;
		private JSONObject objResp = null;

		protected void onPreExecute() {
			try{
				currentTask.cancel(true);
			}catch(Exception ex)
			{

			}
			currentTask = this;
			dialog = new RaltedexMessage(MyOrderDetailActivity.this).showLoading("正在计算订单金额...");
		}

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				JSONObject req = putParams("calc_order");
				objResp = JSONReader.readJSON(MyOrderDetailActivity.this.getApplicationContext(), raltedexApp.getConfig().getProperty("server_url"), req.toString());

				// Uses the same status and login checks as DoneOrderTask. Only a successful calc
				// refills feeinfolist from feeinfo.
				if(objResp!=null&&objResp.getInt("status")!=0){
					if(objResp.has("user_login_status") && objResp.getInt("user_login_status")==0){
						//需要重新登陆
						Intent itemintent = new Intent();
						itemintent.setClass(MyOrderDetailActivity.this, MineActivity2.class);
						MyOrderDetailActivity.this.startActivity(itemintent);
						return STATE_ERROR;
					}else {
						feeinfolist.clear();
						feeinfolist.addAll(JSONReader.jsonToList(objResp.getJSONArray("feeinfo")));
						return STATE_FINISH;
					}
				}else{
					return STATE_ERROR;
				}
			} catch (Exception e) {
				handleException(e);
				return STATE_ERROR;
			}
		}

		protected void onPostExecute(Integer result)
		{
			int state = result;
			try {
				dialog.dismiss();
				switch (state) {

				case STATE_ERROR:
					// A failed calc hides the save section, so an order whose amounts could not be
					// computed cannot be sent.
					has_save_order_setting.setVisibility(View.GONE);
					if(objResp!=null&&objResp.has("info")&&objResp.getString("info")!=null&&!"".equalsIgnoreCase(objResp.getString("info"))){
						has_error_info.setVisibility(View.VISIBLE);
						error_info.setText(Html.fromHtml(objResp.getString("info")));
					}
					else
					{
						has_error_info.setVisibility(View.GONE);
						Toast.makeText(MyOrderDetailActivity.this.getApplicationContext(), "处理过程发生错误!",
								Toast.LENGTH_LONG).show();
					}

					break;
				case STATE_FINISH:
					has_error_info.setVisibility(View.GONE);
					feeitemadapter.notifyDataSetChanged();
					feeitemlist.removeAllViewsInLayout();
					for(int i=0;i<feeitemadapter.getCount();i++)
					{
						View v=feeitemadapter.getView(i, null, null);
						feeitemlist.addView(v, i);
					}
					try {
						// Here the payment section depends on pay_money alone, without the order's
						// has_pay check used during loading.
						if(objResp.getDouble("pay_money") > 0)
						{
							has_payment_setting.setVisibility(View.VISIBLE);
						}
						else
						{
							has_payment_setting.setVisibility(View.GONE);
						}
						use_user_money = objResp.getDouble("use_user_money");
						// Save becomes available again after each successful calc.
						has_save_order_setting.setVisibility(View.VISIBLE);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				}
			} catch (Exception e) {

			}

		}
	}

	//验证优惠券
	class CheckEcvTask extends AsyncTask<String, Void, Integer> {
		private static final int STATE_ERROR = 0;
		private static final int STATE_FINISH = 1;

		private Dialog dialog;
		JSONObject objResp = null;
		private String ecv_sn;
		private String ecv_pwd;

		protected void onPreExecute() {
			try{
				currentTask.cancel(true);
			}catch(Exception ex){

			}
			currentTask = this;
			dialog = new RaltedexMessage(MyOrderDetailActivity.this).showLoading("正在检查优惠券是否有效...");

		}

		@Override
		protected Integer doInBackground(String... params) {
			this.ecv_sn = params[0];
			this.ecv_pwd = params[1];
			try {
				// putParams fills the request from the current views, which still hold the
				// previous coupon. The new serial and password then replace the ecv_sn and ecv_pwd
				// keys.
				JSONObject req = putParams("check_ecv");
				req.put("ecv_sn", this.ecv_sn);
				req.put("ecv_pwd", this.ecv_pwd);
				objResp = JSONReader.readJSON(MyOrderDetailActivity.this.getApplicationContext(), raltedexApp.getConfig().getProperty("server_url"), req.toString());
				if(objResp==null){
					return STATE_ERROR;
				}else {
					if(objResp.has("user_login_status") && objResp.getInt("user_login_status")==0){
						//需要重新登陆
						Intent itemintent = new Intent();
						itemintent.setClass(MyOrderDetailActivity.this, MineActivity2.class);
						MyOrderDetailActivity.this.startActivity(itemintent);
						return STATE_ERROR;
					}else{
						// A check_ecv_state of 0 means the server rejected the coupon.
						if(objResp.getInt("check_ecv_state")==0){
							return STATE_ERROR;
						}else{
							return STATE_FINISH;
						}
					}
				}
			} catch (Exception e) {
				handleException(e);
				return STATE_ERROR;
			}
		}

		protected void onPostExecute(Integer result) {
			int state = result;
			try {
				this.dialog.dismiss();
				switch (state) {
				case STATE_ERROR:
					String ecv_sn = "";
	        		// On failure the coupon view is cleared. A recalculation runs only if a coupon
	        		// was showing before; for example, if "A1" was shown and the new code is
	        		// rejected, CalcOrderTask runs with no coupon.
	        		if(ecv.getText()!=null)ecv_sn = ecv.getText().toString();
	        		ecv.setText("");
	        		ecv.setTag("");
	        		if(!"".equalsIgnoreCase(ecv_sn)){
	        			new CalcOrderTask().execute();
	        		}
	        		try {
	        			if(objResp==null){
							new RaltedexMessage(MyOrderDetailActivity.this).alert("优惠券验证失败","服务器返回数据出错.");
						}else{
							// The alert shows the server's info; if that key is missing, the
							// JSONException is only printed and no alert appears.
							new RaltedexMessage(MyOrderDetailActivity.this).alert("优惠券验证失败",objResp.getString("info"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case STATE_FINISH:
					// On success the serial and password are stored in the view text and tag, then
					// CalcOrderTask recalculates with them through putParams.
					ecv.setText(this.ecv_sn);
    	        	ecv.setTag(this.ecv_pwd);
    	        	new CalcOrderTask().execute();
					break;
				}
			} catch (Exception e) {
			}
		}
	}
}
