/*
 * Splash screen that starts the map engine, looks up the current address, loads startup settings
 * from the server and checks whether to offer an update before moving to HomeActivity. Two
 * handlers on the main looper steer the flow. mHandler takes message 1, sent by a one-second
 * timer, which starts the address lookup and the init request. It also takes 999 (go home) and any
 * other code (error dialog with retry or skip), while game_handler takes 888 (update prompt).
 * LoadVersionTask starts with the screen and ends by sending 888 or 999, so the move home follows
 * the version check, not the init request.
 */
package com.raltedex.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapActivity;
import com.raltedex.entity.FHashMap;
import com.raltedex.entity.Youhui;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.Comm;
import com.raltedex.utils.RaltedexMessage;
import com.raltedex.utils.ImageCache;
import com.raltedex.utils.JSONReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;

/**
 * 启动程序界面
 * 
 *
 */
public class InitActivity extends MapActivity {
	private RaltedexApplication raltedexApp;
	private int alpha = 255;
	private ImageView imageview;
	private int b;
	private Handler mHandler;
	private MKSearch mSearch;
	private static final String TAG = "Init";
	private boolean allow_load;
	private Handler game_handler;
	private boolean loading;
	private Dialog tipDialog = null;

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Window features have to be requested before any content is set, so this comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.init);
		raltedexApp = (RaltedexApplication) getApplication();
		// Bound to the main looper so that worker threads, such as the one running initApp, can
		// post here while dialogs and activity switches still run on the UI thread.
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				Log.i("version", "Handler_1");
				if (msg.what == 999) {
					Log.i("version", "Handler_2");
					Intent intent = new Intent(InitActivity.this,
							HomeActivity.class);
					startActivity(intent);
					finish();
				} else if (msg.what == 1) {
					// The map API takes coordinates in microdegrees, so a latitude of 29.56
					// becomes 29560000, and the int cast drops any fraction that remains.
					GeoPoint gp = new GeoPoint((int) (raltedexApp.latitude * 1E6),
							(int) (raltedexApp.longitude * 1E6));
					mSearch.reverseGeocode(gp);
					initAppInBackground();
				} else {
					// Any other code lands here, such as the -1 that initApp sends when its
					// request fails.
					Log.i("version", "Handler_3");
					AlertDialog.Builder builder = new AlertDialog.Builder(
							InitActivity.this);
					builder.setTitle("警告");
					builder.setMessage(R.string.net_error);
					builder.setPositiveButton("重试",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// Retry runs the init request again on a fresh worker thread,
									// and another failure brings this dialog back.
									initAppInBackground();
								}
							});
					builder.setNegativeButton("忽略",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									Intent intent = new Intent(
											InitActivity.this,
											HomeActivity.class);
									startActivity(intent);
									InitActivity.this.finish();
								}
							});
					Dialog dialog = builder.create();
					dialog.show();
				}
			}
		};

		allow_load = false;
		loading = false;
		game_handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 888) {
					if (raltedexApp.isNeedUpdate() && raltedexApp.isUpdateTip()) {
						// Skips the prompt while one is already showing, so a repeated 888 does
						// not stack dialogs.
						if (tipDialog == null || !tipDialog.isShowing()) {
							allow_load = false;

							tipDialog = new RaltedexMessage(InitActivity.this)
									.confirm("提示", "有新版本，是否需要立即升级？",
											confirmListener, cancelListener);
						}
					}
				} else if (!loading) {

				}
			}
		};

		raltedexApp.BMapruning = true;
		raltedexApp.mBMapMan.start();
		super.initMapActivity(raltedexApp.mBMapMan);

		mSearch = new MKSearch();
		mSearch.init(raltedexApp.mBMapMan, new MKSearchListener() {
			// 在此处理百度返回的信息
			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
				// A nonzero error code or a missing address leaves the previous curAddr in place.
				if (error != 0) {
					return;
				}
				if (res != null && res.strAddr != null) {
					raltedexApp.curAddr = res.strAddr;
				}
			}

			@Override
			public void onGetDrivingRouteResult(
					MKDrivingRouteResult arg0, int arg1) {
			}

			@Override
			public void onGetPoiResult(MKPoiResult arg0,
					int arg1, int arg2) {
			}

			@Override
			public void onGetTransitRouteResult(
					MKTransitRouteResult arg0, int arg1) {
			}

			@Override
			public void onGetWalkingRouteResult(
					MKWalkingRouteResult arg0, int arg1) {
			}
		});

		// Delays the address lookup and init request by one second; if the sleep is interrupted,
		// message 1 is never sent and neither step runs.
		new Thread() {
			@Override
			public void run() {
				try {
					sleep(1000);
					mHandler.sendEmptyMessage(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				super.run();
			}
		}.start();

		// Runs alongside the timer above, and only its completion decides whether the user goes
		// home or sees the update prompt.
		new LoadVersionTask().execute();
	}

	private void initAppInBackground() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Each call starts a new thread, so prepare() never runs twice on one thread,
				// which would throw.
				Looper.prepare();
				initApp();
			}
		}).start();
	}

	/**
	 * 初始化调用的接口
	 */
	public void initApp() {
		JSONObject req = new JSONObject();
		try {
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			telephonyManager.getDeviceId();
			// The request is {"act":"init"} sent to the configured server_url. A null response
			// changes nothing and shows no error; only a thrown exception is reported, through
			// message -1.
			req.put("act", "init");
			JSONObject jsonObject = JSONReader.readJSON(
					getApplicationContext(),
					raltedexApp.getConfig().getProperty("server_url"),
					req.toString(), true);
			if (jsonObject != null) {
				raltedexApp.getSysCfg().setJSON(jsonObject);
				raltedexApp.setCurCatalogId(raltedexApp.getSysCfg().getCatalog_id());
				raltedexApp.setCurCityId(raltedexApp.getSysCfg().getCity_id());
				raltedexApp.setAboutInfo(jsonObject.getString("about_info"));
				// The advert block is optional: any failure building it or loading its logo is
				// swallowed, and the rest of the response stays applied.
				try {
					Youhui advYouhui = new Youhui(
							jsonObject.getJSONObject("adv_youhui"));
					raltedexApp.setAdvYouhui(advYouhui);
					raltedexApp.setAdvYouhuiDrawable(ImageCache.loadDrawable(this,
							advYouhui.getLogo_1()));
				} catch (Exception e) {
				}
				if (jsonObject.has("newslist")) {
					List<FHashMap> siteNewsList = JSONReader
							.jsonToList(jsonObject.getJSONArray("newslist"));
					// Clearing and refilling keeps the same shared list object that other screens
					// copy from; it is replaced only when the key is present.
					raltedexApp.getRaltedexNewsList().clear();
					raltedexApp.getRaltedexNewsList().addAll(siteNewsList);
				}
			}
		} catch (Exception e) {
			// Any exception ends here, including a missing about_info key, and makes mHandler show
			// the retry dialog.
			Message msg = mHandler.obtainMessage();
			msg.what = -1;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Yes on the update prompt starts the download, and in this class the switch home then happens
	 * only from the download's abort button.
	 */
	private DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			new DownUpdateFile().execute();
		}
	};
	/**
	 * Declining sends 999, so startup goes on to HomeActivity without updating.
	 */
	private DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			allow_load = true;
			dialog.dismiss();
			Message msg = mHandler.obtainMessage();
			msg.what = 999;
			mHandler.sendMessage(msg);
		}
	};

	/*
	 * 建立一个下载更新的子线程
	 */
	protected class DownUpdateFile extends AsyncTask<String, Integer, Integer> {

		private static final int STATE_ERROR = 0;
		private static final int STATE_FINISH = 1;
		private static final int STATE_BACK = 2;
		/**
		 * The download target in the app cache directory; doInBackground sets it and onPostExecute
		 * opens it.
		 */
		private File installFile;
		private Dialog dialog;
		private List<FHashMap> regionlist;
		private String downloadFile;
		/**
		 * Kept as fields so the abort button on the UI thread can close them while the download is
		 * still reading.
		 */
		private HttpURLConnection conn;
		private InputStream is;
		private FileOutputStream fos;
		private ProgressDialog mypDialog;

		@Override
		protected void onPreExecute() {
			downloadFile = raltedexApp.getUpdateFile();
			mypDialog = new ProgressDialog(InitActivity.this);
			mypDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mypDialog.setTitle("系统升级");
			mypDialog.setMessage("正在下载升级文件");
			// The bar's maximum is the file size the server reported, and onProgressUpdate adds
			// 256 for each chunk read.
			mypDialog.setMax(raltedexApp.getUpdateFileSize());
			mypDialog.setProgress(0);
			mypDialog.setIndeterminate(false);
			mypDialog.setCancelable(false);
			mypDialog.setButton("终止下载", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Cancels the task, then closes the connection and streams to end a blocking
					// read; exceptions, for example from streams not yet opened, are ignored.
					cancel(true);
					try {
						conn.disconnect();
						is.close();
						fos.close();
					} catch (Exception e) {

					}
					dialog.dismiss();
					mHandler.sendEmptyMessage(999);
				}
			});
			mypDialog.show();
		}

		@Override
		protected Integer doInBackground(String... params) {
			File tmpFile = new File("//sdcard//raltedex");
			if (!tmpFile.exists()) {
				tmpFile.mkdir();
			}
			installFile = new File(getCacheDir(), "updata.apk");
			try {
				URL url = new URL(downloadFile);
				try {
					conn = (HttpURLConnection) url.openConnection();
					is = conn.getInputStream();
					fos = new FileOutputStream(installFile);
					byte[] buf = new byte[256];
					conn.connect();
					if (conn.getResponseCode() >= 400) {
						Toast.makeText(InitActivity.this, "连接超时",
								Toast.LENGTH_SHORT).show();
					} else {
						int counter = 1;
						// Copies in 256-byte chunks until read returns -1 at end of stream, or 0;
						// counter goes to publishProgress, but onProgressUpdate does not use its
						// value.
						while (is != null) {
							int numRead = is.read(buf);
							if (numRead <= 0) {
								break;
							} else {
								fos.write(buf, 0, numRead);
								publishProgress(counter);
							}
							counter++;
						}
					}
					conn.disconnect();
					fos.close();
					is.close();
					// Makes the file readable by all users so the system installer, running as
					// another app, can open it from this app's private cache.
					installFile.setReadable(true, false);
					// A package not signed like the running app is deleted and counted as a
					// failure, so only a matching build is offered for install.
					if (!Comm.hasSameSignature(InitActivity.this, installFile)) {
						installFile.delete();
						return STATE_ERROR;
					}
					return STATE_FINISH;
				} catch (IOException e) {
					e.printStackTrace();
					return STATE_ERROR;
				}
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
				return STATE_ERROR;
			}

		}

		public void onProgressUpdate(Integer... progress) {
			// Adds the whole buffer size for each chunk even when a read returned fewer bytes, so
			// four chunks add 1024.
			int incr = 256;
			mypDialog.incrementProgressBy(incr);
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				mypDialog.dismiss();
				if (result == STATE_FINISH || result == STATE_BACK) {
					Toast.makeText(getApplicationContext(), "下载成功!",
							Toast.LENGTH_LONG).show();
					openFile(installFile);
				} else {
					new RaltedexMessage(InitActivity.this).alert("下载失败", "下载失败");
				}

			} catch (Exception e) {
			}
		}

		/**
		 * 打开更新的文件
		 * 
		 * @param file
		 */
		private void openFile(File file) {
			Log.e("OpenFile", file.getName());
			Intent intent = new Intent();
			// NEW_TASK lets the installer start as a task of its own.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			startActivity(intent);
		}

	}

	/**
	 * 版本更新的类
	 * 
	 *
	 */
	class LoadVersionTask extends AsyncTask<String, Void, Integer> {
		private String filesize;
		private static final int STATE_ERROR = 0;
		private static final int STATE_FINISH = 1;
		private JSONObject jsonObject;
		private int version;
		private String filename;

		@Override
		protected Integer doInBackground(String... params) {
			Log.i("version", "doInBackground_1");
			JSONObject req = new JSONObject();
			try {
				req.put("act", "version");

				jsonObject = JSONReader.readJSON(getApplicationContext(),
						raltedexApp.getConfig().getProperty("server_url"),
						req.toString(), true);
				Log.i("version", "doInBackground_2");
				if (jsonObject == null) {
					Log.i("version", "doInBackground_2_1");
					return STATE_ERROR;
				} else {
					// serverVersion and filename are optional and stay 0 and null when absent, but
					// a missing filesize makes getString throw, and the task then reports an
					// error.
					if (!jsonObject.isNull("serverVersion")) {
						version = jsonObject.getInt("serverVersion");
					}
					if (!jsonObject.isNull("filename")) {
						filename = jsonObject.getString("filename");
					}

					filesize = jsonObject.getString("filesize");
					return STATE_FINISH;
				}
			} catch (Exception e) {
				Log.i("version", "doInBackground_3");
				e.printStackTrace();

				return STATE_ERROR;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				Log.i("version", "onPostExecute_1");
				if (result == null) {
					Log.i("version", "onPostExecute_2");
					Toast.makeText(getApplicationContext(), R.string.net_error,
							Toast.LENGTH_LONG).show();
				} else {
					switch (result) {
					case STATE_ERROR:
						Log.i("version", "onPostExecute_2_3");
						Toast.makeText(getApplicationContext(), "处理过程发生错误!",
								Toast.LENGTH_LONG).show();
						break;
					case STATE_FINISH:
						Log.i("version", "onPostExecute_1_2");
						if (!raltedexApp.isUpdateTip()
								|| !jsonObject.has("serverVersion")) {

							Log.i("version", "onPostExecute_1_2_2");
						} else {
							Log.i("version", "onPostExecute_1_2_1");
							if (jsonObject.has("serverVersion")
									&& jsonObject.has("filename")
									&& jsonObject.has("filesize")) {
								Log.i("version", "onPostExecute_3");
								if (jsonObject.has("serverVersion")
										&& jsonObject.has("filename")
										&& jsonObject.has("filesize")) {
									// An update is offered only when the update tip is on,
									// filesize is neither "false" nor zero, serverVersion is above
									// system_version and filename (the download URL) is longer
									// than 20 characters. Example: system_version 5, serverVersion
									// 6, filesize "2048000" and a full URL set the update fields
									// with size 2048000. A filesize that is not a number throws
									// and is caught below.
									if (!"false".equals(filesize)) {
										// 比较版本号
										int currentVersion = Integer
												.valueOf(raltedexApp
														.getConfig()
														.getProperty(
																"system_version"));
										Log.i("version", "onPostExecute_4");
										if (Integer.valueOf(filesize) > 0
												&& version > currentVersion) {
											if (filename != null
													&& filename.length() > 20) {
												raltedexApp.setNeedUpdate(true);
												raltedexApp.setUpdateFile(filename);
												raltedexApp.setUpdateFileSize(Integer
														.valueOf(filesize));
											}
										}
									}
								} else {
									Log.i("version", "onPostExecute_1_2_3");
								}

							} else {
								Log.i("version", "onPostExecute_1_2_3");
							}
						}
						Log.i("version", "onPostExecute_1_3");
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			Log.i("version", "onPostExecute_3_3");
			// The routing below runs after the try even when parsing threw, so startup always goes
			// on: 888 for the update prompt, otherwise 999 straight to HomeActivity.
			loading = false;
			if (raltedexApp.isNeedUpdate()) {
				Message message2 = new Message();
				message2.what = 888;
				game_handler.sendMessage(message2);
			} else {
				Message message2 = new Message();
				message2.what = 999;
				mHandler.sendMessage(message2);
			}

		}
	}

}
