/*
 * Lets the user pick between two payment method types and opens the setup screen for the chosen
 * one, then closes itself.
 */
package com.android.groupsharetrip.ui.view

import android.content.Intent

import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseActivity
import com.android.groupsharetrip.bean.PayWayBean
import com.android.groupsharetrip.ui.adapter.ChoosePayWayRecycleViewAdapter

import kotlinx.android.synthetic.main.add_payway_activity.*

class AddPayWayActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.add_payway_activity
    }


    private val adapter = ChoosePayWayRecycleViewAdapter()
    // Starts equal to the entry that is preselected in initData, so Next works without a tap.
    private var payWayName = "银行卡"
    override fun initData() {
        super.initData()
        addPayWayActivityList.adapter = adapter
        val list = arrayListOf(
            PayWayBean(name = "银行卡", isChoose = true),
            PayWayBean(name = "支付宝")
        )
        adapter.setData(list)
    }

    override fun initView() {
        super.initView()
        // Marks only the tapped row as chosen and remembers its name for the Next button.
        adapter.setChoosePayWayListener { pos ->
            for ((index, item) in adapter.list.withIndex()) {
                item.isChoose = index == pos
                adapter.list[index] = item
            }
            payWayName = adapter.list[pos].name
            adapter.notifyDataSetChanged()
        }

        addPayWayActivityBtnNext.setOnClickListener {
            // Bank card opens ChooseBankCardActivity with type 1. Any other choice opens
            // BindPayWayActivity with the name in "data".
            if (payWayName == "银行卡") {
                val intent = Intent(this, ChooseBankCardActivity::class.java)
                intent.putExtra("type", 1)
                startActivity(intent)
                withTransition()
            } else {
                val intent = Intent(this, BindPayWayActivity::class.java)
                intent.putExtra("data", payWayName)
                startActivity(intent)
                withTransition()
            }
            finish()
        }
    }


}
