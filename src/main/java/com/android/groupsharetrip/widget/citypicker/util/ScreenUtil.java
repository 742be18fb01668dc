/*
 * Converts dp and sp to whole pixels with the context's display metrics, and reads the system
 * status bar and navigation bar heights by resource name, both through one helper that gives 0
 * without a context or when no such dimen exists.
 */
package com.android.groupsharetrip.widget.citypicker.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

public class ScreenUtil {

    public static int dp2px(Context context, float dp) {
        // The cast truncates: 1 dp at a density of 1.5 gives 1.5, returned as 1.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int sp2px(Context context, float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /**
     * 状态栏高度，取不到时为0
     */
    public static int getStatusBarHeight(Context context) {
        return getAndroidDimen(context, "status_bar_height");
    }

    /**
     * 导航栏高度，取不到时为0
     */
    public static int getNavigationBarHeight(Context context) {
        return getAndroidDimen(context, "navigation_bar_height");
    }

    private static int getAndroidDimen(Context context, String name) {
        if (context == null) {
            return 0;
        }
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
