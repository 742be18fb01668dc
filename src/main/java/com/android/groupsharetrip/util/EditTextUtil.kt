/*
 * Decides whether an editor action or key event from a text field counts as submitting the input.
 */
package com.android.groupsharetrip.util

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo

object EditTextUtil {

    /**
     * Because && binds tighter than ||, IME_NULL with a null event gives true (null != ACTION_UP).
     * An Enter key DOWN also gives true.
     */
    fun checkEditorAction(event: KeyEvent?, actionId: Int, targetId: Int): Boolean {
        if (actionId == targetId || actionId == EditorInfo.IME_NULL && event?.action != KeyEvent.ACTION_UP ||
            actionId == EditorInfo.IME_ACTION_DONE ||
            event != null && KeyEvent.KEYCODE_ENTER == event.keyCode &&
                    KeyEvent.ACTION_DOWN == event.action
        ) {
            return true
        }
        return false
    }
}
