/*
 * Lists an enterprise's partners and returns the checked ones to the caller as this activity's
 * result. onResume requests the partners with the ENTERPRISE_ID extra, so the list reloads every
 * time the screen comes back, for example after returning from the add screen. Each successful
 * response rebuilds partnerList and the adapter. On confirm, the adapter's checked indices are
 * mapped back onto partnerList, and a selection of at most three is sent back under PARTNER_LIST.
 */
package com.android.groupsharetrip.ui.view

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseLifeCycleActivity
import com.android.groupsharetrip.bean.PartnerBean
import com.android.groupsharetrip.ui.adapter.PartnerRecycleViewAdapter
import com.android.groupsharetrip.ui.viewmodel.PartnerListViewModel
import com.android.groupsharetrip.widget.TitleBarView

class PartnerListActivity : BaseLifeCycleActivity<PartnerListViewModel>(), View.OnClickListener {

    /**
     * Its indices match adapter positions, because this same list is passed to setData.
     */
    private val partnerList = ArrayList<PartnerBean>()
    private var tvConfirm: TextView? = null
    private lateinit var adapter: PartnerRecycleViewAdapter
    override fun initView() {
        super.initView()
        findViewById<TitleBarView>(R.id.partnerListActivityTitle).setOnRightClickListener {
            val intent = Intent(this,AddPartnerActivity::class.java)
            // Copies all of this screen's extras, including ENTERPRISE_ID, into the add screen's
            // intent.
            getIntent().getExtras()?.let (intent::putExtras)
            startActivity(intent)
            withTransition()
        }

        findViewById<AppCompatButton>(R.id.partnerListActivityBtn).setOnClickListener(this)
    }

    override fun initViewModel() {
        // 观察partnerData的变化
        getViewModel().partnerData.observe(this, Observer { response ->
            // 检查响应是否成功
            if (response?.isSuccess == true) {
                partnerList.clear()
                partnerList.addAll(ArrayList(response.data as Collection<PartnerBean>))
                // A new adapter is made on every successful load, so check marks from before a
                // refresh are dropped.
                adapter = PartnerRecycleViewAdapter()
                adapter.setData(partnerList)
                val recyclerView = findViewById<RecyclerView>(R.id.partnerListActivityRecyclerView)
                // 关联Adapter
                recyclerView.adapter = adapter

            }
        })
    }
    override fun onClick(v: View?) {
        when (v) {
            // Compares the clicked view with the button looked up by id; clicks from any other
            // view are ignored.
            findViewById<AppCompatButton>(R.id.partnerListActivityBtn) -> {
                // 确认选择，获取选中的同行人
                confirm()
            }
        }
    }

    private fun confirm() {
        // 获取RecyclerView实例
        val recyclerView = findViewById<RecyclerView>(R.id.partnerListActivityRecyclerView)
        if (recyclerView.layoutManager != null) {
            // 获取RecyclerView的LayoutManager，仅处理LinearLayoutManager
            val layoutManager = recyclerView.layoutManager
            // With any other layout manager, or with none, confirm does nothing and the screen
            // stays open.
            if (layoutManager is LinearLayoutManager) {
                // The adapter keeps which partners are checked, rows on screen or not.
                val count: Int = partnerList.size
                val selectedPartners = java.util.ArrayList<PartnerBean>()
                if (count > 0) {
                    for (i in 0 until count) {
                        // Index i is kept when the adapter has it checked; for example, checked
                        // {0, 2} over five partners yields the first and third.
                        if (i in adapter.checkedPositions) {
                            selectedPartners.add(partnerList[i])
                        }
                    }
                }
                // Four or more checked partners keep the screen open with a toast. No checked
                // partners still returns RESULT_OK with an empty list.
                if (selectedPartners.size > 3) {
                    showToast("最多选择3个同行人")
                } else {
                    val intent = Intent()
                    intent.putExtra("PARTNER_LIST", selectedPartners)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.partner_list_activity
    }

    override fun onResume() {
        super.onResume()
        val enterpriseId = intent.getStringExtra("ENTERPRISE_ID")
        // Without the extra no request is made and the list stays empty.
        enterpriseId?.let {
            getViewModel().getPartners(it)
        }
    }
}
