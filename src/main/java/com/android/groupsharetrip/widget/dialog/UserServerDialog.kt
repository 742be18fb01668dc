/*
 * Shows a full-width sheet anchored to the bottom of the screen, with a title, a body text and a
 * close button that dismisses it. The host's block from initView(block) runs in onViewCreated,
 * where it can call setContent. onActivityCreated then sets the window layout and wires the close
 * button.
 */
package com.android.groupsharetrip.widget.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView

import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseDialogFragment
import com.android.groupsharetrip.util.TextUtil

class UserServerDialog : BaseDialogFragment() {
    /**
     * Setup block run once the view exists; while it is null, no setup runs.
     */
    private var initView: ((UserServerDialog) -> Unit)? = null

    override fun getLayoutId(): Int {
        return R.layout.user_server_dialog
    }

    fun initView(block: (UserServerDialog) -> Unit) {
        this.initView = block
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.let {
            // 获取Window对象
            it.setGravity(Gravity.BOTTOM)
            val layoutParams = it.attributes
            layoutParams.windowAnimations = R.style.showDialogBottomToTopAndTopToBottom
            // Full width and content height replace the dialog window's default size.
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            it.attributes = layoutParams
        }

        requireView().findViewById<RelativeLayout>(R.id.policyDialogRlClose)
            .setOnClickListener {
                dismiss()
            }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs the host's setup block after the view exists, so setContent can reach its
        // TextViews.
        this.initView?.let { it(this) }
    }

    private var callback: ((String) -> Unit)? = null

    /**
     * Each argument goes to TextUtil.tvSetText when it is a String or an Int; any other type
     * leaves that TextView unchanged. It must be called while the view exists, because
     * requireView() throws otherwise.
     */
    fun setContent(
        title: Any,
        content: Any,
    ) {
        when (title) {
            is String -> {
                TextUtil.tvSetText(
                    requireView().findViewById<TextView>(R.id.policyDialogTvTitle),
                    title
                )
            }

            is Int -> {
                TextUtil.tvSetText(
                    requireView().findViewById<TextView>(R.id.policyDialogTvTitle),
                    title
                )
            }
        }
        when (content) {
            is String -> {
                TextUtil.tvSetText(
                    requireView().findViewById<TextView>(R.id.policyDialogTvContent),
                    content
                )
            }

            is Int -> {
                TextUtil.tvSetText(
                    requireView().findViewById<TextView>(R.id.policyDialogTvContent),
                    content
                )
            }
        }
    }

    fun setOnSureClickCallback(c: (String) -> Unit) {
        this.callback = c
    }
}
