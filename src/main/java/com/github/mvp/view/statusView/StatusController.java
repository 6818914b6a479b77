/*
 * Adds one centred TextView to the parent beside the content view and switches between the two.
 * Each show call hides the content, sets the message and its click handler, and reveals the
 * message; showNormalView reverses that. Only the reload message gets a listener; the others pass
 * null, clearing one left from an earlier reload message.
 */
package com.github.mvp.view.statusView;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Switches a page between its content and a loading, error or reload message; a tap on the reload
 * message runs the page's reload.
 */
public class StatusController {
    private final View content;
    private final TextView status;
    private final Runnable reload;

    public StatusController(ViewGroup parent, View content, Runnable reload) {
        this.content = content;
        this.reload = reload;
        status = new TextView(parent.getContext());
        status.setGravity(Gravity.CENTER);
        status.setVisibility(View.GONE);
        // The parent must stack its children, as a FrameLayout does, for this full-size message to
        // cover the content. It starts hidden.
        parent.addView(status, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void show(String text, View.OnClickListener click) {
        // INVISIBLE rather than GONE keeps the content's size, so the layout does not shift while
        // the message shows.
        content.setVisibility(View.INVISIBLE);
        status.setText(text);
        status.setOnClickListener(click);
        status.setVisibility(View.VISIBLE);
    }

    public void showLoadingView() {
        show("加载中...", null);
    }

    public void showErrorView() {
        show("加载失败", null);
    }

    public void showReloadView() {
        show("网络错误，点击重新加载", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs from the tap on the UI thread; in BaseActivity and BaseFragment this builds
                // a new presenter.
                reload.run();
            }
        });
    }

    public void showNormalView() {
        status.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);
    }
}
