// Stand-in for AMap's NaviLatLng (com.amap.api.navi.model): a GCJ-02 point.
package com.amap.api.navi.model;

public class NaviLatLng {
    private double latitude, longitude;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
