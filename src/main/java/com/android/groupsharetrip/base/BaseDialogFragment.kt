/*
 * Base for dialog fragments. onCreateView removes the title bar, runs beforeOnCreateView and
 * inflates getLayoutId. onViewCreated then runs the block given to baseInitView and sets
 * cancelability from canPressedBack. onActivityCreated, which comes after it, runs beforeLayout,
 * initView and initData. An edit text registered through setEditText has its keyboard closed on
 * dismiss and by the touch helpers. show removes an already added instance before showing again,
 * and dismiss fires a one-shot listener.
 */
package com.android.groupsharetrip.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.FragmentManager
import com.android.groupsharetrip.bean.TripListBean
import com.android.groupsharetrip.util.ELog
import com.android.groupsharetrip.util.KeyBroadUtil
import androidx.fragment.app.DialogFragment

abstract class BaseDialogFragment: DialogFragment() {

    private val tAG = BaseDialogFragment::class.java.simpleName

    private var baseInitView: ((BaseDialogFragment) -> Unit) ?= null

    private var et: AppCompatEditText?= null

    private var onDismiss: OnDismissListener ?= null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // requestFeature has to run before the dialog window gets its content, which is why it
        // comes ahead of inflation.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        beforeOnCreateView()
        return inflater.inflate(getLayoutId(), container)
    }

    /**
     * 界面创建前方法
     */
    open fun beforeOnCreateView() {}

    /**
     * 返回id
     * @return Int
     */
    @LayoutRes
    abstract fun getLayoutId(): Int

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        beforeLayout()
        try {
            // 初始化视图
            initView()

            // 初始化数据
            initData()
        } catch (e: Exception) {
            ELog.logeException(e, tAG)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        baseInitView?.invoke(this@BaseDialogFragment)
        // A false from canPressedBack leaves the dialog open on back presses and outside touches.
        isCancelable = canPressedBack()
    }

    /**
     * 是否可以关闭dialog
     * @return Boolean
     */
    open fun canPressedBack(): Boolean {
        return true
    }

    open fun setInOnTouch(view: View) {
        view.setOnTouchListener { _, _ ->
            et?.let {
                KeyBroadUtil.closeKeyboard(it)
            }
            // Returning true marks touches that reach this view as handled, so the view's own
            // touch and click handling does not run.
            true
        }
    }
    open fun setOutOnClick() {
        dialog?.setOnCancelListener {
            ELog.e(tAG, "OnCancelListener")
        }
    }

    /**
     * 界面创建前方法
     */
    open fun beforeLayout() {}

    /**
     * 初始化组件
     */
    open fun initView() {}

    /**
     * 初始化数据
     */
    open fun initData() {}

    fun baseInitView(block: BaseDialogFragment.() -> Unit) {
        baseInitView = block
    }

    /**
     * Does nothing while there is no dialog; for example, calling it from initView works because
     * the dialog exists by then.
     */
    fun initWindow(block: Window.() -> Unit) {
        dialog?.window?.let {
            it.block()
        }
    }

    open fun setEditText(et: AppCompatEditText) {
        this.et = et
    }

    fun closeKeyBoard() {
        et?.let {
            KeyBroadUtil.closeKeyboard(it)
        }
    }

    fun setOnDismissListener(l: OnDismissListener) {
        onDismiss = l
    }

    override fun onStart() {
        super.onStart()
        // Clearing the window background after super.onStart leaves only the inflated layout
        // visible, without the default dialog frame.
        dialog?.window?.setBackgroundDrawable(null)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    open fun setOrderCalculateData(data: TripListBean.TripListChildBean) {

    }

    override fun dismiss() {
        et?.let {
            KeyBroadUtil.closeKeyboard(it)
        }
        // The state-loss variant lets dismiss run after the host saved its state. The listener
        // fires once and is cleared, so a later dismiss calls it only if it was set again.
        dismissAllowingStateLoss()
        onDismiss?.onDismiss()
        onDismiss = null
    }

    fun show(fragmentManager: FragmentManager) {
        // 已添加时先移除，再重新显示
        if (this.isAdded) {
            // The removal is committed first so that show's add does not meet a fragment that is
            // already added.
            fragmentManager.beginTransaction()
                .remove(this)
                .commit()
        }
        super.show(fragmentManager, null)
    }
}
