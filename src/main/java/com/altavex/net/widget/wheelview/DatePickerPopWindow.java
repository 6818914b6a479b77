package com.altavex.net.widget.wheelview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Calendar;

/**
 * A time picker at the bottom of the screen, started at the given yyyyMMddHHmmss time, with wheels
 * down to the month, the hour or the minute. "确定" hands the chosen time to the listener as
 * yyyy-MM, yyyy-MM-dd HH or yyyy-MM-dd HH:mm; the caller dismisses the picker.
 */
public class DatePickerPopWindow extends PopupWindow {

    public enum TimeType {
        MONTH, HOUR, MIN
    }

    private static final String[] SEPARATORS = {"", "-", "-", " ", ":"};
    private final NumberPicker[] wheels;
    private OnTimeChange listener;

    public DatePickerPopWindow(Context context, String start, TimeType type) {
        super(context);
        int count = type == TimeType.MONTH ? 2 : type == TimeType.HOUR ? 4 : 5;
        int[] value = {Integer.parseInt(start.substring(0, 4)), Integer.parseInt(start.substring(4, 6)),
                Integer.parseInt(start.substring(6, 8)), Integer.parseInt(start.substring(8, 10)),
                Integer.parseInt(start.substring(10, 12))};
        int[][] range = {{value[0] - 10, value[0] + 10}, {1, 12}, {1, 31}, {0, 23}, {0, 59}};
        LinearLayout row = new LinearLayout(context);
        wheels = new NumberPicker[count];
        for (int i = 0; i < count; i++) {
            wheels[i] = new NumberPicker(context);
            wheels[i].setMinValue(range[i][0]);
            wheels[i].setMaxValue(range[i][1]);
            wheels[i].setValue(value[i]);
            wheels[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    fitDays();
                }
            });
            row.addView(wheels[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        fitDays();
        TextView ok = new TextView(context);
        ok.setText("确定");
        ok.setGravity(Gravity.RIGHT);
        ok.setPadding(32, 24, 32, 24);
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.OnTimeChange(getTime());
                }
            }
        });
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0xFFFFFFFF);
        content.addView(ok);
        content.addView(row);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void setOnTimeChangeListener(OnTimeChange listener) {
        this.listener = listener;
    }

    // The day wheel ends at the chosen month's last day.
    private void fitDays() {
        if (wheels.length > 2) {
            Calendar month = Calendar.getInstance();
            month.clear();
            month.set(wheels[0].getValue(), wheels[1].getValue() - 1, 1);
            wheels[2].setMaxValue(month.getActualMaximum(Calendar.DAY_OF_MONTH));
        }
    }

    private String getTime() {
        StringBuilder time = new StringBuilder();
        for (int i = 0; i < wheels.length; i++) {
            time.append(SEPARATORS[i]).append(String.format(i == 0 ? "%04d" : "%02d", wheels[i].getValue()));
        }
        return time.toString();
    }
}
