// Stands in for Android-PickerView's TimePickerView (com.bigkoo.pickerview): a dialog with the
// platform's date and time pickers (ALL) or the time picker alone (HOURS_MINS); OK reports the
// chosen time.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.bigkoo.pickerview.listener.OnDismissListener;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {
    public enum Type {ALL, HOURS_MINS}

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private final Context context;
    private final Type type;
    private final Calendar time = Calendar.getInstance();
    private boolean cancelable = true;
    private OnTimeSelectListener onTimeSelectListener;
    private OnDismissListener onDismissListener;

    public TimePickerView(Context context, Type type) {
        this.context = context;
        this.type = type;
    }

    public void setTime(Date date) {
        time.setTime(date);
    }

    /**
     * Ignored here: the platform pickers shown below never wrap around, unlike the library's
     * wheels, which do when this is true.
     */
    public void setCyclic(boolean cyclic) {
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        onTimeSelectListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        onDismissListener = listener;
    }

    public void show() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final DatePicker date = new DatePicker(context);
        date.updateDate(time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH));
        if (type == Type.ALL) {
            layout.addView(date);
        }
        final TimePicker clock = new TimePicker(context);
        clock.setIs24HourView(true);
        clock.setCurrentHour(time.get(Calendar.HOUR_OF_DAY));
        clock.setCurrentMinute(time.get(Calendar.MINUTE));
        layout.addView(clock);
        new AlertDialog.Builder(context).setView(layout).setCancelable(cancelable)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        time.set(date.getYear(), date.getMonth(), date.getDayOfMonth(), clock.getCurrentHour(), clock.getCurrentMinute(), 0);
                        if (onTimeSelectListener != null) {
                            onTimeSelectListener.onTimeSelect(time.getTime());
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (onDismissListener != null) {
                            onDismissListener.onDismiss(TimePickerView.this);
                        }
                    }
                })
                .show();
    }
}
