/*
 * Wraps the AlertDialog and ProgressDialog builders around one Context, so a caller can show a
 * message, a confirm prompt, a custom-view form or a blocking spinner in one call, each shown at
 * once.
 */
package com.raltedex.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 提示框
 */
public class RaltedexMessage {
	private Context context;

	public RaltedexMessage(Context context) {
		this.context = context;
	}

	public void alert(String title, String msg) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton("确定", null).show();
	}

	public Dialog confirm(String title, String msg,
			DialogInterface.OnClickListener ok,
			DialogInterface.OnClickListener cancel) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton("确定", ok).setNegativeButton("取消", cancel)
				.show();
	}

	/**
	 * 显示自定义视图，确定按钮不自动关闭对话框，由ok关闭
	 */
	public void showView(String title, View view,
			final DialogInterface.OnClickListener ok,
			DialogInterface.OnClickListener cancel) {
		final AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(title).setView(view).setPositiveButton("确定", null)
				.setNegativeButton("取消", cancel).show();
		// The buttons exist only after show(), so this must follow it. Replacing the button's own
		// click listener skips the builder's auto-dismiss, so the dialog stays open until ok
		// dismisses it.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ok.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					}
				});
	}

	public Dialog showLoading(String msg) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		dialog.setIndeterminate(true);
		// Back and outside taps cannot close it, so the caller must dismiss the returned dialog.
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}
}
