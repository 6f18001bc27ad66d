/*
 * Shows a title and an HTML body passed in the launching intent's extras, with a button that
 * closes the screen.
 */
package com.raltedex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.raltedex.o2o.cqcsdz.R;

public class NewsShowActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.news_show);

        TextView ok = (TextView) this.findViewById(R.id.ok);

        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NewsShowActivity.this.finish();
            }
        });

    }

    /**
     * The extras are read here rather than in onCreate, so the title and body are applied again
     * each time the activity becomes visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = this.getIntent();
        String title = intent.getExtras().getString("title");
        String content = intent.getExtras().getString("content");

        // An empty title hides the title view and puts a fixed heading in the title bar instead.
        // Any other title is shown in the title view.
        if (title.equals("")) {
            ((TextView) this.findViewById(R.id.news_title)).setVisibility(View.GONE);
            ((TextView) this.findViewById(R.id.news_title_bar)).setText("关于我们");
        } else {
            ((TextView) this.findViewById(R.id.news_title)).setVisibility(View.VISIBLE);
            ((TextView) this.findViewById(R.id.news_title)).setText(title);
        }
        WebView wView = ((WebView) this.findViewById(R.id.news_content));
        // A null base URL with the text/html type makes the WebView render the content string
        // itself rather than load a page.
        wView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
    }

}
