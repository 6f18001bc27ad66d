/*
 * Lets a logged-in user write a post of up to 140 characters, optionally with one photo from the
 * camera or the gallery, and send it to the server. Picking a photo hides select_menu and shows
 * take_menu. onActivityResult then decodes the image at reduced size, passes it through
 * ImageGen.gerZoomRotateBitmap, writes it to raltedex_image.jpg on external storage and sets
 * has_image to 1. The publish button starts addshareTask, which reads the shared fields content,
 * has_image and the two sync flags. It uploads either plain JSON or JSON plus that file, and
 * closes the activity when the server reports success.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.network.NetworkManager;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.RaltedexMessage;
import com.raltedex.utils.ImageGen;
import com.raltedex.utils.JSONReader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TakePhotos extends BaseActivity {
	private ImageView take_image;// 生成拍照图片
	private FrameLayout select_menu;// 拍照入口
	private LinearLayout take_menu;// 拍照后图片信息
	private ImageButton take_close; // 删除图片
	private ImageButton takephotos_back; // 返回
	private EditText content_editText; // 输入发布框
	private Button publish_button; // 发布按钮
	/**
	 * File URI given to the camera as its output target; onActivityResult reads the same
	 * camera_temp.jpg path back directly rather than through this field.
	 */
	private Uri capture_uri;
	private int count = 0;
	private LinearLayout sync_linear, sync_menu;
	/**
	 * Null means no sync and "1" means the toggle is on; addshareTask only checks for non-null and
	 * then sends the integer 1.
	 */
	private String is_sync_sina = null;
	private String is_sync_tencent = null;
	private Button sync_sina, sync_tencent, at, doubleJing;
	/**
	 * Toggle state for sync_sina, 0 off and 1 on, kept in step with is_sync_sina and the button
	 * background.
	 */
	private int is_sina_clicked = 0;
	private int is_tencent_clicked = 0;
	private TextView textcounts; // 输入字数
	private LinearLayout take_photo_menu;

	private Bitmap selectBitmap;
	/**
	 * Set to 1 once a processed image has been written to raltedex_image.jpg, otherwise 0; decides
	 * whether addshareTask uploads the file and whether success opens HotGoodsActivity.
	 */
	private int has_image;
	private ImageButton take_photos_imagebutton, album_imagebutton;
	/**
	 * Copy of the edit text taken when publish is pressed, read by addshareTask on its background
	 * thread.
	 */
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.takephotos);
		has_image = 0;
		take_image = (ImageView) findViewById(R.id.take_image);
		take_menu = (LinearLayout) findViewById(R.id.take_menu);
		select_menu = (FrameLayout) findViewById(R.id.select_menu);
		take_close = (ImageButton) findViewById(R.id.take_close);
		take_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				select_menu.setVisibility(View.VISIBLE);
				take_menu.setVisibility(View.GONE);
				// Only the flag is cleared and the file on storage is left in place, but with
				// has_image at 0 it is not uploaded.
				has_image = 0;
			}
		});

		takephotos_back = (ImageButton) findViewById(R.id.takephotos_back);
		takephotos_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 获取发布
		content_editText = (EditText) findViewById(R.id.content_editText);
		publish_button = (Button) findViewById(R.id.publish_button);
		publish_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A user id of 0 counts as not logged in, so the user is sent to MineActivity2
				// instead of publishing.
				if (raltedexApp.getUser_id() == 0) {
					Toast.makeText(TakePhotos.this, "请先登录再发表分享", Toast.LENGTH_LONG)
							.show();
					Intent intent = new Intent();
					intent.setClass(TakePhotos.this, MineActivity2.class);
					startActivity(intent);

				} else {
					content = content_editText.getText().toString();
					// Only an exactly empty string is rejected; text made of spaces is still sent.
					if (!"".equals(content)) {

						new addshareTask().execute();

					} else {
						Toast.makeText(TakePhotos.this, "请输入发布信息",
								Toast.LENGTH_LONG).show();
					}
				}

			}
		});

		take_photos_imagebutton = (ImageButton) findViewById(R.id.take_photos_imagebutton);
		take_photos_imagebutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startCamera();
				// The menus switch as soon as the camera starts, before any result arrives, so
				// take_menu is already shown while the camera is open.
				select_menu.setVisibility(View.GONE);
				take_menu.setVisibility(View.VISIBLE);
			}
		});
		album_imagebutton = (ImageButton) findViewById(R.id.album_imagebutton);
		album_imagebutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				startSelectPic();
				select_menu.setVisibility(View.GONE);
				take_menu.setVisibility(View.VISIBLE);
			}
		});

		sync_linear = (LinearLayout) findViewById(R.id.sync_linear);
		sync_menu = (LinearLayout) findViewById(R.id.sync_menu);
		// Shows the sync choices and hides both photo menus.
		sync_linear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				select_menu.setVisibility(View.GONE);
				sync_menu.setVisibility(View.VISIBLE);
				take_menu.setVisibility(View.GONE);
			}
		});

		sync_sina = (Button) findViewById(R.id.sync_sina);
		sync_sina.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Each press flips the toggle, the flag sent to the server and the button image
				// together.
				if (is_sina_clicked == 0) {
					is_sync_sina = String.valueOf(1);
					sync_sina
							.setBackgroundResource(R.drawable.ico_share_sina_selected);
					is_sina_clicked = 1;
				} else {
					is_sync_sina = null;
					sync_sina
							.setBackgroundResource(R.drawable.ico_share_sina);
					is_sina_clicked = 0;
				}

			}
		});
		sync_tencent = (Button) findViewById(R.id.sync_tencent);
		sync_tencent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (is_tencent_clicked == 0) {
					is_sync_tencent = String.valueOf(1);
					sync_tencent
							.setBackgroundResource(R.drawable.ico_share_tt_selected);
					is_tencent_clicked = 1;
				} else {
					is_sync_tencent = null;
					sync_tencent.setBackgroundResource(R.drawable.ico_share_tt);
					is_tencent_clicked = 0;
				}

			}
		});

		take_photo_menu = (LinearLayout) findViewById(R.id.take_photo_menu);
		take_photo_menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				select_menu.setVisibility(View.VISIBLE);
				sync_menu.setVisibility(View.GONE);
				take_menu.setVisibility(View.GONE);

			}
		});

		at = (Button) findViewById(R.id.at);
		at.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Editable eb = content_editText.getEditableText();// 获得输入框的Editable对象
				int startPosition = content_editText.getSelectionStart();// 获取光标位置，即插入字符的位置
				// Inserts at the selection start; any selected text is kept rather than replaced.
				eb.insert(startPosition, "@");
			}
		});

		doubleJing = (Button) findViewById(R.id.doubleJing);
		doubleJing.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Editable eb = content_editText.getEditableText();// 获得输入框的Editable对象
				int startPosition = content_editText.getSelectionStart();// 获取光标位置，即插入字符的位置
				eb.insert(startPosition, "##");
			}
		});
		textcounts = (TextView) findViewById(R.id.textcounts);

		content_editText.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;// 监听前的文本
			private int selectionStart;
			private int selectionEnd;
			private int num = 140;// 设置最大数量

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Keeps the text after the change so afterTextChanged can check its length.
				temp = s;

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Remaining count is 140 minus the current length. For example, a 141st character
				// typed at the end first shows -1, then is removed by the block below.
				int number = num - s.length();
				textcounts.setText("" + number);
				selectionStart = content_editText.getSelectionStart();
				selectionEnd = content_editText.getSelectionEnd();
				// When over the limit, one character before the cursor is removed. The delete and
				// setText calls fire this watcher again, so the check repeats until the length is
				// back to 140. In the example above, cursor 141 deletes range 140–141, leaving 140
				// and a count of 0.
				if (temp.length() > num) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart;
					content_editText.setText(s);
					content_editText.setSelection(Math.min(tempSelection,
							content_editText.length())); // 恢复光标位置

				}

			}

		});

	}

	/**
	 * Gallery pick uses request code 1; onActivityResult handles any code other than 0 with
	 * RESULT_OK as a picked image.
	 */
	private void startSelectPic() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, 1);
	}

	/**
	 * Camera capture uses request code 0 and tells the camera to write the full-size photo to
	 * camera_temp.jpg on external storage, where onActivityResult reads it back.
	 */
	private void startCamera() {
		try {
			// 启动系统相机
			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);

			// 指定存储路径
			File out = new File(Environment.getExternalStorageDirectory()
					.getPath(), "camera_temp.jpg");
			capture_uri = Uri.fromFile(out);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, capture_uri);
			startActivityForResult(intent, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is the camera: any result other than cancel is processed without using
		// data, because the photo is read from the file.
		if (requestCode == 0) {
			if (resultCode != RESULT_CANCELED) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Requests a subsampled decode so a full camera photo does not take full-size
				// memory.
				options.inSampleSize = 5;
				Bitmap bm = BitmapFactory.decodeFile(Environment
						.getExternalStorageDirectory().getPath()
						+ "/camera_temp.jpg", options);
				try {
					FileOutputStream fos = new FileOutputStream(Environment
							.getExternalStorageDirectory().getPath()
							+ "/raltedex_image.jpg");
					Bitmap localBitmap = null;
					if (bm != null) {
						// The bitmap returned by ImageGen, not the camera file, is the one written
						// to disk and shown.
						localBitmap = ImageGen.gerZoomRotateBitmap(bm, 0);
					}
					bm.recycle();
					BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
							fos);
					if (localBitmap != null) {
						// Written as JPEG at quality 100 to raltedex_image.jpg, the path
						// addshareTask later uploads.
						localBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
								bufferedOutputStream);
						bufferedOutputStream.flush();
						bufferedOutputStream.close();
						take_image.setImageDrawable(new BitmapDrawable(
								localBitmap));
						// Set only after the file is written, so an upload always refers to a
						// saved image.
						has_image = 1;
					} else {
						take_image.setImageResource(R.drawable.nopic);
					}

					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, "图片保存失败", Toast.LENGTH_LONG).show();
				}
			}

		} else if (resultCode == RESULT_OK) {
			// Reached for any non-zero request code with RESULT_OK, which here is the gallery pick
			// from startSelectPic.
			Uri uri = data.getData();
			ContentResolver cr = getContentResolver();
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 5;
				// 宽高缩小为原来的五分之一
				selectBitmap = BitmapFactory.decodeStream(
						cr.openInputStream(uri), null, options);
				FileOutputStream fos = new FileOutputStream(Environment
						.getExternalStorageDirectory().getPath()
						+ "/raltedex_image.jpg");

				Bitmap localBitmap = null;
				if (selectBitmap != null) {
					localBitmap = ImageGen.gerZoomRotateBitmap(selectBitmap, 0);
				}
				selectBitmap.recycle();
				// Cleared so the field does not keep a recycled bitmap.
				selectBitmap = null;

				BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
						fos);
				if (localBitmap != null) {
					localBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
							bufferedOutputStream);
					bufferedOutputStream.flush();
					bufferedOutputStream.close();
					take_image
							.setImageDrawable(new BitmapDrawable(localBitmap));
					has_image = 1;
				} else {
					take_image.setImageResource(R.drawable.nopic);
				}

				fos.close();
			} catch (Exception e) {

				Toast.makeText(this, "图片保存失败", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Sends the post in the background; doInBackground stores the server's return code and info in
	 * fields that onPostExecute reads.
	 */
	public class addshareTask extends AsyncTask<Integer, Void, Integer> {
		private int returnResult;
		private static final int STATE_FINISH = 1;
		private static final int STATE_ERROR = 0;
		private static final int STATE_FAIL = -1;
		private String info;
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			try {
				// Cancels the previously recorded task so only the newest request runs; any
				// failure, such as there being no task yet, is ignored.
				currentTask.cancel(true);
			} catch (Exception e) {

			}
			currentTask = this;

			// The loading dialog appears only when online; otherwise dialog stays null and the
			// later dismiss and cancel are skipped.
			if (NetworkManager
					.isNetworkConnected(getApplicationContext())) {
				dialog = new RaltedexMessage(TakePhotos.this).showLoading("正在上传分享信息,请耐心等待几分钟......");
			}
		}

		@Override
		protected Integer doInBackground(Integer... guanzhuUid) {
			JSONObject req = new JSONObject();

			try {
				req.put("act", "addshare");
				req.put("pwd", raltedexApp.getUser_pwd());
				req.put("content", content);
				req.put("email", raltedexApp.getUser_name());
				req.put("source", "来自Android客户端");
				req.put("type", "android");
				// Sync keys are added only when their toggle is on, so a missing key means no
				// sync.
				if (is_sync_sina != null) {
					req.put("is_syn_sina", 1);
				}
				if (is_sync_tencent != null) {
					req.put("is_syn_tencent", 1);
				}

				JSONObject jsonObject;
				// Without an image the request goes as plain JSON; with one, the same JSON is sent
				// with raltedex_image.jpg under the key image_1.
				if (has_image == 0) {
					jsonObject = JSONReader.readJSON(
							getApplicationContext(), raltedexApp.getConfig()
									.getProperty("server_url"), req.toString());

				} else {

					ArrayList<Map<String, String>> fileList = new ArrayList<Map<String, String>>();
					Map<String, String> fileItem = new HashMap<String, String>();
					fileItem.put("key", "image_1");
					fileItem.put("file", Environment
							.getExternalStorageDirectory().getPath()
							+ "/raltedex_image.jpg");
					fileList.add(fileItem);
					jsonObject = JSONReader.sendFile(
							getApplicationContext(), raltedexApp.getConfig()
									.getProperty("server_url"), req.toString(),
							fileList);

				}

				// Reaching here means the call itself worked. The server's own outcome is in
				// return, where 1 is success, and its message is in info.
				returnResult = jsonObject.getInt("return");
				info = jsonObject.getString("info");

				return STATE_FINISH;
			} catch (Exception e) {
				if (dialog != null) {
					dialog.cancel();
				}
				return STATE_ERROR;
			}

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
					// 根据状态显示信息
					switch (result) {
					case STATE_FINISH:
						// On success, a post with a photo opens HotGoodsActivity with is_new set
						// to "1" before this screen closes; a text-only post just closes.
						if (returnResult == 1) {
							Toast.makeText(TakePhotos.this, info,
									Toast.LENGTH_SHORT).show();
							if (has_image > 0) {
								Intent intent = new Intent();
								intent.putExtra("is_new", "1");
								intent.setClass(TakePhotos.this,
										HotGoodsActivity.class);
								startActivity(intent);
							}

							finish();
						} else {
							// The server's info text is shown and the form stays open so the user
							// can retry.
							Toast.makeText(TakePhotos.this, info,
									Toast.LENGTH_SHORT).show();
						}
						break;

					case STATE_FAIL:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!",
								Toast.LENGTH_LONG).show();
						break;

					case STATE_ERROR:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!",
								Toast.LENGTH_LONG).show();
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
