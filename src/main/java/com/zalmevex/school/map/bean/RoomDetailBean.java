/*
 * Holds the details of one polygon: a status string, a numeric polygon id, a name, category,
 * utilities, manager and tel. Each has a plain getter and setter. polygonid reads as 0 when unset,
 * while every string field reads as null.
 */
package com.zalmevex.school.map.bean;

import java.io.Serializable;

public class RoomDetailBean implements Serializable {

    private String status;
    /**
     * Stored as a long, so ids beyond the int range fit.
     */
    private long polygonid;
    private String polygonname;
    private String category;
    private String utilities;
    private String manager;
    private String tel;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getPolygonid() {
        return polygonid;
    }

    public void setPolygonid(long polygonid) {
        this.polygonid = polygonid;
    }

    public String getPolygonname() {
        return polygonname;
    }

    public void setPolygonname(String polygonname) {
        this.polygonname = polygonname;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getUtilities() {
        return utilities;
    }

    public void setUtilities(String utilities) {
        this.utilities = utilities;
    }

    public String getManager() {
        return manager;
    }

    public void setManager(String manager) {
        this.manager = manager;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
}
