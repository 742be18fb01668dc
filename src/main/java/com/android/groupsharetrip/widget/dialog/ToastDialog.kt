package com.android.groupsharetrip.widget.dialog

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseDialogFragment
import com.android.groupsharetrip.util.TextUtil
import java.util.Timer
import java.util.TimerTask

class ToastDialog: BaseDialogFragment() {
    private var initView: ((ToastDialog) -> Unit)? = null
    private var isShow = true
    override fun getLayoutId(): Int =
        R.layout.toast_dialog

    fun initView(block: ToastDialog.() -> Unit) {
        this.initView = block
    }
    override fun onStart() {
        super.onStart()
        dialog!!.window?.let { window ->
            val attrs = window.attributes
            // A zero dim amount keeps the screen behind this toast-style dialog from being
            // darkened.
            attrs?.dimAmount = 0f
            window.attributes = attrs
        }
    }
    override fun canPressedBack() = false
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView?.let { it(this) }
    }
    fun setTips(tips: String) {
        TextUtil.tvSetText(this.requireView().findViewById(R.id.toastDialogTvTips) ,tips)
    }

    /**
     * The block replaces any earlier initView. The dialog closes itself 2000 ms after show,
     * through a Timer task that hands the dismiss to the main thread, unless the dialog is
     * already gone from its screen.
     */
    fun showForDelay(manager: FragmentManager, block: ToastDialog.() -> Unit){
        initView = block
        show(manager)
        Timer().schedule(object : TimerTask() {
            override fun run() {
                activity?.runOnUiThread { if (isAdded) dismiss() }
            }
        }, 2000)
    }
}
