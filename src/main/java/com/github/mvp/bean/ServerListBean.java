package com.github.mvp.bean;

import java.util.List;

/**
 * A list reply of the campus services: status "true" on success; the rows come in data, points,
 * result or depts depending on the service.
 */
public class ServerListBean<T> {
    private String status;
    private String hasNext;
    private List<T> data;
    private List<T> points;
    private List<T> result;
    private List<T> depts;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getHasNext() {
        return hasNext;
    }

    public void setHasNext(String hasNext) {
        this.hasNext = hasNext;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    public List<T> getPoints() {
        return points;
    }

    public void setPoints(List<T> points) {
        this.points = points;
    }

    public List<T> getResult() {
        return result;
    }

    public void setResult(List<T> result) {
        this.result = result;
    }

    public List<T> getDepts() {
        return depts;
    }

    public void setDepts(List<T> depts) {
        this.depts = depts;
    }
}
