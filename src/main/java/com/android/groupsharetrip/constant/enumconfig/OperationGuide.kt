/*
 * Names the four operation guides, each with its number and its ordered list of drawable pages;
 * the value field equals each entry's ordinal, 0 to 3.
 */
package com.android.groupsharetrip.constant.enumconfig

import com.android.groupsharetrip.R

/**
 * @param value 0:用户介绍 1: 钱包 2: 上传车辆  3: 还车
 */
enum class OperationGuide (val value: Int, val images: List<Int>) {
    /**
     * Pages per entry: USER_CAR and WALLET have six, UPLOAD_CAR five and END_TRIP seven, so a
     * pager sized from images gets these counts.
     */
    USER_CAR(0,
        listOf(R.drawable.guide_user_car_1,
            R.drawable.guide_user_car_2,
            R.drawable.guide_user_car_3,
            R.drawable.guide_user_car_4,
            R.drawable.guide_user_car_5,
            R.drawable.guide_user_car_6)
        ),
    WALLET(1,
        listOf(R.drawable.guide_wallet_1,
            R.drawable.guide_wallet_2,
            R.drawable.guide_wallet_3,
            R.drawable.guide_wallet_4,
            R.drawable.guide_wallet_5,
            R.drawable.guide_wallet_6)
    ),
    UPLOAD_CAR(2,
       listOf(R.drawable.guide_upload_car_1,
        R.drawable.guide_upload_car_2,
        R.drawable.guide_upload_car_3,
        R.drawable.guide_upload_car_4,
        R.drawable.guide_upload_car_5)
    ),
    END_TRIP(3,
     listOf(R.drawable.guide_end_trip_1,
        R.drawable.guide_end_trip_2,
        R.drawable.guide_end_trip_3,
        R.drawable.guide_end_trip_4,
        R.drawable.guide_end_trip_5,
        R.drawable.guide_end_trip_6,
        R.drawable.guide_end_trip_7)
    )
}
