/*
 * Shows a centred confirm dialog in one of two modes: a plain message set by setContent, or code
 * entry with an input and a send-code button set by setEditContent. Callers register lambdas and
 * an initView block before showing it, and onViewCreated runs that block. That is the earliest
 * point at which the setters, which call requireView, can work. When the sure button is clicked,
 * it checks whether the input is visible to choose between validateClick and sureClick. job holds
 * the send-code countdown so that cancel, confirm and view teardown can stop it.
 */
package com.android.groupsharetrip.widget.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseDialogFragment
import com.android.groupsharetrip.util.TextUtil
import com.android.groupsharetrip.widget.CenterTextView
import com.blankj.utilcode.util.KeyboardUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class TextHintDialog: BaseDialogFragment() {
    private var initView: ((TextHintDialog) -> Unit)? = null
    private var closeClick: (() -> Unit)? = null
    private var sureClick: (() -> Unit)? = null
    private var sendMsg: (() -> Unit)? = null
    private var validateClick: ((String) -> Unit)? = null
    private var callback: ((String) -> Unit)? = null
    /**
     * Countdown started by the send-code button; it stays null until the first press, and it is
     * cancelled on confirm, on cancel in code mode, and on view teardown.
     */
    private var job: Job? = null

    override fun getLayoutId(): Int =
        R.layout.texthintdialog

    /**
     * Stores the block rather than running it, because the views it would touch exist only once
     * onViewCreated calls it; a later call replaces the earlier block.
     */
    fun initView(block: TextHintDialog.() -> Unit) {
        this.initView = block
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val window = dialog?.window
        if (window != null) {
            window.setGravity(Gravity.CENTER)
            val p = window.attributes
            window.attributes = p
            // Back presses and outside taps cannot close the dialog, so only the sure and cancel
            // buttons dismiss it.
            dialog?.setCancelable(false)
            dialog?.setCanceledOnTouchOutside(false)
        }
        requireView().findViewById<AppCompatTextView>(R.id.textHintDialogTvSure).setOnClickListener {
            // Code mode is detected from the input's visibility, which setEditContent sets to
            // VISIBLE and setContent sets to GONE.
            if(requireView().findViewById<View>(R.id.editHintDialogTvHint).visibility == View.VISIBLE) {
                // Blank is checked first, so six spaces get the please-input toast rather than the
                // length error; the dialog stays open on either rejection.
                if (requireView().findViewById<AppCompatEditText>(R.id.editHintDialogTvHint).text!!.isBlank()) {
                    Toast.makeText(context, R.string.please_input_code, Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                // Example: "12345" is rejected and "123456" passes; there is no upper bound or
                // digit check here.
                if (requireView().findViewById<AppCompatEditText>(R.id.editHintDialogTvHint).text!!.length < 6) {
                    Toast.makeText(context, R.string.input_code_error, Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                job?.cancel()
                dismiss()
                validateClick?.let {
                    // The callback receives the input text as typed, without trimming.
                    it(requireView().findViewById<AppCompatEditText>(R.id.editHintDialogTvHint).text.toString())
                }
            }else {
                dismiss()
                sureClick?.let {
                    it()
                }
            }
        }
        requireView().findViewById<AppCompatTextView>(R.id.textHintDialogTvCancel).setOnClickListener {
            // The countdown is cancelled only in code mode; setContent hides the code button in
            // message mode.
            if(requireView().findViewById<View>(R.id.editHintDialogTvHint).visibility == View.VISIBLE){
                job?.cancel()
            }
            dismiss()
            closeClick?.let {
                it()
            }
        }
        requireView().findViewById<AppCompatTextView>(R.id.accountLoginFragmentTvCode).apply {
            setOnClickListener {
                // The send callback runs before the countdown starts, once for each click the
                // button accepts.
                sendMsg?.let {
                    it()
                }
                // Countdown from 60s to 0s before the code button can be used again
                job = CoroutineScope(Dispatchers.Main).launch {
                    // Making the button unclickable inside the coroutine blocks repeat sends until
                    // the countdown ends.
                    requireView().findViewById<AppCompatTextView>(R.id.accountLoginFragmentTvCode).isClickable = false
                    // Trace: it = 0 shows "60s" and it = 60 shows "0s"; each pass waits 1000 ms
                    // after writing, so the button re-enables about 61 s after the click.
                    repeat(61) {
                        requireView().findViewById<AppCompatTextView>(R.id.accountLoginFragmentTvCode).text = "${(60 - it)}s"
                        delay(1000)
                    }
                    requireView().findViewById<AppCompatTextView>(R.id.accountLoginFragmentTvCode).isClickable = true
                    // Puts back the button's fixed label once the count ends.
                    requireView().findViewById<AppCompatTextView>(R.id.accountLoginFragmentTvCode).text = "获取验证码"
                }
            }
        }
    }
    override fun onDestroyView() {
        // The countdown updates this view, so it ends with it.
        job?.cancel()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView?.let { it(this) }
    }

    /**
     * Switches to code mode: a null title or content hides its view, while the input and the code
     * button are shown. A String or Int is written through TextUtil.tvSetText; any other type
     * leaves the view visible with its text unchanged.
     */
    fun setEditContent(title: Any?, content: Any?) {
        this.requireView().findViewById<CenterTextView>(R.id.textHintDialogTvTitle).visibility =
            if (title == null) View.GONE else View.VISIBLE
        title?.let {
            when (it) {
                is String -> {
                    TextUtil.tvSetText(this.requireView().findViewById<TextView>(R.id.textHintDialogTvTitle), it)
                }
                is Int -> {
                    TextUtil.tvSetText(this.requireView().findViewById<TextView>(R.id.textHintDialogTvTitle), it)
                }
            }
        }
        this.requireView().findViewById<AppCompatEditText>(R.id.editHintDialogTvHint).visibility =
            View.VISIBLE
        this.requireView().findViewById<View>(R.id.accountLoginFragmentTvCode).visibility =
            View.VISIBLE
        // The keyboard is opened only after the input has been made visible, since that view is
        // its target.
        KeyboardUtils.showSoftInput(this.requireView().findViewById<View>(R.id.editHintDialogTvHint))
        this.requireView().findViewById<TextView>(R.id.textHintDialogTvHint).visibility =
            if (content == null) View.GONE else View.VISIBLE
        content?.let {
            when (it) {
                is String -> {
                    TextUtil.tvSetText(this.requireView().findViewById<TextView>(R.id.textHintDialogTvHint), it)
                }
                is Int -> {
                    TextUtil.tvSetText(this.requireView().findViewById<TextView>(R.id.textHintDialogTvHint), it)
                }
            }
        }
    }
    /**
     * The message-mode counterpart of setEditContent, with the same rule that null hides the title
     * and hint. It hides the input and the code button, which makes the sure button call sureClick
     * instead of validateClick.
     */
    fun setContent(title: Any?, content: Any?) {
        this.requireView().findViewById<CenterTextView>(R.id.textHintDialogTvTitle).visibility =
            if (title == null) View.GONE else View.VISIBLE
        title?.let {
            when (it) {
                is String -> {
                    TextUtil.tvSetText(this.requireView().findViewById<TextView>(R.id.textHintDialogTvTitle), it)
                }
                is Int -> {
                    TextUtil.tvSetText(this.requireView().findViewById<TextView>(R.id.textHintDialogTvTitle), it)
                }
            }
        }
        this.requireView().findViewById<TextView>(R.id.textHintDialogTvHint).visibility =
            if (content == null) View.GONE else View.VISIBLE
        this.requireView().findViewById<AppCompatEditText>(R.id.editHintDialogTvHint).visibility =
            View.GONE
        this.requireView().findViewById<View>(R.id.accountLoginFragmentTvCode).visibility =
            View.GONE
        content?.let {
            when (it) {
                is String -> {
                    TextUtil.tvSetText(this.requireView().findViewById<TextView>(R.id.textHintDialogTvHint), it)
                }
                is Int -> {
                    TextUtil.tvSetText(this.requireView().findViewById<TextView>(R.id.textHintDialogTvHint), it)
                }
            }
        }
    }

    /**
     * A null argument leaves that button's current text; neither button's visibility changes.
     */
    fun setBtnContent(cancel: Any?, sure: Any?) {
        cancel?.let {
            when (it) {
                is String -> {
                    TextUtil.tvSetText(this.requireView().findViewById<AppCompatTextView>(R.id.textHintDialogTvCancel), it)
                }
                is Int -> {
                    TextUtil.tvSetText(this.requireView().findViewById<AppCompatTextView>(R.id.textHintDialogTvCancel), it)
                }
            }
        }
        sure?.let {
            when (it) {
                is String -> {
                    TextUtil.tvSetText(this.requireView().findViewById<AppCompatTextView>(R.id.textHintDialogTvSure), it)
                }
                is Int -> {
                    TextUtil.tvSetText(this.requireView().findViewById<AppCompatTextView>(R.id.textHintDialogTvSure), it)
                }
            }
        }
    }

    /**
     * Each setter replaces the earlier listener; with none set, the matching button only
     * dismisses.
     */
    fun setValidateClickListener(l: (String) -> Unit) {
        this.validateClick = l
    }

    fun setCloseClickListener(l: () -> Unit) {
        this.closeClick = l
    }
    fun setSureClickListener(l: () -> Unit) {
        this.sureClick = l
    }
    fun setSendMsgListener(l: () -> Unit) {
        this.sendMsg = l
    }

}
