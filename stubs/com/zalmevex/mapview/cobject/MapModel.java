// Part of the map engine stand-in (see MapController): a building, drawn flat like a polygon.
package com.zalmevex.mapview.cobject;

import java.nio.ByteBuffer;

public class MapModel extends MapPolygon {

    public MapModel(ByteBuffer pointData, MapController.MapCalculator calc, int color, int strokeColor, float height) {
        super(pointData, calc, color, strokeColor);
    }

    public boolean isModelValid() {
        return isPolygonValid();
    }
}
