package com.android.groupsharetrip.util

import com.android.groupsharetrip.bean.UserInformationBean

import com.google.gson.Gson

/**
 * 用户信息工具
 */
object UserUtil {

    /**
     * Every getter reads "userData" from SPHelper afresh and passes it to Gson().fromJson with
     * UserInformationBean. Nothing is kept between calls.
     */
    fun getUserPhone(): String {
        val data = SPHelper.getString("userData")
        return Gson().fromJson(data, UserInformationBean::class.java).phone
    }

    fun getUserName(): String {
        val data = SPHelper.getString("userData")
        return Gson().fromJson(data, UserInformationBean::class.java).name
    }


    fun getIdNumber(): String {
        val data = SPHelper.getString("userData")
        return Gson().fromJson(data, UserInformationBean::class.java).idNumber
    }

}
