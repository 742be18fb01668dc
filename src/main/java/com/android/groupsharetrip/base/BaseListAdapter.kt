/*
 * Keeps its own copy of the items, inflates every row from the layout a subclass picks for the
 * view type into a BaseListViewHolder, and passes each row click first to onItemClick and then to
 * the lambda from setOnItemClickListener. setData replaces the whole contents and redraws every
 * row, so there are no per-item change notifications.
 */
package com.android.groupsharetrip.base

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

/**
 * @description BaseListAdapter
 */
abstract class BaseListAdapter<T> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        val TAG = BaseListAdapter::class.java.simpleName
    }

    open var list: ArrayList<T> = ArrayList()
    private var listener: ((Int) -> Unit)? = null
    private var currentHolder: Int = 0

    public abstract fun getItemLayoutId(viewType: Int): Int
    public open fun initViewHolder(holder: BaseListViewHolder) {
    }

    public open fun onItemClick(holder: BaseListViewHolder, position: Int, data: T) {}
    public abstract fun onBindData(holder: BaseListViewHolder, position: Int, data: T)

    override fun getItemCount(): Int {
        return list.size
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = list[position]
        // The listener captures position and data at bind time, so a row that shifts without being
        // bound again reports its old position and item.
        holder.itemView.setOnClickListener {
            if (holder is BaseListViewHolder) {
                onItemClick(holder, position, data)
            }
            listener?.invoke(position)
        }
        if (holder is BaseListViewHolder) {
            onBindData(holder, position, data)
        }
    }

    /**
     * Every view type gets a plain BaseListViewHolder, so the holder checks in onBindViewHolder
     * always pass for holders made here.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutId = getItemLayoutId(viewType)
        val viewHolder = BaseListViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))
        initViewHolder(viewHolder)
        return viewHolder
    }

    /**
     * Copies the entries into the adapter's own list rather than keeping the caller's; a null
     * argument leaves the adapter empty.
     */
    open fun setData(list: ArrayList<T>?) {
        this.list.clear()
        if (list != null) {
            this.list.addAll(list)
        }
        notifyDataSetChanged()
    }

    open fun setOnItemClickListener(l: (Int) -> Unit) {
        this.listener = l
    }

}
