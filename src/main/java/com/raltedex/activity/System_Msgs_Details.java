/*
 * Shows one message picked by the mid extra. onCreate starts a background task that requests that
 * message by id with the stored user credentials; on success the title and HTML body go into two
 * text views. The task cancels the previously registered current task, registers itself, and shows
 * a loading dialog until it ends or is cancelled.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.RaltedexMessage;
import com.raltedex.utils.JSONReader;

import org.json.JSONObject;

public class System_Msgs_Details extends BaseActivity {
	private int mid;
	private String title;
	private String message;
	private Spanned Stext;

	private ImageButton webViewDetails_back;
	private TextView webViewTopText, webViewText;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.webviewdetails);

		// If the extra is missing, toString throws a NullPointerException, and a non-numeric value
		// throws a NumberFormatException, either one out of onCreate.
		mid = Integer.valueOf(getIntent().getSerializableExtra("mid")
				.toString());
		webViewTopText = (TextView) findViewById(R.id.webViewTopText);
		webViewText = (TextView) findViewById(R.id.webViewText);
		webViewDetails_back = (ImageButton) findViewById(R.id.webViewDetails_back);
		webViewDetails_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		loadDataTask dataTask = new loadDataTask();
		dataTask.execute();
	}

	// 加载数据
	private void loaddatatoLinear() {
		// Runs only after STATE_FINISH, on the UI thread, so title and message hold the values
		// doInBackground read from the reply.
		webViewTopText.setText(title);
		// The body is parsed as HTML so markup renders as styled text, and the movement method
		// below makes its links respond to taps.
		Stext = Html.fromHtml(message);
		webViewText.setText(Stext);
		webViewText.setMovementMethod(LinkMovementMethod.getInstance());
	}

	class loadDataTask extends AsyncTask<String, Integer, Integer> {
		private static final int STATE_ERROR = 0;
		private static final int STATE_FAIL = -1;
		private static final int STATE_FINISH = 1;
		private Dialog dialog;

		@Override
		protected void onPreExecute() {

			// Any exception while cancelling the earlier task, such as when none exists yet, is
			// ignored so loading still starts.
			try {
				// 停止上一个线程
				currentTask.cancel(true);
			} catch (Exception e) {
			}

			currentTask = this;

			RaltedexMessage raltedexMessage = new RaltedexMessage(
					System_Msgs_Details.this);
			dialog = raltedexMessage.showLoading("正在加载中.....");
		}

		@Override
		protected Integer doInBackground(String... params) {
			int state = STATE_FAIL;

			JSONObject act = new JSONObject();
			try {
				act.put("act", "msgview");
				act.put("email", raltedexApp.getUser_name());
				act.put("pwd", raltedexApp.getUser_pwd());
				act.put("mid", mid);

				JSONObject jsonObject = JSONReader.readJSON(
						getApplicationContext(),
						raltedexApp.getConfig().getProperty("server_url"),
						act.toString(), true);

				if (jsonObject != null) {
					// The reply must hold a msg object with title and message strings; a reply
					// without msg gives STATE_ERROR.
					if (jsonObject.has("msg")) {
						JSONObject jsonmsg = jsonObject.getJSONObject("msg");
						title = jsonmsg.getString("title");
						message = jsonmsg.getString("message");
						state = STATE_FINISH;
					} else {
						state = STATE_ERROR;
					}
				} else {
					state = STATE_ERROR;
				}
			} catch (Exception e) {
				// Cancelling here makes AsyncTask call onCancelled instead of onPostExecute, so on
				// an exception the dialog is dismissed but no error toast is shown.
				cancel(true);
				state = STATE_ERROR;
			}
			return state;
		}

		@Override
		protected void onCancelled() {
			// Only the dialog is cleaned up; the views keep whatever text they had.
			if (dialog != null) {
				dialog.dismiss();
			}
		}

		@Override
		protected void onPostExecute(Integer oStatus) {
			try {

				if (dialog != null) {
					dialog.dismiss();
				}

				if (oStatus == null) {
					Toast.makeText(getApplicationContext(), R.string.net_error,
							Toast.LENGTH_LONG).show();
				} else {
					int status = oStatus;
					switch (status) {
					// Error and fail results show the same toast; only STATE_FINISH fills the
					// views.
					case STATE_ERROR:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!",
								Toast.LENGTH_LONG).show();
						break;
					case STATE_FINISH:
						loaddatatoLinear();
						break;
					case STATE_FAIL:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!",
								Toast.LENGTH_LONG).show();
						break;
					default:
						break;
					}
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		};
	}
}
