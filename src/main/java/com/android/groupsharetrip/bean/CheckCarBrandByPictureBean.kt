/*
 * Serializable pair of vehicle type id and parent type id strings.
 */
package com.android.groupsharetrip.bean

import java.io.Serializable

class CheckCarBrandByPictureBean : Serializable {
    var vehicleTypeId: String = ""
    var parentVehicleTypeId: String = ""
}
