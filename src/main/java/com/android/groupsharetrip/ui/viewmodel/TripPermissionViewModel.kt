/*
 * Builds the list of device settings a user must grant before a trip starts, plus the matching
 * guide images, for the current device. Each result is published through its own LiveData.
 * getTripPermission always includes the power-save and battery-optimization entries. It adds GPS
 * only when location is off, then one manager entry and one background entry chosen by brand.
 * getTripPermissionImage picks one image set by brand, with a default. The two methods share no
 * state and can run in any order.
 */
package com.android.groupsharetrip.ui.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.android.groupsharetrip.base.AllViewModel
import com.android.groupsharetrip.base.TripApplication
import com.android.groupsharetrip.constant.enumconfig.BrandAliveEnum
import com.android.groupsharetrip.constant.enumconfig.TripPermissionImage
import com.android.groupsharetrip.constant.enumconfig.TripPermissionImages
import com.android.groupsharetrip.constant.enumconfig.TripPermissionItem
import com.android.groupsharetrip.network.BaseRepository
import com.android.groupsharetrip.util.GpsUtil
import com.android.groupsharetrip.util.ManufacturerSettingUtils

class TripPermissionViewModel(context: Application) : AllViewModel<BaseRepository>(context) {
    val getTripPermissionData = MutableLiveData<List<TripPermissionItem>>()
    val getTripPermissionImagesData = MutableLiveData<List<TripPermissionImage>>()

    /**
     * 开启行程需要的权限
     */
    fun getTripPermission() {
        // Entries are appended in a fixed sequence, so the order of the posted list follows the
        // order of these add calls.
        var list = ArrayList<TripPermissionItem>()
        list.add(TripPermissionItem.POWER_SAVE_MODE)
        list.add(TripPermissionItem.BATTERY_OPTIMIZATIONS)
        // GPS is listed only when GpsUtil reports location off, so the length of the list depends
        // on the device's current state.
        if (!GpsUtil.isOPen(TripApplication.context)) {
            list.add(TripPermissionItem.GPS_MANAGER)
        }
        // Only four brands get a manager entry, and HONOR and all other brands get none from this
        // block.
        when (ManufacturerSettingUtils.getDeviceEnum()) {
            BrandAliveEnum.Huawei -> {
                list.add(TripPermissionItem.HUAWEI_MANAGER)
            }
            BrandAliveEnum.Xiaomi -> {
                list.add(TripPermissionItem.XIAOMI_MANAGER)
            }
            BrandAliveEnum.Oppo -> {
                list.add(TripPermissionItem.OPPO_MANAGER)
            }
            BrandAliveEnum.Vivo -> {
                list.add(TripPermissionItem.VIVO_MANAGER)
            }
            else -> {
            }
        }
        // The brand is read a second time to choose the background entry. For example, a Xiaomi
        // device with GPS on ends with four entries: POWER_SAVE_MODE, BATTERY_OPTIMIZATIONS,
        // XIAOMI_MANAGER and BACKGROUND_OPERATION. An HONOR device gets
        // HUAWEI_BACKGROUND_OPERATION but no manager entry.
        when (ManufacturerSettingUtils.getDeviceEnum()) {
            BrandAliveEnum.Huawei, BrandAliveEnum.HONOR -> {
                list.add(TripPermissionItem.HUAWEI_BACKGROUND_OPERATION)
            }
            BrandAliveEnum.Vivo -> {
                list.add(TripPermissionItem.VIVO_BACKGROUND_OPERATION)
            }
            else -> {
                list.add(TripPermissionItem.BACKGROUND_OPERATION)
            }
        }
        getTripPermissionData.postValue(list)
    }

    /**
     * 开启行程需要的权限图片
     */
    fun getTripPermissionImage() {
        val images = ArrayList<TripPermissionImage>()
        // Unlike the permission list, HONOR has its own image set here. Any brand not named falls
        // back to NORMAL, so exactly one set is added for every device.
        when (ManufacturerSettingUtils.getDeviceEnum()) {
            BrandAliveEnum.Huawei -> {
                images.addAll(TripPermissionImages.HUA_WEI.images)
            }
            BrandAliveEnum.Xiaomi -> {
                images.addAll(TripPermissionImages.XIAO_MI.images)
            }
            BrandAliveEnum.Oppo -> {
                images.addAll(TripPermissionImages.OPPO.images)
            }
            BrandAliveEnum.Vivo -> {
                images.addAll(TripPermissionImages.VIVO.images)
            }
            BrandAliveEnum.HONOR -> {
                images.addAll(TripPermissionImages.HONOR.images)
            }
            else -> {
                images.addAll(TripPermissionImages.NORMAL.images)
            }
        }
        // A new list is posted on each call, replacing the previous value for observers.
        getTripPermissionImagesData.postValue(images)
    }

}
