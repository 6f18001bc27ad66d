/*
 * Composes a private message to one recipient and sends it to the server from a background task.
 * The recipient field can be typed in or filled from SelectFans, which is opened for a result and
 * hands back the name in the fansName extra. Publishing copies both text fields into fields, and
 * loadDataTask sends them with the stored user credentials. Success closes the screen, a server
 * refusal shows the returned info, and an exception cancels the task so that onCancelled reports
 * the failure.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.RaltedexMessage;
import com.raltedex.utils.JSONReader;

import org.json.JSONObject;

public class SendLetters extends BaseActivity {

	private ImageButton sendletters_back;
	private EditText fansNameText;
	private EditText lettersContentText;
	private String fansName = null;
	private String ContentText;
	private Button publishLetters;
	private Button selectFans;
	public int firstClick = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendletters);
		sendletters_back = (ImageButton) findViewById(R.id.sendletters_back);
		sendletters_back.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				SendLetters.this.finish();
			}
		});
		publishLetters = (Button) findViewById(R.id.publishLetters);
		publishLetters.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				publishData();
			}
		});
		fansNameText = (EditText) findViewById(R.id.fansNameText);
		selectFans = (Button)findViewById(R.id.selectFans);
		selectFans.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SendLetters.this, SelectFans.class);
				// Request code 0 is never checked on return, because onActivityResult switches on
				// the result code instead.
				startActivityForResult(intent, 0);
			}
		});
		lettersContentText = (EditText) findViewById(R.id.lettersContentText);
	}

	private void publishData() {
		if(fansNameText.getText()!=null)
		{
		// The texts are copied into fields on the UI thread, so the background task reads plain
		// strings rather than the views.
		fansName = fansNameText.getText().toString();
		ContentText = lettersContentText.getText().toString();
					new loadDataTask().execute();
		}
		else {
			Toast.makeText(this, "收件人不能为空", Toast.LENGTH_LONG);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 is handled: the name in the fansName extra replaces whatever was
		// typed. Any other code leaves the field as it was.
		switch(resultCode)
		{
		case 1:
			Bundle b = data.getExtras();  //data为SelectFans回传的Intent  
			String fans_name = b.getString("fansName");//fans_name即为回传的值  
			fansNameText.setText(fans_name);
			break;
		}
	}

	class loadDataTask extends AsyncTask<String, Integer, Integer> {
		private static final int STATE_FINISH = 1;
		private static final int STATE_ERROR = 0;
		private Dialog dialog;
		
		private String info;

		protected void onPreExecute() {
			try {
				// Cancels whichever task the activity last recorded and then registers this one,
				// so a new send supersedes a running one. The exception is swallowed, so having no
				// earlier task is not an error.
				currentTask.cancel(true);
			} catch (Exception e) {
			}
			currentTask = this;
			dialog = new RaltedexMessage(SendLetters.this).showLoading("正在加载中.....");
		}

		@Override
		protected Integer doInBackground(String... params) {
			JSONObject req = new JSONObject();
			// Starts at 0, the same value as STATE_ERROR, so a null response also ends in the
			// error branch of onPostExecute.
			Integer rs = 0;
			try {
				req.put("act", "sendmsg");
				req.put("email", raltedexApp.getUser_name());
				req.put("pwd", raltedexApp.getUser_pwd());
				req.put("user_name", fansName);
				req.put("message", ContentText);
				JSONObject jsonObject = JSONReader.readJSON(
						getApplicationContext(), raltedexApp.getConfig()
								.getProperty("server_url"), req.toString(),
						true);
				if (jsonObject != null) {
					 String ret = jsonObject.get("return").toString();
					 // The return field is compared as text, so a numeric 1 and the string "1"
					 // both count as success.
					 if ("1".equals(ret)) {
							rs = STATE_FINISH;
						}
					 else{
						 this.info = jsonObject.getString("info");
					 }
				}
			} catch (Exception e) {
				// Cancelling here makes AsyncTask call onCancelled instead of onPostExecute, so
				// the failure toast comes from there.
				cancel(true);
			}
			return rs;
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
			dialog.dismiss();
				int State = result;
				switch (State) {
				case STATE_FINISH:
					Toast.makeText(SendLetters.this, "私信发送成功!", Toast.LENGTH_LONG)
							.show();
					finish();
					break;
				case STATE_ERROR:
					Toast.makeText(SendLetters.this, "私信发送失败:"+this.info,
							Toast.LENGTH_LONG).show();
					break;

				}
			} catch (Exception e) {
			}
		}

		@Override
		protected void onCancelled() {
			try {
				dialog.dismiss();
			} catch (Exception e) {
			}
			// A task that a newer task's onPreExecute cancelled is no longer currentTask, so it
			// stays silent and only the current task reports failure.
			if (currentTask == this) {
				Toast.makeText(SendLetters.this, "私信发送失败",
						Toast.LENGTH_LONG).show();
			}
		}
	}

}
