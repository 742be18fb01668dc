/*
 * Binds a list of home entries, each showing a number, a name and a second label, and tells the
 * host which position was tapped. The host sets the callback through setChooseOrderListener; until
 * it does, taps on the card do nothing.
 */
package com.android.groupsharetrip.ui.adapter

import android.widget.TextView

import androidx.cardview.widget.CardView

import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseListAdapter
import com.android.groupsharetrip.base.BaseListViewHolder
import com.android.groupsharetrip.bean.MemberHomeBean
import com.android.groupsharetrip.util.TextUtil

class HomeOrderListRecycleViewAdapter : BaseListAdapter<MemberHomeBean.MemberHomeChildBean>() {

    private var chooseOrder: ((position: Int) -> Unit)? = null

    fun setChooseOrderListener(chooseOrder: (position: Int) -> Unit) {
        this.chooseOrder = chooseOrder
    }
    override fun onBindData(holder: BaseListViewHolder, position: Int, data: MemberHomeBean.MemberHomeChildBean) {
        TextUtil.tvSetText(holder.containerView.findViewById<TextView>(R.id.homeOrderListRecycleViewAdapterTvNumber)!!,data.number.toString())
        TextUtil.tvSetText(holder.containerView.findViewById<TextView>(R.id.homeOrderListRecycleViewAdapterTvName)!!,data.name)
        TextUtil.tvSetText(holder.containerView.findViewById<TextView>(R.id.homeOrderListRecycleViewAdapterTvOnClickName)!!,data.onClickName)
        // The listener captures the position passed to this bind, so a tap reports the row as it
        // stood when it was last bound.
        holder.containerView.findViewById<CardView>(R.id.homeOrderListRecycleViewAdapterCv)!!.setOnClickListener {
            this.chooseOrder?.invoke(position)
        }
    }

    override fun getItemLayoutId(position: Int) = R.layout.homeorderlistrecycleviewadapter
}
