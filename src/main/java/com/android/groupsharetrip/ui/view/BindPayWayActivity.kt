/*
 * Binds a payout account for the pay way named in the "data" intent extra, and falls back to 支付宝
 * when that extra is missing or empty. initData uses that name to build the title, the tip, the
 * field label and the input hint, and it shows the stored user name. The button sends the trimmed
 * account and the pay way name to ChooseBankCardViewModel.checkPayWay. When saveBankCardData
 * reports success, this screen finishes, and so does every AddPayWayActivity on the
 * ActivityManagers stack.
 */
package com.android.groupsharetrip.ui.view

import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseLifeCycleActivity
import com.android.groupsharetrip.ui.viewmodel.ChooseBankCardViewModel
import com.android.groupsharetrip.util.ActivityManagers
import com.android.groupsharetrip.util.TextUtil
import com.android.groupsharetrip.util.UserUtil
import com.android.groupsharetrip.widget.BaseEditText
import com.android.groupsharetrip.widget.TitleBarView

class BindPayWayActivity : BaseLifeCycleActivity<ChooseBankCardViewModel>(), View.OnClickListener {
    private val TAG = BindPayWayActivity::class.java.simpleName
    override fun getLayoutId(): Int =
        R.layout.bind_pay_way_activity
    /**
     * Read lazily on first use, after the intent is available. A missing extra gives an empty
     * string.
     */
    private val payWayName by lazy { intent?.getStringExtra("data") ?: "" }//当前绑定的是支付宝还是微信
    override fun initData() {
        super.initData()
        val payWay = if (payWayName.isEmpty()) "支付宝" else payWayName
        findViewById<TitleBarView>(R.id.titleBarView).apply { setTitle("绑定" + payWay) }
        TextUtil.tvSetText(findViewById<AppCompatTextView>(R.id.bindPayWayActivityTvTips), "请确保${payWay}账号与真实姓名保持统一")
        TextUtil.tvSetText(findViewById<AppCompatTextView>(R.id.bindPayWayActivityTvNumName), payWay + "号")
        findViewById<BaseEditText>(R.id.bindPayWayActivityEtAccount).apply {
            // Any pay way name other than 支付宝 gets the WeChat hint.
            hint = if (payWay == "支付宝") getString(R.string.please_input_alipay) else getString(R.string.please_input_Wechat)
        }
        TextUtil.tvSetText(findViewById<AppCompatTextView>(R.id.bindPayWayActivityTvUserName), UserUtil.getUserName())
    }

    override fun initView() {
        super.initView()
        findViewById<AppCompatButton>(R.id.bindPayWayActivityBtnNext).setOnClickListener(this)
    }

    override fun initViewModel() {
        // Only a non-null, successful result closes the screens. A failure leaves the user here.
        viewModel.saveBankCardData.observe(this, {
            if (it != null && it.isSuccess()) {
                finish()
                // AddPayWayActivity instances beneath this screen are finished as well, so none of
                // them stays on the stack.
                ActivityManagers.activityStack.forEach { activity ->
                    if (activity is AddPayWayActivity) activity.finish()
                }
            }
        })
    }

    override fun onClick(view: View?) {
        when (view) {
            // Applies the same 支付宝 default as initData, so the submitted name matches the one
            // shown in the title.
            findViewById<AppCompatButton>(R.id.bindPayWayActivityBtnNext) -> viewModel.checkPayWay(
                findViewById<BaseEditText>(R.id.bindPayWayActivityEtAccount).text.toString().trim(),
                if (payWayName.isEmpty()) "支付宝" else payWayName
            )
        }
    }
}
