/*
 * A named point with latitude, longitude, a type, an id and a start flag. Equality looks only at
 * name and coordinates, so two points that differ only in type, id or start flag still compare
 * equal. hashCode uses the name alone, which stays consistent with that equality.
 */
package com.zalmevex.school.map.bean;

import java.io.Serializable;

/**
 * A start or end point of a route: a name at [lon, lat]; type 1 is my location, 2 a search result.
 */
public class LocationBean implements Serializable {
    private String name;
    private double lat;
    private double lon;
    private int type;
    private String id;
    private boolean start;

    public LocationBean() {
    }

    /**
     * Leaves type at 0 and id null; set them afterwards when needed.
     */
    public LocationBean(String name, double lat, double lon, boolean start) {
        this.name = name;
        this.lat = lat;
        this.lon = lon;
        this.start = start;
    }

    public boolean isStart() {
        return start;
    }

    public void setStart(boolean start) {
        this.start = start;
    }

    /**
     * The same point: same name and place.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LocationBean)) {
            return false;
        }
        LocationBean other = (LocationBean) o;
        // String.valueOf turns a null name into "null", so two null names match, and so do a null
        // name and the text "null". Coordinates compare with exact ==, so a point that differs
        // only in a rounding digit is a different point.
        return String.valueOf(name).equals(String.valueOf(other.name)) && lat == other.lat && lon == other.lon;
    }

    @Override
    public int hashCode() {
        // Hashes the name only. Equal points share a name and therefore a hash; same-named points
        // at other coordinates simply collide.
        return String.valueOf(name).hashCode();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
