/*
 * Notified of the in-progress gesture path as it changes and of the finished path.
 */
package com.altavex.net.drawable;

public interface GestureCreatorListener {
    public void onCurrentGestureChanged(SerializablePath currentGesture);

    public void onGestureCreated(SerializablePath gesture);
}
