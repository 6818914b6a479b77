package com.altavex.net.http;

import com.lidroid.xutils.http.RequestParams;

import java.util.Map;
import java.util.TreeMap;

/**
 * Builds the office API's request parameters: the base ones (app id and time stamp) and the
 * business fields, sent as form fields. With the secret on, a "sign" field carries the MD5 of the
 * sorted fields and the app id.
 */
public class ParamUtils {

    private final Map<String, String> bizParams = new TreeMap<String, String>();
    private boolean secret;

    public static RequestParams getBaseRequestParams() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("app_id", UrlUtils.getAppID());
        params.addBodyParameter("timestamp", String.valueOf(System.currentTimeMillis()));
        return params;
    }

    public void addBizParam(String key, Object value) {
        bizParams.put(key, value == null ? "" : String.valueOf(value));
    }

    public void setSecret(boolean secret) {
        this.secret = secret;
    }

    public RequestParams getRequestParams() {
        RequestParams params = getBaseRequestParams();
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> entry : bizParams.entrySet()) {
            params.addBodyParameter(entry.getKey(), entry.getValue());
            signed.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        if (secret) {
            params.addBodyParameter("sign", MD5.encrypt(signed + UrlUtils.getAppID()));
        }
        return params;
    }
}
