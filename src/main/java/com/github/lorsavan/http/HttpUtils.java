/*
 * Sends GET and POST requests through one shared OkHttpClient and posts every reply to the main
 * thread through a Handler. A GET marked hasCache records each successful body under its full URL
 * string. When a later request for that URL fails, by network error, non-2xx status or unreadable
 * body, the recorded body goes to onSuccess instead of onError. getRetrofit builds Retrofit on the
 * same client, with replies delivered on the main thread too.
 */
package com.github.lorsavan.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * OkHttp requests to the campus services; the callbacks run on the main thread.
 */
public class HttpUtils {
    /**
     * The address of the campus services (sign-in, timetable, map services), ending in "/".
     */
    public static String baseUrl = "http://campus.example/";

    private static HttpUtils instance;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * In memory only, one body per URL, the latest replacing the earlier one, never evicted;
     * guarded by its own lock because OkHttp calls back on its worker threads.
     */
    private final Map<String, String> cache = new HashMap<>();

    public static String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Synchronized so two threads racing on first use still end up with one instance.
     */
    public static synchronized HttpUtils getInstance() {
        if (instance == null) {
            instance = new HttpUtils();
        }
        return instance;
    }

    public void get(String url, HttpCallBack callBack, HttpFeature... features) {
        send(new Request.Builder().url(url).build(), callBack, Arrays.asList(features).contains(HttpCacheFeature.hasCache));
    }

    public void post(String url, RequestBody body, HttpCallBack callBack) {
        send(new Request.Builder().url(url).post(body).build(), callBack, false);
    }

    /**
     * Retrofit on the base URL, replies as plain strings, callbacks on the main thread.
     */
    public Retrofit getRetrofit() {
        // Builds a new Retrofit on each call, so a changed baseUrl takes effect for the next one.
        return new Retrofit.Builder().baseUrl(getBaseUrl()).client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .callbackExecutor(handler::post)
                .build();
    }

    private void send(final Request request, final HttpCallBack callBack, final boolean useCache) {
        // The full URL, query included, is the cache key, so URLs with different queries are
        // stored separately.
        final String url = request.url().toString();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                final String cached;
                synchronized (cache) {
                    cached = useCache ? cache.get(url) : null;
                }
                handler.post(() -> {
                    if (cached != null) {
                        callBack.onSuccess(call, cached);
                    } else {
                        callBack.onError(call, e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    // Non-2xx replies go through the failure path, so they can also fall back to a
                    // cached body.
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                final String body;
                try {
                    // string() reads the whole body and closes the response.
                    body = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                if (useCache) {
                    synchronized (cache) {
                        cache.put(url, body);
                    }
                }
                handler.post(() -> callBack.onSuccess(call, body));
            }
        });
    }
}
