/*
 * Shows each search result's name and detailed address. A tap on the row hands its position to a
 * listener supplied by the caller, which then picks the address.
 */
package com.android.groupsharetrip.ui.adapter

import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseListAdapter
import com.android.groupsharetrip.base.BaseListViewHolder
import com.android.groupsharetrip.bean.AddressBean
import com.android.groupsharetrip.util.TextUtil.tvSetText

import kotlinx.android.synthetic.main.searchaddressrecyclerviewadapter.*

class SearchAddressRecyclerViewAdapter : BaseListAdapter<AddressBean.SearchAddressListBean>(){
    // Set through setChooseAddressListener. While it is null, taps on a row are ignored.
    private var chooseAddress:((position:Int)->Unit)?=null
    fun setChooseAddressListener(l:((position:Int)->Unit)){
        chooseAddress=l
    }

    // All rows share one layout.
    override fun getItemLayoutId(position: Int): Int {
        return R.layout.searchaddressrecyclerviewadapter
    }

    override fun onBindData(
        holder: BaseListViewHolder,
        position: Int,
        data: AddressBean.SearchAddressListBean
    ) {
        holder.apply {
            // Reads the row from list by position rather than from the data parameter.
            searchAddressRecyclerViewAdapterTvTitle.tvSetText(list[position].name)
            searchAddressRecyclerViewAdapterTvAddress.tvSetText(list[position].detailedAddress)

            // Only the position is passed to the listener, so the caller has to look the address
            // up in the same list to get the chosen entry.
            searchAddressRecyclerViewAdapterLl.setOnClickListener {
                chooseAddress?.invoke(position)
            }
        }
    }
}
