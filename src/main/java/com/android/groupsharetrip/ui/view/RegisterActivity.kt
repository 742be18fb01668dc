/*
 * Drives a registration screen. Clicks on the send-code control and the register button hand the
 * entered phone number, code, passwords and chosen company id to the view model, and three
 * observed results update the screen. Typing in the company field schedules a delayed name search,
 * whose results fill a dropdown popup anchored to that field. Picking an entry stores it as the
 * selected company. A successful code request starts a once-per-second countdown that hides the
 * send control until the count reaches zero.
 */
package com.android.groupsharetrip.ui.view

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListPopupWindow
import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseLifeCycleActivity
import com.android.groupsharetrip.bean.CompanyInfoBean
import com.android.groupsharetrip.ui.viewmodel.RegisterViewModel
import kotlinx.android.synthetic.main.registeractivity.*

class RegisterActivity : BaseLifeCycleActivity<RegisterViewModel>(), View.OnClickListener {
    // Seconds left in the send-code countdown. It is reset to 60 on each successful code request
    // and decremented by sendCodeRun after each value is shown.
    private var sendCodeCountDownTime = 60
    private val sendCodeHandler = Handler()
    private val searchCompanyHandler = Handler(Looper.getMainLooper())
    private lateinit var companyListPopup: ListPopupWindow
    private lateinit var companyAdapter: ArrayAdapter<CompanyInfoBean>
    // Backing list shared with companyAdapter, so clearing or filling it changes what the popup
    // shows. Item clicks look up their entry in it by position.
    private val searchResults = arrayListOf<CompanyInfoBean>()
    // Runs after the typing delay. An empty field clears the adapter; otherwise the view model
    // searches by the current text, and the result arrives through getCompanyListByNameData.
    private val searchCompanyRunnable = Runnable {
        val company = registerActivityEtCompany.text.toString()
        if (TextUtils.isEmpty(company)) {
            companyAdapter.clear()
        } else {
            viewModel.getCompanyListByName(company)
        }
    }
    // Company picked from the popup. Every text edit sets it back to null, so the register click
    // sends an empty id unless an entry was picked after the last edit.
    private var company: CompanyInfoBean? = null


    override fun beforeLayout() {
        super.beforeLayout()
    }

    override fun getLayoutId() = R.layout.registeractivity

    override fun initView() {
        super.initView()
        registerActivityRlSendCode.setOnClickListener(this)
        registerActivityBtnRegisterLogin.setOnClickListener(this)

        companyListPopup = ListPopupWindow(this)
        companyAdapter = ArrayAdapter<CompanyInfoBean>(
            this@RegisterActivity, android.R.layout.simple_dropdown_item_1line, searchResults
        )
        companyListPopup.setAdapter(companyAdapter)
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Cancels any pending search so that only the last edit within TIMER_INTERVAL
                // triggers a request. For example, three letters typed 200 ms apart yield one
                // search, 500 ms after the third.
                searchCompanyHandler.removeCallbacks(searchCompanyRunnable)
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                company = null
                if (TextUtils.isEmpty(s.toString())) {
                    companyListPopup.dismiss()
                } else {
                    searchCompanyHandler.postDelayed(searchCompanyRunnable, TIMER_INTERVAL)
                }
            }

        }
        companyListPopup.setOnItemClickListener { parent, view, position, id ->
            val info = searchResults[position]
            this.company = info
            // The watcher is detached while the name is written, so this setText neither clears
            // company nor starts a new search. The placeholder entry has a null id, so its text is
            // not copied into the field, but it is still stored as company.
            info.id?.let { id ->
                registerActivityEtCompany.apply {
                    removeTextChangedListener(watcher)
                    setText(info.name)
                    addTextChangedListener(watcher)
                }

            }
            companyListPopup.dismiss()
        }
        companyListPopup.anchorView = registerActivityEtCompany
        registerActivityEtCompany.addTextChangedListener(watcher)
    }


    override fun initViewModel() {
        viewModel.apply {
            // A success whose data equals "2020" finishes all activities and opens MainActivity.
            // The success toast is shown on every success.
            registerUserData.observe(this@RegisterActivity) {
                it?.let { d ->
                    if (d.isSuccess()) {
                        if ("2020" == d.data) {//跳转到主页
                            finishAllActivity()
                            startActivity(Intent(this@RegisterActivity, MainActivity::class.java))
                            withTransition()
                        }
                        showToast("注册成功")
                    } else {
                        showToast(d.msg)
                    }
                }

            }
            getSmsVerificationCodeRegisterData.observe(this@RegisterActivity) {
                it?.let { d ->
                    if (d.isSuccess()) {
                        // Restarts the countdown from 60 and removes any pending tick first, so
                        // two ticks never count down at once.
                        sendCodeCountDownTime = 60
                        sendCodeHandler.removeCallbacks(sendCodeRun)
                        //这里不填写时间间隔，立即执行此操作
                        sendCodeHandler.post(sendCodeRun)
                    } else {
                        showToast(d.msg)
                    }
                }

            }
            getCompanyListByNameData.observe(this@RegisterActivity) {
                it?.let { d ->
                    if (d.isSuccess()) {
                        searchResults.clear()
                        searchResults.addAll(d.data ?: arrayListOf())
                        // An empty result still shows the popup, holding one placeholder with a
                        // null id. Picking it leaves the id sent on register empty.
                        if (searchResults.isEmpty()) {
                            //平台中数据不存在,默认显示使用id等于null的数据
                            val defaultInfo = CompanyInfoBean()
                            defaultInfo.id = null
                            defaultInfo.name = "平台中不存在该企业"
                            searchResults.add(defaultInfo)
                        }
                        companyAdapter.notifyDataSetChanged()
                        companyListPopup.show()
                    } else {
                        // On failure the list is emptied and the popup is hidden.
                        searchResults.clear()
                        companyAdapter.notifyDataSetChanged()
                        companyListPopup.dismiss()
                    }
                }

            }
        }
    }

    override fun onClick(v: View?) {
        when (v) {
            registerActivityRlSendCode -> {//点击发送验证码
                viewModel.checkPhoneSmsRegister(registerActivityEtAccount.text.toString().trim())
            }
            // Phone number and code are trimmed but the passwords are passed as typed. With no
            // company picked, an empty string is sent as the id.
            registerActivityBtnRegisterLogin -> {//点击注册
                viewModel.checkPhonePwd(
                    registerActivityEtAccount.text.toString().trim(),
                    registerActivityEtCode.text.toString().trim(),
                    registerActivityEtPwd.text.toString(),
                    registerActivityEtPwdSure.text.toString(),
                    company?.id ?: ""
                )
            }
        }

    }


    // Each tick shows the current count and then decrements it, so the display runs from 60 down
    // to 1, one second apart. At zero the send control returns and no further tick is posted. It
    // is lazy so the object exists before it refers to itself through this property.
    private val sendCodeRun: Runnable by lazy { object : Runnable {
        override fun run() {
            if (sendCodeCountDownTime == 0) {//设置可点击样式
                registerActivityTvCode.visibility = View.GONE
                registerActivityRlSendCode.visibility = View.VISIBLE
                sendCodeHandler.removeCallbacks(this)
            } else {//设置不可点击样式
                registerActivityRlSendCode.visibility = View.GONE
                registerActivityTvCode.apply {
                    visibility = View.VISIBLE
                    text = sendCodeCountDownTime.toString()
                    sendCodeCountDownTime--
                    sendCodeHandler.removeCallbacks(this@RegisterActivity.sendCodeRun)
                    sendCodeHandler.postDelayed(this@RegisterActivity.sendCodeRun, 1000L)
                }
            }
        }

    } }

    override fun onDestroy() {
        super.onDestroy()
        // Removes any pending countdown tick so it does not run after the screen is destroyed.
        sendCodeHandler.removeCallbacks(sendCodeRun)
    }

    private companion object{
        /**
         * Milliseconds between the last company-field edit and the search it triggers.
         */
        @Deprecated("测试修改请求时间")
        const val TIMER_INTERVAL: Long = 500
    }

}
