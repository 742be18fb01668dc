/*
 * Shows two `TripChildFragment` pages in a `ViewPager2` linked to a `TabLayout`, with tab titles
 * taken from the `trip_title_list_b` string array. The pages differ only in the numbers passed to
 * `ArrayFragmentUtil.addFragment`. Everything is built in `initData`: fragments first, then the
 * adapter, then the mediator that names each tab.
 */
package com.android.groupsharetrip.ui.view

import androidx.fragment.app.Fragment
import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseFragmentAdapter
import com.android.groupsharetrip.base.BaseLifeCycleActivity
import com.android.groupsharetrip.ui.viewmodel.MyWalletDetailViewModel
import com.android.groupsharetrip.util.ArrayFragmentUtil
import com.android.groupsharetrip.widget.TitleTabStyle
import com.google.android.material.tabs.TabLayoutMediator
import kotlinx.android.synthetic.main.myauditactivity.*

class MyAuditActivity: BaseLifeCycleActivity<MyWalletDetailViewModel>(){

    private val fragments = ArrayList<Fragment>()


    private fun initFragments(){
        ArrayFragmentUtil.addFragment(fragments, TripChildFragment(), 2, 3)
        ArrayFragmentUtil.addFragment(fragments, TripChildFragment(), 3, 3)
    }

    override fun initData() {
        super.initData()
        val titleTabStyle = TitleTabStyle()
        titleTabStyle.setTextSize(13.0f, 13.0f)
        val adapter = BaseFragmentAdapter(supportFragmentManager, lifecycle)
        // The fragments must be in the list before `setData`, so the adapter sees both pages.
        this.initFragments()
        adapter.setData(fragments)
        myAuditActivityViewPage.adapter = adapter
        val list = ArrayList<String>()
        val titles = resources.getStringArray(R.array.trip_title_list_b)
        list.addAll(titles)
        // With two pages, a limit of 1 keeps the neighbouring page alive, so neither child
        // fragment is destroyed when the user switches tabs.
        myAuditActivityViewPage.offscreenPageLimit = 1
        // Tab i gets `list[i]`, so the string array needs at least as many entries as there are
        // fragments; `autoRefresh` set to true rebuilds the tabs if the adapter's data changes.
        TabLayoutMediator(myAuditActivityTabLayout, myAuditActivityViewPage, true)
        { tab, i ->
            tab.text = list[i]
        }.attach()
    }

    override fun getLayoutId(): Int {
        return R.layout.myauditactivity
    }

}
