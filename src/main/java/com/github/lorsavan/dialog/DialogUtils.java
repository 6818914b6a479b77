/*
 * Shows one message dialog on an activity, built from an inflated layout with a message, an OK
 * button wired to the caller's listener and a cancel button that dismisses the dialog and can also
 * finish the activity. The static field holds the dialog from the latest call so that
 * dismissDialog can close it. Each dialog's dismiss listener clears the field only while it still
 * points to that same dialog, so an older dialog closing late never drops a newer one.
 */
package com.github.lorsavan.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.zalmevex.commons.R;

public class DialogUtils {
    /**
     * The dialog from the latest showDialog call, shared by all callers; it is null once that
     * dialog is dismissed or could not be shown.
     */
    static Dialog dialog;

    /**
     * Defaults: back key and outside touch do not close the dialog, and the cancel button does not
     * finish the activity.
     */
    public static void showDialog(final Activity activity, String messageText, View.OnClickListener okBtnClickListener) {
        showDialog(activity, messageText, okBtnClickListener, DialogFeature.not_Cancelable, DialogFeature.not_finish_Activity);
    }

    public static void showDialog(final Activity activity, String messageText, View.OnClickListener okBtnClickListener, DialogFeature... features) {
        boolean isCancelable = false;
        boolean isFinishActivity = false;
        // Features are read in order and a later opposite feature wins; for example
        // (can_Cancelable, not_Cancelable) leaves isCancelable false.
        for (DialogFeature feature : features) {
            if (feature == DialogFeature.can_Cancelable) {
                isCancelable = true;
            }
            if (feature == DialogFeature.not_Cancelable) {
                isCancelable = false;
            }

            if (feature == DialogFeature.finish_Activity) {
                isFinishActivity = true;
            }

            if (feature == DialogFeature.not_finish_Activity) {
                isFinishActivity = false;
            }
        }
        dialog = new Dialog(activity, R.style.dialog);
        // Captured so the listeners below keep pointing at this dialog even after a later call
        // replaces the static field.
        final Dialog current = dialog;
        current.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Without this check, an earlier dialog dismissed after a newer one was shown
                // would null the field and make dismissDialog miss the newer dialog.
                if (dialog == current) {
                    dialog = null;
                }
            }
        });
        dialog.setCancelable(isCancelable);
        View mView = View.inflate(activity.getApplication(), R.layout.dialog_normal, null);
        TextView message = (TextView) mView.findViewById(R.id.dialog_message);
        TextView ok = (TextView) mView.findViewById(R.id.dialog_ok);
        TextView cancel = (TextView) mView.findViewById(R.id.dialog_cannel);
        message.setText(messageText);
        // The OK listener is set as given and nothing here dismisses the dialog; the listener must
        // call dismissDialog if the dialog should close.
        ok.setOnClickListener(okBtnClickListener);
        final boolean finalIsFinishActivity = isFinishActivity;
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                current.dismiss();
                if (finalIsFinishActivity) {
                    activity.finish();
                }
            }
        });
        dialog.setContentView(mView);
        // Activity.isDestroyed exists only from API 17, so older versions check isFinishing
        // instead before showing on the activity's window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (!activity.isDestroyed()) {
                dialog.show();
            }
        } else {
            if (!activity.isFinishing()) {
                dialog.show();
            }
        }
        // If show was skipped, drop the reference so dismissDialog is not left holding a dialog
        // that never appeared.
        if (!current.isShowing() && dialog == current) {
            dialog = null;
        }
    }

    /**
     * Dismisses the dialog if it is showing. A dialog closed any other way has already let go of
     * the reference through its dismiss listener.
     */
    public static void dismissDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }
    }
}
