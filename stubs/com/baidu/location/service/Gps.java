// Stand-in for the Baidu location demo's Gps (com.baidu.location.service): a latitude/longitude pair.
package com.baidu.location.service;

public class Gps {
    private final double wgLat, wgLon;

    public Gps(double wgLat, double wgLon) {
        this.wgLat = wgLat;
        this.wgLon = wgLon;
    }

    public double getWgLat() {
        return wgLat;
    }

    public double getWgLon() {
        return wgLon;
    }
}
