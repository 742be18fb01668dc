/*
 * One city with code, name and a nested area list, all null until assigned.
 */
package com.android.groupsharetrip.widget.citypicker.model

class MallCityListBean {
    var cityCode: String? = null
    var cityName: String? = null
    var mallAreaList: List<MallAreaListBean>? = null

    class MallAreaListBean {
        var areaCode: String? = null
        var areaName: String? = null

    }
}
