/*
 * Exercises the security menu's monitor screens against a map service at a fixed root URL. These
 * are the menu list that opens a map, the map whose markers lead to a point's details or video,
 * the point list with its search, the legend, and the error toasts. Helpers build Intents from
 * key, value string pairs, pop the next started Intent, click adapter rows with a real row view,
 * and tap a marker and accept its question. openMap stores the map view in the map field that
 * later marker taps pass in, so it must run before them.
 */
package com.zalmevex.school.thematic.map;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.altavex.net.activity.increase.SecurityThematic;
import com.altavex.net.bean.increase.WorkspaceItem;
import com.google.gson.Gson;
import com.zalmevex.mapview.util.utils.URLUtil;
import com.zalmevex.mapview.views.FloorMapView2;
import com.zalmevex.school.map.MapTestBase;
import com.zalmevex.school.thematic.map.activity.MonitorActivity;
import com.zalmevex.school.thematic.map.activity.MonitorInfoActivity;
import com.zalmevex.school.thematic.map.activity.MonitorLegendActivity;
import com.zalmevex.school.thematic.map.activity.MonitorMarkListActivity;
import com.zalmevex.school.thematic.map.activity.MonitorVideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MonitorTest extends MapTestBase {

    @Before
    public void mapService() {
        // rootURL is a static field, so it is set before every test, ahead of signIn and any
        // screen.
        URLUtil.rootURL = "http://map.example/";
        signIn();
    }

    private static <T extends Activity> T open(Class<T> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // Extras come as key, value pairs and i steps by 2, so "ID", "5001" puts ID=5001.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // visible() attaches the activity window, so its views are laid out as on a device.
        return Robolectric.buildActivity(screen, intent).setup().visible().get();
    }

    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static void click(AdapterView<?> list, int position) {
        // A built row view goes in as the clicked view, with the position doubling as the id, as a
        // real tap hands the listener.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** A tap on the point's marker, and yes to the question. */
    private static String tapMarker(FloorMapView2 map, double lon, double lat) {
        tap(map, lon, lat);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's message is returned so a test can tell which question the marker asked,
        // details or video.
        String question = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        return question;
    }

    @Test
    public void securityMenuOpensTheMonitorMapOfItsItem() {
        // The menu item is built by converting the server's workspace_menus row with mid 300 into
        // a WorkspaceItem through Gson.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecurityThematic.class)
                .putExtra("SecurityThematic_title", "安防专题图")
                .putExtra("SecurityThematic_data", new Gson().fromJson(server.find("workspace_menus", "mid", "300").toJSONString(), WorkspaceItem.class));
        Activity a = Robolectric.buildActivity(SecurityThematic.class, intent).setup().get();
        assertEquals("安防专题图", ((TextView) a.findViewById(R.id.tv_public_title)).getText().toString());
        ListView list = (ListView) a.findViewById(R.id.listView);
        assertEquals("宿舍区监控", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
        // Row 1, 宿舍区监控, is tapped; its Intent must carry the item's id 302, its title and
        // isShowInfo true.
        click(list, 1);
        Intent map = next(a);
        assertEquals(MonitorActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("302", map.getStringExtra("ID"));
        assertEquals("宿舍区监控", map.getStringExtra("TITLE"));
        assertEquals(true, map.getBooleanExtra("isShowInfo", false));
    }

    private MonitorActivity openMap(String id, boolean isShowInfo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MonitorActivity.class)
                .putExtra("ID", id).putExtra("TITLE", "宿舍区监控").putExtra("isShowInfo", isShowInfo);
        MonitorActivity a = Robolectric.buildActivity(MonitorActivity.class, intent).setup().visible().get();
        // The map view is taken as the first child of map_root, the container it is placed in.
        map = (FloorMapView2) ((ViewGroup) a.findViewById(R.id.map_root)).getChildAt(0);
        // the outdoor points of menu 302: the camera and the door, not the menu 301 camera
        waitFor(() -> map.getLMap().mc.showMarkers.size() == 2);
        return a;
    }

    private FloorMapView2 map;

    @Test
    public void monitorMapShowsTheMenusPointsAndOpensTheirDetails() {
        MonitorActivity a = openMap("302", true);
        assertEquals("宿舍区监控", ((TextView) a.findViewById(R.id.monitor_title)).getText().toString());
        // With isShowInfo true the marker asks to see device details, and accepting starts
        // MonitorInfoActivity for point 5001.
        assertEquals("是否查看设备详情？", tapMarker(map, 114.0005, 33.0100));
        Intent info = next(a);
        assertEquals(MonitorInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("5001", info.getStringExtra("ID"));

        a.findViewById(R.id.legend).performClick();
        // The legend is opened with the menu's own ID.
        assertEquals("302", next(a).getStringExtra("ID"));
        a.findViewById(R.id.monitor_search_change).performClick();
        Intent list = next(a);
        assertEquals(MonitorMarkListActivity.class.getName(), list.getComponent().getClassName());
        // The point list gets the zone 1000 and the menu 302 that the map was opened with.
        assertEquals("1000", list.getStringExtra("ZONEID"));
        assertEquals("302", list.getStringExtra("MID"));
    }

    @Test
    public void workbenchMonitorMapOpensThePointsVideoAndHasNoPointList() {
        MonitorActivity a = openMap("100", false);
        // With isShowInfo false the point-list switch is hidden, and a marker asks to see the
        // video instead of details.
        assertEquals(View.GONE, a.findViewById(R.id.monitor_search_change).getVisibility());
        assertEquals("是否查看监控画面？", tapMarker(map, 114.0008, 33.0098));
        Intent video = next(a);
        assertEquals(MonitorVideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("5003", video.getStringExtra("ID"));
    }

    @Test
    public void aPointShowsItsShownFieldsOrItsVideo() {
        MonitorInfoActivity info = open(MonitorInfoActivity.class, "ID", "5001");
        GridView grid = (GridView) info.findViewById(R.id.gridView);
        // The grid gets its adapter only once the point's data arrives.
        waitFor(() -> grid.getAdapter() != null);
        assertEquals("宿舍1号楼门口", ((TextView) info.findViewById(R.id.monitor_title)).getText().toString());
        assertEquals(2, grid.getAdapter().getCount());
        StringBuilder cells = new StringBuilder();
        for (int i = 0; i < 2; i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            cells.append(text(cell, R.id.field_name)).append('=').append(text(cell, R.id.field_value)).append(';');
        }
        // The two cells are checked only for being present, not for their order.
        assertEquals(true, cells.toString().contains("品牌=海康;") && cells.toString().contains("位置=1号楼东门;"));

        MonitorVideoActivity video = open(MonitorVideoActivity.class, "ID", "5002");
        // The video view shows host and channel joined by " / ", and the screen's title is the
        // point's name.
        waitFor(() -> "cam5002.campus.example / nvr1".equals(text(video.getWindow().getDecorView(), R.id.video)));
        assertEquals("1号楼一层走廊", video.getTitle().toString());
    }

    @Test
    public void pointListSearchesLocallyAndOpensAPoint() {
        MonitorMarkListActivity a = open(MonitorMarkListActivity.class, "ZONEID", "1000", "MID", "302");
        ExpandableListView groups = (ExpandableListView) a.findViewById(R.id.expandableListView);
        waitFor(() -> groups.getExpandableListAdapter() != null);
        // Two groups load, the first holding two points.
        assertEquals(2, groups.getExpandableListAdapter().getGroupCount());
        assertEquals(2, groups.getExpandableListAdapter().getChildrenCount(0));

        a.findViewById(R.id.search).performClick();
        // Searching with empty text only shows a toast.
        assertEquals("请输入搜索内容", toast());
        a.findViewById(R.id.monitor_search_change).performClick();
        ((EditText) a.findViewById(R.id.search_edit)).setText("门禁");
        a.findViewById(R.id.search).performClick();
        ListView results = (ListView) a.findViewById(R.id.search_result_list);
        // Searching for 门禁 shows the result list with one point, 5003, whose tap opens its
        // details.
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(1, results.getAdapter().getCount());
        click(results, 0);
        Intent info = next(a);
        assertEquals(MonitorInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("5003", info.getStringExtra("ID"));
        // search_del empties the text and swaps the result list back out for the group list.
        a.findViewById(R.id.search_del).performClick();
        assertEquals("", ((EditText) a.findViewById(R.id.search_edit)).getText().toString());
        assertEquals(View.VISIBLE, groups.getVisibility());
        assertEquals(View.GONE, results.getVisibility());
    }

    @Test
    public void legendListsTheCategoriesOfTheMenu() {
        // menu 100 (the workbench's monitor tile) is asked for as 302
        MonitorLegendActivity a = open(MonitorLegendActivity.class, "ID", "100");
        ListView list = (ListView) a.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null);
        // Two categories load, with 门禁 second.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("门禁", text(list.getAdapter().getView(1, null, list), R.id.name));
    }

    @Test
    public void unknownPointAndLostServerAreReported() {
        // An unknown point id brings the 数据错误 toast and leaves the grid without an adapter.
        MonitorInfoActivity info = open(MonitorInfoActivity.class, "ID", "9999");
        waitFor(() -> "数据错误".equals(toast()));
        assertNull(((GridView) info.findViewById(R.id.gridView)).getAdapter());

        // Once the server is stopped, the legend's request fails and the 网络错误 toast shows.
        server.stop();
        open(MonitorLegendActivity.class, "ID", "302");
        waitFor(() -> "网络错误".equals(toast()));
        // a search with no point list (lost server) finds nothing
        MonitorMarkListActivity list = open(MonitorMarkListActivity.class, "ZONEID", "1000", "MID", "302");
        ((EditText) list.findViewById(R.id.search_edit)).setText("门禁");
        // The result list still gets an adapter, holding zero rows, when no point list was loaded.
        list.findViewById(R.id.search).performClick();
        assertEquals(0, ((ListView) list.findViewById(R.id.search_result_list)).getAdapter().getCount());
    }
}
