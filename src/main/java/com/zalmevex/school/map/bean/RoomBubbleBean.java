/*
 * Holds a room's longitude, latitude, name and polygon id, all as strings. A caller turning them
 * into a map point must parse the two coordinates itself.
 */
package com.zalmevex.school.map.bean;

/**
 * A room of the floor with posts: its place and polygon id.
 */
public class RoomBubbleBean {
    private String lon;
    private String lat;
    private String name;
    /**
     * Identifies the room's polygon, kept as text.
     */
    private String polygonid;

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPolygonid() {
        return polygonid;
    }

    public void setPolygonid(String polygonid) {
        this.polygonid = polygonid;
    }
}
