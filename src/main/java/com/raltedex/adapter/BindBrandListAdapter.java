/*
 * Binds brand entries to list rows, each showing a logo, a name and a subscription toggle, and
 * sends toggle clicks to a server. getView fills each row from its FHashMap and loads the logo
 * asynchronously, tagging the image view by position so the late callback can find it again. A
 * toggle click stores the button in a shared field and starts SetDyTask with the brand id. After
 * the request runs off the main thread, onPostExecute sets the button and the map's is_checked
 * from the reply, or onCancelled shows an error.
 */
package com.raltedex.adapter;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.raltedex.activity.BaseActivity;
import com.raltedex.entity.FHashMap;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.AsyncImageLoader;
import com.raltedex.utils.RaltedexMessage;
import com.raltedex.utils.JSONReader;
import com.raltedex.utils.PullToRefreshListView;

import java.util.List;

import org.json.JSONObject;

public class BindBrandListAdapter extends ArrayAdapter<FHashMap> {
	private BaseActivity activity;
	private PullToRefreshListView list;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Holds the most recently clicked toggle, which SetDyTask's onPostExecute later updates, since
	 * the task itself is given only the brand id.
	 */
	private ToggleButton currntToggleButton;

	public BindBrandListAdapter(BaseActivity activity,
			List<FHashMap> brandList,PullToRefreshListView list) {
		// The layout resource is 0 because getView inflates its own brand_item layout.
		super(activity, 0, brandList);
		this.activity = activity;
		this.list = list;
		asyncImageLoader = new AsyncImageLoader(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		if (rowView == null) {
			// Get a new instance of the row layout view
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.brand_item, null);
		}

		FHashMap brandInfo = getItem(position);

		ImageView imageView = (ImageView) rowView.findViewById(R.id.brand_image);
		String    imageUrl  = brandInfo.get("logo").toString();
		// For example, position 3 gives the tag brand_image3. Because a recycled row is re-tagged,
		// an image that arrives late for a reused view is not found by its old tag.
		String    imageWithTag = "brand_image" + String.valueOf(position);
		imageView.setTag(imageWithTag);
		Drawable drawable = asyncImageLoader.loadDrawable(imageWithTag, imageUrl,
				new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable,
							String imageWithTag) {
						ImageView imageViewByTAG = (ImageView) list.findViewWithTag(imageWithTag);
						if (imageViewByTAG != null && imageDrawable != null) {
							imageViewByTAG.setImageDrawable(imageDrawable);
						}
					}
				});
		// A null return means the image is not ready yet, so the placeholder is shown until the
		// callback sets the real drawable.
		if (drawable == null){
			imageView.setImageResource(R.drawable.nopic);
		}else{
			imageView.setImageDrawable(drawable);
		}

		TextView name = (TextView)rowView.findViewById(R.id.brand_name);
		name.setText(brandInfo.get("name").toString());
		ToggleButton tButton = (ToggleButton)rowView.findViewById(R.id.toggleButton);
		// The row's map is attached to the button so that the click handler and SetDyTask can read
		// its id and update its is_checked.
		tButton.setTag(brandInfo);
		// Only the string 1 counts as subscribed. The state is set on both branches because a
		// recycled view may still carry the previous row's state.
		if("1".equals(brandInfo.get("is_checked").toString()))
		{
			tButton.setChecked(true);
		}else{
			tButton.setChecked(false);
		}
		tButton.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 currntToggleButton = (ToggleButton)v;
				 new SetDyTask().execute(((FHashMap)v.getTag()).get("id").toString());
			 }
		});
		return rowView;

	}

	private class SetDyTask extends AsyncTask<String, Void, Integer>{
	private Dialog dialog;
	private static final int STATE_ERROR  = -1;
	private static final int STATE_CHECKED = 1;
	private static final int STATE_UNCHECKED = 0;

	@Override
	protected void onPreExecute() {
		dialog = new RaltedexMessage(activity).showLoading("处理中...");
		super.onPreExecute();
	}

	@Override
	protected Integer doInBackground(String... params) {
		Integer state;
		// The list's current page index is sent along with the brand id and the user's
		// credentials.
		int  page = list.getCurrentPageIndex();
		JSONObject req = new JSONObject();
		try {
			req.put("act", "dybrand");
			req.put("page", page);
			req.put("email", activity.raltedexApp.getUser_name());
			req.put("pwd", activity.raltedexApp.getUser_pwd());
			req.put("brand_id", params[0]);
			JSONObject resp = JSONReader.readJSON(activity.getApplicationContext(),activity.raltedexApp.getConfig().getProperty("server_url"), req.toString(),true);
			if(resp != null)
			{
				// A status of 1 means subscribed; any other status means unsubscribed. A null
				// response is treated as an error.
				if(resp.getInt("status") == 1)
				{
					state = STATE_CHECKED;
				}else{
					state = STATE_UNCHECKED;
				}
			}else{
				state = STATE_ERROR;
			}
		} catch (Exception e) {
			state = STATE_ERROR;
			// Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so the error
			// is shown there.
			this.cancel(true);
		}

		return state;
	}

	@Override
	protected void onPostExecute(Integer result) {
	   try{
		   if(dialog != null)
		   {
			   dialog.dismiss();
		   }
		   if(result == null)
		   {
			   Toast.makeText(activity.getApplicationContext(), R.string.net_error, Toast.LENGTH_LONG).show();
		   }else{
			   switch(result){
			   case STATE_ERROR:
				   Toast.makeText(activity.getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG).show();
				   break;
			   // The map is updated as well, so the toggle shows the new state when the row is
			   // bound again.
			   case STATE_CHECKED:
				   currntToggleButton.setChecked(true);
				   ((FHashMap)currntToggleButton.getTag()).put("is_checked", "1");
				   new RaltedexMessage(activity).alert("订阅成功", "您将定期收到["+((FHashMap)currntToggleButton.getTag()).get("name").toString()+"]的相关优惠信息");
				   break;
			   case STATE_UNCHECKED:
				   currntToggleButton.setChecked(false);
				   ((FHashMap)currntToggleButton.getTag()).put("is_checked", "0");
			   }
		   }



	   }catch(Exception ex){ex.printStackTrace();}
		super.onPostExecute(result);
	}

	@Override
	protected void onCancelled() {
		if(dialog != null)
		{
			dialog.dismiss();
		}
		// This is reached when doInBackground throws, and it shows the same error text as the
		// STATE_ERROR case.
		Toast.makeText(activity.getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG).show();
		super.onCancelled();
	}

	}
}
