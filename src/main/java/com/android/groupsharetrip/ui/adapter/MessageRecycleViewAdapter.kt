/*
 * Binds message rows with a title, content text and creation time, and marks unread messages with
 * a red dot. A row's appearance depends only on the bound MessageBean, so rebinding after readFlag
 * changes updates the dot.
 */
package com.android.groupsharetrip.ui.adapter

import android.view.View
import android.widget.TextView

import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseListAdapter
import com.android.groupsharetrip.base.BaseListViewHolder
import com.android.groupsharetrip.bean.MessageBean
import com.android.groupsharetrip.util.TextUtil
import com.noober.background.view.BLImageView

class MessageRecycleViewAdapter: BaseListAdapter<MessageBean>() {
    private var replaceBankCard: ((position: Int) -> Unit)? = null
    fun setReplaceBankCard(replaceBankCard: (position: Int) -> Unit) {
        this.replaceBankCard = replaceBankCard
    }

    private val logTag = MessageRecycleViewAdapter::class.java.simpleName

    override fun onBindData(holder: BaseListViewHolder, position: Int, data: MessageBean) {
        // The red dot is visible when readFlag is false, and once the message has been read it is
        // gone, leaving no space.
        holder.containerView.findViewById<BLImageView>(R.id.itemMessagePageIvRedPoint)!!.visibility = if (data.readFlag) View.GONE else View.VISIBLE
        TextUtil.tvSetText(holder.containerView.findViewById<TextView>(R.id.itemMessagePageTvTitle)!!, data.title)
        TextUtil.tvSetText(holder.containerView.findViewById<TextView>(R.id.itemMessagePageTvDesc)!!, data.msgContent)
        TextUtil.tvSetText(holder.containerView.findViewById<TextView>(R.id.itemMessagePageTvDate)!!, data.createTime)
    }

    override fun getItemLayoutId(position: Int): Int {
        return R.layout.message_list_item
    }

}
