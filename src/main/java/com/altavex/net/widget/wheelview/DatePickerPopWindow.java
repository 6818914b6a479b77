/*
 * Builds a popup with a confirm label above a row of NumberPicker wheels filled from a
 * yyyyMMddHHmmss string. When the label is tapped, it formats the wheel values for the type and
 * hands them to the OnTimeChange listener. The type's ordinal picks both how many wheels exist and
 * which format applies, so TimeType, FIELDS and FORMATS must stay in the same order. When a day
 * wheel exists, changes to year or month keep its maximum at that month's length.
 */
package com.altavex.net.widget.wheelview;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a month, an hour or a minute with one wheel per field (year, month, day, hour, minute),
 * starting at a yyyyMMddHHmmss time. 确定 reports the choice as yyyy-MM (MONTH), yyyy-MM-dd HH
 * (HOUR) or yyyy-MM-dd HH:mm (MIN).
 */
public class DatePickerPopWindow extends PopupWindow {

    public enum TimeType {
        MONTH, HOUR, MIN
    }

    /**
     * Wheel counts per TimeType: MONTH shows year and month, HOUR adds day and hour, MIN adds
     * minute.
     */
    private static final int[] FIELDS = {2, 4, 5};
    private static final String[] FORMATS = {"%d-%02d", "%d-%02d-%02d %02d", "%d-%02d-%02d %02d:%02d"};

    private final Activity activity;
    private final NumberPicker[] wheels;
    private OnTimeChange listener;

    public DatePickerPopWindow(Activity context, String time, final TimeType type) {
        super(context);
        activity = context;
        int year = Integer.parseInt(time.substring(0, 4));
        // Year spans ten either side of the start year; the others are calendar bounds, and the
        // day maximum is cut later to the month's length.
        int[][] ranges = {{year - 10, year + 10}, {1, 12}, {1, 31}, {0, 23}, {0, 59}};
        LinearLayout row = new LinearLayout(context);
        wheels = new NumberPicker[FIELDS[type.ordinal()]];
        for (int i = 0; i < wheels.length; i++) {
            wheels[i] = new NumberPicker(context);
            wheels[i].setMinValue(ranges[i][0]);
            wheels[i].setMaxValue(ranges[i][1]);
            // Wheel i reads characters 2+2i to 4+2i: month 4-6, day 6-8, hour 8-10, minute 10-12
            // of a string such as 20240315093000.
            wheels[i].setValue(i == 0 ? year : Integer.parseInt(time.substring(2 + 2 * i, 4 + 2 * i)));
            row.addView(wheels[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        if (wheels.length > 2) {
            NumberPicker.OnValueChangeListener days = new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    Calendar c = Calendar.getInstance();
                    // Calendar months start at 0, and day 1 keeps set from rolling into the next
                    // month; year 2024 with month 2 gives a maximum of 29.
                    c.set(wheels[0].getValue(), wheels[1].getValue() - 1, 1);
                    wheels[2].setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
                }
            };
            wheels[0].setOnValueChangedListener(days);
            wheels[1].setOnValueChangedListener(days);
            // Caps the day wheel for the starting month before any wheel changes.
            days.onValueChange(null, 0, 0);
        }
        TextView ok = new TextView(context);
        ok.setText("确定");
        ok.setGravity(Gravity.END);
        ok.setPadding(32, 24, 32, 24);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object[] values = new Object[wheels.length];
                for (int i = 0; i < wheels.length; i++) {
                    values[i] = wheels[i].getValue();
                }
                if (listener != null) {
                    // For HOUR with wheels 2024, 3, 15, 9 this gives 2024-03-15 09.
                    listener.OnTimeChange(String.format(Locale.CHINA, FORMATS[type.ordinal()], values));
                }
            }
        });
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(ok);
        root.addView(row);
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);
    }

    /** The callers pass a freshly inflated view, which has no window: show over the activity's. */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent.getWindowToken() != null ? parent : activity.getWindow().getDecorView(), gravity, x, y);
    }

    public void setOnTimeChangeListener(OnTimeChange listener) {
        this.listener = listener;
    }
}
