/*
 * Base for fragments. onCreateView runs beforeLayout and inflates getLayoutId. onActivityCreated
 * copies the host's intent, then runs initView, initData and initDataBundle in one try whose
 * errors are only logged. Toasts and transitions go through the host activity and do nothing while
 * there is no host; transitions act only when the host is a BaseActivity. The loading dialog lives
 * on the child fragment manager, and the startAction family builds intents from the fragment's
 * context.
 */
package com.android.groupsharetrip.base

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.android.groupsharetrip.util.ActivityManagers
import com.android.groupsharetrip.util.CustomToast
import com.android.groupsharetrip.util.ELog
import com.android.groupsharetrip.widget.dialog.QMUILoadingViewDialog

abstract class BaseFragment: Fragment(), IBaseView {

    /**
     * Fixed to BaseFragment, so every subclass logs under the tag "BaseFragment".
     */
    private val tAG = BaseFragment::class.java.simpleName

    private var mLoadingDialog: QMUILoadingViewDialog ?= null

    /**
     * Set in onActivityCreated to the host's intent, or an empty Intent when there is no host;
     * reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var intent: Intent

    var newIntent: Intent?=null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        beforeLayout()
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        intent = activity?.intent ?: Intent()
        try {
            initView()
            initData()
            initDataBundle(savedInstanceState)
        } catch (e: Exception) {
            ELog.logeException(e, tAG)
        }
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
     * 初始化Bundle
     * @param savedInstanceState
     */
    open fun initDataBundle(savedInstanceState: Bundle?) {}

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
    open fun withTransition() {
        // Transitions are owned by the host, so with a host that is not a BaseActivity this does
        // nothing.
        activity?.let {
            if (it is BaseActivity) it.withTransition()
        }
    }

    open fun withEmptyTransition() {
        activity?.let {
            if (it is BaseActivity) it.withEmptyTransition()
        }
    }

    override fun showToast(msg: String) {
        activity?.let {
            CustomToast.showToast(it, msg)
        }
    }

    override fun showToast(@StringRes resId: Int) {
        activity?.let {
            CustomToast.showToast(it, resId)
        }
    }

    /**
     * Delegates to IBaseView's default body.
     */
    override fun refreshData() {
        super.refreshData()
    }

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
        // childFragmentManager ties the dialog to this fragment rather than the activity; one
        // instance is made on first use and reused.
        mLoadingDialog?.show(childFragmentManager)
    }

    open fun hideLoadingDialog() {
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
        startActivity(Intent(context, T::class.java))
        withTransition()
    }
    inline fun <reified T> startAction(block: Intent.() -> Unit) {
        val intent = Intent(context, T::class.java)
        intent.block()
        startActivity(intent)
        withTransition()
    }
    inline fun <reified T> startActionForResult(requestCode: Int, block: Intent.() -> Unit) {
        // context is the host's and is null while the fragment is detached.
        val intent = Intent(context, T::class.java)
        intent.block()
        startActivityForResult(intent, requestCode)
        withTransition()
    }
    inline fun <reified T> startActionForResult(requestCode: Int) {
        // Because this starts through the fragment, the result is delivered to this fragment's
        // onActivityResult.
        startActivityForResult(Intent(context, T::class.java), requestCode)
        withTransition()
    }

}
