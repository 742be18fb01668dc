// Stand-in for the Baidu Navigation SDK (com.baidu.navisdk.adapter.BaiduNaviManagerFactory): hands out the
// single instance of each manager.
package com.baidu.navisdk.adapter

object BaiduNaviManagerFactory {
    private val baiduNaviManager = IBaiduNaviManager()
    private val routePlanManager = IBNRoutePlanManager()
    private val lightNaviManager = IBNLightNaviManager(routePlanManager)
    private val mapManager = IBNMapManager()
    private val commonSettingManager = IBNCommonSettingManager()
    private val lightNaviSettingManager = IBNLightNaviSettingManager()
    private val routeGuideManager = IBNRouteGuideManager(routePlanManager)
    private val cruiserManager = IBNCruiserManager()

    fun getBaiduNaviManager() = baiduNaviManager
    fun getRoutePlanManager() = routePlanManager
    fun getLightNaviManager() = lightNaviManager
    fun getMapManager() = mapManager
    fun getCommonSettingManager() = commonSettingManager
    fun getLightNaviSettingManager() = lightNaviSettingManager
    fun getRouteGuideManager() = routeGuideManager
    fun getCruiserManager() = cruiserManager
}
