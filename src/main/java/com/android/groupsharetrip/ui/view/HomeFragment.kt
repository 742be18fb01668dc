/*
 * Runs the home screen: a Baidu map, a list of order summary rows, an address-picking panel and an
 * embedded UseCarApplyFragment, switching which of these is visible. Data arrives from
 * HomeFragmentViewModel LiveData in a chain: checkInvalid may lead to getCurrentOrder, which leads
 * to getMemberHome and getTransportReason, and getTransportReason leads to getCompanyList. Order
 * rows are staged in arrayListOrderB and copied to arrayListOrderA for the adapter. EventBus
 * HomeFragmentBean events report chosen addresses and the closing of the apply form, and
 * permission results come back through the two callback fields set in initData. Refreshes run only
 * while the fragment is both visible (isVisibleHint) and resumed (isResume).
 */
package com.android.groupsharetrip.ui.view

import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import androidx.core.os.bundleOf
import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseLifeCycleFragment
import com.android.groupsharetrip.bean.AddressBean
import com.android.groupsharetrip.bean.AllBusBean
import com.android.groupsharetrip.bean.CompanyBean
import com.android.groupsharetrip.bean.MemberHomeBean
import com.android.groupsharetrip.bean.TransportReasonBean
import com.android.groupsharetrip.bean.VersionBean
import com.android.groupsharetrip.ui.adapter.HomeOrderListRecycleViewAdapter
import com.android.groupsharetrip.ui.viewmodel.HomeFragmentViewModel
import com.android.groupsharetrip.util.CommonUtil
import com.android.groupsharetrip.util.BaiDuMapManager
import com.android.groupsharetrip.util.ELog
import com.android.groupsharetrip.util.EaglEyeManagerHelper
import com.android.groupsharetrip.util.EventBusUtil
import com.android.groupsharetrip.util.LocationUtil
import com.android.groupsharetrip.util.PermissionUtil
import com.android.groupsharetrip.util.SPHelper
import com.android.groupsharetrip.util.TextUtil
import com.android.groupsharetrip.widget.dialog.ChooseClockInWayDialog
import com.android.groupsharetrip.widget.dialog.TextHintDialog
import com.android.groupsharetrip.widget.dialog.TipsDialog
import com.baidu.location.BDLocation
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.model.LatLng
import com.blankj.utilcode.util.GsonUtils
import kotlinx.android.synthetic.main.homefragment.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.VersionUpdateDialog

class HomeFragment : BaseLifeCycleFragment<HomeFragmentViewModel>(), View.OnClickListener {

    /**
     * Used as the tag of the one debug log in onMoonEvent.
     */
    private val TAG = "HomeFragment"

    /**
     * Starts at 1 and drops to 0 the first time a "start" or "to_start" order is seen, so the
     * continue-trip dialog shows at most once for this fragment instance.
     */
    private var inState = 1
    /**
     * Id of the order whose status is "start". The getMapIdData observer and the bindOrderTrack
     * observer read it when their results arrive, and it is passed on to
     * EaglEyeManagerHelper.init.
     */
    private var inStartTrackId = ""

    /*定位权限申请*/
    var locationPermissionCallback: ((String) -> Unit)? = null

    /*存储权限申请*/
    var storagePermissionCallback: ((String) -> Unit)? = null

    /*选择地址地址bean*/
    private var chooseStartSearchAddressListBean: AddressBean.SearchAddressListBean? = null
    /**
     * Null means no destination has been picked. Event type 1, event type 3 and
     * setSearchAddressVis(true) reset it, and onMoonEvent reads it to decide whether the apply
     * form can open.
     */
    private var chooseEndSearchAddressListBean: AddressBean.SearchAddressListBean? = null

    /*选择地址类型*/
    private var chooseAddressType: Int = 0

    /**
     * True means the user still has to upload verification data. While true, setMapResumeOrPause
     * skips the order and message refreshes. It is seeded from the "userCheckInvalid" preference
     * and then overwritten by each successful checkInvalid result.
     */
    private var canCheckInvalid: Boolean = true

    /** True right after a "401" repeated the check, so the next "401" in a row does not repeat it again. */
    private var checkInvalidRepeated = false

    /*Eaglee服务id*/
    private var serviceId: Long? = 0L
    /**
     * Filled together with serviceId by the getMapIdData observer, and only when sid parses to a
     * value above 0. The bindOrderTrack observer dereferences both with !!.
     */
    private var entityName: String? = ""

    /*mapView是否可见*/
    private var isVisibleHint = false

    /**
     * Set to true in onResume and to false in onPause. setMapResumeOrPause needs it and
     * isVisibleHint both true before it refreshes anything.
     */
    private var isResume = false

    private var isSelectSite = false

    /*用车申请类型*/
    private var useCarApplyType = 0

    /**
     * One dialog instance is shared by the verification hint, the continue-trip prompt and the
     * first-apply prompt. Each use calls initView and sets its listeners again before show, so the
     * listeners of the last caller win.
     */
    private val textHintDialog: TextHintDialog = TextHintDialog()

    /**
     * Created on first use, which is the first time isLocationSuccess finds both GPS and network
     * providers disabled.
     */
    private val locationServiceDialog: TextHintDialog by lazy {
        TextHintDialog()
    }

    /*用车申请 fragment*/
    private var useCarApplyFragment: UseCarApplyFragment = UseCarApplyFragment()

    /*百度地图util*/
    private val mBaiDuMapManager: BaiDuMapManager by lazy {
        // Created on first use. It is shared by the click handlers, the lifecycle methods and the
        // event handler, and it is torn down in onDestroyView.
        BaiDuMapManager()
    }

    /*当前位置信息*/
    private val currSearchInfo: BDLocation
        get() = GsonUtils.fromJson(SPHelper.getString("currentLocationInfo"), BDLocation::class.java) ?: BDLocation()

    /*车辆用途bean*/
    private var transportReasonData: MutableList<TransportReasonBean>? = null

    /*公司bean*/
    private var companyListData: MutableList<CompanyBean>? = null

    /*文本提示弹框*/
    internal val tipsDialog: TipsDialog = TipsDialog()

    /**
     * arrayListOrderB is a staging list. getCurrentOrderData adds the in-progress row,
     * getMemberHomeData appends count rows, and then B is copied into A and cleared.
     * arrayListOrderA is what the adapter shows and what the row click listener indexes into.
     */
    private var arrayListOrderA = ArrayList<MemberHomeBean.MemberHomeChildBean>()
    private var arrayListOrderB = ArrayList<MemberHomeBean.MemberHomeChildBean>()
    /**
     * Receives arrayListOrderA through setData after each member-home result. Its choose listener
     * is installed in initDataBundle.
     */
    private val homeOrderListRecycleViewAdapter = HomeOrderListRecycleViewAdapter()

    /*是否展开用车申请界面*/
    private var isOpenUseCarApplyFragment = false

    /**申请用车状态*/
    private var homeFragmentUseCarApplyState = 0

    /**
     * Reassigned from onBaiduMap in onResume, in the onStart positioning callback and in
     * isLocationSuccess. onResume uses it to clear the map status-change listener.
     */
    private var mBaiduMap: BaiduMap? = null

    override fun getLayoutId(): Int = R.layout.homefragment

    /**
     * Starts the EaglEye service, asks for version info and installs the handlers for the
     * permission results that the host passes back as strings.
     */
    override fun initData() {
        super.initData()
        EaglEyeManagerHelper.onEaglEyeService { }

        /*获取版本更新*/
        getViewModel().getVersionTips()

        // On "true" the update dialog is retried from the cached versionInfo. On "false" a tips
        // dialog offers the storage permission request again. On "no_inquiry" only a toast is
        // shown. Any other string is ignored.
        onStoragePermissionCallback {
            when (it) {
                "true" -> {
                    // versionInfo stays empty until getVersionData has succeeded, so a grant that
                    // arrives before the version fetch does nothing here.
                    if (versionInfo.isNotEmpty()) {
                        val versionBean = GsonUtils.fromJson(versionInfo, VersionBean::class.java)
                        requestStoragePermissionAndDownloadDialog(versionBean)
                    }
                }
                "false" -> {
                    tipsDialog.initView { }
                    tipsDialog.setSureClickListener {
                        PermissionUtil.openStoragePermission(requireActivity())
                    }
                    tipsDialog.show(childFragmentManager)
                }
                "no_inquiry" -> {
                    showToast("您拒绝了存储权限，请手动申请！")
                }
            }
        }
        // Only "false" and "no_inquiry" react, and both end in a tips dialog whose confirm button
        // requests location permission. Any other value, including a grant, does nothing.
        onLocationPermissionCallback {
            if (it == "false") {
                locationDialog()
            } else if (it == "no_inquiry") {
                tipsDialog.initView { }
                tipsDialog.setSureClickListener {
                    PermissionUtil.openLocationPermission(requireActivity())
                }
                tipsDialog.show(childFragmentManager)
            }
        }
    }

    /**
     * Stores the handler in the public field that the host invokes with the permission result.
     */
    private fun onLocationPermissionCallback(callback: (String) -> Unit) {
        locationPermissionCallback = callback
    }

    private fun onStoragePermissionCallback(callback: (String) -> Unit) {
        storagePermissionCallback = callback
    }

    /**
     * Creates the map view with the saved bundle, wires the order list and embeds the apply form,
     * then decides whether to start the verification check.
     */
    override fun initDataBundle(bundle: Bundle?) {
        super.initDataBundle(bundle)

        isVisibleHint = true

        homeFragmentMapView.onCreate(context, bundle)

        homeFragmentListOrder.adapter = homeOrderListRecycleViewAdapter
        // The clicked position indexes arrayListOrderA, the list last handed to the adapter.
        // Pending-approval rows open the audit screen. The to-start row posts a MainActivityBean
        // instead of opening an activity. The in-progress row opens StartTripActivity with the
        // order id.
        homeOrderListRecycleViewAdapter.setChooseOrderListener {
            when (arrayListOrderA[it].type) {
                "orderPendingApprovalCount",
                "rentPendingApprovalCount" -> {
                    startActivity(Intent(context, MyAuditActivity::class.java))
                    withTransition()
                }
                "orderToStartCount" -> {
                    // These three values are posted as they stand. This fragment does not read
                    // them.
                    val bean = AllBusBean.MainActivityBean()
                    bean.type = 1
                    bean.position = 1
                    bean.childPosition = 2
                    EventBusUtil.post(bean)
                }
                "orderStartIngCount" -> {
                    // Entering a running trip needs background location permission. Without it,
                    // only the permission request is made and the trip screen is not opened.
                    if (PermissionUtil.checkBackgroundLocationPermission(requireActivity())) {
                        val intent = Intent(context, StartTripActivity::class.java)
                        intent.putExtra("Id", arrayListOrderA[it].id)
                        startActivity(intent)
                        withTransition()
                    } else {
                        PermissionUtil.openBackgroundLocationPermission(requireActivity())
                    }
                }
            }
        }

        // Puts the first UseCarApplyFragment into its container. The container stays hidden until
        // useCarApplyFragment() shows it.
        initUseCarApplyFragment()

        /**读取本地缓存的校验状态*/
        SPHelper.getString("userCheckInvalid")?.apply {
            if (isNotEmpty()) {
                if (this == "false") {
                    canCheckInvalid = false
                }
            }
        }
        getViewModel().run {
            if (canCheckInvalid) {
                checkInvalid()
            }
        }
    }

    override fun initView() {
        super.initView()
        EventBusUtil.register(this)
        homeFragmentRlLocation.setOnClickListener(this)
        homeFragmentRlGuide.setOnClickListener(this)
        homeFragmentLlStartAddress.setOnClickListener(this)
        homeFragmentLlEndAddress.setOnClickListener(this)
        homeFragmentRlMessage.setOnClickListener(this)
        homeFragmentIvCloseSearchAddress.setOnClickListener(this)
        homeFragmentBtnApplyUseCar.setOnClickListener(this)
    }

    override fun initViewModel() {
        getViewModel().run {
            // Blank sid or tid is logged and dropped. A sid of "0" or below is also dropped. For
            // example, sid "12" and tid "t1" store 12 and "t1" and request the track binding for
            // inStartTrackId.
            getMapIdData.observe(this@HomeFragment) {
                if (it == null) {
                    return@observe
                }
                if (it.isSuccess()) {
                    it.data?.apply {
                        if (sid.isBlank() || tid.isBlank()) {
                            ELog.e("订单号orderID---$inStartTrackId---订单轨迹服务id为空---sid $sid---tid $tid---")
                            return@apply
                        }
                        if (sid.toLong() > 0) {
                            serviceId = sid.toLong()
                            entityName = tid
                            getViewModel().bindOrderTrack(inStartTrackId, "1")
                        }
                    }
                }
            }

            // Tracking starts only after the binding succeeds, using the ids captured by the
            // getMapIdData observer.
            bindOrderTrack.observe(this@HomeFragment) {
                if (it == null) {
                    return@observe
                }
                if (it.isSuccess()) {
                    EaglEyeManagerHelper.init(serviceId!!, entityName!!, inStartTrackId)
                } else {
                    ELog.e("轨迹绑定失败")
                }
            }


            // B is cleared first so rows from an earlier refresh do not pile up. A null order
            // stops the trajectory. "start" and "to_start" add an in-progress row, and any other
            // status stops the trajectory. After any successful result, member-home counts and
            // transport reasons are requested. On failure nothing is requested and the list keeps
            // its old rows.
            getCurrentOrderData.observe(this@HomeFragment) {
                if (it == null) {
                    return@observe
                }
                if (it.isSuccess()) {

                    arrayListOrderB.clear()

                    if (null == it.data) {
                        EaglEyeManagerHelper.onDestroyTrajector()
                    } else {
                        when (it.data!!.status) {
                            "start", "to_start" -> {
                                // The dialog runs once. After that the row added below is the only
                                // way into the running trip.
                                if (inState == 1) {
                                    inState = 0
                                    val data = it.data!!
                                    textHintDialog.initView { }
                                    textHintDialog.setSureClickListener {
                                        val intent = Intent(context, StartTripActivity::class.java)
                                        intent.putExtra("Id", data.id)
                                        startActivity(intent)
                                        withTransition()
                                    }
                                    textHintDialog.show(childFragmentManager)
                                }

                                val bean = MemberHomeBean.MemberHomeChildBean()
                                bean.name = "条行程正在进行"
                                bean.type = "orderStartIngCount"
                                bean.number = 1
                                bean.onClickName = "立即进入"
                                // The adapter's click listener reads this id when it opens
                                // StartTripActivity.
                                bean.id = it.data!!.id
                                arrayListOrderB.add(bean)

                                // "to_start" orders get a row but no track binding. Only "start"
                                // asks for the map ids, and the order id is kept so the
                                // getMapIdData observer can use it.
                                if (it.data!!.status == "start") {
                                    getViewModel().getMapId(it.data!!.id)
                                    inStartTrackId = it.data!!.id
                                }
                            }
                            else -> {
                                EaglEyeManagerHelper.onDestroyTrajector()
                            }
                        }

                    }
                    // The member-home observer appends to B, so the in-progress row must already
                    // be in B when that result arrives. The transport-reason call also refetches
                    // the company list through its observer.
                    getViewModel().getMemberHome()
                    getViewModel().getTransportReason()
                }
            }

            // This is the last link of the transport-reason to company-list chain. The apply form
            // opens only if setUseCarApply raised isOpenUseCarApplyFragment. The flag is cleared
            // on every path so a later background refresh does not pop the form open.
            getCompanyListData.observe(this@HomeFragment) {
                if (it == null) {
                    isOpenUseCarApplyFragment = false
                    return@observe
                }
                if (it.isSuccess()) {
                    it.data?.apply {
                        companyListData = this
                        if (isOpenUseCarApplyFragment) {
                            isOpenUseCarApplyFragment = false
                            useCarApplyFragment()
                        }
                    }
                }
                isOpenUseCarApplyFragment = false
            }

            // All three branches copy B into A, publish it and clear B. The in-progress row from
            // getCurrentOrderData therefore still shows when this request fails or returns null.
            getMemberHomeData.observe(this@HomeFragment) {
                if (it == null) {
                    arrayListOrderA.clear()
                    arrayListOrderA.addAll(arrayListOrderB)
                    homeOrderListRecycleViewAdapter.setData(arrayListOrderA)
                    arrayListOrderB.clear()
                    return@observe
                }
                if (it.isSuccess()) {
                    it.data?.apply {
                        // For example, orderToStartCount 2, orderPendingApprovalCount 1 and
                        // rentPendingApprovalCount 3 produce a to-start row numbered 2 and one
                        // approval row numbered 4.
                        if (orderToStartCount > 0) {
                            val bean = MemberHomeBean.MemberHomeChildBean()
                            bean.name = "条行程待开始"
                            bean.type = "orderToStartCount"
                            bean.number = orderToStartCount
                            bean.onClickName = "查看列表"
                            arrayListOrderB.add(bean)
                        }
                        // Both kinds of pending approval merge into one row typed
                        // "orderPendingApprovalCount". The click listener sends that type to
                        // MyAuditActivity.
                        if (orderPendingApprovalCount > 0 || rentPendingApprovalCount > 0) {
                            val bean = MemberHomeBean.MemberHomeChildBean()
                            bean.name = "条行程申请需要您审核"
                            bean.type = "orderPendingApprovalCount"
                            bean.number = orderPendingApprovalCount + rentPendingApprovalCount
                            bean.onClickName = "查看列表"
                            arrayListOrderB.add(bean)
                        }
                    }
                    arrayListOrderA.clear()
                    arrayListOrderA.addAll(arrayListOrderB)
                    homeOrderListRecycleViewAdapter.setData(arrayListOrderA)
                    arrayListOrderB.clear()
                } else {
                    arrayListOrderA.clear()
                    arrayListOrderA.addAll(arrayListOrderB)
                    homeOrderListRecycleViewAdapter.setData(arrayListOrderA)
                    arrayListOrderB.clear()
                }
            }

            // A null result, a failure or null data clears the pending-open flag and ends the
            // chain. Otherwise the reasons are stored and getCompanyList is requested.
            getTransportReasonData.observe(this@HomeFragment) {
                if (it == null) {
                    isOpenUseCarApplyFragment = false
                    return@observe
                } else if (!it.isSuccess()) {
                    isOpenUseCarApplyFragment = false
                    return@observe
                }
                it.data?.apply {
                    transportReasonData = this
                    getViewModel().getCompanyList()
                } ?: run {
                    isOpenUseCarApplyFragment = false
                }
            }

            checkInvalidData.observe(this@HomeFragment) {
                if (it == null) {
                    return@observe
                }
                // Alternates on consecutive "401" codes. The first 401 sets it to true and repeats
                // the check, the second sets it to false and stops, and a third would repeat
                // again. Any result whose code is not "401" sets it to false.
                checkInvalidRepeated = it.code == "401" && !checkInvalidRepeated
                if (it.isSuccess()) {
                    // The data's string form is cached for the next start. Only "true" keeps the
                    // check on. Any other value, including "null", turns it off and starts the
                    // order chain with getCurrentOrder.
                    SPHelper.put("userCheckInvalid", it.data.toString())
                    canCheckInvalid = "true" == it.data
                    canCheckInvalidHint()
                    if (!canCheckInvalid) {
                        getViewModel().getCurrentOrder()
                    }
                } else {
                    // Only a "401" code repeats the check, once in a row; other failures leave the
                    // state as it is.
                    if (checkInvalidRepeated) {
                        getViewModel().checkInvalid()
                    }
                }
            }

            // On logout success, all activities are closed and the token is emptied.
            // "userCheckInvalid" is reset to "true" so the next login starts with the check on.
            lgOutData.observe(this@HomeFragment) {
                if (it == null) {
                    return@observe
                }
                if (it.isSuccess()) {
                    finishAllActivity()
                    SPHelper.put("accessToken", "")
                    SPHelper.put("userCheckInvalid", "true")
                    val intent = Intent(context, LoginActivity::class.java)
                    startActivity(intent)
                    withTransition()
                }
            }

            // The red dot on the message button follows the flag of each successful result.
            getMessageTipsData.observe(this@HomeFragment) {
                if (it == null) {
                    return@observe
                }
                if (it.isSuccess()) {
                    it.data?.apply {
                        homeFragmentViewRedPoint.visibility = if (this.flag) View.VISIBLE else View.GONE
                    }
                }
            }

            // The first list entry's name holds the VersionBean as JSON. It is parsed and also
            // cached in versionInfo so a later storage grant can retry the prompt. An empty list
            // leaves the observer without doing anything.
            getVersionData.observe(this@HomeFragment) {
                if (it == null) {
                    return@observe
                }
                if (it.isSuccess()) {
                    it.data?.apply {
                        if (this.isEmpty()) {
                            return@observe
                        }
                        val versionBean = GsonUtils.fromJson(this[0].name, VersionBean::class.java)
                        versionInfo = this[0].name
                        val version = versionBean.version
                        val versionName = requireContext().packageManager.getPackageInfo(requireContext().packageName, 0).versionName
                        // Only types 1 and 2 prompt, and only when the fetched version is above
                        // the installed versionName, its dotted parts compared as numbers.
                        when (versionBean.type) {
                            1, 2 -> {
                                /**新版本号大于当前版本号时提示更新*/
                                if (CommonUtil.compareVersion(version, versionName) > 0) {
                                    requestStoragePermissionAndDownloadDialog(versionBean)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Written by getVersionData and read by the storage-permission callback. While it is empty,
     * that callback does nothing.
     */
    private var versionInfo = ""

    /**需要校验时提示上传认证资料*/
    private fun canCheckInvalidHint(): Boolean {
        if (canCheckInvalid) {
            textHintDialog.initView { }
            textHintDialog.setSureClickListener {
                startActivity(Intent(context, UploadAuthenticationDataNextActivity::class.java))
                withTransition()
            }
            textHintDialog.show(childFragmentManager)
        }
        return canCheckInvalid
    }

    //检查是否有存储权限
    private fun requestStoragePermissionAndDownloadDialog(versionBean: VersionBean) {
        // Without storage permission the dialog is not shown. The request result comes back
        // through storagePermissionCallback, which retries on "true".
        if (PermissionUtil.checkStoragePermission(requireActivity())) {
            // The update dialog receives url, version, content and type in a bundle. It is shown
            // only when storage permission is already held.
            val downLoadDialog = VersionUpdateDialog(requireContext(), bundleOf("url" to versionBean.url, "version" to versionBean.version, "content" to versionBean.msg, "type" to versionBean.type))
            downLoadDialog.show(childFragmentManager, "Home-DownLoadDialog")
        } else {
            PermissionUtil.openStoragePermission(requireActivity())
        }
    }

    /**定位权限提示*/
    private fun locationDialog() {
        tipsDialog.initView { }
        tipsDialog.setSureClickListener {
            PermissionUtil.openLocationPermission(requireActivity())
        }
        tipsDialog.show(childFragmentManager)
    }

    /**
     * Compares the clicked view by identity with the synthetic view references.
     */
    override fun onClick(v: View?) {
        when (v) {
            homeFragmentRlLocation -> {
                activity?.apply {
                    if (PermissionUtil.checkLocationPermission(this)) {
                        mBaiDuMapManager.onCurrentLocation()
                    } else {
                        //打开权限申请
                        PermissionUtil.openLocationPermission(this)
                    }
                }
            }
            homeFragmentRlGuide -> {
                startActivity(Intent(context, OperationGuideActivity::class.java))
                withTransition()
            }
            homeFragmentBtnApplyUseCar -> {
                // On the very first press the flag is saved before the prompt appears, so the
                // prompt appears once. Closing it continues to the ride-type choice, while
                // confirming opens TripPermissionActivity instead.
                if (SPHelper.getBoolean("firstStartTrip")) {
                    chooseClockInWayDialog()
                } else {
                    SPHelper.put("firstStartTrip", true)
                    textHintDialog.initView { }
                    textHintDialog.setCloseClickListener {
                        chooseClockInWayDialog()
                    }
                    textHintDialog.setSureClickListener {
                        startActivity(Intent(context, TripPermissionActivity::class.java))
                        withTransition()
                    }
                    textHintDialog.show(childFragmentManager)
                }
            }
            // Undoes what setSearchAddressVis(true) set up: the map zoom, the overlays and the
            // panel visibility.
            homeFragmentIvCloseSearchAddress -> {
                //关闭选址界面
                mBaiDuMapManager.onSetMapZoom(false)
                mBaiDuMapManager.removeOverLays()
                setSearchAddressVis(false)
            }
            homeFragmentRlMessage -> {
                startActivity(Intent(context, MessageActivity::class.java))
                withTransition()
            }
            // Type 1 picks the start and type 2 picks the end. onMoonEvent reads the stored
            // chooseAddressType to decide which field a picked address fills.
            homeFragmentLlStartAddress -> {
                toSearchAddressActivity(1)
            }
            homeFragmentLlEndAddress -> {
                toSearchAddressActivity(2)
            }
        }

    }

    /***选择打车方式*/
    private fun chooseClockInWayDialog() {
        val chooseClockInWayDialog = ChooseClockInWayDialog()
        chooseClockInWayDialog.setSureClickListener {
            if (1 == it) {
                setSearchAddressVis(true)
            } else if (2 == it) {
                setUseCarApply(1)
                SPHelper.put("path_plan_start", AddressBean().onBDLocationToAddressBean(currSearchInfo))
            }
        }
        chooseClockInWayDialog.show(childFragmentManager)
    }

    /**用车申请 fragment*/
    private fun initUseCarApplyFragment() {
        val fragmentTransaction = childFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.homeFragmentUseCarApply, useCarApplyFragment)
        fragmentTransaction.commit()
    }

    /**跳入选择地址界面*/
    private fun toSearchAddressActivity(type: Int) {
        // Without location permission, only the permission request is made. With it, overlays are
        // removed and the type is recorded before SelectAddressActivity opens.
        activity?.apply {
            if (PermissionUtil.checkLocationPermission(this)) {
                mBaiDuMapManager.removeOverLays()
                chooseAddressType = type
                val intent = Intent(context, SelectAddressActivity::class.java)
                intent.putExtra("data", chooseAddressType)
                this@HomeFragment.startActivity(intent)
                withTransition()
            } else {
                //打开权限申请
                PermissionUtil.openLocationPermission(this)
            }
        }
    }

    /**开启选址界面*/
    private fun setSearchAddressVis(isShow: Boolean) {
        // Showing with a non-empty address seeds the start from LocationUtil, clears any end,
        // zooms in and adds the centre marker. The visibility changes at the end run either way,
        // so showing with no address opens the panel with the previous start left in place.
        val baiDuBean = LocationUtil.getLocation()
        val address = baiDuBean.address

        if ((isShow && address != null) && address != "") {
            chooseStartSearchAddressListBean = AddressBean.SearchAddressListBean()
            chooseStartSearchAddressListBean?.apply {
                detailedAddress = address
                baiDuBean.latitude?.let { latitude = it }
                baiDuBean.longitude?.let { longitude = it }
                city = baiDuBean.city
                province = baiDuBean.province
                district = baiDuBean.district
                name = baiDuBean.poiName
            }

            mBaiDuMapManager.updateStartSearchInfo { }

            TextUtil.tvSetTextColor(homeFragmentTvStartAddress, R.color.color110E0F)
            TextUtil.tvSetText(homeFragmentTvStartAddress, baiDuBean.poiName)
            TextUtil.tvSetTextColor(homeFragmentTvEndAddress, R.color.colorD6D6D6)
            TextUtil.tvSetText(homeFragmentTvEndAddress, R.string.where_are_you_going)
            chooseEndSearchAddressListBean = null

            mBaiDuMapManager.onSetMapZoom(true)
            // The marker position comes from currSearchInfo, which parses the
            // "currentLocationInfo" preference on each read and falls back to an empty BDLocation,
            // not from baiDuBean above.
            var lngLatLog = LatLng(currSearchInfo.latitude, currSearchInfo.longitude)
            mBaiDuMapManager.addMarkerInScreenCenter(lngLatLog, false, true)
            mBaiDuMapManager.onMapTouchMonitoring(requireContext(), homeFragmentTvStartAddress)
        }
        isSelectSite = isShow
        homeFragmentFlSearchAddress.visibility = if (isShow) View.VISIBLE else View.GONE
        homeFragmentBtnApplyUseCar.visibility = if (isShow) View.GONE else View.VISIBLE
        homeFragmentListOrder.visibility = if (isShow) View.GONE else View.VISIBLE
    }

    /**打开用车申请*/
    private fun setUseCarApply(type: Int) {
        // A null companyList means the data is not loaded yet. In that case the flag is raised and
        // the transport-reason chain is started, and the company-list observer opens the form when
        // the chain finishes. Otherwise the form opens at once.
        setSearchAddressVis(false)
        useCarApplyType = type
        if (null == companyListData) {
            isOpenUseCarApplyFragment = true
            getViewModel().getTransportReason()
        } else {
            useCarApplyFragment()
        }
    }

    /**布局切换*/
    private fun useCarApplyFragment() {
        mBaiDuMapManager.removeOverLays()
        // A state of 1 stops setMapResumeOrPause from refreshing while the form is open. Event
        // types 1 and 3 set it back to 0.
        homeFragmentUseCarApplyState = 1
        homeFragmentListOrder.visibility = View.GONE
        homeFragmentBtnApplyUseCar.visibility = View.GONE
        homeFragmentUseCarApply.visibility = View.VISIBLE

        useCarApplyFragment.setTransportReasonData(transportReasonData)
        useCarApplyFragment.setCompanyListData(companyListData)
        val bean = AllBusBean.UserCarApplyBean()
        bean.startSearchAddressListBean = chooseStartSearchAddressListBean
        bean.endSearchAddressListBean = chooseEndSearchAddressListBean
        // Only type 2, which is reached through picked addresses, passes them on. Type 1, the
        // direct application, passes null.
        useCarApplyFragment.setUserCarApplyBean(if (useCarApplyType == 2) bean else null)
    }


    /**
     * The map is resumed and then paused again when hidden, so the net effect is paused while
     * hidden. On show, the refresh gate is checked and location services are verified.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        isVisibleHint = !hidden
        homeFragmentMapView.onResume()
        setMapResumeOrPause()
        if (!isVisibleHint) {
            homeFragmentMapView.onPause()
        }
        if (!hidden) {
            isLocationSuccess()
        }
    }

    /**mapView有View展示*/
    private fun setMapResumeOrPause() {
        // Refreshes only when the fragment is visible and resumed, verification is no longer
        // required and the apply form is closed.
        if (isVisibleHint && isResume) {
            if (!canCheckInvalid) {
                if (homeFragmentUseCarApplyState == 0) { //非申请用车才获取
                    getViewModel().run {
                        getCurrentOrder()
                        getMessageTips()
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING, sticky = false)
    fun onMoonEvent(event: AllBusBean.HomeFragmentBean?) {
        event?.apply {
            mBaiDuMapManager.removeOverLays()
            when (type) {
                1 -> {
                    homeFragmentUseCarApplyState = 0
                    homeFragmentBtnApplyUseCar.visibility = View.VISIBLE
                    homeFragmentUseCarApply.visibility = View.GONE
                    // A fresh instance replaces the old one, so any form input is discarded.
                    useCarApplyFragment = UseCarApplyFragment()
                    initUseCarApplyFragment()

                    homeFragmentListOrder.visibility = View.VISIBLE

                    TextUtil.tvSetTextColor(homeFragmentTvEndAddress, R.color.colorD6D6D6)
                    TextUtil.tvSetText(homeFragmentTvEndAddress, R.string.where_are_you_going)
                    chooseEndSearchAddressListBean = null
                }
                //选地址
                2 -> {
                    // The apply form needs both ends. Whichever address is picked second calls
                    // setUseCarApply(2). A null name leaves the label text unchanged.
                    event.searchAddressListBean?.apply {
                        when (chooseAddressType) {
                            1 -> {
                                chooseStartSearchAddressListBean = this
                                name?.apply {
                                    TextUtil.tvSetTextColor(homeFragmentTvStartAddress, R.color.color110E0F)
                                    TextUtil.tvSetText(homeFragmentTvStartAddress, this)
                                }
                                if (chooseEndSearchAddressListBean != null) {
                                    setSearchAddressVis(false)
                                    setUseCarApply(2)
                                }
                            }
                            2 -> {
                                chooseEndSearchAddressListBean = this
                                name?.apply {
                                    TextUtil.tvSetTextColor(homeFragmentTvEndAddress, R.color.color110E0F)
                                    TextUtil.tvSetText(homeFragmentTvEndAddress, this)
                                }
                                Log.d(TAG, "chooseEndSearchAddressListBean:   ${chooseEndSearchAddressListBean?.latitude}")
                                if (chooseStartSearchAddressListBean != null) {
                                    setUseCarApply(2)
                                }
                            }
                        }
                    }
                }
                //关闭用车申请界面
                3 -> {
                    homeFragmentUseCarApplyState = 0
                    homeFragmentUseCarApply.visibility = View.GONE
                    useCarApplyFragment = UseCarApplyFragment()
                    initUseCarApplyFragment()
                    // With a destination chosen, the address panel comes back and the destination
                    // is cleared so it can be picked again. Without one, the home button and list
                    // return.
                    if (chooseEndSearchAddressListBean == null) {
                        homeFragmentBtnApplyUseCar.visibility = View.VISIBLE
                        homeFragmentListOrder.visibility = View.VISIBLE
                    } else {
                        //有终点地址，地图必须是选址布局
                        homeFragmentFlSearchAddress.visibility = View.VISIBLE

                        TextUtil.tvSetTextColor(homeFragmentTvEndAddress, R.color.colorD6D6D6)
                        TextUtil.tvSetText(homeFragmentTvEndAddress, R.string.where_are_you_going)
                        chooseEndSearchAddressListBean = null
                    }

                    // The form's opening removed the overlays, so after a type 2 flow the centre
                    // marker and touch monitoring are restored.
                    if (useCarApplyType == 2) {
                        var lngLatLog = LatLng(currSearchInfo.latitude, currSearchInfo.longitude)
                        mBaiDuMapManager.addMarkerInScreenCenter(lngLatLog)
                        mBaiDuMapManager.onMapTouchMonitoring(requireContext(), homeFragmentTvStartAddress)
                    }
                }
            }
        }
    }

    /**
     * Sets isResume before checking the refresh gate. With location permission it rebuilds the
     * map, re-adding the centre marker if the address panel is open and otherwise clearing the
     * status-change listener.
     */
    override fun onResume() {
        super.onResume()
        isResume = true
        homeFragmentMapView.onResume()
        setMapResumeOrPause()
        activity?.let {
            if (PermissionUtil.checkLocationPermission(it)) {
                homeFragmentMapView.showZoomControls(false)
                mBaiDuMapManager.onAgainLocation(true)
                mBaiduMap = mBaiDuMapManager.onBaiduMap(homeFragmentMapView, requireContext())

                if (homeFragmentFlSearchAddress.visibility == View.VISIBLE) {
                    var lngLatLog = LatLng(currSearchInfo.latitude, currSearchInfo.longitude)
                    mBaiDuMapManager.addMarkerInScreenCenter(lngLatLog)
                    mBaiDuMapManager.onMapTouchMonitoring(requireContext(), homeFragmentTvStartAddress)
                } else {
                    mBaiduMap?.setOnMapStatusChangeListener(null)
                }
            }
        }
    }

    /**
     * Prompts for location permission if it is missing. When the map manager reports "success",
     * the map is rebuilt on the Main dispatcher. Any other report leads to a check of location
     * services.
     */
    override fun onStart() {
        super.onStart()
        if (!PermissionUtil.checkLocationPermission(requireActivity())) {
            locationDialog()
        }
        mBaiDuMapManager.positioningState {
            if (it == "success") {
                CoroutineScope(Dispatchers.Main).launch {
                    homeFragmentMapView.showZoomControls(false)
                    mBaiduMap = mBaiDuMapManager.onBaiduMap(homeFragmentMapView, requireContext())
                }
            } else {
                isLocationSuccess()
            }
        }
    }

    /**
     * Clears isResume so refreshes stop, and removes overlays before pausing the map and stopping
     * the manager.
     */
    override fun onPause() {
        super.onPause()
        isResume = false
        mBaiDuMapManager.removeOverLays()
        homeFragmentMapView.onPause()
        mBaiDuMapManager.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        //在activity执行onSaveInstanceState时执行mapView.onSaveInstanceState (outState)，保存地图当前的状态
        homeFragmentMapView.onSaveInstanceState(outState)
    }

    /**判断手机是否开启位置信息*/
    private fun isLocationSuccess() {
        val locationManager = requireContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager

        // 通过GPS卫星定位
        var gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        // 通过WLAN或移动网络确定的位置
        var network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)

        if ((gps || network) && null != context) {
            homeFragmentMapView.showZoomControls(false)
            mBaiDuMapManager.run {
                this@HomeFragment.mBaiduMap = onBaiduMap(homeFragmentMapView, requireContext())
            }
        } else {
            locationServiceDialog.initView { }
            locationServiceDialog.setSureClickListener {
                val intent = Intent()
                //跳转GPS设置界面
                intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
                startActivity(intent)
            }
            locationServiceDialog.show(childFragmentManager)
        }
    }

    override fun onDestroyView() {
        // The map view and the EventBus registration are released before super tears down the
        // view, and the map manager is destroyed afterwards.
        homeFragmentMapView.onDestroy()
        EventBusUtil.unregister(this)
        super.onDestroyView()
        mBaiDuMapManager.onDestoryMap()
    }
}
