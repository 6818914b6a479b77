/*
 * Holds a monitor point's icon path, id and name, plus its coordinate as a fastjson JSONArray. The
 * array is left unconverted, so a reader must pull the two numbers out of it.
 */
package com.zalmevex.school.map.bean;

import com.alibaba.fastjson.JSONArray;

/**
 * A monitor point: its icon path, [lon, lat], id and name.
 */
public class MonitorPointBean {
    private String icon;
    /**
     * Stays the raw array from the JSON reply; no length or number check happens here.
     */
    private JSONArray coordinate;
    private String pointid;
    private String name;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public JSONArray getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(JSONArray coordinate) {
        this.coordinate = coordinate;
    }

    public String getPointid() {
        return pointid;
    }

    public void setPointid(String pointid) {
        this.pointid = pointid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
