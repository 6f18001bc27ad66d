/*
 * Previews a photo kept on external storage in four pre-rotated versions and uploads the chosen
 * one with a text description. The paths sit in uris in the order 0, 90, 180 and 270 degrees. The
 * index pos picks the one that asyncImageLoad decodes on a worker thread and posts to the preview
 * through a Handler. The send button starts SendYouhuiTask, which sends the stored credentials and
 * the content text, attaches the file at uris[pos] under the key image_1, and reports the outcome
 * by toast.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.raltedex.adapter.BindYouhuiListAdapter2;
import com.raltedex.network.NetworkManager;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.RaltedexMessage;
import com.raltedex.utils.JSONReader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SendYouhuiActivity extends BaseActivity {
	private Dialog dialog;
	private Handler handler;
	private String error_message;
	private String[] uris; // 4个图片的uri
	private String current_uri; // 当前图片的uri
	private Drawable image; // 当前要显示的图片
	private int pos = 0;// 当前要显示的图片的索引
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_youhui);
		getIntent();
		
		// 将原图及旋转90度，180度，270度的图片的uri对应到uris里面
		uris = new String[4]; // 对应的uri
		
		// 直接获取的原图
		File f_0 = new File(Environment.getExternalStorageDirectory(), "youhui_temp_0.jpg");
		// Only the path part of the file URI is stored, and that path is what both the preview
		// decode and the upload receive.
		String uri_0 = Uri.fromFile(f_0).getPath();
		uris[0] = uri_0;
		
		// 旋转90度
		File f_90 = new File(Environment.getExternalStorageDirectory(), "youhui_temp_90.jpg");
		String uri_90 = Uri.fromFile(f_90).getPath();
		uris[1] = uri_90;
				
		// 旋转180度
		File f_180 = new File(Environment.getExternalStorageDirectory(), "youhui_temp_180.jpg");
		String uri_180 = Uri.fromFile(f_180).getPath();
		uris[2] = uri_180;
				
		// 旋转270度
		File f_270 = new File(Environment.getExternalStorageDirectory(), "youhui_temp_270.jpg");
		String uri_270 = Uri.fromFile(f_270).getPath();
		uris[3] = uri_270;
		
		// 默认显示原图
		asyncImageLoad(uris[pos]);
		
		// 左旋转
		ImageView tleft = (ImageView) findViewById(R.id.btn_left);
		tleft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Stepping left wraps from the original at index 0 to the 270 degree version at
				// index 3. For example, pos 0 becomes 3 and pos 3 becomes 2.
				if (pos-1 < 0) {
					pos = 3;
				} else {
					pos --;
				}
				
				asyncImageLoad(uris[pos]);
			}
		});
		
		// 右旋转
		ImageView tright = (ImageView) findViewById(R.id.btn_right);
		tright.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Stepping right wraps the other way, so pos 3 becomes 0. Because pos starts at 0
				// and changes only in these two listeners, it stays within 0..3 and uris[pos] is
				// in range.
				if (pos+1 > 3) {
					pos = 0;
				} else {
					pos ++;
				}
				
				asyncImageLoad(uris[pos]);
			}
		});

		Button btn_backButton = (Button) findViewById(R.id.btn_back);
		btn_backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SendYouhuiActivity.this.finish();
			}
		});

		// 发布优惠信息
		Button sendBtn = (Button) findViewById(R.id.send_btn);
		sendBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new SendYouhuiTask().execute();
			}
		});
		
	}
	
	private void asyncImageLoad(String uri) {
		current_uri = uri;
		
		// The Handler is created on the calling thread, which is the UI thread for onCreate and
		// the click listeners, so handleMessage may touch the ImageView. Each call replaces the
		// previous Handler.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ImageView iv = (ImageView) findViewById(R.id.image_preview);
				iv.setImageDrawable(image);
			}
		};
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The worker reads the current_uri field rather than the argument and leaves its
				// result in the shared image field. Drawable.createFromPath returns null when the
				// file cannot be decoded, which clears the preview.
				image = Drawable.createFromPath(current_uri);
				Message msg = new Message();
				// The empty message only signals completion; handleMessage takes the picture from
				// the image field.
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 发送优惠信息
	 */
	public class SendYouhuiTask extends AsyncTask<String, Void, Integer> {
		private static final int STATE_FINISH = 1;
		private static final int STATE_ERROR = 0;
		private static final int STATE_FAIL = -1;
		private BindYouhuiListAdapter2 adapter;
		private Dialog dialog;

		/*
		 * 执行之前的绑定操作
		 */
		protected void onPreExecute() {
			try {
				currentTask.cancel(true);
			} catch (Exception ex) {
			}

			currentTask = this;

			// The loading dialog is created only while a network is connected, which is why
			// onPostExecute checks it for null.
			if (NetworkManager.isNetworkConnected(getApplicationContext())) {
				dialog = new RaltedexMessage(SendYouhuiActivity.this)
						.showLoading("正在上传优惠信息......");
			}
		}

		protected Integer doInBackground(String... params) {
			// The state stays STATE_ERROR when the response is null or any exception is thrown,
			// which leads to the generic error toast.
			int state = STATE_ERROR;

			JSONObject req = new JSONObject();
			
			try {
				// json基本信息
				req.put("act", "uploadyouhui");
				req.put("email", raltedexApp.getUser_name());
				req.put("pwd", raltedexApp.getUser_pwd());

				// 标题内容
				EditText et = (EditText) findViewById(R.id.youhui_content);
				String content = et.getText().toString();
				req.put("content", content);
				
				ArrayList<Map<String, String>> fileList = new ArrayList<Map<String, String>>();
				Map<String, String> fileItem = new HashMap<String, String>();
				fileItem.put("key", "image_1");
				// Uploads the rotation currently shown in the preview, as chosen with the arrow
				// buttons.
				fileItem.put("file", uris[pos]);
				fileList.add(fileItem);

				JSONObject jsonObject = JSONReader.sendFile(
						getApplicationContext(), raltedexApp.getConfig()
								.getProperty("server_url"), req.toString(),
								fileList);

				if (jsonObject != null) {
					if (jsonObject.getInt("status") == 1) {
						state = STATE_FINISH;
					} else {
						// When status is not 1, the server's message is kept in the activity field
						// so that onPostExecute can show it.
						error_message = jsonObject.getString("message");
						state = STATE_FAIL;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return state;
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
				} else {
					int State = result;

					switch (State) {
					case STATE_FINISH:

						Toast.makeText(getApplicationContext(),
								"优惠信息发布成功，请等待管理员的审核", Toast.LENGTH_LONG).show();

						finish();

						break;

					case STATE_FAIL:
						Toast.makeText(getApplicationContext(), error_message,
								Toast.LENGTH_LONG).show();
						break;

					case STATE_ERROR:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!",
								Toast.LENGTH_LONG).show();
						break;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
	}

}
