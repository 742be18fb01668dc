package com.android.groupsharetrip.widget

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class SliderLayoutManager(context: Context?, private val recyclerView: RecyclerView) :
    LinearLayoutManager(context) {

    fun interface OnItemSelectedListener {
        fun onItemSelected(layoutPosition: Int)
    }

    private var callback: OnItemSelectedListener? = null
    fun setCallback(callback: OnItemSelectedListener?) { this.callback = callback }

    /**
     * Reports a position only when scrolling settles to idle, not during drag or fling.
     */
    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        when (state) {
            RecyclerView.SCROLL_STATE_IDLE -> {
                // Takes the first attached child, which may be partly scrolled off, not the child
                // nearest recyclerViewCenterX.
                val c = recyclerView.getChildAt(0) // getChildAt(0)为当前视图中第一个元素
                // 返回此子项在布局中的位置
                val position = recyclerView.getChildLayoutPosition(c)
                callback?.onItemSelected(position) // 回调当前视图中第一个元素的位置
            }
        }
    }

    /**
     * 获取 recyclerView 中心点的 x 的坐标
     */
    private val recyclerViewCenterX: Int
        get() = (recyclerView.right - recyclerView.left) / 2 + recyclerView.left

}
