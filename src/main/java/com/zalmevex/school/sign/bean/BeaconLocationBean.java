package com.zalmevex.school.sign.bean;

import java.util.List;

/**
 * The sign-in points of a session's room (port_getBeacons): inside radius metres of any point
 * counts as in the room.
 */
public class BeaconLocationBean {
    private String status;
    private double radius;
    private List<LatLon> data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public List<LatLon> getData() {
        return data;
    }

    public void setData(List<LatLon> data) {
        this.data = data;
    }
}
