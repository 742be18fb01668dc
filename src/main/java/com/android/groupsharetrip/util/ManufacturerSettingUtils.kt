package com.android.groupsharetrip.util

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import com.android.groupsharetrip.constant.enumconfig.BrandAliveEnum
import java.util.Locale

/**
 * 各厂商的后台保活设置页：省电/不休眠设置和自启动（后台运行）设置
 */
object ManufacturerSettingUtils {

    /**
     * 根据手机厂商取得品牌，未识别的品牌为 NONE
     */
    fun getDeviceEnum(): BrandAliveEnum {
        val brand = (Build.MANUFACTURER ?: "").lowercase(Locale.getDefault())
        return when {
            brand.contains("huawei") -> BrandAliveEnum.Huawei
            brand.contains("honor") -> BrandAliveEnum.HONOR
            brand.contains("xiaomi") || brand.contains("redmi") -> BrandAliveEnum.Xiaomi
            brand.contains("oppo") || brand.contains("realme") -> BrandAliveEnum.Oppo
            brand.contains("vivo") -> BrandAliveEnum.Vivo
            brand.contains("meizu") -> BrandAliveEnum.Meizu
            brand.contains("samsung") -> BrandAliveEnum.Samsung
            brand.contains("smartisan") -> BrandAliveEnum.Smartisan
            brand.contains("letv") || brand.contains("leeco") -> BrandAliveEnum.LeEco
            brand.contains("lenovo") -> BrandAliveEnum.Lenovo
            brand.contains("oneplus") -> BrandAliveEnum.Yijia
            brand.contains("sony") -> BrandAliveEnum.Sony
            brand.contains("lge") || brand == "lg" -> BrandAliveEnum.LG
            else -> BrandAliveEnum.NONE
        }
    }

    /**
     * 打开本品牌的省电（不休眠）设置页，没有可打开的页面时返回 false
     */
    fun noSleepSet(context: Context): Boolean {
        val components = when (getDeviceEnum()) {
            BrandAliveEnum.Huawei, BrandAliveEnum.HONOR -> listOf(
                ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.power.ui.HwPowerManagerActivity")
            )
            BrandAliveEnum.Xiaomi -> listOf(
                ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity")
            )
            BrandAliveEnum.Oppo -> listOf(
                ComponentName("com.coloros.oppoguardelf", "com.coloros.powermanager.fuelgaue.PowerUsageModelActivity"),
                ComponentName("com.coloros.oppoguardelf", "com.coloros.powermanager.fuelgaue.PowerSaverModeActivity")
            )
            BrandAliveEnum.Vivo -> listOf(
                ComponentName("com.vivo.abe", "com.vivo.applicationbehaviorengine.ui.ExcessivePowerManagerActivity")
            )
            BrandAliveEnum.Meizu -> listOf(
                ComponentName("com.meizu.safe", "com.meizu.safe.powerui.PowerAppPermissionActivity")
            )
            else -> emptyList()
        }
        return startFirst(context, components)
    }

    /**
     * 打开本品牌的自启动（后台运行）设置页，没有可打开的页面时返回 false
     */
    fun daemonSet(context: Context): Boolean {
        val components = when (getDeviceEnum()) {
            BrandAliveEnum.Huawei, BrandAliveEnum.HONOR -> listOf(
                ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
                ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity")
            )
            BrandAliveEnum.Xiaomi -> listOf(
                ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")
            )
            BrandAliveEnum.Oppo -> listOf(
                ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
                ComponentName("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity")
            )
            BrandAliveEnum.Vivo -> listOf(
                ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager"),
                ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity")
            )
            BrandAliveEnum.Meizu -> listOf(
                ComponentName("com.meizu.safe", "com.meizu.safe.permission.SmartBGActivity")
            )
            BrandAliveEnum.Samsung -> listOf(
                ComponentName("com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity")
            )
            BrandAliveEnum.Smartisan -> listOf(
                ComponentName("com.smartisanos.security", "com.smartisanos.security.invokeHistory.InvokeHistoryActivity")
            )
            BrandAliveEnum.LeEco -> listOf(
                ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity")
            )
            else -> emptyList()
        }
        return startFirst(context, components)
    }

    /**
     * 依次尝试，打开第一个系统中存在的页面
     */
    private fun startFirst(context: Context, components: List<ComponentName>): Boolean {
        for (component in components) {
            val intent = Intent()
            intent.component = component
            intent.putExtra("package_name", context.packageName)
            intent.putExtra("packageName", context.packageName)
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (intent.resolveActivity(context.packageManager) != null) {
                try {
                    context.startActivity(intent)
                    return true
                } catch (e: Exception) {
                    ELog.e("ManufacturerSettingUtils", e.toString())
                }
            }
        }
        return false
    }
}
