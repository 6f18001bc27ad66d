/*
 * Lets the user replace their avatar with a camera shot or a gallery picture, preview it, and
 * upload it to the server. On screen open it shows the stored avatar through AsyncImageLoader,
 * with a placeholder until the image arrives. Both pick paths end in onActivityResult, which
 * writes the chosen image to /sdcard/raltedex_image.jpg. The upload button starts uploadTask,
 * which always sends whatever file is at that path, whichever path last wrote it. On success the
 * task updates the stored user info with the new avatar URL and closes the screen.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.raltedex.network.NetworkManager;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.AsyncImageLoader;
import com.raltedex.utils.RaltedexMessage;
import com.raltedex.utils.ImageCache;
import com.raltedex.utils.ImageGen;
import com.raltedex.utils.JSONReader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 修改头像界面
 * 
 */
public class ModifyAvatar extends BaseActivity {
	private LinearLayout imageViewBox;
	private ImageButton more_back;
	private ImageView user_avatar;
	private AsyncImageLoader asyncImageLoader;
	private Button take_picture;
	private Button photos;
	private Button upload;
	/**
	 * Set by startCamera to the file the camera app is asked to write into.
	 */
	private Uri capture_uri;
	/**
	 * Holds the last picture decoded from the gallery; the camera branch does not touch it.
	 */
	private Bitmap selectBitmap;
	//上传失败时服务器返回的信息
	private String error_message;
	private Dialog dialog;
	private String current_uri;
	private Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modifyavatar);
		user_avatar = (ImageView) findViewById(R.id.user_avatar);
		take_picture = (Button) findViewById(R.id.take_picture);
		photos = (Button) findViewById(R.id.photos);
		photos.setOnClickListener(new photosOnClickListener());
		upload = (Button) findViewById(R.id.upload);
		upload.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                uploadTask upload_task = new uploadTask();
                upload_task.execute();
            }
        });

		imageViewBox = (LinearLayout) findViewById(R.id.imageViewBox);
		more_back = (ImageButton) findViewById(R.id.more_back);
		more_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ModifyAvatar.this.finish();
			}
		});
		asyncImageLoader = new AsyncImageLoader(this);
		take_picture.setOnClickListener(new take_pictureOnClickListener());
		String Img = raltedexApp.getUser_avatar();
		// The "user_head" prefix plus the avatar URL becomes the view's tag, so the loader
		// callback can find this exact ImageView by tag later.
		final String imageWithTag = "user_head" + Img;
		user_avatar.setTag(imageWithTag);

		// loadDrawable returns a drawable right away when it has one, otherwise null, and may then
		// deliver the image later through the callback.
		Drawable cachedImage = asyncImageLoader.loadDrawable(imageWithTag, Img,
				new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageWithTag) {
						// The view is looked up by tag inside imageViewBox, so if no view there
						// carries that tag, or the drawable is null, the loaded image is dropped.
						ImageView imageViewByTag = (ImageView) imageViewBox
								.findViewWithTag(imageWithTag);
						if (imageViewByTag != null && imageDrawable != null) {
							imageViewByTag.setImageDrawable(imageDrawable);
						}
					}
				});
		// A null result only means no image is ready yet, so the nopic placeholder is shown until
		// the callback replaces it.
		if (cachedImage == null) {
			user_avatar.setImageResource(R.drawable.nopic);
		} else {
			user_avatar.setImageDrawable(cachedImage);
		}
	
	}

	/**
	 * 点击拍照时的监听
	 *
	 */
	class take_pictureOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			startCamera();
		}
	}

	/**
	 * 点击从相册上传时的监听
	 *
	 */
	class photosOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			startSelectPic();
		}
	}

	/**
	 * 点击从相册上传调用的方法
	 */
	private void startSelectPic() {
		Intent intent = new Intent();  
		/* 开启Pictures画面Type设定为image */  
		intent.setType("image/*");  
		/* 使用Intent.ACTION_GET_CONTENT这个Action */  
		intent.setAction(Intent.ACTION_GET_CONTENT);   
		/* 取得相片后返回本画面 */  
		startActivityForResult(intent, 1);
	}

	/**
	 * 点击拍照上传调用的方法
	 */
	private void startCamera() {
		try {
			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes its full-size picture to camera_temp.jpg in external storage, and
			// onActivityResult reads it back by path.
			File file = new File(Environment.getExternalStorageDirectory(),
					"camera_temp.jpg");
			capture_uri = Uri.fromFile(file);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, capture_uri);
			// Request code 0 marks the camera path in onActivityResult; the gallery uses 1.
			startActivityForResult(intent, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 处理拍照或相册返回的图片并保存
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 0 is the camera. The else branch does not test for request code 1, so any other
        // request that returns RESULT_OK is handled as a gallery pick.
        if (requestCode == 0) {
                // Camera
                if (resultCode != 0) {

                        // The camera returns no bitmap in the Intent here, so the picture is
                        // decoded from the file it was told to write.
                        Bitmap bm = BitmapFactory.decodeFile("/sdcard/camera_temp.jpg");

                        try {
                                FileOutputStream fos = new FileOutputStream("/sdcard/raltedex_image.jpg");
                                // The decoded image is passed through ImageGen.gerZoomRotateBitmap
                                // with 0 as its second argument before saving and preview.
                                Bitmap temp_bm = ImageGen.gerZoomRotateBitmap(bm, 0);
                                BufferedOutputStream bos = new BufferedOutputStream(fos);
                                if (temp_bm != null) {
                                        // Camera output is saved as JPEG at quality 100, while the
                                        // gallery branch uses 70. Nothing is written if the
                                        // transformed bitmap is null.
                                        temp_bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                                        bos.flush();
                                        bos.close();
                                }
                                fos.close();
                                // The preview shows the transformed bitmap, not the raw decode, so
                                // the user sees what will be uploaded.
                                if (bm == null) {
                                        user_avatar.setImageResource(R.drawable.nopic);
                                } else {
                                        user_avatar.setImageDrawable(new BitmapDrawable(temp_bm));
                                }
                                bm.recycle();
                        } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(ModifyAvatar.this, "图片保存失败", Toast.LENGTH_LONG).show();
                        }
                }
        } else if (resultCode == RESULT_OK) {
                // Select
                Uri uri = data.getData();// 这几步主要是打开手机的相册的过程，最终从相册中取出了需要的图片uri
                ContentResolver cr = this.getContentResolver();
                try {
                        selectBitmap = BitmapFactory.decodeStream(cr.openInputStream(uri));
                        if (selectBitmap == null) {
                                user_avatar.setImageResource(R.drawable.nopic);
                        } else {
                                user_avatar.setImageBitmap(selectBitmap);
                        }
                        // The gallery pick overwrites the same file as the camera path, so the
                        // upload sends only the most recent choice.
                        FileOutputStream fos = new FileOutputStream("/sdcard/raltedex_image.jpg");
                        Bitmap temp_bm = selectBitmap;
                        BufferedOutputStream bos = new BufferedOutputStream(fos);
                        if (temp_bm != null) {
                                temp_bm.compress(Bitmap.CompressFormat.JPEG, 70, bos);
                                bos.flush();
                                bos.close();
                        }
                        fos.close();
                } catch (Exception e) {
                        Toast.makeText(ModifyAvatar.this, "图片保存失败", Toast.LENGTH_LONG).show();
                }
        }

}

	/**
	 * 上传图片任务
	 */
	public class uploadTask extends AsyncTask<String, Void, Integer>{
        
        /**
         * FINISH leads to a success toast and closes the screen, FAIL shows the server's message,
         * and ERROR covers no response or any exception.
         */
        private static final int STATE_ERROR = 0;
        private static final int STATE_FINISH = 1;
        private static final int STATE_FAIL = -1;
        private Dialog dialog;
        
        @Override
        protected void onPreExecute() {
            try {
                // Cancels whatever task currentTask points to before this one takes its place. Any
                // exception from that call is ignored.
                currentTask.cancel(true);
            } catch (Exception e) {
            }
            currentTask = this;
            
            // The loading dialog is made only when a network connection exists, so later code must
            // null-check it.
            if (NetworkManager.isNetworkConnected(getApplicationContext())) {
                dialog = new RaltedexMessage(ModifyAvatar.this).showLoading("正在上传头像,请耐心等待几分钟......");
            }
            
        }
        
        @Override
        protected Integer doInBackground(String... params) {
            JSONObject req = new JSONObject();
            int resultStatus;
            try {
                req.put("act", "avatar");
                // The email field is filled from the stored user name, and pwd from the stored
                // password.
                req.put("email", raltedexApp.getUser_name());
                req.put("pwd", raltedexApp.getUser_pwd());
                ArrayList<Map<String, String>> file_array = new ArrayList<Map<String, String>>();
                Map<String, String> file_map = new HashMap<String, String>();
                file_map.put("key", "image_1");
                // The file map pairs the form field key image_1 with the fixed local path written
                // in onActivityResult.
                file_map.put("file", "/sdcard/raltedex_image.jpg");
                file_array.add(file_map);
                JSONObject jsonObject = JSONReader.sendFile(getApplicationContext(), raltedexApp.getConfig()
                        .getProperty("server_url"), req.toString() , file_array);
                if (jsonObject != null) {
                    // user_avatar is read before return is checked. If the key is missing,
                    // getString throws and the result becomes STATE_ERROR.
                    String user_avatar = jsonObject.getString("user_avatar");
                    if (jsonObject.getInt("return") == 1) {
                            // The cached copy for the new avatar URL is removed, so screens that
                            // show it load it again.
                            ImageCache.deletDrawable(ModifyAvatar.this, user_avatar);
                            // All other stored fields are written back unchanged, and only the
                            // avatar URL is replaced.
                            raltedexApp.setUserInfo(raltedexApp.getUser_id(), raltedexApp.getUser_email(),
                                            raltedexApp.getUser_pwd(), raltedexApp.getUser_name(), user_avatar, 1);
                            resultStatus = STATE_FINISH;
                    } else {
                            error_message = jsonObject.getString("message");
                            resultStatus = STATE_FAIL;
                    }
                } else {
                    resultStatus = STATE_ERROR;
                }
            } catch (Exception e) {
                // This runs on the worker thread; onPostExecute also cancels the dialog, so it is
                // dismissed in either case.
                if (dialog != null) {
                    dialog.cancel();
                }
                resultStatus = STATE_ERROR;
            }
            return resultStatus;
        }
        
        @Override
        protected void onPostExecute(Integer resultStatus) {
            try {
                    if (dialog != null) {
                            dialog.cancel();
                    }
                    // doInBackground always returns one of the three states, so this branch is
                    // taken only if a null status reaches this method.
                    if (resultStatus == null) {
                            Toast.makeText(getApplicationContext(), R.string.net_error, Toast.LENGTH_LONG).show();
                    } else {
                            switch (resultStatus) {
                            case STATE_ERROR:
                                    Toast.makeText(getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG).show();
                                    break;
                            case STATE_FINISH:
                                    Toast.makeText(getApplicationContext(), "头像上传成功", Toast.LENGTH_LONG).show();
                                    ModifyAvatar.this.finish();
                                    break;
                            case STATE_FAIL:
                                    // error_message is the outer field set in doInBackground from
                                    // the server's message on the FAIL path.
                                    Toast.makeText(getApplicationContext(), error_message, Toast.LENGTH_LONG).show();
                                    break;
                            default:
                                    break;
                            }
                    }
            } catch (Exception e) {
                    e.printStackTrace();
            }
        }
    }
}
