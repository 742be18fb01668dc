/*
 * Lists the user's bank cards. The "type" extra chooses the mode: 0 hides the hint and ignores
 * taps, while 1 or 2 returns the tapped card's id, name and account as the result and closes the
 * screen. Deleting asks for confirmation in a `TextHintDialog` and then calls `deleteBankCard`; a
 * successful delete reloads the list. The list is also reloaded in every `onResume`, so cards
 * added in `AddPayWayActivity` appear on return. Load-more is disabled, and the whole list comes
 * from one call without page arguments.
 */
package com.android.groupsharetrip.ui.view

import android.content.Intent
import android.view.View
import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseLifeCycleActivity
import com.android.groupsharetrip.bean.BankCarBean
import com.android.groupsharetrip.ui.adapter.BankCardRecycleViewAdapter
import com.android.groupsharetrip.ui.viewmodel.MyBankCardViewModel
import com.android.groupsharetrip.widget.dialog.TextHintDialog
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.mybankcardactivity.*

class MyBankCardActivity: BaseLifeCycleActivity<MyBankCardViewModel>(), View.OnClickListener, OnRefreshLoadMoreListener {

    private val getType by lazy {
        intent?.getIntExtra("type", 0)?:0
    }

    private val getBankCardNum by lazy {
        intent?.getStringExtra("beaNum")?:""
    }

    private val pageSize = 10
    // The list request takes no page arguments; `pageNum` only decides whether a response replaces
    // the list (page 1) or is appended to it.
    private var pageNum = 1
    private val textHintDialog = TextHintDialog()

    private val arrayList = ArrayList<BankCarBean>()
    private var adapter = BankCardRecycleViewAdapter()

    private fun refresh(){
        // Resetting to 1 makes the next response replace the list instead of adding to it.
        pageNum = 1
        getViewModel().getBankCarList()
    }

    override fun getLayoutId(): Int {
        return R.layout.mybankcardactivity
    }

    override fun initData() {
        super.initData()
        // The hint appears only in picking modes, meaning any non-zero type.
        myBankCardActivityTvHint.visibility = if (getType == 0) View.GONE else View.VISIBLE
        myBankCardActivityList.adapter = adapter
        adapter.setChooseBankCardListener {
            // Any other type, including the default 0, ignores the tap.
            when(getType){
                1, 2 -> {
                    setResult(RESULT_OK, Intent().run {
                        // Positions index `arrayList`, which is the same list handed to the
                        // adapter, so the tapped row and the returned card match.
                        putExtra("Id", arrayList[it].id)
                        putExtra("name", arrayList[it].name)
                        putExtra("account", arrayList[it].account)
                    })
                    finish()
                }
            }
        }
        adapter.setDeleteBankCardListener {
            // The same dialog instance is set up again on every delete tap, and its confirm
            // listener is replaced each time.
            textHintDialog.initView {
                setContent(null, R.string.can_you_delete_bank_card)
            }
            textHintDialog.setSureClickListener {
                getViewModel().deleteBankCard(it)
            }
            textHintDialog.show(supportFragmentManager)
        }
    }

    override fun initView() {
        super.initView()
        myBankCardActivityRefresh.setEnableLoadMore(false)
        myBankCardActivityRefresh.setOnRefreshLoadMoreListener(this)
        myBankCardActivityBtnAddBankCard.setOnClickListener(this)
    }

    override fun initViewModel() {
        getViewModel().deleteBankCardData.observe(this){
            it?.apply {
                if (isSuccess()){
                    showToast(R.string.unlock_bank_card_success)
                    // After a successful delete, the list is fetched again from page 1 so the
                    // removed card disappears.
                    refresh()
                }
            }
        }

        getViewModel().getBankCarListData.observe(this){
            it?.apply {
                if (isSuccess()){
                    if (pageNum == 1){
                        arrayList.clear()
                    }
                    data?.forEach {bean ->
                        if (getType == 2){
                            arrayList.add(bean)
                        }else{
                            arrayList.add(bean)
                        }
                    }
                }
            }
            // The adapter is given `arrayList` even when the request fails, so the cards already
            // shown remain; both spinners are stopped either way.
            adapter.setData(arrayList)
            myBankCardActivityRefresh.finishRefresh()
            myBankCardActivityRefresh.finishLoadMore()
        }
    }

    override fun onClick(v: View?) {
        when(v){
            myBankCardActivityBtnAddBankCard -> {
                startActivity(Intent(this, AddPayWayActivity::class.java))
                withTransition()
            }
            else -> {}
        }
    }


    // Load-more is turned off in `initView`, so this normally does not run.
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        pageNum++
        getViewModel().getBankCarList()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        refresh()
    }

    override fun onResume() {
        super.onResume()
        // `onResume` also runs on first start, so this call performs the initial load as well as
        // the reload after returning from other screens.
        refresh()
    }

}
