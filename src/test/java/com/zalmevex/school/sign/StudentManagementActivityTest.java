/*
 * Checks the class roster reached from the course list: one row per student with a check mark, a
 * save button that shows once a mark changes, and a search filter over the roster. The first test
 * follows the Intent the course list starts into RetrievalResultsActivity, saves a change, then
 * reopens with the same Intent to see the change kept. The second opens the roster directly with
 * template and class extras.
 */
package com.zalmevex.school.sign;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.zalmevex.school.sign.activity.RetrievalResultsActivity;
import com.zalmevex.school.sign.activity.StudentManagementActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StudentManagementActivityTest extends SignTestBase {

    private static boolean checked(ListView list, int i) {
        // The row is built through the adapter, so the check state read here comes from the
        // adapter's data.
        return ((CheckBox) row(list, i).findViewById(R.id.checkbox)).isChecked();
    }

    @Test
    public void courseClassRosterMarkedAndSaved() {
        login("T001", "王明", "2");
        StudentManagementActivity courses = open(StudentManagementActivity.class, null);
        ExpandableListView list = (ExpandableListView) courses.findViewById(R.id.expandableListView);
        // Two flat rows are the group and its one class; row 1, 软件1班, is the class that opens the
        // roster.
        waitFor(() -> count(list) == 2);
        assertEquals("软件1班", text(row(list, 1), android.R.id.text1));
        row(list, 1).performClick();
        Intent roster = shadowOf(courses).getNextStartedActivity();

        RetrievalResultsActivity a = open(RetrievalResultsActivity.class, roster);
        ListView students = (ListView) a.findViewById(R.id.list_view);
        waitFor(() -> count(students) == 2);
        assertEquals("张三 S001", text(row(students, 0), R.id.tv_name) + " " + text(row(students, 0), R.id.tv_no));
        assertTrue(checked(students, 0));
        // Tapping the row flips its mark, and that change alone makes the save button appear.
        row(students, 0).findViewById(R.id.stu_rl).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.sub_btn).getVisibility());
        click(a, R.id.sub_btn);
        waitForToast("上传成功");
        assertEquals(View.GONE, a.findViewById(R.id.sub_btn).getVisibility());
        // After the upload the unmarked student S001 is stored with status 0, and the save button
        // hides again.
        assertEquals(0, server.find("sign_roster", "studentno", "S001").getIntValue("status"));

        RetrievalResultsActivity again = open(RetrievalResultsActivity.class, roster);
        ListView reloaded = (ListView) again.findViewById(R.id.list_view);
        waitFor(() -> count(reloaded) == 2);
        // The reopened roster starts from the saved marks: S001 now unchecked, the other student
        // still checked.
        assertFalse(checked(reloaded, 0));
        assertTrue(checked(reloaded, 1));
    }

    @Test
    public void searchNarrowsTheRoster() {
        login("T001", "王明", "2");
        RetrievalResultsActivity a = open(RetrievalResultsActivity.class, new Intent().putExtra("templateid", "1")
                .putExtra("classcodes", "C101").putExtra("classname", "软件1班"));
        ListView students = (ListView) a.findViewById(R.id.list_view);
        waitFor(() -> count(students) == 2);
        type(a, R.id.search_edit, "李");
        // Typing filters the list, and the test waits for it to shrink to the one matching
        // student.
        waitFor(() -> count(students) == 1);
        assertEquals("李四", text(row(students, 0), R.id.tv_name));
        row(students, 0).findViewById(R.id.stu_rl).performClick();
        click(a, R.id.search_del);
        // Clearing the search restores the full two-row roster at once.
        assertEquals(2, count(students));
        // the mark made in the search lands on 李四, not on the first row of the full roster
        assertEquals("张三 李四", text(row(students, 0), R.id.tv_name) + " " + text(row(students, 1), R.id.tv_name));
        assertTrue(checked(students, 0));
        assertFalse(checked(students, 1));
    }
}
