/*
 * Builds the shared frame in onCreate and serves as its own ViewInterface. Context and activity
 * are this object, and the handler is made when the activity is constructed. getStatusView and
 * getStatusController return the same controller, so either name works for subclasses and
 * presenters.
 */
package com.github.mvp.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mvp.mvpInterface.MvpInterface;
import com.github.mvp.presenter.Presenter;
import com.github.mvp.view.statusView.StatusController;
import com.zalmevex.commons.R;

/**
 * Base of the MVP screens: a title bar over the screen's layout (getLayout); initView gets the
 * layout's root, then initData makes the presenter. The status controller shows loading, error
 * and reload states over the layout; reload runs initData again.
 */
public abstract class BaseActivity extends FragmentActivity implements MvpInterface.ViewInterface {
    protected Context mContext;
    /**
     * Created with the activity on the main thread, so it uses the main looper and work posted
     * through getHandler runs on the UI thread.
     */
    private final Handler handler = new Handler();
    private StatusController statusController;
    private TextView titleText;
    /**
     * Replaced on every reload, so the earlier presenter is dropped, not reused.
     */
    private Presenter presenter;

    public abstract int getLayout();

    public abstract void initView(View view);

    public abstract Presenter initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Must come before the findViewById calls below, which look up ids in this shared frame
        // and not in the subclass layout.
        setContentView(R.layout.bases_activity);
        titleText = (TextView) findViewById(R.id.bases_title);
        findViewById(R.id.bases_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ViewGroup content = (ViewGroup) findViewById(R.id.bases_content);
        // Passing the container as parent with attachToRoot false gives the root the container's
        // layout params; the next line attaches it once.
        View root = getLayoutInflater().inflate(getLayout(), content, false);
        content.addView(root);
        // Built after the root is added, so its message view goes into the container after the
        // root and draws over it when shown.
        statusController = new StatusController(content, root, new Runnable() {
            @Override
            public void run() {
                presenter = initData();
            }
        });
        // Runs before initData, so the views exist when the presenter's constructor calls init
        // with the intent.
        initView(root);
        presenter = initData();
    }

    /**
     * Hides the whole bar, back button included; GONE gives its space to the content.
     */
    public void hideToolBar() {
        findViewById(R.id.bases_title_bar).setVisibility(View.GONE);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // titleText is only set in onCreate, so calling setTitle before that point throws
        // NullPointerException.
        titleText.setText(title);
    }

    public StatusController getStatusView() {
        return statusController;
    }

    @Override
    public StatusController getStatusController() {
        return statusController;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
