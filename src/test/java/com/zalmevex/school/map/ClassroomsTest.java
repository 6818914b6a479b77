/*
 * Covers the free-classroom and sit-in course screens. Each route button must start
 * NavigationOptionsActivity with a NavigationBean that runs from 我的位置 to the chosen room, so the
 * tests first store a fix with located. The free-classroom test also opens a room's free times and
 * a search, and checks that back closes only the search. The course test checks the search history
 * kept across two activities, and the last test checks the toasts for an empty search and an
 * unmatched one.
 */
package com.zalmevex.school.map;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.altavex.net.activity.increase.FreeClassroomActivity;
import com.altavex.net.activity.increase.StudentAttendActivity;
import com.github.lorsavan.utils.MapUtils;
import com.zalmevex.mixlocation.MixLocation;
import com.zalmevex.school.map.activity.NavigationOptionsActivity;
import com.zalmevex.school.map.bean.NavigationBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ClassroomsTest extends MapTestBase {

    /** A fix made before (the routes start from it). */
    private void located() {
        // Latitude first, a point on the campus.
        fix(33.0102, 114.0002);
        MixLocation.getInstance().startMixLocation();
        // Waiting until MapUtils holds a position and then stopping leaves that position as the
        // route start, with no later fix to replace it.
        passUntil(() -> MapUtils.getLatlon() != null);
        MixLocation.getInstance().stopMixLocation();
    }

    private static void assertRouteTo(Activity from, String place) {
        Intent route = shadowOf(from).getNextStartedActivity();
        assertEquals(NavigationOptionsActivity.class.getName(), route.getComponent().getClassName());
        // The end name is the room; the start name is the user's own position.
        assertEquals(place, ((NavigationBean) route.getSerializableExtra("NavigationBean")).getEndLocation().getName());
        assertEquals("我的位置", ((NavigationBean) route.getSerializableExtra("NavigationBean")).getStartLocation().getName());
    }

    @Test
    public void buildingsRoomsFreeTimesAndTheWayThere() {
        located();
        Activity a = Robolectric.buildActivity(FreeClassroomActivity.class).setup().get();
        ListView buildings = (ListView) a.findViewById(R.id.listview);
        // Two buildings come from the server.
        waitFor(() -> buildings.getAdapter().getCount() == 2);
        buildings.performItemClick(null, 0, 0);
        // A row view built after the click shows the room grid, so the expanded state lives in the
        // adapter rather than in the old view.
        GridView rooms = (GridView) buildings.getAdapter().getView(0, null, buildings).findViewById(R.id.noScroolGridView);
        assertEquals(View.VISIBLE, rooms.getVisibility());
        View a101 = rooms.getAdapter().getView(0, null, rooms);
        a101.findViewById(R.id.free_time).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView free = (ListView) popup.getContentView().findViewById(R.id.listview);
        // The popup lists 19 free periods for room 101.
        assertEquals(19, free.getAdapter().getCount());
        assertEquals("周一 3-4节", ((android.widget.TextView) free.getAdapter().getView(0, null, free)).getText().toString());

        a101.findViewById(R.id.imageview).performClick();
        assertRouteTo(a, "教学楼A 101");

        ((EditText) a.findViewById(R.id.search_edt)).setText("102");
        a.findViewById(R.id.search_icon).performClick();
        ListView found = (ListView) a.findViewById(R.id.listview_search);
        waitFor(() -> found.getVisibility() == View.VISIBLE);
        assertEquals("教学楼A 102", text(found.getAdapter().getView(0, null, found), R.id.classroom_no));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));   // back leaves the search only
        // Down and up together make a full back press.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(false, a.isFinishing());
        assertEquals(View.VISIBLE, buildings.getVisibility());
    }

    @Test
    public void coursesToSitInKeepTheirSearchHistory() {
        located();
        Activity a = Robolectric.buildActivity(StudentAttendActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.search_edt)).setText("数学");
        a.findViewById(R.id.tv_public_send).performClick();
        ListView courses = (ListView) a.findViewById(R.id.listview);
        waitFor(() -> courses.getAdapter().getCount() == 1);
        View course = courses.getAdapter().getView(0, null, courses);
        assertEquals("高等数学", text(course, R.id.course_name));
        ListView lessons = (ListView) course.findViewById(R.id.lessons);
        lessons.getAdapter().getView(0, null, lessons).findViewById(R.id.course_daohang).performClick();
        assertRouteTo(a, "教学楼A 101");

        // A second activity must show the history saved by the first.
        Activity again = Robolectric.buildActivity(StudentAttendActivity.class).setup().get();
        ListView history = (ListView) again.findViewById(R.id.listview_record);
        assertEquals("数学", text(history.getAdapter().getView(0, null, history), android.R.id.text1));
        // After a click on the last row, the list still has one row but is hidden.
        history.performItemClick(null, history.getAdapter().getCount() - 1, 0);
        assertEquals(1, history.getAdapter().getCount());
        assertEquals(View.GONE, history.getVisibility());
    }

    @Test
    public void searchesNeedAWordAndSayWhenNothingIsFound() {
        Activity a = Robolectric.buildActivity(StudentAttendActivity.class).setup().get();
        // Pressed with no text entered yet.
        a.findViewById(R.id.tv_public_send).performClick();
        waitForToast("请输入搜索关键字");
        ((EditText) a.findViewById(R.id.search_edt)).setText("天文");
        a.findViewById(R.id.tv_public_send).performClick();
        // A word that matches no course gets its own toast.
        waitForToast("没有数据");
    }
}
