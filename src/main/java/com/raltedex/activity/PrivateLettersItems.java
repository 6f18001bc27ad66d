/*
 * Shows one private-letter conversation, page by page, for the id passed in as the mlid extra.
 * onCreate wires the back button and pull-to-refresh, then runs loadDataTask. The task posts a
 * "msgview" request with that id as mid and parses title and msg_list into Msg_List on the worker
 * thread. On success, loaddatatoLinear sets the title and appends one row per letter to
 * LettersitemsList. A header pull restarts at page 1 with the rows cleared, a footer pull moves on
 * until page_total, and a failed load steps page back.
 */
package com.raltedex.activity;

import android.app.Dialog;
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
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.AsyncImageLoader;
import com.raltedex.utils.Comm;
import com.raltedex.utils.RaltedexMessage;
import com.raltedex.utils.JSONReader;
import com.raltedex.utils.TryRefreshableView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 私信回复详情
 * 
 */
public class PrivateLettersItems extends BaseActivity {
	private ImageButton privateLettersitems_back;// 返回按钮
	/**
	 * The conversation id sent by PrivateLetters; it goes out as mid on every request.
	 */
	private String lid;// 私信传过来的id
	/**
	 * Holds only the most recently loaded page; rows from earlier pages stay in LettersitemsList.
	 */
	private List<Msg_List> Msg_List;// 用于获取一切
	private int presentPage;// 当前页
	private int page_total;// 总页数
	private int page = 1;// 当前页
	private TryRefreshableView rv;// 下拉刷新
	private ScrollView sv;// 下拉刷新的关键
	private TextView privateLettersitems;// 私信标题
	private LinearLayout LettersitemsList;// 私信详情循环view
	private AsyncImageLoader asyncImageLoader;// 加载图片
	private String title;// 私信主题

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privatelettersitems);
		lid = this.getIntent().getStringExtra("mlid");// 获取传递id

		privateLettersitems_back = (ImageButton) findViewById(R.id.privateLettersitems_back);
		privateLettersitems_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		privateLettersitems = (TextView) findViewById(R.id.privateLettersitems);
		LettersitemsList = (LinearLayout) findViewById(R.id.LettersitemsList);

		sv = (ScrollView) findViewById(R.id.ScrollViewSv);
		rv = (TryRefreshableView) findViewById(R.id.RefreshableRV);
		rv.type = 0;
		rv.sv = sv;
		rv.mfooterView = (View) findViewById(R.id.tryrefresh_footer);
		rv.mfooterViewText = (TextView) findViewById(R.id.tryrefresh_footer_text);
		rv.setRefreshListener(new TryRefreshableView.RefreshListener() {

			@Override
			public void onRefresh() {
				// Header pull: the data and rows are cleared and page 1 is reloaded, so rows are
				// not duplicated.
				if (rv.mRefreshState == 4) {// 头部刷新
					page = 1;
					if (Msg_List != null) {
						Msg_List.clear();
					}
					LettersitemsList.removeAllViews();
					new loadDataTask().execute();

				} else if (rv.mfooterRefreshState == 4) {// 底部刷新
					// Footer pull: with presentPage 1 and page_total 2, page becomes 2 and is
					// fetched. At the last page only a toast is shown and the gesture ends.
					if (presentPage < page_total) {
						page++;
						new loadDataTask().execute();
					} else {
						Toast.makeText(PrivateLettersItems.this, "已经是最后一页了", Toast.LENGTH_LONG)
								.show();
						rv.finishRefresh();
					}
				}
			}
		});

		asyncImageLoader = new AsyncImageLoader(PrivateLettersItems.this);// 初始化加载图片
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

		@Override
		protected void onPreExecute() {
			try {
				// Cancels the previously stored task, ignoring any failure, then registers this
				// one before showing the loading dialog.
				currentTask.cancel(true);
			} catch (Exception e) {
			}
			currentTask = this;
			dialog = new RaltedexMessage(PrivateLettersItems.this)
					.showLoading("正在加载中.....");
		}

		@Override
		protected Integer doInBackground(String... arg0) {
			JSONObject req = new JSONObject();

			try {
				// 构建POST的JSON
				req.put("act", "msgview");
				req.put("email", raltedexApp.getUser_name());
				req.put("pwd", raltedexApp.getUser_pwd());
				req.put("page", page);
				req.put("mid", lid);

				// 向网站POST 想要的数据
				JSONObject jsonObject = JSONReader.readJSON(
						getApplicationContext(),
						raltedexApp.getConfig().getProperty("server_url"),
						req.toString(), true);
				if (jsonObject != null) {
					// page, page_total, msg_list and title are all required; a missing key throws
					// and the task returns STATE_ERROR.
					JSONObject jsonpage = jsonObject.getJSONObject("page");
					presentPage = jsonpage.getInt("page");
					page_total = jsonpage.getInt("page_total");
					JSONArray jsonmsg_list = jsonObject.getJSONArray("msg_list");
					title = jsonObject.getString("title");
					Msg_List = new ArrayList<Msg_List>();
					for (int i = 0; i < jsonmsg_list.length(); i++) {
						// Each letter's expressions are loaded here, off the UI thread, before
						// loaddatatoLinear builds the HTML that refers to them.
						JSONObject jsonObject1 = (JSONObject) jsonmsg_list
								.opt(i);
						Msg_List item = new Msg_List(jsonObject1);
						Comm.loadExpres(item.getExpres());
						Msg_List.add(item);
					}
					return STATE_FINISH;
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
					Toast.makeText(getApplicationContext(), R.string.net_error,
							Toast.LENGTH_LONG).show();
					return;
				}
				switch (result) {
				case STATE_FINISH:
					loaddatatoLinear();
					rv.finishRefresh();
					break;
				case STATE_ERROR:
					Toast.makeText(getApplicationContext(), "处理过程发生错误!",
							Toast.LENGTH_LONG).show();
					// Undoes a footer increment after a failure. For example, a failed request for
					// page 3 sets page back to 2, so the next footer pull asks for page 3 again.
					// Page 1 is never lowered.
					if (page > 1) {
						page--;
					}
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

	private void loaddatatoLinear() {
		View convertView;
		privateLettersitems.setText(title);
		android.view.LayoutInflater inflater = this.getLayoutInflater();
		// Reuses the conversation row layout. msg_titles gets the sender name, the msg_counts view
		// shows the time, and msg_time_box is hidden.
		for (int i = 0; i < Msg_List.size(); i++) {
			convertView = inflater.inflate(R.layout.systemsmessageitems_msglist,
					null); // 绑定布局
			final LinearLayout msg_list_items = (LinearLayout) convertView
					.findViewById(R.id.msg_list_items);
			ImageView useravatar = (ImageView) convertView
					.findViewById(R.id.useravatar);
			String Img = Msg_List.get(i).getUser_avatar();
			useravatar.setTag(Img);
			// Shows a cached avatar at once, or nopic until the callback finds the view tagged
			// with this URL inside the row and sets the loaded drawable.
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
			TextView msg_titles = (TextView) convertView
					.findViewById(R.id.msg_titles);
			msg_titles.setText(Msg_List.get(i).getUser_name().toString());
			TextView msg_time = (TextView) convertView
					.findViewById(R.id.msg_counts);
			msg_time.setText(Msg_List.get(i).getTime());

			TextView msg_content = (TextView) convertView
					.findViewById(R.id.msg_content);

			String content = Msg_List.get(i).getContent();
			if (Msg_List.get(i).getExpres() != null) {
				// Replaces every key's matches with an img tag for its value, reparsing the HTML
				// after each key, so the last pass shows all of them.
				for (int j = 0; j < Msg_List.get(i).getExpres().size(); j++) {
					String keyRegex = "\\[\\w*"
							+ ((DetailsExpres) Msg_List.get(i).getExpres().get(j)).getKey()
							+ "\\]";
					String imgTag = "<img src='"
							+ ((DetailsExpres) Msg_List.get(i).getExpres().get(j)).getValue()
							+ "'/>";
					content = content.replaceAll(keyRegex, imgTag);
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
							}
							// Receives a null stream when expresStream threw; bounds are set to
							// the image's own size only when a drawable was decoded.
							Drawable drawable = Drawable.createFromStream(
									stream, "src");
							if (drawable != null) {
								drawable.setBounds(0, 0,
										drawable.getIntrinsicWidth(),
										drawable.getIntrinsicHeight());
							}
							return drawable;
						}
					};
					Spanned spannedText = Html.fromHtml(content, imgGetter, null);
					msg_content.setText(spannedText);
				}
			} else {
				msg_content.setText(content);
			}
			LinearLayout msg_time_box = (LinearLayout) convertView
					.findViewById(R.id.msg_time_box);
			msg_time_box.setVisibility(View.GONE);
			LettersitemsList.addView(convertView);
		}
	}
}
