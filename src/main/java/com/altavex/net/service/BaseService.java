/*
 * Base for services that post message notifications per sender. onCreate obtains the vibrator, the
 * notification manager, a partial wake lock and an intent for StartActivity. notifyClient then
 * builds a notification through setNotification and setLEDNotification, which share the
 * mNotification builder. It gives each sender a stable notification id, may vibrate, and posts the
 * notification while holding the wake lock. Unread counts and ids per sender live in two maps,
 * which resetNotificationCounter and clearNotification act on.
 */
package com.altavex.net.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;

import com.altavex.net.R;
import com.altavex.net.activity.StartActivity;
import com.altavex.net.util.PreferenceUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseService extends Service {
    private static final String TAG = "BaseService";
    private static final String APP_NAME = "xx";
    private static final int MAX_TICKER_MSG_LEN = 50;
    protected static int SERVICE_NOTIFICATION = 1;
    /**
     * Messages notified per sender key since the last reset. The count is shown as the badge
     * number once it is above one.
     */
    private Map<String, Integer> mNotificationCount = new HashMap<String, Integer>(2);
    /**
     * Notification id per sender key, so a sender's later messages replace its earlier
     * notification.
     */
    private Map<String, Integer> mNotificationId = new HashMap<String, Integer>(2);
    private Intent mNotificationIntent;
    private NotificationManager mNotificationManager;
    private Vibrator mVibrator;
    /**
     * Builder created anew by setNotification for each message, then amended by setLEDNotification
     * and posted by notifyClient.
     */
    private Notification.Builder mNotification;
    protected PowerManager.WakeLock mWakeLock;
    /**
     * Last id handed out. Ids are incremented before use, so the first sender gets 3 and the next
     * gets 4.
     */
    private int mLastNotificationId = 2;

    /**
     * Returning null means clients cannot bind to this service.
     */
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "called onBind()");
        return null;
    }

    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "called onUnbind()");
        return super.onUnbind(intent);
    }

    public void onRebind(Intent intent) {
        Log.i(TAG, "called onRebind()");
        super.onRebind(intent);
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "called onCreate()");
        super.onCreate();
        mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationIntent = new Intent(this, StartActivity.class);
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, APP_NAME);
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "called onDestroy()");
        super.onDestroy();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "called onStartCommand()");
        // START_STICKY asks the system to recreate the service after it is killed and to call this
        // again with a null intent.
        return START_STICKY;
    }

    /**
     * Needs onCreate to have run, because it uses the wake lock, vibrator and manager set there.
     * Does nothing unless showNotification is true.
     */
    protected void notifyClient(String fromJid, String fromUserName, String message, boolean showNotification) {
        if (showNotification) {
            // The partial wake lock keeps the CPU running while the notification is built and
            // posted. The finally block releases it even if a step throws.
            mWakeLock.acquire();
            try {
                setNotification(fromJid, fromUserName, message);
                // Must follow setNotification, because it changes the builder created there and
                // replaces the defaults set there.
                setLEDNotification();
                int notifyId;
                if (mNotificationId.containsKey(fromJid)) {
                    notifyId = mNotificationId.get(fromJid);
                } else {
                    mLastNotificationId++;
                    notifyId = mLastNotificationId;
                    mNotificationId.put(fromJid, notifyId);
                }
                // Vibration is done by hand here because the notification defaults leave vibrate
                // out.
                boolean vibraNotify = PreferenceUtils.getPrefBoolean(this, "vibration_list", true);
                if (vibraNotify) {
                    mVibrator.vibrate(400);
                }
                Notification notification = mNotification.getNotification();
                mNotificationManager.notify(notifyId, notification);
            } finally {
                mWakeLock.release();
            }
        }
    }

    private void setNotification(String fromJid, String fromUserName, String message) {
        // The counter starts at zero for a sender not yet in the map, so its first message counts
        // as 1.
        int mNotificationCounter = 0;
        String userName = null;
        if (mNotificationCount.containsKey(fromJid)) {
            mNotificationCounter = mNotificationCount.get(fromJid);
        }

        mNotificationCounter++;
        mNotificationCount.put(fromJid, mNotificationCounter);

        // A null or empty display name falls back to the sender key.
        if (fromUserName == null || fromUserName.length() == 0) {
            userName = fromJid;
        } else {
            userName = fromUserName;
        }
        // Stays null, and so sets no ticker text, when the ticker preference is off.
        String ticket = null;
        boolean isTicker = PreferenceUtils.getPrefBoolean(this, "ticker", true);
        if (isTicker) {
            // The ticker length is the position of the first newline, or 0 when there is none. A
            // length of 0 means the whole message is used.
            int ticketlen = message.indexOf('\n');
            if (ticketlen < 0) {
                ticketlen = 0;
            }
            // Any message longer than 50 characters is cut to 50, even when it has an earlier
            // newline. "hi\nthere" gives "hi [...]". An 80-character text with a newline at 10
            // gives its first 50 characters plus " [...]". A short message that starts with a
            // newline is used whole.
            if (ticketlen > MAX_TICKER_MSG_LEN || message.length() > MAX_TICKER_MSG_LEN) {
                ticketlen = MAX_TICKER_MSG_LEN;
            }

            if (ticketlen > 0) {
                ticket = message.substring(0, ticketlen) + " [...]";
            } else {
                ticket = message;
            }
            ticket = userName + ":\n" + ticket;
        }
        mNotification = new Notification.Builder(this);
        mNotification.setSmallIcon(R.drawable.launcher_icon);
        mNotification.setTicker(ticket);
        // The sender key becomes the intent's data. Data is part of PendingIntent matching, so
        // each sender gets a separate PendingIntent, and FLAG_UPDATE_CURRENT refreshes a sender's
        // existing one.
        Uri userNameUri = Uri.parse(fromJid);

        mNotificationIntent.setData(userNameUri);
        mNotificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, mNotificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mNotification.setContentTitle(userName);
        mNotification.setContentText(message);
        mNotification.setWhen(System.currentTimeMillis());
        // Vibrate is kept out of the defaults because notifyClient vibrates by itself, depending
        // on a preference.
        mNotification.setDefaults(Notification.DEFAULT_ALL & ~Notification.DEFAULT_VIBRATE);
        mNotification.setAutoCancel(true);
        mNotification.setContentIntent(pendingIntent);
        // No number is shown on a sender's first notification.
        if (mNotificationCounter > 1) {
            mNotification.setNumber(mNotificationCounter);
        }
    }

    private void setLEDNotification() {
        boolean isLEDNotify = PreferenceUtils.getPrefBoolean(this, "led", true);
        if (isLEDNotify) {
            // Blinks 300 ms on and 100 ms off. The next call replaces the defaults set in
            // setNotification with sound only.
            mNotification.setLights(0xffff00ff, 300, 100);
            mNotification.setDefaults(Notification.DEFAULT_SOUND);
        }
    }

    /**
     * Removing the entry restarts the sender's count at 1 on its next message.
     */
    public void resetNotificationCounter(String userJid) {
        mNotificationCount.remove(userJid);
    }

    /**
     * Cancels the shown notification but keeps the id mapping, so the sender's next message reuses
     * the same id. Unknown keys are ignored.
     */
    public void clearNotification(String Jid) {
        if (mNotificationId.containsKey(Jid)) {
            int notifyId = mNotificationId.get(Jid);
            mNotificationManager.cancel(notifyId);
        }
    }
}
