/*
 * Reuses dialog_custom with the title hidden, and the screen fills in the message and both buttons
 * after construction. The listeners are plain view click listeners, so the dialog stays open
 * unless a listener dismisses it.
 */
package com.altavex.net.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.altavex.net.R;

/** A message with a confirm and a cancel button; each button runs the listener its screen sets. */
public class KXDialog extends Dialog {

    public KXDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title feature is requested before the layout is set, because Android requires
        // that order.
        setContentView(R.layout.dialog_custom);
        findViewById(R.id.dialog_title).setVisibility(View.GONE);
    }

    public void setMessage(String message) {
        ((TextView) findViewById(R.id.dialog_message)).setText(message);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        button(R.id.dialog_positive, text, listener);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        button(R.id.dialog_negative, text, listener);
    }

    /**
     * Each call replaces the button's text and its listener.
     */
    private void button(int id, String text, View.OnClickListener listener) {
        TextView button = (TextView) findViewById(id);
        button.setText(text);
        button.setOnClickListener(listener);
    }
}
