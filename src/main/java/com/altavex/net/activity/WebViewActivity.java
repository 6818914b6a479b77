/*
 * Shows the page or file named by the url extra in a WebView, titled with the filename extra.
 */
package com.altavex.net.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.altavex.net.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/** Shows the page or file at the extra "url" in a WebView, titled with the extra "filename". */
@ContentView(R.layout.pub_wbview)
public class WebViewActivity extends BaseActivity {

    @ViewInject(R.id.tv_public_title)
    TextView mTitle;

    @ViewInject(R.id.integral_web)
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        mTitle.setText(getIntent().getStringExtra("filename"));
        // Pages that rely on scripts run, because JavaScript is off by default in a WebView.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // With a plain WebViewClient, links open inside this WebView and do not go to an outside
        // browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(url());
    }

    /**
     * The page address is read through this method, so code in the same package can change where
     * the page comes from.
     */
    String url() {
        return getIntent().getStringExtra("url");
    }

    @OnClick(R.id.bt_public_pre)
    private void onBackClick(View v) {
        finish();
    }
}
