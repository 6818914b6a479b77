/*
 * Shows three pickers over a host activity and reports each choice to a handler: a date-time
 * wheel, plus two centered single-choice list popups with four fixed labels each. Every result is
 * wrapped in a Message whose what is the constructor's type, and handed straight to the handler's
 * handleMessage, so it runs synchronously on the calling thread rather than being queued. The time
 * picker dims the activity window itself and undims it in its own dismiss listener. The two list
 * menus instead use PopupWindowUtil's setBackground on show and restoreBackground through this
 * class's onDismiss.
 */
package com.altavex.net.util;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.altavex.net.R;
import com.altavex.net.adapter.SimpleChoiceAdapter;
import com.altavex.net.widget.wheelview.DatePickerPopWindow;
import com.altavex.net.widget.wheelview.OnTimeChange;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChooseUtil implements PopupWindow.OnDismissListener {
    private DatePickerPopWindow popWindow;

    private Activity activity;
    private Handler myHandler;
    /**
     * Copied into every Message's what, so one handler can tell which chooser produced the value.
     */
    private int type;
    /**
     * Label list of the latest property menu; its click listener indexes into this field rather
     * than into a fresh copy.
     */
    List<String> property;

    public ChooseUtil(Activity activity, Handler hanlder, int type) {
        this.activity = activity;
        this.myHandler = hanlder;
        this.type = type;
    }

    public void showTimeChoose() {
        Date date = new Date();
        // Seeds the picker with the current time as a 14-digit string, four year digits then two
        // digits each down to seconds.
        DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        popWindow = new DatePickerPopWindow(activity, df.format(date), DatePickerPopWindow.TimeType.MIN);
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Dims the whole activity window to 70% opacity while the picker is open; the dismiss
        // listener below resets it to fully opaque.
        lp.alpha = 0.7f;
        activity.getWindow().setAttributes(lp);
        View v = LayoutInflater.from(activity).inflate(R.layout.activity_newtask, null);
        popWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1.0f;
                activity.getWindow().setAttributes(lp);
            }
        });
        popWindow.setOnTimeChangeListener(new OnTimeChange() {

            @Override
            public void OnTimeChange(String time) {
                Message msg = new Message();
                msg.what = type;
                msg.obj = time;
                // The handler consumes the time string before the dismiss, so it still sees the
                // picker open during handling.
                myHandler.handleMessage(msg);
                popWindow.dismiss();
            }

        });
    }
    /**
     * Shared by both menus. Each show replaces it; a delayed dismiss acts on the instance it was
     * posted for.
     */
    PopupWindow popupWindow;

    public void showApproveMenu() {
        View view = LayoutInflater.from(activity).inflate(
                R.layout.popuwindow_approve_simple_choice, null);
        View parent = LayoutInflater.from(activity).inflate(
                R.layout.activity_approval_absent, null);
        WindowManager wManager = activity.getWindowManager();
        int width = wManager.getDefaultDisplay().getWidth();
        // Width is 80% of the display width, truncated, so a 1080-pixel-wide display gives an
        // 864-pixel popup; the height wraps the list.
        popupWindow = new PopupWindow(view, (int) (width * 0.8),
                LayoutParams.WRAP_CONTENT);
        ListView listView = (ListView) view.findViewById(R.id.listview);
        TextView title = (TextView) view.findViewById(R.id.title);
        SimpleChoiceAdapter adapter = new SimpleChoiceAdapter(getChooselist(),
                activity, SimpleChoiceAdapter.DISPLAY_TYPE.WITH_CHECKBOX);
        title.setText("选择交通工具");
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The row's tag must be a SimpleChoiceAdapter.Holder set by the adapter, or this
                // cast fails; only rows with a checkbox get the checked image.
                SimpleChoiceAdapter.Holder holder = (SimpleChoiceAdapter.Holder) view.getTag();
                if (holder.checkbox != null) {
                    holder.checkbox.setImageResource(R.drawable.choose_checked);

                }
                Message msg = new Message();
                msg.what = type;
                // The list is rebuilt here, but its fixed order matches the adapter's copy, so
                // position maps to the same label.
                msg.obj = getChooselist().get(position);
                myHandler.handleMessage(msg);
                final PopupWindow shown = popupWindow;
                // Closing 50 ms later leaves time for the checked image to appear before the popup
                // goes away.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        shown.dismiss();
                    }
                }, 50);
            }
        });
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Paired with restoreBackground in onDismiss, which runs however the popup closes: item
        // click, outside touch or back.
        PopupWindowUtil.setBackground(activity);
        popupWindow.setOnDismissListener(this);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.Anim_zoom_enter);
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * Shared dismiss callback for both list menus; the time picker registers its own listener and
     * never reaches this.
     */
    @Override
    public void onDismiss() {
        PopupWindowUtil.restoreBackground(activity);

    }

    /**
     * Returns a new four-label list on every call, so callers may hold or modify their copy.
     */
    private List<String> getChooselist() {
        List<String> trans = new ArrayList<String>();
        trans.add("火车");
        trans.add("飞机");
        trans.add("汽车");
        trans.add("其他");
        return trans;
    }

    public void showPropertyMenu() {
        View view = LayoutInflater.from(activity).inflate(
                R.layout.popuwindow_approve_simple_choice, null);
        View parent = LayoutInflater.from(activity).inflate(
                R.layout.activity_approval_absent, null);
        WindowManager wManager = activity.getWindowManager();
        int width = wManager.getDefaultDisplay().getWidth();
        popupWindow = new PopupWindow(view, (int) (width * 0.8),
                LayoutParams.WRAP_CONTENT);
        ListView listView = (ListView) view.findViewById(R.id.listview);
        TextView title = (TextView) view.findViewById(R.id.title);
        // Stored in the field because the anonymous click listener below reads it when an item is
        // tapped.
        property = getPptChooselist();
        SimpleChoiceAdapter adapter = new SimpleChoiceAdapter(property,
                activity, SimpleChoiceAdapter.DISPLAY_TYPE.WITH_CHECKBOX);
        title.setText("选择活动性质");
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                SimpleChoiceAdapter.Holder holder = (SimpleChoiceAdapter.Holder) view.getTag();
                if (holder.checkbox != null) {
                    holder.checkbox.setImageResource(R.drawable.choose_checked);
                }
                Message msg = new Message();
                msg.what = type;
                // Reads the field at click time; if another property menu has since been shown,
                // this is that menu's list, which has the same labels.
                msg.obj =property.get(position);
                myHandler.handleMessage(msg);
                final PopupWindow shown = popupWindow;
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        shown.dismiss();

                    }
                }, 50);
            }
        });
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        PopupWindowUtil.setBackground(activity);
        popupWindow.setOnDismissListener(this);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.Anim_zoom_enter);
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * Builds the four fixed labels for the property menu, in display order, freshly on each call.
     */
    private List<String> getPptChooselist() {
        List<String> trans = new ArrayList<String>();
        trans.add("校级");
        trans.add("院系级");
        trans.add("学生团体");
        trans.add("其他");
        return trans;
    }
}
