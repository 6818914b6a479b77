package com.github.mvp.presenter;

import android.content.Intent;

import com.github.mvp.mvpInterface.MvpInterface;

/**
 * A screen's logic; init runs at construction with the screen's intent.
 */
public abstract class Presenter<V extends MvpInterface.ViewInterface> {
    private final V mView;

    public Presenter(V mView) {
        this.mView = mView;
        init(mView.getActivity().getIntent());
    }

    public abstract void init(Intent intent);

    public V getView() {
        return mView;
    }
}
