/*
 * Holds one group of the point list: its name and its points as MonitorMarkChildBean items.
 */
package com.zalmevex.school.thematic.map.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 点位列表中的一组(一处位置)及其点位
 */
public class MonitorMarkBean implements Serializable {

    private String name;
    /**
     * Stored by reference and null until it is set, so check it before iterating.
     */
    private List<MonitorMarkChildBean> child;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<MonitorMarkChildBean> getChild() {
        return child;
    }

    public void setChild(List<MonitorMarkChildBean> child) {
        this.child = child;
    }
}
