package com.android.groupsharetrip.base

import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * @description BaseListViewHolder
 */
class BaseListViewHolder(val containerView: View) : RecyclerView.ViewHolder(containerView) {

    /**
     * Resources are resolved through the item view's context, so the holder needs no separate
     * Context.
     */
    fun getColor(resId: Int): Int {
        return ContextCompat.getColor(itemView.context, resId)
    }

    fun getString(resId: Int): String {
        return itemView.context.getString(resId)
    }
}
