// Stand-in for the Baidu Navigation SDK (com.baidu.navisdk.adapter.IBNaviListener): guidance events.
package com.baidu.navisdk.adapter

abstract class IBNaviListener {
    enum class DayNightMode { DAY, NIGHT }

    open fun onNaviGuideEnd() {}
}
