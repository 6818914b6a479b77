/*
 * Walks from the 2D map's 3D button into Data3DActivity for map 1009 and checks the 3D map. It
 * expects two areas and a two-row category list whose first row puts up one marker. A tapped
 * building shows its label, and its introduction opens in DetailActivity. The zoom-in button must
 * raise the scale.
 */
package com.zalmevex.school.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.altavex.net.activity.increase.Map2dActivity;
import com.zalmevex.mapview.MapView;
import com.zalmevex.school.map.activity.Data3DActivity;
import com.zalmevex.school.map.activity.DetailActivity;
import com.zalmevex.school.map.fragment.Data3DMapFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class Campus3dTest extends MapTestBase {

    @Test
    public void buildingsCategoriesAndABuildingsIntroduction() throws Exception {
        signIn();
        Activity map2d = Robolectric.buildActivity(Map2dActivity.class).setup().visible().get();
        map2d.findViewById(R.id.map3d).performClick();
        Intent open = shadowOf(map2d).getNextStartedActivity();
        assertEquals("1009", open.getStringExtra("mapId"));
        Activity a = Robolectric.buildActivity(Data3DActivity.class, open).setup().visible().get();
        MapView map = (MapView) a.findViewById(R.id.main_mmv_map3d);
        // The later waits act on the map, so its init must be set first.
        waitFor(() -> map.getLMap().mc.init != null);
        // the areas come three seconds after the data
        waitFor(() -> {
            // Each poll moves the main looper one second ahead, so the delayed areas arrive
            // without a real wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return map.getLMap().mc.showPolygons.size() == 2;
        });

        ListView categories = (ListView) a.findViewById(R.id.left_listview);
        waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getCount() == 2);
        // a category's markers are made as their icons arrive
        Field tags = Data3DMapFragment.class.getDeclaredField("TagMap");
        tags.setAccessible(true);
        Fragment f = ((FragmentActivity) a).getSupportFragmentManager().getFragments().get(0);
        waitFor(() -> !((Map<?, ?>) get(tags, f)).isEmpty());
        categories.performItemClick(null, 0, 0);
        waitFor(() -> map.getLMap().mc.showMarkers.size() == 1);

        tap(map, 114.0005, 33.0110);
        assertEquals("教学楼A", map.getLMap().mc.showLabels.get(0).text);
        // A second tap on the same point, with the extra argument -10, opens the building's
        // introduction, id 2001.
        tap(map, 114.0005, 33.0110, -10);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals("2001", detail.getStringExtra("id"));
        Activity intro = Robolectric.buildActivity(DetailActivity.class, detail).setup().get();
        waitFor(() -> text(intro.getWindow().getDecorView(), R.id.textView).startsWith("教学楼A建于2010年"));
        assertTrue(intro.getTitle().toString().contains("教学楼A"));

        // Read before the click so the change can be compared.
        float scale = map.getLMap().getMapScale();
        a.findViewById(R.id.zoom_in).performClick();
        assertTrue(map.getLMap().getMapScale() > scale);
    }

    /**
     * Wraps the checked IllegalAccessException so the call fits inside a waitFor lambda, which
     * cannot throw it.
     */
    private static Object get(Field field, Object of) {
        try {
            return field.get(of);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
