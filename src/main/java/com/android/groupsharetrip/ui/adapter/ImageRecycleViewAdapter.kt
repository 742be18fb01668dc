/*
 * Shows a list of image paths; each path is appended to the storage base address and loaded as a
 * square image. The view imageRecycleViewAdapterView is hidden in the first item only.
 */
package com.android.groupsharetrip.ui.adapter

import android.widget.ImageView
import android.view.View

import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseListAdapter
import com.android.groupsharetrip.base.BaseListViewHolder
import com.android.groupsharetrip.util.ImageLoadUtil

class ImageRecycleViewAdapter : BaseListAdapter<String>() {

    override fun onBindData(holder: BaseListViewHolder, position: Int, data: String) {
        holder.containerView.findViewById<View>(R.id.imageRecycleViewAdapterView)!!.visibility =
            if (position == 0) View.GONE else View.VISIBLE
        ImageLoadUtil.loadSquareDefault(holder.containerView.findViewById<ImageView>(R.id.imageRecycleViewAdapterIv)!!,
            "https://app.example/storage" + data)
    }

    override fun getItemLayoutId(position: Int): Int {
        return R.layout.imagerecycleviewadapter
    }
}
