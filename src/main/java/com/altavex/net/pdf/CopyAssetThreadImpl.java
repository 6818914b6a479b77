/*
 * Copies an asset to a file on a new background thread for each call, then reports the outcome to
 * a listener by posting to the given Handler, so the callbacks run on that Handler's thread.
 * Without a Handler the copy still happens, but no callback fires.
 */
package com.altavex.net.pdf;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;

public class CopyAssetThreadImpl implements CopyAsset {

    Context context;
    Handler uiThread;

    /**
     * Defaults to a do-nothing listener, so the callbacks never have to check for null.
     */
    CopyAsset.Listener listener = new NullListener();

    public CopyAssetThreadImpl(Context context, Handler uiThread) {
        this.context = context;
        this.uiThread = uiThread;
    }

    public CopyAssetThreadImpl(Context context, Handler uiThread, CopyAsset.Listener listener) {
        this.context = context;
        this.uiThread = uiThread;
        // A null listener keeps the do-nothing default.
        if(listener != null) {
            this.listener = listener;
        }
    }

    @Override
    public void copy(final String assetName, final String destinationPath) {
        // Each call gets its own thread, and nothing orders overlapping copies.
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    FileUtil.copyAsset(context, assetName, destinationPath); //do the thread work
                    // Reached only when the copy did not throw, so success and failure are
                    // reported exclusively of each other.
                    notifySuccess(assetName, destinationPath);
                } catch (IOException IOE) {
                    notifyError(IOE);
                }
            }
        });
        t.start();
    }

    private void notifySuccess(final String assetName, final String destinationPath) {
        // Skipped when no Handler was given, so the outcome is then silent.
        if (uiThread != null) {
            uiThread.post(new Runnable() {
                public void run() {
                    listener.success(assetName, destinationPath);
                }
            });
        }
    }

    private void notifyError(final IOException IOE) {
        if (uiThread != null) {
            uiThread.post(new Runnable() {
                public void run() {
                    listener.failure(IOE);
                }
            });
        }
    }

    protected class NullListener implements CopyAsset.Listener {
        public void success(String src, String dest){}
        public void failure(Exception e){}
    }

}
