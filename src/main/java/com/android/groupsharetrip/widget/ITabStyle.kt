/*
 * Declares a tab styling contract: callbacks when a tab view is selected or unselected, and
 * building or refreshing a TabLayout's tabs from a list of strings.
 */
package com.android.groupsharetrip.widget

import android.view.View
import com.google.android.material.tabs.TabLayout
import java.util.ArrayList

interface ITabStyle {
    fun onSelect(view: View?)
    fun onUnSelect(view: View?)
    fun createTab(tabLayout: TabLayout, tabList: ArrayList<String>)
    fun updateTab(tabLayout: TabLayout, tabList: ArrayList<String>)
}
