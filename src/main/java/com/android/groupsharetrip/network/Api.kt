/*
 * Central list of endpoint URLs, each built at compile time by prefixing BASE_API to a path.
 * Entries ending in a slash leave a final path segment to be appended before the request is made.
 * Entries without one are complete URLs as written. BASE_API itself stays private, so callers only
 * ever see full URLs or BASE_STORAGE.
 */
package com.android.groupsharetrip.network

object Api {
    /**
     * Shared prefix for every endpoint below. Each constant concatenates it at compile time, so
     * changing it retargets all of them at once.
     */
    private const val BASE_API = "https://app.example/api/"
    /**
     * Separate root for stored files, with no trailing slash, so any path appended to it needs its
     * own leading slash.
     */
    const val BASE_STORAGE = "https://app.example/storage"

    const val getSmsVerificationCodeRegister: String = BASE_API + "platform/staff/register/"

    const val getSmsVerificationCode: String = BASE_API + "uaa/member/sms/"

    const val register: String = BASE_API + "platform/staff/saveToOpenRegistration"

    /**
     * Same URL as getCurrentUser and getUserDetailMe; the three names point at one endpoint.
     */
    const val getUserInformationMe: String = BASE_API + "platform/member/getCurrentUser"

    const val loginByCode: String = BASE_API + "uaa/login"

    const val refreshToken: String = BASE_API + "uaa/refreshToken"

    const val getTripList: String = BASE_API + "order/order/page"

    /**
     * Base for per-order calls. The same order/order/ prefix also underlies the start, complete,
     * cancel, settlement, beforePay and audit entries below, each taking its final segment from
     * the caller.
     */
    const val getOrderDetail: String = BASE_API + "order/order/"

    const val getRouteList: String = BASE_API + "order/carTrace/trsearch/"

    const val getMyCarList: String = BASE_API + "platform/memberCar/getCurrentUserList"

    const val getOtherCarList: String = BASE_API + "platform/memberCar/getOtherCar"

    const val saveCar: String = BASE_API + "platform/memberCar/save"

    const val deleteCar: String = BASE_API + "platform/memberCar/delete/"

    /**
     * The three upload endpoints here share common/storage/upload/ and differ only in the final
     * category segment. The same pattern appears later for electrocar_photo and the order
     * enclosure upload.
     */
    const val postCarFrontPage: String = BASE_API + "common/storage/upload/platform_member_drivingLicense"

    const val postCarSubPage: String = BASE_API + "common/storage/upload/platform_member_auxiliaryPage"

    const val postCarPicture: String = BASE_API + "common/storage/upload/platform_member_vehiclePictures"

    const val getCarBrand: String = BASE_API + "common/dict/list/vehicle_type"

    /**
     * Uses the same dict/list/ path as getCarBrand, but leaves the dictionary key to be appended.
     * For example, getTransportReason is this path with trip_reason already filled in.
     */
    const val getCarStyle: String = BASE_API + "common/dict/list/"

    const val getCurrentUser: String = BASE_API + "platform/member/getCurrentUser"

    /**
     * The path already ends with the wx_open_platform segment and a slash, so only the final
     * segment is supplied by the caller.
     */
    const val weChatBind: String = BASE_API + "platform/member/socialBind/wx_open_platform/"

    const val pwdExistFlag: String = BASE_API + "platform/member/pwdExistFlag"

    const val setPwd: String = BASE_API + "platform/member/setPwd"

    const val postElectrocarPhoto: String = BASE_API + "common/storage/upload/electrocar_photo"

    const val postCostChargesImg: String = BASE_API + "common/storage/upload/platform_member_order_enclosure"

    const val startTrip: String = BASE_API + "order/order/start/"

    const val endTrip: String = BASE_API + "order/order/complete/"

    const val orderBindTrace: String = BASE_API + "order/carTrace/bind/"

    const val getCarRules: String = BASE_API + "platform/enterpriseAccountingRules/getAR"

    const val pay: String = BASE_API + "order/order/settlement/"

    const val getContractList: String = BASE_API + "pact/pactStaff/getPageByCurrentUser"

    const val getTransportReason: String = BASE_API + "common/dict/list/trip_reason"

    const val createTrip: String = BASE_API + "order/order/cerate"

    const val payAudit: String = BASE_API + "order/order/beforePay/"

    const val getIsNeedVisibleChooseDate: String = BASE_API + "platform/staffOrgProcess/isNeedAudit"

    const val updatePwd: String = BASE_API + "platform/member/retPwd"

    /**
     * Image-recognition variant of the bank-card lookup. getBankCardDetailByNum uses the same
     * distinguishBankCard path, with a segment appended in place of toImage.
     */
    const val postImgBankCard: String = BASE_API + "platform/memberBankCard/distinguishBankCard/toImage"

    const val getMyAuditList: String = BASE_API + "order/order/memberApprovalPage"

    const val getCarList: String = BASE_API + "platform/memberCar/getCurrentUserSelectableList"

    const val getOrderDeductingAmount: String = BASE_API + "order/order/getAllQuotaByOrderId/"

    const val addPartner: String = BASE_API + "platform/partner/save"

    const val getAuditRecord: String = BASE_API + "order/order/orderApprovalLogs/"

    const val getPartnerList: String = BASE_API + "platform/partner/list"

    const val addOtherPrice: String = BASE_API + "order/orderAdditionalCosts/modify"

    const val getCostChargesList: String = BASE_API + "order/orderAdditionalCosts/listByOrderId/"

    const val deleteOtherPrice: String = BASE_API + "order/orderAdditionalCosts/delete/"

    const val getCostCharges: String = BASE_API + "order/orderAdditionalCosts/sumByOrderId/"

    const val getMessagePage: String = BASE_API + "common/notice/getPage"

    const val getRentCarOrderList: String = BASE_API + "order/order/rentPage"

    /**
     * Same URL as getUserAmountDetailMeCount; both names resolve to one endpoint.
     */
    const val getUserAmountMe: String = BASE_API + "platform/staffQuota/getBalance"

    const val getUserAmountDetailMe: String = BASE_API + "platform/memberQuotaRecord/getCurrentPage"

    const val getUserAmountDetailMeCount: String = BASE_API + "platform/staffQuota/getBalance"

    const val getUserDetailMe: String = BASE_API + "platform/member/getCurrentUser"

    const val getUserWalletMe: String = BASE_API + "revenue/revenueItems/member/waitSettlementAmount"

    const val getUserWalletDetailMe: String = BASE_API + "revenue/revenueItems/memberPage"

    const val getUserWalletDetailMeCount: String = BASE_API + "revenue/revenueItems/getSSAmount"

    const val getCompanyList: String = BASE_API + "platform/enterprise/getMameByCurrentStaff"

    const val getCompanyListByName: String = BASE_API + "platform/enterprise/getListByName"

    const val cancelTrip: String = BASE_API + "order/order/cancel/"

    const val getMapId: String = BASE_API + "order/carTrace/getMapParams/"

    const val getAuthenticationCallBack: String = BASE_API + "platform/member/authentication/callBack"

    const val getCertificationUrl: String = BASE_API + "platform/member/authentication"

    const val checkInvalid: String = BASE_API + "platform/memberCar/checkInvalid"

    const val changePwd: String = BASE_API + "platform/member/resetPwdOnLine"

    const val getMemberHome: String = BASE_API + "order/order/getMemberHomeData"

    const val getCurrentOrder: String = BASE_API + "order/order/getCurrentOrder"

    const val checkCarBrandByPicture: String = BASE_API + "platform/memberCar/action/distinguishVehicleType"

    const val orderPunchPoint: String = BASE_API + "order/orderPunch/getPointList/"

    const val clockInTrip: String = BASE_API + "order/orderPunch/punch/"

    const val getBankCardDetailByNum: String = BASE_API + "platform/memberBankCard/distinguishBankCard/"

    const val deleteBankCard: String = BASE_API + "platform/memberBankCard/delete/"

    const val eVisaSign: String = BASE_API + "pact/pactStaff/sign/"

    /**
     * Same URL as replaceBankCard; both constants resolve to one endpoint and take the same
     * appended segment.
     */
    const val eVisaLockBankCard: String = BASE_API + "pact/pactStaff/modifyBank/"

    const val replaceBankCard: String = BASE_API + "pact/pactStaff/modifyBank/"

    const val getBankCarList: String = BASE_API + "platform/memberBankCard/getCurrentUserList"

    const val saveBankCard: String = BASE_API + "platform/memberBankCard/save"

    const val getMessageTips: String = BASE_API + "common/notice/getIndexData"

    const val getMessageDetails: String = BASE_API + "common/notice/getByCurrentAndId/"

    const val readMessage: String = BASE_API + "common/noticeSend/read/"

    const val putAudit: String = BASE_API + "order/order/audit/"

    const val userLogout: String = BASE_API + "platform/member/logoff"

    /**
     * Ends with an access_token query parameter that has no value, so the token string must be
     * appended directly after the equals sign. A URL-encoded token is needed if it contains
     * reserved characters.
     */
    const val lgOut: String = BASE_API + "uaa/oauth/token?access_token="

}
