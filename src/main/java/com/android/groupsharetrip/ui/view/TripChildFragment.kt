/*
 * Shows one tab of the user's trip list, filtered by the "type" and "type_b" arguments, with
 * pull-to-refresh, paging, cancelling a trip and a multi-step flow for starting one. A tap on
 * start goes through startTrip, then getMapIdData, bindOrderTrack and startTripData; each observer
 * fires the next view-model call or hides the loading dialog, and orderId, sId and tId carry state
 * between the steps. List loads go through getTripList, and every result lands in the
 * getTripListData observer. The pageNum and newPageNum fields tell that observer whether to
 * replace the list or append to it. A visible, resumed tab reloads every page it has loaded so
 * far.
 */
package com.android.groupsharetrip.ui.view

import android.content.Intent
import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseLifeCycleFragment
import com.android.groupsharetrip.bean.AllBusBean
import com.android.groupsharetrip.bean.MapBean
import com.android.groupsharetrip.bean.TripListBean
import com.android.groupsharetrip.ui.adapter.TripListRecycleViewAdapter
import com.android.groupsharetrip.ui.viewmodel.TripChildFragmentViewModel
import com.android.groupsharetrip.util.ELog
import com.android.groupsharetrip.util.EaglEyeManagerHelper
import com.android.groupsharetrip.util.EventBusUtil
import com.android.groupsharetrip.util.LocationUtil
import com.android.groupsharetrip.util.PermissionUtil
import com.android.groupsharetrip.util.SPHelper
import com.android.groupsharetrip.util.TextUtil.setMoreVisibility
import com.android.groupsharetrip.util.ViewUtil.setLoadMore
import com.android.groupsharetrip.widget.State
import com.android.groupsharetrip.widget.dialog.TextHintDialog
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.tripchildfragment.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TripChildFragment : BaseLifeCycleFragment<TripChildFragmentViewModel>(),
    OnRefreshLoadMoreListener {
    /**
     * A missing argument falls back to 1, which is also the only type that reacts to the sticky
     * bus event in onMoonEvent.
     */
    private val type: Int by lazy { arguments?.getInt("type", 1) ?: 1 }
    private val typeB: Int by lazy { arguments?.getInt("type_b", 1) ?: 1 }
    /**
     * Together with isResume, this gates the reload in setResumeOrPause, so that only a tab that
     * is both shown and resumed reloads.
     */
    private var isVisibleHint: Boolean = false
    private var isResume: Boolean = false
    private lateinit var adapter: TripListRecycleViewAdapter
    private var auditStatus = ""
    private var status = ""
    private val pageSize: Int = 10
    private var pageNum: Int = 1
    /**
     * 1 marks a resume reload that fetches all loaded pages as page 1; 0 marks a normal refresh or
     * load-more.
     */
    private var newPageNum: Int = 0
    private val tag = TripChildFragment::class.java.simpleName
    /**
     * Holds the rows accumulated across pages; it is cleared on page 1 or a resume reload, then
     * handed whole to the adapter.
     */
    private val arrayList = ArrayList<TripListBean.TripListChildBean>()
    private var orderId = ""
    private var notIsOnce = true//判断是不是第一次走,这个刚进来不需要再调用onResume
    private var textHintDialog = TextHintDialog()
    /**
     * Filled from the map-id response before binding, and read with !! when the trip start
     * succeeds.
     */
    private var sId: Long? = 0L
    private var tId: String? = ""
    override fun getLayoutId(): Int {
        return R.layout.tripchildfragment
    }

    override fun initData() {
        super.initData()
        isVisibleHint = true
        adapter = TripListRecycleViewAdapter(typeB)
        adapter.setType(type)
        tripChildFragmentList.adapter = adapter
        adapter.setCancelOrderListener {
            if (it != null) {
                viewModel.cancelTrip(it)
                // 取消行程时清除path_plan缓存
                SPHelper.remove("path_plan_start")
                SPHelper.remove("path_plan_end")
            }
        }
        adapter.setStartOrderListener {
            if (it != null) {
                // Without background location permission, only the permission screen opens and the
                // trip is not started.
                if (PermissionUtil.checkBackgroundLocationPermission(requireActivity())) {
                    //已经给权限了  避免多次弹Dialog 进行记录状态
                    if (SPHelper.getBoolean("firstStartTrip") && SPHelper.getBoolean("firstTripPermissionSetting")) {
                        startTrip(it)
                    } else {
                        SPHelper.put("firstStartTrip", true)
                        textHintDialog.initView {
                            setContent(
                                "重要提示",
                                "请设置驾车行驶权限,如果没有设置，将可能导致记录异常、距离减少、轨迹无法记录等问题"
                            )
                            setBtnContent("稍后", "去设置")
                        }
                        // Dismissing the hint still starts the trip; the other button opens the
                        // permission settings screen instead.
                        textHintDialog.setCloseClickListener {
                            startTrip(it)
                        }
                        textHintDialog.setSureClickListener {
                            startActivity(Intent(context, TripPermissionActivity::class.java))
                            withTransition()
                        }
                        textHintDialog.show(this.childFragmentManager)
                    }
                } else {
                    PermissionUtil.openBackgroundLocationPermission(requireActivity())
                }
            }
        }
        // Retry shows the loading state before reloading from page 1.
        tripChildFragmentLoad.setRetryListener {
            tripChildFragmentLoad.setState(State.LOADING)
            refresh()
        }
        refresh()
    }

    internal fun startTrip(id: String) {
        // Posting a non-null value shows the loading dialog; each later step of the chain posts
        // null to hide it on failure or completion.
        viewModel.loadingDialogState.postValue("")
        orderId = id
        viewModel.getMapId(orderId)
    }

    private fun setPageNum() {
        // A resume reload (newPageNum 1) did not advance pageNum, so there is nothing to undo.
        if (pageNum > 1 && newPageNum != 1) {
            pageNum--
        }
    }

    override fun initView() {
        super.initView()
        EventBusUtil.register(this)
        tripChildFragmentRefresh.setOnRefreshLoadMoreListener(this)
    }

    private fun setResumeOrPause() {
        if (isVisibleHint && isResume) {
            newPageNum = 1
            // Asks for one page big enough to hold every page loaded so far. For example, pageNum
            // 3 gives page 1 with size 30, so the rows are refreshed without losing the scroll
            // depth.
            viewModel.getTripList(newPageNum, pageSize * pageNum, auditStatus, status, typeB)
        }
    }

    override fun initViewModel() {
        // Final step of the start chain. On success it starts trajectory tracking with the stored
        // ids, reloads the list and opens the trip screen.
        viewModel.startTripData.observe(this) {
            //开始行程
            viewModel.loadingDialogState.postValue(null)
            if (it != null && it.isSuccess) {
                EaglEyeManagerHelper.init(sId!!, tId!!, orderId)
                refresh()
                startActivity(Intent(context, StartTripActivity::class.java).apply {
                    putExtra("Id", orderId)//orderId
                })
                withTransition()
            }
        }
        viewModel.cancelTripData.observe(this) {
            //取消行程
            if (it != null && it.isSuccess) {
                // Tracking for the cancelled trip is torn down before the list reloads.
                EaglEyeManagerHelper.onDestroyTrajector()
                refresh()
            }
        }
        viewModel.getTripListData.observe(this) {
            it?.run {
                //列表
                if (!isSuccess) {
                    // The failed page is rolled back, but the current list is still pushed to the
                    // adapter below and the refresh spinners are stopped.
                    setPageNum()
                    return@run Unit
                }
                if (pageNum == 1 || newPageNum == 1) {
                    arrayList.clear()
                }
                // Leaving run with null makes the elvis below call setPageNum, so a success with
                // no data is also rolled back.
                var data: TripListBean = this.data ?: return@run null
                data.records?.apply {
                    ELog.e(tag, "add:" + this.size)
                    arrayList.addAll(this)
                }
                // A resume reload reports pages for the larger page size, so the load-more and
                // no-more-data state is left as it was.
                if (newPageNum != 1) {
                    tripChildFragmentRefresh.setLoadMore(pageNum, data.pages)
                    tripChildFragmentTvNoData.setMoreVisibility(pageNum, data.pages)
                }
                Unit
            } ?: setPageNum()

            adapter.setData(arrayList)
            tripChildFragmentLoad.setState(
                if (arrayList.size == 0) {
                    State.EMPTY
                } else {
                    State.SUCCESS
                }
            )
            tripChildFragmentRefresh.finishRefresh()
            tripChildFragmentRefresh.finishLoadMore()
        }
        viewModel.getMapIdData.observe(this) { mapBeanBaseResponse ->
            if (mapBeanBaseResponse == null || !mapBeanBaseResponse.isSuccess) {
                viewModel.loadingDialogState.postValue(null)
                return@observe
            }
            mapBeanBaseResponse.data?.let {
                // An empty sid or tid stops the chain here, before any track binding, with only a
                // log entry.
                if (it.sid.isEmpty() || it.tid.isEmpty()) {
                    viewModel.loadingDialogState.postValue(null)
                    ELog.e(
                        "订单号orderID---$orderId---订单轨迹服务id为空---sid ${it.sid}---tid ${it.tid}---"
                    )
                } else {
                    // sid is parsed to a Long here, which EaglEyeManagerHelper.init expects.
                    sId = it.sid.toLong()
                    tId = it.tid
                    viewModel.bindOrderTrack(orderId, "1")
                }
            } ?: viewModel.loadingDialogState.postValue(null)
        }
        viewModel.bindOrderTrack.observe(this) { baseResponse ->
            baseResponse?.let {
                if (it.isSuccess) {
                    // Binding succeeded, so the trip start is sent with the current location.
                    viewModel.startTrip(orderId, LocationUtil.getLocation())
                } else {
                    viewModel.loadingDialogState.postValue(null)
                    ELog.e("轨迹绑定失败")
                }
            } ?: viewModel.loadingDialogState.postValue(null)
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the register call in initView.
        EventBusUtil.unregister(this)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Showing the tab again triggers the full reload when it is also resumed.
        isVisibleHint = !hidden
        setResumeOrPause()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        refresh()
    }

    private fun refresh() {
        // Maps the tab type to filter values. For example, type 4 gives "pass" and "start", type 2
        // gives "to_audit" and "", type 8 gives "reject" and "", and type 1 gives two empty
        // strings.
        auditStatus = if (type in 3..7) {
            "pass"
        } else {
            if (type == 2) {
                "to_audit"
            } else {
                if (type == 8) {
                    "reject"
                } else {
                    ""
                }
            }
        }
        status = when (type) {
            3 -> {
                "to_start"
            }
            4 -> {
                "start"
            }
            5 -> {
                "finish"
            }
            6 -> {
                "settlement"
            }
            7 -> {
                "cancel"
            }
            else -> {
                ""
            }
        }
        // The footer state is reset with the pageNum of the previous load, before it goes back to
        // 1.
        tripChildFragmentRefresh.setLoadMore(pageNum, null)
        tripChildFragmentTvNoData.setMoreVisibility(pageNum, null)
        pageNum = 1
        // Clearing newPageNum makes the observer replace the list through the pageNum == 1 branch
        // and update the load-more state.
        newPageNum = 0
        viewModel.getTripList(pageNum, pageSize, auditStatus, status, typeB)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // The failure path in setPageNum undoes this increment.
        pageNum++
        newPageNum = 0
        viewModel.getTripList(pageNum, pageSize, auditStatus, status, typeB)
    }

    /**
     * Being sticky, an event posted before registration is still delivered once this fragment
     * registers.
     */
    @Subscribe(threadMode = ThreadMode.POSTING, sticky = true)
    fun onMoonEvent(bean: AllBusBean.TripChildFragmentBean?) {
        bean?.apply {
            // Only the tab with type 1 and a matching getTypeB refreshes; every other tab ignores
            // the event.
            if (type != 1) return
            if (getTypeB != typeB) return
            refresh()
        }
    }

    override fun onPause() {
        super.onPause()
        isResume = false

    }

    override fun onResume() {
        super.onResume()
        isResume = true
        // The first resume is skipped because initData has already loaded page 1.
        if (notIsOnce) {//第一次走的不需要调用
            notIsOnce = false
            return
        }
        setResumeOrPause()
    }
}
