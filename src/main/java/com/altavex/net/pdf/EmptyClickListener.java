/*
 * Click listener that does nothing when a view is clicked.
 */
package com.altavex.net.pdf;

import android.view.View;

public class EmptyClickListener implements View.OnClickListener {

    public void onClick(View view) {
    }

}
