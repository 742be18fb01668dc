/*
 * Adds a partner by phone number to the enterprise given in the "ENTERPRISE_ID" extra. The confirm
 * button validates the number and calls addPartner. Two observers on addResult react to a true
 * result: one shows a toast and the other finishes the screen.
 */
package com.android.groupsharetrip.ui.view

import android.view.View

import androidx.appcompat.widget.AppCompatButton

import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseLifeCycleActivity
import com.android.groupsharetrip.ui.viewmodel.AddPartnerViewModel
import com.android.groupsharetrip.widget.BaseEditText
import com.blankj.utilcode.util.ToastUtils

class AddPartnerActivity : BaseLifeCycleActivity<AddPartnerViewModel>(), View.OnClickListener {

    override fun getLayoutId() = R.layout.add_partner_activity

    override fun initViewModel() {
        viewModel.addResult.observe(this) {
            if (it != null && it) {
                ToastUtils.showShort("添加成功")
            }
        }
    }

    /**
     * Only the confirm button is given this listener.
     */
    override fun onClick(view: View) {
        addPartner()
    }

    private fun addPartner() {
        val phoneNum = findViewById<BaseEditText>(R.id.addPartnerActivityPhoneNum).text.toString()
        if (phoneNum == "") {
            showToast(R.string.please_input_phone)
            return
        }
        // Only numbers shorter than 11 characters are rejected. Longer input passes.
        if (phoneNum.length < 11) {
            showToast(R.string.input_phone_error)
            return
        }
        // Without the extra, no request is sent and no message is shown.
        intent.getStringExtra("ENTERPRISE_ID")?.let {
            viewModel.addPartner(phoneNum, it)
        }
    }

    override fun initData() {
        super.initData()
        viewModel.addResult.observe(this) {
            if (it) {
                finish()
            }
        }
    }

    override fun initView() {
        super.initView()
        findViewById<AppCompatButton>(R.id.addPartnerActivityConfirm).setOnClickListener(this)
    }
}
