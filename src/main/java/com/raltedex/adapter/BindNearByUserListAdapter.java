/*
 * Fills a list of nearby users, one row per user, showing an avatar, name, distance, locate time
 * and a follow button, and sends follow requests to the server. getView binds a recycled or newly
 * inflated row. The avatar loads through AsyncImageLoader and is placed by finding the view whose
 * tag matches the user; tapping it opens PersonCenter with the uid parsed back from that tag. The
 * follow button carries its NearByUser as its tag, so fans_followOnClickListener can flip the
 * entry's is_follow flag and start an addfans task, whose result is shown as a toast.
 */
package com.raltedex.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.activity.RaltedexApplication;
import com.raltedex.activity.MineActivity2;
import com.raltedex.activity.PersonCenter;
import com.raltedex.entity.NearByUser;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.AsyncImageLoader;
import com.raltedex.utils.Comm;
import com.raltedex.utils.JSONReader;

import java.util.List;

import org.json.JSONObject;

public class BindNearByUserListAdapter extends ArrayAdapter<NearByUser> {
	private ListView list;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Origin for the distance shown in each row; both stay 0.0 until the caller assigns them, so
	 * they should be set before rows are drawn.
	 */
	public double latitude;
	public double longitude;
	private Activity activity;
	public RaltedexApplication raltedexApp;
	public BindNearByUserListAdapter(Activity activity,
			List<NearByUser> mymap, ListView list) {
		super(activity, 0, mymap);
		this.activity = activity;
		this.list = list;
		asyncImageLoader = new AsyncImageLoader(
				activity);
		// Shared app state that supplies the logged-in user id, password, name and server config
		// used by the follow checks and requests.
		raltedexApp = (RaltedexApplication) activity.getApplication();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.nearbyuser_items, null);
		}
		NearByUser nearbyuser = getItem(position);
		ImageView imageView = (ImageView) rowView.findViewById(R.id.nearbyuser_avater);
		String imageUrl = nearbyuser.getUser_avatar();
		// The tag ties the image view to one user. The load callback finds the view by this tag,
		// so if the row has been recycled and re-tagged for another user, findViewWithTag returns
		// null and the late image is dropped.
		String imageWithTag = "user_id_"+nearbyuser.getUid();
		imageView.setTag(imageWithTag);
		Drawable cachedImage = asyncImageLoader.loadDrawable(imageWithTag,
				imageUrl, new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageWithTag) {
						ImageView imageViewByTAG = (ImageView) list.findViewWithTag(imageWithTag);
						if (imageViewByTAG != null && imageDrawable != null) {

							imageViewByTAG.setImageDrawable(imageDrawable);

						}
					}
				});
		// A null return means the image is not ready yet; the placeholder shows until the callback
		// sets the real drawable.
		if (cachedImage == null) {
			imageView.setImageResource(R.drawable.nopic);
		} else {
			imageView.setImageDrawable(cachedImage);
		}
		
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Strips the prefix from the tag set above, so a user with uid 42 yields "42",
				// which is passed to PersonCenter as a string extra.
				String id = v.getTag().toString().replace("user_id_", "");
				Intent intent = new Intent();
				intent.setClass(activity, PersonCenter.class);
				intent.putExtra("user_id", id);
				activity.startActivity(intent);
			}
		});
		TextView user_name = (TextView) rowView.findViewById(R.id.nearbyuser_name);
		user_name.setText(nearbyuser.getUser_name());
		TextView user_distance = (TextView) rowView.findViewById(R.id.user_distance);
		TextView user_time = (TextView) rowView.findViewById(R.id.user_time);
		// Both coordinates being exactly 0.0 is taken as no location, so the distance label is
		// hidden.
		if(nearbyuser.getYpoint()==0.0&&nearbyuser.getXpoint()==0.0){
			user_distance.setVisibility(View.GONE);
		}else{
			// For example, a rounded distance of 5001 first sets "5001米", then the check below
			// replaces that text with the over-5-km label; a distance of 5000 keeps its number.
			int distance = (int)Math.round(Comm.distance(latitude, longitude,
					nearbyuser.getYpoint() , nearbyuser.getXpoint() ));
			user_distance.setText(new StringBuilder().append(distance)
					.append("米").toString());
			if(distance > 5000)
				user_distance.setText("大于5公里");
		}
		user_time.setText(nearbyuser.getLocate_time_format());
		
		
		Button fans_follow = (Button) rowView.findViewById(R.id.fans_follow);
		fans_follow.setTag(nearbyuser);
		// The viewer's own row gets a fixed label and is not given a follow listener here.
		if(raltedexApp.getUser_id()!=nearbyuser.getUid()){
			if(nearbyuser.getIs_follow()==0){
				fans_follow.setText("加关注");
				fans_follow.setBackgroundResource(R.drawable.ico_gz_a);
			}else if(nearbyuser.getIs_follow()==1){
				fans_follow.setText("取消关注");
				fans_follow.setBackgroundResource(R.drawable.ico_gz_c);
			}
			fans_follow.setOnClickListener(new fans_followOnClickListener());
		}else{
			fans_follow.setText("自己");
			fans_follow.setBackgroundResource(R.drawable.ico_gz_c);
		}
		
		
		return rowView;
	}
	class fans_followOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			NearByUser nearbyuser = (NearByUser) v.getTag();
			// A user id of 0 means no one is logged in, so the user is told this and sent to
			// MineActivity2 instead of a request being sent.
			if(raltedexApp.getUser_id()==0){
				Toast.makeText(activity, "用户还未登陆", Toast.LENGTH_LONG).show();
				Intent intent = new Intent(activity,MineActivity2.class);
				activity.startActivity(intent);
			}else{
				// Both branches send the same request. The button and the entry's is_follow flag
				// flip at once, before the server replies, and the reply only produces a toast.
				if(nearbyuser.getIs_follow()==0){
					new addfans().execute(nearbyuser.getUid());
					v.setBackgroundResource(R.drawable.ico_gz_c);
					((TextView) v).setText("取消关注");
					nearbyuser.setIs_follow(1);
				}else if(nearbyuser.getIs_follow()==1){
					new addfans().execute(nearbyuser.getUid());
					v.setBackgroundResource(R.drawable.ico_gz_a);
					((TextView) v).setText("加关注");
					nearbyuser.setIs_follow(0);
				}
			}
		}
		
	}
	
	// user间交互的异步任务，关注与取消关注
	public class addfans extends AsyncTask<Integer, Void, Integer> {
		private final static int STATE_ERROR  = 0;
		private final static int STATE_FINISH = 1;
		private final static int STATE_FAIL   = -1;
		/**
		 * Written in doInBackground and read in onPostExecute, which AsyncTask runs after the
		 * background step finishes.
		 */
		private int returnResult;
		@Override
		protected Integer doInBackground(Integer... guanzhuUid) {
			// Only the first uid passed to execute is used.
			int aa = guanzhuUid[0];
			int state = 0;
			JSONObject req = null;
			req = new JSONObject();
			try {
				req.put("act", "followuser");
				req.put("pwd", raltedexApp.getUser_pwd());
				req.put("uid", aa);
				req.put("email", raltedexApp.getUser_name());
				// Any failure here, including a null response or a missing "return" key, lands in
				// the catch and reports STATE_ERROR.
				JSONObject rs_json = JSONReader.readJSON(activity, raltedexApp.getConfig().getProperty("server_url"), req.toString(), true);
				returnResult = rs_json.getInt("return");
				state = STATE_FINISH;
				
			} catch (Exception e) {
				state = STATE_ERROR;
			}

			return state;
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				if (result == null) {
					Toast.makeText(activity,
							R.string.net_error, Toast.LENGTH_LONG).show();
					return;
				}
				int state = result;
				switch (state) {
				case STATE_FINISH:
					// A server "return" value of 1 counts as success; any other value shows the
					// failure toast.
					if (returnResult == 1) {
						Toast.makeText(activity, "操作成功",
								Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(activity, "操作失败",
								Toast.LENGTH_SHORT).show();
					}
					break;
				case STATE_ERROR:
					Toast.makeText(activity, "处理过程发生错误!",
							Toast.LENGTH_LONG).show();
					break;
				case STATE_FAIL:
					Toast.makeText(activity, "处理过程发生错误!",
							Toast.LENGTH_LONG).show();
					break;
				}

			} catch (Exception e) {

				e.printStackTrace();
			}
		}

	}

}
