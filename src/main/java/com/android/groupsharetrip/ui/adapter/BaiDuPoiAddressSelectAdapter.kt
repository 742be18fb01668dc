/*
 * Lists Baidu POI search results with a name, an address and a distance in km. The distance is
 * measured from the current location, which is kept in SPHelper as JSON under
 * "currentLocationInfo" and parsed into a BDLocation on each bind. Tapping a row hands its PoiInfo
 * to the listener given to setChooseAddressListener. PlaceViewHolder looks up its three text views
 * once when the row is created.
 */
package com.android.groupsharetrip.ui.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.android.groupsharetrip.R
import com.android.groupsharetrip.util.DistanceCalculator
import com.android.groupsharetrip.util.SPHelper
import com.baidu.location.BDLocation
import com.baidu.mapapi.search.core.PoiInfo
import com.google.gson.Gson

class BaiDuPoiAddressSelectAdapter(private val baiDuPoiSearch: ArrayList<PoiInfo>) :
    RecyclerView.Adapter<BaiDuPoiAddressSelectAdapter.PlaceViewHolder>() {

    /**
     * Stays null until setChooseAddressListener is called, so taps before that do nothing.
     */
    private var chooseAddress: ((PoiInfo) -> Unit)? = null
    /**
     * The distance text is written only while this is true.
     */
    private var isShowDistance = true
    override fun getItemCount(): Int {
        return baiDuPoiSearch.size
    }

    fun setChooseAddressListener(
        chooseAddress: (poiInfo: PoiInfo) -> Unit
    ) {
        this.chooseAddress = chooseAddress

    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: PlaceViewHolder, position: Int) {

        // The saved location is read and parsed on every bind, so each row uses the latest stored
        // value.
        val currentLocationInfo = SPHelper.getString("currentLocationInfo")
        val gson = Gson()
        val currentLocation = gson.fromJson(currentLocationInfo, BDLocation::class.java)

        val bean = baiDuPoiSearch[position]

        holder.textViewName.text = bean.name
        holder.textViewAddress.text = bean.address
        if (isShowDistance) {
            val mSessionInitiatorCoordinateLatitude = currentLocation.latitude
            val mSessionInitiatorCoordinateLongitude = currentLocation.longitude
            // Passes the current latitude and longitude first and the POI's coordinates second.
            val distance: Double =
                DistanceCalculator.calculateDistanceInKilometer(
                    mSessionInitiatorCoordinateLatitude,
                    mSessionInitiatorCoordinateLongitude,
                    bean.location.latitude,
                    bean.location.longitude
                )

            // The value is rounded to one decimal, for example 2.36 becomes "2.4Km"; String.format
            // uses the default locale, so the separator can be a comma.
            holder.textViewKm.text = "${String.format("%.1f", distance)}Km"
        }
        // The listener is set again on each bind, so a recycled row reports the bean it now shows.
        holder.itemView.setOnClickListener {
            chooseAddress?.invoke(bean)
        }
    }

    class PlaceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textViewName: AppCompatTextView =
            itemView.findViewById(R.id.searchAddressRecyclerViewAdapterTvTitle)
        val textViewAddress: AppCompatTextView =
            itemView.findViewById(R.id.searchAddressRecyclerViewAdapterTvAddress)
        val textViewKm: AppCompatTextView =
            itemView.findViewById(R.id.searchAddressRecyclerViewAdapterTvDistance)

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaceViewHolder {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.selectaddressrecyclerviewadapter, parent, false)
        return PlaceViewHolder(view)
    }

}
