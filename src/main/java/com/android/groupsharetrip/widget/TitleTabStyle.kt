/*
 * Styles a TabLayout whose tabs use the tab_follow_tab custom view. createTab adds one tab per
 * name and marks the first as selected, while onSelect and onUnSelect switch a tab's tabNameTv
 * between the selected colour and size and the unselected ones. Sizes are run through getDp and
 * applied as pixels.
 */
package com.android.groupsharetrip.widget

import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat.getColor
import com.android.groupsharetrip.R
import com.android.groupsharetrip.util.getDp
import com.google.android.material.tabs.TabLayout

class TitleTabStyle: ITabStyle {

    /**
     * Selected and unselected text sizes before getDp; setTextSize replaces both, and the new
     * values reach only tabs styled afterwards by createTab, onSelect or onUnSelect.
     */
    private var selectTextSize = 20f

    private var unSelectTextSize = 18f

    override fun createTab(parent: TabLayout, tabName: ArrayList<String>) {
        tabName.forEachIndexed { index, s ->
            val tab = parent.newTab()
            val view = View.inflate(parent.context, R.layout.tab_follow_tab, null)
            tab.setCustomView(view)
            view.findViewById<AppCompatTextView>(R.id.tabNameTv).apply {
                text = s
                // The first tab is styled as selected here and added as selected below, so its
                // starting look matches what onSelect applies.
                if (0 == index) {
                    setTextColor(getColor(parent.context, R.color.colorFF8624))
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, selectTextSize.getDp())
                } else {
                    setTextColor(getColor(parent.context, R.color.color666666))
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, unSelectTextSize.getDp())
                }
            }
            parent.addTab(tab, 0 == index)
        }
    }

    override fun onSelect(view: View?) {
        view?.let {
            it.findViewById<TextView>(R.id.tabNameTv)?.let { f->
                f.setTextColor(getColor(f.context, R.color.colorFF8624))
                f.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectTextSize.getDp())
            }
        }
    }

    override fun onUnSelect(view: View?) {
        view?.let {
            it.findViewById<TextView>(R.id.tabNameTv)?.let { f->
                f.setTextColor(getColor(f.context, R.color.color666666))
                f.setTextSize(TypedValue.COMPLEX_UNIT_PX, unSelectTextSize.getDp())
            }
        }
    }

    override fun updateTab(parent: TabLayout, tabName: ArrayList<String>) {
    }

    fun setTextSize(selectTextSize: Float, unSelectTextSize: Float) {
        this.selectTextSize = selectTextSize
        this.unSelectTextSize = unSelectTextSize
    }
}
