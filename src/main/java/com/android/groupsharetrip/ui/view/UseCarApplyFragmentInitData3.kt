package com.android.groupsharetrip.ui.view

object UseCarApplyFragmentInitData3 : (Int) -> Unit {
    /**
     * Ignores the value, so passing this callback discards every result.
     */
    override fun invoke(value: Int) {}
}
