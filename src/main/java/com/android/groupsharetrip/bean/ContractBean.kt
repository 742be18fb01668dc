/*
 * Serializable page of contract records: a page count plus an optional list of nested contract
 * entries whose fields are all nullable strings.
 */
package com.android.groupsharetrip.bean

import java.io.Serializable

class ContractBean :Serializable {

    /**
     * Defaults to "1" and is a string, so callers must parse it before any arithmetic.
     */
    var pages: String = "1"
    /**
     * Stays null until assigned; callers must handle null apart from an empty list.
     */
    var records: List<ContractListBean>? = null

    /**
     * Kotlin nested class, so it holds no reference to the outer page and serializes on its own.
     */
    class ContractListBean :Serializable {

        var affiliatesId:String? = null
        var asignStatus :String? = null
        var beforeSignPdf:String? = null
        var beginTime:String? = null
        var createBy:String? = null
        var createTime:String? = null
        var description:String? = null
        var endTime:String? = null
        var enterpriseId:String? = null
        var enterpriseName:String? = null
        var id:String? = null
        var isFiling:String? = null
        var isUploadThird:String? = null
        var modifyIp:String? = null
        var modifyTime:String? = null
        var no:String? = null
        var noticeFlag:String? = null
        var pactName:String? = null
        var pactPdf:String? = null
        var pactTemplateId:String? = null
        var signDate:String? = null
        var smsNoticeFlag:String? = null
        var sno:String? = null
        var staffBankAccount:String? = null
        var staffBankName:String? = null
        var staffId:String? = null
        var staffName:String? = null
        var staffPhone:String? = null
        var status:String? = null
        var version:String? = null
        var viewerContractFlag:String? = null
    }

}
