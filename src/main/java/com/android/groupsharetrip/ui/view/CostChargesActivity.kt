/*
 * Shows the cost charges for the trip id passed in the launching intent, and lets the user edit,
 * delete or add charges unless the "data" extra equals "0". onResume and pull-to-refresh call
 * refresh, which asks the view model for the list. The list observer refills arrayList, which
 * backs the adapter and supplies the item for edit clicks. Edits and adds open
 * AddOtherPriceActivity after posting a sticky event whose type is 1 for edit and 0 for add. A
 * successful delete triggers another refresh.
 */
package com.android.groupsharetrip.ui.view

import android.content.Intent
import android.view.View
import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseLifeCycleActivity
import com.android.groupsharetrip.bean.AllBusBean
import com.android.groupsharetrip.bean.CostChargesBean
import com.android.groupsharetrip.ui.adapter.CostChargesRecycleViewAdapter
import com.android.groupsharetrip.ui.viewmodel.CostChargesViewModel
import com.android.groupsharetrip.util.EventBusUtil
import com.android.groupsharetrip.widget.State
import com.android.groupsharetrip.widget.dialog.TextHintDialog
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.costchargesactivity.*

class CostChargesActivity : BaseLifeCycleActivity<CostChargesViewModel>(), View.OnClickListener,
    OnRefreshLoadMoreListener {

    private lateinit var adapter: CostChargesRecycleViewAdapter
    // Missing extras fall back to an empty string, so refresh then requests the list with an empty
    // id.
    private val getId: String by lazy {
        intent?.getStringExtra("Id") ?: ""
    }

    private val getData: String by lazy {
        intent?.getStringExtra("data") ?: ""
    }
    private val arrayList:ArrayList<CostChargesBean> = ArrayList()
    private val textHintDialog = TextHintDialog()

    override fun initData() {
        super.initData()
        // A "data" value of "0" hides the add button, and the two adapter listeners below then do
        // nothing.
        costChargesActivityBtnAdd.visibility = if(getData == "0") View.GONE else View.VISIBLE
        costChargesActivityLoad.state = State.EMPTY
        adapter = CostChargesRecycleViewAdapter(getData)
        costChargesActivityList.adapter = adapter
        adapter.setChooseDataListener {
            if(getData != "0"){
                val intent = Intent(this@CostChargesActivity, AddOtherPriceActivity::class.java)
                intent.putExtra("Id",getId)
                EventBusUtil.postSticky(AllBusBean.AddOtherPriceActivityBean().apply{
                    this.type = 1
                    // The clicked position indexes arrayList, the same list last passed to the
                    // adapter through setData.
                    this.costChargesBean = arrayList[it]
                })
                startActivity(intent)
                withTransition()
            }
        }
        adapter.setDeleteDataListener {
            if(getData != "0"){
                textHintDialog.initView{
                    setContent(R.string.warm_prompt,R.string.can_you_delete_cost_charges)
                }
                // The confirm listener is set again on each delete tap, so it always deletes the
                // item most recently tapped.
                textHintDialog.setSureClickListener {
                    viewModel.deleteCostCharges(it)
                }
                textHintDialog.show(supportFragmentManager)
            }
        }
        // Retry shows the loading state first; the list observer later replaces it with EMPTY or
        // SUCCESS.
        costChargesActivityLoad.setRetryListener {
            costChargesActivityLoad.state = State.LOADING
            refresh()
        }
    }

    override fun initView() {
        super.initView()
        costChargesActivityRefresh.setEnableLoadMore(false)
        costChargesActivityBtnAdd.setOnClickListener(this)
        costChargesActivityRefresh.setOnRefreshLoadMoreListener(this)
    }

    override fun initViewModel() {
        viewModel.deleteCostChargesData.observe(this) {
            it?.let{
                if(it.isSuccess()){
                    showToast("删除成功")
                    refresh()
                }
            }
        }
        // A failed or null response keeps the previous rows, yet the load state and refresh
        // indicators are still updated.
        viewModel.getCostChargesListData.observe(this) {
            if(it != null && it.isSuccess()){
                arrayList.clear()
                it.data?.let { charges -> arrayList.addAll(charges) }
                adapter.setData(arrayList)
            }
            // After a failed first load the list is still empty, so the empty view with its retry
            // listener is shown.
            costChargesActivityLoad.state = if(arrayList.size == 0) State.EMPTY else State.SUCCESS
            costChargesActivityRefresh.finishRefresh()
            costChargesActivityRefresh.finishLoadMore()
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.costchargesactivity
    }

    override fun onClick(v: View?) {
        when (v) {
           costChargesActivityBtnAdd -> {
               val intent = Intent(this, AddOtherPriceActivity::class.java)
               intent.putExtra("Id",getId)
               EventBusUtil.postSticky(AllBusBean.AddOtherPriceActivityBean().apply {
                   this.type = 0
               })
               startActivity(intent)
               withTransition()
           }
        }
    }

    // Load more is turned off in initView, so this callback has nothing to do.
    override fun onLoadMore(refreshLayout: RefreshLayout) {}

    override fun onRefresh(refreshLayout: RefreshLayout) {
        refresh()
    }


    // Reloading on every resume also covers returning from AddOtherPriceActivity after an add or
    // edit.
    override fun onResume() {
        super.onResume()
        refresh()
    }

    private fun refresh(){
        viewModel.getCostChargesList(getId)
    }

}
