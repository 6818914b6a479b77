/*
 * Holds one map point: pointid, name and icon as strings, with its position as a fastjson
 * JSONArray.
 */
package com.zalmevex.school.thematic.map.bean;

import com.alibaba.fastjson.JSONArray;

import java.io.Serializable;

/**
 * 专题图点位Bean: coordinate is [lon, lat]
 */
public class MonitorPointBean implements Serializable {

    private String pointid;
    private String name;
    private String icon;
    /**
     * Index 0 is the longitude and index 1 the latitude; nothing here checks the length or element
     * types, so a null or shorter array only fails when a caller reads it.
     */
    private JSONArray coordinate;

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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public JSONArray getCoordinate() {
        // Returns the held array itself, so edits made through it change this bean.
        return coordinate;
    }

    public void setCoordinate(JSONArray coordinate) {
        this.coordinate = coordinate;
    }
}
