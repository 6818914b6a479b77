package com.github.lorsavan.http;

import java.io.IOException;

import okhttp3.Call;

/**
 * The reply of a HttpUtils request, delivered on the main thread.
 */
public interface HttpCallBack {

    void onSuccess(Call call, String body);

    void onError(Call call, IOException e);
}
