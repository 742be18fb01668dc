/*
 * Lists cars to pick from, plus one special entry whose empty id turns it into an "add car" button
 * that opens UploadAuthenticationDataNextActivity. For normal entries the flags are strings:
 * meFlag "true" shows the my-car badge, and selectableFlag "false" shows an overlay view with the
 * already-chosen icon and makes the row ignore taps. Selectable rows show the chosen or unchosen
 * icon from isChoose and report their position through the optional chooseCar callback. Changing
 * the selection is left to the host, which must update isChoose and rebind for the icon to change.
 */
package com.android.groupsharetrip.ui.adapter

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView

import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseListAdapter
import com.android.groupsharetrip.base.BaseListViewHolder
import com.android.groupsharetrip.bean.CarListBean
import com.android.groupsharetrip.ui.view.UploadAuthenticationDataNextActivity
import com.android.groupsharetrip.util.ImageLoadUtil
import com.android.groupsharetrip.util.TextUtil
import com.android.groupsharetrip.util.isBaseContextTo

class ChooseCarRecycleViewAdapter : BaseListAdapter<CarListBean>() {
    private var chooseCar:((type : Int)->Unit)?=null

    fun setChooseCarListener(chooseCar : (type : Int)->Unit){
        this.chooseCar = chooseCar
    }
    override fun onBindData(holder: BaseListViewHolder, position: Int, data: CarListBean) {
        // an empty id marks the "add car" entry
        if (data.id == ""){
            holder.containerView.findViewById<View>(R.id.chooseCarRecycleViewAdapterView).visibility = View.GONE
            holder.containerView.findViewById<LinearLayout>(R.id.chooseCarRecycleViewAdapterLlNpAddCar).visibility = View.GONE
            holder.containerView.findViewById<LinearLayout>(R.id.chooseCarRecycleViewAdapterLlAddCar).visibility = View.VISIBLE
            holder.containerView.findViewById<AppCompatImageView>(R.id.chooseCarRecycleViewAdapterIvBackground).setImageResource(R.drawable.icon_unchoose_car)
            holder.containerView.findViewById<LinearLayout>(R.id.chooseCarRecycleViewAdapterLlAddCar).setOnClickListener {
                // startActivity and withTransition run inside the block given to isBaseContextTo,
                // with this as the receiver.
                holder.itemView.context?.isBaseContextTo {
                    if (data.id == "") {
                        startActivity(Intent(this, UploadAuthenticationDataNextActivity::class.java))
                        withTransition()
                    }
                }
            }
        }else{
            // INVISIBLE rather than GONE keeps the badge's space, so rows line up whether or not
            // the car is the user's.
            holder.containerView.findViewById<RelativeLayout>(R.id.chooseCarRecycleViewAdapterRlMyCar).visibility =
                if (("true")==(data.meFlag)) View.VISIBLE else View.INVISIBLE
            holder.containerView.findViewById<LinearLayout>(R.id.chooseCarRecycleViewAdapterLlNpAddCar).visibility = View.VISIBLE
            holder.containerView.findViewById<LinearLayout>(R.id.chooseCarRecycleViewAdapterLlAddCar).visibility = View.GONE
            // Only the exact string "false" blocks selection; a null or any other value counts as
            // selectable.
            if (("false")==(data.selectableFlag)){
                holder.containerView.findViewById<View>(R.id.chooseCarRecycleViewAdapterView).visibility = View.VISIBLE
                holder.containerView.findViewById<AppCompatImageView>(R.id.chooseCarRecycleViewAdapterIvBackground).setImageResource(R.drawable.icon_be_choose_car)
            }else{
                holder.containerView.findViewById<View>(R.id.chooseCarRecycleViewAdapterView).visibility = View.GONE
                // Example: a selectable car with isChoose true gets icon_choose_car, and with
                // isChoose false it gets icon_unchoose_car.
                holder.containerView.findViewById<AppCompatImageView>(R.id.chooseCarRecycleViewAdapterIvBackground).setImageResource(
                    if (data.isChoose) R.drawable.icon_choose_car else R.drawable.icon_unchoose_car)
            }
            holder.containerView.findViewById<LinearLayout>(R.id.chooseCarRecycleViewAdapterLlNpAddCar).setOnClickListener {
                // This repeats the bind-time test, so a blocked row stays inert even though its
                // overlay is drawn.
                if (!(("false")==(data.selectableFlag))){
                    // Nothing here changes isChoose, so the icon stays as it is until the host
                    // updates the bean and rebinds the row.
                    this.chooseCar?.invoke(position)
                }

            }
            TextUtil.tvSetText(holder.containerView.findViewById(R.id.chooseCarRecycleViewAdapterTvCarNumber),data.licensePlate)
            TextUtil.tvSetText(holder.containerView.findViewById(R.id.chooseCarRecycleViewAdapterTvCarName),data.vehicleType)
            ImageLoadUtil.loadRectangleDefault(holder.containerView.findViewById(R.id.chooseCarRecycleViewAdapterIvCarLogo),
                "https://api.example/storage"+data.imageUrls)

        }

    }

    /**
     * Left empty so that a whole-row tap does nothing here and only the inner layouts' listeners
     * act.
     */
    override fun onItemClick(holder: BaseListViewHolder, position: Int, data: CarListBean) {
    }

    override fun getItemLayoutId(position: Int): Int {
        return R.layout.choosecarrecycleviewadapter
    }
}
