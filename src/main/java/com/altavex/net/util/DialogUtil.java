package com.altavex.net.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import com.altavex.net.R;
import com.altavex.net.widget.dialog.LoadingDialog;

public class DialogUtil {

    /** A progress dialog showing msg; the caller shows and dismisses it. */
    public static Dialog getprocessDialog(Context context, String msg) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setText(msg);
        return dialog;
    }

    public static Dialog getLoginDialog(Context context) {
        return getprocessDialog(context, context.getString(R.string.core_logging_in));
    }

    /** A dialog telling the user the network failed, titled titleId; not shown yet. */
    public static Dialog showNetworkErrorDialog(Context context, int titleId) {
        return new AlertDialog.Builder(context)
                .setTitle(titleId)
                .setMessage(R.string.core_network_error_msg)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
