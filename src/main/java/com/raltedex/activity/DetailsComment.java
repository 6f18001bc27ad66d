/*
 * Lets the user write a comment on the shared item named by the share_id extra and post it to the
 * server. The add button reads the text, starts addComments in the background and closes the
 * screen at once. The task sends the request and reports the outcome with a toast. The back button
 * only closes the screen.
 */
package com.raltedex.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.JSONReader;

import org.json.JSONObject;

public class DetailsComment extends BaseActivity{
	private  EditText  commentsEdit;
	private  ImageButton comment_back;
	private  String comments;
	private  Button addcomment;
	private  int share_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detailscomment);
		// The share_id extra must be present and its string form numeric; parsing through toString
		// accepts either an Integer or a numeric String extra, and anything else throws here.
		share_id=Integer.valueOf(getIntent().getSerializableExtra("share_id").toString());
		commentsEdit=(EditText)this.findViewById(R.id.commentsEdit);
		comment_back=(ImageButton)this.findViewById(R.id.comment_back);
		comment_back.setOnClickListener(new comment_backOnClickListener());
		addcomment=(Button)this.findViewById(R.id.addcomment);
		addcomment.setOnClickListener(new addcommentOnClickListener());
	}
	class comment_backOnClickListener  implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			
			DetailsComment.this.finish();
			
		}}
	class addcommentOnClickListener  implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			comments=commentsEdit.getText().toString();
			// Only non-empty text is sent, and whitespace-only text counts as non-empty. The
			// activity finishes right after starting the task, so the task runs on after the
			// screen is gone.
			if(!"".equals(comments)){
			new addComments().execute();
			DetailsComment.this.finish();
			}else if("".equals(comments)){
			Toast.makeText(DetailsComment.this, "请输入评论内容", Toast.LENGTH_LONG).show();
			}
			
		}
		
	}
	/**
	 * Posts one comment; the params and the server's reply are ignored, so the success toast only
	 * means no exception was thrown while sending.
	 */
	public class addComments extends AsyncTask<Integer, Void, Integer> {
		private static final int STATE_FINISH = 1;

		@Override
		protected Integer doInBackground(Integer... params) {
			JSONObject req = new JSONObject();

			try {
				req.put("act", "addcomment");
				req.put("pwd", raltedexApp.getUser_pwd());
				req.put("share_id", share_id);
				req.put("content", comments);
				req.put("source", "来自android客户端");
				req.put("is_relay", 1);
				req.put("parent_id", 0);
				req.put("email", raltedexApp.getUser_name());
				JSONReader.readJSON(getApplicationContext(), raltedexApp.getConfig().getProperty(
						"server_url"), req.toString(), true);
				
			} catch (Exception e) {
				// Cancelling from inside doInBackground makes AsyncTask call onCancelled instead
				// of onPostExecute, which turns any exception into the failure toast.
				cancel(true);
			}

			return STATE_FINISH;
		}

		@Override
		protected void onPostExecute(Integer result) {
			Toast.makeText(DetailsComment.this, "评论发布成功", Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onCancelled() {
			Toast.makeText(DetailsComment.this, "评论发布失败", Toast.LENGTH_SHORT).show();
		}

	}
}
