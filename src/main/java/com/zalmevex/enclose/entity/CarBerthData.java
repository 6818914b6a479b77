package com.zalmevex.enclose.entity;

/**
 * What a map area stands for: its name and id in the map data.
 */
public class CarBerthData {
    public String name;
    public long id;

    public CarBerthData(String name, long id) {
        this.name = name;
        this.id = id;
    }
}
