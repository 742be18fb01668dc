/*
 * Shows one balance handed over by the opening screen, with the title and button texts chosen by
 * the type extra, and opens MyWalletDetailActivity with that same type. Both extras are read
 * lazily from the starting intent, once each.
 */
package com.android.groupsharetrip.ui.view

import android.content.Intent
import android.view.View

import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseLifeCycleActivity
import com.android.groupsharetrip.ui.viewmodel.MyFragmentViewModel
import com.android.groupsharetrip.util.CalculateUtil
import com.android.groupsharetrip.util.TextUtil

import kotlinx.android.synthetic.main.mywalletactivity.*

class MyWalletActivity : BaseLifeCycleActivity<MyFragmentViewModel>(), View.OnClickListener {

    override fun getLayoutId(): Int = R.layout.mywalletactivity

    // 1: wallet balance, 2: amount
    private val type: Int by lazy {
        // A missing extra defaults to 1, the wallet texts, and any value other than 1 selects the
        // amount texts.
        intent?.getIntExtra("type", 1) ?: 1
    }

    private val amount: String by lazy {
        // A missing extra falls back to the string "0" before priceToString2 formats it.
        intent?.getStringExtra("accountData") ?: "0"
    }


    override fun initView() {
        super.initView()
        myWalletActivityBtnDetails.setOnClickListener(this)
    }

    override fun initData() {
        super.initData()
        myWalletActivityTBV.setTitle(if (type == 1) R.string.wallet_amount else R.string.my_amount)
        TextUtil.tvSetText(myWalletActivityTvTitleName, if (type == 1) R.string.wallet_amount_b else R.string.my_amount_b)
        TextUtil.tvSetText(myWalletActivityBtnDetails, if (type == 1) R.string.wallet_details else R.string.amount_details)

        TextUtil.tvSetTextBefore(myWalletActivityTvAmount, CalculateUtil.priceToString2(amount), R.string.cny_b)
    }

    override fun onClick(v: View) {
        when (v) {
            myWalletActivityBtnDetails -> {
                val intent = Intent(this, MyWalletDetailActivity::class.java)
                // Forwards the same type so the details screen shows the matching kind of balance.
                intent.putExtra("type", type)
                startActivity(intent)
                withTransition()
            }
        }
    }

}
