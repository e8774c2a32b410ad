/*
 * Generic page screen driven only by intent extras: it sets the layout, status bar padding and
 * title style, picks the title, then loads the url into the web view.
 */
package com.quavario.partner.activity.web;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quavario.partner.R;
import com.quavario.partner.base2.BaseTitleActivity;

/**
 * Shows the page of the "url" extra under a title: the "title" string extra, or else the string
 * of the "titleResId" extra. Links open in the same view.
 */
public class SimpleWebViewActivity extends BaseTitleActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_web);
        applyStatusBarPadding();
        applyTitleStyle();

        String title = getIntent().getStringExtra("title");
        // A string title wins; without one, the titleResId extra is used, and app_name is the
        // default when neither is given.
        if (title != null) {
            setTitle(title);
        } else {
            setTitle(getIntent().getIntExtra("titleResId", R.string.app_name));
        }

        WebView webView = (WebView) findViewById(R.id.web_view);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
