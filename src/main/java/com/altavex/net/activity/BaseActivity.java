package com.altavex.net.activity;

import android.support.v4.app.FragmentActivity;

import com.altavex.net.adapter.ChooseExecuterAdapter;

/**
 * Base of the office screens: tracks whether the screen is in the foreground, and holds the hooks
 * that the list adapters call back on their screen.
 */
public class BaseActivity extends FragmentActivity {

    private boolean foreground;

    @Override
    protected void onResume() {
        super.onResume();
        foreground = true;
    }

    @Override
    protected void onPause() {
        foreground = false;
        super.onPause();
    }

    public boolean isForeground() {
        return foreground;
    }

    public void selectApprove(Boolean checked, String id, int position) {
    }

    public void showDeleteDialog(int index) {
    }

    public void deleteExecuter(int position, ChooseExecuterAdapter.EXECUTER_TYPE type) {
    }
}
