/*
 * Shows the signed-in user's system messages and private-letter conversations as rows in a
 * scrolling list, loaded from the server one page at a time. onCreate wires the buttons and the
 * pull-to-refresh view, then starts loadDataTask. Each task posts a "message" request for the
 * current page and parses the reply into MsgsItemsList. Back on the UI thread, loaddatatoLinear
 * appends one row per system message and then one per conversation. A header pull resets page to 1
 * and clears the rows first, while a footer pull asks for the next page only while presentPage is
 * below page_total.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.entity.DetailsExpres;
import com.raltedex.entity.Msg_List;
import com.raltedex.entity.MySysMsgsItems;
import com.raltedex.entity.Sys_Msgs;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.AsyncImageLoader;
import com.raltedex.utils.Comm;
import com.raltedex.utils.RaltedexMessage;
import com.raltedex.utils.JSONReader;
import com.raltedex.utils.TryRefreshableView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import org.json.JSONObject;

/*
 * 私信界面
 * 
 */
public class PrivateLetters extends BaseActivity {

	private ImageButton publishLetters;// 私信发布按钮
	private ImageButton privateletters_back;// 返回按钮
	private ScrollView sv;// 滑动
	private LinearLayout MessageLinearAll;// Linear
	private LayoutInflater inflater;// 转换成view
	/**
	 * Each successful load replaces this with the reply for just that page, so rendering appends
	 * new rows below the existing ones instead of redrawing the list.
	 */
	private MySysMsgsItems MsgsItemsList;// 用于获取一切
	private AsyncImageLoader asyncImageLoader;// 加载图片
	/**
	 * presentPage and page_total are copied from the reply's page object; page is the page number
	 * sent in the next request.
	 */
	private int presentPage;// 当前页
	private int page_total;// 总页数
	private int page = 1;// 当前页
	private TryRefreshableView rv;// 下拉刷新

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privateletters);

		MessageLinearAll = (LinearLayout) findViewById(R.id.MessageLinearAll);

		publishLetters = (ImageButton) findViewById(R.id.publishLetters);
		publishLetters.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(PrivateLetters.this, SendLetters.class);
				startActivity(intent);
			}
		});

		privateletters_back = (ImageButton) findViewById(R.id.privateletters_back);
		privateletters_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		inflater = this.getLayoutInflater();
		sv = (ScrollView) findViewById(R.id.ScrollViewSv);
		rv = (TryRefreshableView) findViewById(R.id.RefreshableRV);
		rv.type = 0;
		rv.sv = sv;
		rv.mfooterView = (View) findViewById(R.id.tryrefresh_footer);
		rv.mfooterViewText = (TextView) findViewById(R.id.tryrefresh_footer_text);
		rv.setRefreshListener(new TryRefreshableView.RefreshListener() {

			@Override
			public void onRefresh() {
				// Header pull: page goes back to 1, and both data lists and the row container are
				// emptied before the reload, so page 1 does not appear twice.
				if (rv.mRefreshState == 4) {// 头部刷新
					page = 1;
					if (MsgsItemsList != null) {
						MsgsItemsList.getMsg_List().clear();
						MsgsItemsList.getSys_MsgsList().clear();
					}
					MessageLinearAll.removeAllViews();
					new loadDataTask().execute();
				} else if (rv.mfooterRefreshState == 4) {// 底部刷新
					// Footer pull: with presentPage 2 and page_total 3, page becomes 3 and that
					// page is fetched. At 3 of 3 only the toast is shown, and finishRefresh ends
					// the gesture.
					if (presentPage < page_total) {
						page++;
						new loadDataTask().execute();
					} else {
						Toast.makeText(PrivateLetters.this, "已经是最后一页了", Toast.LENGTH_LONG)
								.show();
						rv.finishRefresh();
					}
				}
			}
		});

		asyncImageLoader = new AsyncImageLoader(PrivateLetters.this);// 初始化加载图片
		new loadDataTask().execute();
	}

	/****************************************************
	 * 异步加载数据
	 *****************************************************/
	class loadDataTask extends AsyncTask<String, Integer, Integer> {
		private Dialog dialog;
		private static final int STATE_FINISH = 1;
		private static final int STATE_ERROR = 0;
		private static final int STATE_FAIL = -1;
		private JSONObject jsonObject;

		@Override
		protected void onPreExecute() {
			// Cancels the previously stored task; the empty catch swallows any failure, such as
			// when none is stored yet. This task is then stored as the current one.
			try {
				currentTask.cancel(true);
			} catch (Exception e) {
			}
			currentTask = this;
			dialog = new RaltedexMessage(PrivateLetters.this)
					.showLoading("正在加载中.....");
		}

		@Override
		protected Integer doInBackground(String... arg0) {
			// Builds the request from the stored user name, password and page. The reply must
			// carry a page object with page and page_total, or getJSONObject/getInt throw and the
			// task returns STATE_ERROR.
			JSONObject req = new JSONObject();

			try {
				// 构建POST的JSON
				req.put("act", "message");
				req.put("email", raltedexApp.getUser_name());
				req.put("pwd", raltedexApp.getUser_pwd());
				req.put("page", page);

				// 向网站POST 想要的数据
				jsonObject = JSONReader.readJSON(getApplicationContext(),
						raltedexApp.getConfig().getProperty("server_url"),
						req.toString(), true);
				if (jsonObject != null) {
					JSONObject jsonpage = jsonObject.getJSONObject("page");
					presentPage = jsonpage.getInt("page");
					page_total = jsonpage.getInt("page_total");
					MsgsItemsList = new MySysMsgsItems(jsonObject);
					// Loads every conversation's expression list here on the worker thread, before
					// loadMsg renders on the UI thread. The null check covers a reply without a
					// message list.
					for (int i = 0; MsgsItemsList.getMsg_List() != null && i < MsgsItemsList.getMsg_List().size(); i++) {
						Comm.loadExpres(MsgsItemsList.getMsg_List().get(i).getExpres());
					}
					return STATE_FINISH;
				} else {
					return STATE_ERROR;
				}

			} catch (Exception e) {
				dialog.cancel();
				e.printStackTrace();
			}
			return STATE_ERROR;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// STATE_FINISH renders the rows and STATE_ERROR shows an error toast; both end the
			// refresh gesture. Exceptions in this block are only logged.
			try {
				if (dialog != null) {
					dialog.dismiss();
				}
				if (result == null) {
					Toast.makeText(getApplicationContext(), R.string.net_error,
							Toast.LENGTH_LONG).show();
					return;
				}
				switch (result) {
				case STATE_FINISH:
					// Rows are built only when the reply has at least one of these keys; otherwise
					// the user is told no letters arrived, and the refresh still ends.
					if (jsonObject.has("sys_msgs")
							|| jsonObject.has("sys_notices")
							|| jsonObject.has("msg_list")) {
						loaddatatoLinear();
					} else {
						Toast.makeText(PrivateLetters.this, "未收到任何私信", Toast.LENGTH_SHORT).show();
					}
					rv.finishRefresh();
					break;
				case STATE_ERROR:
					Toast.makeText(getApplicationContext(), "处理过程发生错误!",
							Toast.LENGTH_LONG).show();
					rv.finishRefresh();
					break;
				case STATE_FAIL:
					Toast.makeText(getApplicationContext(), "处理过程发生错误!",
							Toast.LENGTH_LONG).show();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * System messages are added before conversations, so within each page they sit above them.
	 * Each section is skipped when its list is null.
	 */
	private void loaddatatoLinear() {
		if (MsgsItemsList.getSys_MsgsList() != null) {
			loadSys_Msgs();
		}
		if (MsgsItemsList.getMsg_List() != null) {
			loadMsg();
		}

	}

	private void loadMsg() {

		for (int i = 0; i < MsgsItemsList.getMsg_List().size(); i++) {
			View convertView = inflater.inflate(R.layout.systemsmessageitems_msglist,
					null); // 绑定布局
			final LinearLayout msg_list_items = (LinearLayout) convertView
					.findViewById(R.id.msg_list_items);
			// Tags the row with the conversation id; the click handler below reads it back as the
			// mlid extra.
			msg_list_items.setTag(((Msg_List) MsgsItemsList.getMsg_List().get(i)).getMlid());
			ImageView useravatar = (ImageView) convertView
					.findViewById(R.id.useravatar);
			String Img = ((Msg_List) MsgsItemsList.getMsg_List().get(i)).getUser_avatar();
			useravatar.setTag(Img);
			// The avatar URL is both the load key and the image view's tag. A non-null return is
			// shown at once; otherwise nopic stays until the callback finds a view with that URL
			// tag inside this row and sets the drawable. If no such view is found, the drawable is
			// dropped.
			Drawable cachedImage = asyncImageLoader.loadDrawable(Img, Img,
					new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							ImageView imageViewByTAG = (ImageView) msg_list_items
									.findViewWithTag(imageUrl);
							if (imageViewByTAG != null
									&& imageDrawable != null) {
								imageViewByTAG.setImageDrawable(imageDrawable);
							}
						}
					});
			if (cachedImage == null) {
				useravatar.setImageResource(R.drawable.nopic);
			} else {
				useravatar.setImageDrawable(cachedImage);
			}

			// 载入对谁说

			TextView msg_titles = (TextView) convertView
					.findViewById(R.id.msg_titles);
			String text_a = ((Msg_List) MsgsItemsList.getMsg_List().get(i)).getTuser_name();
			String ty = ((Msg_List) MsgsItemsList.getMsg_List().get(i)).getUser_name()
					+ "对<font color=red>" + text_a + "</font>说:";
			// Replacing all of text_a with ty yields ty, so the title reads sender, then recipient
			// in red, parsed as HTML.
			Spanned text = Html.fromHtml(text_a.replace(text_a, ty));
			msg_titles.setTextColor(Color.BLACK);
			msg_titles.setText(text);

			// 载入私信共有

			TextView msg_counts = (TextView) convertView
					.findViewById(R.id.msg_counts);
			msg_counts.setText("共 "
					+ ((Msg_List) MsgsItemsList.getMsg_List().get(i)).getMsg_count() + " 封");

			// 载入私信内容

			TextView msg_content = (TextView) convertView
					.findViewById(R.id.msg_content);

			String content = ((Msg_List) MsgsItemsList.getMsg_List().get(i)).getContent();
			// Each expression key becomes a regex, and its matches in the content become img tags.
			// For example, key smile turns both [smile] and [abcsmile] into an img tag for that
			// expression's value. The HTML is reparsed after every key, so the final pass holds
			// all replacements.
			if (((Msg_List) MsgsItemsList.getMsg_List().get(i)).getExpres() != null) {
				if (((Msg_List) MsgsItemsList.getMsg_List().get(i)).getExpres().size() != 0) {
					for (int j = 0; j < ((Msg_List) MsgsItemsList.getMsg_List().get(i))
							.getExpres().size(); j++) {
						String keyRegex = "\\[\\w*"
								+ ((DetailsExpres) ((Msg_List) MsgsItemsList.getMsg_List().get(i))
										.getExpres().get(j)).getKey() + "\\]";
						String imgTag = "<img src='"
								+ ((DetailsExpres) ((Msg_List) MsgsItemsList.getMsg_List().get(i))
										.getExpres().get(j)).getValue() + "'/>";
						content = content.replaceAll(keyRegex, imgTag);
						// Resolves each img source through Comm.expresStream; if that throws, the
						// stream stays null and is still passed to createFromStream.
						Html.ImageGetter imgGetter = new Html.ImageGetter() {
							@Override
							public Drawable getDrawable(String source) {
								InputStream stream = null;
								try {
									stream = Comm.expresStream(source); // 后台已取下的网络图片
								} catch (MalformedURLException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								} catch (RuntimeException e) {
									e.printStackTrace();
								}
								Drawable drawable = Drawable.createFromStream(
										stream, "src");
								// Sets the bounds to the image's own size because a drawable with
								// empty bounds draws nothing inside the text; a null drawable
								// skips this step.
								if (drawable != null) {
									drawable.setBounds(0, 0,
											drawable.getIntrinsicWidth(),
											drawable.getIntrinsicHeight());
								}
								return drawable;
							}
						};
						Spanned spannedText = Html.fromHtml(content, imgGetter,
								null);
						msg_content.setText(spannedText);
					}
				} else {
					msg_content.setText(content);
				}
			} else {
				msg_content.setText(content);
			}

			// 载入私信时间

			TextView msg_time = (TextView) convertView
					.findViewById(R.id.msg_time);
			msg_time.setText(((Msg_List) MsgsItemsList.getMsg_List().get(i)).getTime());

			// 点击私信事件
			msg_list_items.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(PrivateLetters.this,
							PrivateLettersItems.class);
					// v is the row tagged with the conversation id, which PrivateLettersItems
					// reads back from this extra and sends as mid.
					intent.putExtra("mlid", v.getTag().toString());
					startActivity(intent);
				}
			});

			MessageLinearAll.addView(convertView);
		}

	}

	private void loadSys_Msgs() {

		// Builds one row per system message. The message id goes on the text view's tag and is
		// passed to System_Msgs_Details as mid on tap.
		for (int i = 0; i < MsgsItemsList.getSys_MsgsList().size(); i++) {
			View convertView = inflater.inflate(R.layout.systemsmessageitems, null); // 绑定布局
			TextView sys_message = (TextView) convertView
					.findViewById(R.id.sys_message);
			sys_message.setTag(Integer.valueOf(((Sys_Msgs) MsgsItemsList.getSys_MsgsList().get(i)).getMid()));
			String text_a = ((Sys_Msgs) MsgsItemsList.getSys_MsgsList().get(i)).getTitle();
			String ty = "系统消息："
					+ "<font color=blue>"
					+ ((Sys_Msgs) MsgsItemsList.getSys_MsgsList().get(i)).getTitle()
					+ "</font>";
			// tm equals ty: a system-message label followed by the title in blue.
			String tm = text_a.replace(text_a, ty);
			Spanned text = Html.fromHtml(tm);
			sys_message.setText(text);

			sys_message.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(PrivateLetters.this,
							System_Msgs_Details.class);
					intent.putExtra("mid", v.getTag().toString());
					startActivity(intent);
				}
			});

			TextView time = (TextView) convertView.findViewById(R.id.time);
			time.setText(((Sys_Msgs) MsgsItemsList.getSys_MsgsList().get(i)).getTime());

			MessageLinearAll.addView(convertView);
		}

	}

}
