/*
 * Shows one level of a category tree loaded from the server. onCreate reads the category type,
 * parent id and list type from the intent, then starts LoadCateListTask. The task posts a
 * cate_list request off the main thread and fills new_cate_list. On the main thread it inflates
 * one row per category. Tapping a leaf opens a list screen chosen by cate_type and type and closes
 * this one. Tapping a category with children opens another CateListActivity for that child level,
 * so back returns up the tree.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.entity.Category;
import com.raltedex.network.NetworkManager;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.RaltedexMessage;
import com.raltedex.utils.JSONReader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CateListActivity extends BaseActivity
{
	private int cate_type;
	private int type;
	private int cate_pid;
	private List<Category> new_cate_list;
	private LinearLayout category_list;
	private Handler handler;
	private ImageView[] imageViews;
	private Drawable[] drawables;
	private boolean select_result;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cate_list);

		// 接收传递的参数
		Intent startingIntent = getIntent();
		// Missing extras default to cate_type 0 and pid 0, which requests the top level, and to
		// type 1.
		cate_type = startingIntent.getIntExtra("cate_type", 0);
		cate_pid = startingIntent.getIntExtra("cate_pid", 0);
		type = startingIntent.getIntExtra("type", 1);

		TextView header_text = (TextView) findViewById(R.id.header_text);
		header_text.setText("分类列表");

		Button back_btn = (Button) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CateListActivity.this.finish();
			}
		});

		category_list = (LinearLayout) findViewById(R.id.cate_list);
		new_cate_list = new ArrayList<Category>();

		new LoadCateListTask().execute();
	}

	/**
	 * 异步加载分类列表
	 */
	public class LoadCateListTask extends AsyncTask<Integer, Void, Integer>
	{
		private static final int STATE_ERROR = 0;
		private static final int STATE_FINISH = 1;
		private Dialog dialog;

		@Override
		protected void onPreExecute()
		{
			try
			{
				// Cancels any earlier task stored in the shared currentTask field and registers
				// this one, so BaseActivity.onDestroy can cancel it. When nothing was stored, the
				// exception from the null field is ignored.
				currentTask.cancel(true);
			} catch (Exception e)
			{

			}
			currentTask = this;

			// The loading dialog is shown only when a network is connected. Otherwise dialog stays
			// null, and onPostExecute checks for that.
			if (NetworkManager.isNetworkConnected(getApplicationContext()))
			{
				dialog = new RaltedexMessage(CateListActivity.this).showLoading("正载入分类信息...");
			}

			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Integer... params)
		{
			JSONObject req = new JSONObject();
			int state = STATE_ERROR;
			try
			{
				req.put("act", "cate_list");
				req.put("cate_type", cate_type);
				req.put("pid", cate_pid);

				// 请求数据
				JSONObject jsonObject = JSONReader.readJSON(getApplicationContext(), raltedexApp.getConfig().getProperty("server_url"), req.toString(), true);
				// A null response keeps STATE_ERROR. A parse failure partway through also ends in
				// STATE_ERROR, with the categories read so far left in the list.
				if (jsonObject != null)
				{
					// 读出分类列表
					JSONArray Cates = jsonObject.getJSONArray("item");
					for (int i = 0; i < Cates.length(); i++)
					{
						Category category = new Category(Cates.getJSONObject(i));
						new_cate_list.add(category);
					}
					state = STATE_FINISH;
				}
			} catch (Exception e)
			{
				state = STATE_ERROR;
			}

			return state;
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
				} else
				{
					switch (result)
					{
					case STATE_FINISH:
						// A successful reply with an empty "item" array shows the empty-list toast
						// instead of rows.
						if (new_cate_list.size() > 0)
						{
							LayoutInflater inflater = getLayoutInflater();
							LinearLayout cate_list = (LinearLayout) findViewById(R.id.cate_list);
							for (int i = 0; i < new_cate_list.size(); i++)
							{
								View rowView = inflater.inflate(R.layout.cate_item, null);
								TextView tv = (TextView) rowView.findViewById(R.id.cate_name);
								tv.setText(new_cate_list.get(i).getName());

								// Each row carries its Category as the view tag, so the shared
								// click handler knows which category was tapped.
								rowView.setTag(new_cate_list.get(i));

								// 点击分类后事件
								rowView.setOnClickListener(new View.OnClickListener()
								{
									public void onClick(View v)
									{
										Category category = (Category) v.getTag();
										// 当为子时，显示信息
										if (category.getHas_child() == 0)
										{
											Intent intent = new Intent();
											intent.putExtra("cate_name", category.getName());
											intent.putExtra("cate_id", category.getId());
											intent.putExtra("cate_pid", category.getPid());

											// Example: cate_type 0 with type 3 opens
											// DaijinListActivity. A cate_type other than 0, 1 or
											// 2, or a type outside 1 to 4, starts nothing, yet
											// this screen still finishes.
											switch (cate_type)
											{
											case 0:
												if (type == 1)
												{
													intent.setClass(CateListActivity.this, GoodsListActivity.class);
													startActivity(intent);
												} else if (type == 2)
												{
													intent.setClass(CateListActivity.this, YouhuiListActivity.class);
													startActivity(intent);
												} else if (type == 3)
												{
													intent.setClass(CateListActivity.this, DaijinListActivity.class);
													startActivity(intent);
												} else if (type == 4)
												{
													intent.setClass(CateListActivity.this, MerchantListActivity.class);
													startActivity(intent);
												}
												break;
											case 1:
												intent.setClass(CateListActivity.this, ECShopActivity.class);
												startActivity(intent);
												break;
											case 2:
												intent.setClass(CateListActivity.this, EventsActivity.class);
												startActivity(intent);
												break;
											}
											CateListActivity.this.finish();
										}
										// 当不为子时，继续取下一级
										else
										{
											// The tapped id becomes the next level's cate_pid, and
											// cate_type and type are passed on unchanged. This
											// screen stays open underneath.
											Intent intent = new Intent();
											intent.setClass(CateListActivity.this, CateListActivity.class);
											intent.putExtra("cate_pid", category.getId());
											intent.putExtra("cate_type", cate_type);
											intent.putExtra("type", type);
											startActivity(intent);
										}
									}
								});
								cate_list.addView(rowView);
							}
						} else
						{
							Toast.makeText(getApplicationContext(), "没有折扣券", Toast.LENGTH_LONG).show();
						}
						break;
					case STATE_ERROR:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG).show();
						break;
					}
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}

			super.onPostExecute(result);
		}
	}
}
