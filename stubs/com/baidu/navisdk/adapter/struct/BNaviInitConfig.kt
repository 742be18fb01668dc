// Stand-in for the Baidu Navigation SDK (com.baidu.navisdk.adapter.struct.BNaviInitConfig): initialisation parameters.
package com.baidu.navisdk.adapter.struct

import com.baidu.navisdk.adapter.IBaiduNaviManager

class BNaviInitConfig private constructor(val sdcardRootPath: String?, val listener: IBaiduNaviManager.INaviInitListener?) {
    class Builder {
        private var sdcardRootPath: String? = null
        private var listener: IBaiduNaviManager.INaviInitListener? = null

        fun sdcardRootPath(path: String?) = apply { sdcardRootPath = path }
        fun naviInitListener(listener: IBaiduNaviManager.INaviInitListener?) = apply { this.listener = listener }
        fun build() = BNaviInitConfig(sdcardRootPath, listener)
    }
}
