/*
 * Wraps an inflated row as containerView for synthetic view lookups and resolves color and string
 * resources through the row view's context.
 */
package com.android.groupsharetrip.base

import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer

/**
 * @description BaseListViewHolder
 */
class BaseListViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

    fun getColor(resId: Int): Int {
        return ContextCompat.getColor(itemView.context, resId)
    }

    fun getString(resId: Int): String {
        return itemView.context.getString(resId)
    }
}
