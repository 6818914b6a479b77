package com.zalmevex.yb.welcome.mydorm.bean;

import java.io.Serializable;

/**
 * The student signed in to the dormitory service, with the bed assigned: geom is the room's
 * position "[lon,lat]", polygonid the room's id.
 */
public class NewLoginBean implements Serializable {
    public String stuCode;
    public String password;
    public String geom;
    public String polygonid;
    public String dormRoomName;
    public String roomName;
    public String bedName;

    public String getStuCode() {
        return stuCode;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getGeom() {
        return geom;
    }

    public String getPolygonid() {
        return polygonid;
    }

    public String getDormRoomName() {
        return dormRoomName;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getBedName() {
        return bedName;
    }
}
