/*
 * Checks the staff workbench tab of HomeActivity: which tiles its grid lists for given values of
 * the four static AppLoader.item flags, which screen and extras each tile's tap starts, and how
 * unticking a tile in the editor changes the grid once home resumes. open sets those flags, builds
 * HomeActivity with user_role 0 and finds the WorkSpaceFragment among its fragments. titles and
 * tap then read the grid through its adapter and through the started-activity queue of home's
 * shadow. The static HomeActivity.itemList is also filled by a test before home is built.
 */
package com.altavex.net.activity;

import android.content.Intent;
import android.view.View;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.activity.increase.FreeClassroomActivity;
import com.altavex.net.activity.increase.Map2dActivity;
import com.altavex.net.activity.increase.SecurityThematic;
import com.altavex.net.activity.increase.StudentAttendActivity;
import com.altavex.net.activity.increase.TeachersServiceActivity;
import com.altavex.net.appointment.activity.AppointmentActivity;
import com.altavex.net.bean.WorkSpace;
import com.altavex.net.bean.increase.WorkspaceItem;
import com.altavex.net.frament.WorkSpaceFragment;
import com.altavex.net.util.Const;
import com.altavex.net.videoconferencing.activity.VideoConferencingActivity;
import com.google.gson.Gson;
import com.zalmevex.school.map.activity.SanWeiEnergyActivity;
import com.zalmevex.school.sign.activity.ShowSignActivity;
import com.zalmevex.school.thematic.map.activity.MonitorActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The staff workbench tab: its tiles by the user's permissions, each tile's screen, and editing the tiles. */
public class WorkbenchTest extends NewApprovalTestBase {

    /**
     * The home controller of the current test. tap reads its started intents through it, and the
     * editor test pauses and resumes it.
     */
    private ActivityController<HomeActivity> home;
    /** The workbench tab's view (the Messages tab before it has its own title bar). */
    private View workbench;

    /** Opens staff home with the thematic tiles 12-15 allowed or not (AppLoader.item1-4, as the login sets them). */
    private GridView open(int item1, int item2, int item3, int item4) {
        // The flags are static and decide which thematic tiles appear, so they are set before
        // setup builds home.
        AppLoader.item1 = item1;
        AppLoader.item2 = item2;
        AppLoader.item3 = item3;
        AppLoader.item4 = item4;
        home = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("user_role", 0)).setup();
        // Searches home's fragments for the workbench and fails the test with an AssertionError if
        // none is attached, instead of returning a null grid.
        for (Fragment f : home.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof WorkSpaceFragment) {
                workbench = f.getView();
                return (GridView) workbench.findViewById(R.id.gridview);
            }
        }
        throw new AssertionError("no workbench tab");
    }

    /**
     * Reads the title of each adapter item in grid order. The last tile's title is null, as
     * everyTileOpensItsScreen expects.
     */
    private static List<String> titles(GridView grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            titles.add(((WorkSpace) grid.getAdapter().getItem(i)).getTitile());
        }
        return titles;
    }

    /** Taps the tile and returns the screen it starts. */
    private Intent tap(GridView grid, int position, Class<?> expected) {
        // Passing a null view sends the position as both position and id. getNextStartedActivity
        // also removes the intent from the queue, so each tap sees only its own.
        grid.performItemClick(null, position, position);
        Intent next = shadowOf(home.get()).getNextStartedActivity();
        // expected is null for taps that start something other than an app screen, such as the
        // store page.
        if (expected != null) {
            assertEquals(expected.getName(), next.getComponent().getClassName());
        }
        return next;
    }

    @Test
    public void everyTileOpensItsScreen() {
        // itemList is static, so it is cleared first. Only this test's menus then feed the
        // thematic tiles: menu 300 from the workspace_menus table and an empty menu 400, which the
        // device tile later passes on.
        HomeActivity.itemList.clear();
        HomeActivity.itemList.add(new Gson().fromJson(server.find("workspace_menus", "mid", "300").toJSONString(), WorkspaceItem.class));
        HomeActivity.itemList.add(new Gson().fromJson("{\"mid\":400,\"childMenu\":[]}", WorkspaceItem.class));
        GridView grid = open(1, 1, 1, 1);
        // With every flag at 1, the grid holds every title of Const.table_texts in order, plus one
        // untitled tile at the end, which opens the editor.
        List<String> all = new ArrayList<>(Arrays.asList(Const.table_texts));
        all.add(null);
        assertEquals(all, titles(grid));
        // Tile 0 opens a web page whose address is the url_1 string resource.
        assertEquals(home.get().getString(R.string.url_1), tap(grid, 0, NoticeActivityHtml.class).getStringExtra(Const.URL_STR));
        Class<?>[] screens = {null, NoticeActivity.class, ApprovalActivity.class, TaskActivity.class, ReportActivity.class,
                AppointmentActivity.class, Map2dActivity.class, ShowSignActivity.class, TeachersServiceActivity.class,
                StudentAttendActivity.class, FreeClassroomActivity.class};
        // Tiles 1 to 10 are checked only by the activity class they start.
        for (int i = 1; i < screens.length; i++) {
            tap(grid, i, screens[i]);
        }
        // the library app is not installed: its store page
        Intent store = tap(grid, 11, null);
        assertEquals("http://a.app.qq.com/o/simple.jsp?pkgname=com.zalmevex.huanghuailibrary", store.getDataString());
        assertEquals("检测到尚未按照图书馆应用，请下载安装", toast());
        // Thematic tiles pass their title as an extra. The security map is then built from that
        // intent, and the area at row 1 of its list is checked.
        Intent security = tap(grid, 12, SecurityThematic.class);
        assertEquals("安防专题图", security.getStringExtra("SecurityThematic_title"));
        SecurityThematic map = Robolectric.buildActivity(SecurityThematic.class, security).setup().get();
        ListView areas = (ListView) map.findViewById(R.id.listView);
        assertEquals("宿舍区监控", ((TextView) areas.getAdapter().getView(1, null, areas)).getText().toString());
        Intent devices = tap(grid, 13, SecurityThematic.class);
        assertEquals("设备专题图", devices.getStringExtra("SecurityThematic_title"));
        // The device tile carries the whole of menu 400 as a Serializable extra.
        assertEquals(400, ((WorkspaceItem) devices.getSerializableExtra("SecurityThematic_data")).getMid());
        Intent energy = tap(grid, 14, SanWeiEnergyActivity.class);
        assertEquals(Arrays.asList("1009", "304", "1000", "hhxy"), Arrays.asList(energy.getStringExtra("mapId"),
                energy.getStringExtra("MAP_MID"), energy.getStringExtra("MAP_2D_ID"), energy.getStringExtra("MAP_PATH")));
        Intent monitor = tap(grid, 15, MonitorActivity.class);
        assertEquals("100", monitor.getStringExtra("ID"));
        // The read defaults to true, so a false result proves the tile really set the extra.
        assertFalse(monitor.getBooleanExtra("isShowInfo", true));
        tap(grid, 16, MyDocumentActivity.class);
        tap(grid, 17, VideoConferencingActivity.class);
        tap(grid, 18, WorkSpaceActivity.class);
        // iv_operate in the tab's title bar starts the scan screen.
        workbench.findViewById(R.id.iv_operate).performClick();
        assertEquals(CaptureActivity.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thematicTilesShowOnlyWhereThePermissionsAllow() {
        // as the login sets them for zhangwei: the security map (300) and the monitor (100) only
        List<String> titles = titles(open(1, 0, 0, 1));
        assertTrue(titles.contains("安防专题图") && titles.contains("视频监控"));
        assertFalse(titles.contains("设备专题图") || titles.contains("三维能耗"));
        // Two thematic tiles are hidden and the untitled editor tile adds one. With the 18 texts
        // implied by the 19 tiles of everyTileOpensItsScreen, that gives 18 - 2 + 1 = 17.
        assertEquals(Const.table_texts.length - 2 + 1, titles.size());
    }

    @Test
    public void untickingATileInTheEditorTakesItOffTheWorkbench() {
        // With all four flags at 0 the grid has length - 4 + 1 tiles, so its last index opens the
        // editor. The editor lists only the length - 4 non-thematic tiles, which is 14 for 18
        // texts.
        GridView grid = open(0, 0, 0, 0);
        WorkSpaceActivity editor = Robolectric.buildActivity(WorkSpaceActivity.class, tap(grid, titles(grid).size() - 1, WorkSpaceActivity.class)).setup().get();
        ListView list = (ListView) editor.findViewById(R.id.workspace_list);
        assertEquals(Const.table_texts.length - 4, list.getCount());
        // Item 2 starts ticked, and clicking it unticks it.
        assertTrue(list.isItemChecked(2));
        shadowOf(list).performItemClick(2);
        editor.finish();
        // The grid shows the change only after home is paused and resumed. Its size stays at
        // length - 4 because the editor tile makes up for the removed one: 13 ticked tiles plus
        // the editor tile make 14.
        home.pause().resume();
        assertFalse(titles(grid).contains("行政审批"));
        assertEquals(Const.table_texts.length - 4, titles(grid).size());
        // the third tile is now 任务督办
        tap(grid, 2, TaskActivity.class);
    }
}
