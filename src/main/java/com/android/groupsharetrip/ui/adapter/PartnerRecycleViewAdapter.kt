/*
 * Lists partners by name and username, each with a check box. Choices are recorded by row position
 * in checkedPositions, which callers read to find the selected partners.
 */
package com.android.groupsharetrip.ui.adapter

import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseListAdapter
import com.android.groupsharetrip.base.BaseListViewHolder
import com.android.groupsharetrip.bean.PartnerBean

import kotlinx.android.synthetic.main.item_travel_partner_add.*

class PartnerRecycleViewAdapter : BaseListAdapter<PartnerBean>() {
    /** Positions of the checked partners: a row's check box is reused for other partners as the list scrolls. */
    val checkedPositions = HashSet<Int>()

    override fun getItemLayoutId(position: Int): Int {
        return R.layout.item_travel_partner_add
    }

    override fun onBindData(holder: BaseListViewHolder, position: Int, data: PartnerBean) {
        holder.apply {
            itemPartnerNameTextView.text=data.name
            itemPartnerPhoneNumberTextView.text=data.username
            // The old listener is detached first, because a recycled check box still holds the
            // previous row's listener. Setting isChecked with that listener in place would add or
            // remove the wrong position.
            checkbox.setOnCheckedChangeListener(null)
            // The box's state comes from the set alone, so the visible tick always matches the
            // recorded choice.
            checkbox.isChecked = position in checkedPositions
            // The new listener records this bind's position: ticking adds it to the set, and
            // unticking removes it.
            checkbox.setOnCheckedChangeListener { _, isChecked -> if (isChecked) checkedPositions.add(position) else checkedPositions.remove(position) }
        }

    }
}
