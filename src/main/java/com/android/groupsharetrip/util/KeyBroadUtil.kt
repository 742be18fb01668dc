/*
 * Hides or shows the soft keyboard for EditText fields. A host activity passes its touch events to
 * hide, which asks isHideInput whether a press landed outside the currently focused EditText. If
 * it did, hide closes the keyboard through hideSoftInput and turns off focus on that field.
 * openKeyboard and closeKeyboard act on a given EditText without looking at any touch.
 */
package com.android.groupsharetrip.util

import android.app.Activity
import android.content.Context
import android.os.IBinder
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

object KeyBroadUtil {

    /**
     * 根据 EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，
     * 因为当用户点击EditText时则不能隐藏.
     *
     * @param v     当前View
     * @param event 当前的调用事件
     * @return 是-则隐藏
     */
    private fun isHideInput(v: View?, event: MotionEvent): Boolean {
        // Only an EditText can make this return true. Any other focused view, or none, keeps the
        // keyboard as it is.
        if (v is EditText) {
            val l = intArrayOf(0, 0)
            v.getLocationInWindow(l)
            val top = l[1]
            val bottom = top + v.height
            val left = l[0]
            val right = left + v.width
            // The bounds are exclusive, so a touch exactly on an edge counts as outside. Example:
            // a field at window (100, 200) that is 300 by 50 spans x 100 to 400 and y 200 to 250,
            // so a touch at (50, 220) is outside and returns true.
            return !(event.x > left && event.x < right && event.y > top && event.y < bottom)
        }
        return false
    }

    /**
     * 隐藏软件盘
     * @param activity activity
     * @param token 操作Id
     */
    fun hideSoftInput(activity: Activity, token: IBinder?) {
        // A null token, such as from a view not attached to a window, leaves the keyboard
        // unchanged.
        if (token != null) {
            val im = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            im.hideSoftInputFromWindow(token, 0)
        }
    }

    /**
     * 触摸非EditText 隐藏软键盘
     *
     * @param activity      activity
     * @param event touch事件
     */
    fun hide(activity: Activity, event: MotionEvent?) {

        if (null != event) {

            when (event.action) {

                // Only the first press of a gesture is checked, so moves and releases never close
                // the keyboard.
                MotionEvent.ACTION_DOWN -> {

                    val v = activity.currentFocus

                    if (isHideInput(v, event)) {

                        if (null != v && isHideInput(v, event)) {

                            hideSoftInput(activity, v.windowToken)
                            if(v is EditText){
                                v.isCursorVisible = false
                            }
                            // Once these are cleared, touching the field cannot give it focus
                            // again until other code sets them back.
                            v.isFocusable = false
                            v.isFocusableInTouchMode = false

                        }

                    }

                }

                else -> {
                }

            }


        }

    }

    //打开EditText输入键盘
    fun openKeyboard(mEditText: EditText) {
        val imm = mEditText.context
            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm!!.showSoftInput(mEditText, 2)
        // 强制显示键盘接口
        imm.toggleSoftInput(2, InputMethodManager.HIDE_IMPLICIT_ONLY)
    }


    //隐藏EditText输入键盘
    fun closeKeyboard(mEditText: EditText) {
        val imm = mEditText.context
            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm!!.hideSoftInputFromWindow(mEditText.windowToken, 0)
    }
}
