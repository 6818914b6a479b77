/*
 * Downloads an APK from the "url" extra, shows the progress in a custom notification, then opens
 * the package installer on the result. onStart builds the notification and a MyHandler.
 * downloadFile runs an xUtils HttpUtils download whose callbacks send numbered messages to that
 * handler. The handler redraws the progress bar, starts the install on success, or removes the
 * notification on failure. download_precent and the notification objects are shared between the
 * callbacks and the handler.
 */
package com.altavex.net.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.RemoteViews;

import com.altavex.net.R;
import com.altavex.net.activity.BaseActivity;
import com.altavex.net.util.ToastUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.IOException;

/**
 * <p>Title:SoftwareService</p>
 * <p>Description: 更新APP服务 </p>
 */
public class SoftwareService extends Service {
    private String name;
    private String tempFile = null;
    private RemoteViews views;
    private NotificationManager nm;
    private Notification notification;
    /**
     * Last reported percentage. The handler draws this field, not the value carried in the
     * message.
     */
    private int download_precent = 0;
    /**
     * Fixed id of the progress notification, used to update it and later to cancel it.
     */
    private int notificationId = 1234;
    private MyHandler myHandler;
    private Bitmap ivlogo;
    Bitmap bitmap = null;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Without a "url" extra the start is ignored and nothing is shown.
        if (intent == null || intent.getStringExtra("url") == null) {
            return;
        }
        String url = intent.getStringExtra("url");
        name = intent.getStringExtra("name");
        nm = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(this);
        builder.setSmallIcon(android.R.drawable.stat_sys_download);
        builder.setTicker("");
        builder.setWhen(System.currentTimeMillis());
        builder.setDefaults(Notification.DEFAULT_LIGHTS);
        // Custom layout whose logo, name, text and progress bar the handler fills in.
        views = new RemoteViews(getPackageName(), R.layout.download);
        builder.setContentTitle("");
        builder.setContent(views);
        builder.setContentText("");
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, BaseActivity.class), 0);
        notification = builder.getNotification();
        builder.setContentIntent(contentIntent);
        nm.notify(notificationId, notification);
        // Bound to the looper of the thread running onStart, so message handling and notification
        // updates happen on that thread.
        myHandler = new MyHandler(Looper.myLooper(), this);
        // Message 3 draws the initial progress of 0%.
        Message msg = myHandler.obtainMessage(3, Integer.valueOf(0));
        myHandler.sendMessage(msg);
        // Decoded before the download starts. The handler falls back to the resource id if this is
        // null.
        ivlogo = BitmapFactory.decodeResource(getResources(), R.drawable.launcher_icon);
        downloadFile(url);
    }

    /**
     * @Title: downloadFile
     * @Description: xutils下载
     */
    private void downloadFile(String url) {
        HttpUtils httpUtils = new HttpUtils();
        // Target path under external storage, with any older file of the same name removed.
        tempFile = createDownFile(url);
        httpUtils.download(url, tempFile, new RequestCallBack<File>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                // Truncated whole percent, so 150 of 2000 bytes gives 7.
                int precent = (int) (((double) current / (double) total) * 100);
                // Only a rise of at least one point is sent, so the notification is redrawn at
                // most about once per percent.
                if (precent - download_precent >= 1) {
                    download_precent = precent;
                    Message msg = myHandler.obtainMessage(3, precent);
                    myHandler.sendMessage(msg);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                // Carries the saved file's path for the install step.
                Message msg = myHandler.obtainMessage(2, tempFile);
                myHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Message 4 removes the progress notification.
                Message message = myHandler.obtainMessage(4, "下载更新文件失败");
                myHandler.sendMessage(message);
            }
        });
    }

    class MyHandler extends Handler {
        private Context context;

        public MyHandler(Looper looper, Context context) {
            super(looper);
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message codes: 0 shows obj as a toast, 3 redraws the progress, 2 finishes and
            // installs, and 4 removes the notification after a failure.
            switch (msg.what) {
                case 0:
                    ToastUtils.show(context, msg.obj.toString());
                    break;
                // 下载进度更新参数
                case 3:
                    if (ivlogo != null) {
                        views.setImageViewBitmap(R.id.update_id_ivLogo, ivlogo);
                    } else {
                        views.setImageViewResource(R.id.update_id_ivLogo, R.drawable.launcher_icon);
                    }
                    views.setTextViewText(R.id.update_id_softname, name);
                    views.setTextViewText(R.id.update_id_tvProcess, "已下载" + download_precent + "%");
                    views.setProgressBar(R.id.update_id_pbDownload, 100, download_precent, false);
                    notification.contentView = views;
                    nm.notify(notificationId, notification);
                    break;
                // 下载完成更新参数
                case 2:
                    // Reset so that a later download starts its progress from zero.
                    download_precent = 0;
                    nm.cancel(notificationId);
                    // the message carries the downloaded file's path
                    instanll(new File((String) msg.obj), context);
                    break;
                case 4:
                    nm.cancel(notificationId);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * 安装应用
     *
     * @param file
     */
    public static void instanll(File file, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the activity is started from a service context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        // Marks the file as an APK, so the system package installer handles the view request.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * 根据URL判断此文件是否存在,存在就删除
     *
     * @param urlstr
     * @return String
     */
    public static String createDownFile(String urlstr) {
        // Creates the hxsj folder in external storage when it is missing.
        File destDir = new File(Environment.getExternalStorageDirectory(), "/hxsj");
        if (!destDir.exists() && !destDir.isDirectory()) {
            destDir.mkdir();
        }
        // The file name is the text after the URL's last slash, so ".../app/v2.apk" gives
        // "hxsj/v2.apk".
        File file = new File(Environment.getExternalStorageDirectory(), "/hxsj/" + urlstr.substring(urlstr.lastIndexOf("/") + 1));

        // An older file with the same name is deleted and an empty one is created, so the download
        // starts fresh.
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }
}
