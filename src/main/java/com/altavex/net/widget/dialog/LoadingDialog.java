/*
 * Shows the dialog_loading layout with a message the caller can change. Neither the back key nor a
 * tap outside can close it, so it closes only when code dismisses it.
 */
package com.altavex.net.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.altavex.net.R;

/** A small non-cancelable dialog with a spinner and a message. */
public class LoadingDialog extends Dialog {
    private final TextView text;

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        text = (TextView) findViewById(R.id.loading_text);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void setText(String msg) {
        text.setText(msg);
    }
}
