/*
 * Tests the timetable as a teacher and as students. main_timetable_ly holds seven columns, one per
 * weekday, and each column's child 0 is a header above its cells. day() joins a column's cell
 * texts with ';'. waitForWeek waits until the loading dialog has closed, then checks that the week
 * grid marks the expected week by hiding that row's weekText.
 */
package com.zalmevex.school.sign;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.zalmevex.school.sign.activity.ScheduleQueryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

public class ScheduleQueryActivityTest extends SignTestBase {

    /** The cells of a weekday's column (1 Monday … 7 Sunday), below its header. */
    private static String day(ScheduleQueryActivity a, int day) {
        // Day 1 is child 0, and day 7 is child 6.
        ViewGroup column = (ViewGroup) ((ViewGroup) a.findViewById(R.id.main_timetable_ly)).getChildAt(day - 1);
        StringBuilder cells = new StringBuilder();
        // Starts at 1 to skip the header. A column with no cells gives "".
        for (int i = 1; i < column.getChildCount(); i++) {
            cells.append(((TextView) column.getChildAt(i)).getText()).append(';');
        }
        return cells.toString();
    }

    /** Waits for the reply (the loading dialog gone) and checks the week is the one marked. */
    private static void waitForWeek(ScheduleQueryActivity a, int week) {
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(7, ((ViewGroup) a.findViewById(R.id.main_timetable_ly)).getChildCount());
        // Week 3 is grid position 2, and the marked week is the one whose weekText is GONE.
        assertEquals(View.GONE, row((GridView) a.findViewById(R.id.gridView), week - 1).findViewById(R.id.weekText).getVisibility());
    }

    @Test
    public void teachersWeekThenAnotherWeek() {
        login("T001", "王明", "2");
        ScheduleQueryActivity a = open(ScheduleQueryActivity.class, null);
        waitForWeek(a, 3);
        assertEquals(View.GONE, a.findViewById(R.id.tipLayout2).getVisibility());
        assertEquals("1-2节\n教学楼101\n数据结构;", day(a, 1));
        assertEquals("", day(a, 3));
        ((GridView) a.findViewById(R.id.gridView)).performItemClick(null, 4, 0);
        waitForWeek(a, 5);
        assertEquals("", day(a, 1));
    }

    @Test
    public void studentsWeekShowsTheCoursesOfTheirClass() {
        login("S003", "王五", "1");
        ScheduleQueryActivity a = open(ScheduleQueryActivity.class, null);
        waitForWeek(a, 3);
        // tipLayout2 is shown for a student, while the teacher's test finds it GONE.
        assertEquals(View.VISIBLE, a.findViewById(R.id.tipLayout2).getVisibility());
        assertEquals("1-2节\n教学楼101\n数据结构;", day(a, 1));
        // The second login replaces the user, and a new activity loads that user's week, whose
        // Monday column is empty.
        login("S009", "某某", "1");
        ScheduleQueryActivity other = open(ScheduleQueryActivity.class, null);
        waitForWeek(other, 3);
        assertEquals("", day(other, 1));
    }
}
