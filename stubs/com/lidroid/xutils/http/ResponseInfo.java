// Stands in for xUtils 2's com.lidroid.xutils.http.ResponseInfo.
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

    /** The body as a String for send(), the written file for download(). */
    public final T result;
    public final int statusCode;

    public ResponseInfo(T result, int statusCode) {
        this.result = result;
        this.statusCode = statusCode;
    }
}
