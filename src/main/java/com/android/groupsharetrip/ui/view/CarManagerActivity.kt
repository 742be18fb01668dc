/*
 * Shows the user's cars as a paged list, lets them delete a car or resubmit a rejected one, and
 * opens the upload screen to add a new car. onResume, the retry button and onRefresh all go
 * through refresh, which resets pageNum to 1 and asks the view model for the list. onLoadMore asks
 * for the next page instead. The getMyCarListData observer replaces arrayList on page 1 and
 * appends to it on later pages, then gives it to the adapter and sets the load tips view. The
 * delete and reject callbacks look up arrayList by the adapter position, so the adapter must
 * always show this same list.
 */
package com.android.groupsharetrip.ui.view

import android.content.Intent
import android.view.View

import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.RecyclerView

import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseLifeCycleActivity
import com.android.groupsharetrip.bean.AllBusBean
import com.android.groupsharetrip.bean.CarListBean
import com.android.groupsharetrip.ui.adapter.CarManagerRecycleViewAdapter
import com.android.groupsharetrip.ui.viewmodel.CarManagerActivityViewModel
import com.android.groupsharetrip.widget.LoadTipsView
import com.android.groupsharetrip.widget.State
import com.android.groupsharetrip.widget.dialog.TextHintDialog
import com.google.gson.Gson
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

//车辆管理
class CarManagerActivity : BaseLifeCycleActivity<CarManagerActivityViewModel>(),
    OnRefreshLoadMoreListener, View.OnClickListener {

    /**
     * pageNum is shared by refresh, onLoadMore and the list observer, which reads it to decide
     * between replacing and appending.
     */
    private val pageSize = 10  //刷新的时候分页数据
    private var pageNum = 1

    /**
     * This one instance is what the adapter receives, and what the dialog callbacks look up by
     * position.
     */
    val arrayList = ArrayList<CarListBean>()    //分页的集合数据

    private var adapter = CarManagerRecycleViewAdapter()

    /**
     * One dialog instance is reused for both delete and resubmit, so each callback sets its
     * content and sure action again before showing it.
     */
    private val textHintDialog = TextHintDialog()   //弹窗

    override fun getLayoutId(): Int {
        return R.layout.carmanageractivity
    }

    override fun initData() {
        super.initData()
        findViewById<RecyclerView>(R.id.carManagerActivityList).adapter = adapter

        // The listener receives the clicked position; approved cars ("PASS") get an extra content
        // string in the dialog, and any other status passes null content.
        adapter.setDeleteCarListener {
            textHintDialog.initView {
                setContent(
                    title = R.string.can_you_delete_car_title,
                    content = if ("PASS" == arrayList[it].auditStatus) {
                        R.string.can_you_delete_car
                    } else {
                        null
                    }
                )
            }
            textHintDialog.setSureClickListener {
                // The result arrives in deleteCarData, whose observer reloads the list on success.
                viewModel.deleteCar(arrayList[it].id)
            }
            textHintDialog.show(supportFragmentManager)
        }

        //只有审核被拒绝的车辆才能重新提交
        adapter.setRejectCarListener {
            // Only cars with status "REJECT" may be resubmitted; a tap on any other car shows no
            // dialog.
            if ("REJECT" != arrayList[it].auditStatus) return@setRejectCarListener
            textHintDialog.initView {
                setContent(R.string.warm_prompt, "是否重新提交？")
            }
            textHintDialog.setSureClickListener {
                //上传数据
                val actionIntent = Intent(
                    this,
                    UploadAuthenticationDataNextActivity::class.java
                )
                val bean = arrayList[it]
                // The rejected car's front page, auxiliary page and picture paths are copied into
                // a CarPicture and sent as JSON in the "data" extra, so the upload screen starts
                // with them filled in.
                val picture = AllBusBean.CarPicture()
                picture.carFrontPagePath = bean.drivingLicense
                picture.carSubPagePath = bean.drivingLicenseAuxiliaryPage
                picture.carPicturePath = bean.imageUrls
                actionIntent.putExtra("data", Gson().toJson(picture))
                startActivity(actionIntent)
                withTransition()
            }
            textHintDialog.show(supportFragmentManager)
        }

        // Retry shows the loading state first; the list observer then replaces it with EMPTY or
        // SUCCESS.
        findViewById<LoadTipsView>(R.id.carManagerActivityLoad).setRetryListener {
            findViewById<LoadTipsView>(R.id.carManagerActivityLoad).setState(State.LOADING)
            refresh(true)
        }
    }

    /**
     * Pull-down refresh is turned off, so of the two listener callbacks only onLoadMore is
     * triggered by the refresh layout here.
     */
    override fun initView() {
        super.initView()
        //关闭下拉刷新
        findViewById<SmartRefreshLayout>(R.id.carManagerActivityRefresh).setEnableRefresh(false)
        //添加车辆
        findViewById<AppCompatButton>(R.id.carManagerActivityBtn).setOnClickListener(this)
        //刷新和加载更多监听
        findViewById<SmartRefreshLayout>(R.id.carManagerActivityRefresh).setOnRefreshLoadMoreListener(
            this
        )
    }

    override fun initViewModel() {
        viewModel.apply {
            deleteCarData.observe(this@CarManagerActivity) {
                if (null == it) return@observe
                if (it.isSuccess()) {
                    showToast("删除成功！")
                    // pageNum is set to 1 before the size is computed, so both branches request 10
                    // rows (1 × 10).
                    refresh(false)
                }
            }

            getMyCarListData.observe(this@CarManagerActivity) {
                if (null == it) return@observe
                if (it.isSuccess()) {
                    // Page 1 replaces the old list and later pages append; a failed response skips
                    // this step but still falls through, so the spinners stop and the state is
                    // updated.
                    if (pageNum == 1) {
                        arrayList.clear()
                    }
                    it.data?.let { cars ->
                        arrayList.addAll(cars)
                    }
                }
                adapter.setData(arrayList)
                findViewById<LoadTipsView>(R.id.carManagerActivityLoad).setState(
                    if (arrayList.isEmpty()) State.EMPTY else State.SUCCESS
                )
                //刷新或加载完成
                findViewById<SmartRefreshLayout>(R.id.carManagerActivityRefresh).finishRefresh()
                // Both are finished because the observer cannot tell whether a refresh or a
                // load-more started the request.
                findViewById<SmartRefreshLayout>(R.id.carManagerActivityRefresh).finishLoadMore()
            }
        }
    }

    private fun refresh(isDelete: Boolean) {
        pageNum = 1
        viewModel.getMyCarList(pageNum, if (isDelete) pageSize else pageNum * pageSize)
    }

    override fun onClick(v: View?) {
        // The clicked view is compared with the button found by id, so only the add button starts
        // the upload screen, with no extra data.
        when (v) {
            findViewById<AppCompatButton>(R.id.carManagerActivityBtn) -> {
                startActivity(Intent(this, UploadAuthenticationDataNextActivity::class.java))
                withTransition()
            }
        }
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // The counter moves on before the request, so the observer sees pageNum above 1 and
        // appends.
        pageNum++
        viewModel.getMyCarList(pageNum, pageSize)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        refresh(true)
    }

    override fun onResume() {
        // The list reloads on every return to this screen, which also shows cars added on the
        // upload screen.
        super.onResume()
        //获取车列表
        refresh(false)
    }

}
