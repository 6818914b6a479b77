/*
 * Tests the count screen's tabs and its search, as a teacher. The activity keeps one fragment per
 * tab in a ViewPager, and each fragment's "argument" holds a service path; tab() finds a tab's
 * list by a piece of that path. The test opens on the launch with countType set, checks which page
 * is shown first, waits for the OnTime and Late lists, then follows the search layout's click into
 * the search activity.
 */
package com.zalmevex.school.sign;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.zalmevex.school.sign.myclass.count.CountMainActivity;
import com.zalmevex.school.sign.myclass.count.CuontSerchActivity;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CountMainActivityTest extends SignTestBase {

    @Before
    public void teacher() {
        login("T001", "王明", "2");
    }

    /** The list of the tab whose service path has the text. */
    private static ListView tab(CountMainActivity a, String path) {
        // Only the fragments the manager holds at call time are searched. The first fragment whose
        // argument contains the text wins, and null is returned if none does.
        for (Fragment page : a.getSupportFragmentManager().getFragments()) {
            if (page.getArguments().getString("argument").contains(path)) {
                return (ListView) page.getView().findViewById(R.id.listView);
            }
        }
        return null;
    }

    @Test
    public void onTimeAndLateTabsThenSearch() {
        CountMainActivity a = open(CountMainActivity.class, new Intent().putExtra("isMeet", false).putExtra("launchid", "11")
                .putExtra("countType", "迟到"));
        // With countType set to "迟到", the pager starts on item 1 rather than item 0.
        assertEquals(1, ((ViewPager) a.findViewById(R.id.id_page_vp)).getCurrentItem());
        // Each tab loads its own list, so the test waits until both have their single row.
        waitFor(() -> count(tab(a, "OnTime")) == 1 && count(tab(a, "Late")) == 1);
        View onTime = row(tab(a, "OnTime"), 0);
        assertEquals("张三 准签:1 迟到:0 未签:0", text(onTime, R.id.textView) + " " + text(onTime, R.id.textView2) + " "
                + text(onTime, R.id.textView3) + " " + text(onTime, R.id.textView4));
        assertEquals("李四", text(row(tab(a, "Late"), 0), R.id.textView));

        click(a, R.id.serchLayout);
        CuontSerchActivity search = open(CuontSerchActivity.class, shadowOf(a).getNextStartedActivity());
        // Searching with an empty box only shows the toast asking for a keyword.
        click(search, R.id.serchBtn);
        assertEquals("请输入搜索关键字", toast());
        type(search, R.id.search_editText, "李");
        click(search, R.id.serchBtn);
        ListView found = (ListView) search.findViewById(R.id.listView);
        waitFor(() -> count(found) == 1);
        assertEquals("李四", text(row(found, 0), R.id.textView));
        // Two getDrawable calls give objects that do not compare equal, so the test compares the
        // resource ids the shadows recorded. The found row's tipImg must come from R.drawable.cd.
        assertEquals(shadowOf(search.getResources().getDrawable(R.drawable.cd)).getCreatedFromResId(),
                shadowOf(row(found, 0).findViewById(R.id.tipImg).getBackground()).getCreatedFromResId());
    }
}
