/*
 * Holds a department entry as strings only. The coordinate stays one bracketed text, so callers
 * must parse the longitude and latitude out of it. Nothing here validates any field.
 */
package com.zalmevex.school.map.bean;

import java.io.Serializable;

/**
 * A department of the map service with its place "[lon,lat]" and telephone.
 */
public class OrganizationBean implements Serializable {
    /**
     * The status sits on the entry itself rather than in a wrapper reply.
     */
    private String status;
    private String gid;
    private String name;
    private String content;
    private String address;
    private String telephone;
    /**
     * An absent or malformed value reaches callers unchanged.
     */
    private String coordinate;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(String coordinate) {
        this.coordinate = coordinate;
    }
}
