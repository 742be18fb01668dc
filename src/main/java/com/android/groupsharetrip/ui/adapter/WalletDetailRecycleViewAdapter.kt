/*
 * Binds wallet detail entries into rows whose layout depends on a mode stored with setType. In
 * mode 1 every row is labelled as a trip price and shows its settlement status and trip number. In
 * any other mode each row is labelled as a credit grant or a deduction, chosen by the entry's own
 * type field.
 */
package com.android.groupsharetrip.ui.adapter

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseListAdapter
import com.android.groupsharetrip.base.BaseListViewHolder
import com.android.groupsharetrip.bean.WalletDetailBean
import com.android.groupsharetrip.util.TextUtil

class WalletDetailRecycleViewAdapter : BaseListAdapter<WalletDetailBean.WalletDetailListBean>() {
    /**
     * setType only stores this value and triggers no refresh, so rows already on screen keep their
     * previous layout until they are bound again.
     */
    private var type: Int = 1

    fun setType(type: Int) {
        this.type = type
    }

    override fun onBindData(
        holder: BaseListViewHolder,
        position: Int,
        data: WalletDetailBean.WalletDetailListBean
    ) {
        // This plain view is hidden only at position 0 and shown on every other row; both cases
        // are set because rows are recycled.
        holder.containerView.findViewById<View>(R.id.walletDetailRecycleViewAdapterView)!!.visibility = if (position == 0) View.GONE else View.VISIBLE
        TextUtil.tvSetText(
            holder.containerView.findViewById<TextView>(R.id.walletDetailRecycleViewAdapterTvName)!!,
            if (type == 1){
                R.string.trip_price
            }else{
                // The comparison is null-safe, so an entry with no type is labelled as a
                // deduction.
                if("GRANT" == data.type) {
                    R.string.credits_issued
                }else {
                    R.string.trip_deduct//积分抵扣
                }
            }
        )
        TextUtil.tvSetWalletDetailPrice(holder.containerView.findViewById<TextView>(R.id.walletDetailRecycleViewAdapterTvPrice)!!, type, data)

        TextUtil.tvSetText(
            holder.containerView.findViewById<TextView>(R.id.walletDetailRecycleViewAdapterTvType)!!,
            if ("success" == data.payStatus) R.string.settlementEd else R.string.settlementIng
        )
        holder.containerView.findViewById<AppCompatTextView>(R.id.walletDetailRecycleViewAdapterTvType)!!.visibility =
            if (type == 1) View.VISIBLE else View.GONE

        TextUtil.tvSetTextBefore(
            holder.containerView.findViewById<TextView>(R.id.walletDetailRecycleViewAdapterTvTripNumber)!!,
            data.sn,
            R.string.trip_number_b
        )

        // For example, mode 2 with type GRANT hides the trip number. Mode 2 with any other type,
        // or mode 1 with any type, shows it.
        holder.containerView.findViewById<AppCompatTextView>(R.id.walletDetailRecycleViewAdapterTvTripNumber)!!.visibility =
            if (type == 1 || "GRANT" != data.type)
                View.VISIBLE
            else
                View.GONE

        TextUtil.tvSetText(
            holder.containerView.findViewById<TextView>(R.id.walletDetailRecycleViewAdapterTvTime)!!,
            data.createTime
        )
    }

    override fun getItemLayoutId(viewType: Int): Int {
        return R.layout.walletdetailrecycleviewadapter
    }
}
