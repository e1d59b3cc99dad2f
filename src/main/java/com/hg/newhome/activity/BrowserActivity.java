/*
 * Shows a local asset page in a WebView under a toolbar, with the page and title taken from the
 * launching intent. The toolbar's up arrow just finishes the activity.
 */
package com.hg.newhome.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import com.hg.newhome.R;

/**
 * Shows a page shipped with the app: extra "web" names the page in the assets, "title" the title.
 */
public class BrowserActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The title is set before setSupportActionBar so that the toolbar keeps it instead of
        // taking the activity label.
        toolbar.setTitle(getIntent().getStringExtra("title"));
        setSupportActionBar(toolbar);
        // Not null here, because a toolbar was installed as the action bar on the line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = findViewById(R.id.web_view);
        // If the "web" extra is absent, string concatenation yields the URL ending in "null".
        webView.loadUrl("file:///android_asset/" + getIntent().getStringExtra("web"));
    }
}
