/*
 * Holds one point of the point list: its display name and pointid, both strings set and read as
 * given.
 */
package com.zalmevex.school.thematic.map.bean;

import java.io.Serializable;

/**
 * 点位列表中的一个点位
 */
public class MonitorMarkChildBean implements Serializable {

    private String name;
    /**
     * Kept as text, with no parsing or check.
     */
    private String pointid;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPointid() {
        return pointid;
    }

    public void setPointid(String pointid) {
        this.pointid = pointid;
    }
}
