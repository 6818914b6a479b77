/*
 * Hosts two CountLateFragment pages in a ViewPager, one for on-time sign-ins and one for late
 * ones, using meeting or course endpoints as the isMeet intent extra decides. onCreate runs
 * findById, then init, then initTabLineWidth, and each step depends on the one before it. Tapping
 * a tab header switches pages. Page changes recolor the headers and slide an indicator line whose
 * width is the screen width divided by the page count. The fragments read launchid and isMeet from
 * this activity's public fields, and the search bar passes the same values to CuontSerchActivity.
 */
package com.zalmevex.school.sign.myclass.count;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.lorsavan.base.BaseActivity;
import com.zalmevex.school.sign.R;

import java.util.ArrayList;
import java.util.List;

public class CountMainActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTabChatTv, mTabFriendTv;
    private ImageView mTabLineIv;
    private ListView listView;
    private LinearLayout linear1, linear2;
    private TextView textView1, textView2;
    private ViewPager mPageVp;
    private FragmentAdapter mFragmentAdapter;
    /**
     * Page order is fixed by init, with index 0 the on-time list and index 1 the late list; its
     * size divides the screen width for the indicator.
     */
    private List<Fragment> mFragmentList = new ArrayList<Fragment>();
    private LinearLayout bottomLayout;
    /**
     * Page selected before the current drag; onPageScrolled compares it with position to tell
     * which way the drag goes.
     */
    private int currentIndex;
    /**
     * Stays 0 until initTabLineWidth runs, which is after init has attached the pager listener.
     */
    private int screenWidth;
    private RelativeLayout serchLayout;
    private TextView serchText;
    /**
     * Public so the fragments and the search launch in onClick can read them.
     */
    public String launchid, countType;
    public boolean isMeet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // findById must run before init, which uses serchText and mPageVp, and init before
            // initTabLineWidth, which divides by the number of pages init added; an exception
            // aborts the remaining steps.
            setContentLayout(R.layout.activity_count_main);
            findById();
            init();
            initTabLineWidth();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void findById() {
        textView1 = (TextView) findViewById(R.id.textView1);
        textView2 = (TextView) findViewById(R.id.textView2);
        mTabChatTv = (TextView) findViewById(R.id.id_chat_tv);
        mTabFriendTv = (TextView) findViewById(R.id.id_friend_tv);
        mTabLineIv = (ImageView) findViewById(R.id.id_tab_line_iv);
        listView = (ListView) findViewById(R.id.listView);
        mPageVp = (ViewPager) findViewById(R.id.id_page_vp);
        linear1 = (LinearLayout) findViewById(R.id.id_tab_chat_ll);
        linear2 = (LinearLayout) findViewById(R.id.id_tab_friend_ll);
        bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
        serchLayout = (RelativeLayout) findViewById(R.id.serchLayout);
        serchText = (TextView) findViewById(R.id.serchText);
        // Captured once here and reused by onPageScrolled, which moves the indicator by changing
        // its leftMargin.
        lp = (FrameLayout.LayoutParams) mTabLineIv.getLayoutParams();
        linear1.setOnClickListener(this);
        linear2.setOnClickListener(this);
        serchLayout.setOnClickListener(this);
    }

    public void getIntentData() {
        if (getIntent() != null) {
            launchid = getIntent().getStringExtra("launchid");
            countType = getIntent().getStringExtra("countType");
            // Defaults to false when the extra is missing, which selects the course endpoints.
            isMeet = getIntent().getBooleanExtra("isMeet", false);
        }
    }

    private void init() {
        setTitle("实到人数");
        getIntentData();
        if (isMeet) {
            serchText.setText("搜索本次会议的签到人员");
            // Each path ends in '?' because CountLateFragment appends launchid, page and pageSize
            // straight after it.
            mFragmentList.add(CountLateFragment.newInstance("sign/v1.1/port_meetingOntimeList?"));
            mFragmentList.add(CountLateFragment.newInstance("sign/v1.1/port_meetingLateList?"));
        } else {
            mFragmentList.add(CountLateFragment.newInstance("sign/v1.1/port_courseOnTimeList?"));
            mFragmentList.add(CountLateFragment.newInstance("sign/v1.1/port_courseLateList?"));
        }
        mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragmentList);
        mPageVp.setAdapter(mFragmentAdapter);
        mPageVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                Log.e("offset:", offset + "");
            /* 利用currentIndex(当前所在页面)和position(下一个页面)以及offset来
             * 设置mTabLineIv的左边距 滑动场景：
			 * 记3个页面,
			 * 从左到右分别为0,1,2
			 * 0->1; 1->2; 2->1; 1->0
			 */

                if (currentIndex == 0 && position == 0)// 0->1
                {
                    // The first term divides in double, and the second divides in int, so a width
                    // that does not split evenly is truncated there.
                    lp.leftMargin = (int) (offset * (screenWidth * 1.0 / mFragmentList.size()) + currentIndex
                            * (screenWidth / mFragmentList.size()));

                } else if (currentIndex == 1 && position == 0) // 1->0
                {
                    lp.leftMargin = (int) (-(1 - offset)
                            * (screenWidth * 1.0 / mFragmentList.size()) + currentIndex
                            * (screenWidth / mFragmentList.size()));

                } else if (currentIndex == 1 && position == 1) // 1->2
                {
                    lp.leftMargin = (int) (offset * (screenWidth * 1.0 / mFragmentList.size()) + currentIndex
                            * (screenWidth / mFragmentList.size()));
                } else if (currentIndex == 2 && position == 1) // 2->1
                {
                    lp.leftMargin = (int) (-(1 - offset)
                            * (screenWidth * 1.0 / mFragmentList.size()) + currentIndex
                            * (screenWidth / mFragmentList.size()));
                }
                // Setting the params again makes the view lay out with the new margin.
                mTabLineIv.setLayoutParams(lp);

            }

            @Override
            public void onPageSelected(int position) {
                // Both tabs are returned to black text and plain backgrounds before the selected
                // one is highlighted.
                resetTextView();
                switch (position) {
                    case 0:
                        mTabChatTv.setTextColor(getResources().getColor(R.color.base_color));
                        textView1.setBackgroundResource(R.drawable.count_zqs);//准时
                        break;
                    case 1:
                        mTabFriendTv.setTextColor(getResources().getColor(R.color.base_color));
                        textView2.setBackgroundResource(R.drawable.count_late_imgs);//迟到
                        break;
                    case 2:
                        break;
                }
                // Updated after the highlight so the next drag measures from the newly selected
                // page.
                currentIndex = position;
            }
        });

        // countType must be present; "准签" opens the on-time page, and any other value opens the
        // late page.
        if (countType.equals("准签")) {
            mPageVp.setCurrentItem(0);
        } else {
            mPageVp.setCurrentItem(1);
        }
    }

    FrameLayout.LayoutParams lp;

    /**
     * For example, 1080 px wide with two pages gives a 540 px indicator, matching the tab width
     * used in onPageScrolled.
     */
    private void initTabLineWidth() {
        DisplayMetrics dpMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay()
                .getMetrics(dpMetrics);
        screenWidth = dpMetrics.widthPixels;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mTabLineIv
                .getLayoutParams();
        lp.width = screenWidth / mFragmentList.size();
        mTabLineIv.setLayoutParams(lp);
    }

    /**
     * count_zq and count_late_img are the unselected backgrounds; onPageSelected swaps in the
     * count_zqs and count_late_imgs variants for the chosen tab.
     */
    private void resetTextView() {
        mTabChatTv.setTextColor(Color.BLACK);
        mTabFriendTv.setTextColor(Color.BLACK);
        textView1.setBackgroundResource(R.drawable.count_zq);
        textView2.setBackgroundResource(R.drawable.count_late_img);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.id_tab_chat_ll) {
            mPageVp.setCurrentItem(0);
        } else if (i == R.id.id_tab_friend_ll) {
            mPageVp.setCurrentItem(1);
        } else if (i == R.id.serchLayout) {
            // Passes the same meeting flag and launchid so the search queries the same event.
            startActivity(new Intent(getContext(), CuontSerchActivity.class).putExtra("isMeet", isMeet).putExtra("launchid", launchid));
        }
    }


}
