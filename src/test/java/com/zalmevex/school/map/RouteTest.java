/*
 * Covers route planning: the route form, picking ends by search or on a map, drawing the route,
 * and the history the form keeps. Screens are chained by capturing each started intent and
 * building its target from it. next() does this for both plain and for-result starts. It keeps the
 * last intent in the static opened field, so a result can later be handed back with receiveResult.
 * loaded() waits until the campus floor data is present before any tap or route check.
 */
package com.zalmevex.school.map;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.altavex.net.activity.increase.Map2dActivity;
import com.zalmevex.mapview.views.FloorMapView2;
import com.zalmevex.school.map.activity.ChooseLocationActivity;
import com.zalmevex.school.map.activity.InputPositionActivity;
import com.zalmevex.school.map.activity.NavigationOptionsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RouteTest extends MapTestBase {

    /** The map's route button opens the route form. */
    private Activity openForm() {
        signIn();
        Activity map = Robolectric.buildActivity(Map2dActivity.class).setup().visible().get();
        waitFor(() -> "1F".equals(text(map.getWindow().getDecorView(), R.id.floor)));
        map.findViewById(R.id.navigation).performClick();
        // The route button starts the form for a result, so the form is built from that captured
        // intent.
        return Robolectric.buildActivity(NavigationOptionsActivity.class, shadowOf(map).getNextStartedActivityForResult().intent).setup().get();
    }

    /**
     * Written by next() and read by receiveResult calls. It must still hold the intent of the
     * screen whose result is returned, so receiveResult has to run before the next next() call
     * replaces it.
     */
    private static Intent opened;

    private static Activity next(Activity from, Class<? extends Activity> type) {
        // Peeking checks for a for-result start without removing it. If one exists it is taken;
        // otherwise the plain started intent is used, so a screen started either way can be
        // followed.
        ShadowActivity.IntentForResult started = shadowOf(from).peekNextStartedActivityForResult();
        Intent intent = started != null ? shadowOf(from).getNextStartedActivityForResult().intent : shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        opened = intent;
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    private static FloorMapView2 loaded(Activity choose) {
        FloorMapView2 map = (FloorMapView2) choose.findViewById(R.id.floorMapView);
        // This is the same floor key whose lines the failing-route test removes.
        waitFor(() -> map.getFloorData("ALL,1000,100010") != null);
        return map;
    }

    @Test
    public void aRouteFromAPointOnTheMapToASearchedPlace() {
        Activity form = openForm();
        form.findViewById(R.id.end_location).performClick();
        Activity end = next(form, InputPositionActivity.class);
        ((EditText) end.findViewById(R.id.edit_location)).setText("阅览室");
        end.findViewById(R.id.search).performClick();
        ListView found = (ListView) end.findViewById(R.id.result_lisview);
        waitFor(() -> found.getAdapter() != null);
        found.performItemClick(null, 0, 0);
        // The end screen's result is handed to the form by hand, with the intent that started it,
        // which fills the form's end field with the chosen place.
        shadowOf(form).receiveResult(opened, shadowOf(end).getResultCode(), shadowOf(end).getResultIntent());
        assertEquals("阅览室", ((EditText) form.findViewById(R.id.end_location)).getText().toString());

        form.findViewById(R.id.my_location).performClick();
        Activity start = next(form, InputPositionActivity.class);
        start.findViewById(R.id.choose_location).performClick();
        Activity pick = next(start, ChooseLocationActivity.class);
        // Tapping the start point and confirming must close both the picker and the input screen
        // behind it. The form's start field then shows a fixed chosen text rather than
        // coordinates.
        tap(loaded(pick), 114.0002, 33.0102);
        pick.findViewById(R.id.yesBtn).performClick();
        assertTrue(pick.isFinishing() && start.isFinishing());
        assertEquals("起点已选择", ((EditText) form.findViewById(R.id.my_location)).getText().toString());

        // Drive mode is picked before asking for the route, and the route screen then draws
        // exactly one line.
        form.findViewById(R.id.drive_img).performClick();
        form.findViewById(R.id.choose_tv).performClick();
        Activity route = next(form, ChooseLocationActivity.class);
        FloorMapView2 map = loaded(route);
        waitFor(() -> map.getLMap().mc.showLines.size() == 1);
        // With the seeded road data, the route between these ends has eight points.
        assertEquals(8, map.getLMap().mc.showLines.get(0).points.length);
        float scale = map.getLMap().getMapScale();
        route.findViewById(R.id.zoom_in).performClick();
        // The zoom button must raise the map scale on the route screen as it does on the main map.
        assertTrue(map.getLMap().getMapScale() > scale);
        form.findViewById(R.id.choose_tv).performClick();

        // A fresh form for the same zone lists exactly one past route, the one just made, under
        // its end name.
        Activity again = Robolectric.buildActivity(NavigationOptionsActivity.class, new Intent().putExtra("zoneid", "1000")).setup().get();
        ListView history = (ListView) again.findViewById(R.id.result_list_view);
        assertEquals("阅览室", text(history.getAdapter().getView(0, null, history), R.id.end_location));
        assertEquals(1, history.getAdapter().getCount());
    }

    @Test
    public void fromMyLocationToABuildingFromItsPanel() {
        signIn();
        fix(33.0102, 114.0002);
        Activity map = Robolectric.buildActivity(Map2dActivity.class).setup().visible().get();
        waitFor(() -> "1F".equals(text(map.getWindow().getDecorView(), R.id.floor)));
        // This point hits another building, whose panel button opens the form with the current fix
        // as the start.
        tap((FloorMapView2) map.findViewById(R.id.floorMapView), 114.0020, 33.0112);
        waitFor(() -> "图书馆".equals(text(map.getWindow().getDecorView(), R.id.name)));
        map.findViewById(R.id.view7).performClick();
        Activity form = next(map, NavigationOptionsActivity.class);
        // The start field is filled only once the fix is available, so the check is repeated until
        // it shows.
        passUntil(() -> "我的位置".equals(((EditText) form.findViewById(R.id.my_location)).getText().toString()));
        form.findViewById(R.id.choose_tv).performClick();
        FloorMapView2 route = loaded(next(form, ChooseLocationActivity.class));
        waitFor(() -> route.getLMap().mc.showLines.size() == 1);
    }

    @Test
    public void aRouteNeedsBothEndsAndARoad() {
        Activity form = openForm();
        // With both ends empty, the form shows a toast instead of starting the route screen.
        form.findViewById(R.id.choose_tv).performClick();
        waitForToast("请输入起始点和终点");

        // Removing the lines from this floor record leaves no road between the two ends, so the
        // route screen ends with a failure toast after loading.
        server.find("map_floors", "dataKeys", "ALL,1000,100010").remove("lines");
        Intent intent = new Intent().putExtra("zoneId", "1000").putExtra("sLonlat", new double[]{114.0002, 33.0102})
                .putExtra("eLonlat", new double[]{114.0018, 33.0108});
        Activity route = Robolectric.buildActivity(ChooseLocationActivity.class, intent).setup().visible().get();
        loaded(route);
        waitForToast("导航失败!");
    }
}
