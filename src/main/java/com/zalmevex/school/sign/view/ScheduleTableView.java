/*
 * setTimeTable rebuilds the whole view on each call. It clears the old columns, then for each day
 * from 1 to 7 builds a vertical column with a header cell and one cell per course whose getWeek
 * equals that day. The seven columns share the width equally.
 */
package com.zalmevex.school.sign.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmevex.school.sign.R;
import com.zalmevex.school.sign.bean.TimeTableModel;

import java.util.List;

/**
 * A week's timetable: one column a weekday (Monday to Sunday) with a header, and a cell for each
 * course of that day: its periods and its text.
 */
public class ScheduleTableView extends LinearLayout {
    /**
     * The header character is picked by index day minus 1, so day 1 gives 一 and day 7 gives 日.
     */
    private static final String DAYS = "一二三四五六日";

    public ScheduleTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTimeTable(List<TimeTableModel> courses) {
        removeAllViews();
        // A course whose week lies outside 1 to 7 matches no column and is never shown.
        for (int day = 1; day <= 7; day++) {
            LinearLayout column = new LinearLayout(getContext());
            column.setOrientation(VERTICAL);
            column.addView(cell("周" + DAYS.charAt(day - 1), 0));
            // The whole list is scanned once per day, so cells follow the list's order and are not
            // sorted by startnum.
            for (TimeTableModel course : courses) {
                if (course.getWeek() == day) {
                    // For example, startnum 3, endnum 4 and name X give "3-4节" with X on the next
                    // line.
                    column.addView(cell(course.getStartnum() + "-" + course.getEndnum() + "节\n" + course.getName(), R.drawable.radius_green_bg));
                }
            }
            // A width of 0 with weight 1 gives each of the seven columns an equal share of the
            // row.
            addView(column, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private TextView cell(String text, int background) {
        TextView cell = new TextView(getContext());
        cell.setText(text);
        cell.setGravity(Gravity.CENTER);
        // These are raw pixels, not dp, so the spacing shrinks on denser screens.
        cell.setPadding(2, 8, 2, 8);
        // A background of 0 means none; the header cells pass 0.
        if (background != 0) {
            cell.setBackgroundResource(background);
        }
        return cell;
    }
}
