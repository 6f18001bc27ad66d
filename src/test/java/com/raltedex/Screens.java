package com.raltedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltedex.activity.RaltedexApplication;
import com.raltedex.server.Backend;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** What the tests share: the backend stand-in, opening screens as the app does, waiting. */
public class Screens {
	public static RaltedexApplication app() {
		return (RaltedexApplication) RuntimeEnvironment.getApplication();
	}

	/** Logs in the stand-in's user uid, as a login answer leaves the application. */
	public static void login(int uid) {
		JSONObject user = Backend.data.find("users", "uid", uid);
		app().setUserInfo(uid, user.optString("email"), user.optString("pwd"), user.optString("user_name"),
				Backend.HOST + user.optString("user_avatar"), user.optInt("is_account"));
	}

	/** The app's AsyncTasks, held until waitFor runs them. */
	static final List<Runnable> held = Collections.synchronizedList(new ArrayList<Runnable>());

	/**
	 * The backend stand-in, up and with the state of its data file. The app's AsyncTasks are held
	 * from now on and run by waitFor while the main looper waits: the app's lists fill their
	 * adapters in the background, which a layout pass in between would find changed. The phone's
	 * storage, /sdcard, is there as on a device.
	 */
	public static void backend() throws Exception {
		Backend.start();
		new File("/sdcard").mkdirs();
		held.clear();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
	}

	/** The launcher's intent, as the host builds it from the manifest. */
	public static Intent launcher() {
		return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) throws Exception {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static Intent intent(Class<?> screen) {
		return new Intent(app(), screen);
	}

	public static <T extends Activity> T open(Class<T> screen) throws Exception {
		return open(intent(screen));
	}

	/** The intent of the screen that activity starts next, once it has started one. */
	public static Intent started(Activity activity) throws Exception {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Opens the screen that activity starts next, once it has started one. */
	public static <T extends Activity> T next(Activity activity) throws Exception {
		return open(started(activity));
	}

	/** Runs the main looper, and lets the app's threads work, until done holds (at most 15 s). */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			while (!held.isEmpty()) {
				Thread task = new Thread(held.remove(0));
				task.start();
				task.join();
				shadowOf(Looper.getMainLooper()).idle();
			}
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	public static void waitForToast(String text) throws Exception {
		try {
			waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		} catch (AssertionError e) {
			assertEquals(text, ShadowToast.getTextOfLatestToast());
		}
	}

	/** Runs action, which asks the stopped backend: the loading dialog it shows closes and the toast, if any, shows. */
	public static <T> T failsAndCloses(Callable<T> action, String toast) throws Exception {
		ShadowToast.reset();
		ShadowDialog.reset();
		T result = action.call();
		Dialog loading = ShadowDialog.getLatestDialog();
		if (toast != null) {
			waitForToast(toast);
		}
		if (loading != null) {
			try {
				waitFor(() -> !loading.isShowing());
			} catch (AssertionError e) {
				assertFalse(((ContextWrapper) loading.getContext()).getBaseContext() + " keeps its loading dialog", loading.isShowing());
			}
		}
		return result;
	}

	/**
	 * Opens the screen, with emoticon pictures new to the app, until it shows text: the pictures
	 * are fetched (the connection asks the proxy selector on its own thread), never on the main thread.
	 */
	public static Activity showsEmoticonsFetchedInTheBackground(Intent screen, String text) throws Exception {
		JSONArray expres = Backend.data.list("expres");
		for (int i = 0; i < expres.length(); i++) {
			expres.getJSONObject(i).put("value", "/img/expres_" + System.nanoTime() + ".png");
		}
		List<Boolean> onMainThread = new CopyOnWriteArrayList<Boolean>();
		ProxySelector selector = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				if (uri.getPath().startsWith("/img/expres_")) {
					onMainThread.add(Looper.getMainLooper().isCurrentThread());
				}
				return Collections.singletonList(Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			Activity activity = open(screen);
			waitForText(activity, text);
			assertTrue(screen.getComponent().getShortClassName() + " fetched on the main thread: " + onMainThread,
					onMainThread.contains(false) && !onMainThread.contains(true));
			return activity;
		} finally {
			ProxySelector.setDefault(selector);
		}
	}

	public static void waitForText(Activity activity, String text) throws Exception {
		waitFor(() -> texts(activity).contains(text));
	}

	public static String texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** The texts of the shown views below view, one a line. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out.toString();
	}
}
