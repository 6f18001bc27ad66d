/*
 * Displays one notice: reads the "content" and "title" extras from the launching intent, puts the
 * title in the header text and renders the content as HTML in the body. Both extras must be
 * present, since toString is called on each result. The back button only finishes the activity.
 */
package com.raltedex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.raltedex.o2o.cqcsdz.R;

public class System_Notices_Details extends BaseActivity {
	private String content, title;
	private TextView noticesContent, noticesTopText;
	private ImageButton notices_back;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.system_notices_details);
		Intent intent = this.getIntent();
		content = intent.getSerializableExtra("content").toString();
		title = intent.getSerializableExtra("title").toString();

		notices_back = (ImageButton) findViewById(R.id.notices_back);
		notices_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		noticesTopText = (TextView) findViewById(R.id.noticesTopText);
		noticesTopText.setText(title);
		noticesContent = (TextView) findViewById(R.id.noticesContent);
		Spanned text = Html.fromHtml(content);
		noticesContent.setText(text);

	}
}
