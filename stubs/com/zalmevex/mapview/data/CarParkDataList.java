// Stands in for the campus map engine's map list (com.zalmevex.mapview.data; see MapView).
package com.zalmevex.mapview.data;

public class CarParkDataList {

    public static class SinglePark {
        public int carparkid;
        public String name;
    }
}
