/*
 * Tests the map search screen: a keyword result that moves the map to its floor and is kept in
 * history, a department grid that lists offices with a dial button, and the empty-result picture.
 * openSearch opens the map and touches the search box so the search screen is started for a
 * result. It builds that screen from the intent and stores the map in a field. backToMap later
 * uses that field to deliver the search result, so every test calls openSearch first.
 */
package com.zalmevex.school.map;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.altavex.net.activity.increase.Map2dActivity;
import com.zalmevex.library.touchslide.TouchSlideView;
import com.zalmevex.school.map.activity.MapSearchActivity;
import com.zalmevex.school.map.fragment.SearchResultFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends MapTestBase {

    /**
     * Set by openSearch and read by backToMap; JUnit makes a new instance for each test, so it
     * never carries over between tests.
     */
    private Activity map;

    /** The map's search box opens the search screen. */
    private Activity openSearch() {
        signIn();
        map = Robolectric.buildActivity(Map2dActivity.class).setup().visible().get();
        waitFor(() -> "1F".equals(text(map.getWindow().getDecorView(), R.id.floor)));
        long t = SystemClock.uptimeMillis();
        // Only an up event at a point inside the box is dispatched, and it must start the search
        // screen for a result.
        map.findViewById(R.id.edit_search).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowActivity.IntentForResult open = shadowOf(map).peekNextStartedActivityForResult();
        // The same zoneid extra is what the history check later passes to a fresh search screen.
        assertEquals("1000", open.intent.getStringExtra("zoneid"));
        return Robolectric.buildActivity(MapSearchActivity.class, open.intent).setup().get();
    }

    private static ListView results(Activity search) {
        ListView list = (ListView) search.findViewById(R.id.result_list_view);
        // The result list stays hidden until results arrive, so the wait is for both an adapter
        // and visibility.
        waitFor(() -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE);
        return list;
    }

    private void backToMap(Activity search) {
        ShadowActivity s = shadowOf(search);
        // Takes the map's for-result start, which openSearch only peeked at, and returns the
        // search screen's result through it. The trailing waitFor lets the map handle it.
        shadowOf(map).receiveResult(shadowOf(map).getNextStartedActivityForResult().intent, s.getResultCode(), s.getResultIntent());
        waitFor(() -> true);
    }

    @Test
    public void aKeywordResultIsShownOnItsFloorAndKeptInHistory() {
        Activity search = openSearch();
        ((EditText) search.findViewById(R.id.search_edit)).setText("201");
        search.findViewById(R.id.search_btn).performClick();
        results(search).performItemClick(null, 0, 0);
        // Picking a result finishes the search screen, leaving its result code and intent set.
        assertTrue(search.isFinishing());
        backToMap(search);
        // The chosen room is on the second floor. The map must switch floors, put the room's name
        // in the box and show the result fragment.
        assertEquals("2F", text(map.getWindow().getDecorView(), R.id.floor));
        assertEquals("201教室", ((EditText) map.findViewById(R.id.edit_search)).getText().toString());
        assertTrue(((TouchSlideView) map.findViewById(R.id.touchSlideView)).getFragment() instanceof SearchResultFragment);

        Activity again = Robolectric.buildActivity(MapSearchActivity.class, new Intent().putExtra("zoneid", "1000")).setup().get();
        ListView history = (ListView) again.findViewById(R.id.history_list_view);
        assertEquals("201教室", text(history.getAdapter().getView(0, null, history), R.id.title));
    }

    @Test
    public void aDepartmentListsItsOfficesToCall() {
        Activity search = openSearch();
        GridView departments = (GridView) search.findViewById(R.id.department_view);
        waitFor(() -> departments.getAdapter() != null);
        departments.performItemClick(null, 0, 0);
        ListView offices = results(search);
        waitFor(() -> offices.getAdapter().getCount() == 2);
        // The office row is found by name rather than by position, and only its call button is
        // clicked.
        for (int i = 0; i < 2; i++) {
            View row = offices.getAdapter().getView(i, null, offices);
            if (text(row, R.id.name).equals("教务处")) {
                row.findViewById(R.id.call_phone).performClick();
            }
        }
        // The dial intent is read from the application's shadow and must carry the dial action and
        // the office's tel: number.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0396-2853001", dial.getDataString());
    }

    @Test
    public void nothingFoundShowsTheEmptyPicture() {
        Activity search = openSearch();
        ((EditText) search.findViewById(R.id.search_edit)).setText("体育馆");
        search.findViewById(R.id.search_btn).performClick();
        // A search with no match must make the error image visible.
        waitFor(() -> search.findViewById(R.id.error_img).getVisibility() == View.VISIBLE);
    }
}
