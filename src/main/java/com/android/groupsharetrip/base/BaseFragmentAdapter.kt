/*
 * Feeds a ViewPager2 from a list of ready-made fragments. createFragment hands back the stored
 * instance for a position, and setData replaces the whole list and refreshes the pager.
 */
package com.android.groupsharetrip.base

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.lifecycle.Lifecycle
import java.util.ArrayList

class BaseFragmentAdapter(fragmentManager: FragmentManager, lifeCycle: Lifecycle):
    FragmentStateAdapter(fragmentManager, lifeCycle) {

    private val mFragments = arrayListOf<Fragment>()

    /**
     * Returns the stored fragment itself rather than building a new one.
     */
    override fun createFragment(position: Int): Fragment = mFragments[position]

    override fun getItemCount(): Int {
        return mFragments.size
    }

    // Each page's id is its fragment's, so a new list's fragments are not taken for the old ones.
    override fun getItemId(position: Int): Long = mFragments[position].hashCode().toLong()

    override fun containsItem(itemId: Long): Boolean = mFragments.any { it.hashCode().toLong() == itemId }

    fun setData(fragments: ArrayList<Fragment>) {
        mFragments.clear()
        mFragments.addAll(fragments)
        // The elements are copied into the adapter's own list, so later changes to the caller's
        // list have no effect until setData runs again.
        notifyDataSetChanged()
    }
}
