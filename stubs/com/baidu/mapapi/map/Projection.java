// Stand-in for the Baidu Map SDK (com.baidu.mapapi.map.Projection): map points to view pixels and back
// (Web Mercator, 256-pixel tiles, the camera target at the view's centre).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {
    private final BaiduMap map;

    Projection(BaiduMap map) {
        this.map = map;
    }

    static double worldX(double lng, float zoom) {
        return (lng + 180) / 360 * 256 * Math.pow(2, zoom);
    }

    static double worldY(double lat, float zoom) {
        double s = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, lat))));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * 256 * Math.pow(2, zoom);
    }

    /**
     * Plain Web Mercator with no rotation or tilt; the SDK projects its own BD-09 coordinates and
     * honours the camera's rotation and tilt.
     */
    public Point toScreenLocation(LatLng p) {
        MapStatus s = map.getMapStatus();
        return new Point((int) Math.round(worldX(p.longitude, s.zoom) - worldX(s.target.longitude, s.zoom) + map.width() / 2.0),
                (int) Math.round(worldY(p.latitude, s.zoom) - worldY(s.target.latitude, s.zoom) + map.height() / 2.0));
    }

    public LatLng fromScreenLocation(Point p) {
        MapStatus s = map.getMapStatus();
        double size = 256 * Math.pow(2, s.zoom);
        double x = worldX(s.target.longitude, s.zoom) + p.x - map.width() / 2.0;
        double y = worldY(s.target.latitude, s.zoom) + p.y - map.height() / 2.0;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI - 2 * Math.PI * y / size))), x / size * 360 - 180);
    }
}
