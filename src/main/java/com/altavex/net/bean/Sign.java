/*
 * Holds one sign-in record: id, kind, user name, time, address and remark text, each stored and
 * returned as given.
 */
package com.altavex.net.bean;

/** A sign-in record: type 1 attendance, 3 field sign-in (sent to receivers). */
public class Sign {
    private String sign_id;
    /**
     * Reads 0 until set. The class comment names 1 and 3, but nothing here checks that a stored
     * value is one of them.
     */
    private int type;
    private String u_name;
    private String sign_time;
    /**
     * Address and sign_time are plain strings, so this bean does no location or time parsing.
     */
    private String address;
    private String content;

    public String getSign_id() {
        return sign_id;
    }

    public void setSign_id(String sign_id) {
        this.sign_id = sign_id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getU_name() {
        return u_name;
    }

    public void setU_name(String u_name) {
        this.u_name = u_name;
    }

    public String getSign_time() {
        return sign_time;
    }

    public void setSign_time(String sign_time) {
        this.sign_time = sign_time;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
