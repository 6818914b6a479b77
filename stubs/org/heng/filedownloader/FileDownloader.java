// Stands in for the FileDownloader library (org.heng.filedownloader), which no Maven registry
// serves: downloads a URL over HTTP into the app's files and finds the file again by its URL.
package org.heng.filedownloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/** Each URL's file is kept as files/download/<hash of the URL>/<file name>. */
public class FileDownloader {

    public interface OnFileDownloadListener {
        void onDownloadFileFinished(DownloadFileInfo info);

        void onDownloadFileFailed(String reason);
    }

    private static File root;

    public static void init(Context context) {
        root = new File(context.getFilesDir(), "download");
    }

    private static File dir(String url) {
        return new File(root, Integer.toHexString(url.hashCode()));
    }

    /** The file downloaded from url, or null when there is none. */
    public static DownloadFileInfo getDownloadFile(String url) {
        File[] files = dir(url).listFiles();
        return files == null || files.length == 0 ? null : new DownloadFileInfo(files[0]);
    }

    /** Every downloaded file. */
    public static List<DownloadFileInfo> getDownloadFiles() {
        List<DownloadFileInfo> list = new ArrayList<DownloadFileInfo>();
        File[] dirs = root.listFiles();
        for (int i = 0; dirs != null && i < dirs.length; i++) {
            File[] files = dirs[i].listFiles();
            if (files != null && files.length > 0) {
                list.add(new DownloadFileInfo(files[0]));
            }
        }
        return list;
    }

    /** Downloads url as fileName on its own thread; the listener hears on the main thread. */
    public static void start(final String url, final String fileName, final OnFileDownloadListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) URI.create(url.replace(" ", "%20")).toURL().openConnection();
                    if (conn.getResponseCode() != 200) {
                        throw new IOException(conn.getResponseCode() + " " + conn.getResponseMessage());
                    }
                    File part = new File(root, fileName + ".part");
                    root.mkdirs();
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(part);
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) != -1; ) {
                        out.write(buf, 0, n);
                    }
                    out.close();
                    in.close();
                    final File file = new File(dir(url), fileName);
                    file.getParentFile().mkdirs();
                    if (!part.renameTo(file)) {
                        throw new IOException("cannot save " + file);
                    }
                    main.post(new Runnable() {
                        public void run() {
                            listener.onDownloadFileFinished(new DownloadFileInfo(file));
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        public void run() {
                            listener.onDownloadFileFailed(e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }
}
