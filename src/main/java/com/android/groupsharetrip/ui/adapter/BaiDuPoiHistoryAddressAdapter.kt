/*
 * Lists saved search-history addresses, each with a name and an address but no distance. Tapping a
 * row hands its SearchAddressListBean to the listener given to setChooseAddressListener. The
 * adapter reuses the search-result row layout and its view ids, and it logs the bound beans under
 * the "HistoryInfo" tag.
 */
package com.android.groupsharetrip.ui.adapter

import android.annotation.SuppressLint
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.android.groupsharetrip.R
import com.android.groupsharetrip.bean.AddressBean
import com.baidu.mapapi.search.core.PoiInfo

class BaiDuPoiHistoryAddressAdapter(private val historyList: ArrayList<AddressBean.SearchAddressListBean>) :
    RecyclerView.Adapter<BaiDuPoiHistoryAddressAdapter.PlaceViewHolder>() {

    /**
     * Stays null until setChooseAddressListener is called, so taps before that do nothing.
     */
    private var chooseAddress: ((AddressBean.SearchAddressListBean) -> Unit)? = null
    private var chooseAddress2: ((PoiInfo) -> Unit)? = null
    private var isShowDistance = true
    override fun getItemCount(): Int {
        return historyList.size
    }

    fun setChooseAddressListener(
        chooseAddress: (poiInfo: AddressBean.SearchAddressListBean) -> Unit
    ) {
        this.chooseAddress = chooseAddress
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: PlaceViewHolder, position: Int) {
        val bean = historyList[position]
        holder.textViewName.text = bean.name
        holder.textViewAddress.text = bean.address
        // The listener is set again on each bind, so a recycled row reports its current bean.
        holder.itemView.setOnClickListener {
            chooseAddress?.invoke(bean)
        }
        Log.i("HistoryInfo", "----> $bean")
    }

    /**
     * Uses only the title and address ids of the shared row layout.
     */
    class PlaceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textViewName: AppCompatTextView =
            itemView.findViewById(R.id.searchAddressRecyclerViewAdapterTvTitle)
        val textViewAddress: AppCompatTextView =
            itemView.findViewById(R.id.searchAddressRecyclerViewAdapterTvAddress)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaceViewHolder {
        // Logs the first history entry each time a new row view is created.
        Log.i("HistoryInfo", "----> ${historyList[0]}")
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.selectaddressrecyclerviewadapter, parent, false)
        return PlaceViewHolder(view)
    }

}
