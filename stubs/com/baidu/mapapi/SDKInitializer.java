// Stand-in for the Baidu Map SDK (com.baidu.mapapi.SDKInitializer): nothing to start or check here (no key
// check, no privacy gate); the stand-ins use one coordinate system throughout and convert none.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void setAgreePrivacy(Context context, boolean agree) {
    }

    public static void initialize(Context context) {
    }

    public static void setCoordType(CoordType type) {
    }
}
