/*
 * Static helpers for logging at info level, showing a one-button alert and opening a progress
 * dialog.
 */
package com.raltedex.alipay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

public class BaseHelper {

	public static void log(String tag, String info) {
		// Null info is logged as an empty string.
		Log.i(tag, info == null ? "" : info);
	}

	public static void showDialog(Activity a, String title, String text, int icon) {
		// Returns without showing anything for a null or finishing activity.
		if (a == null || a.isFinishing()) {
			return;
		}
		new AlertDialog.Builder(a)
				.setIcon(icon)
				.setTitle(title)
				.setMessage(text)
				.setPositiveButton("确定", null)
				.show();
	}

	public static ProgressDialog showProgress(Context c, CharSequence title, CharSequence msg,
			boolean indeterminate, boolean cancelable) {
		return ProgressDialog.show(c, title, msg, indeterminate, cancelable);
	}
}
