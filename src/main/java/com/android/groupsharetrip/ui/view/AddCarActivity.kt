/*
 * Lets the user choose a car brand and then a car type for a car whose photos arrive as a sticky
 * event-bus message, and saves the choice through AddCarViewModel. The arriving picture starts a
 * brand request. The brand response matches the picture's parent type ID to a brand and requests
 * that brand's types. The type response matches the picture's type ID, filling the labels,
 * carTypeId and carName. Picker screens get their list as a sticky event before being started for
 * a result, and their results overwrite the IDs. The flags decide whether a response auto-fills
 * from the picture or opens a picker, and confirmButton allows saving only once carTypeId is set.
 */
package com.android.groupsharetrip.ui.view

import android.content.Intent
import android.graphics.Color
import android.view.View
import androidx.core.content.ContextCompat
import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseLifeCycleActivity
import com.android.groupsharetrip.bean.AllBusBean
import com.android.groupsharetrip.bean.CarBrandBean
import com.android.groupsharetrip.constant.Code
import com.android.groupsharetrip.ui.viewmodel.AddCarViewModel
import com.android.groupsharetrip.util.ActivityManagers
import com.android.groupsharetrip.util.EventBusUtil
import com.android.groupsharetrip.util.TextUtil
import kotlinx.android.synthetic.main.addcaractivity.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 添加车辆信息
 */
class AddCarActivity : BaseLifeCycleActivity<AddCarViewModel>(), View.OnClickListener {
    private val TAG = AddCarActivity::class.java.simpleName

    /**
     * 车辆图片信息
     */
    private var carPicture: AllBusBean.CarPicture? = null

    /**
     * 选择车辆品牌信息
     */
    private var carBrandData: List<CarBrandBean>? = null

    /**
     * 车辆车型信息
     */
    private var carTypeData: List<CarBrandBean>? = null

    /**
     * 传递至车辆搜索页面数据
     */
    private var choosePinYinData = AllBusBean.ChoosePinYinDataBean()

    /**
     * 车辆品牌ID
     */
    private var carBrandId = ""

    /**
     * 车辆车型ID
     */
    private var carTypeId = ""

    /**
     * 车型名称
     */
    private var carName = ""

    /**
     * 是否已经设置车辆数据
     */
    private var isSetCarData = false

    /**
     * 是否点击了车型项
     */
    private var isChooseCarType = false

    /**
     * 是否点击了车辆品牌
     */
    private var isChooseCarBrand = false

    override fun getLayoutId(): Int = R.layout.addcaractivity

    override fun finish() {
        // super.finish() runs first and the bus is dropped right after, so no further car-picture
        // events reach a finishing screen.
        super.finish()
        EventBusUtil.unregister(this)
    }

    /** A screen destroyed without finish (a configuration change) leaves the event bus here. */
    override fun onDestroy() {
        super.onDestroy()
        EventBusUtil.unregister(this)
    }

    override fun initData() {
        super.initData()
    }

    override fun initView() {
        super.initView()
        //注册eventBus事件，用来传递车辆图片数据信息
        EventBusUtil.register(this)
        //车辆品牌父容器
        addCarActivityRlChooseCarBrand.setOnClickListener(this)
        //车辆车型父容器
        addCarActivityRlChooseCarType.setOnClickListener(this)
        //保存车辆信息按钮
        addCarActivityRlChooseBtnSure.setOnClickListener(this)
    }

    override fun initViewModel() {
        super.initViewModel()
        // Three observers drive the screen: one for saving, one for the type list and one for the
        // brand list. A brand response that matches the picture chains into a type request, so the
        // type observer normally runs second.
        viewModel.apply {
            //保存车辆信息
            saveCarData.observe(this@AddCarActivity) {
                //非空判断
                if (it != null) {
                    //如果成功
                    if (it.isSuccess()) {
                        //关闭当前页面
                        finish()
                        //获取当前存在的所有页面
                        val activityStack = ActivityManagers.activityStack
                        //遍历页面栈
                        activityStack.toList().forEach { activity ->
                            //若当前页面是身份验证资料上传页面
                            if (activity is UploadAuthenticationDataNextActivity) {
                                //则进行关闭操作
                                activity.finish()
                            }
                        }
                        // finish() only schedules closing, so the toast still shows after this
                        // screen and any open UploadAuthenticationDataNextActivity have been asked
                        // to finish. The loop walks a toList() copy rather than the live stack.
                        showToast(R.string.save_car_success)
                    }
                }
            }
            //获取车型信息
            getCarStyleData.observe(this@AddCarActivity) {
                //非空判断
                if (it != null) {
                    //如果成功
                    if (it.isSuccess()) {
                        //数据转换为车型的集合
                        val carType = it.data
                        //非空判断
                        if (carType != null) {
                            //给车型数据赋值
                            this@AddCarActivity.carTypeData = carType
                            //如果有车辆图片数据且尚未设置车辆数据
                            if (carPicture != null && carPicture?.parentVehicleTypeId != "" && !isSetCarData) {
                                //遍历车型集合
                                carType.forEach { vehicleType ->
                                    //如果车型ID相同
                                    if (carPicture?.vehicleTypeId == vehicleType.id) {
                                        //获取到当前车型ID
                                        this@AddCarActivity.carTypeId = vehicleType.id
                                        // carName is filled together with carTypeId, so a save
                                        // made without opening the type picker still sends the
                                        // matched name. If several entries share the ID, the last
                                        // match wins.
                                        this@AddCarActivity.carName = vehicleType.name
                                        //给车型设置名称
                                        addCarActivityTvChooseCarType.apply {
                                            // This auto-fill runs only while isSetCarData is
                                            // false. Because the flag is set to true after every
                                            // type response, later type lists, such as those
                                            // requested after a manual brand pick, never override
                                            // the user's choice.
                                            TextUtil.tvSetTextColor(
                                                this,
                                                R.color.color333333
                                            )
                                            TextUtil.tvSetText(this, vehicleType.name)
                                        }
                                    }
                                }
                            }
                            //如果未选中车型
                            if (carTypeId.isEmpty()) {
                                //设置默认车型文本
                                addCarActivityTvChooseCarType.apply {
                                    // The placeholder shows whenever no type is resolved. For
                                    // example, after a new brand is picked in onActivityResult,
                                    // carTypeId is cleared, and the next type response lands here
                                    // and confirmButton disables saving.
                                    TextUtil.tvSetTextColor(
                                        this,
                                        R.color.colorCCCCCC
                                    )
                                    TextUtil.tvSetText(
                                        this,
                                        TextUtil.tvGetStr(this@AddCarActivity, R.string.please_choose_car_type)
                                    )
                                }
                            }
                            //如果是点击车型项请求
                            if (isChooseCarType) {
                                //则调用跳转车型选择页面
                                chooseCarBrand(2)
                            }
                        }
                    }
                }
                //设置请求为false
                isChooseCarType = false
                //设置已经设置车辆数据
                isSetCarData = true
                //确认按钮，用于车辆状态值改变后的一些判断
                confirmButton()
            }
            //获取车辆品牌信息
            getCarBrandData.observe(this@AddCarActivity) {
                //非空判断
                if (it != null) {
                    //如果成功
                    if (it.isSuccess()) {
                        //数据转换为车辆品牌的集合
                        val carBrand = it.data
                        //非空判断
                        if (carBrand != null) {
                            //给车辆品牌集合赋值
                            this@AddCarActivity.carBrandData = carBrand
                            //如果有车辆图片数据且尚未设置车辆数据
                            if (carPicture != null && carPicture?.parentVehicleTypeId != "" && !isSetCarData) {
                                //遍历车辆品牌集合
                                carBrand.forEach { brand ->
                                    //如果车辆品牌ID相同
                                    if (carPicture?.parentVehicleTypeId == brand.id) {
                                        //给车辆品牌ID赋值
                                        this@AddCarActivity.carBrandId = brand.id
                                        // Labels are shown only when a brand ID matches
                                        // carPicture.parentVehicleTypeId. If none matches,
                                        // carBrandId stays empty, no type request follows and
                                        // isSetCarData stays false.
                                        addCarActivityTvChooseCarBrand.apply {
                                            TextUtil.tvSetTextColor(
                                                this,
                                                R.color.color333333
                                            )
                                            TextUtil.tvSetText(this, brand.name)
                                        }
                                    }
                                }
                                //如果车辆品牌ID不为空
                                if (carBrandId != "") {
                                    //则根据品牌ID获取车型信息
                                    viewModel.getCarStyle(carBrandId)
                                }
                            }
                            //如果是点击车辆品牌项请求
                            if (isChooseCarBrand) {
                                //则调用跳转车辆品牌跳转
                                chooseCarBrand(1)
                            }
                        }
                    }
                }
                //设置点击车辆品牌状态为false
                isChooseCarBrand = false
                //请求失败时设置已经设置车辆数据为true
                if (it == null || !it.isSuccess()) {
                    // Only a failed or null brand response ends auto-fill here. On success, the
                    // type observer sets isSetCarData after its own response.
                    isSetCarData = true
                }
            }
        }
    }

    /**
     * Results from either picker update the stored IDs. A cancelled picker (any other resultCode)
     * or a blank "Id" extra leaves the current selection untouched.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //如果请求成功
        if (resultCode == RESULT_OK) {
            // Code.CHOOSE_CAR_BRAND and Code.CHOOSE_CAR_TYPE are the request codes that
            // chooseCarBrand passes for type 1 and type 2.
            when (requestCode) {
                //车辆品牌请求
                Code.CHOOSE_CAR_BRAND -> {
                    //非空判断
                    if (data != null) {
                        //获取车辆品牌ID
                        val id = data.getStringExtra("Id")
                        //非空判断
                        if (id != null && id.trim() != "") {
                            //获取车辆品牌名称
                            val name = data.getStringExtra("name") ?: ""
                            //给车辆品牌ID赋值
                            carBrandId = id
                            //设置车辆品牌文本
                            addCarActivityTvChooseCarBrand.apply {
                                // An empty name greys the label but keeps its old text. The ID is
                                // still taken, the type selection is reset and the type list is
                                // requested again for this ID.
                                TextUtil.tvSetTextColor(
                                    this,
                                    if (name != "") R.color.color333333 else R.color.colorCCCCCC
                                )
                                if (name != "") {
                                    TextUtil.tvSetText(
                                        this,
                                        name
                                    )
                                }
                            }
                            //给车型ID赋值
                            carTypeId = ""
                            //给车型集合赋值
                            carTypeData = null
                            //根据品牌ID获取车型信息
                            viewModel.getCarStyle(id)
                        }
                    }
                }
                //车型信息请求
                Code.CHOOSE_CAR_TYPE -> {
                    //非空判断
                    if (data != null) {
                        //获取车型ID
                        val id = data.getStringExtra("Id")
                        //非空判断
                        if (id != null && id.trim() != "") {
                            //获取车型名称
                            carName = data.getStringExtra("name") ?: ""
                            //设置车型文本
                            addCarActivityTvChooseCarType.apply {
                                // As with the brand, an empty name only greys the label. The ID is
                                // still stored below, and confirmButton then enables saving.
                                TextUtil.tvSetTextColor(
                                    this,
                                    if (carName != "") R.color.color333333 else R.color.colorCCCCCC
                                )
                                if (carName != "") {
                                    // carName is set from this picker result or the automatic
                                    // match. It is sent with carTypeId when saving.
                                    TextUtil.tvSetText(
                                        this,
                                        carName
                                    )
                                }
                            }
                            //给车型ID赋值
                            carTypeId = id
                            //判断是否可以执行下一步
                            confirmButton()
                        }
                    }
                }
            }
        }
    }

    /**
     * Views are compared by identity against the synthetic layout references.
     */
    override fun onClick(v: View?) {
        when (v) {
            //保存车辆信息按钮
            addCarActivityRlChooseBtnSure -> {
                //非空判断
                if (carPicture != null) {
                    //保存车辆信息
                    viewModel.checkFileAndCarId(
                        carPicture!!.carFrontPagePath,
                        carPicture!!.carSubPagePath,
                        carPicture!!.carPicturePath,
                        carTypeId,
                        carName
                    )
                }
            }
            //车型父容器
            addCarActivityRlChooseCarType -> {
                //校验车辆品牌
                if (carBrandId == "") {
                    // Types depend on a brand, so the type picker refuses to open until carBrandId
                    // is set by auto-fill or the brand picker.
                    showToast(R.string.please_choose_car_brand)
                } else {
                    //车型集合非空，可直接进行页面跳转
                    if (carTypeData != null) {
                        // A cached type list opens the picker at once. After a brand change,
                        // carTypeData is null until the new type response arrives, so a click in
                        // between takes the request path.
                        chooseCarBrand(2)
                    } else if (carBrandId != "") {
                        //否则允许再次请求车型信息
                        isChooseCarType = true
                        // The flag makes the type observer open the picker when this response
                        // arrives. The observer clears the flag whether the request succeeds or
                        // fails.
                        viewModel.getCarStyle(carBrandId)
                    }
                }
            }
            //车辆品牌父容器
            addCarActivityRlChooseCarBrand -> {
                //车辆品牌集合非空，可直接进行页面跳转
                if (carBrandData != null) {
                    // carBrandData is set by any successful brand response, including the one
                    // started by the car-picture event, so later clicks skip the request.
                    chooseCarBrand(1)
                } else {
                    //否则允许请求信息
                    isChooseCarBrand = true
                    // The brand observer opens the picker only if this flag is still set when its
                    // response arrives, and clears the flag afterwards either way.
                    viewModel.getCarBrand()
                }
            }
        }
    }

    /**
     * 监听车辆数据
     */
    @Subscribe(threadMode = ThreadMode.POSTING, sticky = true)
    fun onMoonEvent(event: AllBusBean.CarPicture?) {
        //非空判断
        if (event != null) {
            //给车辆图片数据赋值
            carPicture = event
            //设置数据
            setData()
        }
    }

    /**
     * 设置数据
     */
    private fun setData() {
        //获取车辆品牌信息
        viewModel.getCarBrand()
    }

    /**
     * 初始跳转车辆品牌/车型页面
     * @param type 1=车辆品牌 2=车辆车型
     */
    private fun chooseCarBrand(type: Int) {
        // Any type other than 1 is treated as a type request. The list sent is carTypeData in that
        // case, and carBrandData for type 1.
        val requestCode = if (type == 1) Code.CHOOSE_CAR_BRAND
        else Code.CHOOSE_CAR_TYPE
        //跳转车辆搜索页面
        val intent = Intent(this, ChoosePinYinDataActivity::class.java)
        //车辆数据重置
        choosePinYinData = AllBusBean.ChoosePinYinDataBean()
        //车辆搜索类型
        choosePinYinData.type = type
        //车辆搜索数据（品牌或车型）
        choosePinYinData.listCarBrandBean = if (type == 1) carBrandData else carTypeData
        //将数据传入下个页面
        EventBusUtil.postSticky(choosePinYinData)
        //最后跳转页面
        startActivityForResult(intent, requestCode)
        //设置活动转场动画
        withTransition()
    }

    /**
     * 确认按钮是否可点
     */
    private fun confirmButton() {
        //如果车型信息不为空
        if (carTypeId != "") {
            //确认按钮可点
            addCarActivityRlChooseBtnSure.apply {
                // Enabled state: carTypeId is non-empty, for example "12" from the picker or the
                // automatic match.
                setBackgroundColor(ContextCompat.getColor(this@AddCarActivity, R.color.colorFF7900))
                // Saving also needs carPicture; onClick does nothing without it even when the
                // button is enabled.
                isEnabled = true
            }
        } else {//否则不可直接点击
            addCarActivityRlChooseBtnSure.apply {
                // Disabled state: a different color literal marks that no type is chosen yet.
                setBackgroundColor(Color.parseColor("#66FF7900"))
                isEnabled = false
            }
        }
    }
}
