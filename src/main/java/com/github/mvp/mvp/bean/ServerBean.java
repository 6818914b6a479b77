package com.github.mvp.mvp.bean;

/**
 * A reply of the welcome service: status "true" on success, the object in para, else errorMsg.
 */
public class ServerBean<T> {
    private String status;
    private T para;
    private String errorMsg;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public T getPara() {
        return para;
    }

    public void setPara(T para) {
        this.para = para;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
