/*
 * When scrolling settles to idle, picks the attached child whose horizontal centre is closest to
 * the RecyclerView's centre and reports that child's layout position to the single registered
 * listener, if one is set.
 */
package com.android.groupsharetrip.widget

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

class SliderLayoutManager(context: Context?, private val recyclerView: RecyclerView) :
    LinearLayoutManager(context) {

    fun interface OnItemSelectedListener {
        fun onItemSelected(layoutPosition: Int)
    }

    private var callback: OnItemSelectedListener? = null
    fun setCallback(callback: OnItemSelectedListener?) { this.callback = callback }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        when (state) {
            // Child left and right are relative to the RecyclerView, so recyclerView.left is added
            // to compare in the same coordinates as recyclerViewCenterX; e.g. left 100 and right
            // 500 give a centre of 300, and a child spanning 150 to 250 scores 0.
            RecyclerView.SCROLL_STATE_IDLE -> {
                // The child whose centre is nearest recyclerViewCenterX, not a leading child that is
                // partly scrolled off.
                val nearestChild = (0 until recyclerView.childCount).map { recyclerView.getChildAt(it) }
                    .minBy { abs(recyclerView.left + (it.left + it.right) / 2 - recyclerViewCenterX) }
                // 返回此子项在布局中的位置
                val position = recyclerView.getChildLayoutPosition(nearestChild)
                // Fires on each transition to idle, even when the chosen position has not changed.
                callback?.onItemSelected(position)
            }
        }
    }

    /**
     * 获取 recyclerView 中心点的 x 的坐标
     */
    private val recyclerViewCenterX: Int
        get() = (recyclerView.right - recyclerView.left) / 2 + recyclerView.left

}
