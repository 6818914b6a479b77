/*
 * Checks the reception-point list for campus 1 against a location fix set with fix(lat, lon). It
 * covers row titles, places and distances, and where a row's route button leads depending on
 * whether the fix is outside or inside the campus. row waits until the RecyclerView binds the
 * position. route taps a row's route button, then waits until the screen has started its next
 * activity, since that happens only once a location is known.
 */
package com.zalmevex.yb.welcome.jiedai;

import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.NaviLatLng;
import com.baidu.location.service.CoordinateTransformUtil;
import com.baidu.location.service.Gps;
import com.github.lorsavan.utils.MapUtils;
import com.zalmevex.LocationTestBase;
import com.zalmevex.yb.welcome.Amap.WalkRouteCalculateActivity;
import com.zalmevex.yb.welcome.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class RecepActivityTest extends LocationTestBase {

    private static Activity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecepActivity.class).putExtra("campusId", "1");
        return Robolectric.buildActivity(RecepActivity.class, intent).setup().get();
    }

    /** The row at the position, once the list shows it. */
    private static View row(Activity a, int position) {
        RecyclerView list = (RecyclerView) a.findViewById(R.id.rv);
        // Rows bind only after the list's data arrives, so the holder is polled for until it
        // exists.
        passUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the route button of the row and returns the screen it opens, once located. */
    private static Intent route(Activity a, int position) {
        row(a, position).findViewById(R.id.na).performClick();
        // peek leaves the Intent queued, so the getNextStartedActivity that follows still returns
        // it.
        passUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void afterAFixListsTheCampusPointsWithTheirDistance() {
        // fix takes latitude first: 33.0090 N, 114.0010 E.
        fix(33.0090, 114.0010);
        Activity a = open();
        // Rows 0 and 3 carry the titles 报到点 and 服务点, with the points between and after them, 5
        // rows in all.
        assertEquals("报到点", text(row(a, 0), R.id.title));
        assertEquals("计算机学院报到处", text(row(a, 1), R.id.title));
        assertEquals("图书馆一楼大厅", text(row(a, 1), R.id.text));
        // The text such as "111m" is stripped of m and compared within 2 metres. The fix is 0.0010
        // degrees of latitude south of the point at 33.0100 on the same longitude, and 0.0010 ×
        // about 111 km ≈ 111 m.
        assertEquals(111, Integer.parseInt(text(row(a, 1), R.id.number).replace("m", "")), 2);
        assertEquals("服务点", text(row(a, 3), R.id.title));
        assertEquals("校园卡办理", text(row(a, 4), R.id.title));
        assertEquals(5, ((RecyclerView) a.findViewById(R.id.rv)).getAdapter().getItemCount());
        // locationWay reports that the Baidu source supplied the fix.
        assertEquals("Baidu", MapUtils.locationWay);
    }

    @Test
    public void aLocationErrorStillShowsTheList() {
        // With the GPS provider disabled no fix comes, yet the list rows still show.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Activity a = open();
        assertEquals("计算机学院报到处", text(row(a, 1), R.id.title));
    }

    @Test
    public void outsideTheCampusTheWalkRouteLeadsToTheGate() {
        // A fix well outside the campus makes the route button start the walk route instead of
        // campus navigation.
        fix(33.0500, 114.0500);
        Activity a = open();
        Intent walk = route(a, 1);
        assertEquals(WalkRouteCalculateActivity.class.getName(), walk.getComponent().getClassName());
        // eLonLat is the point, dLonLat the gate to walk to, and sLonLat the fix, checked only to
        // 1e-4.
        assertArrayEquals(new double[]{114.0010, 33.0100}, walk.getDoubleArrayExtra("eLonLat"), 1e-9);
        assertArrayEquals(new double[]{113.9990, 33.0040}, walk.getDoubleArrayExtra("dLonLat"), 1e-9);
        assertArrayEquals(new double[]{114.0500, 33.0500}, walk.getDoubleArrayExtra("sLonLat"), 1e-4);

        Robolectric.buildActivity(WalkRouteCalculateActivity.class, walk).setup();
        // Building the walk screen starts walking navigation, type 1, whose route goes from the
        // fix through the gate.
        passUntil(() -> AMapNavi.getInstance(a).getNaviType() == 1);
        NaviLatLng[] route = AMapNavi.getInstance(a).getWalkRoute();
        // gps84_To_Gcj02 takes latitude then longitude; the route's second node must equal the
        // gate converted this way, so the screen converts coordinates before routing.
        Gps gate = CoordinateTransformUtil.gps84_To_Gcj02(33.0040, 113.9990);
        assertEquals(gate.getWgLat(), route[1].getLatitude(), 1e-9);
        assertEquals(gate.getWgLon(), route[1].getLongitude(), 1e-9);
        assertEquals(CoordinateTransformUtil.gps84_To_Gcj02(33.0500, 114.0500).getWgLat(), route[0].getLatitude(), 1e-4);

        Intent noGate = route(a, 2);
        assertEquals(WalkRouteCalculateActivity.class.getName(), noGate.getComponent().getClassName());
        // Point 2 has no gate, so the walk route Intent carries no dLonLat.
        assertNull(noGate.getDoubleArrayExtra("dLonLat"));
    }

    @Test
    public void insideTheCampusTheCampusNavigationOpens() {
        fix(33.0090, 114.0010);
        Activity a = open();
        Intent navigation = route(a, 1);
        // From inside the campus, campus navigation opens by class name with zone 1000, the point
        // as end and the fix as start.
        assertEquals("com.zalmevex.school.map.activity.ChooseLocationActivity", navigation.getComponent().getClassName());
        assertEquals("1000", navigation.getStringExtra("zoneId"));
        assertArrayEquals(new double[]{114.0010, 33.0100}, navigation.getDoubleArrayExtra("eLonlat"), 1e-9);
        assertArrayEquals(new double[]{114.0010, 33.0090}, navigation.getDoubleArrayExtra("sLonlat"), 1e-4);
    }
}
