/*
 * Checks the room detail panel on the 2D map and its error-report dialog. openRoom signs in, sets
 * a fix before the map starts, waits until the app holds it, zooms four times and taps a room. The
 * panel then holds the room fragment. report clicks the panel's report icon, fills the newest
 * dialog and submits it. Results are read back from the server's errors table.
 */
package com.zalmevex.school.map;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.altavex.net.activity.increase.Map2dActivity;
import com.github.lorsavan.utils.MapUtils;
import com.zalmevex.library.touchslide.TouchSlideView;
import com.zalmevex.mapview.views.FloorMapView2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RoomTest extends MapTestBase {

    private Fragment openRoom() {
        signIn();
        // The fix is set before the activity is built, so the room panel has a position to measure
        // its distance from.
        fix(33.0102, 114.0002);
        Activity a = Robolectric.buildActivity(Map2dActivity.class).setup().visible().get();
        waitFor(() -> "1F".equals(text(a.getWindow().getDecorView(), R.id.floor)));
        // Waiting for the fix means the distance text is computed with one present.
        passUntil(() -> MapUtils.getLatlon() != null);
        for (int i = 0; i < 4; i++) {
            a.findViewById(R.id.zoom_in).performClick();
        }
        tap((FloorMapView2) a.findViewById(R.id.floorMapView), 114.00065, 33.01075);
        Fragment room = ((TouchSlideView) a.findViewById(R.id.touchSlideView)).getFragment();
        waitFor(() -> "102教室".equals(text(room.getView(), R.id.room_name)));
        return room;
    }

    /**
     * Reads ShadowDialog's latest dialog, so it must run right after the click that shows the
     * report dialog.
     */
    private static Dialog report(Fragment room, String words) {
        room.getView().findViewById(R.id.imageView46).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.message)).setText(words);
        d.findViewById(R.id.btn_submit).performClick();
        return d;
    }

    @Test
    public void roomDetailAndAMapErrorReport() {
        Fragment room = openRoom();
        assertEquals("普通教室", text(room.getView(), R.id.room_type));
        assertEquals("联系方式:0396-2853102", text(room.getView(), R.id.phone));
        double[] me = MapUtils.getLatlon();
        // The expected text is computed with the same helper, from the tapped room point to the
        // current fix, so the check does not depend on the fix's exact offset.
        assertEquals(MapUtils.GetDistance(33.01075, 114.00065, me[0], me[1]), text(room.getView(), R.id.distance));
        Dialog d = report(room, "门牌号写错了");
        waitForToast("提交成功");
        JSONObject error = server.table("map_errors").getJSONObject(0);
        // The report carries the room's gid, geomtype and building-floor-room name from the map
        // data, plus the signed-in user's name and code.
        assertEquals("1000102", error.getString("gid"));
        assertEquals("2", error.getString("geomtype"));
        assertEquals("教学楼A-1F-102教室", error.getString("name"));
        assertEquals("门牌号写错了", error.getString("content"));
        assertEquals("张三", error.getString("username"));
        assertEquals("20180001", error.getString("usercode"));
        // A successful submit dismisses the dialog.
        assertTrue(!d.isShowing());
    }

    @Test
    public void anEmptyReportIsNotSent() {
        // Whitespace-only text counts as empty: the dialog stays open and nothing reaches the
        // errors table.
        Dialog d = report(openRoom(), "  ");
        waitForToast("请输入纠错内容");
        assertTrue(d.isShowing());
        assertEquals(0, server.table("map_errors").size());
    }
}
