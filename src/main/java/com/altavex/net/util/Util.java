/*
 * Helpers used across the app: phone-number and file-type checks, image-first ordering of
 * attachments, image loader setup, list-style time labels, a dial menu, saving bitmaps and the
 * daily attendance reminders. getTimeLine relies on getGapCount, which counts calendar days
 * through dayStart. setKaoQin schedules one repeating alarm per entry of KAOQIN_TIMES. Each alarm
 * sends KaoQinReceiver its index, and the index picks the notification text.
 */
package com.altavex.net.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.altavex.net.R;
import com.altavex.net.activity.NoticeDetailActivity;
import com.altavex.net.bean.ContactUserInfo;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Util {
    /**
     * Suffixes are listed in lower case because suffix lower-cases what it extracts.
     */
    private static final List<String> IMAGE_TYPES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp");
    private static final List<String> UPLOAD_TYPES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp",
            "doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt");
    /** Clock-in and clock-out reminder times {hour, minute}. */
    private static final int[][] KAOQIN_TIMES = {{8, 0}, {17, 30}};
    /**
     * Serves both as the notification channel id and as the notification tag.
     */
    private static final String KAOQIN_CHANNEL = "kaoqin";

    /**
     * Accepts exactly 11 digits with a leading 1 and a second digit from 3 to 9, e.g. 13900000000.
     * Null, spaces or a +86 prefix fail.
     */
    public static boolean isMobileNO(String mobiles) {
        return mobiles != null && mobiles.matches("^1[3-9]\\d{9}$");
    }

    private static String suffix(String path) {
        // Takes the text after the last dot and lower-cases it, so photo.JPG gives jpg. A path
        // with no dot yields the whole path, which matches no listed type.
        return path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
    }

    public static boolean isImage(String path) {
        return IMAGE_TYPES.contains(suffix(path));
    }

    public static boolean isCanUploadFile(String path) {
        return UPLOAD_TYPES.contains(suffix(path));
    }

    /** Images first, then the other files, each in their original order. */
    public static List<String> rankList(List<String> list) {
        List<String> images = new ArrayList<>();
        List<String> files = new ArrayList<>();
        for (String path : list) {
            (isImage(path) ? images : files).add(path);
        }
        // Non-images follow the images, so [a.pdf, b.png, c.txt] becomes [b.png, a.pdf, c.txt].
        // The input list is left unchanged.
        images.addAll(files);
        return images;
    }

    public static BitmapUtils getBitmapUtils(Context context) {
        return new BitmapUtils(context);
    }

    /** Shows resId while loading and when loading fails. */
    public static BitmapUtils getBitmapUtils(Context context, int resId) {
        return new BitmapUtils(context).configDefaultLoadingImage(resId).configDefaultLoadFailedImage(resId);
    }

    /** Now as yyyy-MM-dd HH:mm:ss. */
    public static String getCurrenttime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /** The current month as yyyy-MM. */
    public static String getCurrentMonth() {
        return new SimpleDateFormat("yyyy-MM", Locale.CHINA).format(new Date());
    }

    /**
     * A yyyy-MM-dd HH:mm:ss time as shown in lists: 刚刚, N分钟前, N小时前 (today), 昨天 HH:mm,
     * MM-dd (this year) or yyyy-MM-dd. An unparsable time is returned unchanged.
     */
    public static String getTimeLine(String time) {
        Date date;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time);
        } catch (ParseException | NullPointerException e) {
            return time;
        }
        // Counts whole minutes elapsed. A future time gives a negative count and so shows 刚刚.
        long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
        // Minute checks come before day checks. At 00:10, a time of 23:50 the previous day shows
        // 20分钟前 even though it is day 1. At 09:00, a time of 20:00 the previous day (780 minutes)
        // shows 昨天 20:00.
        int days = getGapCount(date, new Date());
        if (minutes < 1) {
            return "刚刚";
        } else if (minutes < 60) {
            return minutes + "分钟前";
        } else if (days == 0) {
            return minutes / 60 + "小时前";
        } else if (days == 1) {
            return "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        }
        // Times two or more calendar days back land here: the same year shows MM-dd, and any other
        // year shows the full date.
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        boolean thisYear = then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
        return new SimpleDateFormat(thisYear ? "MM-dd" : "yyyy-MM-dd", Locale.CHINA).format(date);
    }

    /** Calendar days from start to end (time of day ignored). */
    public static int getGapCount(Date start, Date end) {
        // Rounding absorbs daylight-saving days of 23 or 25 hours. For example, 10:00 on the 3rd
        // to 09:00 on the 5th gives 2.
        return (int) Math.round((dayStart(end) - dayStart(start)) / 86400000.0);
    }

    /**
     * Returns midnight at the start of the date, in the default time zone.
     */
    private static long dayStart(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Offers the contact's mobile and office numbers; the one tapped opens the dialer. */
    public static void showTelepHoneMenu(final Activity activity, ContactUserInfo contact) {
        final List<String> numbers = new ArrayList<>();
        // The mobile number comes before the office number, and null or empty numbers are skipped.
        for (String number : new String[]{contact.getMobile_phone(), contact.getTelephone()}) {
            if (number != null && !number.isEmpty()) {
                numbers.add(number);
            }
        }
        if (numbers.isEmpty()) {
            ToastUtils.show(activity, "该联系人没有电话号码");
            return;
        }
        // which indexes the same list whose array labels the items. ACTION_DIAL only opens the
        // dialer with the number filled in; it does not place the call.
        new AlertDialog.Builder(activity).setTitle("拨打电话")
                .setItems(numbers.toArray(new String[0]), (dialog, which) -> activity.startActivity(
                        new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + numbers.get(which)))))
                .show();
    }

    /** The menu of an attached file, as a notice's (preview, download or open the downloaded copy). */
    public static void showMenu(Activity activity, String name, String url) {
        NoticeDetailActivity.showMenu(activity, name, url, null);
    }

    /** Saves the bitmap as a JPEG in the cache folder and returns its path (null on failure). */
    public static String bitmapToFile(Context context, Bitmap bitmap) {
        // The timestamp in the name keeps successive saves in the app's cache folder from
        // overwriting each other.
        File file = new File(context.getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        // try-with-resources closes the stream even when writing fails.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Turns the daily clock-in/clock-out reminders on or off. */
    public static void setKaoQin(boolean on, Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request code i gives each reminder its own PendingIntent. Turning the reminders off
        // therefore cancels the same alarms that turning them on scheduled, and
        // FLAG_UPDATE_CURRENT replaces an existing alarm rather than adding a second.
        for (int i = 0; i < KAOQIN_TIMES.length; i++) {
            Intent intent = new Intent(context, KaoQinReceiver.class).putExtra("index", i);
            PendingIntent pi = PendingIntent.getBroadcast(context, i, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            if (!on) {
                am.cancel(pi);
                continue;
            }
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, KAOQIN_TIMES[i][0]);
            c.set(Calendar.MINUTE, KAOQIN_TIMES[i][1]);
            c.set(Calendar.SECOND, 0);
            // A time already past today moves to tomorrow. Switched on at 09:00, the 08:00 alarm
            // first fires the next day, while the 17:30 alarm fires today.
            if (c.getTimeInMillis() < System.currentTimeMillis()) {
                c.add(Calendar.DAY_OF_MONTH, 1);
            }
            // Repeats every 24 hours from the first trigger, and RTC_WAKEUP wakes the device. The
            // platform may batch repeating alarms, so a reminder can arrive late.
            am.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
        }
    }

    /** Posts the reminder notification when a clock-in/clock-out alarm fires. */
    public static class KaoQinReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Index 0 is the clock-in reminder and any other index the clock-out. 0 is also used
            // when the extra is missing.
            int index = intent.getIntExtra("index", 0);
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist from API 26. Creating a channel that already exists is allowed, so
            // this runs on every alarm.
            if (Build.VERSION.SDK_INT >= 26) {
                nm.createNotificationChannel(new NotificationChannel(KAOQIN_CHANNEL,
                        context.getString(R.string.core_kaoqin_title), NotificationManager.IMPORTANCE_DEFAULT));
            }
            // The tag plus index as id means each reminder replaces its own earlier notification,
            // leaving at most one of each.
            nm.notify(KAOQIN_CHANNEL, index, new NotificationCompat.Builder(context, KAOQIN_CHANNEL)
                    .setSmallIcon(android.R.drawable.ic_popup_reminder)
                    .setContentTitle(context.getString(R.string.core_kaoqin_title))
                    .setContentText(context.getString(index == 0 ? R.string.core_kaoqin_on : R.string.core_kaoqin_off))
                    .setAutoCancel(true)
                    .build());
        }
    }
}
