/*
 * Binds each trip row of a RecyclerView list and routes its taps. Row text, status colour and
 * button visibility come from the row bean together with the constructor's tripType and the
 * settable type. A row tap, and some button taps, hand the bean to the next screen through a
 * sticky EventBus post made just before startActivity. Cancel and start confirmations share one
 * TextHintDialog and then call the host's cancelOrder or startOrder callback with the row id.
 * Those callbacks must be set before a user confirms, or confirming does nothing.
 */
package com.android.groupsharetrip.ui.adapter

import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseListAdapter
import com.android.groupsharetrip.base.BaseListViewHolder
import com.android.groupsharetrip.bean.TripListBean
import com.android.groupsharetrip.constant.enumconfig.TripAuditStatus
import com.android.groupsharetrip.constant.enumconfig.TripStatus
import com.android.groupsharetrip.ui.view.AuditActivity
import com.android.groupsharetrip.ui.view.AuditPayActivity
import com.android.groupsharetrip.ui.view.TripDetailActivity
import com.android.groupsharetrip.ui.view.TripPayActivity
import com.android.groupsharetrip.util.EventBusUtil
import com.android.groupsharetrip.util.TextUtil
import com.android.groupsharetrip.util.isBaseContextTo
import com.android.groupsharetrip.widget.dialog.TextHintDialog
import com.noober.background.view.BLTextView

/**
 * tripType is fixed for the adapter's life and picks the row variant: 1 can show cancel, start or
 * pay buttons, 3 shows the user name and the audit button, and 2 hides the card source label.
 */
class TripListRecycleViewAdapter(private val tripType: Int) :
    BaseListAdapter<TripListBean.TripListChildBean>() {

    private val simpleClassName = TripListRecycleViewAdapter::class.java.simpleName

    /**
     * Called with the row id after the user confirms cancel in the dialog; while it is null,
     * confirming has no effect.
     */
    private var cancelOrder: ((id:String?)->Unit)? = null
    private var closeClick: (() -> Unit)? = null
    /**
     * Called with the row id after the user confirms start; while it is null, confirming has no
     * effect.
     */
    private var startOrder: ((id:String?)->Unit)? = null

    fun setStartOrderListener(l: (id:String?)->Unit) {
        startOrder = l
    }

    fun setCancelOrderListener(l: (id:String?)->Unit) {
        cancelOrder = l
    }

    /**
     * Defaults to 1 and is read only in the tripType 3 branches, where the audit button needs type
     * == 2. A change shows only on rows bound after it.
     */
    private var type = 1
    fun setType(type:Int) {
        this.type = type
    }

    override fun getItemLayoutId(position: Int): Int {
        return R.layout.trip_list_item
    }

    override fun onItemClick(
        holder: BaseListViewHolder,
        position: Int,
        data: TripListBean.TripListChildBean
    ) {
        // Inside the block, this is the receiver supplied by isBaseContextTo, which provides
        // startActivity and withTransition. If the context is null, nothing opens.
        holder.itemView.context?.isBaseContextTo {
            TripDetailActivity::class.java.let {
                val intent = Intent(this, TripDetailActivity::class.java)
                intent.putExtra("status",data.auditStatus)
                // isShowPrice is set on the row's own bean before the sticky post, because the
                // detail screen receives this same object and reads the flag from it. It is true
                // only for an approved trip whose status is finish or settlement.
                data.isShowPrice = data.auditStatus == "pass" && (data.status == "finish" || data.status == "settlement")
                // Posted sticky before the activity starts, so the detail screen can read the bean
                // once it is created.
                EventBusUtil.postSticky(data)
                startActivity(intent)
                this.withTransition()
            }
        }
    }

    /**
     * A single dialog serves every row and both buttons. Each click sets its content and sure
     * listener again right before show, so the confirm action always matches the row and button
     * last tapped.
     */
    private val textHintDialog: TextHintDialog = TextHintDialog()

    override fun onBindData(
        holder: BaseListViewHolder,
        position: Int,
        data: TripListBean.TripListChildBean
    ) {
        holder.containerView.findViewById<TextView>(R.id.tripListRecycleViewAdapterTvUserName).let {
            TextUtil.tvSetText(it, data.rentName)
        }

        holder.containerView.findViewById<TextView>(R.id.tripListRecycleViewAdapterTvWayClockIn)
            .let {
                TextUtil.tvSetTextWayClockIn(it, data.type)
            }

        holder.containerView.findViewById<TextView>(R.id.tripListRecycleViewAdapterTvTimeClockIn)
            .let {
                // The clock-in time falls back to createTime when actualStartTime is null or
                // empty.
                val s = if (data.actualStartTime.isNullOrEmpty()) {
                    data.createTime
                }else{
                    data.actualStartTime
                }
                TextUtil.tvSetText(it,s)
            }

        holder.containerView.findViewById<TextView>(R.id.tripListRecycleViewAdapterTvStartAddress)
            .let {
                TextUtil.tvSetTextTripAddress(it, data.startName)
            }

        holder.containerView.findViewById<TextView>(R.id.tripListRecycleViewAdapterTvEndAddress)
            .let {
                TextUtil.tvSetTextTripAddress(it, data.endName)
            }

        holder.containerView.findViewById<TextView>(R.id.tripListRecycleViewAdapterTvOrderState)
            .let {
                TextUtil.tvSetTextTripOrderState(it, data.auditStatus,data.status)
            }

        holder.containerView.findViewById<View>(R.id.tripListItemViewStatus).let {
            TextUtil.setBgTripOrderState(it, data.auditStatus,data.status)
        }

        holder.containerView.findViewById<TextView>(R.id.tripListRecycleViewAdapterTvTypeName)
            .let {
                TextUtil.tvSetTextTripCardSource(it, data.rentFlag, tripType)
            }
        // The label is hidden for tripType 2. The null check below then hides it for any tripType
        // when rentFlag is null, so the first assignment alone does not decide visibility.
        holder.containerView.findViewById<AppCompatTextView>(R.id.tripListRecycleViewAdapterTvTypeName).visibility = if (tripType == 2) View.GONE else View.VISIBLE
        if (null == data.rentFlag) {
            holder.containerView.findViewById<AppCompatTextView>(R.id.tripListRecycleViewAdapterTvTypeName).visibility =  View.GONE
        }

        // The user name and its icon are shown only for tripType 3.
        holder.containerView.findViewById<AppCompatImageView>(R.id.tripListItemIvUserName).visibility = if (tripType != 3) View.GONE else View.VISIBLE
        holder.containerView.findViewById<AppCompatTextView>(R.id.tripListRecycleViewAdapterTvUserName).visibility = if (tripType != 3) View.GONE else View.VISIBLE


        // Rows are recycled, so every branch sets the visibility of both buttons and no state is
        // left over from an earlier row. Example for tripType 1: pass with to_start shows cancel
        // and start, pass with start shows only cancel, and pass with finish shows only start,
        // relabelled as pay.
        holder.containerView.findViewById<BLTextView>(R.id.tripListRecycleViewAdapterBtnCancel).let { cancel ->
            holder.containerView.findViewById<BLTextView>(R.id.tripListRecycleViewAdapterBtnStart).let {start ->
                if (tripType == 1) {
                    if (TripAuditStatus.pass.name == data.auditStatus && (TripStatus.start.name == data.status || TripStatus.to_start
                            .name == data.status)) {
                        TextUtil.tvSetText(cancel, R.string.cancel)
                        cancel.visibility = View.VISIBLE
                        TextUtil.tvSetText(start, R.string.start)
                        start.visibility = if(TripStatus.to_start.name == data.status) { View.VISIBLE } else { View.GONE }
                    } else if (TripAuditStatus.pass.name == data.auditStatus && TripStatus.finish.name == data.status) {
                        TextUtil.tvSetText(start, R.string.pay)
                        start.visibility = View.VISIBLE
                        cancel.visibility = View.GONE
                    } else {
                        cancel.visibility = View.GONE
                        start.visibility = View.GONE
                    }
                } else if (tripType == 3) {
                    // Because of the ||, a row whose status is settlement_be_approved gets the
                    // audit button even if its auditStatus is not to_audit. Either way the button
                    // needs type == 2.
                    if ((TripAuditStatus.to_audit.name == data.auditStatus || TripStatus.settlement_be_approved.name == data.status) && type == 2) {
                        TextUtil.tvSetText(start, R.string.audit)
                        start.visibility = View.VISIBLE
                        cancel.visibility = View.GONE
                    } else {
                        cancel.visibility = View.GONE
                        start.visibility = View.GONE
                    }
                } else {
                    cancel.visibility = View.GONE
                    start.visibility = View.GONE
                }

                // Listeners are set again on every bind, so each click uses the data of the row
                // currently shown in this holder.
                cancel.setOnClickListener { _ ->
                    holder.itemView.context?.isBaseContextTo {
                        textHintDialog.initView {
                            setContent(null, R.string.can_you_cancel_trip)
                        }
                        textHintDialog.setSureClickListener {
                            cancelOrder?.invoke(data.id)
                        }
                        textHintDialog.show(this.supportFragmentManager)
                    }
                }

                // The click checks the same conditions as the bind code to choose its action. For
                // tripType 1, pass with finish opens the pay screen, and any other visible start
                // asks for confirmation and then calls startOrder. For tripType 3,
                // settlement_be_approved opens AuditPayActivity, and any other state opens
                // AuditActivity.
                start.setOnClickListener {
                    holder.itemView.context?.isBaseContextTo {
                        if (tripType == 1) {
                            if (TripAuditStatus.pass.name == data.auditStatus && TripStatus.finish.name == data.status) {
                                TripPayActivity::class.java.let {
                                    val intent = Intent(this,TripPayActivity::class.java)
                                    // The pay screen gets only the id, under the key "Id". The
                                    // audit screens below get the whole bean through the sticky
                                    // post.
                                    intent.putExtra("Id",data.id)
                                    startActivity(intent)
                                    this.withTransition()
                                }
                            } else {
                                textHintDialog.initView {
                                    setContent(null, R.string.can_you_start_trip)
                                }
                                textHintDialog.setSureClickListener {
                                    startOrder?.invoke(data.id)
                                }
                                textHintDialog.show(this.supportFragmentManager)
                            }

                        } else if (tripType == 3) {
                            if (TripStatus.settlement_be_approved.name == data.status) {
                                AuditPayActivity::class.java.let {
                                    val intent = Intent(this, AuditPayActivity::class.java)
                                    EventBusUtil.postSticky(data)
                                    startActivity(intent)
                                    this.withTransition()
                                }
                            } else {
                                AuditActivity::class.java.let {
                                    val intent = Intent(this, AuditActivity::class.java)
                                    EventBusUtil.postSticky(data)
                                    startActivity(intent)
                                    this.withTransition()
                                }
                            }

                        }
                    }
                }
            }
        }


    }
}
