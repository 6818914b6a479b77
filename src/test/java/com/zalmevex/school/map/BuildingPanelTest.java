/*
 * Drives the building panel of the 2D campus map. A tap on the building at 114.0005, 33.0112 fills
 * a ViewPager whose pages list the building's posts, its events and what is nearby. Each click is
 * followed through the next started Intent into the activity it opens. Posts written through
 * PutInteractionActivity are checked in the server's map_posts table: for the signed-in user, for
 * the student given by start, for text with an ampersand, and for an empty message, which must
 * leave the table as it was. The page helper reaches a page's view through the adapter's fragment.
 */
package com.zalmevex.school.map;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.altavex.net.activity.increase.Map2dActivity;
import com.zalmevex.library.touchslide.TouchSlideView;
import com.zalmevex.mapview.views.FloorMapView2;
import com.zalmevex.school.map.activity.ChatInterfaceActivity;
import com.zalmevex.school.map.activity.NearCourseListActivity;
import com.zalmevex.school.map.activity.PutInteractionActivity;
import com.zalmevex.school.map.activity.WebActivity;
import com.zalmevex.school.map.activity.seeLocationActivity;
import com.zalmevex.school.map.adapter.FragmentListPageAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.altavex.net.StartWalk.start;
import static com.altavex.net.StartWalk.tile;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class BuildingPanelTest extends MapTestBase {

    @Test
    public void postsEventsAndNearbyOfABuilding() {
        signIn();
        Activity a = Robolectric.buildActivity(Map2dActivity.class).setup().visible().get();
        // The floor label reading 1F is the sign used here that the map has loaded before it is
        // tapped.
        waitFor(() -> "1F".equals(text(a.getWindow().getDecorView(), R.id.floor)));
        tap((FloorMapView2) a.findViewById(R.id.floorMapView), 114.0005, 33.0112);
        Fragment panel = ((TouchSlideView) a.findViewById(R.id.touchSlideView)).getFragment();
        ViewPager pages = (ViewPager) a.findViewById(R.id.viewPager);
        // Pages are reached through the adapter, so the test waits for it to be set.
        waitFor(() -> pages.getAdapter() != null);

        // posts: the list, and a new post
        View posts = page(pages, 0);
        ListView list = (ListView) posts.findViewById(R.id.listView);
        // A row built fresh with getView shows the first seeded post.
        assertEquals("教学楼A今天停电检修", text(list.getAdapter().getView(0, null, list), R.id.message));
        posts.findViewById(R.id.send_button).performClick();
        // getNextStartedActivity takes the Intent off the queue, so each later click is checked
        // against its own Intent.
        Intent write = shadowOf(a).getNextStartedActivity();
        Activity put = Robolectric.buildActivity(PutInteractionActivity.class, write).setup().get();
        ((EditText) put.findViewById(R.id.message)).setText("图书馆今晚开到十点");
        put.findViewById(R.id.put).performClick();
        waitFor(put::isFinishing);
        // The post is stored under the tapped building's polygon id, 1000001.
        assertEquals("1000001", server.find("map_posts", "content", "图书馆今晚开到十点").getString("polygonid"));

        // events open their page
        ListView events = (ListView) page(pages, 1).findViewById(R.id.listView);
        events.performItemClick(null, 0, 0);
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://news.school.example/welcome.html", web.getStringExtra("linkUrl"));

        // nearby: the full course list, a course on the map, a person to write to
        GridView tabs = (GridView) panel.getView().findViewById(R.id.model_list_view);
        // Position 2 of the tab grid switches the pager to the nearby page; that page's view
        // exists only once the pager has made it, hence the second condition.
        tabs.performItemClick(null, 2, 2);
        waitFor(() -> pages.getCurrentItem() == 2 && page(pages, 2) != null);
        View near = page(pages, 2);
        near.findViewById(R.id.see_more_course).performClick();
        assertEquals(NearCourseListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        ListView courses = (ListView) near.findViewById(R.id.near_course);
        courses.performItemClick(null, 0, 0);
        Intent see = shadowOf(a).getNextStartedActivity();
        Activity where = Robolectric.buildActivity(seeLocationActivity.class, see).setup().visible().get();
        FloorMapView2 seeMap = (FloorMapView2) ((android.view.ViewGroup) where.findViewById(R.id.framelayout)).getChildAt(0);
        // The course picked from the list appears as a single label on the location map.
        waitFor(() -> seeMap.getLMap().mc.showLabels.size() == 1);
        assertEquals("高等数学", seeMap.getLMap().mc.showLabels.get(0).text);

        ListView people = (ListView) near.findViewById(R.id.near_people);
        // Row 1 of the people list, built fresh, opens a chat whose other extra is that person's
        // code, 20180002.
        people.getAdapter().getView(1, null, people).findViewById(R.id.rl).performClick();
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(ChatInterfaceActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("20180002", chat.getStringExtra("other"));
    }

    @Test
    public void theSeededStudentPostsUnderHerOwnCode() {
        // No signIn here: the user comes from the start arguments, so the post must carry code
        // 2024001 and the seeded name.
        Activity a = Robolectric.buildActivity(Map2dActivity.class, tile(start("2024001", "111111", true), "校园地图")).setup().visible().get();
        waitFor(() -> "1F".equals(text(a.getWindow().getDecorView(), R.id.floor)));
        tap((FloorMapView2) a.findViewById(R.id.floorMapView), 114.0005, 33.0112);
        ViewPager pages = (ViewPager) a.findViewById(R.id.viewPager);
        waitFor(() -> pages.getAdapter() != null);
        page(pages, 0).findViewById(R.id.send_button).performClick();
        Activity put = Robolectric.buildActivity(PutInteractionActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ((EditText) put.findViewById(R.id.message)).setText("自习室还有空位");
        put.findViewById(R.id.put).performClick();
        waitFor(put::isFinishing);
        JSONObject post = server.find("map_posts", "content", "自习室还有空位");
        assertEquals("2024001 王芳", post.getString("usercode") + " " + post.getString("username"));
    }

    @Test
    public void aPostKeepsItsAmpersand() {
        signIn();
        // The polygon id is passed as a long extra and must be stored as the string 1000001.
        Activity put = Robolectric.buildActivity(PutInteractionActivity.class, new Intent().putExtra("polygonid", 1000001L)).setup().get();
        ((EditText) put.findViewById(R.id.message)).setText("A&B 讨论 #1");
        put.findViewById(R.id.put).performClick();
        waitFor(put::isFinishing);
        assertEquals("1000001", server.find("map_posts", "content", "A&B 讨论 #1").getString("polygonid"));
    }

    @Test
    public void anEmptyPostIsNotSent() {
        signIn();
        Activity put = Robolectric.buildActivity(PutInteractionActivity.class, new Intent().putExtra("polygonid", 1000001L)).setup().get();
        put.findViewById(R.id.put).performClick();
        waitForToast("发送内容不能为空");
        // Nothing is written, so the table keeps its 3 rows.
        assertEquals(3, server.table("map_posts").size());
    }

    private static View page(ViewPager pages, int index) {
        // getItem gives the page's fragment, whose view can still be null before the pager shows
        // the page, which the nearby page waits out.
        return ((FragmentListPageAdapter) pages.getAdapter()).getItem(index).getView();
    }
}
