/*
 * Shows the signed-in user's screen: profile data, two money balances, a trip-count tip and
 * function items laid out in pages. onRefresh starts five view-model requests. The observers set
 * up in initViewModel write each answer into views, into SPHelper storage or into the
 * function-grid adapter. The refresh runs again when the fragment comes back into view, gated by
 * the isVisibleHint and isResume flags. Tapping a balance opens MyWalletActivity with the balance
 * text shown here. Logging out clears stored login values, removes the push alias and opens
 * LoginActivity.
 */
package com.android.groupsharetrip.ui.view

import android.content.Intent
import android.view.View

import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2

import cn.jpush.android.api.JPushInterface

import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseLifeCycleFragment
import com.android.groupsharetrip.base.TripApplication
import com.android.groupsharetrip.bean.AllBusBean
import com.android.groupsharetrip.constant.Code
import com.android.groupsharetrip.constant.enumconfig.MyFunctionItem
import com.android.groupsharetrip.ui.adapter.MyFragmentPageAdapter
import com.android.groupsharetrip.ui.viewmodel.MyFragmentViewModel
import com.android.groupsharetrip.util.CalculateUtil
import com.android.groupsharetrip.util.EaglEyeManagerHelper
import com.android.groupsharetrip.util.EventBusUtil
import com.android.groupsharetrip.util.ImageLoadUtil
import com.android.groupsharetrip.util.SPHelper
import com.android.groupsharetrip.util.TextUtil
import com.android.groupsharetrip.widget.dialog.TextHintDialog
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.SizeUtils
import com.noober.background.drawable.DrawableCreator

import kotlinx.android.synthetic.main.my_fragment.*

//我的
class MyFragment : BaseLifeCycleFragment<MyFragmentViewModel>(), View.OnClickListener {
    override fun getLayoutId(): Int = R.layout.my_fragment
    private val textHintDialog: TextHintDialog = TextHintDialog()

    // Stays true until the first onResume, so that first resume does not call setResumeOrPause;
    // initData starts the first load instead.
    private var notIsOnce = true

    // Holds the pages of function items, and the message-tips observer edits those items in place.
    private var mMyFragmentPageAdapter: MyFragmentPageAdapter = MyFragmentPageAdapter()

    override fun initView() {
        super.initView()
        myFragmentBtnLgOut.setOnClickListener(this)
        myFragmentLlUser.setOnClickListener(this)
        myFragmentRlMyAmount.setOnClickListener(this)
        myFragmentRlMyWallet.setOnClickListener(this)
        myFragmentRefresh.setOnRefreshListener { onRefresh() }
        myFragmentRefresh.setEnableLoadMore(false)

        // Splits every function item into pages of nine, one page per ViewPager2 page; for
        // example, 12 items give pages of 9 and 3.
        val funcChunked = MyFunctionItem.values().toList().chunked(9)
        myFragmentVp2Func.apply {
            mMyFragmentPageAdapter.submitList(funcChunked)
            adapter = mMyFragmentPageAdapter
            // Highlight the page indicator matching the selected page
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    val drawableCreator = DrawableCreator.Builder()
                            .setCornersRadius(SizeUtils.dp2px(2.5f).toFloat())
                    // Only pages 0 and 1 restyle the two indicator views; any later page leaves
                    // their backgrounds as they were.
                    when (position) {
                        0 -> {
                            myFragmentViewFirst.background = drawableCreator.setSolidColor(ColorUtils.getColor(R.color.colorPrimary)).build()
                            myFragmentViewSecond.background = drawableCreator.setSolidColor(ColorUtils.getColor(R.color.colorFFBE53)).build()
                        }
                        1 -> {
                            myFragmentViewFirst.background = drawableCreator.setSolidColor(ColorUtils.getColor(R.color.colorFFBE53)).build()
                            myFragmentViewSecond.background = drawableCreator.setSolidColor(ColorUtils.getColor(R.color.colorPrimary)).build()
                        }
                    }
                }
            })
        }

        myFragmentTvBtnLookTrip.setOnClickListener {
            // Posts an event rather than acting here; whichever receiver handles MainActivityBean
            // reads type, position and childPosition.
            EventBusUtil.post(AllBusBean.MainActivityBean().apply {
                type = 1
                position = 1
                childPosition = 2
            })
        }
    }

    override fun initData() {
        super.initData()
        // Marks the fragment visible before the first load, so a later onResume can refresh
        // through setResumeOrPause.
        isVisibleHint = true
        onRefresh()
    }

    override fun initViewModel() {
        // Only a successful logout answer closes every activity, resets the stored token and
        // push-alias flags, deletes the push alias and opens LoginActivity; a failed answer
        // changes nothing.
        viewModel.lgOutData.observe(this, Observer {
            it?.let {
                if (it.isSuccess()) {
                    finishAllActivity()
                    SPHelper.put("accessToken", "")
                    SPHelper.put("userCheckInvalid", true.toString())
                    SPHelper.put("JPushAliasBanding", false)
                    JPushInterface.deleteAlias(TripApplication.context, Code.JPUSH_DELETE_ALIAS_SEQUENCE)
                    startActivity(Intent(context, LoginActivity::class.java))
                    withTransition()
                }
            }
        })

        viewModel.getUserAmountMeData.observe(this, Observer {
            it?.let {
                if (it.isSuccess()) {
                    // This text is later read back and sent as accountData when the row is tapped,
                    // so a failed request leaves the previously shown text to be passed on.
                    TextUtil.tvSetText(myFragmentTvMyAmount, CalculateUtil.priceToString2(it.data))
                }
            }
        })

        viewModel.getUserWalletMeData.observe(this, Observer {
            it?.let {
                if (it.isSuccess()) {
                    TextUtil.tvSetText(myFragmentTvMyAccount, CalculateUtil.priceToString2(it.data))
                }
            }
        })

        viewModel.getUserInformationMeData.observe(this, Observer {
            // Every user-information answer, failed or empty too, stops the pull-to-refresh
            // spinner. The other four requests started by onRefresh do not stop it.
            myFragmentRefresh.finishRefresh()
            it?.let {
                if (it.isSuccess()) {
                    // Saves the user data to SPHelper for use outside this screen; a null data
                    // field leaves both the views and the storage unchanged.
                    it.data?.let { data ->
                        SPHelper.put("userData", data)
                        SPHelper.put("userPhone", data.phone)

                        ImageLoadUtil.loadUser(myFragmentIvUserImg, data.userImg)
                        TextUtil.tvSetText(myFragmentTvUserName, data.name)
                        TextUtil.tvSetTextBefore(myFragmentTvUserNumber, data.account, R.string.account_number)
                        SPHelper.put("Account", data.account)
                    }
                }
            }
        })

        viewModel.getMemberHomeData.observe(this, Observer {
            it?.let {
                if (it.isSuccess()) {
                    it.data?.let { data ->
                        if (data.orderToStartCount != 0) {
                            TextUtil.tvSetText(myFragmentTvTripTips, "您有${data.orderToStartCount}条行程待开始")
                        } else {
                            TextUtil.tvSetText(myFragmentTvTripTips, "暂无待开始行程")
                        }
                    }
                }
            }
        })

        viewModel.getMessageTipsData.observe(this, Observer {
            it?.let {
                if (it.isSuccess()) {
                    it.data?.let { data ->
                        mMyFragmentPageAdapter.currentList.forEach { list ->
                            list.forEach { item ->
                                if (item.name == MyFunctionItem.MESSAGE.name) {
                                    item.showTips = data.flag
                                }
                            }
                        }
                        mMyFragmentPageAdapter.notifyDataSetChanged()
                    }
                }
            }
        })
    }

    // Starts five independent requests, and their answers arrive through the observers in
    // initViewModel.
    private fun onRefresh() {
        viewModel.getUserInformationMe()
        viewModel.getUserWalletMe()
        viewModel.getUserAmountMe()
        viewModel.getMemberHome()
        viewModel.getMessageTips()
    }

    // A refresh needs both flags true: isVisibleHint follows show and hide, and isResume follows
    // onResume and onPause.
    private var isVisibleHint = false
    private var isResume = false

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Hiding clears the flag so nothing loads, and showing again refreshes only if the
        // fragment is also resumed.
        isVisibleHint = !hidden
        setResumeOrPause()
    }

    override fun onPause() {
        super.onPause()
        isResume = false
    }

    override fun onResume() {
        super.onResume()
        isResume = true
        if (notIsOnce) {
            notIsOnce = false
        } else {
            setResumeOrPause()
        }
    }

    private fun setResumeOrPause() {
        if (isVisibleHint && isResume) {
            onRefresh()
        }
    }

    override fun onClick(v: View) {
        when (v) {
            myFragmentBtnLgOut -> {
                // One dialog instance is reused, so each tap sets its content and confirm listener
                // again before showing it.
                textHintDialog.initView {
                    setContent(R.string.warm_prompt, R.string.can_you_lg_out)
                }

                // Confirming stops trajectory tracking, sends the logout request and removes the
                // stored Account; the rest of sign-out happens in the lgOutData observer.
                textHintDialog.setSureClickListener {
                    EaglEyeManagerHelper.onDestroyTrajector()
                    viewModel.lgOut()
                    SPHelper.remove("Account")
                }
                textHintDialog.show(childFragmentManager)
            }
            myFragmentLlUser -> {
                startActivity(Intent(context, UserDetailActivity::class.java))
                withTransition()
            }
            myFragmentRlMyAmount -> {
                val intent = Intent(context, MyWalletActivity::class.java)
                intent.putExtra("type", 2)
                // Passes the balance exactly as displayed, trimmed, and type 2 makes
                // MyWalletActivity use its amount texts.
                intent.putExtra("accountData", myFragmentTvMyAmount.text.toString().trim())
                startActivity(intent)
                withTransition()
            }
            myFragmentRlMyWallet -> {
                val intent = Intent(context, MyWalletActivity::class.java)
                intent.putExtra("type", 1)
                intent.putExtra("accountData", myFragmentTvMyAccount.text.toString().trim())
                startActivity(intent)
                withTransition()
            }
        }
    }

}
