/*
 * Checks bank-card and payment-account input, then sends one of three POST requests and pushes the
 * outcome to the matching LiveData field for the screen to observe. checkBankCardNum leads to the
 * card lookup by number, and checkPayWay leads to the save request; postImgBankCard sends a card
 * photo directly. Each request runs the same sequence. It posts a non-null value to
 * loadingDialogState, then sends with the shared headers and no cache. It then posts null to
 * loadingDialogState and publishes the response body, or an empty BaseResponse when no response
 * object arrives.
 */
package com.android.groupsharetrip.ui.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.AllViewModel
import com.android.groupsharetrip.bean.BankCarBean
import com.android.groupsharetrip.network.BaseRepository
import com.android.groupsharetrip.network.BaseResponse
import com.android.groupsharetrip.network.JsonCallback
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.model.Response

/**
 * 银行卡识别与保存
 */
class ChooseBankCardViewModel(context: Application) : AllViewModel<BaseRepository>(context) {

    /**上传银行卡*/
    val postImgBankCardData = MutableLiveData<BaseResponse<BankCarBean>>()

    /**获取银行卡信息*/
    val getBankCardDetailByNumData = MutableLiveData<BaseResponse<BankCarBean>>()

    /**保存银行卡*/
    val saveBankCardData = MutableLiveData<BaseResponse<String>>()

    /**
     * @param type type=2时需要填写银行名称
     * @param bankNum 银行卡号
     * @param bankName 银行名称
     * */
    fun checkBankCardNum(type: Int, bankNum: String, bankName: String) {
        // An empty card number stops here with a toast and no request; input is not trimmed, so
        // whitespace-only input passes this check.
        if (bankNum == "") {
            showToast(R.string.please_input_bank_card)
            return
        }
        // Only a lower bound on length is checked: a 15-character number is rejected, 16 or 19
        // characters pass, and the characters are not checked for digits.
        if (bankNum.length < 16) {
            showToast("银行卡号错误！")
            return
        }
        // The bank name is required only when type is 2; for other types an empty name passes.
        // Only bankNum is passed on to the lookup.
        if (type == 2 && bankName == "") {
            showToast(R.string.please_input_bank_name)
            return
        }
        getBankCardDetailByNum(bankNum)
    }

    /**
     * @param payWayNum 账号
     * @param payWayName 支付方式名称
     * */
    fun checkPayWay(payWayNum: String, payWayName: String) {
        // payWayName is used only in the toast text here; an empty account stops before any
        // request is made.
        if (payWayNum == "") {
            showToast("请输入您的${payWayName}账号")
            return
        }
        // The account becomes the account field of the save request, and the payment method name
        // becomes its name field.
        saveBankCard(payWayNum, payWayName)
    }

    /**
     * 获取银行卡信息
     *
     * @param bankNum : 卡号
     * */
    fun getBankCardDetailByNum(bankNum: String) {
        // The card number goes into the URL path rather than the body, which getRequestBody
        // receives as null.
        val url = "https://api.example/api/platform/memberBankCard/distinguishBankCard/$bankNum"
        globalScopeAsync {
            // Shows the loading dialog with no message; every callback branch below posts null to
            // hide it again.
            loadingDialogState.postValue("")
            OkGo.post<BaseResponse<BankCarBean>>(url)
                .cacheMode(CacheMode.NO_CACHE)
                .headers(head)
                .upRequestBody(getRequestBody(null))
                .execute(object : JsonCallback<BaseResponse<BankCarBean>>() {
                    override fun onSuccess(t: Response<BaseResponse<BankCarBean>>?) {
                        t?.let {
                            // The response code decides which of the two lambdas upDataToken runs;
                            // the first publishes the body unchanged.
                            upDataToken(it.body().code, {
                                // 请求数据成功，开始对数据进行处理
                                val data = it.body()
                                loadingDialogState.postValue(null)
                                getBankCardDetailByNumData.postValue(data)
                            }, {
                                // token 异常后，通知接口调用处理异常处理情况
                                if (it.body().code == "401") {
                                    // A 401 is rewritten to 401_500 before it is published, so
                                    // observers of this field see 401_500 rather than 401.
                                    it.body().code = "401_500"
                                }
                                loadingDialogState.postValue(null)
                                getBankCardDetailByNumData.postValue(it.body())
                            })
                        } ?: kotlin.run {
                            // 没有响应，返回空结果并取消加载显示
                            loadingDialogState.postValue(null)
                            // A null response still produces a value, an empty BaseResponse, so
                            // observers get a result on this path too.
                            getBankCardDetailByNumData.postValue(BaseResponse<BankCarBean>())
                        }
                    }

                    override fun onError(t: Response<BaseResponse<BankCarBean>>) {
                        super.onError(t)
                        // 程序请求网络失败，程序异常，取消加载显示
                        loadingDialogState.postValue(null)
                        // super.onError runs first, then the body of the failed response is
                        // published to the same field used for success.
                        getBankCardDetailByNumData.postValue(t.body())
                    }
                })
        }
    }

    /**上传银行卡照片*/
    fun postImgBankCard(imgStr: String) {
        val url = "https://api.example/api/platform/memberBankCard/distinguishBankCard/toImage"
        globalScopeAsync {
            val map = HashMap<String, Any>()
            // imgStr must be bare base64, because the data URI prefix is added here; a string that
            // already carries the prefix would get it twice.
            map["bankCardImage"] = "data:image/jpg;base64,$imgStr"
            // Unlike the other two requests, this one shows the dialog with an uploading message.
            loadingDialogState.postValue("上传中...")
            OkGo.post<BaseResponse<BankCarBean>>(url)
                .cacheMode(CacheMode.NO_CACHE)
                .headers(head)
                .upRequestBody(getRequestBody(map))
                .execute(object : JsonCallback<BaseResponse<BankCarBean>>() {
                    override fun onSuccess(t: Response<BaseResponse<BankCarBean>>?) {
                        t?.let {
                            upDataToken(it.body().code, {
                                // 请求数据成功，开始对数据进行处理
                                loadingDialogState.postValue(null)
                                postImgBankCardData.postValue(it.body())
                            }, {
                                // token 异常后，通知接口调用处理异常处理情况
                                if (it.body().code == "401") {
                                    // The same 401 to 401_500 remapping as in the card lookup.
                                    it.body().code = "401_500"
                                }
                                loadingDialogState.postValue(null)
                                postImgBankCardData.postValue(it.body())
                            })
                        } ?: kotlin.run {
                            // 没有响应，返回空结果并取消加载显示
                            loadingDialogState.postValue(null)
                            postImgBankCardData.postValue(BaseResponse<BankCarBean>())
                        }
                    }

                    override fun onError(t: Response<BaseResponse<BankCarBean>>) {
                        super.onError(t)
                        // 程序请求网络失败，程序异常，取消加载显示
                        loadingDialogState.postValue(null)
                        postImgBankCardData.postValue(t.body())
                    }
                })
        }
    }

    /**保存银行卡*/
    fun saveBankCard(bankNum: String, bankName: String) {
        val url = "https://api.example/api/platform/memberBankCard/save"
        globalScopeAsync {
            loadingDialogState.postValue("")
            val map = HashMap<String, Any>()
            // Both checkPayWay and direct callers land here, so the save endpoint receives the
            // account and name keys from either path.
            map["account"] = bankNum
            map["name"] = bankName
            OkGo.post<BaseResponse<String>>(url)
                .cacheMode(CacheMode.NO_CACHE)
                .headers(head)
                .upRequestBody(getRequestBody(map))
                .execute(object : JsonCallback<BaseResponse<String>>() {
                    override fun onSuccess(t: Response<BaseResponse<String>>?) {
                        t?.let {
                            upDataToken(it.body().code, {
                                // 请求数据成功，开始对数据进行处理
                                loadingDialogState.postValue(null)
                                // The save result carries a String payload rather than a
                                // BankCarBean.
                                saveBankCardData.postValue(it.body())
                            }, {
                                // token 异常后，通知接口调用处理异常处理情况
                                if (it.body().code == "401") {
                                    it.body().code = "401_500"
                                }
                                loadingDialogState.postValue(null)
                                saveBankCardData.postValue(it.body())
                            })
                        } ?: kotlin.run {
                            // 没有响应，返回空结果并取消加载显示
                            loadingDialogState.postValue(null)
                            saveBankCardData.postValue(BaseResponse<String>())
                        }
                    }

                    override fun onError(t: Response<BaseResponse<String>>) {
                        super.onError(t)
                        // 程序请求网络失败，程序异常，取消加载显示
                        loadingDialogState.postValue(null)
                        saveBankCardData.postValue(t.body())
                    }
                })
        }
    }
}
