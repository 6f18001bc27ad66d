/*
 * Drives the checkout screen for the shopping cart: it lists the cart's goods, asks the server to
 * price the order, lets the user fill in delivery, payment, invoice, voucher and message details,
 * and submits the order. Every server call goes through putParams, which copies the current
 * on-screen choices into fields and builds one JSON request from them and the app's cart list.
 * CalcCartTask prices the order and, on its first run, configures the form through first_init.
 * CheckEcvTask validates a voucher, and DoneCartTask places the order and moves on to payment.
 * Each task cancels the task held in currentTask before it starts.
 */
package com.raltedex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.adapter.BindFeeItemAdapter;
import com.raltedex.entity.CartGoods;
import com.raltedex.entity.DeliveryAddr;
import com.raltedex.entity.DeliveryList;
import com.raltedex.entity.FHashMap;
import com.raltedex.entity.Goods;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.AsyncImageLoader;
import com.raltedex.utils.RaltedexMessage;
import com.raltedex.utils.JSONReader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderCartActivity extends BaseActivity
{

	protected static final String TAG = OrderCartActivity.class.getSimpleName();

	/**
	 * Delivery modes offered by the server, filled by first_init from order_parm.delivery_list;
	 * the distribution-mode picker builds one button per entry, and first_init matches the
	 * preselected delivery_id against this list.
	 */
	private List<DeliveryList> deliverylist;
	private LinearLayout has_delivery_mode;
	private LinearLayout has_error_info;
	private TextView error_info;

	private LinearLayout has_delivery_setting;
	private LinearLayout has_delivery_time_setting;
	private LinearLayout has_moblie_setting;
	private LinearLayout has_invoice_setting;
	private LinearLayout has_ecv_setting;
	private LinearLayout has_message_setting;
	private LinearLayout has_payment_setting;

	private TextView delivery_address;
	private TextView delivery_time;
	private TextView distribution_mode;

	private TextView invoice;
	private TextView ecv;
	private TextView message;
	private TextView moblie;

	private Button done_cart;
	private TextView shopcart_pay;
	private RadioGroup pay_way_list;
	private List<FHashMap> feeinfolist;
	private LinearLayout list;
	private LinearLayout feeitemlist;

	private BindFeeItemAdapter feeitemadapter;
	private OrderCartAdapter adapter;

	/**
	 * Chosen delivery mode id, sent as delivery_id on every request; it stays 0 until the first
	 * pricing response names a known mode or the user picks one.
	 */
	private int delivery_id = 0;
	/**
	 * putParams refreshes payment_id, deliver_time_id and payment_code from the radio group and
	 * the delivery_time tag; on the first calculation both ids are sent as 0 and payment_code
	 * keeps its earlier value.
	 */
	private int payment_id;
	private int deliver_time_id;
	private String payment_code;
	/**
	 * Every putParams call recomputes tax_title, content, send_mobile and the voucher pair from
	 * the matching views; a view whose text equals its hint yields an empty string.
	 */
	private String tax_title;
	private String content;
	private String send_mobile;
	private String ecv_sn;
	private String ecv_password;
	/**
	 * Both values come from the last successful pricing response and use_user_money is echoed back
	 * on later requests; it is null until then, and org.json's put removes a key whose value is
	 * null, so the first request leaves it out.
	 */
	private Double use_user_money;
	private Double pay_money;

	private ProgressDialog mProgress = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ordercart);

		deliverylist = new ArrayList<DeliveryList>();
		// 初始化组件
		has_delivery_mode = (LinearLayout) findViewById(R.id.has_delivery_mode);
		// Every optional section starts hidden; first_init reveals the ones order_parm enables
		// when the first pricing response arrives, and the payment section waits for a positive
		// pay_money.
		has_delivery_mode.setVisibility(View.GONE);

		has_error_info = (LinearLayout) findViewById(R.id.has_error_info);
		has_error_info.setVisibility(View.GONE);
		error_info = (TextView) findViewById(R.id.error_info);

		has_delivery_setting = (LinearLayout) findViewById(R.id.has_delivery_setting);
		has_delivery_setting.setVisibility(View.GONE);

		has_delivery_time_setting = (LinearLayout) findViewById(R.id.has_delivery_time_setting);
		has_delivery_time_setting.setVisibility(View.GONE);

		has_moblie_setting = (LinearLayout) findViewById(R.id.has_moblie_setting);
		has_moblie_setting.setVisibility(View.GONE);

		has_invoice_setting = (LinearLayout) findViewById(R.id.has_invoice_setting);
		has_invoice_setting.setVisibility(View.GONE);

		has_ecv_setting = (LinearLayout) findViewById(R.id.has_ecv_setting);
		has_ecv_setting.setVisibility(View.GONE);

		has_message_setting = (LinearLayout) findViewById(R.id.has_message_setting);
		has_message_setting.setVisibility(View.GONE);

		has_payment_setting = (LinearLayout) findViewById(R.id.has_payment_setting);
		has_payment_setting.setVisibility(View.GONE);

		pay_way_list = (RadioGroup) findViewById(R.id.pay_way_list);

		delivery_address = (TextView) findViewById(R.id.delivery_address);
		// onclickListener is a field initializer, so it already exists when onCreate runs even
		// though it is declared further down; this one listener dispatches on the clicked view's
		// id.
		delivery_address.setOnClickListener(onclickListener);

		delivery_time = (TextView) findViewById(R.id.delivery_time);
		delivery_time.setOnClickListener(onclickListener);

		invoice = (TextView) findViewById(R.id.invoice);
		invoice.setOnClickListener(onclickListener);

		ecv = (TextView) findViewById(R.id.ecv);
		ecv.setOnClickListener(onclickListener);

		message = (TextView) findViewById(R.id.message);
		message.setOnClickListener(onclickListener);

		distribution_mode = (TextView) findViewById(R.id.distribution_mode);
		distribution_mode.setOnClickListener(onclickListener);

		moblie = (TextView) findViewById(R.id.moblie);
		moblie.setOnClickListener(onclickListener);

		done_cart = (Button) findViewById(R.id.done_cart);
		done_cart.setOnClickListener(onclickListener);
		// Both submit controls stay hidden until a pricing call succeeds, so no order can be
		// placed before the server has returned its amounts.
		done_cart.setVisibility(View.GONE);

		TextView shopcart_back = (TextView) findViewById(R.id.shopcart_back);
		shopcart_back.setOnClickListener(onclickListener);

		shopcart_pay = (TextView) findViewById(R.id.shopcart_pay);
		shopcart_pay.setOnClickListener(onclickListener);
		shopcart_pay.setVisibility(View.GONE);

		list = (LinearLayout) findViewById(R.id.list);

		// Cart rows are inflated up front into a plain LinearLayout, one getView call per cart
		// entry with no view recycling; the image callback later finds rows again by searching
		// this same container.
		adapter = new OrderCartAdapter(this, raltedexApp.getCartList());

		for (int i = 0; i < adapter.getCount(); i++)
		{
			View v = adapter.getView(i, null, null);
			list.addView(v, i);
		}

		// 费用
		feeitemlist = (LinearLayout) findViewById(R.id.feeitemlist);
		// The fee list starts empty, so this first loop adds nothing; CalcCartTask refills this
		// same list object in place, which the adapter shares, and redraws the rows.
		feeinfolist = new ArrayList<FHashMap>();

		feeitemadapter = new BindFeeItemAdapter(this, feeinfolist);

		feeitemlist.removeAllViewsInLayout();
		for (int i = 0; i < feeitemadapter.getCount(); i++)
		{
			View v = feeitemadapter.getView(i, null, null);
			feeitemlist.addView(v, i);
		}
		// first_calc 1 marks the initial pricing: putParams sends zero payment and delivery-time
		// ids, and the success path runs first_init to configure the form from the response.
		new CalcCartTask().execute(new Integer[] { 1 });
	}

	/**
	 * 首整初始化设置
	 */
	private void first_init(JSONObject objResp)
	{
		// The payment method whose code is mcod is filtered out below unless order_parm carries a
		// nonzero has_mcod; a JSON error before that point leaves this false.
		boolean has_mcod = false;
		try
		{
			if (objResp.has("order_parm"))
			{
				JSONObject order_parm = objResp.getJSONObject("order_parm");
				// The payment and delivery-time loops at the end of this method read their lists
				// from this same config object.
				raltedexApp.getSysCfg().setJSON(order_parm);
				if (order_parm.has("delivery_list"))
				{
					JSONArray delivery_list = order_parm.getJSONArray("delivery_list");

					try
					{
						// A malformed entry stops the loop, but entries already parsed stay in
						// deliverylist, and this inner catch lets the rest of first_init run.
						for (int j = 0; j < delivery_list.length(); j++)
						{
							JSONObject jsonObject2 = (JSONObject) delivery_list.opt(j);
							DeliveryList item = new DeliveryList(jsonObject2);
							deliverylist.add(item);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}

				if (objResp.has("delivery_id"))
				{
					int select_delivery_id = objResp.getInt("delivery_id");
					// A delivery_id of 0 means no preselection; otherwise the matching mode's name
					// is shown and its id kept, and an id that is not in the list leaves both
					// unchanged.
					if (select_delivery_id != 0)
					{
						for (int i = 0; i < deliverylist.size(); i++)
						{
							if (deliverylist.get(i).getId() == select_delivery_id)
							{
								distribution_mode.setText(deliverylist.get(i).getName());
								delivery_id = select_delivery_id;
							}
						}
					}
				}

				// The flags are read with getInt, so a missing flag throws JSONException, which
				// skips every later flag and the address and mobile blocks; the payment and
				// delivery-time lists after the catch are still built.
				if (order_parm.getInt("has_invoice") == 1)
				{
					has_invoice_setting.setVisibility(View.VISIBLE);
				}
				else
				{
					has_invoice_setting.setVisibility(View.GONE);
				}

				if (order_parm.getInt("has_ecv") == 1)
				{
					has_ecv_setting.setVisibility(View.VISIBLE);
				}
				else
				{
					has_ecv_setting.setVisibility(View.GONE);
				}

				// has_delivery controls both the address row and the delivery-mode row; the submit
				// handler checks the address only while this section is visible.
				if (order_parm.getInt("has_delivery") == 1)
				{
					has_delivery_setting.setVisibility(View.VISIBLE);
					has_delivery_mode.setVisibility(View.VISIBLE);
				}
				else
				{
					has_delivery_setting.setVisibility(View.GONE);
					has_delivery_mode.setVisibility(View.GONE);
				}
				if (order_parm.getInt("has_delivery_time") == 1)
				{
					has_delivery_time_setting.setVisibility(View.VISIBLE);
				}
				else
				{
					has_delivery_time_setting.setVisibility(View.GONE);
				}

				if (order_parm.getInt("has_moblie") == 1)
				{
					has_moblie_setting.setVisibility(View.VISIBLE);
				}
				else
				{
					has_moblie_setting.setVisibility(View.GONE);
				}

				if (order_parm.getInt("has_message") == 1)
				{
					has_message_setting.setVisibility(View.VISIBLE);
				}
				else
				{
					has_message_setting.setVisibility(View.GONE);
				}

				if (order_parm.has("has_mcod"))
				{
					has_mcod = order_parm.getInt("has_mcod") != 0;
				}

			}
			// 配送地址
			if (objResp.has("delivery"))
			{
				// The address text joins the consignee with each nonempty part on its own line,
				// e.g. consignee A, phone 123, delivery R and detail D5 give "A\n123\nR\nD5". The
				// parsed DeliveryAddr is kept as the view's tag for validation and for later
				// requests.
				String str = objResp.getJSONObject("delivery").toString();
				DeliveryAddr addr = new DeliveryAddr(str);
				String tmp = addr.getConsignee();
				if (addr.getPhone() != null && !"".equalsIgnoreCase(addr.getPhone()))
				{
					tmp += "\n" + addr.getPhone();
				}

				if (addr.getDelivery() != null && !"".equalsIgnoreCase(addr.getDelivery()))
				{
					tmp += "\n" + addr.getDelivery();
				}

				if (addr.getDelivery_detail() != null && !"".equalsIgnoreCase(addr.getDelivery_detail()))
				{
					tmp += "\n" + addr.getDelivery_detail();
				}

				delivery_address.setText(tmp);
				delivery_address.setTag(addr);
			}
			// 手机
			if (objResp.has("send_mobile"))
			{
				// The mobile row is prefilled from the response; putParams sends whatever this
				// view holds as send_mobile.
				moblie.setText(objResp.getString("send_mobile"));
			}

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		// 支付方式
		pay_way_list.removeAllViews();
		for (int i = 0; i < raltedexApp.getSysCfg().getPayment_list().size(); i++)
		{
			FHashMap map = (FHashMap) raltedexApp.getSysCfg().getPayment_list().get(i);
			// Skips the mcod method when has_mcod is false; because toString is called on each
			// value, every payment entry needs code, id, name and has_calc present.
			if (has_mcod == false && "mcod".equalsIgnoreCase(map.get("code").toString()))
			{
				continue;
			}

			int pay_id = Integer.valueOf(map.get("id").toString());

			RadioButton radiobtn = new RadioButton(mContext);
			radiobtn.setText(map.get("name").toString());
			radiobtn.setTag(map.get("has_calc").toString());
			radiobtn.setTextColor(R.color.black);
			radiobtn.setTextSize(16);
			radiobtn.setId(pay_id);

			// Pre-checks the method that the config marks as selected; if none matches, nothing is
			// checked and the submit check asks the user to choose.
			if (pay_id == raltedexApp.getSysCfg().getSelect_payment_id())
			{
				radiobtn.setChecked(true);
			}

			// Only methods whose has_calc is "1" get the listener, so only choosing one of them
			// starts a new pricing call.
			if ("1".equals(map.get("has_calc").toString()))
			{
				radiobtn.setOnClickListener(onPayClickListener);
			}

			pay_way_list.addView(radiobtn);
		}
		// 送货时间
		delivery_time.setTag(raltedexApp.getSysCfg().getSelect_delivery_time_id());
		for (int i = 0; i < raltedexApp.getSysCfg().getDelivery_time_list().size(); i++)
		{
			FHashMap map = (FHashMap) raltedexApp.getSysCfg().getDelivery_time_list().get(i);
			int delivery_time_id = Integer.valueOf(map.get("id").toString());

			if (delivery_time_id == raltedexApp.getSysCfg().getSelect_delivery_time_id())
			{
				delivery_time.setText(map.get("name").toString());
				delivery_time.setTag(delivery_time_id);
			}
		}
	}

	/**
	 * 选择需计算的支付方式后重新计算订单金额
	 */
	private View.OnClickListener onPayClickListener = new View.OnClickListener()
	{
		// Passes first_calc 0, so putParams reads the newly checked payment id and looks up its
		// code for the request.
		@Override
		public void onClick(View v)
		{
			// 重新进行计算
			new CalcCartTask().execute(new Integer[] { 0 });
		}
	};
	/**
	 * 按钮点击事件监听
	 */
	private View.OnClickListener onclickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// One handler serves every clickable row and branches on the view id; a click on an id
			// not listed here does nothing.
			if (v.getId() == R.id.shopcart_back)
			{
				finish();
			}
			else if (v.getId() == R.id.shopcart_pay || v.getId() == R.id.done_cart)
			{
				// A user id of 0 is treated as not logged in and opens MineActivity2 instead of
				// submitting.
				if (raltedexApp.getUser_id() == 0)
				{
					Intent itemintent = new Intent();
					itemintent.setClass(OrderCartActivity.this, MineActivity2.class);
					startActivity(itemintent);
				}
				else
				{
					// Validation runs in a fixed order and stops at the first failure with an
					// alert: address present, consignee, phone, detail, then the four region
					// levels when the config's has_region is 1, then mobile, then payment.
					// Sections that are hidden are not checked.
					if (has_delivery_setting.getVisibility() == View.VISIBLE)
					{
						if (delivery_address.getTag() == null)
						{
							new RaltedexMessage(OrderCartActivity.this).alert("提示", "请先填写:配送地址");
							return;
						}
						else
						{
							DeliveryAddr addr = (DeliveryAddr) delivery_address.getTag();
							if (addr.getConsignee() == null || "".equalsIgnoreCase(addr.getConsignee().trim()))
							{
								new RaltedexMessage(OrderCartActivity.this).alert("提示", "配送地址中的，收件人不能为空");
								return;
							}

							if (addr.getPhone() == null || "".equalsIgnoreCase(addr.getPhone().trim()))
							{
								new RaltedexMessage(OrderCartActivity.this).alert("提示", "配送地址中的，手机号码不能为空");
								return;
							}

							if (addr.getDelivery_detail() == null
									|| "".equalsIgnoreCase(addr.getDelivery_detail().trim()))
							{
								new RaltedexMessage(OrderCartActivity.this).alert("提示", "配送地址中的，详细地址不能为空");
								return;
							}

							if (raltedexApp.getSysCfg().getHas_region() == 1)
							{
								if (addr.getRegion_lv1() == null || addr.getRegion_lv2() == null
										|| addr.getRegion_lv3() == null || addr.getRegion_lv4() == null
										|| "".equalsIgnoreCase(addr.getRegion_lv1().trim())
										|| "".equalsIgnoreCase(addr.getRegion_lv2().trim())
										|| "".equalsIgnoreCase(addr.getRegion_lv3().trim())
										|| "".equalsIgnoreCase(addr.getRegion_lv4().trim()))
								{
									new RaltedexMessage(OrderCartActivity.this).alert("提示", "配送地址中的，所在地区不能为空");
									return;
								}
							}
						}

					}

					if (has_moblie_setting.getVisibility() == View.VISIBLE)
					{
						// Only emptiness is checked here; putParams sends the text of this view as
						// it stands.
						if (moblie.getText() == null || "".equalsIgnoreCase(moblie.getText().toString()))
						{
							new RaltedexMessage(OrderCartActivity.this).alert("提示", "请先填写:手机号码");
							moblie.setFocusable(true);
							return;
						}
					}

					// payment_id is -1 when no button in the group is checked, which is
					// RadioGroup's value for no selection.
					if (has_payment_setting.getVisibility() == View.VISIBLE)
					{
						payment_id = pay_way_list.getCheckedRadioButtonId();
						if (payment_id == -1)
						{
							new RaltedexMessage(OrderCartActivity.this).alert("提示", "请先选择，支付方式");
							return;
						}
					}
					
					// Both submit listeners are removed so repeated taps cannot start a second
					// order while this one runs; DoneCartTask puts them back in onPostExecute.
					done_cart.setOnClickListener(null);
					shopcart_pay.setOnClickListener(null);
					new DoneCartTask().execute();
					
				}
			}
			else if (v.getId() == R.id.delivery_time)
			{
				// Builds a fresh radio group from the config's delivery-time list each time the
				// dialog opens and checks the entry whose id equals the delivery_time tag; on
				// confirm the chosen name and id replace the view's text and tag, and cancel
				// changes nothing.
				LayoutInflater factory = LayoutInflater.from(OrderCartActivity.this);
				final View textEntryView = factory.inflate(R.layout.order_input_delivery_time, null);
				final RadioGroup delivery_time_list = (RadioGroup) textEntryView.findViewById(R.id.delivery_time_list);
				delivery_time_list.removeAllViews();
				for (int i = 0; i < raltedexApp.getSysCfg().getDelivery_time_list().size(); i++)
				{
					FHashMap map = (FHashMap) raltedexApp.getSysCfg().getDelivery_time_list().get(i);
					final int delivery_time_id = Integer.valueOf(map.get("id").toString());
					RadioButton radiobtn = new RadioButton(mContext);
					radiobtn.setText(map.get("name").toString());
					radiobtn.setTextColor(Color.WHITE);
					radiobtn.setTextSize(16);
					radiobtn.setId(delivery_time_id);

					if (delivery_time_id == Integer.valueOf(delivery_time.getTag().toString()))
					{
						radiobtn.setChecked(true);
					}
					delivery_time_list.addView(radiobtn);
				}

				new AlertDialog.Builder(OrderCartActivity.this).setTitle("请选择配送时间").setView(textEntryView)
						.setPositiveButton("确定", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{
								int delivery_time_id = delivery_time_list.getCheckedRadioButtonId();
								RadioButton delivery_time_btn = (RadioButton) textEntryView
										.findViewById(delivery_time_id);
								// When nothing is checked the id is -1, so the lookup returns null
								// and confirming leaves the previous time in place.
								if (delivery_time_btn != null)
								{
									delivery_time.setText(delivery_time_btn.getText().toString());
									delivery_time.setTag(delivery_time_id);
								}
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
					}
				}).create().show();
			}
			else if (v.getId() == R.id.delivery_address)
			{
				// Opens the address screen with the current address id, or an empty id when none
				// is set; its result comes back through onActivityResult.
				Intent taxIntent = new Intent();
				taxIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				taxIntent.setClass(OrderCartActivity.this, DeliveryAddressActivity.class);
				if (delivery_address.getTag() != null)
				{
					taxIntent.putExtra("id", ((DeliveryAddr) delivery_address.getTag()).getId());
				}
				else
				{
					taxIntent.putExtra("id", "");
				}

				startActivityForResult(taxIntent, 1);

			}
			else if (v.getId() == R.id.invoice)
			{
				LayoutInflater factory = LayoutInflater.from(OrderCartActivity.this);
				final View textEntryView = factory.inflate(R.layout.order_input_content, null);

				TextView order_content_view = (TextView) textEntryView.findViewById(R.id.order_content_view);
				order_content_view.setText("请输入发票抬头:");

				final EditText order_content = (EditText) textEntryView.findViewById(R.id.order_content);
				// Text equal to the hint counts as empty, so the dialog then starts blank with
				// only the hint. Confirming writes the entry straight to the view, and putParams
				// applies the same hint comparison later.
				if (!invoice.getHint().toString().equals(invoice.getText().toString()))
				{
					order_content.setText(invoice.getText().toString());
				}
				order_content.setHint(invoice.getHint().toString());

				new AlertDialog.Builder(OrderCartActivity.this).setTitle("发票抬头").setView(textEntryView)
						.setPositiveButton("确定", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{
								invoice.setText(order_content.getText().toString());
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
					}
				}).create().show();

			}
			else if (v.getId() == R.id.ecv)
			{
				LayoutInflater factory = LayoutInflater.from(OrderCartActivity.this);
				final View textEntryView = factory.inflate(R.layout.order_input_ecv, null);

				final EditText evc_sn = (EditText) textEntryView.findViewById(R.id.evc_sn);

				final EditText evc_pwd = (EditText) textEntryView.findViewById(R.id.evc_pwd);

				// The voucher view holds the accepted code as its text and the password as its
				// tag, so reopening the dialog prefills both.
				if (!ecv.getHint().toString().equals(ecv.getText().toString()))
				{
					evc_sn.setText(ecv.getText().toString());
				}

				if (ecv.getTag() != null)
				{
					evc_pwd.setText(ecv.getTag().toString());
				}

				new AlertDialog.Builder(OrderCartActivity.this).setTitle("优惠券录入").setView(textEntryView)
						.setPositiveButton("确定", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{
								String inputSn = evc_sn.getText().toString();
								String inputPwd = evc_pwd.getText().toString();
								// An empty code clears the voucher and prices the order again at
								// once, with no server check; any other code is validated by
								// CheckEcvTask first, and the view changes only if that check
								// passes.
								if ("".equals(inputSn))
								{
									ecv.setText("");
									ecv.setTag("");
									new CalcCartTask().execute(new Integer[] { 0 });
								}
								else
								{
									new CheckEcvTask().execute(new String[] { inputSn, inputPwd });
								}
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
					}
				}).create().show();

			}
			else if (v.getId() == R.id.message)
			{
				LayoutInflater factory = LayoutInflater.from(OrderCartActivity.this);
				final View textEntryView = factory.inflate(R.layout.order_input_content, null);

				TextView order_content_view = (TextView) textEntryView.findViewById(R.id.order_content_view);
				order_content_view.setText("请不要超过250个字符");

				final EditText order_content = (EditText) textEntryView.findViewById(R.id.order_content);
				// Uses the same hint-versus-text rule as the invoice dialog, so a message equal to
				// the hint is sent as empty.
				if (!message.getHint().toString().equals(message.getText().toString()))
				{
					order_content.setText(message.getText().toString());
				}
				order_content.setHint(message.getHint().toString());

				new AlertDialog.Builder(OrderCartActivity.this).setTitle("请留言").setView(textEntryView)
						.setPositiveButton("确定", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{
								message.setText(order_content.getText().toString());
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
					}
				}).create().show();

			}
			else if (v.getId() == R.id.distribution_mode)

			{
				// requestWindowFeature is called before show, as Android requires window features
				// to be requested before content is added; the layout is then set, the window is
				// pinned to the bottom, and it closes on an outside tap or the cancel button.
				final AlertDialog dialog = new AlertDialog.Builder(OrderCartActivity.this).create();
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.show();
				dialog.setContentView(R.layout.dialog);
				Window dialogWindow = dialog.getWindow();
				dialogWindow.setGravity(Gravity.BOTTOM);
				dialog.setCanceledOnTouchOutside(true);

				Button take_cancel = (Button) dialogWindow.findViewById(R.id.take_cancel);

				take_cancel.setOnClickListener(new android.view.View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						dialog.dismiss();
					}
				});

				LinearLayout deliverymode = (LinearLayout) dialogWindow.findViewById(R.id.deliverymode);

				// Buttons are created anew every time the picker opens, one per delivery mode
				// currently in deliverylist.
				for (int i = 0; i < deliverylist.size(); i++)
				{
					Button button = new Button(OrderCartActivity.this);
					button.setBackgroundResource(R.drawable.button_photos);
					button.setText(deliverylist.get(i).getName());
					button.setTextSize(18);
					button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
					button.setGravity(Gravity.CENTER);
					button.setPadding(0, 5, 0, 5);
					button.setTextColor(Color.BLACK);
					// 标签格式: 配送方式id*配送方式名称
					button.setTag(deliverylist.get(i).getId() + "*" + deliverylist.get(i).getName());
					button.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// The tag has the form id*name, e.g. "12*Home": indexOf finds the
							// first '*' at index 2, so the id is 12 and the name is everything
							// after it, which still works if a name contains '*'. Choosing a mode
							// prices the order again.
							String tag = v.getTag().toString();
							int index = tag.indexOf("*");
							delivery_id = Integer.valueOf(tag.substring(0, index));
							String distribution_modename = tag.substring(index + 1, tag.length());
							distribution_mode.setText(distribution_modename);
							dialog.dismiss();
							new CalcCartTask().execute(new Integer[] { 0 });
						}

					});
					deliverymode.addView(button);

				}
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only result code 1 with data is applied, whatever the request code. The returned JSON is
		// parsed into a DeliveryAddr, shown with the same line layout that first_init uses, stored
		// as the tag, and the order is priced again with the new address.
		if (resultCode == 1)
		{
			if (data != null)
			{

				String DeliveryAddrJson = data.getStringExtra("DeliveryAddrJson");
				DeliveryAddr addr = new DeliveryAddr(DeliveryAddrJson);

				String tmp = addr.getConsignee();
				if (addr.getPhone() != null && !"".equalsIgnoreCase(addr.getPhone()))
				{
					tmp += "\n" + addr.getPhone();
				}

				if (addr.getDelivery() != null && !"".equalsIgnoreCase(addr.getDelivery()))
				{
					tmp += "\n" + addr.getDelivery();
				}

				if (addr.getDelivery_detail() != null && !"".equalsIgnoreCase(addr.getDelivery_detail()))
				{
					tmp += "\n" + addr.getDelivery_detail();
				}

				delivery_address.setText(tmp);
				delivery_address.setTag(addr);

				new CalcCartTask().execute(new Integer[] { 0 });
			}
		}
	}

	/**
	 * Builds the request shared by all three tasks: it first copies the current view state into
	 * the fields, then writes them along with the login credentials, the first_calc flag and every
	 * cart entry. Callers may add or override keys afterwards, as CheckEcvTask does for the
	 * voucher.
	 */
	protected JSONObject putParams(String act, int first_calc)
	{
		// When first_calc is 0, the checked payment id is mapped to its code by scanning the
		// payment list; an id with no match, such as -1 for nothing checked, leaves payment_code
		// at its earlier value.
		if (first_calc == 0)
		{
			this.payment_id = pay_way_list.getCheckedRadioButtonId();
			for (int i = 0; i < raltedexApp.getSysCfg().getPayment_list().size(); i++)
			{
				FHashMap map = (FHashMap) raltedexApp.getSysCfg().getPayment_list().get(i);
				int pay_id = Integer.valueOf(map.get("id").toString());
				if (pay_id == this.payment_id)
				{
					this.payment_code = map.get("code").toString();
					break;
				}
			}

			// The delivery_time tag holds the id set by first_init or by the time dialog, and
			// parsing it back is how the current time choice reaches the request.
			this.deliver_time_id = Integer.valueOf(delivery_time.getTag().toString());
		}
		else
		{
			// On the first calculation both ids are sent as 0, while delivery_id keeps its field
			// value.
			payment_id = 0;
			deliver_time_id = 0;
		}

		if (!invoice.getHint().toString().equals(invoice.getText().toString()))
		{
			tax_title = invoice.getText().toString();
		}
		else
		{
			tax_title = "";
		}

		if (!message.getHint().toString().equals(message.getText().toString()))
		{
			content = message.getText().toString();
		}
		else
		{
			content = "";
		}

		send_mobile = moblie.getText().toString();

		if (!ecv.getHint().toString().equals(ecv.getText().toString()))
		{
			ecv_sn = ecv.getText().toString();
			ecv_password = ecv.getTag().toString();
		}
		else
		{
			ecv_sn = "";
			ecv_password = "";
		}

		JSONObject req = new JSONObject();

		try
		{
			req.put("act", act);
			req.put("email", raltedexApp.getUser_name());
			req.put("pwd", raltedexApp.getUser_pwd());

			req.put("first_calc", first_calc);

			// Cart entries go out as one JSON object keyed by position, e.g. two items become
			// {"0":{...},"1":{...}}, each filled by JSONReader.ObjectTojson from its CartGoods.
			JSONObject goodslist = new JSONObject();

			for (int i = 0; i < raltedexApp.getCartList().size(); i++)
			{
				CartGoods shopCart = raltedexApp.getCartList().get(i);
				JSONObject goods = new JSONObject();
				JSONReader.ObjectTojson(goods, shopCart);
				goodslist.put(String.valueOf(i), goods);
			}

			req.put("cartdata", goodslist);

			req.put("payment_id", payment_id);
			req.put("payment_code", payment_code);
			req.put("deliver_time_id", deliver_time_id);
			req.put("delivery_id", delivery_id);

			// Address fields come from the DeliveryAddr tag when one is set; otherwise each is
			// sent as an empty string and no address_id key is written.
			if (delivery_address.getTag() != null)
			{
				DeliveryAddr addr = (DeliveryAddr) delivery_address.getTag();
				req.put("address_id", addr.getId());
				req.put("region_lv1", addr.getRegion_lv1());
				req.put("region_lv2", addr.getRegion_lv2());
				req.put("region_lv3", addr.getRegion_lv3());
				req.put("region_lv4", addr.getRegion_lv4());
				req.put("delivery_detail", addr.getDelivery_detail());
				req.put("phone", addr.getPhone());
				req.put("consignee", addr.getConsignee());
				req.put("postcode", addr.getPostcode());
			}
			else
			{
				req.put("region_lv1", "");
				req.put("region_lv2", "");
				req.put("region_lv3", "");
				req.put("region_lv4", "");
				req.put("delivery_detail", "");
				req.put("phone", "");
				req.put("consignee", "");
				req.put("postcode", "");
			}

			req.put("ecv_sn", ecv_sn);
			req.put("ecv_pwd", ecv_password);
			req.put("tax_title", tax_title);
			req.put("content", content);
			req.put("send_mobile", send_mobile);
			req.put("use_user_money", use_user_money);

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return req;
	}

	/**
	 * Shared by every text cell of a cart row; each cell carries its Goods as tag, so a tap on any
	 * of them opens that item's detail page.
	 */
	private View.OnClickListener listener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			Goods goods = (Goods) v.getTag();
			showDetailInfo(goods.getGoods_id());
		}
	};

	/**
	 * Opens GoodsDetailActivity with the given goods id as the goods_id extra.
	 */
	public void showDetailInfo(String id)
	{
		Intent itemintent = new Intent();
		itemintent.putExtra("goods_id", id);
		itemintent.setClass(OrderCartActivity.this, GoodsDetailActivity.class);
		startActivity(itemintent);
	}

	/**
	 * Produces the row views for the cart container; onCreate calls getView with a null
	 * convertView, so each row is inflated fresh.
	 */
	public class OrderCartAdapter extends ArrayAdapter<CartGoods>
	{
		private AsyncImageLoader asyncImageLoader;

		public OrderCartAdapter(Activity activity, ArrayList<CartGoods> cartList)
		{
			// Resource id 0 is passed because getView inflates my_order_product_item itself and
			// does not use the default ArrayAdapter layout.
			super(activity, 0, cartList);
			asyncImageLoader = new AsyncImageLoader(activity);
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			Activity activity = (Activity) getContext();

			View rowView = convertView;

			if (rowView == null)
			{
				LayoutInflater inflater = activity.getLayoutInflater();
				rowView = inflater.inflate(R.layout.my_order_product_item, null);
			}

			CartGoods shopCart = getItem(position);
			Goods goods = shopCart.getGoods();
			final String goods_id = goods.getGoods_id();
			String imageUrl = goods.getImage();

			ImageView imageView = (ImageView) rowView.findViewById(R.id.goods_item_img);

			// The tag is unique per goods and position, e.g. goods 42 in row 0 gives
			// goods_item_img_42_0. The loader callback searches the list container by this tag, so
			// an image that arrives late lands on its own row, and is dropped if no view carries
			// the tag.
			String imageWithTag = "goods_item_img_" + goods_id + "_" + String.valueOf(position);
			imageView.setTag(imageWithTag);
			Drawable cachedImage = asyncImageLoader.loadDrawable(imageWithTag, imageUrl,
					new AsyncImageLoader.ImageCallback()
					{
						public void imageLoaded(Drawable imageDrawable, String imageWithTag)
						{

							ImageView imageViewByTAG = (ImageView) list.findViewWithTag(imageWithTag);
							if (imageViewByTAG != null)
							{
								if (imageDrawable != null)
								{
									imageViewByTAG.setImageDrawable(imageDrawable);
								}
								imageViewByTAG.setOnClickListener(new View.OnClickListener()
								{
									@Override
									public void onClick(View v)
									{
										showDetailInfo(goods_id);
									}
								});
							}
						}
					});
			// A non-null return is a cached image shown at once; otherwise a placeholder stays
			// until the callback sets the image. The image's click-through to the detail page is
			// attached only inside the callback.
			if (cachedImage == null)
			{
				imageView.setImageResource(R.drawable.nopic);
			}
			else
			{
				imageView.setImageDrawable(cachedImage);
			}

			// 取得属性
			String attr_content = "";
			// Builds "title1:valueA;title2:valueB", e.g. Color, Red, Size and L give
			// "Color:Red;Size:L". A title that is empty or the string "null" is left out but its
			// value is kept, so an empty second title with value L gives "Color:Red;L". The ';' is
			// added whenever the second pair is present, even if the first was skipped.
			if (goods.getHas_attr() == 1)
			{

				if (goods.getGoodsAttr() != null)
				{
					if (!"".equalsIgnoreCase(goods.getGoodsAttr().getAttr_title_1())
							|| !"".equalsIgnoreCase(shopCart.getAttr_value_a()))
					{
						if (!"".equalsIgnoreCase(goods.getGoodsAttr().getAttr_title_1())
								&& !"null".equalsIgnoreCase(goods.getGoodsAttr().getAttr_title_1()))
						{
							attr_content += goods.getGoodsAttr().getAttr_title_1() + ":";
						}
						attr_content += shopCart.getAttr_value_a();
					}

					if (!"".equalsIgnoreCase(goods.getGoodsAttr().getAttr_title_2())
							|| !"".equalsIgnoreCase(shopCart.getAttr_value_b()))
					{
						attr_content += ";";
						if (!"".equalsIgnoreCase(goods.getGoodsAttr().getAttr_title_2())
								&& !"null".equalsIgnoreCase(goods.getGoodsAttr().getAttr_title_2()))
						{
							attr_content += goods.getGoodsAttr().getAttr_title_2() + ":";
						}
						attr_content += shopCart.getAttr_value_b();
					}
				}

			}

			// Every text cell carries the Goods tag and the shared listener, so a tap anywhere on
			// the row's text opens the detail page.
			TextView goods_item_title = (TextView) rowView.findViewById(R.id.goods_item_title);
			goods_item_title.setText(goods.getTitle());
			goods_item_title.setTag(goods);
			goods_item_title.setOnClickListener(listener);

			TextView goods_item_num = (TextView) rowView.findViewById(R.id.goods_item_num);
			goods_item_num.setText(String.valueOf(shopCart.getNum()));
			goods_item_num.setTag(goods);
			goods_item_num.setOnClickListener(listener);

			TextView goods_item_num_unit = (TextView) rowView.findViewById(R.id.goods_item_num_unit);
			goods_item_num_unit.setText(goods.getNum_unit());
			goods_item_num_unit.setTag(goods);
			goods_item_num_unit.setOnClickListener(listener);

			TextView goods_item_attr = (TextView) rowView.findViewById(R.id.goods_item_attr);
			goods_item_attr.setText(attr_content);
			goods_item_attr.setTag(goods);
			goods_item_attr.setOnClickListener(listener);

			TextView goods_item_price = (TextView) rowView.findViewById(R.id.goods_item_price);
			goods_item_price.setText(String.valueOf(shopCart.getPrice()));
			goods_item_price.setTag(goods);
			goods_item_price.setOnClickListener(listener);

			TextView goods_item_total = (TextView) rowView.findViewById(R.id.goods_item_total);
			goods_item_total.setText(String.valueOf(shopCart.getTotal()));
			goods_item_total.setTag(goods);
			goods_item_total.setOnClickListener(listener);

			return rowView;
		}
	}

	/**
	 * Prices the cart on the server; its Integer parameter is first_calc, which is 1 only for the
	 * call from onCreate and 0 for every other caller.
	 */
	class CalcCartTask extends AsyncTask<Integer, Void, Integer>
	{
		private static final int STATE_ERROR = 0;
		private static final int STATE_FINISH = 1;
		private Dialog dialog;

		private JSONObject objResp = null;
		private int first_calc;

		@Override
		protected void onPreExecute()
		{
			try
			{
				// Cancels whatever task is held in currentTask, and the empty catch absorbs the
				// exception when there is none yet. A cancelled AsyncTask gets onCancelled instead
				// of onPostExecute, so a superseded task does not apply its result.
				currentTask.cancel(true);
			}
			catch (Exception e)
			{
			}
			currentTask = this;
			dialog = new RaltedexMessage(OrderCartActivity.this).showLoading("正在计算订单金额...");
		}

		@Override
		protected Integer doInBackground(Integer... params)
		{
			first_calc = params[0];
			int return_status = STATE_FINISH;
			try
			{
				JSONObject req = putParams("calc_cart", first_calc);
				objResp = JSONReader.readJSON(getApplicationContext(), raltedexApp.getConfig()
						.getProperty("server_url"), req.toString());
				if (objResp == null)
				{
					return_status = STATE_ERROR;
				}
				else if (objResp.has("user_login_status") && objResp.getInt("user_login_status") == 0)
				{
					// A user_login_status of 0 opens the login screen and counts as an error, so
					// onPostExecute hides the submit controls.
					Intent itemintent = new Intent();
					itemintent.setClass(OrderCartActivity.this, MineActivity2.class);
					startActivity(itemintent);
					return_status = STATE_ERROR;

				}
				else if (objResp.has("status") && objResp.getInt("status") == 0)
				{
					return_status = STATE_ERROR;
				}
				else
				{
					
					// feeinfolist is cleared and refilled in place because feeitemadapter was
					// built on this same list object; onPostExecute then redraws the fee rows. A
					// missing feeinfo array throws and ends as STATE_ERROR.
					feeinfolist.clear();
					feeinfolist.addAll(JSONReader.jsonToList(objResp.getJSONArray("feeinfo")));
					
					return_status = STATE_FINISH;
				}

			}
			catch (Exception e)
			{
				// Any exception, including a JSON error, goes to handleException and is reported
				// as STATE_ERROR; objResp keeps whatever was read before the failure.
				handleException(e);
				return_status = STATE_ERROR;
			}

			return return_status;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			try
			{
				int state = result;
				dialog.dismiss();

				switch (state)
				{

					case STATE_ERROR:
					{
						// On any failure both submit controls are hidden; a nonempty info text
						// from the server is shown as HTML in the error row, otherwise a generic
						// toast appears.
						done_cart.setVisibility(View.GONE);
						shopcart_pay.setVisibility(View.GONE);
						if (objResp != null && objResp.has("info")
								&& objResp.getString("info") != null
								&& !"".equalsIgnoreCase(objResp.getString("info")))
						{
							has_error_info.setVisibility(View.VISIBLE);
							error_info.setText(Html.fromHtml(objResp.getString("info")));
						}
						else
						{
							has_error_info.setVisibility(View.GONE);
							Toast.makeText(getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG).show();
						}
						break;
					}
					case STATE_FINISH:
					{
						try
						{

							has_error_info.setVisibility(View.GONE);

							// first_init runs only on the first calculation, before the fee rows
							// are redrawn, so the form sections and choice lists are configured
							// once.
							if (first_calc == 1)
							{
								first_init(objResp);
							}

							feeitemadapter.notifyDataSetChanged();
							feeitemlist.removeAllViewsInLayout();

							for (int i = 0; i < feeitemadapter.getCount(); i++)
							{
								View v = feeitemadapter.getView(i, null, null);
								feeitemlist.addView(v, i);
							}

							// A positive pay_money reveals the payment choices; at 0 or below they
							// are hidden and the submit check skips the payment selection. A
							// missing pay_money key throws here, which skips the rest of this
							// block and leaves the submit controls as they were.
							if (objResp.getDouble("pay_money") > 0.0)
							{
								has_payment_setting.setVisibility(View.VISIBLE);
							}
							else
							{
								has_payment_setting.setVisibility(View.GONE);
							}

							use_user_money = objResp.getDouble("use_user_money");
							pay_money = objResp.getDouble("pay_money");

							done_cart.setVisibility(View.VISIBLE);
							shopcart_pay.setVisibility(View.VISIBLE);
							// On success a nonempty info message is shown as a toast rather than
							// in the error row.
							if (objResp.has("info") && !"".equalsIgnoreCase(objResp.getString("info")))
							{
								Toast.makeText(getApplicationContext(), objResp.getString("info"), Toast.LENGTH_LONG)
										.show();
							}

						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}

						break;
					}
				}
			}
			catch (Exception e)
			{
				Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Checks a voucher code and password with the server before the screen accepts them.
	 */
	class CheckEcvTask extends AsyncTask<String, Void, Integer>
	{
		private static final int STATE_ERROR = 0;
		private static final int STATE_FINISH = 1;

		private Dialog dialog;

		JSONObject objResp = null;
		private String ecv_sn;

		private String ecv_pwd;

		@Override
		protected void onPreExecute()
		{
			try
			{
				currentTask.cancel(true);
			}
			catch (Exception e)
			{
			}
			currentTask = this;
			dialog = new RaltedexMessage(OrderCartActivity.this).showLoading("正在检查优惠券是否有效...");
		}

		@Override
		protected Integer doInBackground(String... params)
		{
			this.ecv_sn = params[0];
			this.ecv_pwd = params[1];

			int return_status = STATE_FINISH;
			try
			{
				// putParams still reads the old voucher from the ecv view, so the entered code and
				// password overwrite those keys; apart from that the check carries the full
				// current order.
				JSONObject req = putParams("check_ecv", 0);
				req.put("ecv_sn", ecv_sn);
				req.put("ecv_pwd", ecv_pwd);

				objResp = JSONReader.readJSON(getApplicationContext(), raltedexApp.getConfig()
						.getProperty("server_url"), req.toString());
				if (objResp == null)
				{

					return_status = STATE_ERROR;
				}
				else if (objResp.has("user_login_status") && objResp.getInt("user_login_status") == 0)
				{
					Intent itemintent = new Intent();
					itemintent.setClass(OrderCartActivity.this, MineActivity2.class);
					startActivity(itemintent);
					return_status = STATE_ERROR;
				}
				else
				{

					// check_ecv_state 0 means the voucher was rejected; a missing key throws and
					// also ends as STATE_ERROR.
					if (objResp.getInt("check_ecv_state") == 0)
					{
						return_status = STATE_ERROR;
					}
					else
					{
						return_status = STATE_FINISH;
					}

				}

			}
			catch (Exception e)
			{
				handleException(e);
				return_status = STATE_ERROR;
			}

			return return_status;

		}

		@Override
		protected void onPostExecute(Integer result)
		{
			try
			{
				int state = result;
				this.dialog.dismiss();

				switch (state)
				{

					case STATE_ERROR:
					{
						// The previous code is read before the view is cleared, and the order is
						// priced again only if a code had been applied, since the earlier amounts
						// were computed with it. An alert then shows the server's info, or a fixed
						// message when no response came back.
						String ecv_sn = "";
						if (ecv.getText() != null)
						{
							ecv_sn = ecv.getText().toString();
						}

						ecv.setText("");
						ecv.setTag("");

						if (!"".equalsIgnoreCase(ecv_sn))
						{
							new CalcCartTask().execute(new Integer[]
							{ 0 });
						}

						try
						{
							if (objResp == null)
							{
								new RaltedexMessage(OrderCartActivity.this).alert("优惠券验证失败", "服务器返回数据出错.");
							}
							else
							{
								new RaltedexMessage(OrderCartActivity.this).alert("优惠券验证失败",
										objResp.getString("info"));
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}

						break;
					}
					case STATE_FINISH:
					{
						// The accepted code becomes the view text and the password its tag, the
						// pair putParams sends later, and the order is priced with the voucher.
						ecv.setText(this.ecv_sn);
						ecv.setTag(this.ecv_pwd);

						new CalcCartTask().execute(new Integer[]
						{ 0 });
						break;
					}
				}
			}
			catch (Exception e)
			{

			}
		}
	}

	/**
	 * Submits the order with act done_cart and, on success, hands the returned order_id to
	 * PayActivity.
	 */
	class DoneCartTask extends AsyncTask<Void, Void, Integer>
	{
		private static final int STATE_ERROR = 0;
		private static final int STATE_FINISH = 1;

		private Dialog dialog;

		JSONObject objResp = null;

		@Override
		protected void onPreExecute()
		{
			try
			{
				currentTask.cancel(true);
			}
			catch (Exception e)
			{
			}
			currentTask = this;
			dialog = new RaltedexMessage(OrderCartActivity.this).showLoading("正在提交订单...");
		}

		@Override
		protected Integer doInBackground(Void... params)
		{
			int return_status = STATE_FINISH;
			try
			{
				JSONObject req = putParams("done_cart", 0);

				objResp = JSONReader.readJSON(getApplicationContext(), raltedexApp.getConfig()
						.getProperty("server_url"), req.toString());
				// status is read with getInt before the login check, so a response without status
				// throws and ends as STATE_ERROR; success also requires a nonempty order_id.
				if (objResp == null || objResp.getInt("status") == 0)
				{

					return_status = STATE_ERROR;
				}
				else if (objResp.has("user_login_status") && objResp.getInt("user_login_status") == 0)
				{
					Intent itemintent = new Intent();
					itemintent.setClass(OrderCartActivity.this, MineActivity2.class);
					startActivity(itemintent);
					return_status = STATE_ERROR;
				}
				else
				{

					if (objResp.getString("order_id") == null
							|| "".equalsIgnoreCase(objResp.getString("order_id")))
					{
						return_status = STATE_ERROR;
					}
					else
					{
						return_status = STATE_FINISH;
					}

				}

			}
			catch (Exception e)
			{
				handleException(e);
				return_status = STATE_ERROR;
			}

			return return_status;

		}

		@Override
		protected void onPostExecute(Integer result)
		{
			try
			{
				int state = result;
				try
				{
					dialog.dismiss();

					switch (state)
					{

						case STATE_ERROR:
						{

							LayoutInflater factory = LayoutInflater.from(OrderCartActivity.this);
							// Errors are shown in a dialog with the server's info rendered as
							// HTML, or a fixed message when no response came back.
							final View textEntryView = factory.inflate(R.layout.order_done_error, null);

							TextView order_content_view = (TextView) textEntryView.findViewById(R.id.content);
							if (objResp != null)
							{
								order_content_view.setText(Html.fromHtml(objResp.getString("info")));
							}
							else
							{
								order_content_view.setText("服务器数据返回异常.");
							}

							AlertDialog dlg = new AlertDialog.Builder(OrderCartActivity.this).setTitle("下单错误")
									.setView(textEntryView).setPositiveButton("确定", new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int whichButton)
										{

										}
									}).create();
							dlg.show();

							break;
						}
						case STATE_FINISH:
						{
							Intent itemintent = new Intent();
							itemintent.setClass(getApplicationContext(), PayActivity.class);
							// The cart list is cleared only after the order id has been passed to
							// PayActivity, and the screen then closes.
							itemintent.putExtra("order_id", objResp.getString("order_id"));

							startActivity(itemintent);
							raltedexApp.getCartList().clear();
							finish();
							break;
						}
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				// The submit listeners removed in the click handler are restored here once either
				// outcome is handled, so the user can retry after an error.
				shopcart_pay.setOnClickListener(onclickListener);
				done_cart.setOnClickListener(onclickListener);
			}
			catch (Exception e)
			{
			}

		}
	}
}
