/*
 * The contract a presenter relies on from its screen: a context, the hosting activity, a handler
 * for posting work and the controller for loading and error states.
 */
package com.github.mvp.mvpInterface;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.github.mvp.view.statusView.StatusController;

public interface MvpInterface {

    /**
     * What a presenter needs of its screen.
     */
    interface ViewInterface {
        Context getContext();

        Activity getActivity();

        Handler getHandler();

        StatusController getStatusController();
    }
}
