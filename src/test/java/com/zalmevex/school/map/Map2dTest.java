/*
 * Exercises the 2D campus map screen: map taps open building or room panels in the slide view, the
 * floor list switches floors, and the locate button centres the map on a fix. An empty floor table
 * or an off-campus fix ends in a toast instead. open() signs in and returns only once the floor
 * label reads the first floor, which the tests treat as the map being ready. Taps convert lon/lat
 * to screen pixels with the map's own calculator, so the zoom level decides which feature a
 * coordinate hits.
 */
package com.zalmevex.school.map;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.view.View;
import android.widget.ListView;

import com.altavex.net.activity.increase.Map2dActivity;
import com.alibaba.fastjson.JSON;
import com.altavex.net.AppLoader;
import com.altavex.net.activity.HomeActivity;
import com.altavex.net.bean.UserInfoStu;
import com.github.lorsavan.utils.MapUtils;
import com.zalmevex.library.touchslide.TouchSlideView;
import com.zalmevex.mapview.util.utils.URLUtil;
import com.zalmevex.mapview.views.FloorMapView2;
import com.zalmevex.school.map.fragment.MapRoomDetailFragment;
import com.zalmevex.school.map.fragment.MessageInteractionFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class Map2dTest extends MapTestBase {

    private Activity open() {
        signIn();
        Activity a = Robolectric.buildActivity(Map2dActivity.class).setup().visible().get();
        // The floor label is set once floor data arrives, so its text is the signal that the map
        // can take taps.
        waitFor(() -> "1F".equals(text(a.getWindow().getDecorView(), R.id.floor)));
        return a;
    }

    @Test
    public void floorsBuildingsAndRoomsOpenTheirPanels() {
        Activity a = open();
        FloorMapView2 map = (FloorMapView2) a.findViewById(R.id.floorMapView);
        TouchSlideView panel = (TouchSlideView) a.findViewById(R.id.touchSlideView);
        // At the starting zoom this point hits a building, so the panel shows the interaction
        // fragment with that building's name.
        tap(map, 114.0005, 33.0112);
        assertTrue(panel.getFragment() instanceof MessageInteractionFragment);
        waitFor(() -> panel.getFragment().getView() != null && "教学楼A".equals(text(panel.getFragment().getView(), R.id.name)));

        // Four zoom-ins bring the map to a scale where the next tap hits a room rather than the
        // building, so the panel switches to the room detail fragment.
        for (int i = 0; i < 4; i++) {
            a.findViewById(R.id.zoom_in).performClick();
        }
        tap(map, 114.00065, 33.01075);
        assertTrue(panel.getFragment() instanceof MapRoomDetailFragment);
        waitFor(() -> "102教室".equals(text(panel.getFragment().getView(), R.id.room_name)));
        assertEquals("管理员:王老师", text(panel.getFragment().getView(), R.id.administrator));

        a.findViewById(R.id.floor).performClick();
        ListView floors = (ListView) a.findViewById(R.id.floor_listview);
        // The second floor row is inflated and clicked at position 1, and the label must then
        // change to the next floor.
        View second = floors.getAdapter().getView(1, null, floors);
        floors.performItemClick(second, 1, 1);
        waitFor(() -> "2F".equals(text(a.getWindow().getDecorView(), R.id.floor)));

        // locate me: the fix comes onto the map and the map turns to it
        fix(33.0102, 114.0002);
        a.findViewById(R.id.location).performClick();
        // A non-empty marker list is the sign that the fix has reached the map.
        passUntil(() -> !map.getLMap().mc.showMarkers.isEmpty());
        float[] me = new float[2];
        // The fix is projected to world coordinates the way the map does it, and the map centre
        // must lie within one world unit of it on both axes.
        map.getLMap().getMapCalculator().transformMapToWorld2f(MapUtils.getLatlon(), me);
        assertArrayEquals(me, map.getLMap().mc.center, 1);
    }

    @Test
    public void aFixOutsideTheSchoolIsNotShown() {
        Activity a = open();
        // This fix lies outside the campus area, so pressing locate yields a toast instead of a
        // marker.
        fix(33.0500, 114.0500);
        a.findViewById(R.id.location).performClick();
        passUntil(() -> "您当前不在学校范围内".equals(toast()));
    }

    @Test
    public void theStudentsSchoolTabShowsTheMap() {
        // The student row from the server is stored on the app loader before the home screen is
        // built with user_role 1.
        AppLoader.getInstance().setmUserInfoStu(JSON.toJavaObject(server.find("students", "login_id", "2024001"), UserInfoStu.class));
        Activity home = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("user_role", 1)).setup().visible().get();
        ((LinearLayout) home.findViewById(R.id.home_tabs)).getChildAt(0).performClick();
        waitFor(() -> home.findViewById(R.id.floor) != null && "1F".equals(text(home.getWindow().getDecorView(), R.id.floor)));
        // Opening the map through the home screen also sets the map library's root URL.
        assertEquals("http://map.example/", URLUtil.rootURL);
    }

    @Test
    public void aMapWithoutFloorsSaysSo() {
        // With the floors table emptied, the screen has nothing to load and reports it with a
        // toast instead of setting a floor label.
        server.table("map_floors").clear();
        Robolectric.buildActivity(Map2dActivity.class).setup().visible();
        waitForToast("未读取到数据");
    }
}
