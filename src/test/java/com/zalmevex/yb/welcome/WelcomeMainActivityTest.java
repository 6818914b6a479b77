/*
 * Checks the welcome hub for campus 1: a guide overlay shown only once, and a grid of tiles that
 * each open their own screen with the campus carried along. tap scrolls the RecyclerView so the
 * tile's holder exists, clicks it and pops the started Intent. The second test builds the web
 * screens from those Intents and checks the URL each loads.
 */
package com.zalmevex.yb.welcome;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.altavex.net.StandInTestBase;
import com.github.lorsavan.libs.GuideView;
import com.zalmevex.yb.welcome.jiedai.RecepActivity;
import com.zalmevex.yb.welcome.mydorm.NewLoginActivity;
import com.zalmevex.yb.welcome.web.WebActivity;
import com.zalmevex.yb.welcome.web.WebGuidActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class WelcomeMainActivityTest extends StandInTestBase {

    private static Activity openHub() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WelcomeMainActivity.class).putExtra("campusId", "1");
        return Robolectric.buildActivity(WelcomeMainActivity.class, intent).setup().get();
    }

    private static GuideView guide(Activity a) {
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        // The guide overlay is looked for among the decor view's direct children; null means it is
        // not shown.
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof GuideView) {
                return (GuideView) decor.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps tile i (the banner is the list's first row) and returns the screen it opens. */
    static Intent tap(Activity hub, int tile) {
        RecyclerView grid = (RecyclerView) hub.findViewById(R.id.recyclerView);
        // Tile i sits at position i+1 behind the banner. The scroll plus an idle main looper makes
        // the RecyclerView bind that holder, without which findViewHolderForAdapterPosition would
        // return null.
        grid.scrollToPosition(tile + 1);
        shadowOf(Looper.getMainLooper()).idle();
        grid.findViewHolderForAdapterPosition(tile + 1).itemView.performClick();
        return shadowOf(hub).getNextStartedActivity();
    }

    @Test
    public void tilesOpenTheirScreensAndTheGuideShowsOnce() {
        Activity hub = openHub();
        // Clicking the overlay dismisses it, and a second hub opened afterwards shows none, so the
        // shown state outlives the activity.
        guide(hub).performClick();
        assertNull(guide(hub));
        assertNull(guide(openHub()));

        assertEquals(WebGuidActivity.class.getName(), tap(hub, 0).getComponent().getClassName());
        Intent recep = tap(hub, 1);
        assertEquals(RecepActivity.class.getName(), recep.getComponent().getClassName());
        assertEquals("1", recep.getStringExtra("campusId"));
        // Tiles 2 and 3 load string-resource URLs with ?campus=1 appended.
        assertEquals(hub.getString(R.string.BD_URL) + "?campus=1", tap(hub, 2).getStringExtra("URL"));
        Intent contacts = tap(hub, 3);
        assertEquals(WebActivity.class.getName(), contacts.getComponent().getClassName());
        assertEquals(hub.getString(R.string.mail_phone) + "?campus=1", contacts.getStringExtra("URL"));
        Intent campus3d = tap(hub, 4);
        // Tile 4 opens the 3D map screen, named by its class name string, with mapId 1009.
        assertEquals("com.zalmevex.school.map.activity.Data3DActivity", campus3d.getComponent().getClassName());
        assertEquals("1009", campus3d.getStringExtra("mapId"));
        Intent dorm = tap(hub, 5);
        assertEquals(NewLoginActivity.class.getName(), dorm.getComponent().getClassName());
        // Tile 5 passes the campus id on to the dorm login screen.
        assertEquals("1", dorm.getStringExtra("campusId"));
    }

    @Test
    public void guideAndNoticePagesLoadTheCampusPages() {
        Activity hub = openHub();
        Activity guidePage = Robolectric.buildActivity(WebGuidActivity.class, tap(hub, 0)).setup().get();
        assertEquals("迎新引导", ((TextView) guidePage.findViewById(com.zalmevex.commons.R.id.bases_title)).getText().toString());
        // The guide page loads the campus guide page with the campus id as a query parameter.
        assertEquals("http://welcome.campus.example/xy/guide.html?campus=1",
                shadowOf((WebView) guidePage.findViewById(R.id.welcome_web)).getLastLoadedUrl());

        Activity notice = Robolectric.buildActivity(WebActivity.class, tap(hub, 2)).setup().get();
        assertEquals("报到须知", ((TextView) notice.findViewById(com.zalmevex.commons.R.id.bases_title)).getText().toString());
        assertEquals(notice.getString(R.string.BD_URL) + "?campus=1",
                shadowOf((WebView) notice.findViewById(R.id.welcome_web)).getLastLoadedUrl());
    }
}
