/*
 * Shows the user's cars in swipeable rows: a picture loaded from a fixed storage base URL plus the
 * bean's imageUrls, the vehicle type, the plate, and an audit state label set by TextUtil. The
 * host registers two optional callbacks, one for delete and one for the rejected-car action, and
 * both receive the row position. Every handler that fires a callback first closes the row's
 * SwipeMenuLayout so the row is not left open. The rejected action fires only for cars whose audit
 * status is exactly "REJECT"; for any other status that tap does nothing.
 */
package com.android.groupsharetrip.ui.adapter

import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView

import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseListAdapter
import com.android.groupsharetrip.base.BaseListViewHolder
import com.android.groupsharetrip.bean.CarListBean
import com.android.groupsharetrip.util.ImageLoadUtil
import com.android.groupsharetrip.util.TextUtil
import com.mcxtzhang.swipemenulib.SwipeMenuLayout

class CarManagerRecycleViewAdapter : BaseListAdapter<CarListBean>() {
    private var deleteCar:((id : Int)->Unit)? = null
    private var rejectCar:((id : Int)->Unit)? = null

    fun setDeleteCarListener(deleteCar:((id : Int)->Unit)){
        this.deleteCar = deleteCar
    }
    fun setRejectCarListener(rejectCar:((id : Int)->Unit)){
        this.rejectCar = rejectCar
    }
    override fun onBindData(holder: BaseListViewHolder, position: Int, data: CarListBean) {
        // The path is appended as is to the base, so imageUrls must already hold the part after
        // the base.
        ImageLoadUtil.loadRectangleDefault(holder.containerView.findViewById(R.id.carManagerRecycleViewAdapterIvCarImg),"https://api.example/storage"+data.imageUrls)
        TextUtil.tvSetText(holder.containerView.findViewById(R.id.carManagerRecycleViewAdapterTvCarName),data.vehicleType)
        TextUtil.tvSetText(holder.containerView.findViewById(R.id.carManagerRecycleViewAdapterTvCarNumber),data.licensePlate)
        // Only an empty string hides the plate icon; any other value, a null included if the field
        // allows one, leaves it visible.
        holder.containerView.findViewById<AppCompatImageView>(R.id.carManagerRecycleViewAdapterIvCarNumber).visibility =
            if (data.licensePlate== "") View.GONE else View.VISIBLE
        TextUtil.tvSetCarState(holder.containerView.findViewById(R.id.carManagerRecycleViewAdapterTvCarState),data.auditStatus)
        holder.containerView.findViewById<LinearLayout>(R.id.carManagerRecycleViewAdapterLlA).setOnClickListener {
            // For any other status the tap is ignored and the swipe menu stays open.
            if (data.auditStatus == "REJECT"){
                holder.containerView.findViewById<SwipeMenuLayout>(R.id.carManagerRecycleViewAdapterSl).quickClose()
                rejectCar?.invoke(position)
            }
        }

        holder.containerView.findViewById<LinearLayout>(R.id.carManagerRecycleViewAdapterLl).setOnClickListener {
            holder.containerView.findViewById<SwipeMenuLayout>(R.id.carManagerRecycleViewAdapterSl).quickClose()
            // Passes the position even though the parameter is named id, so the host must look up
            // the car itself.
            deleteCar?.invoke(position)
        }
    }

    override fun getItemLayoutId(position: Int): Int {
        return R.layout.carmanagerrecycleviewadapter
    }



}
