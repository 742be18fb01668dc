/*
 * Binds each picture entry of a list into an item view and tells the host which position was
 * tapped. For an entry with a non-empty imgPath, that path is loaded directly as a file or
 * address. Otherwise imgUrl is appended to the storage base address and loaded as a square image.
 * The host registers setDeleteDataListener to receive the tapped position.
 */
package com.android.groupsharetrip.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView

import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseListAdapter
import com.android.groupsharetrip.base.BaseListViewHolder
import com.android.groupsharetrip.bean.PictureBean
import com.android.groupsharetrip.util.ImageLoadUtil

class ChoosePictureRecyclerViewAdapter : BaseListAdapter<PictureBean>() {
    private var deleteData: ((position: Int) -> Unit)? = null

    fun setDeleteDataListener(deleteData: (position: Int) -> Unit) {
        this.deleteData = deleteData
    }

    override fun onBindData(holder: BaseListViewHolder, position: Int, bean: PictureBean) {
        holder.containerView.findViewById<View>(R.id.choosePictureRecyclerViewAdapterView)!!.visibility =
            if (position == 0) View.GONE else View.VISIBLE
        if (bean != null){
            if (bean.imgPath != ""){
                ImageLoadUtil.loadFileOrUrlDefault(holder.containerView.findViewById<ImageView>(R.id.choosePictureRecyclerViewAdapterIv)!!,bean.imgPath)
            }else{
                // Example: an imgUrl of /a.jpg is loaded from the storage base address followed by
                // /a.jpg.
                ImageLoadUtil.loadSquareDefault(holder.containerView.findViewById<ImageView>(R.id.choosePictureRecyclerViewAdapterIv)!!,"https://app.example/storage" + bean.imgUrl)
            }
            holder.containerView.findViewById<AppCompatImageView>(R.id.choosePictureRecyclerViewAdapterIvDelete)!!.visibility = View.VISIBLE
        }else{
            holder.containerView.findViewById<AppCompatImageView>(R.id.choosePictureRecyclerViewAdapterIvDelete)!!.visibility = View.INVISIBLE
            ImageLoadUtil.loadRectangleDefault(holder.containerView.findViewById<ImageView>(R.id.choosePictureRecyclerViewAdapterIv)!!,R.drawable.icon_camera_d)
        }
        // Captures the position given to this bind call; a tap does nothing while no delete
        // listener is set.
        holder.containerView.findViewById<LinearLayout>(R.id.choosePictureRecyclerViewAdapterLl)!!.setOnClickListener {
            this.deleteData?.invoke(position)
        }
    }

    override fun getItemLayoutId(position: Int): Int {
        return R.layout.choosepicturerecycleviewadapter
    }
}
