/*
 * Decides where the app goes at launch: it asks the view model for version data, then either
 * offers an update or moves on to the main screen or the login screen. The observer in
 * initViewModel routes the reply. A newer server version goes through a storage permission check
 * to the update dialog, and anything else goes to noUpgradeRequired, which shows the policy dialog
 * on first run and then calls gotoActivity after a 1.5 second delay. The raw update JSON is kept
 * in versionInfo so that onRequestPermissionsResult can rebuild the update dialog once storage
 * access is granted.
 */
package com.android.groupsharetrip.ui.view

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.core.os.bundleOf
import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseLifeCycleActivity
import com.android.groupsharetrip.bean.CarBrandBean
import com.android.groupsharetrip.bean.VersionBean
import com.android.groupsharetrip.constant.Code
import com.android.groupsharetrip.ui.viewmodel.StartPageViewModel
import com.android.groupsharetrip.util.CommonUtil
import com.android.groupsharetrip.util.NetWorkUtil
import com.android.groupsharetrip.util.PermissionUtil
import com.android.groupsharetrip.util.SPHelper
import com.android.groupsharetrip.widget.dialog.PolicyConfirmDialog
import com.android.groupsharetrip.widget.dialog.TipsDialog
import com.blankj.utilcode.util.GsonUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.VersionUpdateDialog

/**
 * Implements the permission result callback; only results carrying
 * Code.REQUEST_CODE_ALL_FILE_PERMISSIONS are acted on below.
 */
class StartPageActivity : BaseLifeCycleActivity<StartPageViewModel>(), androidx.core.app.ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Only noUpgradeRequired sets this to true, and nothing resets it to false. A failed version
     * reply that arrives before noUpgradeRequired has run therefore sends the user to login.
     */
    private var isAutoLogin = false
    private val policyConfirmDialog = PolicyConfirmDialog()
    /**
     * A single instance is shared by every storage prompt; each use sets new content and a new
     * sure listener before showing it again.
     */
    private val tipsDialog: TipsDialog = TipsDialog()
    /**
     * Stays empty until a successful reply with at least one entry arrives, then holds that
     * entry's raw JSON.
     */
    private var versionInfo :String = ""

    override fun getLayoutId(): Int {
        return R.layout.startpageactivity
    }

    override fun beforeLayout() {
        super.beforeLayout()

    }

    /**
     * Without a connection only a toast is shown and no version request is made, so the page does
     * not move on by itself.
     */
    override fun initData() {
        if(!NetWorkUtil.isConnected(this)){
            showToast(R.string.loading_tips_network_error_desc)
        }else{
            viewModel.getVersionTips()
        }

    }

    override fun initViewModel() {
        // Null values are ignored. A failed reply skips both the update check and the policy
        // dialog and navigates straight away.
        viewModel.getVersionData.observe(this) { it ->

            if (it != null) {
                if (it.isSuccess) {
                    // Only the first entry is used (none: no update). Its name is kept so the same
                    // update info can be parsed again after the permission prompt.
                    val versionEntry: CarBrandBean? = it.data?.firstOrNull()
                    versionEntry?.let {
                        val versionBean = GsonUtils.fromJson(versionEntry.name, VersionBean::class.java)
                        versionInfo = versionEntry.name
                        val version = versionBean.version
                        // The installed version name is the other side of the comparison with the
                        // server's version.
                        val versionName = packageManager.getPackageInfo(packageName, 0).versionName
                        Log.i("VersionData", "type:${versionBean.type}  version:$version  path:${versionBean.url}")
                        // Types 1 and 2 take the same path here; the type is also passed on to the
                        // update dialog. Any other type matches no branch, so nothing more happens
                        // and the page stays open.
                        when (versionBean.type) {
                            0 -> {noUpgradeRequired()}
                            1->{
                                // The dotted parts compare as numbers, so "1.10.0" is above "1.9.0"
                                // and the update dialog shows only when the server's version is
                                // higher.
                                if (CommonUtil.compareVersion(version, versionName)>0){
                                    //有升级版本
                                    requestStoragePermissionAndDownloadDialog(versionBean)
                                }else{
                                    noUpgradeRequired()
                                }
                            }
                            2->{
                                if (CommonUtil.compareVersion(version, versionName) > 0) {
                                    requestStoragePermissionAndDownloadDialog(versionBean)
                                } else {
                                    noUpgradeRequired()
                                }
                            }
                        }
                    } ?: noUpgradeRequired()

                } else {
                    gotoActivity(isAutoLogin)
                }
            }
        }
    }

    /**
     * Auto-login needs a stored token that is not empty and the alias flag set. If either is
     * missing, isAutoLogin keeps its current value.
     */
    private fun noUpgradeRequired(){
        val accessToken = SPHelper.getString("accessToken");
        if (accessToken!=null) {
            val isAliasBound =
                SPHelper.getBoolean("JPushAliasBanding")

            if (accessToken != "" && isAliasBound)
                isAutoLogin = true;
        }
        // The sure listener below sets this flag to true, so the policy dialog keeps appearing
        // until the user agrees once.
        val isAgreePolicy = SPHelper.getBoolean("isFirstLaunch")
        // Declining the policy ends the whole process, not just this screen.
        policyConfirmDialog.setCloseClickListener {
            System.exit(0)
        }
        policyConfirmDialog.setSureClickListener {
            SPHelper.put("isFirstLaunch", true);
            // Agreeing now and having agreed earlier both wait 1500 ms on the main dispatcher
            // before navigating.
            CoroutineScope(Dispatchers.Main).launch {
                // 等待1.5秒
                delay(1500)
                gotoActivity(isAutoLogin);
            }
        }
        if (isAgreePolicy) {
            CoroutineScope(Dispatchers.Main).launch {
                // 等待1.5秒
                delay(1500)
                gotoActivity(isAutoLogin);
            }
        } else {
            policyConfirmDialog.show(supportFragmentManager)
        }
    }

    /**
     * Without storage access the update dialog is not shown and the tips dialog asks for access
     * instead. The update is offered again from onRequestPermissionsResult once the first two
     * results come back granted.
     */
    private fun requestStoragePermissionAndDownloadDialog(versionBean: VersionBean) {
        if (!PermissionUtil.checkStoragePermission(this)){
            tipsDialog.initView {
                setContent("允许”示例应用“申请存储权限吗？","为了正常升级存储数据，APP需要获取存储权限")
            }
            tipsDialog.setSureClickListener {
                PermissionUtil.openStoragePermission(this)
            }
            tipsDialog.show(supportFragmentManager)
            return
        }
        val dialog = VersionUpdateDialog(this, bundleOf("url" to versionBean.url, "version" to versionBean.version, "content" to versionBean.msg, "type" to versionBean.type))
        // Closing the update dialog falls back to the normal start flow, so the policy check and
        // navigation still happen.
        dialog.setCloseClickListener {
            noUpgradeRequired()
        }
        dialog.show(supportFragmentManager, "DownLoadDialog")
    }

    /**
     * With auto-login, every open activity is cleared before MainActivity opens; otherwise only
     * this screen finishes and LoginActivity opens. withTransition follows the start in both
     * cases.
     */
    fun gotoActivity(isAutoLogin: Boolean) {
        if (isAutoLogin) {
            finishAllActivity()
            startActivity(Intent(this@StartPageActivity, MainActivity::class.java))
            withTransition();
        } else {
            finish()
            startActivity(Intent(this@StartPageActivity, LoginActivity::class.java));
            withTransition();
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when(requestCode){
            Code.REQUEST_CODE_ALL_FILE_PERMISSIONS->{
                // Resuming the update needs the first two results granted. An empty result array,
                // which a cancelled request returns, falls through to the explanation dialogs.
                if ( grantResults.isNotEmpty()) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED){
                        // versionInfo is set only once version data has arrived. If it is empty, there is
                        // no update to resume.
                        if(versionInfo.isNotEmpty()){
                            val versionBean = GsonUtils.fromJson(versionInfo, VersionBean::class.java)
                            requestStoragePermissionAndDownloadDialog(versionBean)
                        }
                        return
                    }
                }
                // The rationale check exists only from API 23; on older versions a denial leads to
                // nothing further.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // This is true when the user denied but can still be asked, and false after a
                    // permanent denial. In the false case the sure button opens the app's settings
                    // page instead.
                    val canAskAgain = shouldShowRequestPermissionRationale(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    if (canAskAgain) {
                        tipsDialog.initView {
                            setContent("存储权限申请","发现有新版本需要更新，没有存储权限可能会导致应用更新失败")
                            tipsDialog.setBtnContent("去申请")
                        }
                        // The request is made again only if access is still missing when the
                        // button is tapped.
                        tipsDialog.setSureClickListener{
                            if (!PermissionUtil.checkStoragePermission(this)){
                                PermissionUtil.openStoragePermission(this)
                            }
                        }
                        tipsDialog.show(supportFragmentManager)
                    }else{
                        tipsDialog.initView {
                            setContent("允许”示例应用“申请存储权限吗？","为了功能正常使用需要升级版本，APP需要获取您的存储权限")
                            tipsDialog.setBtnContent("去设置")
                        }
                        tipsDialog.setSureClickListener{
                            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            // The package URI points the settings screen at this app's own details
                            // page.
                            intent.data = Uri.fromParts("package", packageName, null)
                            startActivity(intent)
                        }
                        tipsDialog.show(supportFragmentManager)
                    }
                }
            }
        }
    }
}
