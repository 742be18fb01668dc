/*
 * Fills each audit-record row from an AuditRecordBean. The title and content texts are built by
 * TextUtil helpers from the node name, the operator name and the reason. The row also shows the
 * approval time, an agree or disagree icon that is hidden for an empty node name, and a bottom
 * view that appears on the last row only.
 */
package com.android.groupsharetrip.ui.adapter

import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseListAdapter
import com.android.groupsharetrip.base.BaseListViewHolder
import com.android.groupsharetrip.bean.AuditRecordBean
import com.android.groupsharetrip.util.TextUtil

class AuditRecordRecycleViewAdapter :
    BaseListAdapter<AuditRecordBean>() {
    override fun onBindData(

        holder: BaseListViewHolder,

        position: Int,

        data: AuditRecordBean
    ) {
        TextUtil.tvSetTextAuditRecordPeopleName(
            holder.containerView.findViewById<TextView>(R.id.auditRecordRecycleViewAdapterTvTitle),
            data.processNodeName , data.actualOperatorName,data.reason)
        TextUtil.tvSetTextAuditRecordReason(
            holder.containerView.findViewById<TextView>(R.id.auditRecordRecycleViewAdapterTvContent),
            data.processNodeName , data.actualOperatorName,data.reason)
        TextUtil.tvSetTextV(holder.containerView.findViewById<TextView>(R.id.auditRecordRecycleViewAdapterTvRecordIngTime),data.approvalTime)
        // An empty processNodeName hides the icon; the visibility is set in both branches because
        // a recycled holder keeps whatever the previous row set.
        if (data.processNodeName == ""){
            holder.containerView.findViewById<AppCompatImageView>(R.id.auditRecordRecycleViewAdapterIv).visibility = View.GONE
        }else{
            holder.containerView.findViewById<AppCompatImageView>(R.id.auditRecordRecycleViewAdapterIv).visibility = View.VISIBLE
        }
        // The value is compared with the string "true"; any other value shows the disagree icon.
        if (data.isConsent == "true"){
            holder.containerView.findViewById<AppCompatImageView>(R.id.auditRecordRecycleViewAdapterIv).setImageResource(R.drawable.icon_audit_record_agree)
        }else{
            holder.containerView.findViewById<AppCompatImageView>(R.id.auditRecordRecycleViewAdapterIv).setImageResource(R.drawable.icon_audit_record_disagree)
        }
        // With three records, position 2 shows the view and positions 0 and 1 hide it.
        if (list.size - 1 == position ){
            holder.containerView.findViewById<View>(R.id.auditRecordRecycleViewAdapterView).visibility = View.VISIBLE
        }else{
            holder.containerView.findViewById<View>(R.id.auditRecordRecycleViewAdapterView).visibility = View.GONE
        }
    }


    /**
     * Every position uses the same row layout.
     */
    override fun getItemLayoutId(position: Int): Int = R.layout.auditrecordrecycleviewadapter
}
