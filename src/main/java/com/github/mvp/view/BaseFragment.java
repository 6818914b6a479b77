/*
 * Wraps the subclass layout in a new FrameLayout with a StatusController overlay, and acts as the
 * presenter's ViewInterface. Unlike BaseActivity, the presenter is made in onViewCreated, after
 * onCreateView has run initView and returned the frame. getContext and getActivity come from
 * Fragment, so they are null while the fragment is detached.
 */
package com.github.mvp.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.github.mvp.mvpInterface.MvpInterface;
import com.github.mvp.presenter.Presenter;
import com.github.mvp.view.statusView.StatusController;

/**
 * Base of the MVP fragments, as BaseActivity: initView gets the layout's root, then initData makes
 * the presenter once the view is created.
 */
public abstract class BaseFragment extends Fragment implements MvpInterface.ViewInterface {
    protected Presenter presenter;
    private final Handler handler = new Handler();
    private StatusController statusController;

    public abstract int getLayout();

    public abstract void initView(View view);

    public abstract Presenter initData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fresh frame on each call lets the message view stack over the layout whatever root
        // view the layout itself uses.
        FrameLayout frame = new FrameLayout(inflater.getContext());
        View root = inflater.inflate(getLayout(), frame, false);
        frame.addView(root);
        // The reload callback swaps in a new presenter, just as onViewCreated does.
        statusController = new StatusController(frame, root, new Runnable() {
            @Override
            public void run() {
                presenter = initData();
            }
        });
        initView(root);
        return frame;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs each time the view is created, so a fragment whose view is rebuilt, for example
        // when it returns from the back stack, gets a new presenter.
        presenter = initData();
    }

    public Intent getIntent() {
        // Delegates to the host activity, and throws NullPointerException while the fragment is
        // detached.
        return getActivity().getIntent();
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
}
