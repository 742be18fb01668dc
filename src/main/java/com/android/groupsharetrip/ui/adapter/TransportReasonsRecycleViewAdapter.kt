/*
 * Renders transport reasons as rows, each with a name and an icon showing whether the item's
 * isChoose flag is set. Row taps are reported by position to the listener from
 * setChooseReasonListener. This adapter only reads isChoose and never changes it, so the icon
 * updates only when rows are bound again after the flag changes.
 */
package com.android.groupsharetrip.ui.adapter

import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseListAdapter
import com.android.groupsharetrip.base.BaseListViewHolder
import com.android.groupsharetrip.bean.TransportReasonBean
import com.android.groupsharetrip.util.TextUtil

class TransportReasonsRecycleViewAdapter : BaseListAdapter<TransportReasonBean>() {
    private var chooseReason: ((Int) -> Unit)? = null

    fun setChooseReasonListener(l: (Int) -> Unit) {
        this.chooseReason = l
    }

    override fun onBindData(
        holder: BaseListViewHolder,
        position: Int,
        data: TransportReasonBean
    ) {
        TextUtil.tvSetText(holder.containerView.findViewById(R.id.transportReasonsRecycleViewAdapterTv), data.name)
        holder.containerView.findViewById<AppCompatImageView>(R.id.transportReasonsRecycleViewAdapterIv).setImageResource(
            if (data.isChoose) R.drawable.icon_use_car_apply_choose else R.drawable.icon_use_car_apply_unchoose
        )
        // The click target is the row's LinearLayout, and the lambda passes the position this row
        // was bound with. With no listener set, the tap is ignored.
        holder.containerView.findViewById<LinearLayout>(R.id.transportReasonsRecycleViewAdapterLl).setOnClickListener {
            chooseReason?.invoke(position)
        }
    }

    override fun getItemLayoutId(viewType: Int): Int {
        return R.layout.transportreasonsrecycleviewadapter
    }
}
