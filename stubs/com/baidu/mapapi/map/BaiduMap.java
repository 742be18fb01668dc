// Stand-in for the Baidu Map SDK (com.baidu.mapapi.map.BaiduMap): a map that draws nothing; it keeps its
// camera, overlays, info window and my-location layer in memory, reports camera changes to the status
// listener, and pans the camera when its view is dragged.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_NONE = 3;
    public static final int REASON_GESTURE = 1;
    public static final int REASON_API_ANIMATION = 2;
    public static final int REASON_DEVELOPER_ANIMATION = 3;

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    final List<Overlay> overlays = new ArrayList<>();
    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    private MapStatus mapStatus = new MapStatus.Builder().build();
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private MyLocationConfiguration myLocationConfiguration;
    private InfoWindow infoWindow;
    private OnMapTouchListener touchListener;
    private OnMapStatusChangeListener statusListener;
    private float lastX, lastY;

    BaiduMap(View view) {
        this.view = view;
    }

    int width() {
        return view.getWidth();
    }

    int height() {
        return view.getHeight();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    public void setMapStatus(MapStatusUpdate update) {
        moveTo(update.change.apply(mapStatus, width(), height()), REASON_DEVELOPER_ANIMATION);
    }

    /**
     * Jumps to the new status at once, just as setMapStatus does, unlike the Baidu SDK, which
     * animates over time; here start, change and finish all reach the listener synchronously
     * before this returns, with a single change.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        moveTo(update.change.apply(mapStatus, width(), height()), REASON_API_ANIMATION);
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = new Overlay(this, options);
        overlays.add(overlay);
        return overlay;
    }

    public void removeOverLays(List<Overlay> list) {
        overlays.removeAll(list);
    }

    public void showInfoWindow(InfoWindow window) {
        infoWindow = window;
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
    }

    /** In following or compass mode the camera moves to each position given. */
    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        if (myLocationEnabled && myLocationConfiguration != null
                && myLocationConfiguration.locationMode != MyLocationConfiguration.LocationMode.NORMAL) {
            moveTo(new MapStatus(new LatLng(data.latitude, data.longitude), mapStatus.zoom), REASON_API_ANIMATION);
        }
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    /** The map counts as loaded once its view is laid out. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        view.post(callback::onMapLoaded);
    }

    private void moveTo(MapStatus status, int reason) {
        OnMapStatusChangeListener l = statusListener;
        if (l != null) {
            l.onMapStatusChangeStart(mapStatus);
            l.onMapStatusChangeStart(mapStatus, reason);
        }
        mapStatus = status;
        if (l != null) {
            l.onMapStatusChange(status);
            l.onMapStatusChangeFinish(status);
        }
    }

    /**
     * Only a one-finger drag pans the camera, by the finger's movement since the last event.
     * Unlike the Baidu SDK, there is no pinch zoom, fling, rotation or double-tap, so the zoom
     * level never changes here.
     */
    void onTouch(MotionEvent e) {
        if (touchListener != null) touchListener.onTouch(e);
        OnMapStatusChangeListener l = statusListener;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = e.getX();
                lastY = e.getY();
                if (l != null) {
                    l.onMapStatusChangeStart(mapStatus);
                    l.onMapStatusChangeStart(mapStatus, REASON_GESTURE);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                Point centre = new Point(Math.round(width() / 2f - (e.getX() - lastX)), Math.round(height() / 2f - (e.getY() - lastY)));
                mapStatus = new MapStatus(getProjection().fromScreenLocation(centre), mapStatus.zoom);
                lastX = e.getX();
                lastY = e.getY();
                if (l != null) l.onMapStatusChange(mapStatus);
                break;
            case MotionEvent.ACTION_UP:
                if (l != null) l.onMapStatusChangeFinish(mapStatus);
                break;
            default:
                break;
        }
    }
}
