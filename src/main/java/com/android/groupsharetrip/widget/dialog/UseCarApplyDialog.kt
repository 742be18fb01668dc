/*
 * Shows a car-use request form anchored to the bottom of the screen, where the user picks a
 * transport reason from a list, a company, and start and end times. The host hands over a setup
 * block with initView(block). That block runs in onViewCreated, where setCompanyListData and
 * setTransportReasonData can be called, since both need the view. onActivityCreated then places
 * the window and wires three callbacks: the reason adapter's choose listener and the sure
 * callbacks of the date-time and company pickers. Taps on the company, start and end rows open
 * those pickers, and openChooseDataAndTimeDialogType tells the shared date-time callback whether
 * to fill the start or the end fields.
 */
package com.android.groupsharetrip.widget.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.RecyclerView

import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseDialogFragment
import com.android.groupsharetrip.bean.CompanyBean
import com.android.groupsharetrip.bean.TransportReasonBean
import com.android.groupsharetrip.ui.adapter.TransportReasonsRecycleViewAdapter
import com.android.groupsharetrip.util.StatusUtil
import com.android.groupsharetrip.util.TextUtil

import com.scwang.smart.refresh.layout.util.SmartUtil

class UseCarApplyDialog : BaseDialogFragment(), View.OnClickListener {
    /**
     * Setup block stored by initView(block) and run once the view exists in onViewCreated; while
     * it is null, no setup runs.
     */
    private var initView: ((UseCarApplyDialog) -> Unit)? = null

    private val transportReasonsRecycleViewAdapter = TransportReasonsRecycleViewAdapter()

    override fun getLayoutId(): Int {
        return R.layout.usecarapplydialog
    }

    override fun beforeOnCreateView() {
        super.beforeOnCreateView()
        // On a DialogFragment, setStyle only takes effect if it is called before the dialog is
        // created.
        setStyle(STYLE_NO_FRAME, R.style.DialogTheme)
    }

    private val logTag = UseCarApplyDialog::class.java.simpleName

    /**
     * Backing list for the adapter; the choose listener indexes into it, so it must hold the same
     * entries the adapter shows.
     */
    private val transportReasonList = arrayListOf<TransportReasonBean>()
    private val companyList = arrayListOf<CompanyBean>()
    /**
     * Currently selected company; setCompanyListData presets it to the first entry and the company
     * picker replaces it.
     */
    private var company: CompanyBean? = null
    /**
     * Both picker dialogs are created once and reused on every open, so the callbacks set on them
     * in onActivityCreated stay in place.
     */
    private val chooseDataAndTimeDialog = ChooseDataAndTimeDialog()
    private val chooseCompanyDialog = ChooseCompanyDialog()
    /**
     * 1 means the date-time picker was opened for the start time and 2 for the end time; with any
     * other value the sure callback does nothing.
     */
    private var openChooseDataAndTimeDialogType: Int = 0
    /**
     * Stays empty until the user picks a reason.
     */
    private var transportReasonId: String = ""

    /**
     * Start-time parts stay empty strings until a time is picked, and they are passed back to the
     * picker to preselect the previous choice.
     */
    var startYear: String = ""
    var startMonth: String = ""
    var startDay: String = ""
    var startHour: String = ""
    var startMinute: String = ""

    var endYear: String = ""
    var endMonth: String = ""
    var endDay: String = ""
    var endHour: String = ""
    var endMinute: String = ""

    fun initView(block: (UseCarApplyDialog) -> Unit) {
        this.initView = block
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val useCarApplyDialogEtOtherReason =
            requireView().findViewById<AppCompatEditText>(R.id.useCarApplyDialogEtOtherReason)
        setEditText(useCarApplyDialogEtOtherReason)
        setInOnTouch(requireView().findViewById(R.id.useCarApplyDialogLl))
        //将dialog显示在底部
        dialog?.window?.let {
            // 获取Window对象
            it.setGravity(Gravity.BOTTOM)
            it.setDimAmount(0f)//禁止背景变灰
            val layoutParams = it.attributes
            layoutParams.windowAnimations = R.style.showDialogBottomToTopAndTopToBottom
            // Width is the screen width less SmartUtil.dp2px(24f).
            layoutParams.width = StatusUtil.getScreenWidth(it.context) - SmartUtil.dp2px(24f)
            // With bottom gravity, y lifts the window 60dp above the bottom edge.
            layoutParams.y = SmartUtil.dp2px(60f)
            // Touches outside the window reach the screen behind, while the window keeps focus
            // so the other-reason field can take the keyboard.
            layoutParams.flags = layoutParams.flags or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
            it.attributes = layoutParams
        }
        val useCarApplyDialogListTransportReason =
            requireView().findViewById<RecyclerView>(R.id.useCarApplyDialogListTransportReason)
        useCarApplyDialogListTransportReason.adapter = transportReasonsRecycleViewAdapter
        // Runs when a reason row is chosen. It marks only the chosen entry, keeps its id, and
        // shows the other-reason input only for the entry whose id is "3909". It then hides the
        // keyboard and pushes the whole list back to the adapter, so the earlier mark clears.
        // reasonIndex must be a valid index into transportReasonList.
        transportReasonsRecycleViewAdapter.setChooseReasonListener { reasonIndex ->
            var index = 0
            for (item in transportReasonList) {
                item.isChoose = index == reasonIndex
                transportReasonList[index] = item
                index++
            }
            transportReasonId = transportReasonList[reasonIndex].id
            requireView().findViewById<LinearLayout>(R.id.useCarApplyDialogLlOtherReason).visibility =
                if (transportReasonList[reasonIndex].id == "3909") {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            closeKeyBoard()
            transportReasonsRecycleViewAdapter.setData(transportReasonList)
        }
        chooseDataAndTimeDialog.setOnSureClickCallback { year, month, day, hour, minute ->
            val chooseDataAndTime = year + "年" + month + "月" + day + "日" + hour + "时" + minute + "分"
            when (openChooseDataAndTimeDialogType) {
                // Start time: store the parts, show the label and switch its color to color333333.
                1 -> {
                    startYear = year
                    startMonth = month
                    startDay = day
                    startHour = hour
                    startMinute = minute
                    TextUtil.tvSetText(
                        requireView().findViewById<TextView>(R.id.useCarApplyDialogTvStartTime),
                        chooseDataAndTime
                    )
                    TextUtil.tvSetTextColor(
                        requireView().findViewById(R.id.useCarApplyDialogTvStartTime),
                        R.color.color333333
                    )
                    TextUtil.tvSetTextWeekChooseDate(
                        requireView().findViewById(
                            R.id.useCarApplyDialogTvStartTimeWeek
                        ), chooseDataAndTime
                    )
                }

                // End time: the same steps, applied to the end-time fields and views.
                2 -> {
                    endYear = year
                    endMonth = month
                    endDay = day
                    endHour = hour
                    endMinute = minute
                    TextUtil.tvSetText(
                        requireView().findViewById<TextView>(R.id.useCarApplyDialogTvEndTime),
                        chooseDataAndTime
                    )
                    TextUtil.tvSetTextColor(
                        requireView().findViewById(R.id.useCarApplyDialogTvEndTime),
                        R.color.color333333
                    )
                    TextUtil.tvSetTextWeekChooseDate(
                        requireView().findViewById(
                            R.id.useCarApplyDialogTvEndTimeWeek
                        ), chooseDataAndTime
                    )
                }
            }
        }
        // Stores the picked company, but shows its name only if an equal entry is in companyList;
        // otherwise the label keeps its old text.
        chooseCompanyDialog.setOnSureClickCallback {
            company = it
            for (item in companyList) {
                if (item == company) {
                    TextUtil.tvSetText(
                        requireView().findViewById<TextView>(R.id.useCarApplyDialogTvCompanyName),
                        item.name
                    )
                    TextUtil.tvSetTextColor(
                        requireView().findViewById(R.id.useCarApplyDialogTvCompanyName),
                        R.color.color333333
                    )
                }
            }
        }
    }

    override fun onClick(v: View?) {
        // Compares the clicked view with each row, looked up again by id; if the fragment has no
        // view, no branch matches.
        if (v == view?.findViewById<View>(R.id.useCarApplyDialogRlChooseCompany)) {
            openChooseCompanyDialog()
        } else if (v == view?.findViewById<View>(R.id.useCarApplyDialogFlStartTime)) {
            openChooseDataAndTimeDialog(1)
        } else if (v == view?.findViewById<View>(R.id.useCarApplyDialogFlEndTime)) {
            openChooseDataAndTimeDialog(2)
        }
    }

    /**
     * Registers this fragment as the click listener for the three picker rows; the block-taking
     * initView overload only stores the setup block.
     */
    override fun initView() {
        super.initView()
        requireView().findViewById<RelativeLayout>(R.id.useCarApplyDialogRlChooseCompany)
            .setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.useCarApplyDialogFlStartTime)
            .setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.useCarApplyDialogFlEndTime)
            .setOnClickListener(this)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs the host's setup block after the view exists, so it can fill lists and labels
        // through requireView().
        this.initView?.let { it(this) }
    }

    /**
     * Replaces companyList unless data is null, preselects the first entry, and hides the company
     * chooser when there are 0 or 1 companies. For example, one company shows its name with the
     * chooser gone, while two companies show the first name with the chooser visible. It needs the
     * view, because requireView() throws otherwise.
     */
    fun setCompanyListData(data: List<CompanyBean>?) {
        data?.let {
            companyList.clear()
            companyList.addAll(data)
        }
        if (companyList.size > 0) {
            TextUtil.tvSetText(
                requireView().findViewById<TextView>(R.id.useCarApplyDialogTvCompanyName),
                companyList[0].name
            )
            TextUtil.tvSetTextColor(
                requireView().findViewById<TextView>(R.id.useCarApplyDialogTvCompanyName),
                R.color.color333333
            )
            company = companyList[0]
        }
        requireView().findViewById<LinearLayout>(R.id.useCarApplyDialogLlChooseCompany).visibility =
            if (companyList.size <= 1) {
                View.GONE
            } else {
                View.VISIBLE
            }

    }

    /**
     * 设置用车原因数据
     */
    fun setTransportReasonData(data: List<TransportReasonBean>?) {
        // Null data keeps the current list, but the adapter is still refreshed.
        data?.let {
            transportReasonList.clear()
            transportReasonList.addAll(data)
        }
        transportReasonsRecycleViewAdapter.setData(transportReasonList)
    }

    private fun openChooseCompanyDialog() {
        closeKeyBoard()
        // Each open replaces the picker's setup block, so the picker receives the current list and
        // selection.
        chooseCompanyDialog.initView {
            setCurrentData(companyList, company)
        }
        chooseCompanyDialog.show(childFragmentManager)
    }


    private fun openChooseDataAndTimeDialog(type: Int) {
        closeKeyBoard()
        // Set before showing, so the shared sure callback knows which fields to fill.
        this.openChooseDataAndTimeDialogType = type
        // Preselects the stored start or end parts; before the first pick these are empty strings.
        chooseDataAndTimeDialog.initView {
            when (type) {
                1 -> {
                    it.setCurrentData(
                        startYear,
                        startMonth,
                        startDay,
                        startHour,
                        startMinute
                    )
                }

                2 -> {
                    it.setCurrentData(
                        endYear,
                        endMonth,
                        endDay,
                        endHour,
                        endMinute
                    )
                }
            }
        }
        chooseDataAndTimeDialog.show(childFragmentManager)
    }
}
