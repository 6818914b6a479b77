package com.github.mvp.bean;

import java.util.List;

/**
 * A reply of the campus services: status "true" on success, one object in param or rows in data.
 */
public class ServerBean<T> {
    private String status;
    private T param;
    private List<T> data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public T getParam() {
        return param;
    }

    public void setParam(T param) {
        this.param = param;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }
}
