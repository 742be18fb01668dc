// Stand-in for the Baidu Map SDK (com.baidu.mapapi.map.PolylineOptions): a line's points, width and texture.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Only points, width and one texture; the SDK's PolylineOptions also sets a colour.
 */
public class PolylineOptions extends OverlayOptions {
    List<LatLng> points = new ArrayList<>();
    int width = 5;
    BitmapDescriptor customTexture;

    public PolylineOptions points(List<LatLng> points) {
        this.points = new ArrayList<>(points);
        return this;
    }

    public PolylineOptions width(int width) {
        this.width = width;
        return this;
    }

    public PolylineOptions customTexture(BitmapDescriptor texture) {
        customTexture = texture;
        return this;
    }
}
