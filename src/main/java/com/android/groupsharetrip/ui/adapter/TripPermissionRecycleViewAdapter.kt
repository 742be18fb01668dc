/*
 * Binds permission rows, each with a title, a description and an action button, and reports button
 * taps to a caller-supplied listener by the item's name. The when block then sets up the button
 * for each item: one item hides it, the battery optimisation item styles it from the live power
 * manager state, and the rest show it plainly. The exemption state is read again on every bind, so
 * rebinding a row picks up a change the user made in system settings.
 */
package com.android.groupsharetrip.ui.adapter

import android.os.Build
import android.view.View
import android.widget.TextView
import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseListAdapter
import com.android.groupsharetrip.base.BaseListViewHolder
import com.android.groupsharetrip.constant.enumconfig.TripPermissionItem
import com.android.groupsharetrip.util.PowerManagerUtil
import com.android.groupsharetrip.util.TextUtil
import com.noober.background.drawable.DrawableCreator
import com.noober.background.view.BLTextView
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.SizeUtils

class TripPermissionRecycleViewAdapter : BaseListAdapter<TripPermissionItem>() {

    /**
     * This stays null until setPermissionListener is called, and the safe call below turns taps
     * made before then into no-ops.
     */
    private var setPermission: ((String) -> Unit)? = null

    fun setPermissionListener(l: ((String) -> Unit)) {
        this.setPermission = l
    }

    override fun onBindData(holder: BaseListViewHolder, position: Int, data: TripPermissionItem) {
        TextUtil.tvSetText(holder.containerView.findViewById<TextView>(R.id.tripPermissionTitle)!!, data.title)
        TextUtil.tvSetText(holder.containerView.findViewById<TextView>(R.id.tripPermissionTvDesc)!!, data.desc)
        // A new click listener is set on every bind and replaces the one left by the row's
        // previous item, so a recycled button reports the name of the item it now shows.
        holder.containerView.findViewById<BLTextView>(R.id.tripPermissionTvBtn)!!.setOnClickListener { setPermission?.invoke(data.name) }
        when (data.name) {
            TripPermissionItem.POWER_SAVE_MODE.name -> {
                // Only this branch hides the button. The other branches make it visible again
                // because views are recycled between rows.
                holder.containerView.findViewById<BLTextView>(R.id.tripPermissionTvBtn)!!.setVisibility(View.INVISIBLE)
            }

            TripPermissionItem.BATTERY_OPTIMIZATIONS.name -> {
                // Below API level M this branch sets nothing on the button, so the button keeps
                // the visibility, background, colour and text it had from its last bind.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    holder.containerView.findViewById<BLTextView>(R.id.tripPermissionTvBtn)!!.setVisibility(View.VISIBLE)
                    // When the app is already exempt, the button becomes a flat status label with
                    // a transparent fill, primary-colour text, the 12sp size and the first label.
                    // Otherwise it is a filled primary button with white 10sp text and the second
                    // label.
                    val isSetting = PowerManagerUtil.getInstance()
                        .isIgnoringBatteryOptimizations()
                    holder.containerView.findViewById<TextView>(R.id.tripPermissionTvBtn)!!
                        .setBackground(
                            DrawableCreator.Builder()
                                .setCornersRadius(SizeUtils.dp2px(10f).toFloat())
                                .setSolidColor(ColorUtils.getColor(if (isSetting) R.color.transparent else R.color.colorPrimary))
                                .build()
                        )
                    TextUtil.tvSetTextColor(
                        holder.containerView.findViewById<TextView>(R.id.tripPermissionTvBtn)!!,
                        if (isSetting) R.color.colorPrimary else R.color.colorWhite
                    )
                    TextUtil.tvSetText(
                        holder.containerView.findViewById<TextView>(R.id.tripPermissionTvBtn)!!,
                        if (isSetting) "已设置" else "快速设置"
                    )
                    TextUtil.tvSetTextSize(
                        holder.containerView.findViewById<TextView>(R.id.tripPermissionTvBtn)!!,
                        if (isSetting) R.dimen.sp_font_12 else R.dimen.sp_font_10
                    )
                }
            }

            else -> {
                holder.containerView.findViewById<BLTextView>(R.id.tripPermissionTvBtn)!!.visibility = View.VISIBLE
            }
        }

    }
    override fun getItemLayoutId(viewType: Int): Int {
        return R.layout.trip_permission_item
    }
}
