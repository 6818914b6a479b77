package com.altavex.net.appointment.bean;

/** The office API's reply to an action: code (0 success) and msg. */
public class PublicJsonEntity {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
