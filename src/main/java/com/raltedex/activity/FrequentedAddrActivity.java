/*
 * Lets the user save the address passed in by the starting intent under a title, either typed in
 * or taken from the preset titles in the system config. onCreate copies the address, centre point,
 * bounding box and zoom from the intent into fields, then builds one radio button per preset
 * title. Tapping a preset button saves at once. The save button saves with the typed title, but
 * only if it is non-empty. Either way a SaveTask posts every field plus the user's credentials to
 * the server, and the activity finishes on success.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.entity.Addrt;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.RaltedexMessage;
import com.raltedex.utils.JSONReader;

import org.json.JSONObject;

public class FrequentedAddrActivity extends BaseActivity {
	private TextView addr_text;
	private EditText addr_t;
	private RadioGroup addr_t_list;

	/**
	 * Centre point of the address; stays 0 when the intent lacks the extra.
	 */
	private double latitude;
	private double longitude;

	private String addr;
	/**
	 * The four box edges and the zoom are sent unchanged with the save request; zoom defaults to
	 * 15 both here and when the extra is absent.
	 */
	double latitude_top =0;// 纬度上
	double latitude_bottom =0;// 纬度下
	double longitude_left =0;// 经度左
	double longitude_right =0;// 经度右
	int zoom_level = 15;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frequented_addr);

		Intent startingIntent = getIntent();
		if (startingIntent != null) {
			addr = startingIntent.getStringExtra("addr");
			latitude = startingIntent.getDoubleExtra("latitude", 0);
			longitude = startingIntent.getDoubleExtra("longitude", 0);
			latitude_top = startingIntent.getDoubleExtra("latitude_top",0);
			latitude_bottom = startingIntent.getDoubleExtra("latitude_bottom",0);
			longitude_left = startingIntent.getDoubleExtra("longitude_left",0);
			longitude_right = startingIntent.getDoubleExtra("longitude_right",0);
			zoom_level = startingIntent.getIntExtra("zoom_level",15);
		}

		addr_text = (TextView) findViewById(R.id.addr_text);
		addr_text.setText(addr);

		addr_t = (EditText) findViewById(R.id.addr_t);
		addr_t_list = (RadioGroup) findViewById(R.id.addr_t_list);
		// Clears any children from the layout so the group holds only the preset titles; an empty
		// preset list leaves it blank.
		addr_t_list.removeAllViews();
		for (int i = 0; i < raltedexApp.getSysCfg().getAddr_tlist().size(); i++) {
			Addrt addrt = raltedexApp.getSysCfg().getAddr_tlist().get(i);
			RadioButton radiobtn = new RadioButton(mContext);
			radiobtn.setText(addrt.getTitle());
			radiobtn.setTextColor(getResources().getColor(R.color.black));
			radiobtn.setTextSize(16);
			// A tap saves right away with this button's text as the title; the typed title is not
			// used on this path.
			radiobtn.setOnClickListener(onAddrTClickListener);
			addr_t_list.addView(radiobtn);
		}

		Button back_btn = (Button) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FrequentedAddrActivity.this.finish();
			}
		});

		Button save_btn = (Button) findViewById(R.id.save_btn);
		save_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// There is no trim, so a title of only spaces passes this check and is sent.
				if (addr_t.getText().toString() == null
						|| addr_t.getText().toString().equals("")) {
					Toast.makeText(FrequentedAddrActivity.this, "地址标题不能为空", Toast.LENGTH_SHORT)
							.show();
				} else {
					new SaveTask()
							.execute(new String[] { addr_t.getText()
									.toString() });
				}

			}
		});

	}

	private View.OnClickListener onAddrTClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			RadioButton radiobtn = ((RadioButton) v);
			new SaveTask()
					.execute(new String[] { radiobtn.getText().toString() });
		}
	};

	/**
	 * Posts one save request and reports the outcome. info keeps the server's message for the
	 * failure toast.
	 */
	class SaveTask extends AsyncTask<String, Integer, Integer> {
		private static final int STATE_ERROR = 0;
		private static final int STATE_FINISH = 1;

		private Dialog dialog;
		private String info;

		@Override
		protected void onPreExecute() {
			// Cancels the task registered before this one. When currentTask is still null the
			// NullPointerException is swallowed. The task then registers itself so the next task
			// can cancel it.
			try {
				currentTask.cancel(true);
			} catch (Exception ex) {
			}
			currentTask = this;
			dialog = new RaltedexMessage(FrequentedAddrActivity.this)
					.showLoading("正在提交，请稍后.....");
		}

		@Override
		protected Integer doInBackground(String... params) {
			Integer result = null;
			String title = params[0];
			// This local shadows any inherited field of the same name and reads the application
			// object directly.
			RaltedexApplication raltedexApp = (RaltedexApplication) getApplication();
			JSONObject req = new JSONObject();
			try {
				req.put("act", "saveuserfrequented");
				req.put("email", raltedexApp.getUser_name());
				req.put("pwd", raltedexApp.getUser_pwd());
				req.put("title", title);
				// ypoint carries latitude and xpoint carries longitude, the same pairing
				// FrequentedDiscountActivity reads back.
				req.put("ypoint", latitude);
				req.put("xpoint", longitude);
				req.put("addr", addr);
				req.put("latitude_top", latitude_top);
				req.put("latitude_bottom", latitude_bottom);
				req.put("longitude_left", longitude_left);
				req.put("longitude_right", longitude_right);
				req.put("zoom_level", zoom_level);

				JSONObject objResp = JSONReader
						.readJSON(
								getApplicationContext(),
								raltedexApp.getConfig().getProperty("server_url"),
								req.toString());
				// A null response counts as an error without reading any message, so info stays
				// unset.
				if (objResp == null) {
					result = STATE_ERROR;
				} else if (objResp.has("return")) {
					// Only a return value of exactly 1 is success; any other value, such as 0, is
					// an error carrying the server's info text.
					if (objResp.getInt("return") == 1) {
						result = STATE_FINISH;
					} else {
						result = STATE_ERROR;
						info = objResp.get("info").toString();
					}
				} else {
					result = STATE_ERROR;
					info = objResp.get("info").toString();
				}
			} catch (Exception e) {
				result = STATE_ERROR;
				handleException(e);
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				// The loading dialog is dismissed first, so it closes whatever the result.
				dialog.dismiss();
				switch (result) {
				case STATE_FINISH:
					Toast.makeText(getApplicationContext(), "保存成功，返回上一级!",
							Toast.LENGTH_LONG).show();
					// On success the activity closes and the previous screen shows again.
					finish();
					break;
				case STATE_ERROR:
					Toast.makeText(getApplicationContext(), "保存失败:" + info,
							Toast.LENGTH_LONG).show();
					break;
				}
			} catch (Exception e) {
			}
		}

	}

}
