/*
 * Shows a checklist of trip-related permission and power settings and sends each tapped item to
 * the matching system or vendor settings action. On setup the view model is asked for a permission
 * list and an image list. Its two LiveData streams feed the two RecyclerView adapters, and a
 * background-location entry is inserted into the permission list when that permission is missing.
 * Returning from battery-optimization or GPS settings, or being granted background location,
 * repeats the same two requests so both lists show the new state. A brand-specific hint dialog
 * opens on each view setup, and a second tips dialog appears only when a vendor settings call
 * returns false.
 */
package com.android.groupsharetrip.ui.view

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseLifeCycleActivity
import com.android.groupsharetrip.constant.Code
import com.android.groupsharetrip.constant.enumconfig.BrandAliveEnum
import com.android.groupsharetrip.constant.enumconfig.TripPermissionImage
import com.android.groupsharetrip.constant.enumconfig.TripPermissionItem
import com.android.groupsharetrip.ui.adapter.TripPermissionImageRecycleViewAdapter
import com.android.groupsharetrip.ui.adapter.TripPermissionRecycleViewAdapter
import com.android.groupsharetrip.ui.viewmodel.TripPermissionViewModel
import com.android.groupsharetrip.util.GpsUtil
import com.android.groupsharetrip.util.ManufacturerSettingUtils
import com.android.groupsharetrip.util.PermissionUtil
import com.android.groupsharetrip.util.PowerManagerUtil
import com.android.groupsharetrip.util.SPHelper
import com.android.groupsharetrip.widget.dialog.TextHintDialog
import com.android.groupsharetrip.widget.dialog.TipsDialog

class TripPermissionActivity : BaseLifeCycleActivity<TripPermissionViewModel>() {

    private var adapter = TripPermissionRecycleViewAdapter()
    private var imagesAdapter = TripPermissionImageRecycleViewAdapter()
    private val textHintDialog = TextHintDialog()

    override fun getLayoutId(): Int {
        return R.layout.trip_permission_activity
    }

    override fun initData() {
        super.initData()
        // Stores a true flag under this key before the data requests are made; nothing in this
        // class reads it back.
        SPHelper.put("firstTripPermissionSetting", true)
        // Both requests answer through the LiveData observed in initViewModel, which fills the two
        // adapters.
        viewModel.getTripPermission()
        viewModel.getTripPermissionImage()
    }

    override fun initView() {
        // Requested on every view setup, separately from the battery-optimization list item, which
        // makes the same call.
        PowerManagerUtil.getInstance().requestIgnoreBatteryOptimizations(this)
        findViewById<RecyclerView>(R.id.TripPermissionActivityRvPermission).adapter = adapter
        findViewById<RecyclerView>(R.id.tripPermissionActivityRvImageSetting).adapter = imagesAdapter
        // Content is chosen by device brand. Huawei and Honor share the Huawei text, and Xiaomi,
        // Oppo and Vivo each get their own item text. Any other brand gets a generic warning that
        // trip recording can go wrong without background running.
        textHintDialog.initView {
             when (ManufacturerSettingUtils.getDeviceEnum()){
                BrandAliveEnum.Huawei, BrandAliveEnum.HONOR -> setContent(
                    TripPermissionItem.HUAWEI_MANAGER.title,
                    TripPermissionItem.HUAWEI_MANAGER.desc
                )
                 BrandAliveEnum.Xiaomi -> setContent(
                     TripPermissionItem.XIAOMI_MANAGER.title,
                     TripPermissionItem.XIAOMI_MANAGER.desc
                 )
                 BrandAliveEnum.Oppo -> setContent(
                     TripPermissionItem.OPPO_MANAGER.title,
                     TripPermissionItem.OPPO_MANAGER.desc
                 )
                 BrandAliveEnum.Vivo -> setContent(
                     TripPermissionItem.VIVO_MANAGER.title,
                     TripPermissionItem.VIVO_MANAGER.desc
                 )
                 else -> setContent(
                     "重要提示",
                     "如果没有开启后台运行权限，将可能导致记录异常、距离减少、轨迹无法记录等问题。"
                 )
             }

            setBtnContent("取消", "去设置")
        }
        // Confirming runs the no-sleep vendor setting, and its Boolean result is dropped here,
        // unlike in the list-item branches below.
        textHintDialog.setSureClickListener {
            ManufacturerSettingUtils.noSleepSet(this)
        }
        // Shown every time initView runs, whether or not the setting is already on.
        textHintDialog.show(supportFragmentManager)
        // Items are matched by their enum name string, and a name that matches no branch does
        // nothing. Vendor and background-operation items call the settings helper first, while the
        // arguments are built, and pass its result to onConsumePowerPromptDialog. So the helper
        // always runs, and the tips dialog follows only when it returns false.
        adapter.setPermissionListener {
            if (it == TripPermissionItem.BATTERY_OPTIMIZATIONS.name) {
                PowerManagerUtil.getInstance().requestIgnoreBatteryOptimizations(this)
            } else if (it == TripPermissionItem.GPS_MANAGER.name) {
                GpsUtil.openGPS(this)
            } else if (it == TripPermissionItem.XIAOMI_MANAGER.name) {
                onConsumePowerPromptDialog(
                    ManufacturerSettingUtils.noSleepSet(this),
                    TripPermissionItem.XIAOMI_MANAGER.title,
                    TripPermissionItem.XIAOMI_MANAGER.desc
                )
            } else if (it == TripPermissionItem.HUAWEI_MANAGER.name) {
                onConsumePowerPromptDialog(
                    ManufacturerSettingUtils.noSleepSet(this),
                    TripPermissionItem.HUAWEI_MANAGER.title,
                    TripPermissionItem.HUAWEI_MANAGER.desc
                )
            } else if (it == TripPermissionItem.OPPO_MANAGER.name) {
                onConsumePowerPromptDialog(
                    ManufacturerSettingUtils.noSleepSet(this),
                    TripPermissionItem.OPPO_MANAGER.title,
                    TripPermissionItem.OPPO_MANAGER.desc
                )
            } else if (it == TripPermissionItem.VIVO_MANAGER.name) {
                onConsumePowerPromptDialog(
                    ManufacturerSettingUtils.noSleepSet(this),
                    TripPermissionItem.VIVO_MANAGER.title,
                    TripPermissionItem.VIVO_MANAGER.desc
                )
            } else if (it == TripPermissionItem.BACKGROUND_OPERATION.name) {
                onConsumePowerPromptDialog(
                    ManufacturerSettingUtils.daemonSet(this),
                    TripPermissionItem.BACKGROUND_OPERATION.title,
                    TripPermissionItem.BACKGROUND_OPERATION.desc
                )
            } else if (it == TripPermissionItem.HUAWEI_BACKGROUND_OPERATION.name) {
                onConsumePowerPromptDialog(
                    ManufacturerSettingUtils.daemonSet(this),
                    TripPermissionItem.HUAWEI_BACKGROUND_OPERATION.title,
                    TripPermissionItem.HUAWEI_BACKGROUND_OPERATION.desc
                )
            } else if (it == TripPermissionItem.VIVO_BACKGROUND_OPERATION.name) {
                onConsumePowerPromptDialog(
                    ManufacturerSettingUtils.daemonSet(this),
                    TripPermissionItem.VIVO_BACKGROUND_OPERATION.title,
                    TripPermissionItem.VIVO_BACKGROUND_OPERATION.desc
                )
            } else if (it == TripPermissionItem.GPS_BACKGROUND_MANAGER.name) {
                PermissionUtil.openBackgroundLocationPermission(this)
            }
        }
    }

    override fun initViewModel() {
        super.initViewModel()
        viewModel.apply {
            getTripPermissionData.observe(this@TripPermissionActivity, Observer {
                // A new list is built on each emission, so the inserted background-location item
                // never piles up across updates.
                val list = arrayListOf<TripPermissionItem>()
                list.clear()
                list.addAll(it)
                // Inserting at index 2 needs the emitted list to hold at least two items, or add
                // throws IndexOutOfBoundsException. For example, [A, B, C] becomes [A, B,
                // GPS_BACKGROUND_MANAGER, C].
                if (!PermissionUtil.checkBackgroundLocationPermission(this@TripPermissionActivity)) {
                    list.add(2, TripPermissionItem.GPS_BACKGROUND_MANAGER)
                }
                adapter.setData(list)
            })
            getTripPermissionImagesData.observe(this@TripPermissionActivity, Observer {
                val list = arrayListOf<TripPermissionImage>()
                list.clear()
                list.addAll(it)
                imagesAdapter.setData(list)

            })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only these two request codes trigger a refresh; any other result goes to super alone.
        if (requestCode == Code.REQUEST_BATTERY_OPTIMIZATIONS_CODE || requestCode == Code.OPEN_GPS_SETTING
        ) {
            viewModel.getTripPermission()
            viewModel.getTripPermissionImage()
        }
    }

    /**
     * ignored is the result of the settings call made while the arguments were evaluated. When it
     * is true nothing is shown. When it is false, the tips dialog shows the given title and
     * content with a single acknowledge button.
     */
    private fun onConsumePowerPromptDialog(
        ignored: Boolean,
        title: String,
        content: String
    ) {
        if (!ignored) {
            tipsDialog.initView {
                setContent(title, content)
                tipsDialog.setBtnContent("已知晓")
            }
            tipsDialog.show(supportFragmentManager)
        }
    }

    /**
     * Declared after its first use in the source, but as a property it is created with the
     * activity, before any callback can reach onConsumePowerPromptDialog.
     */
    val tipsDialog = TipsDialog()

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == Code.BACKGROUND_LOCATION_CODE) {
            // Points to this app's details screen in system settings; it is built up front but
            // started only in the don't-ask-again branch.
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.data = Uri.parse("package:${packageName}")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)

            // grantResults and permissions are empty if the request was interrupted, and only the
            // first permission's result is checked.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                viewModel.getTripPermission()
                viewModel.getTripPermissionImage()
            } else if (permissions.isNotEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(
                    permissions[0]
                )
            ) {
                // On M and above, a false rationale after a denial means the user chose not to be
                // asked again, so only the app details screen is left. The same message is shown
                // in both denied branches.
                showLongToast("请始终允许定位，否则应用退到后台或手机锁屏后无法记录行车轨迹")
                startActivity(intent)
            } else {
                showLongToast("请始终允许定位，否则应用退到后台或手机锁屏后无法记录行车轨迹")
            }
        }
    }
}
