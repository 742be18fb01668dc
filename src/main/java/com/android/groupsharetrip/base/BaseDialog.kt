/*
 * Keeps a context and its Resources, given through putAll, to read strings and show toasts; both
 * return null or do nothing until a context is set.
 */
package com.android.groupsharetrip.base

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Resources
import android.view.KeyEvent
import com.android.groupsharetrip.util.CustomToast

/**
 * Dialog的基类
 */
open class BaseDialog {

    var mContext: Context ?= null

    var resources: Resources ?= null

    var keyListener = DialogInterface.OnKeyListener { _, keyCode, keyEvent ->
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A back key event with repeat count 0, which covers a normal press, is reported as
            // handled, so a dialog using this listener is not closed by back.
            return@OnKeyListener keyEvent.repeatCount == 0
        }
        false
    }

    fun getMString(resId: Int): String? {
        return resources?.getString(resId)
    }

    fun putAll(context: Context?, dialog: Dialog) {
        mContext = context
        context?.let {
            resources = it.resources
        }
    }

    fun showToast(msg: Any) {
        mContext?.let {
            // A msg that is neither a String nor an Int is ignored.
            if (msg is String) CustomToast.showToast(it, msg)
            else if (msg is Int) CustomToast.showToast(it, msg)
        }
    }
}
