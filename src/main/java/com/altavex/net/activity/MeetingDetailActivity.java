/*
 * Binds the generic detail screen to Meet: it sets the title, then loads once the base onCreate
 * has injected the views. The URL uses the id extra, and the text lays out the title, time range,
 * place, organiser and body.
 */
package com.altavex.net.activity;

import android.os.Bundle;

import com.altavex.net.bean.Meet;
import com.altavex.net.http.UrlUtils;

/** A meeting (id). */
public class MeetingDetailActivity extends ItemDetailActivity<Meet> {

    public MeetingDetailActivity() {
        super(Meet.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mTitle exists only after super.onCreate has injected the views, so this must follow it.
        mTitle.setText("会议详情");
        load();
    }

    @Override
    protected String url(String userId) {
        // The meeting id from the extras and the user id go into the getmeetingdetail URL.
        return UrlUtils.getUrl("getmeetingdetail", getIntent().getStringExtra("id"), userId);
    }

    @Override
    protected String text(Meet item) {
        return item.getTitle() + "\n时间：" + item.getBegin_time() + " - " + item.getEnd_time()
                + "\n地点：" + item.getPlace() + "\n发起人：" + item.getU_name() + "\n\n" + item.getContent();
    }
}
