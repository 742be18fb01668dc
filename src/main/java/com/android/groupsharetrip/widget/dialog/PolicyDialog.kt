/*
 * Shows a bottom-sheet style dialog with a title, content text and a close area. The caller's
 * initView block runs in onViewCreated with this dialog, which is where setContent can reach the
 * views; onActivityCreated then pins the window to the bottom at full width with a slide animation
 * and makes the close area dismiss it.
 */
package com.android.groupsharetrip.widget.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout

import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseDialogFragment
import com.android.groupsharetrip.util.TextUtil

class PolicyDialog : BaseDialogFragment() {
    private var callback: ((String) -> Unit)? = null
    private var initView: ((PolicyDialog) -> Unit)? = null

    fun initView(block: (PolicyDialog) -> Unit) {
        initView = block
    }

    override fun getLayoutId(): Int = R.layout.policydialog


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        var window = dialog?.window
        if (window != null) {
            var wl = window.attributes
            window.setGravity(Gravity.BOTTOM)
            wl.windowAnimations = R.style.showDialogBottomToTopAndTopToBottom
            // Full width and content height, so the sheet spans the bottom of the screen and grows
            // with its text.
            wl.width = WindowManager.LayoutParams.MATCH_PARENT
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = wl
        }
        requireView().findViewById<RelativeLayout>(R.id.policyDialogRlClose)
                .setOnClickListener {
                    dismiss()
                }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.initView?.invoke(this)
    }

    /**
     * Each argument may be a String or an Int, routed to the matching TextUtil.tvSetText overload;
     * any other type leaves that view as it was.
     */
    fun setContent(title: Any, content: Any) {
        if (title is String) {
            TextUtil.tvSetText(requireView().findViewById(R.id.policyDialogTvTitle), title)
        } else if (title is Int) {
            TextUtil.tvSetText(requireView().findViewById(R.id.policyDialogTvTitle), title)
        }
        if (content is String) {
            TextUtil.tvSetText(requireView().findViewById(R.id.policyDialogTvContent), content)
        } else if (content is Int) {
            TextUtil.tvSetText(requireView().findViewById(R.id.policyDialogTvContent), content)
        }
    }

    fun setOnSureClickCallback(callback: (String) -> Unit) {
        this.callback = callback
    }
}
