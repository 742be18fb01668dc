/*
 * Runs the e-visa request screen, which lets the user send a request only after three conditions
 * hold: the policy is agreed, real-name certification is complete and a bank card is chosen. Each
 * time the screen resumes it fetches the user's profile, and the observer maps the certification
 * status into canCertification. A bank card comes back through onActivityResult, and the policy
 * row toggles isAgree. Every one of these changes ends in checkBtn, which recomputes whether the
 * send button is enabled. A successful signature opens the returned URL in WebActivity and closes
 * this screen. Event-bus subscriptions, registered in initView, trigger profile or certification
 * refreshes from other screens.
 */
package com.android.groupsharetrip.ui.view

import android.content.Intent
import android.view.View
import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseLifeCycleActivity
import com.android.groupsharetrip.constant.Code
import com.android.groupsharetrip.ui.viewmodel.EVisaDetailViewModel
import com.android.groupsharetrip.util.ELog
import com.android.groupsharetrip.util.EventBusUtil
import com.android.groupsharetrip.util.ImageLoadUtil
import com.android.groupsharetrip.util.SPHelper
import com.android.groupsharetrip.util.TextUtil
import com.blankj.utilcode.util.ToastUtils
import kotlinx.android.synthetic.main.evisadetailactivity.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Timer
import java.util.TimerTask

class EVisaDetailActivity : BaseLifeCycleActivity<EVisaDetailViewModel>(), View.OnClickListener {

    private val logTag = EVisaDetailActivity::class.java.simpleName
    /**
     * Read lazily from the "Id" extra, falling back to an empty string, and passed unchanged as
     * the first argument of eVisaSign.
     */
    private val getId by lazy { intent?.getStringExtra("Id") ?: "" }
    private var isAgree: Boolean = false
    /**
     * Empty until a card comes back from MyBankCardActivity, and an empty value keeps the send
     * button disabled.
     */
    private var bankCardId: String = ""

    /***
     * 0：没有实名认证1：已实名
     */
    private var canCertification: Int = 0

    override fun getLayoutId(): Int {
        return R.layout.evisadetailactivity
    }

    /**
     * Only 0, 1 and 2 are ever assigned, so the status test passes only for 1. For example, with
     * the policy agreed, status 2 and a card chosen, the button gets alpha 0.5 and stays disabled.
     * Each change to isAgree, canCertification or bankCardId is followed by a call here.
     */
    private fun checkBtn() {
        eVisaDetailActivityBtnSendEVisa.alpha =
            if (isAgree && canCertification != 0 && canCertification != 2 && bankCardId != "") {
                1f
            } else {
                0.5f
            }
        eVisaDetailActivityBtnSendEVisa.isEnabled =
            isAgree && canCertification != 0 && canCertification != 2 && bankCardId != ""
    }

    /**
     * Each tap on the policy row flips the flag, swaps the icon to match and re-evaluates the send
     * button.
     */
    private fun setAgree() {
        isAgree = !isAgree
        eVisaDetailActivityIvPolicy.setImageResource(
            if (isAgree) {
                R.drawable.icon_agree_policy
            } else {
                R.drawable.icon_disagree_policy
            }
        )
        checkBtn()
    }

    override fun initView() {
        super.initView()
        /***
         * 监听
         */
        EventBusUtil.register(this)

        eVisaDetailActivityLlPolicy.setOnClickListener(this)
        eVisaDetailActivityTvPolicy.setOnClickListener(this)
        eVisaDetailActivityBtnSendEVisa.setOnClickListener(this)
        eVisaDetailActivityRlChooseBankCard.setOnClickListener(this)
        eVisaDetailActivityRlIdCertificate.setOnClickListener(this)
    }

    override fun initViewModel() {
        viewModel.run {
            /***
             * 获取实名认证链接
             */
            getCertificationUrlData.observe(this@EVisaDetailActivity) {
                it?.run {
                    // A msg of "SUCCESS" means the user is already certified, so the status is
                    // shown in place. Any other msg is treated as the certification page URL and
                    // opened in WebActivity.
                    if (isSuccess()) {
                        if (msg == "SUCCESS") {
                            canCertification = 1
                            TextUtil.tvSetTextCertificationStatusB(
                                eVisaDetailActivityTvIdCertificate,
                                msg
                            )
                        } else {
                            val mIntent = Intent(this@EVisaDetailActivity, WebActivity::class.java)
                            mIntent.putExtra("webUrl", msg)
                            mIntent.putExtra(
                                "webTitle",
                                TextUtil.tvGetStr(
                                    this@EVisaDetailActivity,
                                    R.string.certification_url_title
                                )
                            )
                            startActivity(mIntent)
                            withTransition()
                        }
                    }
                }
            }

            /***
             * 实名认证状态
             */
            getCertStatusData.observe(this@EVisaDetailActivity) {
                // The loading dialog is cleared before the result is checked, so it also closes
                // when the response is null or failed.
                loadingDialogState.postValue(null)
                it?.run {
                    if (isSuccess()) {
                        TextUtil.tvSetTextCertificationStatusB(
                            eVisaDetailActivityTvIdCertificate,
                            data
                        )
                        // Every status other than the three listed, including null, falls to 0 and
                        // shows a failure toast.
                        when (data) {
                            //实名认证通过
                            "SUCCESS" -> {
                                canCertification = 1
                            }

                            "SUCCESS_PART" -> {
                                canCertification = 2
                                showToast(R.string.please_once_wait_certification_url_title)
                            }

                            "CERTING" -> {
                                canCertification = 2
                                showToast(R.string.please_once_wait_certification_url_title)
                            }

                            else -> {
                                canCertification = 0
                                ToastUtils.showLong("实名认证失败")
                            }
                        }
                    }
                }
            }

            /***
             * 获取用户信息刷新
             */
            getUserInformationMeData.observe(this@EVisaDetailActivity) {
                it?.run {
                    if (isSuccess()) {
                        data?.run {
                            // The whole profile and the phone number are cached in SPHelper before
                            // the views are filled.
                            SPHelper.put("userData", this)
                            SPHelper.put("userPhone", data?.phone)
                            ImageLoadUtil.loadUser(eVisaDetailActivityIvUserImg, userImg)
                            TextUtil.tvSetText(eVisaDetailActivityTvUserName, this.name)
                            TextUtil.tvSetText(eVisaDetailActivityTvUserAccount, this.phone)
                            TextUtil.tvSetTextCertificateType(
                                eVisaDetailActivityTvCertificateType,
                                data?.documentType
                            )
                            TextUtil.tvIdCardMask(eVisaDetailActivityTvCertificateNum, idNumber)
                            // This uses the same mapping as the certification-status observer.
                            // Because the profile is refetched on each resume, a certification
                            // finished in WebActivity shows up when the user returns.
                            canCertification =
                                when (data?.certificationStatus) {
                                    "SUCCESS" -> {
                                        1
                                    }

                                    "SUCCESS_PART" -> {
                                        2
                                    }

                                    "CERTING" -> {
                                        2
                                    }

                                    else -> {
                                        0
                                    }
                                }
                            TextUtil.tvSetTextCertificationStatusB(
                                eVisaDetailActivityTvIdCertificate,
                                data?.certificationStatus
                            )
                            TextUtil.tvSetTextSex(eVisaDetailActivityTvSex, this.gender)
                            TextUtil.tvSetTextNational(eVisaDetailActivityTvNational, this.nation)

                            // Called after canCertification is updated so the button reflects the
                            // new status.
                            checkBtn()
                        }
                    }
                }
            }

            /**
             * eVisa签名
             */
            eVisaSignData.observe(this@EVisaDetailActivity) {
                it?.run {
                    if (isSuccess()) {
                        // On success, msg carries the signing page URL. finish() closes this
                        // screen after launching it, which also unregisters from the event bus.
                        val mIntent = Intent(this@EVisaDetailActivity, WebActivity::class.java)
                        mIntent.putExtra("webUrl", msg)
                        mIntent.putExtra(
                            "webTitle",
                            TextUtil.tvGetStr(
                                this@EVisaDetailActivity,
                                R.string.send_eVisa_b
                            )
                        )
                        startActivity(mIntent)
                        withTransition()
                        finish()
                    }
                }
            }
        }
    }

    override fun initData() {
        super.initData()
    }

    /**
     * 接收后页面返回的结果
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //requestCode,使用它来表示请求码，用于辨别Intent结果是哪一个。resultCode:使用它来判断结果
        //因为在当前Activity中，我们可能发起多个Intent，而在结果传回时，我们需要确定这个结果的来源是哪一个
        if (resultCode == RESULT_OK && requestCode == Code.CHOOSE_BANK_CARD) {
            data?.run {
                bankCardId = getStringExtra("Id") ?: ""

                //颜色
                TextUtil.tvSetTextColor(eVisaDetailActivityTvBankWage, R.color.color999999)
                //银行
                TextUtil.tvSetText(eVisaDetailActivityTvBankWage, getStringExtra("name"))
                //卡号
                TextUtil.tvSetText(
                    eVisaDetailActivityIdTvBankCardNum,
                    getStringExtra("account")
                )
                checkBtn()
            }
        }
    }

    override fun onClick(v: View?) {
        when (v) {
            eVisaDetailActivityRlChooseBankCard -> {
                ELog.e(logTag, "canCertification：" + canCertification)
                // Card choice is allowed only at status 1. Status 0 asks the user to certify
                // first, and status 2 asks them to wait.
                when (canCertification) {
                    0 -> {
                        showToast(R.string.please_once_certification_url_title_b)
                    }

                    2 -> {
                        showToast(R.string.please_once_wait_certification_url_title)
                    }

                    else -> {
                        val mIntent = Intent(this, MyBankCardActivity::class.java)
                        mIntent.putExtra("type", 1)
                        // Started for a result so that the chosen card is delivered to
                        // onActivityResult under the CHOOSE_BANK_CARD request code.
                        startActivityForResult(mIntent, Code.CHOOSE_BANK_CARD)
                        withTransition()
                    }
                }
            }

            eVisaDetailActivityRlIdCertificate -> {
                // A certification URL is requested only at status 0. At status 1 or 2 the tap does
                // nothing.
                if (canCertification == 0) {
                    //没有实名认证
                    viewModel.getCertificationUrl()
                }
            }

            eVisaDetailActivityBtnSendEVisa -> {
                // The certification status is checked first and the card second, with a separate
                // toast for each, before eVisaSign is called with getId and the chosen card.
                when (canCertification) {
                    0 -> {
                        showToast(R.string.please_once_certification_url_title)
                    }

                    2 -> {
                        showToast(R.string.please_once_wait_certification_url_title)
                    }

                    else -> {
                        if (bankCardId == "") {
                            showToast(R.string.please_choose_bank_card)
                        } else {
                            viewModel.eVisaSign(getId, bankCardId)
                        }
                    }
                }
            }

            eVisaDetailActivityTvPolicy -> {
                val mIntent = Intent(this, PolicyActivity::class.java)
                // The policy page is a local asset loaded by PolicyActivity, so no network request
                // is needed to show it.
                mIntent.putExtra("webUrl", "file:///android_asset/eVis_policy.html")
                mIntent.putExtra(
                    "webTitle",
                    TextUtil.tvGetStr(
                        this@EVisaDetailActivity,
                        R.string.eVis_policy_b
                    )
                )
                startActivity(mIntent)
                withTransition()
            }

            eVisaDetailActivityLlPolicy -> {
                setAgree()
            }
        }
    }

    /**
     * Unregistering here stops events as soon as the screen starts closing. onDestroy unregisters
     * again for screens that are destroyed without finish.
     */
    override fun finish() {
        super.finish()
        EventBusUtil.unregister(this)
    }

    /** A screen destroyed without finish (a configuration change) leaves the event bus here. */
    override fun onDestroy() {
        super.onDestroy()
        EventBusUtil.unregister(this)
    }

    /***
     * 刷新数据
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.POSTING)
    fun onMoonEvent(num: Int?) {
        // A null event and any number other than Code.REFRESH are ignored. A REFRESH event
        // schedules one profile refetch 3000 ms later on a java.util.Timer thread.
        num?.run {
            if (num == Code.REFRESH) {//更新账号状态
                //延时查询
                Timer().schedule(object : TimerTask() {
                    override fun run() {
                        viewModel.getUserInformationMe()
                    }
                    //3秒后再获取结果
                }, 3000L)
            }
        }
    }

    /***
     * 刷新数据
     */
    override fun onResume() {
        super.onResume()

        // The profile is refetched every time the screen becomes visible, including on return from
        // WebActivity or the card picker, which keeps canCertification current.
        viewModel.getUserInformationMe()
    }

    @Subscribe(sticky = false, threadMode = ThreadMode.POSTING)
    fun onMoonEvent(state: Map<String, String>?) {
        // The map's contents are not read: any non-null map triggers the certification callback
        // request.
        state?.run {
            viewModel.getAuthenticationCallBack()
        }
    }
}
