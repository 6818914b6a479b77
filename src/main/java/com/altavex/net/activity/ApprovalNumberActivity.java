/*
 * Displays the request number from the Const.APPROVE_NO extra in a single text view, with the send
 * button hidden and back closing the screen.
 */
package com.altavex.net.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.altavex.net.R;
import com.altavex.net.util.Const;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/** Shows a request's number (extra Const.APPROVE_NO). */
@ContentView(R.layout.activity_approval_number)
public class ApprovalNumberActivity extends BaseActivity {

    @ViewInject(R.id.tv_public_title)
    private TextView title;
    @ViewInject(R.id.tv_public_send)
    private TextView send;
    @ViewInject(R.id.approve_no)
    private TextView number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        title.setText(R.string.approve_number);
        send.setVisibility(View.GONE);
        // If the extra is missing, getStringExtra returns null and the text view shows nothing.
        number.setText(getIntent().getStringExtra(Const.APPROVE_NO));
    }

    @OnClick(R.id.iv_public_back)
    private void onBackClick(View v) {
        finish();
    }
}
