/*
 * Groups serializable payloads passed between screens. The outer bean carries a car-brand choice
 * and car picture paths, and each nested class bundles what one source screen hands over, such as
 * a selected address with type and index, or a terminal id with positions. Integer type fields
 * default to 0 and are not interpreted here.
 */
package com.android.groupsharetrip.bean

import java.io.Serializable

class AllBusBean : Serializable {
    var choosePinYinData: ChoosePinYinDataBean? = null
    var carPicture: CarPicture? = null

    //从Home 过来的
    class HomeFragmentBean : Serializable {
        var searchAddressListBean: AddressBean.SearchAddressListBean? = null
        var type = 0
        var index = 0
    }

    //从行程 过来的
    class TripFragmentBean : Serializable {
        var position = 0
        var type = 0
    }

    //从行程详情弹窗 过来的
    class TripChildFragmentBean : Serializable {
        var getTypeB = 0
        var type = 0
    }

    class ChoosePinYinDataBean : Serializable {
        /**
         * Brand list stays null until set, so readers must handle null.
         */
        var listCarBrandBean: List<CarBrandBean>? = null
        var type = 0
    }

    //从用车申请页面过来的
    class UserCarApplyBean : Serializable {
        var startSearchAddressListBean: AddressBean.SearchAddressListBean? = null
        var endSearchAddressListBean: AddressBean.SearchAddressListBean? = null
    }

    //添加其他费用 过来的
    class AddOtherPriceActivityBean : Serializable {
        var type = 0
        var costChargesBean: CostChargesBean? = null
    }

    //从com.android.groupsharetrip.ui.main.MainActivity 过来的
    class MainActivityBean : Serializable {
        /**
         * Only terminalId is nullable; the other strings here default to empty.
         */
        var terminalId: String? = null
        var position = 0
        var childPosition = 0
        var type = 0
        var terminalName: String = ""
        var serviceId: String = ""
    }

    class CarPicture : Serializable {
        var carFrontPagePath: String = ""
        var carSubPagePath: String = ""
        var carPicturePath: String = ""
        var vehicleTypeId: String = ""
        var parentVehicleTypeId: String = ""
    }
}
