package com.zalmevex.school.map.bean;

import java.io.Serializable;

/**
 * A point of a 3D map category: coordinate "[lon,lat]" and its panorama address.
 */
public class GeometryBean implements Serializable {
    private String coordinate;
    private String swfpath;

    public String getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(String coordinate) {
        this.coordinate = coordinate;
    }

    public String getSwfpath() {
        return swfpath;
    }

    public void setSwfpath(String swfpath) {
        this.swfpath = swfpath;
    }
}
