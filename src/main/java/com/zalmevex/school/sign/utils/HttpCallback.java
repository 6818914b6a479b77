/*
 * Callback contract that delivers either a JSON string result or a failure.
 */
package com.zalmevex.school.sign.utils;

public interface HttpCallback {

    void onSuccess(String json);

    void onError(Throwable throwable, boolean isOnCallback);
}
