/*
 * Once a client binds, this service periodically asks a server whether a newer system version
 * exists and records the answer in the shared application object. Binding creates a Timer and a
 * background HandlerThread. The timer task only posts an empty message, so the handler runs the
 * network requests on the handler thread rather than on the timer thread. The handler reads config
 * properties and the system URL from the application, and writes the need-update flag, file name
 * and file size back to it.
 */
package com.raltedex.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;

import com.raltedex.activity.RaltedexApplication;
import com.raltedex.utils.JSONReader;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class TimerService extends Service {
	private static final String TAG = "TimerService";

	public class MyBinder extends Binder {
		public TimerService getService() {
			return TimerService.this;
		}
	}

	private RaltedexApplication raltedexApp;
	private Timer timer;
	private Handler timerHandler;

	/**
	 * Multiplied by 1000 when scheduling, so 3600 gives 3,600,000 ms: one hour between checks, and
	 * the first check also comes one hour after binding.
	 */
	private static final int TIMER_SPAN = 3600; // 间隔时间，单位秒

	@Override
	public IBinder onBind(Intent intent) {
		// Setup happens in onBind, so the timer starts only once a client binds, and each call to
		// onBind builds its own Timer and HandlerThread.
		raltedexApp = (RaltedexApplication) this.getApplication();

		timer = new Timer();

		HandlerThread handlerThread = new HandlerThread(TAG);
		handlerThread.start();
		timerHandler = new Handler(handlerThread.getLooper()) {

			@Override
			public void handleMessage(Message msg) {

				// 向服务器请求SystemVersion
				JSONObject req = new JSONObject();
				JSONObject jsonObject = null;
				String raltedexSysVersion = "";
				int localRaltedexSysVersion = 0;
				int localUserVersion = 0;
				int raltedexSysVersion_ = 0;
				int indexVersion = 0;
				try {
					req.put("act", "checkversion");
					req.put("systemid", raltedexApp.getConfig().getProperty("system_id"));
					req.put("dev_type", raltedexApp.getConfig().getProperty("dev_type"));
					req.put("soft_type", raltedexApp.getConfig().getProperty("soft_type"));
					req.put("domain", raltedexApp.getConfig().getProperty("domain"));
					jsonObject = JSONReader.readJSON(getApplicationContext(), raltedexApp.getSystem_url(), req.toString());
					raltedexSysVersion = jsonObject.getString("systemVersion");
					localRaltedexSysVersion = Integer.valueOf(raltedexApp.getConfig().getProperty("system_version"));
					localUserVersion = Integer.valueOf(raltedexApp.getConfig().getProperty("user_version"));
					// 取systemVersion的前两段分别与本地版本比较
					String[] raltedexSysVerArr = raltedexSysVersion.split("[.]");
					raltedexSysVersion_ = Integer.valueOf(raltedexSysVerArr[0]);
					indexVersion = Integer.valueOf(raltedexSysVerArr[1]);

					// 判断是否需要提示用户升级
					int hasFile = Integer.valueOf(jsonObject.getString("hasfile"));
					// An update is considered only when the server reports a file (hasfile 1) and
					// at least one of the two segments is newer than the local value.
					if (hasFile == 1
							&& (raltedexSysVersion_ > localRaltedexSysVersion || indexVersion > localUserVersion)) {
						// 还需要向服务器请求version
						req.put("act", "version");
						// Reuses the same request with act replaced, but sends it to server_url
						// instead of the system URL used for the first request.
						JSONObject versionObject = JSONReader.readJSON(getApplicationContext(), raltedexApp.getConfig().getProperty(
								"server_url"), req.toString());
						String version_ = versionObject.getString("version");
						float _version = Float.parseFloat(version_);
						// The float is compared with the integer major segment, so "5.0" matches
						// major 5 while "5.1" does not and clears the flag.
						if (_version == raltedexSysVersion_) {
							raltedexApp.setNeedUpdate(true);
							raltedexApp.setUpdateFile(jsonObject.getString("filename"));
							raltedexApp.setUpdateFileSize(Integer.parseInt(jsonObject.getString("filesize")));
						} else {
							raltedexApp.setNeedUpdate(false);
						}
					} else {
						raltedexApp.setNeedUpdate(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		timer.schedule(new TimerTask() {

			@Override
			public void run() {

				// The message carries no data; the handler treats every message it receives as a
				// request to check.
				Message message = new Message();
				timerHandler.sendMessage(message);
			}
		}, 1000 * TIMER_SPAN, 1000 * TIMER_SPAN);

		return binder;
	}

	/**
	 * A field initializer runs when the service is constructed, so the binder already exists when
	 * onBind returns it.
	 */
	private IBinder binder = new MyBinder();

}
