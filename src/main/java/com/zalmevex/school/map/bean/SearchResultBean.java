/*
 * Holds a found point as four strings, one of them a coordinate kept as a single bracketed text
 * that callers parse into longitude and latitude. It is Serializable and defines no equality of
 * its own, so two instances match only by reference.
 */
package com.zalmevex.school.map.bean;

import java.io.Serializable;

/**
 * A point the map service found: its name, coordinate "[lon,lat]", id and introduction.
 */
public class SearchResultBean implements Serializable {
    private String id;
    private String name;
    private String coordinate;
    private String content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(String coordinate) {
        this.coordinate = coordinate;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
