// Stands in for xUtils 2's com.lidroid.xutils.HttpUtils.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * Runs each request on its own thread over HttpURLConnection (so the JVM proxy properties
 * apply) and posts every callback to the main thread, in order.
 */
public class HttpUtils {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int timeout;

    public HttpUtils() {
        this(15000);
    }

    /** timeout in milliseconds, for connecting and for each read. */
    public HttpUtils(int timeout) {
        this.timeout = timeout;
    }

    /** GET sends all params in the URL; POST sends the body params (a form, or multipart when a file is present). */
    public void send(HttpMethod method, String url, RequestParams params, RequestCallBack<String> callBack) {
        // Returns nothing, so a caller can't cancel a request, while xUtils 2's send and download
        // return an HttpHandler that can cancel it.
        execute(method, url, params, null, callBack);
    }

    /** GETs url into the file at target, reporting progress through onLoading. */
    public void download(String url, String target, RequestCallBack<File> callBack) {
        execute(HttpMethod.GET, url, null, new File(target), callBack);
    }

    private <T> void execute(final HttpMethod method, final String url, final RequestParams params,
            final File target, final RequestCallBack<T> callBack) {
        handler.post(new Runnable() {
            public void run() {
                callBack.onStart();
            }
        });
        // Starts a new thread for each request, while xUtils 2 runs requests on a shared thread
        // pool.
        new Thread(new Runnable() {
            @SuppressWarnings("unchecked")
            public void run() {
                try {
                    HttpURLConnection conn = open(method, url, params);
                    final int code = conn.getResponseCode();
                    if (code < 200 || code >= 300) {
                        throw new HttpException(code, code + " " + conn.getResponseMessage());
                    }
                    InputStream in = conn.getInputStream();
                    final T result = (T) (target == null ? readString(in) : save(in, target, conn.getContentLength(), callBack));
                    conn.disconnect();
                    handler.post(new Runnable() {
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<T>(result, code));
                        }
                    });
                } catch (final Exception e) {
                    final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
                    handler.post(new Runnable() {
                        public void run() {
                            callBack.onFailure(error, e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    private HttpURLConnection open(HttpMethod method, String url, RequestParams params) throws IOException {
        if (params != null && !params.getQueryStringParams().isEmpty()) {
            url += (url.contains("?") ? "&" : "?") + encode(params.getQueryStringParams());
        }
        if (method == HttpMethod.GET && params != null && !params.getBodyParams().isEmpty()) {
            url += (url.contains("?") ? "&" : "?") + encode(params.getBodyParams());
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(ascii(url)).openConnection();
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        conn.setRequestMethod(method.name());
        if (method == HttpMethod.POST && params != null) {
            conn.setDoOutput(true);
            if (params.getFileParams().isEmpty()) {
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(encode(params.getBodyParams()).getBytes("UTF-8"));
                out.close();
            } else {
                writeMultipart(conn, params);
            }
        }
        return conn;
    }

    private static void writeMultipart(HttpURLConnection conn, RequestParams params) throws IOException {
        String boundary = "----xutils" + System.nanoTime();
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = conn.getOutputStream();
        for (NameValuePair p : params.getBodyParams()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p.getName()
                    + "\"\r\n\r\n" + p.getValue() + "\r\n").getBytes("UTF-8"));
        }
        for (Map.Entry<String, File> f : params.getFileParams().entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.getKey()
                    + "\"; filename=\"" + f.getValue().getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(f.getValue());
            copy(in, out);
            in.close();
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        out.close();
    }

    /** Percent-encodes what a URL can't carry as it is (non-ASCII text, spaces), as xUtils did. */
    private static String ascii(String url) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < url.length(); i += Character.charCount(url.codePointAt(i))) {
            int c = url.codePointAt(i);
            String ch = new String(Character.toChars(c));
            sb.append(c > 127 || c == ' ' ? URLEncoder.encode(ch, "UTF-8").replace("+", "%20") : ch);
        }
        return sb.toString();
    }

    private static String encode(List<NameValuePair> pairs) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (NameValuePair p : pairs) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=').append(URLEncoder.encode(p.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private static String readString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        in.close();
        return out.toString("UTF-8");
    }

    private File save(InputStream in, File target, final long total, final RequestCallBack<?> callBack) throws IOException {
        OutputStream out = new FileOutputStream(target);
        byte[] buf = new byte[8192];
        long current = 0;
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
            current += n;
            final long done = current;
            handler.post(new Runnable() {
                public void run() {
                    callBack.onLoading(total, done, false);
                }
            });
        }
        out.close();
        in.close();
        return target;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
    }
}
