/*
 * Binds a list of TripPermissionImage entries into rows of the trip_permission_image_item layout.
 * Each row shows the entry's image resource beside its text value.
 */
package com.android.groupsharetrip.ui.adapter

import android.widget.ImageView
import android.widget.TextView
import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseListAdapter
import com.android.groupsharetrip.base.BaseListViewHolder
import com.android.groupsharetrip.constant.enumconfig.TripPermissionImage
import com.android.groupsharetrip.util.TextUtil

class TripPermissionImageRecycleViewAdapter ():BaseListAdapter<TripPermissionImage>(){
    override fun onBindData(holder: BaseListViewHolder, position: Int, data: TripPermissionImage) {
        // The !! asserts that the row layout contains both ids, so a layout missing either view
        // fails with a NullPointerException at bind time.
        holder.containerView.findViewById<ImageView>(R.id.tripPermissionIvImage)!!.setImageResource(
            data.image
        )
        TextUtil.tvSetText(holder.containerView.findViewById<TextView>(R.id.tripPermissionIvContent)!!, data.value)

    }

    override fun getItemLayoutId(viewType: Int): Int {
        return R.layout.trip_permission_image_item
    }
}
