// Stand-in for the Baidu Navigation SDK (com.baidu.navisdk.adapter.IBaiduNaviManager): initialisation needs
// no key or download here; it reports start, a passed key check and success on the main thread.
package com.baidu.navisdk.adapter

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.baidu.navisdk.adapter.struct.BNaviInitConfig

class IBaiduNaviManager {
    interface INaviInitListener {
        fun onAuthResult(status: Int, msg: String?)
        fun initStart()
        fun initSuccess()
        fun initFailed(errCode: Int)
    }

    var isInited = false
        private set
    private var vdrEnable = false

    fun init(context: Context, config: BNaviInitConfig) {
        Handler(Looper.getMainLooper()).post {
            config.listener?.initStart()
            config.listener?.onAuthResult(0, "")
            isInited = true
            config.listener?.initSuccess()
        }
    }

    fun setVdrEnable(enable: Boolean) {
        vdrEnable = enable
    }
}
