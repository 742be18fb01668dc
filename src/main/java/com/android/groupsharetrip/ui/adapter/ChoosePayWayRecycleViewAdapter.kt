/*
 * Lists payment methods by name, each with a matching icon and a tick when its bean's isChoose is
 * true, and reports the tapped row's position through an optional callback. Keeping a single
 * choice is up to the host, which must set isChoose and rebind.
 */
package com.android.groupsharetrip.ui.adapter

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout

import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseListAdapter
import com.android.groupsharetrip.base.BaseListViewHolder
import com.android.groupsharetrip.bean.PayWayBean
import com.android.groupsharetrip.util.TextUtil

class ChoosePayWayRecycleViewAdapter : BaseListAdapter<PayWayBean>() {
    private var choosePayWay :((position :Int) ->Unit)?=null
    fun setChoosePayWayListener(choosePayWay :((position :Int) ->Unit)){
        this.choosePayWay = choosePayWay
    }


    override fun onBindData(holder: BaseListViewHolder, position: Int, data: PayWayBean) {
        // Appends the suffix to the name, so "微信" is shown as "微信支付".
        TextUtil.tvSetText(holder.containerView.findViewById(R.id.payWayAdapterTvName), data.name+"支付")

        // Any name not listed, null included, falls back to the bank-card icon.
        holder.containerView.findViewById<AppCompatImageView>(R.id.payWayAdapterIvIcon).setImageResource(when(data.name){
            "微信" -> R.drawable.ic_pay_way_wechat
            "支付宝" -> R.drawable.ic_pay_way_zfb
            "银行卡" -> R.drawable.ic_pay_way_bank
            else -> R.drawable.ic_pay_way_bank
        })

        holder.containerView.findViewById<AppCompatImageView>(R.id.payWayAdapterChooseIv)
            .setImageResource(if (data.isChoose) R.drawable.icon_selected_hook else R.drawable.icon_audit_no_choose)

        holder.containerView.findViewById<ConstraintLayout>(R.id.payWayAdapterCtlItem)
            .setOnClickListener {
                // Only the position is passed, and the tick changes only after the host updates
                // isChoose and refreshes.
                choosePayWay?.invoke(position)
            }
    }

    override fun getItemLayoutId(position: Int): Int {
        return R.layout.item_pay_way
    }
}
