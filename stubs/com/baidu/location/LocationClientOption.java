// Stand-in for the Baidu location SDK's LocationClientOption (com.baidu.location): the options the
// stand-in LocationService reads (coordinate type, scan span, GPS on or off).
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {Hight_Accuracy}

    public String coorType = "gcj02";
    /** ms between results; below 1000 a single result. */
    public int scanSpan;
    public boolean openGps;

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean need) {
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setLocationNotify(boolean notify) {
    }
}
