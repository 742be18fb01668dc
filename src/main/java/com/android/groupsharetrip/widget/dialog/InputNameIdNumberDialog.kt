/*
 * Centred dialog that asks for a name and an identity number and passes both to a
 * ConfirmationCallback once they pass a basic check. Clicks on both buttons route through this
 * class's onClick, which dismisses on cancel and validates on confirm.
 */
package com.android.groupsharetrip.widget.dialog

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseDialogFragment
import com.android.groupsharetrip.util.CustomToast
import com.android.groupsharetrip.util.KeyBroadUtil
import kotlinx.android.synthetic.main.input_name_id_number_dialog.*

class InputNameIdNumberDialog : BaseDialogFragment(), View.OnClickListener {
    private var confirmationCallback: ConfirmationCallback? = null

    override fun getLayoutId(): Int {
        return R.layout.input_name_id_number_dialog
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.let{
            it.setGravity(Gravity.CENTER)
        }

        inputNameIdNumberDialogCancel.setOnClickListener(this)
        inputNameIdNumberDialogConfirm.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v){
            inputNameIdNumberDialogCancel->{
                dismiss()
            }

            inputNameIdNumberDialogConfirm->{
                confirm()
            }
        }
    }

    // Checks run in order and stop at the first failure with a toast, leaving the dialog open. An
    // empty name fails first, then an ID shorter than 18 characters, so 17 characters is rejected
    // while 18 or more is accepted. On success the callback fires first, then the keyboard is
    // closed and the dialog dismissed. With no callback set, the dialog still closes.
    private fun confirm() {
        val name = inputNameIdNumberDialogName.text.toString()
        val idNumber = inputNameIdNumberDialogIdNumber.text.toString()

        if (TextUtils.isEmpty(name)){
            CustomToast.showToast("请输入姓名")
            return
        }

        if (TextUtils.isEmpty(idNumber)||idNumber.length<18){
            CustomToast.showToast("请输入正确的身份证号")
            return
        }

        confirmationCallback?.onConfirm(name,idNumber)
        KeyBroadUtil.closeKeyboard(inputNameIdNumberDialogIdNumber)
        dismiss()
    }

    fun setOnConfirmationListener(callback: ConfirmationCallback) {
        this.confirmationCallback = callback
    }

    interface ConfirmationCallback {
        fun onConfirm(name:String,idNumber: String)
    }

}
