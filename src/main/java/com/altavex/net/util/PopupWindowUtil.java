/*
 * Shows a centred confirm-or-cancel popup over an activity and dims the activity's window behind
 * it. show dims the window just before displaying the popup. The popup's dismiss listener puts
 * full opacity back, so the dimming is undone whichever way the popup closes: confirm, cancel, an
 * outside touch or back.
 */
package com.altavex.net.util;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.altavex.net.R;

public class PopupWindowUtil {

    /** Dims the activity while a popup is open. */
    public static void setBackground(Activity activity) {
        setAlpha(activity, 0.65f);
    }

    public static void restoreBackground(Activity activity) {
        setAlpha(activity, 1.0f);
    }

    /**
     * Alpha applies to the whole activity window. The changed attributes must be set back on the
     * window to take effect.
     */
    private static void setAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }

    /**
     * Asks whether to leave an edit screen with unsaved input; confirm finishes the activity.
     * rootId is the screen's root view the popup is centred on.
     */
    public static void show(final Activity activity, int rootId) {
        View view = LayoutInflater.from(activity).inflate(R.layout.popuwindow_confirm_or_cancel, null);
        // Width is 80% of the screen, e.g. 864 px on a 1080 px wide screen, and height wraps the
        // content.
        final PopupWindow popupWindow = new PopupWindow(view,
                (int) (ScreenUtils.getScreenWidth(activity) * 0.8), WindowManager.LayoutParams.WRAP_CONTENT);
        ((TextView) view.findViewById(R.id.title)).setText(R.string.core_quit_edit);
        view.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first runs the dismiss listener, which restores the window alpha
                // before the activity finishes.
                popupWindow.dismiss();
                activity.finish();
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // A background drawable is set so that outside touches and back can dismiss the popup on
        // older platforms.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                restoreBackground(activity);
            }
        });
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // The window is dimmed only once every listener is in place, so the dismiss listener is
        // always there to undo it.
        setBackground(activity);
        // rootId must name a view in the activity's current layout, since the popup attaches to
        // that view's window.
        popupWindow.showAtLocation((View) activity.findViewById(rootId), Gravity.CENTER, 0, 0);
    }
}
