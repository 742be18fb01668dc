// Stand-in for the WeChat Open SDK's logger (com.tencent.mm.opensdk.utils.Log): writes to Android's log.
package com.tencent.mm.opensdk.utils;

public final class Log {
    private Log() {
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }
}
