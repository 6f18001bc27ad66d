/*
 * Shows one Youhui record picked by the "yh_id" intent extra. onCreate wires the buttons and
 * starts a LoadYouhuiTask, which posts a JSON request with the user's email and password to the
 * configured server_url and fills the views from the reply. The loaded Youhui and Merchant are
 * kept in the youhui and merchant2 fields. They are written on the background thread and read by
 * the click handlers, most of which do nothing until youhui is non-null. The dz_remind_layout and
 * sc_btn clicks reuse LoadYouhuiTask with act_2 "dz" and "sc", so each reloads and redraws the
 * whole page. Comment posting and the message request run in their own tasks, and all three task
 * types store themselves in the inherited currentTask field, so starting one cancels the one
 * stored before it.
 */
package com.raltedex.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.entity.Merchant;
import com.raltedex.entity.Youhui;
import com.raltedex.network.NetworkManager;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.AsyncImageLoader;
import com.raltedex.utils.AsyncImageLoader.ImageCallback;
import com.raltedex.utils.RaltedexMessage;
import com.raltedex.utils.JSONReader;
import com.umeng.socialize.common.SocializeConstants;
import com.umeng.socialize.controller.UMServiceFactory;

import java.util.List;

import org.json.JSONObject;

public class YouhuiDetailActivity extends BaseActivity {
	private LinearLayout youhui_ycq_layout, youhui_list_phoneAndaddr, merchant_layout, pl_layout, fx_btn,
			pr_btn, sc_btn, send_btn, merchant_phone_addr_layout, merchant_addr_layout, merchant_phone_layout,
			dz_remind_layout;
	private TextView merchant_name, youhui_content, youhui_time, youhui_ycq, youhui_comment_count,
			merchant_addr, merchant_phone;
	/**
	 * Set by LoadYouhuiTask.doInBackground on a worker thread and null until the first successful
	 * load, which is why most handlers test it before acting.
	 */
	private Youhui youhui;
	/**
	 * Replaced in onCreate by the "yh_id" extra, which is null when the intent lacks that extra;
	 * it is sent as "id" or "yh_id" in every request.
	 */
	private String yh_id = "";
	private AsyncImageLoader asyncImageLoader;
	private ImageView merchant_image, youhui_image, dz_remind_ico;
	private WebView wv2;
	private Button sendmessage;
	/**
	 * Only reassigned when a reply contains a "merchant" object, so a reply without one leaves the
	 * value from an earlier load in place.
	 */
	private Merchant merchant2;
    private String successMsg = " 账号绑定成功！ ";
    private String failedMsg = " 账号绑定失败！ ";
    private String MessageNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.youhui_detail);
		
		wv2 = (WebView) this.findViewById(R.id.wv2);

		Intent intent = this.getIntent();
		if (intent != null) {
			yh_id = intent.getStringExtra("yh_id");
		}

		Button back_btn = (Button) this.findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		asyncImageLoader = new AsyncImageLoader(this);

		merchant_layout = (LinearLayout) this.findViewById(R.id.merchant_layout);
		merchant_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (youhui != null) {
					Intent itemintent = new Intent();
					itemintent.putExtra("id", merchant2.getId());
					itemintent.setClass(YouhuiDetailActivity.this, MerchantDetailActivity.class);
					YouhuiDetailActivity.this.startActivity(itemintent);
				}
			}
		});

		dz_remind_layout = (LinearLayout) this.findViewById(R.id.dz_remind_layout);
		dz_remind_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (youhui != null) {
					List<Merchant> merchant = youhui.getMerchant();
					// With no merchant list nothing happens; otherwise a user_id of 0 is treated
					// as logged out and sends the user to MineActivity2 instead of making the
					// request.
					if (merchant == null) {
						return;
					}
					if (raltedexApp.getUser_id() == 0) {
						Toast.makeText(getApplicationContext(), "用户还未登录", Toast.LENGTH_LONG).show();
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(), MineActivity2.class);
						YouhuiDetailActivity.this.startActivity(intent);
					} else {
						// Reloads the record with act_2 "dz"; the reply redraws the page,
						// including the dz_remind_ico image chosen from merchant2's is_dy.
						LoadYouhuiTask task = new LoadYouhuiTask();
						task.execute("dz");
					}
				}
			}
		});
		
        sendmessage = (Button) this.findViewById(R.id.sendmessage);
        sendmessage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (raltedexApp.getUser_id() == 0) {
                    Toast.makeText(getApplicationContext(), "您还没有登录", Toast.LENGTH_LONG).show();
                } 
                else 
                {
                    // The login check runs before this test, so on a page that has not loaded yet
                    // a logged-out user still sees the not-logged-in toast.
                    if (youhui == null) {
                        return;
                    }
                    LayoutInflater factory = LayoutInflater.from(YouhuiDetailActivity.this);
                    final View textEntryView = factory.inflate(R.layout.input_messagenumber, null);
                    TextView number = (TextView)textEntryView.findViewById(R.id.message_number);
                    // Only the title is shown for confirmation; the request itself sends yh_id and
                    // the credentials, nothing taken from this view.
                    number.setText("确认下载:"+youhui.getTitle());
                    

                    AlertDialog dlg = new AlertDialog.Builder(YouhuiDetailActivity.this)
                        .setTitle("下载优惠劵")
                        .setView(textEntryView)
                        .setPositiveButton("发送",
                              new DialogInterface.OnClickListener() {
                                 public void onClick(DialogInterface dialog, int whichButton) {
                                         new SendMessageTask().execute();
                                 }
                        })
                        .setNegativeButton("取消",
                              new DialogInterface.OnClickListener() {
                                  // Left empty because builder buttons dismiss the dialog
                                  // themselves, so Cancel only closes it.
                                  public void onClick(DialogInterface dialog, int whichButton) {
                                     
                                  }
                        })
                        .create();
                    dlg.show();                                
                }
            }
        });
		
		pr_btn = (LinearLayout) this.findViewById(R.id.pr_btn);
		pr_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// No login or loaded-record check here; the comment is posted with whatever
				// credentials raltedexApp holds.
				LayoutInflater factory = LayoutInflater.from(YouhuiDetailActivity.this);
				final View textEntryView = factory.inflate(R.layout.input_content, null);
				final EditText content_text = (EditText) textEntryView.findViewById(R.id.content_text);

				AlertDialog dlg = new AlertDialog.Builder(YouhuiDetailActivity.this)
						.setTitle("我要点评")
						.setView(textEntryView)
						.setPositiveButton("发布", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Empty text is rejected locally with a toast and no request is
								// made; whitespace-only text passes this test and is posted.
								if (content_text.getText().toString() == null || "".equals(content_text.getText().toString())) {
									Toast.makeText(YouhuiDetailActivity.this, "点评内容为空,发布失败!", Toast.LENGTH_LONG).show();
								} else {
									PostYouhuiCommentTask postYouhuiCommentTask = new PostYouhuiCommentTask();
									postYouhuiCommentTask.execute(content_text.getText().toString());
								}
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {

							}
						}).create();
				dlg.show();
			}
		});

		sc_btn = (LinearLayout) this.findViewById(R.id.sc_btn);
		sc_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reloads with act_2 "sc" without a login check; after the redraw the sc_text
				// label reads "收藏" when is_sc is 0 and "取消收藏" for any other value.
				if (youhui != null) {
					LoadYouhuiTask task = new LoadYouhuiTask();
					task.execute("sc");
				}
			}
		});

		fx_btn = (LinearLayout) this.findViewById(R.id.fx_btn);
		fx_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The share key is read from the manifest meta-data UMENG_APPKEY on every tap; if
				// that lookup throws (for example when metaData is null) the trace is printed and
				// the share still runs with whatever APPKEY already holds.
				try {
                    ApplicationInfo appInfo = getPackageManager()
                            .getApplicationInfo(getPackageName(),
                                    PackageManager.GET_META_DATA);
                    SocializeConstants.APPKEY = appInfo.metaData.getString("UMENG_APPKEY");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (youhui != null) {
					UMServiceFactory.shareTo(YouhuiDetailActivity.this, youhui.getShare_content(), null);
				}
			}
		});

		send_btn = (LinearLayout) this.findViewById(R.id.send_btn);
		send_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (youhui == null) {
					return;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(YouhuiDetailActivity.this);
				builder.setTitle("发送给朋友");
				String[] mItemsTxt = new String[] { "通过邮件", "通过短信" };
				builder.setItems(mItemsTxt, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Case 0 is email and case 1 is SMS, matching the order of mItemsTxt.
						switch (which) {
						case 0:
							// email
							Intent send = new Intent(Intent.ACTION_SEND);
							// The message/rfc822 type limits the chooser to mail apps; the
							// recipient is kf_email from the system config, and the subject and
							// body are the record's title and content.
							send.setType("message/rfc822");
							send.putExtra(Intent.EXTRA_EMAIL, raltedexApp.getSysCfg().getKf_email());
							send.putExtra(Intent.EXTRA_SUBJECT, youhui.getTitle());
							send.putExtra(Intent.EXTRA_TEXT, youhui.getContent());
							startActivity(Intent.createChooser(send, ""));
							break;
						case 1:
							// sms
							Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
							sms.putExtra("sms_body", youhui.getContent());
							startActivity(sms);
							break;
						}
					}
				});

				builder.setNegativeButton("取    消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				Dialog dialog = builder.create();
				dialog.show();
			}
		});

		youhui_list_phoneAndaddr = (LinearLayout) this.findViewById(R.id.youhui_list_phoneAndaddr);

		pl_layout = (LinearLayout) this.findViewById(R.id.pl_layout);
		pl_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Needs only a non-empty yh_id, which is known from onCreate, so this works even
				// before the record has loaded.
				if (yh_id != null && !"".equals(yh_id)) {
					Intent itemintent = new Intent();
					itemintent.putExtra("yh_id", yh_id);
					itemintent.setClass(YouhuiDetailActivity.this, YouhuiCommentListActivity.class);
					YouhuiDetailActivity.this.startActivity(itemintent);
				}
			}
		});

		merchant_name = (TextView) this.findViewById(R.id.merchant_name);
		youhui_content = (TextView) this.findViewById(R.id.youhui_content);
		youhui_time = (TextView) this.findViewById(R.id.youhui_time);
		youhui_ycq = (TextView) this.findViewById(R.id.youhui_ycq);
		youhui_ycq_layout = (LinearLayout) this.findViewById(R.id.youhui_ycq_layout);
		youhui_comment_count = (TextView) this.findViewById(R.id.youhui_comment_count);
		merchant_image = (ImageView) this.findViewById(R.id.merchant_image);
		youhui_image = (ImageView) this.findViewById(R.id.youhui_image);
		dz_remind_ico = (ImageView) this.findViewById(R.id.dz_remind_ico);

		// Started last, after every view that onPostExecute touches has been looked up; act_2 ""
		// is the plain load.
		LoadYouhuiTask task = new LoadYouhuiTask();
		task.execute("");
	}

	/**
	 * Per-row listener: index 0 makes it an address listener, any other index a phone listener,
	 * and only the matching field is stored.
	 */
	public class addrphoneListener implements OnClickListener {

		private String addr;
		private String phone;
		private int index;

		public addrphoneListener(String addrORphone, int index) {
			if (index == 0) {
				addr = addrORphone;
				this.index = index;
			} else {
				phone = addrORphone;
				this.index = index;
			}
		}

		public void onClick(View v) {
			// The map screen gets the record's title, ypoint as latitude, xpoint as longitude, the
			// city name, and the address of the first merchant in the list whichever row was
			// tapped; the stored addr is not read.
			if (index == 0) {
				if (youhui != null) {
					Intent itemintent = new Intent();
					itemintent.putExtra("name", youhui.getTitle());
					itemintent.putExtra("addr", youhui.getMerchant().get(0).getAddress());
					itemintent.putExtra("latitude", youhui.getYpoint());
					itemintent.putExtra("longitude", youhui.getXpoint());
					itemintent.putExtra("city_name", youhui.getCity_name());
					itemintent.setClass(YouhuiDetailActivity.this, MerchantDetailMapActivity.class);
					YouhuiDetailActivity.this.startActivity(itemintent);
				}
			} else {
				// ACTION_DIAL opens the dialer with the number filled in and does not place the
				// call, so no call permission is involved.
				Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + phone));
				startActivity(intent);
			}
		}
	};

	/**
	 * Loads and renders the record; params[0] becomes act_2, "" for the first load and "dz" or
	 * "sc" for the two buttons that reuse this task.
	 */
	public class LoadYouhuiTask extends AsyncTask<String, Void, Integer> {

		private static final int STATE_FINISH = 1;
		private static final int STATE_ERROR = 0;
		private Dialog dialog;
		int position;
		/**
		 * Per-task copy of the record's merchant list, set only when merchant2 is non-null; it
		 * decides whether the merchant section is built.
		 */
		private List<Merchant> merchant;

		@Override
		protected void onPreExecute() {
			try {
				// Cancels whichever task was last stored in currentTask; the empty catch also
				// absorbs the NullPointerException when none has run yet.
				currentTask.cancel(true);
			} catch (Exception e) {
			}
			currentTask = this;
			// The loading dialog is only shown when the device is connected, so dialog can stay
			// null and every dismiss below is guarded.
			if (NetworkManager.isNetworkConnected(getApplicationContext())) {
				RaltedexMessage fm = new RaltedexMessage(YouhuiDetailActivity.this);
				dialog = fm.showLoading("正在处理数据...");
			}
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			String act_2 = params[0];
			JSONObject json = new JSONObject();
			try {
				json.put("act", "youhuiitem");
				json.put("act_2", act_2);
				json.put("email", raltedexApp.getUser_name());
				json.put("pwd", raltedexApp.getUser_pwd());
				json.put("id", yh_id);
				json.put("m_latitude", raltedexApp.latitude);
				json.put("m_longitude", raltedexApp.longitude);

				// A null reply becomes STATE_ERROR, while any non-null reply counts as success
				// whatever it contains.
				JSONObject jsonObject = JSONReader.readJSON(getApplicationContext(), raltedexApp.getConfig()
						.getProperty("server_url"), json.toString(), true);
                System.out.println("---------------jsonObject"+jsonObject);
				if (jsonObject != null) {
					// youhui and merchant2 are written here on the worker thread and read later on
					// the main thread by onPostExecute and the click handlers.
					youhui = new Youhui(jsonObject);
					try {
						// A bad merchant object only logs a trace, so the record itself still
						// loads and the task still returns STATE_FINISH.
						if(jsonObject.has("merchant")){
							merchant2 = new Merchant(jsonObject.getJSONObject("merchant"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return STATE_FINISH;
				} else {
					return STATE_ERROR;
				}
			} catch (Exception e) {
				// On an exception the task cancels itself, so AsyncTask calls onCancelled instead
				// of onPostExecute: the dialog is dismissed and no error toast appears.
				cancel(true);
			}
			return STATE_ERROR;
		}

		@Override
		protected void onCancelled() {
			// Also reached when a newer task cancels this one from its onPreExecute, which closes
			// this task's loading dialog.
			if (dialog != null) {
				dialog.dismiss();
			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				if (dialog != null) {
					dialog.dismiss();
				}
				if (result == null) {
					Toast.makeText(getApplicationContext(), R.string.net_error, Toast.LENGTH_LONG).show();
				} else {
					switch (result) {
					case STATE_FINISH:
						// 读取成功
						try {
							// merchant2 gates both the icon (is_dy 0 picks ico_dz_0, any other
							// value ico_dz_1) and the merchant list, so without it the merchant
							// section is hidden even if youhui has merchants.
							if(merchant2!=null){
								if (merchant2.getIs_dy() == 0) {
									dz_remind_ico.setImageResource((R.drawable.ico_dz_0));
								} else {
									dz_remind_ico.setImageResource((R.drawable.ico_dz_1));
								}
								merchant = youhui.getMerchant();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						

						// The content is HTML rendered in wv2 with a null base URL, so relative
						// links and images in it have no base to resolve against.
						wv2.loadDataWithBaseURL(null, youhui.getContent(), "text/html", "utf-8",null);
						youhui_time.setText(youhui.getCreate_time_format());

						youhui_ycq.setText(youhui.getYcq());
						// The ycq row is hidden for a null or empty value and shown otherwise, so
						// a reload can switch it either way.
						if (youhui.getYcq() == null || "".equals(youhui.getYcq())) {
							youhui_ycq_layout.setVisibility(View.GONE);
						} else {
							youhui_ycq_layout.setVisibility(View.VISIBLE);
						}

						if (youhui.getIs_sc() == 0) {
							((TextView) findViewById(R.id.sc_text)).setText("收藏");
						} else {
							((TextView) findViewById(R.id.sc_text)).setText("取消收藏");
						}
						// For a count of 3 the label reads "评论(3条)".
						youhui_comment_count.setText("评论" + "(" + String.valueOf(youhui.getComment_count()) + "条)");

						try {
							String imageUrl = youhui.getLogo_2();
							// The URL is passed as both arguments; the callback shows youhui_image
							// when a drawable arrives and hides it when none does, and an
							// exception thrown here also hides it.
							asyncImageLoader.loadDrawable(imageUrl, imageUrl,
									new ImageCallback() {
										public void imageLoaded(Drawable imageDrawable, String imageUrl) {
											if (youhui_image != null && imageDrawable != null) {
												youhui_image.setVisibility(View.VISIBLE);
												youhui_image.setImageDrawable(imageDrawable);
											} else {
												youhui_image.setVisibility(View.GONE);
											}
										}
									});
						} catch (Exception e) {
							youhui_image.setVisibility(View.GONE);
						}
						if (merchant != null) {
							merchant_layout.setVisibility(View.VISIBLE);
							dz_remind_layout.setVisibility(View.VISIBLE);
							String imageUrll = merchant2.getLogo();
							asyncImageLoader.loadDrawable(imageUrll, imageUrll,
									new ImageCallback() {
										public void imageLoaded(Drawable imageDrawable, String imageUrll) {
											if (merchant_image != null && imageDrawable != null) {
												merchant_image.setImageDrawable(imageDrawable);
                                                System.out.println("------------imageDrawable"+imageDrawable);
											}
										}
									});
							merchant_name.setText(merchant2.getName());
							// Rows are cleared first because each dz or sc reload rebuilds them;
							// without this every tap would append another full set.
							youhui_list_phoneAndaddr.removeAllViews();

							LayoutInflater mInflater = getLayoutInflater();

							for (int i = 0; i < merchant.size(); i++) {

								View child = mInflater.inflate(R.layout.merchant_detail_adr_item, null);
								// 名称
								TextView name = (TextView) child
										.findViewById(R.id.merchants_layout_name_text);
								// 地址
								TextView addr = (TextView) child
										.findViewById(R.id.merchants_layout_addr_text);
								// 电话
								TextView phone = (TextView) child
										.findViewById(R.id.merchants_layout_tel_text);
								// 距离
								TextView comment = (TextView) child
										.findViewById(R.id.merchants_layout_distance_text);

								name.setText(merchant.get(i).getName());
								// The row index stored as the tag lets the click code below find
								// which merchant's brief to show.
								name.setTag(i);
								name.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										AlertDialog alertDialog = new AlertDialog.Builder(
												YouhuiDetailActivity.this).create();
										alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

										// setContentView comes after show() because an AlertDialog
										// installs its own layout when first shown, which would
										// replace a view set earlier.
										alertDialog.show();
										alertDialog.setContentView(R.layout.diy_dialog);

										Window window = alertDialog.getWindow();
										window.setGravity(Gravity.CENTER);

										alertDialog.setCanceledOnTouchOutside(true);

										WebView wv_gotu = (WebView) window.findViewById(R.id.webView);
										System.out.println("Brief:"+merchant.get(0).getBrief());
										
										// Parses the tag back into an index, e.g. a tag of 2
										// renders merchant.get(2)'s brief as HTML.
										wv_gotu.loadDataWithBaseURL(null,merchant.get(Integer.valueOf(v.getTag().toString())).getBrief(),"text/html", "utf-8",null);
										
									}
								});
								// Missing or empty addresses and phone numbers get placeholder
								// text, but the listeners below still receive the raw value.
								if (merchant.get(i).getAddress() == null
										|| merchant.get(i).getAddress().equals("")) {
									addr.setText("暂时没有地址");
								} else {
									addr.setText(merchant.get(i).getAddress());
								}
								if (merchant.get(i).getTel() == null
										|| merchant.get(i).getTel().equals("")) {
									phone.setText("暂时没有电话");
								} else {
									phone.setText(merchant.get(i).getTel());
								}
								String dis;
								// Distances of 5000 or more get a fixed over-5-km label and
								// smaller ones the raw value in metres, e.g. 1234 gives "距离：1234米"
								// and 5000 gives "距离：大于5公里".
								if (merchant.get(i).getDistance() >= 5000) {
									dis = "大于5公里";
								} else {
									dis = merchant.get(i).getDistance() + "米";
								}
								comment.setText("距离：" + dis);

								LinearLayout phone_layout = (LinearLayout) child
										.findViewById(R.id.merchants_layout_tel);
								LinearLayout addr_layout = (LinearLayout) child
										.findViewById(R.id.merchants_layout_addr);

								addr_layout.setOnClickListener(new addrphoneListener(merchant.get(i)
										.getAddress(), 0));

								phone_layout.setOnClickListener(new addrphoneListener(merchant.get(i)
										.getTel(), 1));

								youhui_list_phoneAndaddr.addView(child);
							}

						} else {
							// Hidden together with dz_remind_layout, so that action is unreachable
							// when the reply has no merchant object.
							merchant_layout.setVisibility(View.GONE);
							dz_remind_layout.setVisibility(View.GONE);
						}

						break;
					case STATE_ERROR:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG)
								.show();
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
	 * Posts one comment for yh_id; unlike the other two task types it shows no loading dialog, so
	 * its dialog field stays null.
	 */
	public class PostYouhuiCommentTask extends AsyncTask<String, Void, Integer> {

		private static final int STATE_FINISH = 1;
		private static final int STATE_ERROR = 0;
		private Dialog dialog;
		int position;

		@Override
		protected void onPreExecute() {
			try {
				// Cancels any stored task, which can abort a LoadYouhuiTask still loading the
				// page.
				currentTask.cancel(true);
			} catch (Exception e) {
			}
			currentTask = this;
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			String content = params[0];

			JSONObject json = new JSONObject();
			try {
				json.put("act", "save_youhui_comment");
				json.put("email", raltedexApp.getUser_name());
				json.put("pwd", raltedexApp.getUser_pwd());

				json.put("yh_id", yh_id);
				json.put("content", content);

				JSONObject jsonObject = JSONReader.readJSON(getApplicationContext(), raltedexApp.getConfig()
						.getProperty("server_url"), json.toString(), true);

				if (jsonObject != null) {
					// Success needs a "return" field equal to 1; a missing field or any other
					// value is reported as the generic error.
					if (jsonObject.has("return") && jsonObject.getInt("return") == 1) {
						return 1;
					} else {
						return 0;
					}
				} else {
					return STATE_ERROR;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return STATE_ERROR;
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				if (dialog != null) {
					dialog.dismiss();
				}
				if (result == null) {
					Toast.makeText(getApplicationContext(), R.string.net_error, Toast.LENGTH_LONG).show();
				} else {
					switch (result) {
					case STATE_FINISH:
						// The count is bumped locally instead of reloading, e.g. 3 becomes 4 and
						// the label reads "评论(4条)".
						youhui.setComment_count(youhui.getComment_count() + 1);
						youhui_comment_count.setText("评论" + "(" + String.valueOf(youhui.getComment_count())
								+ "条)");
						Toast.makeText(getApplicationContext(), "点评成功", Toast.LENGTH_LONG).show();
						break;
					case STATE_ERROR:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG)
								.show();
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
     * Sends the "fasongduanxin" request for this record and relays the server's "info" text to the
     * user.
     */
    public class SendMessageTask extends AsyncTask<String, Void, Integer> {

        private static final int STATE_FINISH = 1;
        private static final int STATE_ERROR = 0;
        private Dialog dialog;
        private String InfoMessage;

        @Override
        protected void onPreExecute() {
            try {
                currentTask.cancel(true);
            } catch (Exception e) {
            }
            currentTask = this;
            // As in LoadYouhuiTask, the loading dialog only appears when connected, so dialog may
            // be null later.
            if (NetworkManager.isNetworkConnected(getApplicationContext())) {
            RaltedexMessage fm = new RaltedexMessage(YouhuiDetailActivity.this);
            dialog = fm.showLoading("正在提交信息...");
            }
            super.onPreExecute();
        }        
        
        @Override
        protected Integer doInBackground(String... params) {
        
            JSONObject json = new JSONObject();
            try {
                json.put("act", "fasongduanxin");
                json.put("email", raltedexApp.getUser_name());
                json.put("pwd", raltedexApp.getUser_pwd());
                json.put("id", yh_id);       
                
                JSONObject jsonObject = JSONReader.readJSON(getApplicationContext(), raltedexApp.getConfig()
                        .getProperty("server_url"), json.toString(), true);
                
                if (jsonObject != null) {
					// Any reply with an "info" string counts as success and its text is shown in a
					// dialog, whatever it says; a reply without "info" throws, and the catch turns
					// it into the net_error text and STATE_ERROR.
					InfoMessage = jsonObject.getString("info");
					return 1;
				} else {
					InfoMessage = getString(R.string.net_error);
					return STATE_ERROR;
				}				

            }
            catch(Exception e)
            {
               InfoMessage = getString(R.string.net_error);
            }
            
            return STATE_ERROR;
        }
            
        @Override
        protected void onPostExecute(Integer result) {
           
            try {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (result == null) {
                    Toast.makeText(getApplicationContext(), R.string.net_error, Toast.LENGTH_LONG).show();
                }
                else 
                {
                    switch (result) {
                    case STATE_ERROR:
                    
                	 // Every error path sets InfoMessage to the net_error string before returning,
                	 // so this toast shows that text.
                	 Toast.makeText(getApplicationContext(), InfoMessage, Toast.LENGTH_LONG).show();
                	 
                	break;
                                                                      
                    case STATE_FINISH:
                   
                    // A plain TextView at size 15 holds the server message; the single button has
                    // no action and only closes the dialog.
                    TextView textEntryView = new TextView(YouhuiDetailActivity.this);
                    textEntryView.setText(InfoMessage);
                    textEntryView.setTextSize(15);

                    AlertDialog dlg = new AlertDialog.Builder(YouhuiDetailActivity.this)
                        .setTitle("提示")
                        .setView(textEntryView)
                        .setPositiveButton("我知道了",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,int whichButton) {
                                        
                                    }
                              })
                        .create();
                    dlg.show();                                
                
                    break;
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
                              
            super.onPostExecute(result);
        }        
    
    
    }    
    
    
    
}
