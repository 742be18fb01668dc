/*
 * Base for screens. onCreate registers the activity, runs beforeLayout, sets the layout from
 * getLayoutId and applies the status bar mode. It then calls initView, initData and initDataBundle
 * in that order. Every touch passes through dispatchTouchEvent, which can drop rapid taps and
 * hands each remaining event to KeyBroadUtil before the views. Launches through the startAction
 * family or openInstalledAppDetails are each followed by the overridable withTransition hook.
 * withResult and withEmptyResult set a result and close the screen. One loading dialog, made on
 * first use, is shown on the support fragment manager.
 */
package com.android.groupsharetrip.base

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.MotionEvent
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import com.android.groupsharetrip.util.ActivityManagers
import com.android.groupsharetrip.util.CustomToast
import com.android.groupsharetrip.util.ELog
import com.android.groupsharetrip.util.FastClickUtil
import com.android.groupsharetrip.util.KeyBroadUtil
import com.android.groupsharetrip.util.StatusUtil
import com.android.groupsharetrip.widget.dialog.QMUILoadingViewDialog

/**
 * Base screen. It registers itself with ActivityManagers in onCreate and unregisters in finish()
 * and in onDestroy, so an activity destroyed without finish() leaves it too.
 */
abstract class BaseActivity: AppCompatActivity(), IBaseView {

    /**
     * Built from BaseActivity itself rather than the runtime class, so every subclass logs its
     * init errors under the tag "BaseActivity".
     */
    private val tAG = BaseActivity::class.java.simpleName

    /**
     * Stays null until the first showLoadingDialog call and is reused after that, so
     * hideLoadingDialog does nothing before any dialog was shown.
     */
    private var mLoadingDialog: QMUILoadingViewDialog ?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityManagers.addActivity(this)
        // beforeLayout runs before setContentView, so a subclass can prepare state, such as a view
        // model, that the layout and initView rely on.
        beforeLayout()
        setContentView(getLayoutId())
        updateStatusBarMode()
        // The three init steps share one try. If initView throws, initData and initDataBundle are
        // skipped and the exception is only logged. initDataBundle gets null on a fresh launch.
        try {
            // 初始化视图
            initView()

            // 初始化数据
            initData()

            // 从bundle中初始化数据
            initDataBundle(savedInstanceState)
        } catch (e: Exception) {
            ELog.logeException(e, tAG)
        }

    }

    /**
     * 设置状态栏颜色隐藏显示
     */
    private fun updateStatusBarMode() {
        // isDarkMode defaults to false, so the light mode applies unless a subclass overrides it;
        // translucency is on by default because isTranslucentTitle returns true.
        if (isDarkMode())
            setDarkMode()
        else
            setLightMode()
        if (isTranslucentTitle()) StatusUtil.setStatusTranslucentTop(this)
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // result starts as true, so if anything in the block throws, the event is still reported
        // as handled.
        var result = true
        try {
            // With dispatchDoubleClick true (the default), a DOWN event for which
            // FastClickUtil.check() returns true is reported as handled without reaching any view;
            // other actions are never filtered here.
            if (dispatchDoubleClick() && ev?.action == MotionEvent.ACTION_DOWN && FastClickUtil.check()) {
                return true
            }
            // KeyBroadUtil sees every event that was not filtered, before normal dispatch to the
            // views.
            KeyBroadUtil.hide(this, ev)
            result = super.dispatchTouchEvent(ev)
        } catch (_: Exception) {
        }
        return result
    }

    /**
     * 界面创建前方法
     */
    open fun beforeLayout() {}

    /**
     * 返回id
     * @return Int
     */
    abstract fun getLayoutId(): Int

    /**
     * 初始化组件
     */
    open fun initView() {}

    /**
     * 初始化数据
     */
    open fun initData() {}

    /**
     * 屏幕防抖、防快速点击【用户体验】
     */
    open fun dispatchDoubleClick(): Boolean {
        return true
    }


    /**
     * 界面跳转动画 false：右进右出，true：下进下出
     * @return Boolean
     */
    open fun isDownIn(): Boolean {
        return false
    }

    /**
     * 界面跳转动画
     */
    open fun withTransition() {}

    /**
     * 无跳转动画
     */
    open fun withEmptyTransition() {
        // Zero for both animations turns the transition off; it acts on the transition started or
        // finished just before this call.
        overridePendingTransition(0, 0)
    }

    /**
     * 初始化Bundle
     */
    open fun initDataBundle(savedInstanceState: Bundle?) {}

    /**
     * 激活黑色状态栏模式，工具类充斥，适合在<任意时刻>调用
     * @return Boolean
     */
    open fun isDarkMode(): Boolean {
        return false
    }

    /**
     * 激活透明状态栏模式，工具类充斥，适合在<任意时刻>调用
     * @return Boolean
     */
    open fun isTranslucentTitle(): Boolean {
        return true
    }

    fun setDarkMode() {
        StatusUtil.setDarkMode(this)
    }

    fun setLightMode() {
        StatusUtil.setLightMode(this)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityManagers.removeActivity(this)
    }

    /**
     * 打开已安装的app应用程序详细信息入口
     * @param packageName
     */
    fun openInstalledAppDetails(packageName: String) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val sdkInt = Build.VERSION.SDK_INT
        // From API 9 the details screen is opened by URI; for example, packageName "a.b" gives
        // "package:a.b". The else branch targets the settings app's screen by class name, with
        // extra key "pkg" on API 8 and the long key otherwise.
        if (sdkInt >= Build.VERSION_CODES.GINGERBREAD) {
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            val uri = Uri.fromParts("package", packageName, null)
            intent.data = uri
        } else {
            val extraName = if (sdkInt == Build.VERSION_CODES.FROYO) "pkg" else "com.android.settings.ApplicationPkgName"
            intent.action = Intent.ACTION_VIEW
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails")
            intent.putExtra(extraName, packageName)
        }
        startActivity(intent)
        withTransition()
    }

    /**
     * The short toasts pass this activity as context, while the long ones below pass no context to
     * CustomToast.
     */
    override fun showToast(msg: String) = CustomToast.showToast(this, msg)

    override fun showToast(@StringRes resId: Int) = CustomToast.showToast(this, resId)

    fun showLongToast(msg: String) = CustomToast.showLongToast(msg)

    fun showLongToast(@StringRes resId: Int) = CustomToast.showLongToast(resId)

    /**
     * Delegates to the default body IBaseView declares.
     */
    override fun refreshData() = super.refreshData()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    fun loge(tAG: String, msg: Any) {
        ELog.e(tAG, msg.toString())
    }

    override fun finish() {
        super.finish()
        ActivityManagers.removeActivity(this)
    }

    /**
     * 关闭所有的activity
     */
    fun finishAllActivity() {
        ActivityManagers.finishAllActivity()
    }

    /**
     * 显示带消息内容的等待对话框<br></br>
     * @param text
     */
    open fun showLoadingDialog(text: Any?) {
        if (mLoadingDialog == null) {
            mLoadingDialog = QMUILoadingViewDialog()
        }
        mLoadingDialog?.show(supportFragmentManager)
    }

    open fun hideLoadingDialog() {
        // The state-loss variant lets this run after the activity has saved its state, where a
        // plain dismiss would throw.
        mLoadingDialog?.dismissAllowingStateLoss()
    }

    /** 打开界面 如果只是跳转不需要传参 直接传class。
     * block 参数传递，可不传
     *  例子：
     *      startAction<XX>()
     *      startAction<XX>{
     *          putExtra("XX",XX)
     *      }
     * **/
    inline fun <reified T> startAction() {
        // reified T lets the inline function read T::class.java at the call site; every launcher
        // here runs withTransition right after starting, so one subclass override animates all of
        // them.
        startActivity(Intent(this, T::class.java))
        withTransition()
    }
    inline fun <reified T> startAction(block: Intent.() -> Unit) {
        val intent = Intent(this, T::class.java)
        // block runs on the intent before launch, so any extras it puts are what the target screen
        // receives.
        intent.block()
        startActivity(intent)
        withTransition()
    }
    inline fun <reified T> startActionForResult(requestCode: Int, block: Intent.() -> Unit) {
        val intent = Intent(this, T::class.java)
        intent.block()
        // requestCode comes back in this activity's onActivityResult together with the target's
        // result.
        startActivityForResult(intent, requestCode)
        withTransition()
    }
    inline fun <reified T> startActionForResult(requestCode: Int) {
        startActivityForResult(Intent(this, T::class.java), requestCode)
        withTransition()
    }

    /**
     * block fills a fresh Intent that becomes the caller's result data; resultCode defaults to
     * RESULT_OK (-1), and the screen then finishes.
     */
    open fun withResult(resultCode: Int = RESULT_OK, block: Intent.() -> Unit) {
        val intent = Intent()
        intent.block()
        setResult(resultCode, intent)
        finish()
    }
    open fun withEmptyResult(resultCode: Int = RESULT_OK) {
        // Only the code is set, so the caller's onActivityResult receives null data.
        setResult(resultCode)
        finish()
    }

}
