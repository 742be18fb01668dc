/*
 * Shows rental orders as eight TripChildFragment pages in a ViewPager2, with a tab for each page.
 * initData builds the fragment list, gives it to BaseFragmentAdapter and then links the tab layout
 * to the pager through TabLayoutMediator. Tab titles come from a string array by position.
 * initView moves the title bar below the status bar.
 */
package com.android.groupsharetrip.ui.view

import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseFragmentAdapter
import com.android.groupsharetrip.base.BaseLifeCycleActivity
import com.android.groupsharetrip.ui.viewmodel.MyWalletDetailViewModel
import com.android.groupsharetrip.util.ArrayFragmentUtil
import com.android.groupsharetrip.widget.TitleBarView
import com.android.groupsharetrip.widget.TitleTabStyle
import com.google.android.material.tabs.TabLayoutMediator

import me.jessyan.autosize.utils.ScreenUtils

//租车订单
class CarRentalOrderActivity : BaseLifeCycleActivity<MyWalletDetailViewModel>() {

    /**
     * Filled once by initFragments; the position of each fragment is also its tab position.
     */
    private val fragments = ArrayList<Fragment>()

    override fun getLayoutId(): Int {
        return R.layout.carrentalorderactivity
    }

    private fun initFragments() {
        // Each page is a TripChildFragment given its own first number (1, 8, 2, 3, 4, 5, 6, 7 in
        // that order) and the same second number 2, so reordering these calls reorders the tabs.
        ArrayFragmentUtil.addFragment(
            fragments, TripChildFragment(), 1, 2
        )
        ArrayFragmentUtil.addFragment(
            fragments, TripChildFragment(), 8, 2
        )
        ArrayFragmentUtil.addFragment(
            fragments, TripChildFragment(), 2, 2
        )
        ArrayFragmentUtil.addFragment(
            fragments, TripChildFragment(), 3, 2
        )
        ArrayFragmentUtil.addFragment(
            fragments, TripChildFragment(), 4, 2
        )
        ArrayFragmentUtil.addFragment(
            fragments, TripChildFragment(), 5, 2
        )
        ArrayFragmentUtil.addFragment(
            fragments, TripChildFragment(), 6, 2
        )
        ArrayFragmentUtil.addFragment(
            fragments, TripChildFragment(), 7, 2
        )
    }

    override fun initData() {
        super.initData()
        TitleTabStyle().setTextSize(13f, 13f)
        //viewPager2的架构
        val baseFragmentAdapter = BaseFragmentAdapter(supportFragmentManager, lifecycle)

        initFragments()
        //把获取的fragment添加到adapter里面
        baseFragmentAdapter.setData(fragments)
        //把适配器映射到activity
        findViewById<ViewPager2>(R.id.carRentalOrderActivityViewPage).adapter =
            baseFragmentAdapter
        val tabList = ArrayList<String>()
        // The string array must hold at least eight titles, because tabList is indexed by page
        // position.
        tabList.addAll(resources.getStringArray(R.array.rental_title_list))
        // Keeps one page built on each side of the current one.
        findViewById<ViewPager2>(R.id.carRentalOrderActivityViewPage).offscreenPageLimit = 1
        // The adapter is set before attach, which TabLayoutMediator requires; true makes the tabs
        // rebuild when the adapter's data changes.
        TabLayoutMediator(findViewById(R.id.carRentalOrderActivityTabLayout),
            findViewById(R.id.carRentalOrderActivityViewPage),
            true
        ) { tab, position ->
            tab.setText(tabList[position])

        }.attach()
    }

    override fun initView() {
        super.initView()
        // Top padding equal to the status bar height keeps the title bar content out from under
        // the status bar.
        findViewById<TitleBarView>(R.id.carRentalOrderActivityTitleBarView).setPaddingRelative(
            0, ScreenUtils.getStatusBarHeight(), 0, 0
        )
    }
}
