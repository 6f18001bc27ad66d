/*
 * Shared base screen for the app's activities. On creation it registers each screen with
 * MyActivityManager, hides the title bar and caches the application object and cache directory. On
 * start, once MainActivity has set the timer flag, two process-wide timers begin posting messages
 * to a main-thread handler: an hourly version check and a ten-minute reminder-count fetch. A newer
 * server version makes the handler ask the user to upgrade. Accepting runs DownUpdateFile, which
 * downloads the package into the cache, checks its signature and hands it to the system installer.
 * The back key and onDestroy change behaviour depending on the concrete subclass's simple name.
 */
package com.raltedex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.raltedex.entity.FHashMap;
import com.raltedex.utils.Comm;
import com.raltedex.utils.RaltedexMessage;
import com.raltedex.utils.JSONReader;
import com.raltedex.utils.MyActivityManager;
import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 应用基类
 * 
 */
public class BaseActivity extends Activity
{
	/**
	 * Holds the runtime class name of the subclass, not BaseActivity. Splitting it on dots gives
	 * the simple name, for example "com.raltedex.activity.HomeActivity" becomes "HomeActivity",
	 * and that name drives the per-screen branches below.
	 */
	private final String TAG = getClass().getName();
	private Bundle extras;
	protected Context mContext = null;
	protected String cacheDir;
	protected AsyncTask currentTask;
	public RaltedexApplication raltedexApp;
	/**
	 * Static, so across all activity instances in the process the two timers are scheduled at most
	 * once while this stays true.
	 */
	private static boolean is_run = false;
	/**
	 * The timers and handler are static and are replaced on every onStart. The running timer tasks
	 * read the handler field when they fire, so their messages go to whichever activity started
	 * most recently.
	 */
	private static Timer remindTimer;
	private static Timer timer;
	private static Handler handler;
	/**
	 * Values for Message.what; the timer tasks send the literals 1 and 2, which must stay equal to
	 * these.
	 */
	private final int REMIND_NOTIFY = 1;
	private final int UPDATE_NOTIFY = 2;
	private Dialog tipDialog = null;

	/**
	 * Clears the update flag first so later UPDATE_NOTIFY messages do not prompt again, then
	 * starts the download.
	 */
	private OnClickListener confirmListener = new OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			raltedexApp.setUpdateTip(false);
			dialog.dismiss();
			new DownUpdateFile().execute();
		}
	};

	/**
	 * Declining also clears the flag, so the prompt is suppressed until MainActivity is created
	 * again and sets it back to true.
	 */
	private OnClickListener cancelListener = new OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			raltedexApp.setUpdateTip(false);
			dialog.dismiss();
		}
	};

	@Override
	public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent)
	{
		// Only the back key is intercepted; every other key, and back on screens not listed here,
		// falls through to the superclass.
		if (paramInt == KeyEvent.KEYCODE_BACK)
		{
			String[] classNameStrings = TAG.split("[.]");
			String className = classNameStrings[classNameStrings.length - 1];
			if (className.equals("HomeActivity"))
			{
				OnClickListener listener = new OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// On confirmation the shopping cart is emptied before every registered
						// activity is removed through the manager.
						raltedexApp.getCartList().clear();
						MyActivityManager.getActivityManage().removeAllActivity();
					}
				};
				new RaltedexMessage(this).confirm("警告", "确定退出系统吗？", listener, null);
				// Returns without calling super, so the default back handling is skipped and the
				// screen stays open until the user confirms.
				return false;
			}
			if (className.equals("MainActivity") || className.equals("PersonCenter2") || className.equals("FollowActivity") || className.equals("MineActivity")
					|| className.equals("ShopCartActivity"))
			{
				this.finish();
				return false;
			}
		}

		return super.onKeyDown(paramInt, paramKeyEvent);

	}

	private void baseInit()
	{
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		MobclickAgent.onError(this);

		mContext = getApplicationContext();
		MyActivityManager.getActivityManage().addActivity(BaseActivity.this);
		// Must come before any setContentView call, which is why subclasses call super.onCreate
		// before setting their layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		raltedexApp = (RaltedexApplication) getApplication();
		cacheDir = getCacheDir().getAbsolutePath();

		String[] classNameStrings = TAG.split("[.]");
		// Only MainActivity turns on the update prompt and the timer flag. onStart checks the
		// timer flag before scheduling anything.
		if (classNameStrings[classNameStrings.length - 1].equals("MainActivity"))
		{
			raltedexApp.setUpdateTip(true);
			raltedexApp.setStartTimer(true);
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// New Timer objects are made on every start even when is_run keeps them from being
		// scheduled.
		remindTimer = new Timer();
		timer = new Timer();

		// Bound to the main looper so dialogs can be shown from messages that the timer threads
		// post.
		handler = new Handler(getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				if (msg.what == UPDATE_NOTIFY)
				{
					if (raltedexApp.isUpdateTip())
					{
						// Avoids stacking a second confirm dialog while one is still showing.
						if (tipDialog == null || !tipDialog.isShowing())
						{
							tipDialog = new RaltedexMessage(BaseActivity.this).confirm("提示", "有新版本，是否需要立即升级？", confirmListener, cancelListener);
						}
					}
				}

				if (msg.what == REMIND_NOTIFY)
				{
					// The network request runs on its own thread because handleMessage executes on
					// the main thread.
					new Thread()
					{
						public void run()
						{
							int count = 0;
							JSONObject req = new JSONObject();
							try
							{
								req.put("act", "getnewyouhui");
								req.put("city_id", raltedexApp.getCurCityId());
								req.put("email", raltedexApp.getUser_name());
								req.put("pwd", raltedexApp.getUser_pwd());
								String last_check_time = raltedexApp.getConfig().getProperty("last_check_time");
								req.put("last_check_time", last_check_time);
								// The request carries the user's credentials and the stored
								// last_check_time. The server's "count" becomes the reminder
								// count, and any exception resets it to 0.
								JSONObject jsonObject = JSONReader.readJSON(getApplicationContext(), raltedexApp.getConfig().getProperty("server_url"), req.toString(), true);
								if (jsonObject != null)
								{
									count = jsonObject.getInt("count");
									raltedexApp.setRemindCount(count);
								}
							} catch (Exception e)
							{
								raltedexApp.setRemindCount(0);
							}
						}
					}.start();
				}
			}
		};

		if (!is_run)
		{
			// Sets is_run before scheduling, so a later onStart in any activity skips this block.
			if (raltedexApp.isStartTimer())
			{
				is_run = true;
				// The version check runs immediately, then every hour (1 × 60 × 60 × 1000 =
				// 3,600,000 ms).
				timer.schedule(new TimerTask()
				{
					@Override
					public void run()
					{
						float serverVersion;
						int hasfile;
						float currentVersion;
						JSONObject req = new JSONObject();

						try
						{
							req.put("act", "version");
							JSONObject versionObject = JSONReader.readJSON(getApplicationContext(), raltedexApp.getConfig().getProperty("server_url"), req.toString());

							// Both keys must be present. Versions are compared as floats, so a
							// server "2.1" against a configured "2.0" with hasfile "1" stores
							// filename and filesize and posts UPDATE_NOTIFY.
							if (versionObject.has("serverVersion") && versionObject.has("hasfile"))
							{
								serverVersion = Float.valueOf(versionObject.getString("serverVersion"));
								hasfile = Integer.valueOf(versionObject.getString("hasfile"));
								currentVersion = Float.valueOf(raltedexApp.getConfig().getProperty("current_version"));

								if (hasfile == 1 && serverVersion > currentVersion)
								{
									raltedexApp.isUpdateTip();
									raltedexApp.setUpdateFile(versionObject.getString("filename"));
									raltedexApp.setUpdateFileSize(Integer.parseInt(versionObject.getString("filesize")));
									Message message = new Message();
									message.what = 2;
									handler.sendMessage(message);
								}
							}
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}, 0, 1 * 60 * 60 * 1000);
				// The reminder tick also fires at once, then every ten minutes (600,000 ms), and
				// only posts a message; the fetch happens in the handler.
				remindTimer.schedule(new TimerTask()
				{
					@Override
					public void run()
					{
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					}
				}, 0, 10 * 60 * 1000);
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStop()
	{

		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		String[] classNameStrings = TAG.split("[.]");
		// Leaving HomeActivity turns off both flags, so no update prompt is shown afterwards.
		if (classNameStrings[classNameStrings.length - 1].equals("HomeActivity"))
		{
			raltedexApp.setUpdateTip(false);
			raltedexApp.setStartTimer(false);
		}

		try
		{
			// When no task was recorded, currentTask is null and the resulting exception is
			// swallowed.
			currentTask.cancel(true);
		} catch (Exception e)
		{

		}
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
	}

	@Override
	protected void onNewIntent(Intent paramIntent)
	{
		super.onNewIntent(paramIntent);
		// A reused activity that receives a new intent is pushed to the manager again.
		MyActivityManager.getActivityManage().pushActivity(BaseActivity.this);
	}

	protected void handleException(Exception e)
	{

	}

	/**
	 * 下载升级文件
	 */
	protected class DownUpdateFile extends AsyncTask<String, Integer, Integer>
	{
		/**
		 * doInBackground only ever returns STATE_ERROR or STATE_FINISH. STATE_BACK shares the
		 * finish branch in onPostExecute.
		 */
		private static final int STATE_ERROR = 0;
		private static final int STATE_FINISH = 1;
		private static final int STATE_BACK = 2;

		private List<FHashMap> regionlist;
		private Dialog dialog;
		private ProgressDialog mypDialog;
		private HttpURLConnection conn;
		private FileOutputStream fos;
		private InputStream is;
		private File installFile;
		private String downloadFile;

		@Override
		protected void onPreExecute()
		{
			// The URL and size come from the application object, set by the hourly version check.
			// The size becomes the progress bar maximum.
			downloadFile = raltedexApp.getUpdateFile();

			mypDialog = new ProgressDialog(BaseActivity.this);
			// 设置进度条风格，风格为长形
			mypDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// 设置ProgressDialog 标题
			mypDialog.setTitle("系统升级");
			// 设置ProgressDialog 提示信息
			mypDialog.setMessage("正在下载升级文件");
			// 设置ProgressDialog 进度条进度
			mypDialog.setMax(raltedexApp.getUpdateFileSize());
			// 设置ProgressDialog 的进度条是否不明确
			mypDialog.setProgress(0);
			mypDialog.setIndeterminate(false);
			// 设置ProgressDialog 是否可以按退回键取消
			mypDialog.setCancelable(false);
			// 终止下载按钮
			mypDialog.setButton("终止下载", new OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Cancels the task, then closes the connection and streams. Any exception,
					// such as one from a field not yet assigned, is ignored.
					DownUpdateFile.this.cancel(true);
					try
					{
						conn.disconnect();
						is.close();
						fos.close();
					} catch (Exception e)
					{
					}

					dialog.dismiss();
				}
			});
			mypDialog.show();
		}

		protected Integer doInBackground(String... params)
		{
			File tmpFile = new File("//sdcard//raltedex");
			if (!tmpFile.exists())
			{
				tmpFile.mkdir();
			}
			int state;
			// 创建文件
			installFile = new File(cacheDir, "updata.apk");

			// The package goes to the app's cache directory as "updata.apk" and overwrites any
			// earlier download.
			URL addUrl = null;
			try
			{
				addUrl = new URL(downloadFile);
				try
				{
					conn = (HttpURLConnection) addUrl.openConnection();
					is = conn.getInputStream();
					fos = new FileOutputStream(installFile);
					byte[] buf = new byte[256];
					int numRead;
					conn.connect();

					// A response code of 400 or more skips the copy loop but still reaches the
					// STATE_FINISH assignment below.
					if (conn.getResponseCode() >= 400)
					{
						Toast.makeText(BaseActivity.this, "连接超时", Toast.LENGTH_SHORT).show();
					} else
					{
						int counter = 1;
						while (is != null)
						{
							// Copies in 256-byte chunks until read returns 0 or -1, publishing
							// progress once per chunk written.
							numRead = is.read(buf);
							if (numRead <= 0)
							{
								break;
							} else
							{
								fos.write(buf, 0, numRead);
								publishProgress(counter);
								counter++;
							}
						}
					}

					conn.disconnect();
					fos.close();
					is.close();
					// Makes the file readable by every user, so the system installer can open it
					// from the app's private cache.
					installFile.setReadable(true, false);
					state = STATE_FINISH;
				} catch (IOException e)
				{
					e.printStackTrace();
					state = STATE_ERROR;
				}
			} catch (MalformedURLException e)
			{
				e.printStackTrace();
				state = STATE_ERROR;
			}

			return state;
		}

		public void onProgressUpdate(Integer... progress)
		{
			// Adds one full buffer length per published chunk, whatever number of bytes that chunk
			// actually held.
			mypDialog.incrementProgressBy(256);
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			try
			{
				mypDialog.dismiss();
				switch (result)
				{
				case STATE_FINISH:
				case STATE_BACK:
					// The package is opened only when Comm reports the same signature as the
					// running app. Otherwise the user sees the failure alert.
					if (!Comm.hasSameSignature(BaseActivity.this, installFile))
					{
						new RaltedexMessage(BaseActivity.this).alert("下载失败", "下载失败");
						break;
					}
					Toast.makeText(getApplicationContext(), "下载成功!", Toast.LENGTH_LONG).show();
					openFile(installFile);
					break;
				default:
					new RaltedexMessage(BaseActivity.this).alert("下载失败", "下载失败");
					break;
				}
			} catch (Exception e)
			{

			}
		}

		private void openFile(File file)
		{
			Log.e("OpenFile", file.getName());
			Intent intent = new Intent();
			// NEW_TASK lets the installer start as its own task; the intent carries the package
			// MIME type on a file URI.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			String type = "application/vnd.android.package-archive";
			intent.setDataAndType(Uri.fromFile(file), type);
			startActivity(intent);
		}
	}
}
