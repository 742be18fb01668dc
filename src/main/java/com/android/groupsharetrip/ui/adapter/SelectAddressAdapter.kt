/*
 * Binds address search results into rows showing name, short address and an optional distance
 * label, and reports row taps by position to the listener from setChooseAddressListener. The
 * listener field is read when a tap happens, so it can be set at any time. The distance flag is
 * read during binding, so setShowDistance only affects rows bound after the call; when the flag is
 * false the distance view is not written at all.
 */
package com.android.groupsharetrip.ui.adapter

import android.widget.TextView
import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseListAdapter
import com.android.groupsharetrip.base.BaseListViewHolder
import com.android.groupsharetrip.bean.AddressBean
import com.android.groupsharetrip.util.TextUtil
import java.math.BigDecimal

class SelectAddressAdapter :
    BaseListAdapter<AddressBean.SearchAddressListBean>() {
    private var chooseAddress: ((Int) -> Unit)? = null
    private var isShowDistance = true

    fun setChooseAddressListener(l: (Int) -> Unit) {
        this.chooseAddress = l
    }

    fun setShowDistance(isShowDistance: Boolean) {
        this.isShowDistance = isShowDistance
    }

    override fun onBindData(
        holder: BaseListViewHolder,
        position: Int,
        data: AddressBean.SearchAddressListBean
    ) {

        TextUtil.tvSetText(
            holder.containerView.findViewById<TextView>(R.id.searchAddressRecyclerViewAdapterTvTitle),
            list[position].name
        )
        TextUtil.tvSetText(
            holder.containerView.findViewById<TextView>(R.id.searchAddressRecyclerViewAdapterTvAddress),
            list[position].simpleAddress
        )
        // The lambda keeps the position this row was bound with. With no listener set, a tap does
        // nothing.
        holder.itemView.setOnClickListener {
            chooseAddress?.invoke(position)
        }
            if (isShowDistance) {
                // Example: 1234.567 is divided by 1000 and rounded half-up to two places, giving
                // "1.23km". Exactly 1000 is not above the limit, so it shows as "1000.00m". Zero
                // is detected with compareTo, which ignores scale, so "0.00" also gives an empty
                // label.
                val bigDecimal = BigDecimal(list[position].distance)
                // distances above 1000 m are shown in km, otherwise in m; zero shows nothing
                val str = if (bigDecimal.compareTo(BigDecimal(0))==0){
                    ""
                } else if (list[position].distance > 1000){
                    "${bigDecimal
                        .divide(BigDecimal(1000), 2, BigDecimal.ROUND_HALF_UP)
                        .setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()}km"
                } else {
                    "${bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()}m"
                }
                TextUtil.tvSetText(
                    holder.containerView.findViewById<TextView>(R.id.searchAddressRecyclerViewAdapterTvDistance),
                    str)
            }
    }


    override fun getItemLayoutId(viewType: Int): Int {
        return R.layout.selectaddressrecyclerviewadapter
    }
}
