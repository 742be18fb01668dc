// Stand-in for the Baidu Map SDK (com.baidu.mapapi.map.TextureMapView): a plain FrameLayout that renders no
// map; getMap() gives its in-memory BaiduMap, touches go to the map, and the camera is saved and restored
// through the state bundle.
package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class TextureMapView extends FrameLayout {
    private static final String KEY_LAT = "baidu_map_latitude", KEY_LNG = "baidu_map_longitude", KEY_ZOOM = "baidu_map_zoom";
    private final BaiduMap map = new BaiduMap(this);

    public TextureMapView(Context context) {
        super(context);
    }

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextureMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaiduMap getMap() {
        return map;
    }

    /** The plain view has no zoom controls to show. */
    public void showZoomControls(boolean show) {
    }

    public void onCreate(Context context, Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_LAT)) {
            map.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(savedInstanceState.getDouble(KEY_LAT),
                    savedInstanceState.getDouble(KEY_LNG)), savedInstanceState.getFloat(KEY_ZOOM)));
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        MapStatus s = map.getMapStatus();
        outState.putDouble(KEY_LAT, s.target.latitude);
        outState.putDouble(KEY_LNG, s.target.longitude);
        outState.putFloat(KEY_ZOOM, s.zoom);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.overlays.clear();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        map.onTouch(event);
        return true;
    }
}
