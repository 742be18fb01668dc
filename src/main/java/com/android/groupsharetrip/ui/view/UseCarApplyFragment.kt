/*
 * Collects a car-use application (company, trip mode of own car or electric vehicle, car, time
 * range, travel partners, trip reason and round-trip flag) and submits it through the view model's
 * createTrip. The host feeds and resets the form through setCompanyListData,
 * setTransportReasonData and setUserCarApplyBean. Choosing a company runs getCarData, which asks
 * for the date permission, the car list and the other-car list, and observers in initViewModel
 * refill the lists. Tapping or sliding to a car only requests its rules. The rules observer then
 * commits the choice by setting carId, canSelectDate and the submit button, while canChooseCar
 * blocks a second request until that reply arrives. checkStartTrip validates the fields in order
 * before submitting, and the createTrip observer decides which screen opens next.
 */
package com.android.groupsharetrip.ui.view

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseLifeCycleFragment
import com.android.groupsharetrip.bean.AllBusBean
import com.android.groupsharetrip.bean.CarListBean
import com.android.groupsharetrip.bean.CarRulesBean
import com.android.groupsharetrip.bean.CompanyBean
import com.android.groupsharetrip.bean.PartnerBean
import com.android.groupsharetrip.bean.TransportReasonBean
import com.android.groupsharetrip.constant.Code
import com.android.groupsharetrip.ui.adapter.ChooseCarRecycleViewAdapter
import com.android.groupsharetrip.ui.adapter.TransportReasonsRecycleViewAdapter
import com.android.groupsharetrip.ui.viewmodel.UseCarApplyViewModel
import com.android.groupsharetrip.util.EventBusUtil
import com.android.groupsharetrip.util.ImageLoadUtil
import com.android.groupsharetrip.util.ImageUtil
import com.android.groupsharetrip.util.PictureUtil
import com.android.groupsharetrip.util.TextUtil
import com.android.groupsharetrip.util.TimeUtil
import com.android.groupsharetrip.util.getDp
import com.android.groupsharetrip.widget.SliderLayoutManager
import com.android.groupsharetrip.widget.StartSnapHelper
import com.android.groupsharetrip.widget.dialog.BillRuleDialog
import com.android.groupsharetrip.widget.dialog.BillRuleDialogB
import com.android.groupsharetrip.widget.dialog.ChooseCompanyDialog
import com.android.groupsharetrip.widget.dialog.ChooseDataAndTimeDialog
import androidx.recyclerview.widget.SnapHelper
import kotlinx.android.synthetic.main.usecarapplyfragment.*
import java.io.File

/**
 * Serves as the click listener for every clickable view registered in initView; onClick tells them
 * apart by view identity.
 */
class UseCarApplyFragment : BaseLifeCycleFragment<UseCarApplyViewModel>(), View.OnClickListener {

    private val TAG = UseCarApplyFragment::class.java.simpleName

    /**
     * The adapter is handed transportReasonList itself, and the reason listener rewrites its
     * isChoose flags in place before each refresh.
     */
    private val transportReasonsRecycleViewAdapter = TransportReasonsRecycleViewAdapter()
    private val transportReasonList = arrayListOf<TransportReasonBean>()
    private val companyList = arrayListOf<CompanyBean>()
    private var transportReasonId: String = "" /// 出行事由id
    private var transportReasonName: String = "" /// 出行事由name
    /**
     * One instance of each dialog is reused for every opening; their confirm callbacks are
     * registered once in initData.
     */
    private val chooseDataAndTimeDialog = ChooseDataAndTimeDialog()
    private val chooseCompanyDialog = ChooseCompanyDialog()
    /**
     * 1 means the date dialog is editing the start time and 2 the end time; it is set before the
     * dialog is shown so the confirm callback knows where to write. With the initial 0 the
     * callback stores nothing.
     */
    private var openChooseDataAndTimeDialogType = 0

    ///是否往返
    private var isChooseBackAndForth = false

    //是否选择出行人
    private var isChoosePartner = false

    /** 已选中的出行人 */
    private var partnerList: ArrayList<PartnerBean>? = null

    //开始
    var startYear = ""
    /**
     * Together with startYear above, these are the dialog's string parts of the start time; an
     * empty startYear (or endYear below) means no time has been chosen yet, which checkStartTrip
     * and openChooseDataAndTimeDialog both test.
     */
    var startMonth = ""
    var startDay = ""
    var startHour = ""
    var startMinute = ""

    //结束
    var endYear = ""
    var endMonth = ""
    var endDay = ""
    var endHour = ""
    var endMinute = ""

    /** 公务车 车辆列表 */
    private val carList = arrayListOf<CarListBean>()
    /**
     * Filled from getOtherCarListData; taps on this list are ignored, so it never sets carId.
     */
    private val otherCarList = arrayListOf<CarListBean>()
    /**
     * Separate adapters back the official-car and other-car lists, and setCarListVisibility shows
     * one list at a time.
     */
    private val carAdapter = ChooseCarRecycleViewAdapter()
    private val otherCarAdapter = ChooseCarRecycleViewAdapter()

    /** 当前车辆Id */
    private var carId = ""

    /** 是否可选车辆 */
    private var canChooseCar = true

    /** 当前车辆position */
    private var chooseCarPosition = -1

    var heightView = 0
    /**
     * performAnim2 flips this before choosing a direction, so starting from true the first call
     * animates start to end and the next one animates back.
     */
    private var isExpand = true

    /** 用车申请信息 */
    private var userCarApplyBean: AllBusBean.UserCarApplyBean? = null

    /** 设置往返选项是否可见 */
    private fun setChooseBackAndForthVisible(visible: Boolean) {
        useCarApplyFragmentFlChooseBackAndForth.isVisible = visible
    }

    /** 当前公车用车规则 */
    private var carRulesBean: CarRulesBean? = null

    //当前选择的企业
    private var company: CompanyBean? = null

    /** 允许选择日期 */
    private var canSelectDate = false

    /** 公司是否允许选择日期 */
    private var companyCanSelectDate = false

    /** 上传的电车照片 */
    private var electrocarPhoto: String? = null

    /**
     * The partner screen gets the current company id, which is null when no company is chosen; its
     * reply is handled in onActivityResult under Code.ADD_PARTNER.
     */
    private fun addTravelPartner() {
        val intent = Intent(context, PartnerListActivity::class.java)
        intent.putExtra("ENTERPRISE_ID", company?.id)
        startActivityForResult(
            intent,
            Code.ADD_PARTNER
        )
        withTransition()
    }

    /**
     * Checks run in a fixed order; the first failing one shows its toast and returns without
     * submitting.
     */
    private fun checkStartTrip() {
        //验证信息是否完整
        if (company == null) {
            showToast(R.string.please_choose_company)
            return
        }

        // Times are checked only when a date may be chosen and the own-car mode is on; in other
        // cases no times are sent.
        if (canSelectDate) {
            // 判断如果是自驾车，则必须要选择时间
            if (useCarApplyFragmentRgTripMode.checkedRadioButtonId == R.id.rb_automobile) {
                if (startYear == "") {
                    showToast(R.string.please_choose_start_date)
                    return
                }
                // Both times are read back from the text views and parsed with the same pattern
                // that the date callback and setStartTime write. The end must be strictly later,
                // so a start and an end both at 09时00分 on the same day are rejected.
                val dateStart =
                    useCarApplyFragmentTvStartTime.text.toString()
                        .trim()
                if (endYear == "") {
                    showToast(R.string.please_choose_end_date)
                    return
                }
                val dateEnd =
                    useCarApplyFragmentTvEndTime.text.toString()
                        .trim()
                //判断所选的时间是否都正确
                if (TimeUtil.dateStrToStamp(
                        dateEnd, "yyyy年MM月dd日HH时mm分"
                    ).toLong() <= TimeUtil.dateStrToStamp(
                        dateStart, "yyyy年MM月dd日HH时mm分"
                    )
                        .toLong()
                ) {
                    showToast(R.string.choose_end_date_error)
                    return
                }
            }
        }

        // Partners are required only for a company whose isCustom is true with the partner toggle
        // on; a null list and an empty list are both rejected.
        if (company?.isCustom == true && isChoosePartner) {
            if (partnerList == null) {
                showToast(R.string.please_choose_partner)
                return
            }
            partnerList?.let {
                if (it.isEmpty()) {
                    showToast(R.string.please_choose_partner)
                    return
                }
            }
        }
        if (transportReasonId == "") {
            showToast(R.string.please_choose_reasons)
            return
        }
        // The reason with id "3909" needs non-blank free text, and createTrip then gets that text
        // in place of transportReasonName.
        if (transportReasonId == "3909") {
            if (useCarApplyFragmentEtOtherReason.text.toString().trim() == "") {
                showToast(R.string.please_input_other_reasons)
                return
            }
        }

        // Own-car mode needs a car committed by the rules observer; any other mode needs a picked
        // photo path instead.
        if (useCarApplyFragmentRgTripMode.checkedRadioButtonId == R.id.rb_automobile) {
            if (carId == "") {
                showToast(R.string.please_choose_car)
                return
            }
        } else {
            if (TextUtils.isEmpty(electrocarPhoto)) {
                showToast(R.string.upload_electrocar_photo)
                return
            }
        }

        // Partner ids are sent under the same condition that required them, so an empty list is
        // sent when partners are off.
        val travelPartners = arrayListOf<Int>()
        if (company?.isCustom == true && isChoosePartner) {
            partnerList?.let {
                for (x in it) {
                    travelPartners.add(x.id)
                }
            }
        }
        // The car id is sent only in own-car mode and the photo only in the other mode. Start and
        // end text are sent only when canSelectDate is true, and otherwise null.
        viewModel.createTrip(
            company?.id ?: "", if (useCarApplyFragmentRgTripMode.checkedRadioButtonId == R.id.rb_automobile) carId else null,
            userCarApplyBean, if (canSelectDate) {
                useCarApplyFragmentTvStartTime.text.toString()
                    .trim()
            } else null,
            if (canSelectDate) {
                useCarApplyFragmentTvEndTime.text.toString()
                    .trim()
            } else null, travelPartners,
            if (useCarApplyFragmentRgTripMode.checkedRadioButtonId == R.id.rb_automobile) "automobile" else "electrocar",
            if (useCarApplyFragmentRgTripMode.checkedRadioButtonId == R.id.rb_automobile) null else electrocarPhoto,
            if (transportReasonId == "3909") useCarApplyFragmentEtOtherReason.text.toString()
                .trim() else transportReasonName, isChooseBackAndForth
        )
    }

    /**
     * Builds one partner chip: a 58x20 dp label pinned to the bottom of a RelativeLayout, with a
     * 22 dp close icon in the top-right corner.
     */
    private fun createPartnerView(name: String): View {
        val rl = RelativeLayout(activity)
        val tv = TextView(activity)
        tv.setBackgroundResource(R.drawable.shape_ff8f46_r3)
        tv.text = name
        tv.setTextColor(resources.getColor(R.color.white))
        tv.textSize = 12F
        tv.gravity = Gravity.CENTER
        val rlParams = RelativeLayout.LayoutParams(getDp(58F), getDp(20F))
        rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        rl.addView(tv, rlParams)

        val closeImageView = ImageView(activity)
        closeImageView.setImageResource(R.drawable.ic_clear)
        val ivParams = RelativeLayout.LayoutParams(getDp(22F), getDp(22F))
        ivParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        val padding = getDp(5F)
        closeImageView.setPadding(padding, padding, padding, padding)
        // The chip's position among the container's children is used as the partnerList index.
        // This works because onActivityResult inserts the chips in list order ahead of the
        // trailing add button.
        closeImageView.setOnClickListener {
            val index =
                useCarApplyFragmentLlTravelPartner.children.indexOf(rl)
            partnerList?.removeAt(index)
            useCarApplyFragmentLlTravelPartner.removeView(rl)
        }
        rl.addView(closeImageView, ivParams)
        return rl
    }

    /**
     * Nothing is requested when there is no company or its id is null; the car chooser is only
     * revealed in own-car mode.
     */
    private fun getCarData() {
        useCarApplyFragmentTvNoChooseCar.visibility = View.GONE

        if (useCarApplyFragmentRgTripMode.checkedRadioButtonId == R.id.rb_automobile) {
            useCarApplyFragmentLlChooseCar.visibility = View.VISIBLE
        }
        company?.id?.let {
            viewModel.getIsNeedVisibleChooseDate(it)
            viewModel.getCarList(it)
            viewModel.getOtherCarList(it)
        }
    }

    /**
     * In own-car mode a car that is still valid is selected again, which fetches its rules again.
     * Otherwise submitting is disabled until a car is picked. The other mode hides the car and
     * date rows, allows submitting and fetches the company's rules with no car.
     */
    private fun onTripModeChanged(group: RadioGroup?, checkedId: Int) {
        if (checkedId == R.id.rb_automobile) {
            useCarApplyFragmentLlChooseCar.visibility = View.VISIBLE
            useCarApplyFragmentLlUploadElectrocarPhoto.visibility = View.GONE
            // chooseCarPosition stays -1 until a car is first selected; the size check guards
            // against a car list that has since shrunk.
            if (chooseCarPosition != -1 && chooseCarPosition < carList.size) {
                selectedCar(chooseCarPosition)
            } else {
                useCarApplyFragmentBtnStartTrip.isEnabled = false
                useCarApplyFragmentBtnStartTrip.alpha = 0.5f
                useCarApplyFragmentLlOk.visibility = View.INVISIBLE
            }
        } else {
            useCarApplyFragmentLlChooseCar.visibility = View.GONE
            useCarApplyFragmentLlUploadElectrocarPhoto.visibility = View.VISIBLE
            useCarApplyFragmentBtnStartTrip.isEnabled = true
            useCarApplyFragmentBtnStartTrip.alpha = 1F
            useCarApplyFragmentLlChooseDate.visibility = View.GONE
            company?.let {
                viewModel.getCarRules(it.id, null)
            }
        }
    }

    /**
     * The dialog is preloaded with the full company list and the current choice before it is
     * shown.
     */
    private fun openChooseCompanyDialog() {
        chooseCompanyDialog.initView {
            setCurrentData(companyList, company)
        }
        chooseCompanyDialog.show(childFragmentManager)
    }

    /**
     * The dialog is preset only when that end of the range already has a value; otherwise it keeps
     * whatever it showed last.
     */
    private fun openChooseDataAndTimeDialog(type: Int) {
        openChooseDataAndTimeDialogType = type
        chooseDataAndTimeDialog.initView {
            if (type == 1) {
                if (startYear != "") {
                    it.setCurrentData(startYear, startMonth, startDay, startHour, startMinute)
                }
            } else {
                if (endYear != "") {
                    it.setCurrentData(endYear, endMonth, endDay, endHour, endMinute)
                }
            }
        }
        chooseDataAndTimeDialog.show(childFragmentManager)
    }

    /**
     * Animates the height of the content layout over 300 ms by setting the height on each frame
     * and requesting a new layout.
     */
    private fun performAnim2(start: Int, end: Int) { //调用此方法时 传入起始值，结束值
        val valueAnimator: android.animation.ValueAnimator
        isExpand = !isExpand
        valueAnimator = if (isExpand) {
            android.animation.ValueAnimator.ofInt(end, start)
        } else {
            android.animation.ValueAnimator.ofInt(start, end)
        }
        valueAnimator.addUpdateListener { animation ->
            val currentValue = animation.animatedValue as Int
            useCarApplyFragmentLlContent.layoutParams.height = currentValue
            useCarApplyFragmentLlContent.requestLayout()
        }
        valueAnimator.duration = 300
        valueAnimator.start()
    }

    override fun initData() {
        super.initData()
        // The slider layout manager reports the item it settles on, and that goes through
        // selectedCar the same way a tap does.
        val layoutManager = SliderLayoutManager(
            requireContext(),
            useCarApplyFragmentListCar
        )
        layoutManager.orientation = RecyclerView.HORIZONTAL
        layoutManager.setCallback(object : SliderLayoutManager.OnItemSelectedListener {
            override fun onItemSelected(layoutPosition: Int) {
                selectedCar(layoutPosition)
            }
        })
        val snapHelper: SnapHelper = StartSnapHelper()
        snapHelper.attachToRecyclerView(useCarApplyFragmentListCar)
        useCarApplyFragmentListCar.layoutManager = layoutManager
        useCarApplyFragmentListCar.adapter = carAdapter

        // The other-car list gets snapping but keeps its default layout manager, so settling on an
        // item selects nothing.
        val otherSnapHelper: SnapHelper = StartSnapHelper()
        otherSnapHelper.attachToRecyclerView(useCarApplyFragmentListOtherCar)
        useCarApplyFragmentListOtherCar.adapter = otherCarAdapter

        useCarApplyFragmentListTransportReason.adapter = transportReasonsRecycleViewAdapter

        //点击选中车辆
        carAdapter.setChooseCarListener { position ->
            selectedCar(position)
        }

        otherCarAdapter.setChooseCarListener { }

        // Marks only the tapped reason as chosen, stores its id and name, and shows the free-text
        // field only for id "3909".
        transportReasonsRecycleViewAdapter.setChooseReasonListener { position ->
            var i = 0
            for (x in transportReasonList) {
                x.isChoose = i == position
                transportReasonList[i] = x
                i++
            }
            transportReasonName = transportReasonList[position].name
            transportReasonId = transportReasonList[position].id
            useCarApplyFragmentLlOtherReason.isVisible = transportReasonList[position].id == "3909"
            transportReasonsRecycleViewAdapter.setData(transportReasonList)
        }

        // The parameters carry whichever date was being edited. Type 2
        // writes them into the end fields.
        chooseDataAndTimeDialog.setOnSureClickCallback { year, month, day, hour, minute ->
            //返回日期格式化
            val date = "${year}年${month}月${day}日${hour}时${minute}分"
            when (openChooseDataAndTimeDialogType) {
                1 -> {
                    startYear = year
                    startMonth = month
                    startDay = day
                    startHour = hour
                    startMinute = minute
                    TextUtil.tvSetText(useCarApplyFragmentTvStartTime, date)
                    TextUtil.tvSetTextColor(
                        useCarApplyFragmentTvStartTime,
                        R.color.color333333
                    )
                    TextUtil.tvSetTextWeekChooseDate(useCarApplyFragmentTvStartTimeWeek, date)
                }
                2 -> {
                    endYear = year
                    endMonth = month
                    endDay = day
                    endHour = hour
                    endMinute = minute
                    TextUtil.tvSetText(useCarApplyFragmentTvEndTime, date)
                    TextUtil.tvSetTextColor(
                        useCarApplyFragmentTvEndTime,
                        R.color.color333333
                    )
                    TextUtil.tvSetTextWeekChooseDate(useCarApplyFragmentTvEndTimeWeek, date)
                }
            }
        }

        // Runs only when the confirmed company differs from the current one, so confirming the
        // same company keeps the car choice.
        chooseCompanyDialog.setOnSureClickCallback {
            if (company != it) {
                company = it
                // The index scan stops at the first equal entry; if none matches, the index equals
                // companyList.size and the view updates are skipped.
                var index = 0
                for (x in companyList) {
                    if (x == company) {
                        break
                    }
                    index++
                }
                if (index < companyList.size) {
                    TextUtil.tvSetText(useCarApplyFragmentTvCompanyName, companyList[index].name)
                    TextUtil.tvSetTextColor(
                        useCarApplyFragmentTvCompanyName,
                        R.color.color333333
                    )
                    // The partner toggle and the trip-mode choice are shown only for a company
                    // whose isCustom is true.
                    if (companyList[index].isCustom) {
                        useCarApplyFragmentFlChooseTravelPartner.visibility = View.VISIBLE
                        useCarApplyFragmentLlTripMode.visibility = View.VISIBLE
                    } else {
                        useCarApplyFragmentFlChooseTravelPartner.visibility = View.GONE
                        useCarApplyFragmentLlTripMode.visibility = View.GONE
                    }
                }
                // The old car choice is dropped before reloading, so car lists marked against the
                // previous company show nothing as chosen.
                carId = ""
                getCarData()

                // In the electric mode no car selection will trigger a rules request, so it is
                // made here with a null car.
                if (useCarApplyFragmentRgTripMode.checkedRadioButtonId == R.id.rb_electrocar) {
                    viewModel.getCarRules(company!!.id, null)
                }
            }
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.usecarapplyfragment
    }

    /**
     * Every clickable view shares this fragment as its listener, and trip-mode changes go to
     * onTripModeChanged.
     */
    override fun initView() {
        super.initView()
        useCarApplyFragmentLlOk.setOnClickListener(this)
        useCarApplyFragmentLlUnChooseBackAndForth.setOnClickListener(this)
        useCarApplyFragmentLlChooseBackAndForth.setOnClickListener(this)
        useCarApplyFragmentLlUnChooseTravelPartner.setOnClickListener(this)
        useCarApplyFragmentLlChooseTravelPartner.setOnClickListener(this)
        useCarApplyFragmentTvAddTravelPartner.setOnClickListener(this)
        useCarApplyFragmentRlClose.setOnClickListener(this)
        useCarApplyFragmentRlChooseCompany.setOnClickListener(this)
        useCarApplyFragmentFlStartTime.setOnClickListener(this)
        useCarApplyFragmentFlEndTime.setOnClickListener(this)
        useCarApplyFragmentLlOtherCar.setOnClickListener(this)
        useCarApplyFragmentLlCar.setOnClickListener(this)
        useCarApplyFragmentBtnStartTrip.setOnClickListener(this)
        useCarApplyFragmentLlUploadElectrocarPhoto.setOnClickListener(this)
        useCarApplyFragmentRgTripMode.setOnCheckedChangeListener { group, checkedId ->
            onTripModeChanged(
                group, checkedId
            )
        }
    }

    override fun initViewModel() {
        // On success a sticky HomeFragmentBean of type 1 is posted. The result data is then read
        // as the trip id for StartTripActivity.
        viewModel.createTripData.observe(this) {
            it?.let { data ->
                if (data.isSuccess()) {
                    //更新首页的数据
                    val homeFragmentBean = AllBusBean.HomeFragmentBean()
                    homeFragmentBean.type = 1
                    EventBusUtil.postSticky(homeFragmentBean)

                    // An own-car trip with a choosable date opens WaitAuditActivity instead, and
                    // return@observe skips StartTripActivity.
                    if (canSelectDate) {
                        // 判断如果是自驾车，则需要进入管理员审核页面
                        if (useCarApplyFragmentRgTripMode.checkedRadioButtonId == R.id.rb_automobile) {
                            startActivity(Intent(context, WaitAuditActivity::class.java))
                            withTransition()
                            return@observe
                        }
                    }

                    val intent = Intent(context, StartTripActivity::class.java)
                    intent.putExtra("Id", it.data as String)
                    startActivity(intent)
                    withTransition()
                } else {
                    // Of the failures, only code "10024" is handled here, by opening
                    // MyContractActivity; any other failure does nothing in this observer.
                    if (data.code == "10024") {
                        //需要签订合同
                        startActivity(Intent(context, MyContractActivity::class.java))
                        withTransition()
                    }
                }
            }
        }

        //获取车辆列表
        viewModel.getCarListData.observe(this) {
            // isAllShow stays true only when every car has selectableFlag "false", or when there
            // are no cars or no data. For flags "false" and "false" the list becomes a placeholder
            // plus two cars. For "false" and "true" no placeholder is added.
            if (it?.isSuccess() == true) {
                val carData = arrayListOf<CarListBean>()
                var isAllShow: Boolean
                isAllShow = true
                it.data?.let { data ->

                    for (x in data) {
                        // A car is marked chosen only when a carId is committed and matches.
                        x.isChoose = carId != "" && carId == x.id
                        if ("false" != x.selectableFlag) {
                            isAllShow = false
                        }
                        carData.add(x)
                    }
                }

                carList.clear()
                //添加默认
                if (isAllShow) {
                    // The placeholder has an empty id, which selectedCar rejects, so it can be
                    // shown but never chosen.
                    val bean = CarListBean()
                    bean.id = ""
                    carList.add(bean)
                }
                carList.addAll(carData)
                carAdapter.setData(carList)
            }
        }

        //获取其他车辆列表
        viewModel.getOtherCarListData.observe(this) {
            if (it?.isSuccess() == true) {
                // The list is replaced only when data is present; otherwise the adapter gets the
                // previous contents again.
                it.data?.let { data ->
                    otherCarList.clear()
                    for (x in data) {
                        x.isChoose = carId != "" && carId == x.id
                        otherCarList.add(x)
                    }
                }
                otherCarAdapter.setData(otherCarList)
            }
        }

        //获取车辆规则列表
        viewModel.getCarRulesData.observe(this) {
            // Stores the rules and, in own-car mode, commits the car that selectedCar asked about:
            // its isChoose flag, carId and whether dates may be chosen.
            if (it?.isSuccess() == true) {
                it.data?.let { data ->
                    carRulesBean = data
                    if (useCarApplyFragmentRgTripMode.checkedRadioButtonId == R.id.rb_automobile) {
                        if (chooseCarPosition != -1 && chooseCarPosition < carList.size) {
                            var i = 0
                            for (x in carList) {
                                x.isChoose = i == chooseCarPosition
                                carList[i] = x
                                i++
                            }

                            carAdapter.setData(carList)
                            carId = carList[chooseCarPosition].id
                            // Dates are allowed when the company allows them, or when the car's
                            // meFlag is anything but "true". With company permission false, meFlag
                            // "true" gives false and meFlag "false" gives true.
                            canSelectDate =
                                companyCanSelectDate || carList[chooseCarPosition].meFlag != "true"
                            useCarApplyFragmentLlChooseDate.visibility =
                                if (canSelectDate) View.VISIBLE else View.GONE
                            useCarApplyFragmentBtnStartTrip.isEnabled = true
                            useCarApplyFragmentBtnStartTrip.alpha = 1F
                            //设置用车费用规则文字
                            TextUtil.tvSetCarRules(useCarApplyFragmentTvRuleName, data, true)
                            //设置用车费用规则图片
                            ImageUtil.ivSetCarRules(useCarApplyFragmentIvRule, data)
                        }
                    } else {
                        TextUtil.tvSetCarRules(useCarApplyFragmentTvRuleName, data, true)
                        //设置用车费用规则图片
                        ImageUtil.ivSetCarRules(useCarApplyFragmentIvRule, data)
                        canSelectDate = false
                        useCarApplyFragmentLlChooseDate.visibility = View.GONE
                    }

                    // The rule link is shown for type "3", for mapFlag "0" with an amount, or for
                    // mapFlag "1" with a rate.
                    if (data.type == "3" || (data.mapFlag == "0" && !TextUtils.isEmpty(data.amount)) || (data.mapFlag == "1" && !TextUtils.isEmpty(
                            data.rate
                        ))
                    ) {
                        useCarApplyFragmentLlOk.visibility = View.VISIBLE
                    } else {
                        useCarApplyFragmentLlOk.visibility = View.INVISIBLE
                    }
                }
            }
            // This runs even when the request failed or returned no data, so a failed reply still
            // unlocks car selection.
            canChooseCar = true
        }

        //获取是否需要选择日期
        viewModel.getIsNeedVisibleChooseDateData.observe(this) {
            // This sets only the company permission and the row; canSelectDate itself is
            // recomputed when the next rules reply arrives.
            if (it?.isSuccess() == true) {
                companyCanSelectDate = it.data == "true"
                useCarApplyFragmentLlChooseDate.visibility =
                    if (companyCanSelectDate) View.VISIBLE else View.GONE
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //从出行人列表返回的出行人数据
        if (resultCode == Activity.RESULT_OK && requestCode == Code.ADD_PARTNER) {
            // The last child is the add button and is kept. With three chips the count is 3, so
            // the first child is removed three times.
            val count = useCarApplyFragmentLlTravelPartner.childCount - 1
            if (count > 0) {
                //移除已添加的出行人，保留最后的添加按钮
                repeat(count) {
                    useCarApplyFragmentLlTravelPartner.removeViewAt(0)
                }
            }
            // A missing extra or one of another type leaves partnerList null, and then no chips
            // are added.
            partnerList = data?.getSerializableExtra("PARTNER_LIST") as? ArrayList<PartnerBean>
            partnerList?.let {
                for (x in it) {
                    val layoutParams = LinearLayout.LayoutParams(getDp(70F), getDp(32F))
                    layoutParams.rightMargin = getDp(7F)
                    // Each chip goes just before the add button, so the chip order matches
                    // partnerList, which createPartnerView relies on when removing.
                    useCarApplyFragmentLlTravelPartner.addView(
                        createPartnerView(
                            x.name
                        ), useCarApplyFragmentLlTravelPartner.childCount - 1, layoutParams
                    )
                }
            }
        }

    }

    override fun onClick(v: View?) {
        when (v) {
            useCarApplyFragmentLlOk -> {
                //查看计费规则
                val carRulesBeanLocal = carRulesBean ?: return
                if (carRulesBeanLocal.mapFlag == "1") {
                    val billRule = BillRuleDialog()
                    billRule.initView {
                        setData(carRulesBeanLocal.rate)
                    }
                    billRule.show(childFragmentManager)
                } else if (carRulesBeanLocal.mapFlag == "0" && carRulesBeanLocal.type == "3") {
                    val billRule = BillRuleDialogB()
                    billRule.initView {
                        setData(carRulesBeanLocal)
                    }
                    billRule.show(childFragmentManager)
                }
            }
            useCarApplyFragmentLlUnChooseBackAndForth, useCarApplyFragmentLlChooseBackAndForth -> {
                //选择往返出行
                setChooseBackAndForth()
            }
            useCarApplyFragmentLlUnChooseTravelPartner, useCarApplyFragmentLlChooseTravelPartner -> {
                //选择同乘人员
                setChooseTravelPartner()
            }
            useCarApplyFragmentTvAddTravelPartner -> {
                //点击前往添加同乘人员
                addTravelPartner()
            }
            useCarApplyFragmentLlOtherCar -> {
                //点击查看其他车辆
                setCarListVisibility(2)
            }
            useCarApplyFragmentLlCar -> {
                //点击查看公务车辆
                setCarListVisibility(1)
            }
            useCarApplyFragmentRlChooseCompany -> {
                //点击选择企业
                openChooseCompanyDialog()
            }
            useCarApplyFragmentFlStartTime -> {
                //点击选择出行开始时间
                openChooseDataAndTimeDialog(1)
            }
            useCarApplyFragmentFlEndTime -> {
                //点击选择出行结束时间
                openChooseDataAndTimeDialog(2)
            }
            useCarApplyFragmentRlClose -> {
                //关闭申请
                val homeFragmentBean = AllBusBean.HomeFragmentBean()
                homeFragmentBean.type = 3
                EventBusUtil.postSticky(homeFragmentBean)
            }
            useCarApplyFragmentBtnStartTrip -> {
                checkStartTrip()
            }
            useCarApplyFragmentLlUploadElectrocarPhoto -> {
                //上传电车照片
                uploadElectrocarPhoto()
            }
        }
    }

    /** 点击选中车辆 */
    private fun selectedCar(position: Int) {
        // Drops the selection while a rules request is pending, when no company is chosen, for the
        // placeholder, or for a car whose selectableFlag is "false".
        if (!canChooseCar) {
            return
        }
        if (company == null) {
            return
        }
        if (carList[position].id == "") {
            return
        }
        if ("false" == carList[position].selectableFlag) {
            return
        }
        // Only the position is recorded here; carId is set when the rules reply arrives, and
        // canChooseCar stays false until then.
        chooseCarPosition = position
        canChooseCar = false
        viewModel.getCarRules(company!!.id, carList[position].id)
    }

    /** 设置车辆列表可见状态 type 1 公务车，2 其他车 */
    private fun setCarListVisibility(type: Int) {

        // Type 1 shows the official list and type 2 the other list, with the active tab's text
        // larger and darker. Any other value hides both lists.
        useCarApplyFragmentViewBOtherCar.visibility = if (type == 2) View.GONE else View.VISIBLE

        TextUtil.tvSetTextSize(
            useCarApplyFragmentTvOtherCar,
            if (type == 2) R.dimen.textSize14 else R.dimen.textSize11
        )

        TextUtil.tvSetTextColor(
            useCarApplyFragmentTvOtherCar,
            if (type == 2) R.color.color333333 else R.color.color999999
        )

        useCarApplyFragmentViewOtherCar.visibility = if (type == 2) View.VISIBLE else View.GONE
        useCarApplyFragmentListOtherCar.visibility = if (type == 2) View.VISIBLE else View.GONE

        useCarApplyFragmentViewBCar.visibility = if (type == 1) View.GONE else View.VISIBLE

        TextUtil.tvSetTextSize(
            useCarApplyFragmentTvCar,
            if (type == 1) R.dimen.textSize14 else R.dimen.textSize11
        )
        TextUtil.tvSetTextColor(
            useCarApplyFragmentTvCar,
            if (type == 1) R.color.color333333 else R.color.color999999
        )

        useCarApplyFragmentViewCar.visibility = if (type == 1) View.VISIBLE else View.GONE
        useCarApplyFragmentListCar.visibility = if (type == 1) View.VISIBLE else View.GONE

    }

    /** 设置是否往返出行 */
    private fun setChooseBackAndForth() {
        // Toggles the flag and then syncs the two views; setChooseBackAndForthB alone only syncs,
        // which is how setCompanyListData applies a reset.
        isChooseBackAndForth = !isChooseBackAndForth
        setChooseBackAndForthB()
    }

    /** 设置是否往返出行 */
    private fun setChooseBackAndForthB() {
        useCarApplyFragmentLlUnChooseBackAndForth.isVisible = !isChooseBackAndForth
        useCarApplyFragmentLlChooseBackAndForth.isVisible = isChooseBackAndForth
    }

    /** 设置是否同乘人员 */
    private fun setChooseTravelPartner() {
        // Toggles the flag and then syncs the views; the chips row is shown only while partners
        // are on.
        isChoosePartner = !isChoosePartner
        setChoosePartnerB()
    }

    /** 设置是否同乘人员 */
    private fun setChoosePartnerB() {
        useCarApplyFragmentLlUnChooseTravelPartner.isVisible = !isChoosePartner
        useCarApplyFragmentLlChooseTravelPartner.isVisible = isChoosePartner
        useCarApplyFragmentLlTravelPartner.isVisible = isChoosePartner
    }

    override fun onResume() {
        super.onResume()
        // Reloads the car data each time the fragment resumes with a company, for example after
        // returning from the partner list or the photo picker.
        if (company != null) {
            getCarData()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Resets the form for a new application: permissions, round trip, rules, car, company and end
     * time are cleared, and the start time is set to now. A null data keeps the previous company
     * list.
     */
    fun setCompanyListData(data: List<CompanyBean>?) {
        canSelectDate = false
        companyCanSelectDate = false

        isChooseBackAndForth = false
        carRulesBean = null

        carId = ""
        //结束
        endYear = ""
        company = null
        //设置往返状态
        setChooseBackAndForthB()
        setStartTime()

        TextUtil.tvSetText(useCarApplyFragmentTvCompanyName, R.string.onclick_choose_enterprises)
        TextUtil.tvSetTextColor(
            useCarApplyFragmentTvCompanyName,
            R.color.color666666
        )

        TextUtil.tvSetText(useCarApplyFragmentTvEndTime, "")
        TextUtil.tvSetTextColor(useCarApplyFragmentTvEndTime, R.color.color999999)
        TextUtil.tvSetText(useCarApplyFragmentTvEndTimeWeek, "")
        useCarApplyFragmentTvNoChooseCar.visibility = View.VISIBLE
        useCarApplyFragmentLlChooseCar.visibility = View.GONE
        if (carList.size > 0) {
            useCarApplyFragmentListCar.scrollToPosition(0)
        }
        if (otherCarList.size > 0) {
            useCarApplyFragmentListOtherCar.scrollToPosition(0)
        }
        useCarApplyFragmentLlOk.visibility = View.INVISIBLE
        // With no car chosen, own-car mode cannot submit, while the other mode can submit right
        // away.
        if (useCarApplyFragmentRgTripMode.checkedRadioButtonId == R.id.rb_automobile) {
            useCarApplyFragmentBtnStartTrip.isEnabled = false
            useCarApplyFragmentBtnStartTrip.alpha = 0.5F
        } else {
            useCarApplyFragmentBtnStartTrip.isEnabled = true
            useCarApplyFragmentBtnStartTrip.alpha = 1F
        }

        setCarListVisibility(1)
        // canSelectDate was just cleared above, so this always hides the date row.
        useCarApplyFragmentLlChooseDate.visibility = if (canSelectDate) View.VISIBLE else View.GONE
        if (data != null) {
            companyList.clear()
            companyList.addAll(data)
        }
        // A single company is chosen automatically and its car data is loaded. The company picker
        // row shows only when there are at least two.
        if (companyList.size == 1) {
            TextUtil.tvSetText(useCarApplyFragmentTvCompanyName, companyList[0].name)
            TextUtil.tvSetTextColor(
                useCarApplyFragmentTvCompanyName,
                R.color.color333333
            )
            company = companyList[0]
            if (companyList[0].isCustom) {
                useCarApplyFragmentFlChooseTravelPartner.visibility = View.VISIBLE
                useCarApplyFragmentLlTripMode.visibility = View.VISIBLE
            } else {
                useCarApplyFragmentFlChooseTravelPartner.visibility = View.GONE
                useCarApplyFragmentLlTripMode.visibility = View.GONE
            }
            getCarData()
        }
        useCarApplyFragmentLlChooseCompany.isVisible = companyList.size > 1

    }

    /** 设置出行事由 */
    fun setTransportReasonData(data: List<TransportReasonBean>?) {
        if (data != null) {
            transportReasonList.clear()
            transportReasonList.addAll(data)
        }
        var i = 0
        for (x in transportReasonList) {
            x.isChoose = false
            transportReasonList[i] = x
            i++
        }
        transportReasonName = ""
        transportReasonId = ""
        useCarApplyFragmentLlOtherReason.visibility = View.GONE

        transportReasonsRecycleViewAdapter.setData(transportReasonList)
    }

    /**
     * The round-trip option is offered only when an application bean is present; the bean is
     * passed unchanged to createTrip.
     */
    fun setUserCarApplyBean(userCarApplyBean: AllBusBean.UserCarApplyBean?) {
        this.userCarApplyBean = userCarApplyBean
        setChooseBackAndForthVisible(userCarApplyBean != null)
    }

    /** 设置开始出行时间 */
    private fun setStartTime() {
        // One timestamp is formatted for every field, so the parts and the shown text all agree.
        // The text uses the pattern that checkStartTrip parses.
        val stamp = TimeUtil.getSystemStamp()
        val startDate = TimeUtil.stampFormatToDate(stamp.toString(), "yyyy年MM月dd日HH时mm分")
        startYear = TimeUtil.stampFormatToDate(stamp.toString(), "yyyy")
        startMonth = TimeUtil.stampFormatToDate(stamp.toString(), "MM")
        startDay = TimeUtil.stampFormatToDate(stamp.toString(), "dd")
        startHour = TimeUtil.stampFormatToDate(stamp.toString(), "HH")
        startMinute = TimeUtil.stampFormatToDate(stamp.toString(), "mm")
        TextUtil.tvSetText(useCarApplyFragmentTvStartTime, startDate)
        TextUtil.tvSetTextColor(useCarApplyFragmentTvStartTime, R.color.color333333)
        TextUtil.tvSetTextWeekChooseDate(useCarApplyFragmentTvStartTimeWeek, startDate)
    }

    /** 上传电车照片 */
    private fun uploadElectrocarPhoto() {
        // Only the first picked item is used. Its path is stored only if the file exists;
        // otherwise the earlier photo, if any, stays in place.
        val activity = requireActivity()
        PictureUtil.choosePictureOrVideo(
            activity,
            1, null, 1, 1
        ) { result ->
            if (result != null) {
                if (result.isNotEmpty()) {
                    val path = result[0].getAndroidQToPath()
                    if (File(path).exists()) {
                        //加载电车照片
                        electrocarPhoto = path
                        ImageLoadUtil.loadFileDefault(useCarApplyFragmentIvElectrocarPhoto, path)
                    }
                }
            }
        }

    }

}
