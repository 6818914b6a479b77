// Stands in for the Quanshi TangMeeting SDK's meeting screen: shows the meeting and lets the user
// leave it or end it (reported to the code's listener); back minimises it and the meeting goes on.
package com.quanshi.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MeetingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView info = new TextView(this);
        info.setText(getIntent().getStringExtra("name") + " 会议中: " + getIntent().getStringExtra("pcode"));
        root.addView(info);
        root.addView(button("离开会议", TangInterface.MeetingStatus.LEAVE));
        root.addView(button("结束会议", TangInterface.MeetingStatus.END));
        setContentView(root);
    }

    private Button button(String text, final TangInterface.MeetingStatus status) {
        Button b = new Button(this);
        b.setText(text);
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                TangInterface.report(status);
            }
        });
        return b;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (TangInterface.meeting == null) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        TangInterface.reportMinimize(TangInterface.MeetingMinimzeStatus.HOST_MINIMIZE);
    }
}
