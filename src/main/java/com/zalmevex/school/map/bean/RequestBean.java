/*
 * Builds a request body. setContent replaces the given content with an MD5 digest of content, key
 * and user id, and stamps the current time in seconds. toString turns the bean into JSON through
 * fastjson, and toDesString encrypts that JSON with DES and Base64-encodes it. DES.encryptKey is
 * static and shared by every instance, so each constructor and toDesString set it to this bean's
 * key before it is used.
 */
package com.zalmevex.school.map.bean;

import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.github.lorsavan.utils.DES;
import com.github.lorsavan.utils.MD5;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class RequestBean implements Serializable {

    private String timestamp;
    private String content;
    private String userid;
    private String key = "CHANGEME";

    public RequestBean() {
        DES.encryptKey = key;
    }

    public RequestBean(String key) {
        DES.encryptKey = key;
        this.key = key;
    }

    public String getContent() {
        return content;
    }

    // stores an MD5 signature of content, key and user id, with the current time in seconds
    public void setContent(String content, String userid) {
        // Integer division by 1000 drops the milliseconds, e.g. 5123 ms becomes "5".
        this.timestamp = System.currentTimeMillis() / 1000 + "";
        this.userid = userid;
        this.content = MD5.getDefaultInstance().md5(content + key + userid);
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // fastjson serializes through getters, so timestamp, content and userid appear in the JSON
        // while key, which has no getter, does not.
        return JSON.toJSONString(this);
    }

    public String toDesString() {
        String after = "";
        try {
            DES.encryptKey = key;
            // The JSON is encoded as UTF-8 before encryption. Base64.DEFAULT inserts line breaks
            // into long output. If the encoding throws, the trace is printed and the initial empty
            // result is returned.
            after = Base64.encodeToString(DES.encrypt(toString().getBytes("utf-8")), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return after;
    }

}
