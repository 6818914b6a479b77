/*
 * Shows the sign module's screens as a one-line-per-row list and opens the screen whose row is
 * tapped. TITLES and SCREENS are parallel arrays: the row at position i shows TITLES[i] and starts
 * SCREENS[i].
 */
package com.zalmevex.school.sign.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.github.lorsavan.base.BaseActivity;
import com.zalmevex.school.sign.R;
import com.zalmevex.school.sign.cousedownload.CouseDownLoadActivity;
import com.zalmevex.school.sign.myclass.MyClsssActivity;
import com.zalmevex.school.sign.mymeet.MyMeetActivity;
import com.zalmevex.school.sign.signrecord.SignRecordActivity;

/**
 * The entry of the sign module (workbench and student home tiles): a list of its screens.
 */
public class ShowSignActivity extends BaseActivity {
    /**
     * Row labels, in the same order as SCREENS. Both arrays hold seven entries and must keep the
     * same length and order, or a row opens the wrong screen.
     */
    private static final String[] TITLES = {"我的课程", "我的会议", "签到记录", "课件下载", "学生管理", "我要签到", "考勤签到"};
    private static final Class<?>[] SCREENS = {MyClsssActivity.class, MyMeetActivity.class, SignRecordActivity.class,
            CouseDownLoadActivity.class, StudentManagementActivity.class, SignAdressListActivity.class, AttendanceSignActivity.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_show_sign);
        setTitle("考勤签到");
        ListView list = (ListView) findViewById(R.id.signMenu);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, TITLES));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes SCREENS directly, so tapping the third row ("签到记录") starts
                // SignRecordActivity. ShowSignActivity.this is needed because plain this is the
                // listener here.
                startActivity(new Intent(ShowSignActivity.this, SCREENS[position]));
            }
        });
    }
}
