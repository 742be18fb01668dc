// Stand-in for the Baidu Navigation SDK (com.baidu.navisdk.adapter.IBNCommonSettingManager): the settings the code sets.
package com.baidu.navisdk.adapter

class IBNCommonSettingManager {
    var multiRouteEnable = false
        private set

    fun setMultiRouteEnable(enable: Boolean) {
        multiRouteEnable = enable
    }
}
