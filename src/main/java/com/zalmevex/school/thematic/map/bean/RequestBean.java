/*
 * Produces the "secret" value the presenters post: setContent stamps the time in seconds, records
 * the user id and replaces content with an MD5 of content, key and user id, and toDesString turns
 * the bean's JSON into DES-encrypted, Base64-encoded text.
 */
package com.zalmevex.school.thematic.map.bean;

import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.github.lorsavan.utils.DES;
import com.github.lorsavan.utils.MD5;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 * 专题图对服务器请求的数据Bean
 */

public class RequestBean implements Serializable{

    private final String key = "CHANGEME";

    private String userid;

    private String content;

    private String timestamp;

    public RequestBean() {
        DES.encryptKey = key;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content, String userid) {
        // Whole seconds since the epoch as a decimal string, e.g. 1700000000999 ms becomes
        // "1700000000".
        this.timestamp = System.currentTimeMillis() / 1000 + "";
        this.userid = userid;
        // Example: content "12" with user id "u7" hashes "12" + key + "u7", so getContent then
        // returns the digest, not "12".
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
        return JSON.toJSONString(this);
    }

    public String toDesString() {
        String result = "";
        try {
            DES.encryptKey = key;
            // Setting the static DES.encryptKey again here means encryption uses this key even if
            // the shared field changed after construction; Base64.DEFAULT inserts line breaks, and
            // "" is returned if the encoding step throws.
            result = Base64.encodeToString(DES.encrypt(toString().getBytes("utf-8")), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }
}
