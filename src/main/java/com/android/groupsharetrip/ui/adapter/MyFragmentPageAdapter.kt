/*
 * Pages the personal menu. Each list item is itself a list of function items, and each page is
 * shown as a three-column grid. Every page's view holder is a bare RecyclerView that is built in
 * code. On each bind, that RecyclerView gets a fresh MyFragmentItemAdapter filled with the page's
 * items, and that adapter handles the cell clicks.
 */
package com.android.groupsharetrip.ui.adapter

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.android.groupsharetrip.constant.enumconfig.MyFunctionItem
import com.android.groupsharetrip.widget.citypicker.adapter.decoration.GridItemDecoration

class MyFragmentPageAdapter :
    ListAdapter<List<MyFunctionItem>, MyFragmentPageAdapter.ViewHolder>(
        DIFFER
    ) {

    companion object {
        /**
         * Both callbacks compare whole page lists with equals. A page whose items change is
         * therefore not the "same item", and DiffUtil treats it as a removal plus an insertion
         * rather than an update.
         */
        private val DIFFER: AsyncDifferConfig<List<MyFunctionItem>> =
            AsyncDifferConfig.Builder<List<MyFunctionItem>>(object :
                DiffUtil.ItemCallback<List<MyFunctionItem>>() {
                override fun areContentsTheSame(
                    oldItem: List<MyFunctionItem>,
                    newItem: List<MyFunctionItem>
                ): Boolean {
                    return oldItem == newItem
                }

                override fun areItemsTheSame(
                    oldItem: List<MyFunctionItem>,
                    newItem: List<MyFunctionItem>
                ): Boolean {
                    return oldItem == newItem
                }
            }).build()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        // Copies the page's items into a new ArrayList before handing them to the inner adapter.
        val pageItems: ArrayList<MyFunctionItem> = ArrayList()
        pageItems.clear()
        pageItems.addAll(item)
        (holder.itemView as RecyclerView).apply {
            // A new inner adapter replaces the old one on every bind, so nothing in the previous
            // adapter carries over to the rebound page.
            adapter = MyFragmentItemAdapter().apply {
                this.setData(pageItems)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The holder's root view is this RecyclerView itself, which is what lets onBindViewHolder
        // cast itemView back to RecyclerView.
        val recyclerView = RecyclerView(parent.context)
        // Lays the cells out vertically in 3 columns. The decoration below also uses 3 columns,
        // with a 38dp gap converted to pixels.
        recyclerView.layoutManager =
            GridLayoutManager(parent.context, 3, GridLayoutManager.VERTICAL, false)
        recyclerView.addItemDecoration(
            GridItemDecoration(
                3,
                com.blankj.utilcode.util.SizeUtils.dp2px(38f)
            )
        )
        // The page grid fills its parent in both width and height.
        recyclerView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        return ViewHolder(recyclerView)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
