package com.zalmevex.yb.welcome.web;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.github.lorsavan.base.BaseActivity;
import com.zalmevex.yb.welcome.R;

/**
 * A web page under a title: extras "TITLE" and "URL". Links open in the same view.
 */
public class WebActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.welcome_web);
        setTitle(getIntent().getStringExtra("TITLE"));
        WebView web = (WebView) findViewById(R.id.welcome_web);
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient());
        web.loadUrl(getUrl());
    }

    protected String getUrl() {
        return getIntent().getStringExtra("URL");
    }
}
