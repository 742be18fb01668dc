package com.android.groupsharetrip.base

/**
 * @description IBaseView
 */
interface IBaseView {
    /**
     * 显示 Toast
     * */
    fun showToast(resId: Int)

    /**
     * Overload for text that is already built rather than a resource id.
     */
    fun showToast(msg: String)

    /** 刷新数据：默认无实现 */
    fun refreshData() {}
}
