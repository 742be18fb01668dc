/*
 * Shows trip lists as ViewPager2 pages with a matching TabLayout and lets callers choose the
 * visible page. initData builds the page fragments, attaches the adapter and tab titles, then
 * applies an optional "position" argument. initView registers with EventBus so onMoonEvent can
 * switch pages later, and onDestroyView unregisters it.
 */
package com.android.groupsharetrip.ui.view

import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseFragmentAdapter
import com.android.groupsharetrip.base.BaseLifeCycleFragment
import com.android.groupsharetrip.bean.AllBusBean
import com.android.groupsharetrip.ui.viewmodel.LoginViewModel
import com.android.groupsharetrip.util.ArrayFragmentUtil
import com.android.groupsharetrip.util.EventBusUtil
import com.android.groupsharetrip.widget.TitleBarView
import com.android.groupsharetrip.widget.TitleTabStyle
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import me.jessyan.autosize.utils.ScreenUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TripFragment : BaseLifeCycleFragment<LoginViewModel>() {
    private val fragments = ArrayList<Fragment>()

    /**
     * Calls addFragment seven times with index arguments 1 through 7, each time with a new
     * TripChildFragment.
     */
    private fun initFragments() {
        ArrayFragmentUtil.addFragment(fragments, TripChildFragment(), 1, 1)
        for (i in 2..7) {
            ArrayFragmentUtil.addFragment(fragments, TripChildFragment(), i, 1)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.tripfragment
    }

    override fun initData() {
        super.initData()
        TitleTabStyle().setTextSize(13f, 13f)
        val mAdapter = BaseFragmentAdapter(childFragmentManager, lifecycle)
        initFragments()
        mAdapter.setData(fragments)
        requireView().findViewById<ViewPager2>(R.id.tripFragmentViewPage).adapter = mAdapter
        val titleArray = ArrayList<String>()
        val title = resources.getStringArray(R.array.trip_title_list)
        titleArray.addAll(title)
        // Keeps one page on each side of the current page alive.
        requireView().findViewById<ViewPager2>(R.id.tripFragmentViewPage).offscreenPageLimit = 1
        // The tab count follows the adapter, so trip_title_list needs an entry for every page or
        // titleArray[position] throws.
        TabLayoutMediator(
            requireView().findViewById(R.id.tripFragmentTabLayout),
            requireView().findViewById(R.id.tripFragmentViewPage),
            true
        ) { tab: TabLayout.Tab, position: Int -> tab.text = titleArray[position] }.attach()
        // Jump to the requested page once the pager has been laid out
        arguments?.let {
            // Posting waits until the pager has run its pending layout, and a missing key falls
            // back to page 0.
            requireView().findViewById<ViewPager2>(R.id.tripFragmentViewPage).post {
                requireView().findViewById<ViewPager2>(R.id.tripFragmentViewPage).currentItem =
                    it.getInt("position", 0)
            }
        }
    }

    override fun initView() {
        super.initView()
        EventBusUtil.register(this)
        requireView().findViewById<TitleBarView>(R.id.tripFragmentTitleBarView)
            .setPaddingRelative(0, ScreenUtils.getStatusBarHeight(), 0, 0)
    }

    override fun onDestroyView() {
        // Unregistering here keeps onMoonEvent from calling requireView once the view is gone,
        // which would throw.
        EventBusUtil.unregister(this)
        super.onDestroyView()
    }

    /**
     * POSTING runs the handler on the sender's thread, so events must be posted from the main
     * thread to change the pager. Null beans and types other than 1 are ignored.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    fun onMoonEvent(bean: AllBusBean.TripFragmentBean?) {
        bean?.let {
            if (it.type == 1) {
                requireView().findViewById<ViewPager2>(R.id.tripFragmentViewPage).currentItem =
                    bean.position
            }
        }
    }
}
