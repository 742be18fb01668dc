/*
 * Hosts the Baidu navigation SDK's route guidance screen. `onCreate` first sets up the window for
 * drawing behind the status bar. It then gets the route guide manager from the factory and passes
 * it the full-screen result through a `BNGuideConfig` bundle. The view the manager returns becomes
 * the content view. A navi listener finishes the activity when guidance ends. Every lifecycle
 * callback and `onActivityResult` is forwarded to the manager while it is non-null. The screen is
 * kept on only while the activity is resumed.
 */
package com.android.groupsharetrip.ui.view

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import com.baidu.navisdk.adapter.BaiduNaviManagerFactory
import com.baidu.navisdk.adapter.IBNRouteGuideManager
import com.baidu.navisdk.adapter.IBNaviListener
import com.baidu.navisdk.adapter.struct.BNGuideConfig

class NavigationActivity : AppCompatActivity() {
    private var mRouteGuideManager: IBNRouteGuideManager? = null
    /**
     * Fixed at DAY, so on API 23 and above the light status bar flag is always added in
     * `supportFullScreen()`.
     */
    private val mMode = IBNaviListener.DayNightMode.DAY
    /**
     * If the manager returns no view, no content view is set. The navi listener is still
     * registered when the manager exists.
     */
    private fun initNavBarView(supportFullScreen: Boolean) {
        val bundle = Bundle()
        bundle.putBoolean("is_support_full_screen", supportFullScreen)
        val bnGuideConfig: BNGuideConfig = BNGuideConfig.Builder()
            .params(bundle).build()
        val navBarView = mRouteGuideManager?.onCreate(this, bnGuideConfig)
        if (navBarView != null) {
            setContentView(navBarView)
        }
        routeGuideEvent()
    }

    private fun routeGuideEvent() {
        if (null == mRouteGuideManager) {
            return
        }
        mRouteGuideManager!!.setNaviListener(object : IBNaviListener() {
            override fun onNaviGuideEnd() {
                finish()
            }
        })
    }

    /**
     * Returns true on API 21 and above, after making the status bar draw over the layout. Below
     * API 23 the bar gets the fixed color constant. From API 23 it is transparent, with the layout
     * stable and fullscreen flags set.
     */
    private fun supportFullScreen(): Boolean {
        val sdkVersion = Build.VERSION.SDK_INT
        if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor =
                if (sdkVersion < Build.VERSION_CODES.M) 0x2D000000 else Color.TRANSPARENT
            if (sdkVersion >= Build.VERSION_CODES.M) {
                window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                // Reads back the flags just written so the light status bar bit is added to them
                // rather than replacing them.
                val vis = window.decorView.systemUiVisibility
                // 日间模式使用浅色状态栏
                window.decorView.systemUiVisibility =
                    if (mMode === IBNaviListener.DayNightMode.DAY) vis or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR else vis
            } else {
                window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            return true
        }
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (mRouteGuideManager != null) {
            mRouteGuideManager!!.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The window is set up before the guide view is created, so the full-screen flag passed to
        // the SDK matches what the window actually does.
        val supportFullScreen = supportFullScreen()
        mRouteGuideManager = BaiduNaviManagerFactory.getRouteGuideManager()
        initNavBarView(supportFullScreen)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (mRouteGuideManager != null) {
            mRouteGuideManager!!.onDestroy(false)
        }
        // Clearing the field makes any later forwarding callback skip the manager, since each one
        // checks for null.
        mRouteGuideManager = null
        // A running cruiser session is stopped when this screen goes away, whether or not this
        // activity started it.
        if (BaiduNaviManagerFactory.getCruiserManager().isCruiserStarted()) {
            BaiduNaviManagerFactory.getCruiserManager().stopCruise()
        }
    }

    override fun onPause() {
        super.onPause()
        if (mRouteGuideManager != null) {
            mRouteGuideManager!!.onPause()
        }
        // The keep-screen-on flag is added in `onResume` and cleared here, so it only applies
        // while the guide is in front.
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onResume() {
        super.onResume()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        if (mRouteGuideManager != null) {
            mRouteGuideManager!!.onResume()
        }
    }

    override fun onStart() {
        super.onStart()
        if (mRouteGuideManager != null) {
            mRouteGuideManager!!.onStart()
        }
    }

    override fun onStop() {
        super.onStop()
        if (mRouteGuideManager != null) {
            mRouteGuideManager!!.onStop()
        }
    }
}
