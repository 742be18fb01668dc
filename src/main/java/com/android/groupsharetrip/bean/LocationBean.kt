/*
 * Serializable holders for location data. The outer class keeps coordinates as strings plus an
 * optional map LatLng, and starts every string field empty rather than null. The nested class
 * keeps coordinates as nullable doubles alongside more detail fields.
 */
package com.android.groupsharetrip.bean

import com.baidu.mapapi.model.LatLng
import java.io.Serializable

class LocationBean : Serializable {
    var province = ""
    var city = ""
    var latitude = ""
    var longitude = ""
    var district = ""
    var country = ""
    var street = ""
    var streetNum = ""
    var aoiName = ""
    var address = ""
    var poiName = ""
    /**
     * Left null until set; this class never derives the string latitude and longitude fields from
     * it.
     */
    var latLng: LatLng? = null

    /**
     * Nested, not inner, so it needs no outer instance and can be serialized on its own.
     */
    class LocationChangeBean : Serializable {
        var province = ""
        var city: String? = null
        var district = ""
        var country = ""
        var adCode = ""
        var address = ""
        var road = ""
        var street = ""
        /**
         * Null, not zero, marks a missing coordinate here, unlike the outer class's empty strings.
         */
        var latitude: Double? = null
        var number: String? = null
        var cityCode: String = ""
        var desc: String = ""
        var buildingId: String = ""
        var aoiName: String = ""
        var floor: String? = null
        var mProvider: String? = null
        var locationType: String? = null
        var longitude: Double? = null
        var poiName: String? = null
        var errorCode: String? = null
        var errorInfo: String? = null
        var locationDetail: String? = null
        var signalIntensity: String? = null
        var mElapsedRealtimeNanos: String? = null
        var satellites: String? = null
        var isOffset: String? = null
    }
}
