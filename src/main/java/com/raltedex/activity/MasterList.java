/*
 * Shows a paged list of users fetched from the server, with pull-to-refresh and load-more, and
 * lets the signed-in user follow or unfollow each listed user. loadDataTask posts a "darens"
 * request for the current page, appends the parsed items to myFansItems, and then calls
 * loadDataToLinear. loadDataToLinear inflates one row for each item that does not yet have one.
 * Pulling down resets the page to 1 and clears both the items and the rows; pulling the footer
 * asks for the next page. The follow button of each row starts an addfans task that posts
 * "followuser" and flips the button's label and background on screen.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.entity.MyFansItems;
import com.raltedex.network.NetworkManager;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.AsyncImageLoader;
import com.raltedex.utils.RaltedexMessage;
import com.raltedex.utils.JSONReader;
import com.raltedex.utils.TryRefreshableView;
import com.raltedex.utils.TryRefreshableView.RefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MasterList extends TabBaseActivity
{
	/**
	 * Page number sent with the next "darens" request; reset to 1 on pull-down and increased by
	 * one on a footer pull.
	 */
	private int page = 1;
	/**
	 * presentPage and page_total come from the "page" object of the last response; the footer pull
	 * loads more only while presentPage is below page_total.
	 */
	private int presentPage;
	private int page_total;
	private LinearLayout masterList;
	/**
	 * Holds every item loaded so far, in order; item i always matches child row i of masterList,
	 * because rows are only appended and the list and rows are cleared together.
	 */
	private List<MyFansItems> myFansItems = new ArrayList<MyFansItems>();
	/**
	 * Reassigned for each inflated row, so it only refers to the last row's button; the click
	 * listener works on the clicked view instead.
	 */
	private Button fans_follow;
	private AsyncImageLoader asyncImageLoader;
	private TryRefreshableView rv;
	private ScrollView sv;
	private Handler handler;
	private int reClick = 0;// 1 表示按钮显示的关注状态已与加载时相反

	private ImageButton masterlist_back;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.masterlist);
		tab_btn_index = R.id.tab_home;
		super.initToolBar();

		masterlist_back = (ImageButton) findViewById(R.id.masterlist_back);

		masterlist_back.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();

			}
		});

		masterList = (LinearLayout) findViewById(R.id.masterList);
		asyncImageLoader = new AsyncImageLoader(MasterList.this);

		sv = (ScrollView) findViewById(R.id.ScrollViewSv);
		rv = (TryRefreshableView) findViewById(R.id.RefreshableRV);


		rv.type = 0;
		rv.sv = sv;

		rv.mfooterView = findViewById(R.id.tryrefresh_footer);
		rv.mfooterViewText = (TextView) findViewById(R.id.tryrefresh_footer_text);

		// 在调用刷新监听器前必须配置刷新布局的属性
		rv.setRefreshListener(new RefreshListener()
		{
			@Override
			public void onRefresh()
			{

				// Header state 4 restarts from page 1. Items and rows are cleared together so
				// loadDataToLinear, which starts at the child count, rebuilds from index 0.
				if (rv.mRefreshState == 4)
				{
					page = 1;
					myFansItems.clear();
					masterList.removeAllViews();
					new loadDataTask().execute();
				}
				else if (rv.mfooterRefreshState == 4)
				{
					// For example, with presentPage 2 and page_total 3, page becomes 3 and one
					// more page is fetched. At the last page, a toast is shown and the refresh is
					// ended after one second.
					if (presentPage < page_total)
					{
						page = page + 1;
						new loadDataTask().execute();
					}
					else
					{
						Toast.makeText(MasterList.this, "已经是最后一页了", Toast.LENGTH_LONG).show();
						handler.sendEmptyMessageDelayed(1, 1000);
					}

				}
			}
		});
		// Every message it receives ends the refresh animation; it is sent with a one-second delay
		// after a successful load or when there is no further page.
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				rv.finishRefresh();
			}

		};
		// First load of page 1 when the screen opens.
		new loadDataTask().execute();

	}

	private void loadDataToLinear()
	{
		LayoutInflater inflater = getLayoutInflater();

		// Starts at the current row count so only newly appended items get rows; with 10 rows
		// shown and 20 items, rows 10 to 19 are built.
		for (int i = masterList.getChildCount(); i < myFansItems.size(); i++)
		{

			View newsView = new View(this);
			final View rowView = inflater.inflate(R.layout.myfansitems, null);
			rowView.setOnClickListener(new MasterlistOnClickListener());
			// Tag "uid*name" is split at the first '*' by MasterlistOnClickListener when the row
			// is clicked.
			rowView.setTag(myFansItems.get(i).getUid() + "*" + myFansItems.get(i).getUser_name());

			final LinearLayout ImageBox = (LinearLayout) rowView.findViewById(R.id.ImageBox);
			ImageView fans_avatar = (ImageView) rowView.findViewById(R.id.fans_avatar);

			String Img1 = myFansItems.get(i).getUser_avatar();
			// The "user_avatar" plus uid tag serves two purposes. The image callback finds the
			// view by it, and the avatar click handler strips the prefix to get the uid back; uid
			// 42 gives "user_avatar42" and then "42".
			String imageWithTag1 = "user_avatar" + myFansItems.get(i).getUid();
			fans_avatar.setTag(imageWithTag1);
			// A non-null return is shown at once, and null shows the nopic placeholder. The
			// callback sets the image later, but only if a view with that tag is still inside
			// ImageBox and the drawable is not null.
			Drawable cachedImage1 = asyncImageLoader.loadDrawable(imageWithTag1, Img1, new AsyncImageLoader.ImageCallback()
			{
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageWithTag)
				{
					ImageView imageViewByTAG = (ImageView) ImageBox.findViewWithTag(imageWithTag);
					if (imageViewByTAG != null && imageDrawable != null)
					{
						imageViewByTAG.setImageDrawable(imageDrawable);
					}
				}
			});

			if (cachedImage1 == null)
			{
				fans_avatar.setImageResource(R.drawable.nopic);
			}
			else
			{
				fans_avatar.setImageDrawable(cachedImage1);
			}

			fans_avatar.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					String id = v.getTag().toString().replace("user_avatar", "");
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), PersonCenter.class);
					intent.putExtra("user_id", id);
					startActivity(intent);
				}
			});

			TextView fans_name = (TextView) rowView.findViewById(R.id.fans_name);
			fans_name.setText(myFansItems.get(i).getUser_name());

			TextView fans_count = (TextView) rowView.findViewById(R.id.fans_count);
			fans_count.setText("粉丝数  " + String.valueOf(myFansItems.get(i).getFans()) + " 人");

			// When the intro is null, the field keeps whatever text the layout gives it.
			if (myFansItems.get(i).getIntroduce() != null)
			{
				TextView fans_introduce = (TextView) rowView.findViewById(R.id.fans_introduce);
				fans_introduce.setText(String.valueOf(myFansItems.get(i).getIntroduce()));

			}

			fans_follow = (Button) rowView.findViewById(R.id.fans_follow);

			// The button's tag is the item index i, which fans_followOnClickListener uses to look
			// the item up in myFansItems.
			fans_follow.setTag(i);
			// The user's own row is labelled as self. Other rows are labelled by is_follow 0 or 1,
			// and any other value leaves the layout's default label.
			if (raltedexApp.getUser_id() != myFansItems.get(i).getUid())
			{

				if (myFansItems.get(i).getIs_follow() == 0)
				{
					fans_follow.setText("加关注");
					fans_follow.setBackgroundResource(R.drawable.ico_gz_a);
				}
				else if (myFansItems.get(i).getIs_follow() == 1)
				{
					fans_follow.setText("取消关注");
					fans_follow.setBackgroundResource(R.drawable.ico_gz_c);
				}
			}
			else
			{
				fans_follow.setText("自己");
				fans_follow.setBackgroundResource(R.drawable.ico_gz_c);
			}

			fans_follow.setOnClickListener(new fans_followOnClickListener());

			masterList.addView(rowView);
		}

	}

	class MasterlistOnClickListener implements OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent();
			intent.setClass(MasterList.this, MasterDetail.class);

			// 标签为uid*uname
			String unameTemp = v.getTag().toString();
			// "15*amy" gives uid "15" and Uname "amy"; any later '*' stays part of the name.
			int location = unameTemp.indexOf("*");
			intent.putExtra("uid", unameTemp.substring(0, location));
			intent.putExtra("Uname", unameTemp.substring(location + 1, unameTemp.length()));
			startActivity(intent);
		}
	}

	/**
	 * Posts "followuser" with the signed-in user's password, name and the target uid, and reports
	 * the server's "return" value with a toast.
	 */
	public class addfans extends AsyncTask<Integer, Void, Integer>
	{

		private static final int STATE_FINISH = 1;
		private static final int STATE_FAIL = -1;
		private static final int STATE_ERROR = 0;

		private int returnResult;
		@Override
		protected Integer doInBackground(Integer... guanzhuUid)
		{
			int followUid = guanzhuUid[0];
			JSONObject req = new JSONObject();
			try
			{
				req.put("act", "followuser");
				req.put("pwd", raltedexApp.getUser_pwd());
				req.put("uid", followUid);
				req.put("email", raltedexApp.getUser_name());

				JSONObject result = JSONReader.readJSON(getApplicationContext(), raltedexApp.getConfig().getProperty("server_url"), req.toString(), true);
				// Kept in a field because doInBackground returns only a state code; onPostExecute
				// reads it and treats 1 as success.
				returnResult = result.getInt("return");

			}
			catch (Exception e)
			{
				return STATE_ERROR;
			}
			return STATE_FINISH;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			try
			{
				if (result == null)
				{
					Toast.makeText(getApplicationContext(), R.string.net_error, Toast.LENGTH_LONG).show();
				}
				else
				{
					switch (result)
					{
					case STATE_FINISH:
						if (returnResult == 1)
						{
							Toast.makeText(MasterList.this, "操作成功", Toast.LENGTH_SHORT).show();
						}
						else
						{
							Toast.makeText(MasterList.this, "操作失败", Toast.LENGTH_SHORT).show();

						}
						break;

					case STATE_ERROR:

						Toast.makeText(getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG).show();
						break;

					case STATE_FAIL:

						Toast.makeText(getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG).show();
						break;

					default:
					}
				}

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}

	}

	class fans_followOnClickListener implements OnClickListener
	{

		@Override
		public void onClick(View v)
		{

			// Tag set in loadDataToLinear: the index of this row's item in myFansItems.
			int guanzhuuid = (Integer) v.getTag();
			int guanzhuUid = myFansItems.get(guanzhuuid).getUid();

			// A user id of 0 is treated as not signed in, and the sign-in screen is opened instead
			// of sending a request.
			if (raltedexApp.getUser_id() == 0)
			{
				Toast.makeText(MasterList.this, "请先登录再添加关注", Toast.LENGTH_LONG).show();
				Intent intent = new Intent();
				intent.setClass(MasterList.this, MineActivity2.class);
				startActivity(intent);

			}
			else
			{
				// Gives 0 when the label agrees with the loaded is_follow, where the unfollow
				// label matches 1. For example, with is_follow 0 and the follow label shown, this
				// is 0: the request is sent and the label turns to unfollow. On the next click the
				// label disagrees, so this is 1 and the label goes back. The value is recomputed
				// on every click.
				reClick = ("取消关注".equals(((TextView) v).getText().toString()) == (myFansItems.get(guanzhuuid).getIs_follow() == 1)) ? 0 : 1;
				if (reClick == 0)// 0代表不需要重新刷新，所以只要在点击后改变状态就可以，不必重新加载
				{
					if (myFansItems.get(guanzhuuid).getIs_follow() == 0)
					{
						new addfans().execute(guanzhuUid);
						v.setBackgroundResource(R.drawable.ico_gz_c);
						((TextView) v).setText("取消关注");
						reClick = 1;
					}
					else if (myFansItems.get(guanzhuuid).getIs_follow() == 1)
					{
						new addfans().execute(guanzhuUid);
						v.setBackgroundResource(R.drawable.ico_gz_a);
						((TextView) v).setText("加关注");
						reClick = 1;
					}
				}
				else if (reClick == 1)
				{
					if (myFansItems.get(guanzhuuid).getIs_follow() == 0)
					{
						new addfans().execute(guanzhuUid);
						v.setBackgroundResource(R.drawable.ico_gz_a);
						((TextView) v).setText("加关注");
						reClick = 0;
					}
					else if (myFansItems.get(guanzhuuid).getIs_follow() == 1)
					{
						new addfans().execute(guanzhuUid);
						v.setBackgroundResource(R.drawable.ico_gz_c);
						((TextView) v).setText("取消关注");
						reClick = 0;
					}
				}
			}

		}
	}

	public class loadDataTask extends AsyncTask<String, Void, Integer>
	{

		private static final int STATE_FINISH = 1;
		private static final int STATE_FAIL = -1;
		private static final int STATE_ERROR = 0;

		private Dialog dialog;
		private List<MyFansItems> newItems;

		@Override
		protected void onPreExecute()
		{
			try
			{
				// Cancels the task previously stored in currentTask; any exception from that call
				// is ignored, and this task becomes the current one.
				currentTask.cancel(true);
			}
			catch (Exception e)
			{

			}
			currentTask = this;
			// The loading dialog is only created when a network is connected, so onPostExecute
			// dismisses it only if it exists.
			if (NetworkManager.isNetworkConnected(getApplicationContext()))
			{
				dialog = new RaltedexMessage(MasterList.this).showLoading("正在加载中...");
			}
		}

		@Override
		protected Integer doInBackground(String... params)
		{
			JSONObject req = new JSONObject();
			try
			{
				req.put("act", "darens");
				req.put("uid", 0);
				req.put("page", page);
				JSONObject result = JSONReader.readJSON(getApplicationContext(), raltedexApp.getConfig().getProperty("server_url"), req.toString(), true);
				// When the response is null, newItems stays null and the task still reports
				// STATE_FINISH, so no rows are added.
				if (result != null)
				{
					JSONObject jsonpage = result.getJSONObject("page");
					presentPage = jsonpage.getInt("page");
					page_total = jsonpage.getInt("page_total");
					if (!result.isNull("item"))
					{
						JSONArray jsonitem = result.getJSONArray("item");

						newItems = new ArrayList<MyFansItems>();
						// If one item fails to parse, the loop stops, but the items already parsed
						// stay in newItems and are still shown.
						try
						{
							for (int i = 0; i < jsonitem.length(); i++)
							{
								JSONObject jsonObject = (JSONObject) jsonitem.opt(i);
								MyFansItems item = new MyFansItems(jsonObject);
								newItems.add(item);
							}

						}
						catch (Exception e)
						{
							e.printStackTrace();
						}

					}

				}
			}

			catch (Exception e)
			{
				return STATE_ERROR;
			}
			return STATE_FINISH;

		}

		@Override
		protected void onPostExecute(Integer result)
		{
			try
			{
				if (dialog != null)
				{
					dialog.dismiss();
				}
				if (result == null)
				{
					Toast.makeText(getApplicationContext(), R.string.net_error, Toast.LENGTH_LONG).show();
				}
				else
				{
					switch (result)
					{
					case STATE_FINISH:
						// The new items are appended before rows are built, because
						// loadDataToLinear reads myFansItems. On STATE_ERROR the refresh ends at
						// once instead of after the delay.
						if (newItems != null)
						{
							myFansItems.addAll(newItems);
						}
						loadDataToLinear();
						handler.sendEmptyMessageDelayed(1, 1000);
						break;

					case STATE_ERROR:

						Toast.makeText(getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG).show();
						rv.finishRefresh();
						break;

					case STATE_FAIL:

						Toast.makeText(getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG).show();
						break;

					default:
					}
				}

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}

	}

}
