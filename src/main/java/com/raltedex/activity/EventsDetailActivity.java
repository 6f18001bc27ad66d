/*
 * Shows one event's details, its comments and a sign-up form, and sends sign-ups and new comments
 * to the server. LoadGoodsdescTask does two jobs, chosen by is_bm: in load mode it fetches the
 * event and rebuilds the page, and in sign-up mode it posts the form values collected in bm. Form
 * fields are built after each load: text fields are kept in map and copied into bm when the
 * sign-up button is tapped, while choice fields write into bm as soon as an option is picked.
 * PostYouhuiCommentTask posts a comment typed into a dialog. Both tasks replace currentTask,
 * cancelling the one before.
 */
package com.raltedex.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.entity.Eventcomments;
import com.raltedex.entity.Eventfiledlist;
import com.raltedex.entity.Events;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.AsyncImageLoader;
import com.raltedex.utils.Comm;
import com.raltedex.utils.RaltedexMessage;
import com.raltedex.utils.JSONReader;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class EventsDetailActivity extends BaseActivity {
	private Events event;
	private List<Eventcomments> commentsList;
	private List<Eventfiledlist> filedlist;
	private LinearLayout commentListAll;
	private TextView event_brief;
	private LinearLayout event_commment;
	private int event_id;
	private WebView webview;
	private LinearLayout event_selector_apply;
	private LinearLayout event_selector_comment;
	private TextView event_selector_apply_text;
	private TextView refresh_event;
	private LinearLayout event_fieldlist;
	private String TAG = "EventsDetailActivity";
	/**
	 * Request mode for LoadGoodsdescTask: 0 loads the event details, 1 submits the sign-up form.
	 * Both the request and how the reply is read depend on it.
	 */
	private int is_bm = 0;
	/**
	 * Sign-up values keyed by field id as a string. It is sent with every request, including plain
	 * loads, and is never cleared, so values from earlier entries stay in it.
	 */
	private JSONObject bm;
	/**
	 * Field id to EditText for the text-type sign-up fields. Filled while the form is built; a
	 * rebuild overwrites entries that have the same id.
	 */
	private Map<Integer, Object> map;
	private Spanned text;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Options of the choice field whose button was tapped last. Both MyValueAdapter and the
	 * dialog's pick listener read it.
	 */
	private List<String> value;
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.events_detail);
		webview = (WebView) findViewById(R.id.event_webview);
		event_brief = (TextView) findViewById(R.id.event_brief);
		asyncImageLoader = new AsyncImageLoader(this);
		/**
		 * 评论
		 */
		event_commment = (LinearLayout)findViewById(R.id.event_comment);
		/**
		 * 报名
		 */
		event_selector_apply = (LinearLayout)findViewById(R.id.event_selector_apply);
		/**
		 * 点评
		 */
		event_selector_comment = (LinearLayout)findViewById(R.id.event_selector_comment);
		/**
		 * 报名text
		 */
		event_selector_apply_text = (TextView)findViewById(R.id.event_selector_apply_text);
		/**
		 * 报名列表
		 */
		event_fieldlist = (LinearLayout)findViewById(R.id.event_fieldlist);
		
		bm = new JSONObject();
		
		map = new HashMap<Integer, Object>();
		Button back_activity = (Button)findViewById(R.id.back_btn);//返回上一级
		back_activity.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//获取活动ID号
		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra leaves 0, which the check at the end of onCreate treats as no event.
			event_id = intent.getIntExtra("event_id", 0);
		}
		
		//刷新
		refresh_event = (TextView)findViewById(R.id.refresh_event);
		refresh_event.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Switches back to load mode so the reply is read as event details and not as a
				// sign-up result.
				is_bm = 0;
				new LoadGoodsdescTask().execute(String.valueOf(event_id));
			}
		});
		
		//报名
		event_selector_apply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				is_bm = 1;
				
				// Copies each text field's current text into bm under its field id. For example,
				// field 7 holding "Li" gives bm {"7":"Li"}. Choice fields are already in bm from
				// their dialogs.
				Set<Map.Entry<Integer, Object>> set = map.entrySet();
				for (Iterator<Map.Entry<Integer, Object>> it = set.iterator(); it.hasNext();) {
					Map.Entry<Integer, Object> entry = it.next();
					try {
						bm.put(""+String.valueOf(entry.getKey()), ((EditText)entry.getValue()).getText().toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				new LoadGoodsdescTask().execute(String.valueOf(event_id));
			}
		});
		//点评
		event_selector_comment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LayoutInflater factory = LayoutInflater.from(EventsDetailActivity.this);
				final View textEntryView = factory.inflate(R.layout.input_content, null);
				final EditText content_text = (EditText) textEntryView.findViewById(R.id.content_text);
				AlertDialog dlg = new AlertDialog.Builder(EventsDetailActivity.this).setTitle("我要点评")
						.setView(textEntryView).setPositiveButton("发布", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int whichButton) {
								// Empty text only shows a toast and sends nothing. Text made of
								// spaces is still posted.
								if (null == content_text.getText().toString()
										|| "".equals(content_text.getText().toString())) {
									Toast.makeText(EventsDetailActivity.this, "点评内容为空,发布失败!",
											Toast.LENGTH_LONG).show();
								} else {
									new PostYouhuiCommentTask().execute(content_text.getText().toString());
								}
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).create();
				dlg.show();
				
			}
		});
		
		
		// With no id, no load is started, so event stays null until a refresh succeeds.
		if (event_id == 0) {
			Toast.makeText(this, "活动ID为空,无法加载活动数据", Toast.LENGTH_SHORT).show();
		}else {
			new LoadGoodsdescTask().execute(String.valueOf(event_id));
		}
		
	}
	
	
	/**
	 * 加载活动异步任务
	 */
	class LoadGoodsdescTask extends AsyncTask<String, Void, Integer> {
		private static final int STATE_ERROR = 0;
		private static final int STATE_FINISH = 1;
		private Dialog dialog;
		private String info;
		/**
		 * task预处理
		 */
		protected void onPreExecute() {
			// Cancels whatever task currentTask holds, so a cancelled earlier task gets no
			// onPostExecute. When there is nothing to cancel, the exception is ignored.
			try {
				currentTask.cancel(true);
			} catch (Exception e) {
			}
			currentTask = this;
			dialog = new RaltedexMessage(EventsDetailActivity.this).showLoading("正在加载活动信息...");
			
		}
		
		/**
		 *  处理另开线程加载网络数据
		 */
		protected Integer doInBackground(String... param) {
			Integer result = null;
			RaltedexApplication raltedexApp = (RaltedexApplication) getApplication();
			JSONObject req = new JSONObject();
			try {
				req.put("act", "eventdetail");
				// The id is sent here as a string, while the comment task sends it as an int.
				req.put("event_id", param[0]);
				req.put("email", raltedexApp.getUser_name());
				req.put("pwd", raltedexApp.getUser_pwd());
				req.put("source", "Android客户端");
				req.put("bm", bm);
				req.put("page", 1);
				// The extra act_2 key marks the request as a sign-up submission.
				if(is_bm==1){
					req.put("act_2", "bm");
				}
				
				JSONObject json = JSONReader.readJSON(getApplicationContext(),
												raltedexApp.getConfig().getProperty("server_url"),
												req.toString(),
												true);
				if (json != null) {
					// Load mode replaces event and both lists. Sign-up mode only reads info and
					// may set the submitted flag, so event must already be loaded, otherwise the
					// exception is caught and STATE_ERROR is returned.
					if (is_bm == 0) {
						/**
						 * 得到活动详情
						 */
						event = new Events(json.getJSONObject("item"));
						commentsList = event.getComments();
						filedlist = event.getField_list();
						info = "加载成功";
					}else if (is_bm == 1) {
						info = json.getString("info");
						// A return of 1 marks the event as submitted, so onPostExecute hides the
						// form and relabels the button.
						if (json.getInt("return") == 1) {
							
							event.setIs_submit(1);
						}
						
					}
					// Called for each comment's expression list here on the background thread,
					// before the comment rows are built on the UI thread.
					if (commentsList != null) {
						for (Eventcomments c : commentsList) {
							Comm.loadExpres(c.getExpres());
						}
					}
					result = STATE_FINISH;
				} else {
					result = STATE_ERROR;
				}
			} catch (Exception e) {
				result = STATE_ERROR;
			}
			return result;
		}
		
		
		/**
		 *  收尾工作
		 */
		protected void onPostExecute(Integer result) {
			try {
				dialog.dismiss();
				switch (result) {
				case STATE_ERROR:
					dialog.dismiss();
					Toast.makeText(getApplicationContext(), "处理过程发生错误!",
							Toast.LENGTH_LONG).show();

					break;
				case STATE_FINISH:
										
					// The content is rendered as HTML with no base URL.
					webview.loadDataWithBaseURL(null, event.getContent(), "text/html", "utf-8", null);
					
					event_brief.setText(event.getBrief());
					
					
					// Clears earlier comment rows so that a refresh or sign-up does not add
					// duplicates.
					event_commment.removeAllViews();
					TextView pinglun = new TextView(EventsDetailActivity.this);
					pinglun.setText("评论...");
					pinglun.setTextColor(Color.BLUE);
					event_commment.addView(pinglun);
					
					commentListAll = new LinearLayout(EventsDetailActivity.this);
					commentListAll.setOrientation(LinearLayout.VERTICAL);
					
					loadcommentListLinear();
		
					event_commment.addView(commentListAll);
					
					// The form is rebuilt on every successful result until the event is submitted.
					// After that it is hidden instead.
					if (event.getIs_submit() != 1) {
						//报名列表
						event_fieldlist.removeAllViews();
						for (int i = 0; i < filedlist.size(); i++) {
							LinearLayout linearlayout = new LinearLayout(EventsDetailActivity.this);
							linearlayout.setOrientation(LinearLayout.HORIZONTAL);
							
							TextView tv = new TextView(EventsDetailActivity.this);
							tv.setText(filedlist.get(i).getField_show_name()+":");
							tv.setTextSize(15);
							tv.setTextColor(Color.BLACK);
							tv.setGravity(Gravity.CENTER);
							
							// Type 0 becomes a one-line text field registered in map. Type 1
							// becomes a button that opens the field's value_scope list. Any other
							// type shows only its label.
							if (filedlist.get(i).getField_type() == 0) {
								EditText et = new EditText(EventsDetailActivity.this);
								et.setSingleLine(true);
								map.put(filedlist.get(i).getId(), et);
								
								linearlayout.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
								linearlayout.addView(et, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
								
							}
							else if (filedlist.get(i).getField_type() == 1) {
								final Button fanwei = new Button(EventsDetailActivity.this);
								fanwei.setText("请选择范围");
								
								// The tag gives each button its own field, because the listener
								// reads the field from the tapped view and not from the loop
								// index.
								fanwei.setTag(filedlist.get(i));
								
								fanwei.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										Eventfiledlist list = (Eventfiledlist) v.getTag();
										// Shared with MyValueAdapter; each tap overwrites it with
										// this field's options.
										value = list.getValue_scope();
										
										AlertDialog.Builder builder = new AlertDialog.Builder(EventsDetailActivity.this);
										
										builder.setAdapter(new MyValueAdapter(), new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface dialog, int which) {
												fanwei.setText(value.get(which));
												try {
													// A picked option goes straight into bm. Text fields
													// are copied only when the sign-up button is tapped.
													bm.put(list.getId()+"", value.get(which));
												} catch (JSONException e) {
													e.printStackTrace();
												}
												
											}
										});
										builder.create().show();
									}
								});
								
								linearlayout.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
								linearlayout.addView(fanwei, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
							}
							event_fieldlist.addView(linearlayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						}
						
						event_fieldlist.setVisibility(View.VISIBLE);
					}else {
						event_fieldlist.setVisibility(View.GONE);
						
						event_selector_apply_text.setText("已报名");
					}
					
					// info is "加载成功" after a load, or the server's message after a sign-up.
					if (info != null && !"".equals(info.trim())) {
						Toast.makeText(getApplicationContext(), info,
								Toast.LENGTH_LONG).show();
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {

			}
		}

		/**
		 * Inflates one row per comment into commentListAll, which must be created before this
		 * call. A null list adds nothing.
		 */
		private void loadcommentListLinear() {
			if (commentsList != null) {
				LayoutInflater inflater = EventsDetailActivity.this.getLayoutInflater();

				for (int i = 0; i < commentsList.size(); i++) {
					View convertView = inflater.inflate(R.layout.detailscommentslist, null);
					final LinearLayout LinearImage = (LinearLayout)convertView.findViewById(R.id.ImageBox_details);
					
					Eventcomments comment = commentsList.get(i);
					
					final ImageView user_avatar = (ImageView) convertView.findViewById(R.id.user_avatar);
					String imgUrl = comment.getUser_avatar();
					// The callback finds the avatar view by the string it is given, so it only
					// updates a view when that string equals this per-row tag, such as
					// "user_avatar0".
					String TAG = "user_avatar" + String.valueOf(i);

					user_avatar.setTag(TAG);
					Drawable cachedImage = asyncImageLoader.loadDrawable(TAG, imgUrl, new AsyncImageLoader.ImageCallback() {

						public void imageLoaded(Drawable imageDrawable, String imageUrl) {

							ImageView imageViewByTAG = (ImageView) LinearImage.findViewWithTag(imageUrl);
							if (imageViewByTAG != null && imageDrawable != null) {
								imageViewByTAG.setImageDrawable(imageDrawable);
							}
						}
					});
					// Uses the cached avatar if there is one, otherwise a placeholder until the
					// callback sets it.
					if (cachedImage == null) {
						user_avatar.setImageResource(R.drawable.nopic);
					} else
						user_avatar.setImageDrawable(cachedImage);
					user_avatar.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							
						}
					});
					
					TextView user_name = (TextView)convertView.findViewById(R.id.user_name);
					user_name.setText(comment.getUser_name());
					
					
					// Replaces each expression code with an img tag. For example, key "smile"
					// builds the pattern \[\w*smile\], so "hi [smile]" becomes "hi <img
					// src='URL'/>", where URL is that entry's value. The text is set again after
					// each key, so the last pass shows every replacement.
					if (comment.getExpres().size() != 0) {
						String str = comment.getContent();
						for (int j = 0; j < comment.getExpres().size(); j++) {
							// 把表情代码替换成图片标签
							String regEx = "\\[\\w*" + comment.getExpres().get(j).getKey() + "\\]";
							String repeat = "<img src='" + comment.getExpres().get(j).getValue() + "'/>";
							str = str.replaceAll(regEx, repeat);
							
							Html.ImageGetter imgGetter = new Html.ImageGetter() {
								@Override
								public Drawable getDrawable(String source) {
									Drawable drawable = null;
									InputStream input = null;
									try {
										// An I/O failure leaves input null, and the drawable is
										// then built from that null stream.
										input = Comm.expresStream(source);
									} catch (MalformedURLException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}

									drawable = Drawable.createFromStream(input, "src");
									if (drawable != null) {
										// Pads the image bounds by 15 pixels. For example, a 24×24
										// image gets bounds of 39×39.
										drawable.setBounds(0, 0, drawable.getIntrinsicWidth() + 15,
												drawable.getIntrinsicHeight() + 15);
									}
									return drawable;
								}
							};
							text = Html.fromHtml(str, imgGetter, null);
							TextView user_content = (TextView)convertView.findViewById(R.id.user_content);
							user_content.setText(text);
						}
					} else if (comment.getExpres().size() == 0) {
						TextView user_content = (TextView)convertView.findViewById(R.id.user_content);
						String content = comment.getContent();
						user_content.setText(content);
					}
					
					TextView user_time = (TextView)convertView.findViewById(R.id.user_time);
					user_time.setText(comment.getTime());
					
					commentListAll.addView(convertView);					
				}
			}
		}

		/**
		 * Lists the entries of value as large black text rows for the choice dialog. The row
		 * position doubles as the item id.
		 */
		private class MyValueAdapter extends BaseAdapter{

			@Override
			public int getCount() {
				return value.size();
			}

			@Override
			public Object getItem(int position) {
				return value.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv = new TextView(EventsDetailActivity.this);
				tv.setText(value.get(position));
				tv.setTextSize(22);
				tv.setTextColor(Color.BLACK);
				return tv;
			}
			
		}
	}
	/**
	 * Posts a comment with act addeventcomment. No loading dialog is ever assigned, so the null
	 * check skips dismissing, and the comment list is not reloaded afterwards.
	 */
	public class PostYouhuiCommentTask extends AsyncTask<String, Void, Integer> {

		private static final int STATE_ERROR = 0;
		private static final int STATE_FINISH = 1;

		private Dialog dialog;
		int position;
		private String info;

		@Override
		protected void onPreExecute() {
			try {
				currentTask.cancel(true);
			} catch (Exception e) {
			}
			currentTask = this;
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			Integer result = null;
			String content = params[0];

			JSONObject req = new JSONObject();
			try {
				req.put("act", "addeventcomment");
				req.put("email", raltedexApp.getUser_name());
				req.put("pwd", raltedexApp.getUser_pwd());
				req.put("event_id", event_id);
				req.put("content", content);
				JSONObject json = JSONReader.readJSON(getApplicationContext(), raltedexApp.getConfig().getProperty(
						"server_url"), req.toString(), true);
				// Success needs status equal to 1. The detail task only checks for a non-null
				// reply.
				if (json != null && json.getInt("status") == 1) {
						info = json.getString("info");
						result = STATE_FINISH;
				} else {
					result = STATE_ERROR;
				}
			} catch (Exception e) {
				result = STATE_ERROR;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				if (dialog != null)
					dialog.dismiss();
				// Every path in doInBackground sets a result, so this branch is reached only if
				// that stops being true.
				if (result == null) {
					Toast.makeText(getApplicationContext(), R.string.net_error, Toast.LENGTH_LONG).show();

				} else {
					switch (result) {
					case STATE_ERROR:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG).show();

						break;
					case STATE_FINISH:
						if (info != null && !"".equals(info.trim())) {
							Toast.makeText(getApplicationContext(), info, Toast.LENGTH_LONG).show();
						}
						break;
					default:
						break;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}
	
}
