package com.altavex.net.activity;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.bean.increase.WorkspaceItem;
import com.altavex.net.db.ChatProvider;
import com.altavex.net.frament.BaseFragment;
import com.altavex.net.frament.MsgFragment;
import com.altavex.net.frament.MyFragment;
import com.altavex.net.frament.WorkSpaceFragment;
import com.altavex.net.frament.stu.SchoolFragment;
import com.altavex.net.frament.stu.StuCenterFragment;
import com.altavex.net.frament.stu.StuMainFragment;
import com.altavex.net.service.NoticeService;
import com.altavex.net.util.SPUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen: the tabs of the user's role (extra user_role: 0 staff, 1 student). The tabs
 * start pictures, the camera, permission requests and the password change through this screen,
 * which hands the answers on to the current tab.
 */
public class HomeActivity extends BaseActivity {

    /** The workspace menu the staff login fetched (the same list as LoginActivity's). */
    public static List<WorkspaceItem> itemList = LoginActivity.itemList;
    public static boolean isNeedInit = false;

    private final List<BaseFragment> tabs = new ArrayList<>();
    private LinearLayout tabBar;
    private BaseFragment current;
    private ContentObserver chats;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        tabBar = (LinearLayout) findViewById(R.id.home_tabs);
        AppLoader.getInstance().restoreUser();
        if (getIntent().getIntExtra("user_role", 0) == 0) {
            // Staff: MsgFragment 通知, WorkSpaceFragment 工作台, MyFragment 我的.
            final MsgFragment msg = new MsgFragment();
            addTab("通知", msg);
            addTab("工作台", new WorkSpaceFragment());
            addTab("我的", new MyFragment());
            // Pushed messages kept, read or deleted show in the Messages tab at once.
            chats = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    msg.updateRoster();
                }
            };
            getContentResolver().registerContentObserver(ChatProvider.CONTENT_URI, true, chats);
        } else {
            // Students: StuMainFragment 首页, SchoolFragment 校园, StuCenterFragment 个人中心.
            addTab("首页", new StuMainFragment());
            addTab("校园", new SchoolFragment());
            addTab("个人中心", new StuCenterFragment());
        }
        if (!tabs.isEmpty()) {
            show(0);
        }
        startService(new Intent(this, NoticeService.class)
                .putExtra("account", (String) SPUtils.get(this, "account", ""))
                .putExtra("password", (String) SPUtils.get(this, "password", "")));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (chats != null) {
            getContentResolver().unregisterContentObserver(chats);
        }
    }

    private void addTab(String title, BaseFragment fragment) {
        final int index = tabs.size();
        tabs.add(fragment);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A tab the fragment manager restored after recreation gives way to the new one.
        Fragment restored = getSupportFragmentManager().findFragmentByTag(title);
        if (restored != null) {
            transaction.remove(restored);
        }
        transaction.add(R.id.home_content, fragment, title).hide(fragment).commit();
        TextView tab = new TextView(this);
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(index);
            }
        });
        tabBar.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
    }

    private void show(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current != null) {
            transaction.hide(current);
        }
        current = tabs.get(index);
        transaction.show(current).commit();
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            ((TextView) tabBar.getChildAt(i)).setTextColor(getResources().getColor(i == index ? R.color.title_bar : R.color.text_hint));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200 && resultCode == 10) {
            // The password was changed: log in again.
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else if (current != null && resultCode == RESULT_OK && requestCode == 5) {
            current.dealHeadImageUrl(data.getStringArrayListExtra("intent_selected_picture").get(0));
        } else if (current != null && resultCode == RESULT_OK && requestCode == 51) {
            // The camera wrote to the path the tab keeps in its static cameraPath.
            try {
                current.dealHeadImageUrl((String) current.getClass().getField("cameraPath").get(null));
            } catch (ReflectiveOperationException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The tabs ask through this screen (ActivityCompat.requestPermissions), so pass the answer on.
        if (current != null) {
            current.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
