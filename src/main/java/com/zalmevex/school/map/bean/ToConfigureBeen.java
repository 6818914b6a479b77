/*
 * Holds one map configuration: a boolean status, a name, the lower-left and upper-right corners as
 * separate longitude and latitude doubles, minimum, maximum and default zoom levels, a maximum
 * resolution, two layer names and a center point. Every field has a plain getter and setter that
 * store the value as given, without checking it against the others. Consistency, such as minzoom ≤
 * defaultzoom ≤ maxzoom or a center inside the corners, depends on whoever fills the bean.
 */
package com.zalmevex.school.map.bean;

import java.io.Serializable;

public class ToConfigureBeen implements Serializable {
    private boolean status;
    private String name;
    /**
     * The two corners bound an area, e.g. lower-left (10.0, 20.0) and upper-right (10.5, 20.4) as
     * longitude/latitude pairs.
     */
    private double leftbottomlon;
    private double leftbottomlat;
    private double righttoplon;
    private double righttoplat;
    /**
     * Zoom levels are ints that read as 0 when never set.
     */
    private int minzoom;
    private int maxzoom;
    private int defaultzoom;
    /**
     * Reads as 0.0 when never set.
     */
    private double maxresolution;
    private String layername;
    private String baselayername;
    /**
     * The center is stored as two doubles in the same longitude/latitude order as the corners.
     */
    private double centerlon;
    private double centerlat;

    /**
     * The boolean getter is named isStatus, so getter-based bean tools see the property as status.
     */
    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getLeftbottomlon() {
        return leftbottomlon;
    }

    public void setLeftbottomlon(double leftbottomlon) {
        this.leftbottomlon = leftbottomlon;
    }

    public double getLeftbottomlat() {
        return leftbottomlat;
    }

    public void setLeftbottomlat(double leftbottomlat) {
        this.leftbottomlat = leftbottomlat;
    }

    public double getRighttoplon() {
        return righttoplon;
    }

    public void setRighttoplon(double righttoplon) {
        this.righttoplon = righttoplon;
    }

    public double getRighttoplat() {
        return righttoplat;
    }

    public void setRighttoplat(double righttoplat) {
        this.righttoplat = righttoplat;
    }

    public int getMinzoom() {
        return minzoom;
    }

    public void setMinzoom(int minzoom) {
        this.minzoom = minzoom;
    }

    public int getMaxzoom() {
        return maxzoom;
    }

    public void setMaxzoom(int maxzoom) {
        this.maxzoom = maxzoom;
    }

    public int getDefaultzoom() {
        return defaultzoom;
    }

    public void setDefaultzoom(int defaultzoom) {
        this.defaultzoom = defaultzoom;
    }

    public double getMaxresolution() {
        return maxresolution;
    }

    public void setMaxresolution(double maxresolution) {
        this.maxresolution = maxresolution;
    }

    public String getLayername() {
        return layername;
    }

    public void setLayername(String layername) {
        this.layername = layername;
    }

    public String getBaselayername() {
        return baselayername;
    }

    public void setBaselayername(String baselayername) {
        this.baselayername = baselayername;
    }

    public double getCenterlon() {
        return centerlon;
    }

    public void setCenterlon(double centerlon) {
        this.centerlon = centerlon;
    }

    public double getCenterlat() {
        return centerlat;
    }

    public void setCenterlat(double centerlat) {
        this.centerlat = centerlat;
    }

    @Override
    public String toString() {
        // Prints the numeric fields inside single quotes like strings, e.g. minzoom 3 appears as
        // minzoom='3', while status stays unquoted.
        return "ToConfigureBeen{" +
                "status=" + status +
                ", name='" + name + '\'' +
                ", leftbottomlon='" + leftbottomlon + '\'' +
                ", leftbottomlat='" + leftbottomlat + '\'' +
                ", righttoplon='" + righttoplon + '\'' +
                ", righttoplat='" + righttoplat + '\'' +
                ", minzoom='" + minzoom + '\'' +
                ", maxzoom='" + maxzoom + '\'' +
                ", defaultzoom='" + defaultzoom + '\'' +
                ", maxresolution='" + maxresolution + '\'' +
                ", layername='" + layername + '\'' +
                ", baselayername='" + baselayername + '\'' +
                ", centerlon='" + centerlon + '\'' +
                ", centerlat='" + centerlat + '\'' +
                '}';
    }
}
