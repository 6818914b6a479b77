/*
 * Displays the points page for the current student in a WebView, using the login id of the
 * UserInfoStu kept on the AppLoader singleton. onCreate injects the views and calls init, which
 * sets up the WebView and starts the load. MyWebViewClient shows the progress dialog between page
 * start and finish and sends mailto and tel links out as VIEW intents.
 */
package com.altavex.net.activity.increase;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.activity.BaseActivity;
import com.altavex.net.bean.UserInfoStu;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.pub_wbview)
public class IntegralActivity2 extends BaseActivity {
    @ViewInject(R.id.tv_public_title)
    private TextView title;

    @ViewInject(R.id.integral_web)
    private WebView myWeb;
    private ProgressDialog proDlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        init();
    }

    @OnClick(R.id.bt_public_pre)
    private void onBackClick(View view) {
        finish();
    }

    private void init() {
        title.setText("我的积分");

        // Requires student info to be set on AppLoader beforehand, since it is used without a null
        // check.
        UserInfoStu stu = AppLoader.getInstance().getmUserInfoStu();
        String url = "http://mob.school.example/service/points!points?u.userid="
                + stu.getLogin_id();
        // Built before loadUrl so the dialog exists by the time onPageStarted fires.
        proDlg = new ProgressDialog(this);
        proDlg.setMessage("加载中,请稍后...");
        settings = myWeb.getSettings();
        myWeb.getSettings().setDefaultFontSize(70);
        // LOAD_NO_CACHE makes each load fetch the points page from the network rather than reuse
        // cached content.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        myWeb.setWebViewClient(new MyWebViewClient());
        myWeb.loadUrl(url);
    }

    private WebSettings settings;

    /**
     * 把dip转换成px
     */
    public static int DipToPixels(Context context,int dip) {
        float SCALE = context.getResources().getDisplayMetrics().density;
        float valueDips = dip;
        // Rounds to nearest by adding 0.5 before truncating: dip 5 at density 0.75 gives 3.75 +
        // 0.5 = 4.25, so 4 px.
        int valuePixels = (int) (valueDips * SCALE + 0.5f);
        return valuePixels;
    }

    class MyWebViewClient extends WebViewClient {

        @Override
        public void onScaleChanged(WebView view, float oldScale,
                                   float newScale) {
            super.onScaleChanged(view, oldScale, newScale);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // mailto and tel URLs are opened through an external VIEW intent and reported as
            // handled; any other URL returns false so the WebView loads it.
            boolean override = false;
            // Android客户端拦截拨打电话、发送邮件。
            if (url.startsWith(WebView.SCHEME_MAILTO) || url
                    .startsWith(WebView.SCHEME_TEL)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                view.getContext().startActivity(intent);
                override = true;
            }
            return override;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Runs for every page load, including pages reached by following links, so the dialog
            // reappears on each navigation.
            if (proDlg != null)
                proDlg.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (proDlg != null)
                proDlg.dismiss();
        }
    }
}
