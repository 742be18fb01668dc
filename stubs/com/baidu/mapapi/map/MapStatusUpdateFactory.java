// Stand-in for the Baidu Map SDK (com.baidu.mapapi.map.MapStatusUpdateFactory): camera changes; fitting a
// box picks the largest zoom level (4..21, Web Mercator, 256-pixel tiles) at which it fits the padded view.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/**
 * Only some of the SDK's camera changes exist here; newLatLng, zoomTo and scrollBy are absent.
 */
public final class MapStatusUpdateFactory {
    private MapStatusUpdateFactory() {
    }

    public static MapStatusUpdate newMapStatus(MapStatus status) {
        return new MapStatusUpdate((current, w, h) -> status);
    }

    public static MapStatusUpdate newLatLngZoom(LatLng target, float zoom) {
        return new MapStatusUpdate((current, w, h) -> new MapStatus(target, clamp(zoom)));
    }

    public static MapStatusUpdate zoomIn() {
        return new MapStatusUpdate((current, w, h) -> new MapStatus(current.target, clamp(current.zoom + 1)));
    }

    public static MapStatusUpdate zoomOut() {
        return new MapStatusUpdate((current, w, h) -> new MapStatus(current.target, clamp(current.zoom - 1)));
    }

    public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds) {
        return newLatLngBounds(bounds, 0, 0, 0, 0);
    }

    public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds, int left, int top, int right, int bottom) {
        return new MapStatusUpdate((current, w, h) -> {
            float zoom = current.zoom;
            double dx = Projection.worldX(bounds.northeast.longitude, 0) - Projection.worldX(bounds.southwest.longitude, 0);
            double dy = Projection.worldY(bounds.southwest.latitude, 0) - Projection.worldY(bounds.northeast.latitude, 0);
            int aw = w - left - right, ah = h - top - bottom;
            if (aw > 0 && ah > 0) {
                double fit = Math.min(aw / Math.max(dx, 1e-9), ah / Math.max(dy, 1e-9));
                zoom = clamp((float) (Math.log(fit) / Math.log(2)));
            }
            return new MapStatus(bounds.getCenter(), zoom);
        });
    }

    private static float clamp(float zoom) {
        return Math.max(4f, Math.min(21f, zoom));
    }
}
