/*
 * Wraps a service reply: a status string and the list of monitor points. The list is null until
 * set, so callers should check it before iterating.
 */
package com.zalmevex.school.map.bean;

import java.util.List;

/**
 * The monitor points of one floor.
 */
public class ErEnergyIconBeen {
    private String status;
    private List<MonitorPointBean> data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<MonitorPointBean> getData() {
        return data;
    }

    public void setData(List<MonitorPointBean> data) {
        this.data = data;
    }
}
