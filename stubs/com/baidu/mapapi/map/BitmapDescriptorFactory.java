// Stand-in for the Baidu Map SDK (com.baidu.mapapi.map.BitmapDescriptorFactory): makes BitmapDescriptors.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId, null, null);
    }

    public static BitmapDescriptor fromAsset(String path) {
        return new BitmapDescriptor(0, path, null);
    }

    /**
     * Same as fromAsset; the SDK scales the image for screen density.
     */
    public static BitmapDescriptor fromAssetWithDpi(String path) {
        return new BitmapDescriptor(0, path, null);
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(0, null, bitmap);
    }
}
