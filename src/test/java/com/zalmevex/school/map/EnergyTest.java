/*
 * Exercises the energy screens against the meter rows that meters sets up. The tests cover: the 3D
 * energy map's building panel and statistics; statistics by dates and floors with a floor's
 * per-meter detail; the input checks on a query; a building with no meters; the 2D energy map's
 * meters with paged daily statistics, search and legend; markers of a floor left mid-load; and the
 * fragment for a meter of another type. Each test follows clicks through getNextStartedActivity
 * into the next activity, builds that activity from the Intent, and waits on the views the
 * server's answers fill.
 */
package com.zalmevex.school.map;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevex.library.touchslide.TouchSlideView;
import com.zalmevex.mapview.MapView;
import com.zalmevex.mapview.util.utils.URLUtil;
import com.zalmevex.mapview.views.FloorMapView2;
import com.zalmevex.school.map.activity.DeliteActivity;
import com.zalmevex.school.map.activity.ErWeiEnergyActivity;
import com.zalmevex.school.map.activity.MapSearchActivity;
import com.zalmevex.school.map.activity.SanWeiEnergyActivity;
import com.zalmevex.school.map.bean.SearchBean;
import com.zalmevex.school.map.energyconsumption.HydropowerStatisticsActivty;
import com.zalmevex.school.map.energyconsumption.LegendDataActivity;
import com.zalmevex.school.map.energyconsumption.PowerStatisticsActivity;
import com.zalmevex.school.map.fragment.MapEnergyConsumption;
import com.zalmevex.school.map.fragment.MapHydroPowerFragment;
import com.zalmevex.school.map.fragment.SearchResultFragment;
import com.zalmevex.school.thematic.map.activity.MonitorLegendActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The energy maps and statistics, on 教学楼A (3D gid 2001): its lighting meter 9001 (1F, 0.5 a
 * kWh) and its water meter 9002 (3 a m³).
 */
public class EnergyTest extends MapTestBase {

    @Before
    public void meters() {
        signIn();
        // the map service's address, as the 2D map leaves it (the energy screens read it, never set it)
        URLUtil.rootURL = "http://campus-map.example/";
        // Cleared first so rows added by another test cannot mix with these.
        server.table("energy_meters").clear();
        server.table("energy_readings").clear();
        // The price field is what the floor detail multiplies a day's reading by.
        server.table("energy_meters").add(JSON.parseObject("{pointid:'9001',buildid:'2001',buildName:'教学楼A',floorid:'100010',"
                + "name:'照明总表',metertype:'50107',metertypeName:'电表',address:'教学楼A一层',meterstatus:'正常',price:0.5}"));
        server.table("energy_meters").add(JSON.parseObject("{pointid:'9002',buildid:'2001',floorid:'100010',name:'进水总表',"
                + "metertype:'50205',price:3}"));
        // on the 2D map they are the thematic points of menu 304
        server.table("monitor_categories").add(JSON.parseObject("{categoryid:'c304',mid:'304',name:'能耗表',icon:'icons/shop.png'}"));
        // These coordinates are what the 2D test taps: 114.0003, 33.0107 is meter 9001.
        server.table("monitor_points").add(JSON.parseObject("{pointid:'9001',categoryid:'c304',floorid:'100010',name:'照明总表',coordinate:[114.0003,33.0107]}"));
        server.table("monitor_points").add(JSON.parseObject("{pointid:'9002',categoryid:'c304',floorid:'100010',name:'进水总表',coordinate:[114.0006,33.0107]}"));
        // Dated from today, so the 3D panel's today and yesterday figures hold on any run date.
        read("9001", LocalDate.now().toString(), 10);
        read("9001", LocalDate.now().minusDays(1).toString(), 8);
        read("9002", LocalDate.now().toString(), 2);
        // Twelve days in September 2018, each reading equal to its day number: 2018-09-03 reads 3.
        for (int day = 1; day <= 12; day++) {
            read("9001", String.format("2018-09-%02d", day), day);
        }
    }

    @Test
    public void the3dMapShowsABuildingsUseAndItsIntroduction() {
        Activity a = Robolectric.buildActivity(SanWeiEnergyActivity.class, tile14()).setup().visible().get();
        MapView map = open3d(a);
        tap(map, 114.0005, 33.0110);
        TouchSlideView panel = (TouchSlideView) a.findViewById(R.id.touchSlideView);
        assertTrue(panel.getFragment() instanceof MapEnergyConsumption);
        View p = panel.getFragment().getView();
        // 10 is today's lighting reading; tv2 shows today's water reading of 2 and tv3 yesterday's
        // lighting reading of 8.
        waitFor(() -> text(p, R.id.tv1).equals("用电 10kWh"));
        assertEquals("用水 2 m³", text(p, R.id.tv2));
        assertEquals("用电 8 kWh", text(p, R.id.tv3));
        assertEquals("教学楼A", text(p, R.id.room_name));
        p.findViewById(R.id.distance).performClick();
        Intent stats = shadowOf(a).getNextStartedActivity();
        assertEquals(HydropowerStatisticsActivty.class.getName(), stats.getComponent().getClassName());
        // The statistics screen is opened with the tapped building's id, 2001.
        assertEquals("2001", stats.getStringExtra("buildid"));

        // a search result's label opens its introduction
        SearchBean found = new SearchBean();
        found.setName("教学楼A");
        found.setContent("教学楼A建于2010年");
        found.setLocation(new double[]{114.0005, 33.0110});
        ((FragmentActivity) a).getSupportFragmentManager().getFragments().get(0)
                .onActivityResult(0, 100, new Intent().putExtra("SearchBeans", (Serializable) Collections.singletonList(found)));
        waitFor(() -> map.getLMap().mc.showLabels.size() == 1);
        // Tapping the result's label opens DeliteActivity with the result's content as its text.
        tap(map, 114.0005, 33.0110, -10);
        Activity intro = Robolectric.buildActivity(DeliteActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("教学楼A建于2010年", text(intro.getWindow().getDecorView(), R.id.textView));

        float scale = map.getLMap().getMapScale();
        a.findViewById(R.id.zoom_in).performClick();
        assertTrue(map.getLMap().getMapScale() > scale);

        a.findViewById(R.id.tu_li).performClick();
        legendOpened(a);
    }

    @Test
    public void aBuildingsStatisticsByDatesAndFloorsAndAFloorsDetail() {
        Activity a = Robolectric.buildActivity(HydropowerStatisticsActivty.class, new Intent()
                .putExtra("buildid", "2001").putExtra("name", "教学楼A")).setup().visible().get();
        // The range is 2018-09-02 to 2018-09-03, then the first floor's checkbox is ticked and the
        // electricity query run.
        pick(a, R.id.start_tv, 2018, 9, 2);
        pick(a, R.id.end_tv, 2018, 9, 3);
        GridView floors = (GridView) a.findViewById(R.id.my_gridview);
        floors.getChildAt(0).findViewById(R.id.cbx).performClick();
        a.findViewById(R.id.dian_btn).performClick();
        ListView days = (ListView) a.findViewById(R.id.my_list);
        // One row per day in the range: two rows.
        waitFor(() -> days.getAdapter() != null && days.getAdapter().getCount() == 2);
        assertEquals("2018-09-02", text(days.getChildAt(0), R.id.tv_day));
        // The 2018-09-02 row shows that day's reading, 2.
        assertEquals("2kWh", text(days.getChildAt(0), R.id.tv_du));
        days.performItemClick(days.getChildAt(1), 1, 1);
        Intent next = shadowOf(a).getNextStartedActivity();
        // The clicked day's detail is asked for by floor id 100010.
        assertEquals("100010", next.getStringExtra("pt"));

        Activity detail = Robolectric.buildActivity(LegendDataActivity.class, next).setup().visible().get();
        ExpandableListView list = (ExpandableListView) detail.findViewById(R.id.expandablelistview);
        waitFor(() -> list.getExpandableListAdapter() != null && list.getCount() == 2);
        assertEquals("1F", text(list.getChildAt(0), R.id.item_name));
        assertEquals("照明总表", text(list.getChildAt(1), R.id.tv_1));
        // The 2018-09-03 reading of 3 at a price of 0.5 gives 1.5.
        assertEquals("￥1.5", text(list.getChildAt(1), R.id.tv_4));
    }

    @Test
    public void aQueryNeedsDatesInOrderAndAFloor() {
        Activity a = Robolectric.buildActivity(HydropowerStatisticsActivty.class, new Intent()
                .putExtra("buildid", "2001").putExtra("name", "教学楼A")).setup().visible().get();
        a.findViewById(R.id.dian_btn).performClick();
        // The checks run in order: dates first, then their order, then a floor.
        assertEquals("请选择查询日期", toast());
        pick(a, R.id.start_tv, 2018, 9, 3);
        pick(a, R.id.end_tv, 2018, 9, 2);
        a.findViewById(R.id.water_btn).performClick();
        assertEquals("结束时间应大于开始时间", toast());
        // With the dates in order, the floor check is the one left to answer.
        pick(a, R.id.end_tv, 2018, 9, 4);
        a.findViewById(R.id.water_btn).performClick();
        assertEquals("请选择楼层", toast());
    }

    @Test
    public void aBuildingWithoutMetersHasNoStatistics() {
        Activity a = Robolectric.buildActivity(SanWeiEnergyActivity.class, tile14()).setup().visible().get();
        MapView map = open3d(a);
        // 114.0020 lies on a building with no meter rows; both the panel and its statistics button
        // say so.
        tap(map, 114.0020, 33.0110);
        View p = ((TouchSlideView) a.findViewById(R.id.touchSlideView)).getFragment().getView();
        waitFor(() -> p.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        assertEquals("当前建筑暂无能耗设备", text(p, R.id.tv));
        p.findViewById(R.id.distance).performClick();
        assertEquals("当前建筑暂无能耗设备", toast());
    }

    @Test
    public void the2dMapsMetersShowTheirDetailAndPagedStatistics() {
        // MAP_MID 304 is the menu id that category c304 carries, whose points are the two meters.
        Activity a = Robolectric.buildActivity(ErWeiEnergyActivity.class, new Intent().putExtra("MAP_PATH", "hhxy")
                .putExtra("MAP_MID", "304").putExtra("MAP_2D_ID", "1000")).setup().visible().get();
        waitFor(() -> a.findViewById(R.id.rl_lou).getVisibility() == View.VISIBLE);
        // the floor's points have come: choosing the floor puts up its meters
        waitFor(() -> ReflectionHelpers.<Map<?, ?>>getField(a, "hash").containsKey("100010"));
        ListView floors = (ListView) a.findViewById(R.id.floor_list);
        floors.performItemClick(floors.getChildAt(0), 0, 0);
        FloorMapView2 map = (FloorMapView2) a.findViewById(R.id.floorMapView);
        for (int i = 0; i < 4; i++) {
            a.findViewById(R.id.zoom_in).performClick();
        }
        // the floor's two meters (the floor bar's own load of floor 0 may put each up a second time)
        waitFor(() -> map.getLMap().mc.showMarkers.stream().map(m -> Arrays.toString(m.world)).distinct().count() == 2);
        // The tap lands on meter 9001's point.
        tap(map, 114.0003, 33.0107);
        View p = ((TouchSlideView) a.findViewById(R.id.touchSlideView)).getFragment().getView();
        waitFor(() -> text(p, R.id.room_name).equals("照明总表"));
        assertEquals("教学楼A", text(p, R.id.tv2));
        assertEquals("用电统计", text(p, R.id.distance));
        p.findViewById(R.id.distance).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        // The statistics screen gets the meter's id as polygonid.
        assertEquals("9001", next.getStringExtra("polygonid"));

        Activity stats = Robolectric.buildActivity(PowerStatisticsActivity.class, next).setup().visible().get();
        pick(stats, R.id.start_tv, 2018, 9, 1);
        pick(stats, R.id.end_tv, 2018, 9, 30);
        // The whole of September holds 12 readings for meter 9001.
        stats.findViewById(R.id.whole).performClick();
        ListView days = (ListView) stats.findViewById(R.id.my_list);
        // ten days a page; the next page comes when the last row shows
        waitFor(() -> days.getAdapter() != null && days.getAdapter().getCount() == 10);
        // Selecting row 9, the last row of the first page, loads the remaining 2 rows: 12 in all.
        days.setSelection(9);
        waitFor(() -> days.getAdapter().getCount() == 12);
        days.setSelection(11);
        // With all 12 rows shown, reaching the last row brings the toast instead of another page.
        waitForToast("数据已全部呈现");

        a.findViewById(R.id.search).performClick();
        Intent search = shadowOf(a).getNextStartedActivity();
        assertEquals(MapSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("1000", search.getStringExtra("zoneid"));
        // An empty result list is enough to swap the panel to SearchResultFragment.
        shadowOf(a).receiveResult(search, 100, new Intent().putExtra("SearchBeans", new ArrayList<SearchBean>()));
        assertTrue(((TouchSlideView) a.findViewById(R.id.touchSlideView)).getFragment() instanceof SearchResultFragment);

        a.findViewById(R.id.tu_li).performClick();
        legendOpened(a);
    }

    @Test
    public void iconsOfAFloorLeftBeforeTheyComeStayOffTheNextFloor() {
        CountDownLatch floorChanged = new CountDownLatch(1);
        // A separate icon name, so only this test's icon request is held.
        server.find("monitor_categories", "categoryid", "c304").put("icon", "icons/meter.png");
        // The icon answer blocks until the latch opens, so the floor changes while floor 0's icon
        // load is still pending.
        server.on("meter.png", req -> {
            floorChanged.await();
            return new byte[0];
        });
        Activity a = Robolectric.buildActivity(ErWeiEnergyActivity.class, new Intent().putExtra("MAP_PATH", "hhxy")
                .putExtra("MAP_MID", "304").putExtra("MAP_2D_ID", "1000")).setup().visible().get();
        waitFor(() -> ReflectionHelpers.<Map<?, ?>>getField(a, "hash").containsKey("100010"));
        ListView floors = (ListView) a.findViewById(R.id.floor_list);
        floors.performItemClick(null, 0, 0);
        // Floor 1 is chosen before floor 0's icon comes.
        floors.performItemClick(null, 1, 1);
        floorChanged.countDown();
        List<?> shown = ReflectionHelpers.getField(a, "mapMarkers2");
        // Gives any late marker up to 2000 to appear; the list must still be empty afterwards, so
        // floor 0's meters never reach floor 1.
        runWhile(shown::isEmpty, 2000);
        assertTrue(shown.isEmpty());
    }

    @Test
    public void aFlowMeterHasNoStatistics() {
        // With metertype 50101, the fragment labels its button 流量统计 and refuses statistics.
        server.find("energy_meters", "pointid", "9001").put("metertype", "50101");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
        MapHydroPowerFragment f = new MapHydroPowerFragment();
        android.os.Bundle args = new android.os.Bundle();
        args.putLong("polygonid", 9001);
        f.setArguments(args);
        // commitNow makes the fragment's view exist before the wait below reads it.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        waitFor(() -> text(f.getView(), R.id.distance).equals("流量统计"));
        f.getView().findViewById(R.id.distance).performClick();
        assertEquals("当前还不支持流量查询", toast());
    }

    /** The 3D energy map once its buildings are up (it comes after the map's configuration). */
    private static MapView open3d(Activity a) {
        waitFor(() -> a.findViewById(R.id.main_mmv_map3d) != null);
        MapView map = (MapView) a.findViewById(R.id.main_mmv_map3d);
        waitFor(() -> map.getLMap().mc.showPolygons.size() == 2);
        return map;
    }

    /** The extras WorkSpaceFragment's tile 14 sends. */
    private static Intent tile14() {
        // mapId and MAP_3D_ID both name map 1009, the map whose two buildings open3d waits for.
        return new Intent().putExtra("mapId", "1009").putExtra("MAP_MID", "304").putExtra("MAP_URL", "http://campus-map.example/")
                .putExtra("MAP_2D_ID", "1000").putExtra("MAP_3D_ID", "1009").putExtra("MAP_PATH", "hhxy");
    }

    /** The legend is the thematic map's, opened by name with the menu's id. */
    private static void legendOpened(Activity a) {
        Intent legend = shadowOf(a).getNextStartedActivity();
        assertEquals(MonitorLegendActivity.class.getName(), legend.getComponent().getClassName());
        // The legend is opened with the menu id 304 as ID.
        assertEquals("304", legend.getStringExtra("ID"));
    }

    private void read(String meter, String date, double value) {
        // One daily reading for a meter, dated as a yyyy-MM-dd string.
        server.table("energy_readings").add(new JSONObject().fluentPut("pointid", meter).fluentPut("date", date).fluentPut("value", value));
    }

    private static void pick(Activity a, int field, int year, int month, int day) {
        a.findViewById(field).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Android's date picker counts months from 0, so month 9 is passed as 8.
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the dialog to close so the field holds the date before the next step.
        waitFor(() -> !dialog.isShowing());
    }
}
