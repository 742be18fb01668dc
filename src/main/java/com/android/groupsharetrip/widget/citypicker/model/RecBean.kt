/*
 * Wraps CityListBean, a name with an integer tage that starts at 0.
 */
package com.android.groupsharetrip.widget.citypicker.model

class RecBean {
    class CityListBean {
        var name: String = ""
        var tage = 0
    }
}
