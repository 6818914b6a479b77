/*
 * Holds one parsed reply envelope with typed data; Parser.toRespEntity fills it.
 */
package com.altavex.net.http;

/**
 * The office API's reply envelope: {"code":0,"msg":"...","data":...}; code 0 is success.
 */
public class RespEntity<T> {

    /**
     * Starts at -1 so that an entity that was never filled reads as a failure.
     */
    private int code = -1;
    private String msg;
    private T data;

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

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
