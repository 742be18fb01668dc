/*
 * A TabLayout that listens to its own selection changes and hands tab creation and selected or
 * unselected styling to the ITabStyle given by setStyle.
 */
package com.android.groupsharetrip.widget

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.tabs.TabLayout

class TripTabLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int
): TabLayout(context, attrs, defStyleAttr), TabLayout.OnTabSelectedListener {

    private lateinit var tabNames: ArrayList<String>

    private var mStyle: ITabStyle? = null

    constructor(context: Context): this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?): this(context, attrs, 0)

    init {
        addOnTabSelectedListener(this)
    }

    /**
     * Call setStyle first: with no style, the existing tabs are still removed but none are
     * created.
     */
    fun setData(tabNames: ArrayList<String>) {
        this.tabNames = tabNames
        removeAllTabs()
        this.mStyle?.createTab(this, tabNames)
    }

    fun notifyData() {
        // Requires an earlier setData; otherwise reading the lateinit tabNames throws
        // UninitializedPropertyAccessException.
        this.setData(tabNames)
    }

    fun notifyData(tabNames: ArrayList<String>) {
        // Only forwards to the style's updateTab; the given list is not stored in tabNames.
        this.mStyle?.updateTab(this, tabNames)
    }

    fun setStyle(style: ITabStyle) {
        mStyle = style
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        this.mStyle?.onSelect(tab?.customView)
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {}

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        this.mStyle?.onUnSelect(tab?.customView)
    }
}
