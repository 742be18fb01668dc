package com.android.groupsharetrip.ui.view

import com.android.groupsharetrip.bean.CarRulesBean
import com.android.groupsharetrip.widget.dialog.BillRuleDialogB

class UseCarApplyFragmentOnClick12(val bean: CarRulesBean) : (BillRuleDialogB) -> Unit {

    override fun invoke(dialog: BillRuleDialogB) {
        // Passes the whole bean, unlike UseCarApplyFragmentOnClick11, which passes only rate.
        dialog.setData(bean)
    }
}
