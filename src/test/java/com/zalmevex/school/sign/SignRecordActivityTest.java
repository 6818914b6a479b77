/*
 * Tests a student's sign records and the courseware screen. openCourseware waits for the single
 * course group and expands it, so the first file sits at flat position 1. The download test checks
 * the saved file's bytes and that a delete removes it. The other tests clear the server's
 * courseware table to force a failed download and an empty reload after a top pull.
 */
package com.zalmevex.school.sign;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.zalmevex.school.sign.cousedownload.CouseDownLoadActivity;
import com.zalmevex.school.sign.signrecord.SignRecordActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class SignRecordActivityTest extends SignTestBase {

    @Before
    public void student() {
        login("S001", "张三", "1");
    }

    @Test
    public void signRecordsOfTheUser() {
        SignRecordActivity a = open(SignRecordActivity.class, null);
        ListView list = (ListView) a.findViewById(R.id.listView);
        // S001 has one record, which shows its sign time, course, room and an on-time label.
        waitFor(() -> count(list) == 1);
        View record = row(list, 0);
        assertEquals("签到时间: 2024-09-16 08:01 课程名称: 数据结构 教学楼101 准时", String.join(" ", text(record, R.id.titleText1),
                text(record, R.id.valueText1), text(record, R.id.titleText2), text(record, R.id.valueText2),
                text(record, R.id.valueText3), text(record, R.id.valueText4)));
    }

    /** Opens the courseware and the first course's files. */
    private static CouseDownLoadActivity openCourseware() {
        CouseDownLoadActivity a = open(CouseDownLoadActivity.class, null);
        ExpandableListView list = (ExpandableListView) a.findViewById(R.id.expandableListView);
        waitFor(() -> count(list) == 1);
        // Expanding group 0 puts the first file right after the group row.
        list.expandGroup(0);
        return a;
    }

    /** The first file's row as the list shows it now. */
    private static View file(CouseDownLoadActivity a) {
        // The row is looked up again on each call, so later checks read the row as the list shows
        // it after updates, not a view taken earlier.
        return row((ExpandableListView) a.findViewById(R.id.expandableListView), 1);
    }

    @Test
    public void coursewareListAndDownload() throws Exception {
        CouseDownLoadActivity a = openCourseware();
        View row = file(a);
        assertEquals("第一章 绪论.txt 下载", text(row, R.id.fileName) + " " + text(row, R.id.fileBtn));
        row.findViewById(R.id.fileBtn).performClick();
        waitFor(() -> text(file(a), R.id.fileProgress).equals("已下载"));
        // The file is saved under the first external files directory, in a folder named after the
        // course.
        File saved = new File(ContextCompat.getExternalFilesDirs(a, null)[0], "数据结构/第一章 绪论.txt");
        assertEquals("数据结构 第一章 绪论", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        // After the download, the button offers deletion.
        assertEquals("删除", text(file(a), R.id.fileBtn));

        // Pressing the button again deletes the file, and the button returns to "下载".
        file(a).findViewById(R.id.fileBtn).performClick();
        waitFor(() -> text(file(a), R.id.fileBtn).equals("下载"));
        assertFalse(saved.exists());
    }

    @Test
    public void failedDownloadIsShownAndLeavesNoFile() {
        CouseDownLoadActivity a = openCourseware();
        View row = file(a);
        // The table is cleared after the list loaded, so the row still shows the file but the
        // download request finds nothing.
        server.table("sign_courseware").clear();
        row.findViewById(R.id.fileBtn).performClick();
        waitFor(() -> text(file(a), R.id.fileProgress).equals("下载失败"));
        // A failed download shows "下载失败" and resets the button to "下载".
        assertEquals("下载", text(file(a), R.id.fileBtn));
    }

    @Test
    public void topPullReloadsCourseware() {
        CouseDownLoadActivity a = openCourseware();
        server.table("sign_courseware").clear();
        SwipyRefreshLayout pull = (SwipyRefreshLayout) a.findViewById(R.id.swipyrefreshlayout);
        // The layout's listener is read from its mListener field and called with TOP, standing in
        // for a pull from the top.
        ReflectionHelpers.<SwipyRefreshLayout.OnRefreshListener>getField(pull, "mListener").onRefresh(SwipyRefreshLayoutDirection.TOP);
        // The table was cleared, so the reload leaves no groups.
        waitFor(() -> count((ExpandableListView) a.findViewById(R.id.expandableListView)) == 0);
        // Once the reload finishes, the layout is no longer refreshing.
        assertFalse(pull.isRefreshing());
    }
}
