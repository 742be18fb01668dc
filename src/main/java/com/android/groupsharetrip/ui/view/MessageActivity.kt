/*
 * Shows the user's messages as a paged list with pull-to-refresh, load-more and a retry button on
 * the loading view. `refresh` resets `pageNum` to 1, while `onLoadMore` raises it before asking
 * the view model for that page. The `LiveData` observer merges the records into `arrayList`,
 * clearing it when page 1 succeeds, and steps `pageNum` back when no page arrives. Tapping a
 * message opens `MessageDetailsActivity` with its id and marks the row read at once.
 */
package com.android.groupsharetrip.ui.view

import android.content.Intent
import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseLifeCycleActivity
import com.android.groupsharetrip.bean.MessageBean
import com.android.groupsharetrip.ui.adapter.MessageRecycleViewAdapter
import com.android.groupsharetrip.ui.viewmodel.MessageViewModel
import com.android.groupsharetrip.util.TextUtil.setMoreVisibility
import com.android.groupsharetrip.util.ViewUtil.setLoadMore
import com.android.groupsharetrip.widget.State
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.message_activity.*

class MessageActivity: BaseLifeCycleActivity<MessageViewModel>(), OnRefreshLoadMoreListener {

    private val pageSize = 10
    // `pageNum` is raised before each load-more request and lowered again by `setPageNum` when the
    // response carries no page, so it stays on the last page actually shown.
    private var pageNum = 1
    // Holds the records of every loaded page; it is cleared only when a successful page 1 arrives.
    private val arrayList = ArrayList<MessageBean>()
    private val adapter = MessageRecycleViewAdapter()

    // `pageNum` never drops below 1, so a failed first page leaves it at 1.
    private fun setPageNum(){
        if (pageNum > 1){
            pageNum--
        }
    }

    private fun refresh(){
        runOnUiThread {
            messageActivityRefresh.setLoadMore(pageNum, null)
            messageActivityTvNoData.setMoreVisibility(pageNum, null)
        }
        pageNum = 1
        getViewModel().getMessagePage(pageNum, pageSize)
    }

    override fun getLayoutId(): Int {
        return R.layout.message_activity
    }

    override fun initData() {
        super.initData()
        refresh()
    }

    override fun initView() {
        super.initView()
        messageActivityList.adapter = this.adapter
        adapter.setOnItemClickListener {
            startActivity(Intent(this@MessageActivity, MessageDetailsActivity::class.java)
                .run {
                    // The id is sent as a string because `MessageDetailsActivity` reads it with
                    // `getStringExtra`.
                    putExtra("Id", "${adapter.list[it].id}")
                })
            withTransition()
            // The row is flagged read locally so it updates without a reload; the details screen
            // sends the read request itself.
            adapter.list[it].readFlag = true
            adapter.notifyDataSetChanged()
        }
        messageActivityRefresh.setOnRefreshLoadMoreListener(this)
        messageActivityLoad.setRetryListener {
            // A retry shows the loading state, then reloads from page 1.
            messageActivityLoad.state = State.LOADING
            refresh()
        }
    }

    override fun initViewModel() {
        super.initViewModel()
        getViewModel().getGetMessageListData().observe(this){
            // Step back a page unless a page of data actually arrived
            var isOk =false
            it?.apply {
                if (isSuccess()){
                    if (pageNum == 1){
                        arrayList.clear()
                    }
                    data?.apply {
                        records?.apply {
                            arrayList.addAll(this)
                        }
                         messageActivityRefresh.setLoadMore(pageNum, pages)
                        messageActivityTvNoData.setMoreVisibility(pageNum, pages)
                        isOk = true
                    }
                }
            }
            // For example, if a load-more fails at page 3, `pageNum` goes back to 2, so the next
            // load-more asks for page 3 again.
            if (!isOk){
                setPageNum()
            }
            // `arrayList` is set again even after a failure, so the pages already shown remain;
            // `EMPTY` appears only when nothing has loaded at all.
            adapter.setData(arrayList)
            messageActivityLoad.state =
                if (arrayList.size == 0) State.EMPTY else State.SUCCESS
            // Both finish calls run on every response, so whichever spinner is active stops.
            messageActivityRefresh.finishRefresh()
            messageActivityRefresh.finishLoadMore()
        }
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        pageNum++
        getViewModel().getMessagePage(pageNum, pageSize)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        refresh()
    }

}
