/*
 * Shows the installed version name, opens two policy pages, and checks the server for a newer
 * build. The view model fetches the version data. The observer turns the first entry into a
 * VersionBean, stores it back in the view model and sets the status text; the status button later
 * reads that stored bean to open the update dialog. A check that finds nothing new is silent while
 * isOnce is still true, but once the check-update row has been tapped, such results also show a
 * toast saying the app is current.
 */
package com.android.groupsharetrip.ui.view

import android.content.Intent
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseLifeCycleActivity
import com.android.groupsharetrip.bean.VersionBean
import com.android.groupsharetrip.ui.viewmodel.AboutMeViewModel
import com.android.groupsharetrip.util.CommonUtil
import com.android.groupsharetrip.util.CustomToast
import com.android.groupsharetrip.util.TextUtil
import com.blankj.utilcode.util.GsonUtils
import unnamed.VersionUpdateDialog

class AboutMeActivity : BaseLifeCycleActivity<AboutMeViewModel>() {
    private var isOnce = true// false once the user checks for updates manually

    override fun initData() {
        super.initData()
        // This request runs while isOnce is still true, so an up-to-date answer updates the status
        // text without a toast.
        viewModel.getVersionTips()
    }

    override fun initView() {
        super.initView()
        val packageMgr = this.packageManager
        // Flag 0 asks for no extra package details. Only versionName is read, and it is shown with
        // a leading v.
        val packInfo = packageMgr.getPackageInfo(this.packageName, 0)
        val version = packInfo.versionName

        TextUtil.tvSetText(findViewById(R.id.AboutMeActivityVersionCodeTv), "v${version}")

        findViewById<RelativeLayout>(R.id.AboutMeActivityRlPrivacy).setOnClickListener {//隐私政策
            val intent = Intent(this, PolicyActivity::class.java)
            intent.putExtra("webUrl", "http://www.company-site.example/privacy.html")
            intent.putExtra("webTitle", TextUtil.tvGetStr(this, R.string.group_trip_policy_b))
            startActivity(intent)
            withTransition()
        }

        findViewById<RelativeLayout>(R.id.AboutMeActivityRlService).setOnClickListener {//用户服务协议
            val intent = Intent(this, PolicyActivity::class.java)
            intent.putExtra("webUrl", "file:///android_asset/service_policy.html")
            intent.putExtra("webTitle", TextUtil.tvGetStr(this, R.string.group_trip_user_server_b))
            startActivity(intent)
            withTransition()
        }

        findViewById<AppCompatTextView>(R.id.AboutMeActivityVersionStatusTv).setOnClickListener {//点击立即更新

            // Nothing happens until a VersionBean has been stored, or when its type is 0. Any
            // other type passes its url, version, message and type to the dialog.
            if (viewModel.getVersionBean() == null || viewModel.getVersionBean()!!.type == 0){
                return@setOnClickListener
            }
            val bundle = bundleOf(
                "url" to viewModel.getVersionBean()!!.url,
                "version" to viewModel.getVersionBean()!!.version,//版本
                "content" to viewModel.getVersionBean()!!.msg,//描述
                "type" to viewModel.getVersionBean()!!.type//版本信息
            )
            val downLoadDialog = VersionUpdateDialog(this, bundle)
            // Closing the dialog calls finishAllActivity rather than finishing only this screen.
            downLoadDialog.setCloseClickListener { this.finishAllActivity() }
            downLoadDialog.show(supportFragmentManager, "DownLoadDialog")
        }

        findViewById<RelativeLayout>(R.id.AboutMeActivityCheckUpdate)
            .setOnClickListener {//点击检查更新
                // The flag is cleared before the request, so this result and every later one show
                // a toast when no newer version exists. Nothing in this class sets it back to
                // true.
                isOnce = false
                viewModel.getVersionTips() }
    }

    override fun initViewModel() {
        super.initViewModel()
        viewModel.getVersionData.observe(this) {//版本信息

            // A null or failed response, or one with no entries, leaves the status view as it was.
            if (it != null && it.isSuccess()) {
                // Only the first entry of the response is used; its name is passed to GsonUtils.fromJson to
                // build the VersionBean.
                val mData = it.data?.firstOrNull()
                if (mData != null) {

                    val versionBean = GsonUtils.fromJson(mData.name, VersionBean::class.java)
                    viewModel.setVersionBean(versionBean)
                    // The status is first reset to the newest-version text, grey colour and
                    // disabled state. Only the newer-version branch below enables it again, so
                    // type 0 or a type outside 0 to 2 leaves the button inert.
                    TextUtil.tvSetText(
                        findViewById(R.id.AboutMeActivityVersionStatusTv),
                        R.string.version_newest
                    )
                    TextUtil.tvSetColor(findViewById(R.id.AboutMeActivityVersionStatusTv), R.color.color999999)
                    findViewById<AppCompatTextView>(R.id.AboutMeActivityVersionStatusTv).setEnabled(false)

                    val localVersion = this.packageManager.getPackageInfo(this.packageName, 0).versionName

                    when(versionBean.type){
                        0 -> {
                            if (!isOnce){
                                CustomToast.showToast(R.string.version_newest)
                            }
                        }
                        // Types 1 and 2 get the same check here. A server version equal to or
                        // older than the local one ends like type 0: the status stays disabled,
                        // and a toast appears only after a manual check.
                        1, 2 -> {
                            // The dotted parts compare as numbers, so "1.10.0" counts as newer
                            // than "1.9.0".
                            if (CommonUtil.compareVersion(versionBean.version, localVersion) > 0) {

                                TextUtil.tvSetText(
                                    findViewById(R.id.AboutMeActivityVersionStatusTv),
                                    "立刻更新"
                                )
                                TextUtil.tvSetColor(findViewById(R.id.AboutMeActivityVersionStatusTv), R.color.colorFF7900)
                                findViewById<AppCompatTextView>(R.id.AboutMeActivityVersionStatusTv).setEnabled(true)
                            } else {
                                if (!isOnce){
                                    CustomToast.showToast(R.string.version_newest)
                                }
                            }

                        }
                    }
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.about_me_activity
    }

}
