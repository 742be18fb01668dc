/*
 * Models a city list response as nested levels, province then its cities then each city's areas,
 * beside result, type and message fields; every nested list, code and name starts null.
 */
package com.android.groupsharetrip.widget.citypicker.model

class AllCityBean {
    var result: String = ""
    var data: List<CityAllBean>? = null
    var type = ""
    var message: String = ""

    class CityAllBean {
        var provinceCode: String? = null
        var provinceName: String? = null
        var mallCityList: List<MallCityListBean>? = null

        class MallCityListBean {
            var cityCode: String? = null
            var cityName: String? = null
            var mallAreaList: List<MallAreaListBean>? = null

            class MallAreaListBean {
                var areaCode: String? = null
                var areaName: String? = null

            }
        }
    }
}
