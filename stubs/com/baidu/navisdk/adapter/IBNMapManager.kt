// Stand-in for the Baidu Navigation SDK (com.baidu.navisdk.adapter.IBNMapManager): the navigation map is a
// plain view attached to and detached from the container given.
package com.baidu.navisdk.adapter

import android.view.View
import android.view.ViewGroup

class IBNMapManager {
    private var mapView: View? = null

    fun attach(container: ViewGroup?) {
        container ?: return
        val view = mapView ?: View(container.context).also { mapView = it }
        (view.parent as? ViewGroup)?.removeView(view)
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    fun detach(container: ViewGroup?) {
        mapView?.let { container?.removeView(it) }
        mapView = null
    }

    fun onResume() {}
    fun onPause() {}
}
