/*
 * Shows one sign-in record, fetched by the sign_id extra.
 */
package com.altavex.net.activity;

import android.os.Bundle;

import com.altavex.net.bean.Sign;
import com.altavex.net.http.UrlUtils;

/** A field sign-in record (sign_id). */
public class SignedDetailActivity extends ItemDetailActivity<Sign> {

    public SignedDetailActivity() {
        super(Sign.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitle.setText("签到详情");
        // Called after the title is set, so the request starts once the view is ready.
        load();
    }

    @Override
    protected String url(String userId) {
        // The sign_id extra and the user id form the detail request; its text shows name, time,
        // address, then content.
        return UrlUtils.getUrl("getsigndetail", getIntent().getStringExtra("sign_id"), userId);
    }

    @Override
    protected String text(Sign item) {
        return item.getU_name() + "\n时间：" + item.getSign_time() + "\n地点：" + item.getAddress() + "\n\n" + item.getContent();
    }
}
