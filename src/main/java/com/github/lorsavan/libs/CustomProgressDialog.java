package com.github.lorsavan.libs;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.zalmevex.commons.R;

/**
 * The one loading dialog of the app: a spinner and a message, shown until disMissDialog.
 */
public class CustomProgressDialog {
    private static Dialog dialog;

    public static void createDialog(Context context, String message) {
        disMissDialog();
        dialog = new Dialog(context, R.style.CustomProgressDialog);
        dialog.setContentView(R.layout.bases_progress_dialog);
        ((TextView) dialog.findViewById(R.id.bases_progress_text)).setText(message);
        dialog.setCanceledOnTouchOutside(false);
        final Dialog current = dialog;
        // Closed by back, it lets go of its activity too.
        dialog.setOnDismissListener(d -> {
            if (dialog == current) {
                dialog = null;
            }
        });
        dialog.show();
    }

    public static void disMissDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
