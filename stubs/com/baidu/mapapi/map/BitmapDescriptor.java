// Stand-in for the Baidu Map SDK (com.baidu.mapapi.map.BitmapDescriptor): names the image of a marker or line
// (a resource id, an asset path or a bitmap); nothing is drawn.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final int resourceId;
    final String assetPath;
    final Bitmap bitmap;

    BitmapDescriptor(int resourceId, String assetPath, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.assetPath = assetPath;
        this.bitmap = bitmap;
    }
}
