/*
 * Centered, fixed-size dialog for picking one of two clock-in modes and confirming it. Tapping
 * either row stores its code in wayInt and swaps the two check icons; Sure closes the dialog and
 * hands wayInt to the listener from setSureClickListener, while Cancel closes without reporting. A
 * block given to initView runs in onViewCreated with the dialog as receiver, before the listeners
 * are attached in onActivityCreated.
 */
package com.android.groupsharetrip.widget.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseDialogFragment
import com.just.agentweb.AgentWebUtils

class ChooseClockInWayDialog : BaseDialogFragment() {
    override fun getLayoutId(): Int {
        return R.layout.chooseclockinwaydialog
    }

    private var initView: ((ChooseClockInWayDialog) -> Unit)? = null

    fun initView(block: ChooseClockInWayDialog.() -> Unit) {
        initView = block
    }

    private var callback: ((String) -> Unit)? = null

    /**
     * Selected mode: 1 for the starting-point row, 2 for the other row; it starts at 1, so
     * pressing Sure without tapping a row reports 1.
     */
    private var wayInt = 1

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.run {
            window?.run {
                setGravity(Gravity.CENTER)
                val lp = attributes
                lp.width = AgentWebUtils.dp2px(context, 280f)
                lp.height =  AgentWebUtils.dp2px(context, 153f)
                attributes = lp
            }
        }

        requireView().findViewById<AppCompatTextView>(R.id.chooseClockInWayDialogTvCancel).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<AppCompatTextView>(R.id.chooseClockInWayDialogTvSure).setOnClickListener {
            // Dismisses first, then reports; if no listener was set, the choice is dropped.
            dismiss()
            sureClick?.invoke(wayInt)
        }

        // Each row sets both icons, so exactly one shows as chosen and it matches wayInt.
        requireView().findViewById<LinearLayout>(R.id.chooseClockInWayDialogLlStartingPointMode).setOnClickListener {
            wayInt = 1
            requireView().findViewById<AppCompatImageView>(R.id.chooseClockInWayDialogIvStartingPointMode).setImageResource(R.drawable.icon_agree_policy)
            requireView().findViewById<AppCompatImageView>(R.id.chooseClockInWayDialogIvWayToPunch).setImageResource(R.drawable.icon_disagree_policy)
        }

        requireView().findViewById<LinearLayout>(R.id.chooseClockInWayDialogLlWayToPunch).setOnClickListener {
            wayInt = 2
            requireView().findViewById<AppCompatImageView>(R.id.chooseClockInWayDialogIvStartingPointMode).setImageResource(R.drawable.icon_disagree_policy)
            requireView().findViewById<AppCompatImageView>(R.id.chooseClockInWayDialogIvWayToPunch).setImageResource(R.drawable.icon_agree_policy)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView?.invoke(this)
    }

    /**
     * Read only when Sure is tapped, so it must be set before then.
     */
    private var sureClick : ((Int) -> Unit) ?= null
    fun setSureClickListener(l : ((Int) -> Unit)){
        sureClick = l
    }
}
