/*
 * Shows an undimmed loading dialog that the back key closes, and limits how often it appears:
 * showForDelay shows it only while isShow is true and clears the flag, and dismiss sets the flag
 * true again on a Timer thread 4000 ms later.
 */
package com.android.groupsharetrip.widget.dialog

import android.content.DialogInterface
import android.view.KeyEvent

import androidx.fragment.app.FragmentManager

import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseDialogFragment

import java.util.Timer
import java.util.TimerTask

class QMUILoadingViewDialog : BaseDialogFragment(), DialogInterface.OnKeyListener {

    private var isShow: Boolean = true

    override fun getLayoutId(): Int {
        return R.layout.loading_qmui_dialog
    }

    override fun canPressedBack() = false

    // 隐藏loading时的触发函数
    override fun dismiss() {
        Timer().schedule(object : TimerTask() {
            override fun run() {
                isShow = true
            }
        }, 4000)
        super.dismiss()
    }

    /**
     * Registered in onStart; consumes back by dismissing, which also starts the re-show delay.
     */
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss()
            return true
        }
        return false
    }

    override fun onStart() {
        super.onStart()

        // 设置弹窗背景透明 添加键事件监听
        dialog!!.window?.attributes?.apply {
            dimAmount = 0f
            dialog!!.window?.attributes = this
        }
        dialog!!.setOnKeyListener(this)
    }

    /**
     * Calling this while the dialog is showing, or within four seconds of a dismiss, does nothing.
     */
    fun showForDelay(manager: FragmentManager){
        if(isShow){
            isShow = false
            show(manager)
        }
    }
}
