// Stand-in for the Baidu Map SDK (com.baidu.mapapi.map.MapStatusUpdate): a camera change, applied to the
// current status and the map view's size.
package com.baidu.mapapi.map;

public final class MapStatusUpdate {
    interface Change {
        MapStatus apply(MapStatus current, int width, int height);
    }

    final Change change;

    MapStatusUpdate(Change change) {
        this.change = change;
    }
}
