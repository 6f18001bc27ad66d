/*
 * Lets the user supply a photo from the camera or the gallery, saves it in the background and then
 * opens SendYouhuiActivity. openYouhuiDialog starts the camera (request code 0) or the gallery
 * (request code 1). onActivityResult shows a loading dialog and hands off to saveFile or
 * selectFile. Each of those runs ImageGen.saveImageSet on a new thread and posts a "status" string
 * to a Handler, which closes the dialog. The fields carry state between these steps, so each must
 * be set before the step that reads it.
 */
package com.raltedex.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.raltedex.utils.RaltedexMessage;
import com.raltedex.utils.ImageGen;

import java.io.File;

public class SendYouhuiBaseActivity extends TabBaseActivity {
	private Dialog dialog;
	private Uri capture_uri;
	private Handler handler;
	private Bitmap selectBitmap;

	/**
	 * 显示 打折 dialog
	 */
	public void openYouhuiDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("随手拍身边的打折信息");
		CharSequence[] items = { "拍照上传", "上传手机中的照片" };
		// The item index decides the source: 0 opens the camera, 1 the gallery.
		builder.setItems(items, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					startCamera();
					break;

				case 1:
					startSelectPic();
					break;

				}

			}

		});

		builder.setNegativeButton("取    消", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}

		});

		// This is a local variable, so the dialog field stays free for the loading indicator set
		// in onActivityResult.
		Dialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 跳转到图库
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
	 * 启动照相机
	 */
	private void startCamera() {
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File out = new File(Environment.getExternalStorageDirectory(),
					"camera_temp.jpg");
			// Kept in a field because the camera writes to this file and saveFile reads it back
			// later by path.
			capture_uri = Uri.fromFile(out);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, capture_uri);
			startActivityForResult(intent, 0);
		} catch (Exception e) {
			// On failure the camera is not started and nothing is shown to the user.
			e.printStackTrace();
		}
	}

	/**
	 * 相机 或 图库 回调事件
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 相机
		if (requestCode == 0) {
			// RESULT_CANCELED is 0, so any other result code counts as a finished capture.
			if (resultCode != 0) {
				dialog = new RaltedexMessage(this).showLoading("正在保存拍摄的照片...");
				// 保存文件
				saveFile();
			}

		} else if (resultCode == RESULT_OK) {// 图库
			Uri uri = data.getData();

			Log.e("uri", uri.toString());
			ContentResolver cr = this.getContentResolver();
			try {
				// Decoded on the calling thread and stored in selectBitmap for the worker thread
				// in selectFile.
				selectBitmap = BitmapFactory.decodeStream(cr
						.openInputStream(uri));
				dialog = new RaltedexMessage(this).showLoading("正在准备发布的图片......");
				selectFile();
			} catch (Exception e) {
				Toast.makeText(this, "图片保存失败", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 图库选取 保存文件
	 */
	private void selectFile() {
		// Created before the thread starts, so the worker always has a handler to post to. It
		// binds to the thread that calls selectFile.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Relies on onActivityResult having assigned the loading dialog first.
				dialog.cancel();
				if (msg.getData().get("status").toString().equals("yes")) {
					// 只有在保存图片成功后才跳转
					Intent intent = new Intent();
					intent.setClass(SendYouhuiBaseActivity.this,
							SendYouhuiActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(SendYouhuiBaseActivity.this, "发送图片失败",
							Toast.LENGTH_LONG).show();
				}
			}
		};

		new Thread(new Runnable() {
			@Override
			public void run() {
				Bundle bd = new Bundle();
				Message msg = new Message();
				String status;
				try {
					// 保存原图及旋转90度，180度，270度的图片
					ImageGen.saveImageSet(selectBitmap);
					status = "yes";
					bd.putString("status", status);
					msg.setData(bd);
					handler.sendMessage(msg);
				} catch (Exception e) {
					status = "no";
					bd.putString("status", status);
					msg.setData(bd);
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * 相机拍照保存文件
	 */
	private void saveFile() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				dialog.cancel();
				if (msg.getData().get("status").toString().equals("yes")) {
					// 只有在保存图片成功后才跳转
					Intent intent = new Intent();
					intent.setClass(SendYouhuiBaseActivity.this,
							SendYouhuiActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(SendYouhuiBaseActivity.this, "图片保存失败",
							Toast.LENGTH_LONG).show();
				}
			}
		};

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Decoding runs on the worker thread. BitmapFactory.decodeFile returns null if the
				// file cannot be decoded.
				Bitmap bitmap = BitmapFactory.decodeFile(capture_uri.getPath());

				Bundle bd = new Bundle();
				Message msg = new Message();
				String status;
				try {
					// 保存原图及旋转90度，180度，270度的图片
					ImageGen.saveImageSet(bitmap);
					status = "yes";
					bd.putString("status", status);
					msg.setData(bd);
					handler.sendMessage(msg);
				} catch (Exception e) {
					status = "no";
					bd.putString("status", status);
					msg.setData(bd);
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * 设置tab_btm_index
	 * 
	 * @param tab_btn_index
	 *            -索引
	 */
	public void setTab_btm_index(int tab_btn_index) {
		// Assigned before initToolBar so the inherited field holds the new index when the toolbar
		// is rebuilt.
		this.tab_btn_index = tab_btn_index;
		super.initToolBar();
	}
}
