// Stand-in for the Baidu Map SDK (com.baidu.mapapi.map.UiSettings): the gesture switches.
package com.baidu.mapapi.map;

/**
 * Only rotate and zoom; the SDK has more switches.
 */
public class UiSettings {
    private boolean rotateGestures = true, zoomGestures = true;

    public boolean isRotateGesturesEnabled() {
        return rotateGestures;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public boolean isZoomGesturesEnabled() {
        return zoomGestures;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }
}
