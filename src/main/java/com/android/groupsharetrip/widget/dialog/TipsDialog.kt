/*
 * Shows a centred one-button notice whose texts are filled through setContent and setBtnContent.
 * These are usually called from the initView block, which onViewCreated runs once the view exists.
 * The sure button dismisses the dialog and then calls sureClick if one is set. canPressedBack is
 * overridden to return false for the base class.
 */
package com.android.groupsharetrip.widget.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseDialogFragment
import com.android.groupsharetrip.util.TextUtil

class TipsDialog : BaseDialogFragment() {
    private var initView: ((TipsDialog) -> Unit)? = null
    private var closeClick: (() -> Unit)? = null
    private var sureClick: (() -> Unit)? = null
    private var callback: ((String) -> Unit)? = null

    override fun canPressedBack() = false

    override fun getLayoutId(): Int =
        R.layout.dialog_tips

    /**
     * Stores the block for onViewCreated, because setContent and setBtnContent call requireView,
     * which throws before the view is created; a later call replaces it.
     */
    fun initView(block: TipsDialog.() -> Unit) {
        this.initView = block
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val window = dialog?.window
        window?.setGravity(Gravity.CENTER)
        val p = window?.attributes
        window?.attributes = p
        // The only click listener set here; dismiss is requested before sureClick runs.
        requireView().findViewById<AppCompatTextView>(R.id.tipsDialogTvSure).setOnClickListener {
            dismiss()
            sureClick?.let {
                it()
            }
        }
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView?.let { it(this) }
    }
    /**
     * Unlike TextHintDialog.setContent, a null title or content leaves its view visible with the
     * layout's text; only String and Int values are written.
     */
    fun setContent(title: Any?, content: Any?) {
        title?.let {
            when (it) {
                is String -> {
                    TextUtil.tvSetText(this.requireView().findViewById(R.id.tipsDialogTvTitle), it)
                }
                is Int -> {
                    TextUtil.tvSetText(this.requireView().findViewById(R.id.tipsDialogTvTitle), it)
                }
            }
        }
        content?.let {
            when (it) {
                is String -> {
                    TextUtil.tvSetText(this.requireView().findViewById(R.id.tipsDialogTvContent), it)
                }
                is Int -> {
                    TextUtil.tvSetText(this.requireView().findViewById(R.id.tipsDialogTvContent), it)
                }
            }
        }
    }

    /**
     * A null label leaves the button's existing text.
     */
    fun setBtnContent(sure: Any?) {
        sure?.let {
            when (it) {
                is String -> {
                    TextUtil.tvSetText(this.requireView().findViewById(R.id.tipsDialogTvSure), it)
                }
                is Int -> {
                    TextUtil.tvSetText(this.requireView().findViewById(R.id.tipsDialogTvSure), it)
                }
            }
        }
    }

    /**
     * Each setter replaces the earlier listener.
     */
    fun setCloseClickListener(l: () -> Unit) {
        this.closeClick = l
    }
    fun setSureClickListener(l: () -> Unit) {
        this.sureClick = l
    }

}
