/*
 * Shows the user's contracts as a paged list and lets them replace the bank card on a contract.
 * refresh() resets pageNum to 1 and asks the view model for the first page, and onLoadMore raises
 * pageNum before asking. The getContractListData observer then merges the response into arrayList
 * and rolls pageNum back when the response fails. Tapping an eligible row opens MyBankCardActivity
 * for a result, and the card id it returns goes to replaceBankCard, whose success reloads the
 * list. The event bus is registered in initView and unregistered in finish and onDestroy.
 */
package com.android.groupsharetrip.ui.view

import android.app.Activity
import android.content.Intent

import androidx.recyclerview.widget.RecyclerView

import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseLifeCycleActivity
import com.android.groupsharetrip.bean.ContractBean
import com.android.groupsharetrip.constant.Code
import com.android.groupsharetrip.ui.adapter.MyContractRecycleViewAdapter
import com.android.groupsharetrip.ui.viewmodel.MyContractViewModel
import com.android.groupsharetrip.util.EventBusUtil
import com.android.groupsharetrip.util.TextUtil
import com.android.groupsharetrip.util.ViewUtil
import com.android.groupsharetrip.widget.LoadTipsView
import com.android.groupsharetrip.widget.State
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

import java.util.Timer
import java.util.TimerTask

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyContractActivity : BaseLifeCycleActivity<MyContractViewModel>(), OnRefreshLoadMoreListener {
    private val pageSize = 10
    /**
     * This is the 1-based page last requested, not the last page received.
     */
    private var pageNum = 1
    private val arrayList = ArrayList<ContractBean.ContractListBean>()
    private var adapter = MyContractRecycleViewAdapter()
    /**
     * Holds the tapped contract's id from the card picker's start until onActivityResult. It is
     * empty if that contract had no id.
     */
    private var replaceId = ""

    override fun finish() {
        super.finish()
        EventBusUtil.unregister(this)
    }

    /** A screen destroyed without finish (a configuration change) leaves the event bus here. */
    override fun onDestroy() {
        super.onDestroy()
        EventBusUtil.unregister(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.mycontractactivity
    }

    override fun initData() {
        super.initData()
        findViewById<RecyclerView>(R.id.myContractActivityList).adapter = adapter
        // position indexes arrayList, the list handed to the adapter in setData. Rows in any
        // status other than SUCCESS or TERMINATION ignore the tap.
        adapter.setReplaceBankCard { position ->
            if ("SUCCESS" == arrayList[position].status || "TERMINATION" == arrayList[position].status) {
                replaceId = arrayList[position].id ?: ""
                val intent = Intent(this, MyBankCardActivity::class.java)
                intent.putExtra("type", 2)
                intent.putExtra("beaNum", arrayList[position].staffBankAccount ?: "")
                startActivityForResult(intent, Code.REPLACE_BANK_CARD)
                withTransition()
            }
        }
        findViewById<LoadTipsView>(R.id.myContractActivityLoad).setRetryListener {
            findViewById<LoadTipsView>(R.id.myContractActivityLoad).setState(State.LOADING)
            refresh()
        }
        refresh()
    }

    override fun initView() {
        super.initView()
        EventBusUtil.register(this)
        findViewById<SmartRefreshLayout>(R.id.myContractActivityRefresh).setOnRefreshLoadMoreListener(
            this
        )
    }

    override fun initViewModel() {
        // A successful card replacement reloads from page 1 so the changed contract is shown.
        viewModel.replaceBankCardData.observe(this) {
            if (it?.isSuccess == true) {
                refresh()
            }
        }
        viewModel.getContractListData.observe(this) {
            it?.run {
                if (it.isSuccess) {
                    // Only a first page replaces the list, and later pages append. For example,
                    // two successful pages of 10 records leave 20 rows.
                    if (pageNum == 1) arrayList.clear()
                    data?.apply {
                        records?.let { records ->
                            arrayList.addAll(
                                records
                            )
                        }
                        // Hands the current pageNum and the response's page count to the helpers
                        // that update the refresh layout and the no-data text.
                        ViewUtil.setLoadMore(findViewById(R.id.myContractActivityRefresh), pageNum, pages)
                        TextUtil.setMoreVisibility(
                            findViewById(R.id.myContractActivityTvNoData),
                            pageNum,
                            pages
                        )
                    }
                } else {
                    // Stepping back on failure means the next load-more asks for the same page
                    // again.
                    setPageNum()
                }
            } ?: kotlin.run {
                // No response, or a successful one without data: step the page back
                setPageNum()
            }
            // This runs for failures too, so the refresh and load-more indicators always stop. The
            // load view shows EMPTY whenever no rows are held, such as after a failed first load.
            adapter.setData(arrayList)
            findViewById<LoadTipsView>(R.id.myContractActivityLoad).setState(if (arrayList.size == 0) State.EMPTY else State.SUCCESS)
            findViewById<SmartRefreshLayout>(R.id.myContractActivityRefresh).finishRefresh()
            findViewById<SmartRefreshLayout>(R.id.myContractActivityRefresh).finishLoadMore()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == Code.REPLACE_BANK_CARD) {
            data?.let {
                // A result without an "Id" extra sends an empty card id.
                viewModel.replaceBankCard(replaceId, it.getStringExtra("Id") ?: "")
            }
        }
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // The page number is raised before the request, and setPageNum undoes this if the response
        // fails.
        pageNum++
        viewModel.getContractList(pageNum, pageSize)
    }


    @Subscribe(sticky = false, threadMode = ThreadMode.POSTING)
    fun onMoonEvent(integer: Int?) {
        if (integer != null) {
            when (integer) {
                // The refresh runs 3000 ms later, handed from the Timer's thread to the main thread,
                // where the list and pageNum are handled.
                Code.REFRESH -> Timer().schedule(object : TimerTask() {
                    override fun run() {
                        runOnUiThread { refresh() }
                    }
                }, 3000)
            }
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        refresh()
    }

    private fun refresh() {
        runOnUiThread {
            // These helpers run before the reset below and get null in place of a page count.
            ViewUtil.setLoadMore(findViewById(R.id.myContractActivityRefresh), pageNum, null)
            TextUtil.setMoreVisibility(findViewById(R.id.myContractActivityTvNoData), pageNum, null)
        }
        pageNum = 1
        viewModel.getContractList(pageNum, pageSize)
    }

    private fun setPageNum() {
        // The page number never drops below 1. A failed page 3 goes back to 2, and a failed page 1
        // stays 1.
        pageNum = if (pageNum > 1) pageNum - 1 else pageNum
    }
}
