/*
 * Shows a paged list of wallet or amount detail records for one month, plus summary totals above
 * the list. The `type` intent extra picks the title, the header block and the adapter mode.
 * `refresh()` resets paging to page 1, then asks the view model for the first page and for the
 * totals. Scrolling to load more only asks for the next page. The list observer merges each page
 * into `arrayList` and moves `pageNum` back by one when a request fails. The month dialog rewrites
 * `year`, `month` and `date`, then calls `refresh()`, so every later request uses the new filter.
 */
package com.android.groupsharetrip.ui.view

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseLifeCycleActivity
import com.android.groupsharetrip.bean.WalletDetailBean
import com.android.groupsharetrip.ui.adapter.WalletDetailRecycleViewAdapter
import com.android.groupsharetrip.ui.viewmodel.MyWalletDetailViewModel
import com.android.groupsharetrip.util.CalculateUtil.priceToString2
import com.android.groupsharetrip.util.TextUtil.setMoreVisibility
import com.android.groupsharetrip.util.TextUtil.tvSetText
import com.android.groupsharetrip.util.TimeUtil
import com.android.groupsharetrip.util.ViewUtil.setLoadMore
import com.android.groupsharetrip.widget.LoadTipsView
import com.android.groupsharetrip.widget.State
import com.android.groupsharetrip.widget.TitleBarView
import com.android.groupsharetrip.widget.dialog.ChooseMonthDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

class MyWalletDetailActivity : BaseLifeCycleActivity<MyWalletDetailViewModel>(),OnRefreshLoadMoreListener,
    View.OnClickListener {

    /**
     * Falls back to 1 when the intent or the extra is absent. A value of 1 shows RlA and the
     * wallet title, 2 shows RlB, and any other value hides both blocks and uses the amount title.
     */
    private val type by lazy {
        this.intent?.getIntExtra("type", 1) ?: 1
    }
    private val pageSize = 10
    private var pageNum = 1
    /**
     * Undoes the `pageNum++` from `onLoadMore` after a failed page, and never goes below 1. For
     * example, a failed load of page 3 returns `pageNum` to 2, so the next load-more asks for page
     * 3 again.
     */
    private fun setPageNum() {
        if (pageNum > 1) {
            pageNum--
        }
    }

    /**
     * This is the only place the totals request is sent. Load-more fetches list pages only. The
     * two view helpers get `null` pages here because no page count is known until the response
     * arrives.
     */
    private fun refresh() {
        pageNum = 1
        findViewById<SmartRefreshLayout>(R.id.myWalletDetailActivityRefresh).setLoadMore(
            pageNum,
            null
        )
        findViewById<AppCompatTextView>(R.id.myWalletDetailActivityTvNoData).setMoreVisibility(
            pageNum,
            null
        )
        // Both requests read the current `date`. That is why `initData` and the month dialog
        // assign `date` before calling `refresh()`.
        getViewModel().getUserWalletDetailMe(pageNum, pageSize, type, date)
        getViewModel().getUserWalletDetailMeCount(date, type)
    }

    /**
     * Holds the rows of every page loaded so far. It is cleared only when a successful page-1
     * response arrives, so a failed refresh leaves the earlier rows on screen.
     */
    private val arrayList = ArrayList<WalletDetailBean.WalletDetailListBean>()

    override fun getLayoutId(): Int {
        return R.layout.mywalletdetailactivity
    }

    private var adapter = WalletDetailRecycleViewAdapter()

    /**
     * `year` and `month` are kept apart so the month dialog can be preset to the current choice.
     * `date` is the two joined by a hyphen, or empty when no month is chosen.
     */
    private var year = ""

    private var month = ""

    private var date = ""

    /**
     * Builds the initial `yyyy-MM` filter from the system time before the first `refresh()`,
     * because `refresh()` sends `date` with each request.
     */
    override fun initData() {
        super.initData()
        val currentTime = TimeUtil.getSystemStamp()
        year = TimeUtil.stampFormatToDate(currentTime.toString(), "yyyy")
        month = TimeUtil.stampFormatToDate(currentTime.toString(), "MM")
        date = "$year-$month"
        findViewById<AppCompatTextView>(R.id.myWalletDetailActivityTvA).tvSetText(date)

        findViewById<TitleBarView>(R.id.myWalletDetailActivityTBV).setTitle(if (type == 1) R.string.wallet_details else R.string.amount_details)
        adapter.setType(type)
        findViewById<RecyclerView>(R.id.myWalletDetailActivityList).adapter = adapter
        // A retry switches the tips view back to LOADING and repeats the full page-1 request.
        findViewById<LoadTipsView>(R.id.myWalletDetailActivityLoad).setRetryListener {
            findViewById<LoadTipsView>(R.id.myWalletDetailActivityLoad).setState(State.LOADING)
            refresh()
        }
        findViewById<RelativeLayout>(R.id.myWalletDetailActivityRlA).visibility = if(type==1) View.VISIBLE else View.GONE
        findViewById<RelativeLayout>(R.id.myWalletDetailActivityRlB).visibility = if(type==2) View.VISIBLE else View.GONE

        refresh()
    }

    override fun initView() {
        super.initView()
        findViewById<LinearLayout>(R.id.myWalletDetailActivityLlA).setOnClickListener(this)
        findViewById<SmartRefreshLayout>(R.id.myWalletDetailActivityRefresh).setOnRefreshLoadMoreListener(
            this
        )
    }

    private val chooseMonthDialog = ChooseMonthDialog()
    /**
     * Each observer only updates views or `arrayList`. Paging state changes only in the list
     * observer, through the clear on page 1 and the rollback through `setPageNum`.
     */
    override fun initViewModel() {
        getViewModel().getUserAmountDetailMeCountData
            .observe(this) {
                if (it != null && it.isSuccess()) {
                    findViewById<AppCompatTextView>(R.id.myWalletDetailActivityTvD).tvSetText("剩余额度 ¥${priceToString2(it.data)}")
                }
            }
        getViewModel().getUserWalletDetailMeCountData
            .observe(this) {
                if (it != null && it.isSuccess()) {
                    it.data?.let { bean ->
                        findViewById<AppCompatTextView>(R.id.myWalletDetailActivityTvB).tvSetText("已结算 ¥${priceToString2(bean.settledAmount)}")
                        findViewById<AppCompatTextView>(R.id.myWalletDetailActivityTvC).tvSetText("待结算 ¥${priceToString2(bean.waitSettlementAmount)}")
                    }
                }
            }
        getViewModel().getUserWalletDetailMeData
            .observe(this) {
                it?.let { state ->
                    if (state.isSuccess()) {
                        // Clearing happens here, after success, and not in `refresh()`. This keeps
                        // old rows visible until new page-1 data actually replaces them.
                        if (pageNum == 1) {
                            arrayList.clear()
                        }
                        state.data?.let {
                            it.records?.let { records -> arrayList.addAll(records) }
                            findViewById<SmartRefreshLayout>(R.id.myWalletDetailActivityRefresh).setLoadMore(
                                pageNum,
                                it.pages
                            )
                            findViewById<AppCompatTextView>(R.id.myWalletDetailActivityTvNoData).setMoreVisibility(
                                pageNum,
                                it.pages
                            )
                        }
                    } else {
                        // A failed state or a null emission rolls the page number back. On page 1
                        // this does nothing.
                        setPageNum()
                    }
                } ?: setPageNum()
                // Runs on every emission, success or failure. The refresh and load-more spinners
                // therefore always stop, and the tips view shows EMPTY whenever no rows have been
                // collected.
                adapter.setData(arrayList)
                findViewById<LoadTipsView>(R.id.myWalletDetailActivityLoad).setState(if (arrayList.size == 0) State.EMPTY else State.SUCCESS)
                findViewById<SmartRefreshLayout>(R.id.myWalletDetailActivityRefresh).finishRefresh()
                findViewById<SmartRefreshLayout>(R.id.myWalletDetailActivityRefresh).finishLoadMore()
            }
    }

    /**
     * The page number is raised before the request is sent. If the request fails, the observer
     * lowers it again.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        pageNum++
        getViewModel().getUserWalletDetailMe(pageNum, pageSize, type, date)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        refresh()
    }

    /**
     * The clicked view is matched against the LlA instance found by id. Each click registers the
     * dialog's init and confirm callbacks again on the same `chooseMonthDialog` instance.
     */
    override fun onClick(v: View?) {
        when (v) {
            findViewById<LinearLayout>(R.id.myWalletDetailActivityLlA) -> {
                chooseMonthDialog.initView {
                    it.setCurrentData(this@MyWalletDetailActivity.year, this@MyWalletDetailActivity.month)
                }
                chooseMonthDialog.setOnSureClickCallback { pickedYear, pickedMonth ->
                    if (pickedYear != null && pickedMonth != null) {
                        year = pickedYear
                        month = pickedMonth
                        date = "$year-$month"
                        findViewById<AppCompatTextView>(R.id.myWalletDetailActivityTvA).tvSetText(date)
                    } else {
                        date = ""
                        findViewById<AppCompatTextView>(R.id.myWalletDetailActivityTvA).tvSetText("全部")
                    }
                    refresh()
                }
                chooseMonthDialog.show(supportFragmentManager)
            }
        }
    }

}
