/*
 * Shows the web page given in the "url" intent extra inside a WebView, with a loading dialog that
 * a delayed handler message dismisses six seconds later. The on-screen back button and the
 * hardware back key share one exit path. If the intent carries a non-null "order_id" extra,
 * PayActivity is started with that id before this activity finishes. The back key first steps back
 * through WebView history while any remains. onDestroy clears pending handler messages and closes
 * the dialog.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.RaltedexMessage;

public class HomeHeadURLActivity extends BaseActivity {
	private WebView wv;
	private String order_id;
	private Dialog dialog;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_head_url);
		// The dialog is closed only by the delayed message below or in onDestroy, never when the
		// page finishes loading.
		dialog = new RaltedexMessage(this).showLoading("正在加载网页中...");
		wv = (WebView) findViewById(R.id.head_url);
		wv.loadUrl(getIntent().getStringExtra("url"));
		wv.getSettings().setSupportZoom(true); // 支持缩放
		wv.getSettings().setBuiltInZoomControls(true); // 启用内置缩放装置
		CookieManager.getInstance().setAcceptCookie(true); // 允许使用COOKIE
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps navigation inside this WebView
				// instead of handing links to another app.
				view.loadUrl(url);
				return true;
			}

		});
		handler =new Handler()
		{
			@Override
			public void handleMessage(Message message) {
				super.handleMessage(message);
				dialog.dismiss();
			}
		};
		// handleMessage never checks the what value 1, so this one message closes the dialog six
		// seconds after creation.
		handler.sendEmptyMessageDelayed(1, 6000);

		Button button = (Button) findViewById(R.id.back_btn);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// order_id is reset on each click, so it stays empty unless the extra exists and
				// is non-null.
				order_id = "";
				if ((getIntent().getStringExtra("order_id") != null)
						&& getIntent().hasExtra("order_id")) {
					order_id = getIntent().getStringExtra("order_id");
					Intent intent = new Intent();
					intent.setClass(HomeHeadURLActivity.this, PayActivity.class);
					intent.putExtra("order_id", order_id);
					startActivity(intent);
				}
				finish();

			}

		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks page history first and leaves the activity only when there is none, matching
		// the back button's exit path.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wv.canGoBack()) {
			wv.goBack();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			order_id = "";
			if ((getIntent().getStringExtra("order_id") != null)
					&& getIntent().hasExtra("order_id")) {
				order_id = getIntent().getStringExtra("order_id");

				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), PayActivity.class);
				intent.putExtra("order_id", order_id);
				startActivity(intent);

			}
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		// Removing pending messages stops the delayed dismiss from running after the activity is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}
}
