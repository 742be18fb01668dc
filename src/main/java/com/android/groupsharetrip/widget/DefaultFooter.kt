/*
 * Supplies a load-more footer for SmartRefreshLayout that inflates its own layout and moves with
 * the content while dragged. It records whether more data remains, and that choice sets the value
 * returned when loading finishes.
 */
package com.android.groupsharetrip.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.android.groupsharetrip.R
import com.scwang.smart.refresh.layout.simple.SimpleComponent
import com.scwang.smart.refresh.layout.api.RefreshFooter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.SpinnerStyle

class DefaultFooter @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : SimpleComponent(context, attrs, defStyleAttr), RefreshFooter {

    var mNoMoreData = false

    init {

        View.inflate(context, R.layout.view_default_footer, this)

        mSpinnerStyle = SpinnerStyle.Translate
    }

    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
        super.onFinish(refreshLayout, success)
        // The finish duration handed back to the refresh layout is 10 while more data may follow
        // and 0 after setNoMoreData(true).
        return if (!mNoMoreData) 10 else 0
    }

    override fun setNoMoreData(noMoreData: Boolean): Boolean {
        if (mNoMoreData != noMoreData) {
            mNoMoreData = noMoreData
        }
        // Returns true in every case, reporting that this footer handles the no-more-data state.
        return true
    }


}
