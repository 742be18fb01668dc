/*
 * Reads screen, status bar and bottom bar sizes from DisplayMetrics and reflection, crops
 * snapshots of the window's decor view by those sizes, and switches the status bar's icon shade
 * and background color. The size getters feed each other: getBottomStatusHeight subtracts
 * getScreenHeight from getDpi, and both snapshot methods crop to getScreenWidth by
 * getScreenHeight. setLightMode and setDarkMode first call the two reflective private helpers,
 * which swallow any failure, and then overwrite the decor view's systemUiVisibility according to
 * the API level. No state is held: each call reads the window or display again, and failed
 * reflective lookups fall back to 0, -1 or doing nothing.
 */
package com.android.groupsharetrip.util

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.util.DisplayMetrics
import android.view.View
import android.view.Window
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import androidx.core.content.ContextCompat

import java.lang.reflect.Method

object StatusUtil {

    /**
     * 获取屏幕的宽度px
     *
     * @param context 上下文
     * @return 屏幕宽px
     */
    // 获得屏幕宽度
    @JvmStatic
    fun getScreenWidth(context: Context): Int {
        // Width in pixels from the default display's DisplayMetrics; the snapshot methods use it
        // as the crop width.
        val windowManager = context
            .getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val outMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(outMetrics)
        return outMetrics.widthPixels
    }

    //获得屏幕高度
    @JvmStatic
    fun getScreenHeight(context: Context): Int {
        // Same lookup as getScreenWidth but for heightPixels; getBottomStatusHeight subtracts this
        // from getDpi, and the snapshot crops use it as the bottom edge.
        val windowManager =
            context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val outMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(outMetrics)
        return outMetrics.heightPixels
    }

    // 屏幕真实高度（含底部导航栏），失败时返回0
    @JvmStatic
    fun getDpi(context: Context): Int {
        // Stays 0 when the reflective call fails, so callers get 0 instead of an exception.
        var dpi = 0
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        val display = windowManager.defaultDisplay
        val displayMetrics = DisplayMetrics()
        try {
            // getRealMetrics is looked up and invoked by reflection; a missing method or a failed
            // invocation lands in the catch below.
            val c = Class.forName("android.view.Display")
            val method: Method = c.getMethod("getRealMetrics", DisplayMetrics::class.java)
            method.invoke(display, displayMetrics)
            dpi = displayMetrics.heightPixels
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return dpi
    }

    /**
     * Takes the full height minus the app-usable height, e.g. 2340 - 2210 = 130 px; when getDpi
     * fails it returns 0, so the result is negative, here -2210.
     */
    @JvmStatic
    fun getBottomStatusHeight(context: Context): Int {
        val totalHeight = getDpi(context)
        val contentHeight = getScreenHeight(context)
        return totalHeight - contentHeight
    }

    /**
     * Accepts Any and returns -1 unless the argument is a Context and the reflective lookup
     * succeeds.
     */
    @JvmStatic
    fun getStatusHeight(context: Any): Int {
        if (context is Context || context is AppCompatActivity) {
            try {
                // Reads the integer id of status_bar_height from the internal R$dimen class and
                // turns the field value into an Int through its string form; the id is then
                // resolved to pixels through the caller's resources.
                val clazz = Class.forName("com.android.internal.R\$dimen")
                val dimenInstance = clazz.newInstance()
                val statusBarHeight = clazz.getField("status_bar_height").get(dimenInstance).toString()
                val y = statusBarHeight.toInt()
                if (context is Context) {
                    return context.resources.getDimensionPixelSize(y)
                } else if (context is AppCompatActivity) {
                    return context.resources.getDimensionPixelSize(y)
                }
            } catch (e: Exception) {
                // Any reflection or resource failure is printed and falls through to -1.
                e.printStackTrace()
            }
        }
        return -1
    }

    /**
     * 设置MIUI Dark Mode 状态栏颜色
     */
    private fun setMIUIStatusBarDarkIcon(activity: Activity, darkMode: Boolean) {
        // Loads MiuiWindowManager$LayoutParams by name, reads its static
        // EXTRA_FLAG_STATUS_BAR_DARK_MODE int, and calls setExtraFlags(int, int) on the window's
        // runtime class. darkMode passes the flag as both arguments; otherwise it passes 0 and
        // then the flag. When the class or the method is absent, the empty catch turns the call
        // into a no-op.
        val clazz = activity.window.javaClass
        try {
            var darkModeFlag = 0
            val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
            val field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
            darkModeFlag = field.getInt(layoutParams)
            val extraFlagField: Method = clazz.getMethod(
                "setExtraFlags",
                *arrayOf<Class<*>>(
                    Int::class.javaPrimitiveType!!,
                    Int::class.javaPrimitiveType!!
                )
            )
            if (darkMode) {
                extraFlagField.invoke(activity.window, darkModeFlag, darkModeFlag) //状态栏透明且黑色字体
            } else {
                extraFlagField.invoke(activity.window, 0, darkModeFlag) //清除黑色字体
            }
        } catch (e: Exception) {
        }
    }

    /**
     * 设置Meizu Dark Mode 状态栏颜色
     *
     * @param activity
     * @param darkMode
     */
    private fun setMeizuStatusBarDarkIcon(activity: Activity, darkMode: Boolean) {
        // Sets or clears one bit in the window attributes' meizuFlags field, taking the bit from
        // the static MEIZU_FLAG_DARK_STATUS_BAR_ICON field; both are declared fields and are made
        // accessible first. For example, value 0b0100 with bit 0b0001 becomes 0b0101 when darkMode
        // is true and stays 0b0100 otherwise. Missing fields end in the empty catch, which leaves
        // the window untouched.
        try {
            val lp = activity.window.attributes
            val darkFlag = WindowManager.LayoutParams::class.java
                .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
            val meizuFlags = WindowManager.LayoutParams::class.java
                .getDeclaredField("meizuFlags")
            darkFlag.isAccessible = true
            meizuFlags.isAccessible = true
            val bit = darkFlag.getInt(null)
            var value = meizuFlags.getInt(lp)
            value = if (darkMode) {
                value or bit
            } else {
                value and bit.inv()
            }
            meizuFlags.setInt(lp, value)
            // Assigning lp back through the window's attributes setter pushes the changed flags to
            // the window.
            activity.window.attributes = lp
        } catch (e: Exception) {
        }
    }

    /**
     * 快照 带状态栏
     */
    @JvmStatic
    fun snapShotWithStatusBar(activity: Activity): Bitmap {
        // Renders the decor view into its drawing cache and crops from (0, 0) to getScreenWidth by
        // getScreenHeight, so the top status bar area is kept.
        val view = activity.window.decorView
        view.isDrawingCacheEnabled = true
        view.buildDrawingCache()
        val bmp = view.drawingCache
        val width = getScreenWidth(activity)
        val height = getScreenHeight(activity)
        val bp: Bitmap
        bp = Bitmap.createBitmap(bmp, 0, 0, width, height)
        view.destroyDrawingCache()
        return bp
    }

    /**
     * 快照 不带状态栏
     *
     * @param activity
     * @return
     */
    @JvmStatic
    fun snapShotWithoutStatusBar(activity: Activity): Bitmap {
        val view = activity.window.decorView
        view.isDrawingCacheEnabled = true
        view.buildDrawingCache()
        val bmp = view.drawingCache
        val width = getScreenWidth(activity)
        val height = getScreenHeight(activity)
        val bp: Bitmap
        val frame = Rect()
        // The top of the window's visible display frame is taken as the status bar height. The
        // crop starts there and loses the same amount of height: frame.top 80 with a height of
        // 2210 gives a bitmap 2130 px tall starting at y = 80.
        activity.window.decorView.getWindowVisibleDisplayFrame(frame)
        val statusBarHeight = frame.top
        bp = Bitmap.createBitmap(bmp, 0, statusBarHeight, width, height - statusBarHeight)
        view.destroyDrawingCache()
        return bp
    }

    /**
     * 状态栏浅色模式（深色文字）
     *
     */
    @TargetApi(23)
    fun setLightMode(activity: Activity) {
        // 小米
        setMIUIStatusBarDarkIcon(activity, false)
        // 魅族
        setMeizuStatusBarDarkIcon(activity, false)
        // android6.0+系统
        // 这个设置和在xml的style文件中用这个<item name="android:windowLightStatusBar">true</item>属性是一样的
        if (Build.VERSION.SDK_INT >= 23) {
            // The assignment replaces every earlier visibility flag rather than adding to them.
            // LIGHT_STATUS_BAR selects dark icons, and LAYOUT_FULLSCREEN lets content draw under
            // the status bar.
            activity.window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //5.0
            // API 21-22 has no light status bar flag, so all flags are cleared.
            activity.window.decorView.systemUiVisibility = 0
        }
    }

    /**
     * 状态栏深色模式（浅色文字）
     *
     */
    @TargetApi(23)
    fun setDarkMode(activity: Activity) {
        // 小米
        setMIUIStatusBarDarkIcon(activity, true)
        // 魅族
        setMeizuStatusBarDarkIcon(activity, true)
        // android6.0+系统
        if (Build.VERSION.SDK_INT >= 23) {
            // Leaving out LIGHT_STATUS_BAR makes the icons light again; the assignment also drops
            // any other flags set earlier.
            activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //5.0
            // 内容延伸到状态栏下方，状态栏透明
            activity.window.decorView.systemUiVisibility = 0x00000100 or 0x00000400
            activity.window.statusBarColor = Color.TRANSPARENT
        }
    }

    /**
     * 设置MIUI状态栏文字深浅
     *
     * @return 系统是否支持MIUI黑色状态栏文字
     */
    fun setMIUIStatusBarTextMode(activity: Activity, isTextDark: Boolean): Boolean {
        // Unlike setMIUIStatusBarDarkIcon, this method reports its outcome. It returns false when
        // the window is null or the reflective call fails, and true once setExtraFlags has been
        // invoked.
        var result = false
        if (activity.window != null) {
            val clazz = activity.window.javaClass
            try {
                var darkModeFlag = 0
                val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
                val field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
                darkModeFlag = field.getInt(layoutParams)
                val extraFlagField: Method = clazz.getMethod(
                    "setExtraFlags",
                    *arrayOf<Class<*>>(
                        Int::class.javaPrimitiveType!!,
                        Int::class.javaPrimitiveType!!
                    )
                )
                if (isTextDark) { //状态栏透明且黑色字体
                    extraFlagField.invoke(activity.window, darkModeFlag, darkModeFlag)
                } else { //清除黑色字体
                    extraFlagField.invoke(activity.window, 0, darkModeFlag)
                }
                result = true
            } catch (e: Exception) {
                // Returning here skips the systemUiVisibility step below, so on systems without
                // this class nothing is changed.
                return false
            }
            try {
                // On API 23+ the platform flag is set to match. Dark text sets LIGHT_STATUS_BAR
                // with LAYOUT_FULLSCREEN, and light text clears all flags.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (isTextDark) {
                        activity.window.decorView.systemUiVisibility =
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    } else {
                        activity.window.decorView.systemUiVisibility = 0
                    }
                    result = true
                }
            } catch (e: Exception) {
            }
        }
        return result
    }

    /**
     * colorResId must be a color resource id, which is resolved through ContextCompat.
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added first because statusBarColor has no effect
     * without it. Below API 21 nothing happens.
     */
    fun setStatusColor(activity: AppCompatActivity, colorResId: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.window.addFlags(
                WindowManager.LayoutParams
                    .FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
            )
            activity.window.statusBarColor = ContextCompat.getColor(activity, colorResId)
        }
    }

    fun setStatusTranslucentTop(activity: AppCompatActivity) { //全透明漂浮 + 修改状态栏颜色
        //4.4 5.0
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            return
        val window: Window = activity.window
        // On API 21+, FLAG_TRANSLUCENT_STATUS is cleared because it would override statusBarColor.
        // The layout flags are ORed onto the current systemUiVisibility, so flags that are already
        // set survive. A later setLightMode or setDarkMode call overwrites them, LAYOUT_STABLE
        // included.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //5.0
            window.clearFlags(
                WindowManager.LayoutParams
                    .FLAG_TRANSLUCENT_STATUS
            )
            window.addFlags(
                WindowManager.LayoutParams
                    .FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
            )
            window.decorView.systemUiVisibility =
                window.decorView.systemUiVisibility or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.statusBarColor = Color.TRANSPARENT // SDK21
        } else {
            //4.4
            window.addFlags(
                WindowManager.LayoutParams
                    .FLAG_TRANSLUCENT_STATUS
            )
        }
    }
}
