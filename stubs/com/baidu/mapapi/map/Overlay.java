// Stand-in for the Baidu Map SDK (com.baidu.mapapi.map.Overlay): an overlay kept on its map until removed.
package com.baidu.mapapi.map;

public class Overlay {
    private final BaiduMap map;
    final OverlayOptions options;

    Overlay(BaiduMap map, OverlayOptions options) {
        this.map = map;
        this.options = options;
    }

    public void remove() {
        map.overlays.remove(this);
    }
}
