/*
 * Posts auto-cancelling notifications at maximum priority with default sound, default vibration
 * and a blinking light, which open contentIntent when tapped. The single-message method always
 * uses id 1, so each call replaces its previous notification. The list method derives the id from
 * the current second, so calls in different seconds stack as separate notifications, and it shows
 * every message as a line of an inbox-style notification.
 */
package com.github.lorsavan.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.app.NotificationCompat;

import java.util.List;

public class NotificationUtils {
    public static void showNotification(Context context, String title, String message, Intent contentIntent, int smallIco, Bitmap largeIco) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
        // The fixed id 1 is both the notification id and the PendingIntent request code; with
        // FLAG_UPDATE_CURRENT a new call updates the extras of the earlier PendingIntent.
        int id = 1;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The light is ARGB 0xFFFF0000 (opaque red), on for 3000 ms and off for 1000 ms.
        Notification notification = builder
                .setContentTitle(title)
                .setContentText(message)
                .setTicker(title)
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_MAX)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setLights(0xFFFF0000, 3000, 1000)
                .setSmallIcon(smallIco)
                .setLargeIcon(largeIco)
                .setContentIntent(pendingIntent)
                .build();
        // FLAG_AUTO_CANCEL removes the notification when the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(id, notification);
    }

    public static void showNotification(Context context, String title, List<String> messages, Intent contentIntent, int smallIco, Bitmap largeIco) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
        // Epoch seconds cast to int; two calls in the same second share an id, and the second call
        // replaces the first.
        int id = (int) (System.currentTimeMillis() / 1000);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
        style.setBigContentTitle(title);
        style.setSummaryText(title);
        // The collapsed text joins the messages with no separator; for example ["a", "b"] gives
        // "ab".
        StringBuilder contentText = new StringBuilder();
        for (String message : messages) {
            style.addLine(message);
            contentText.append(message);

        }
        // setNumber shows the message count; the expanded view lists each message on its own line.
        Notification notification = builder
                .setContentText(contentText.toString())
                .setContentTitle(title)
                .setTicker(title)
                .setStyle(style)
                .setNumber(messages.size())
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_MAX)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setLights(0xFFFF0000, 3000, 1000)
                .setSmallIcon(smallIco)
                .setLargeIcon(largeIco)
                .setContentIntent(pendingIntent)
                .build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(id, notification);

    }
}
