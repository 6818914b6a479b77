package com.altavex.net.activity;

import android.os.Bundle;

import com.altavex.net.R;
import com.altavex.net.util.Const;
import com.lidroid.xutils.view.annotation.ContentView;

/** The school news page: the web page at the extra Const.URL_STR. */
@ContentView(R.layout.pub_wbview)
public class NoticeActivityHtml extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitle.setText("学校要闻");
    }

    @Override
    String url() {
        return getIntent().getStringExtra(Const.URL_STR);
    }
}
