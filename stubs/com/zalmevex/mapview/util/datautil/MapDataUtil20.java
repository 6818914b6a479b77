// Stand-in for the map engine's MapDataUtil20 (com.zalmevex.mapview.util.datautil): map data
// loading. SearchItem only holds a DataInfo (one floor's data), so no member is used yet.
package com.zalmevex.mapview.util.datautil;

public class MapDataUtil20 {

    public static class DataInfo {
    }
}
