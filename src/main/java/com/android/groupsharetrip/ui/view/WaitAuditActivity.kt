/*
 * Closes this waiting screen from either of its two buttons. The detail button also posts a
 * MainActivityBean through EventBusUtil, with type, position and childPosition all set to 1, for
 * any subscriber to handle.
 */
package com.android.groupsharetrip.ui.view

import android.view.View
import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseActivity
import com.android.groupsharetrip.bean.AllBusBean
import com.android.groupsharetrip.util.EventBusUtil
import kotlinx.android.synthetic.main.waitauditactivity.*

class WaitAuditActivity : BaseActivity() ,View.OnClickListener{
    override fun initView() {
        super.initView()
        waitAuditActivityBtnToMain.setOnClickListener(this)
        waitAuditActivityBtnToDetail.setOnClickListener(this)
    }
    override fun onClick(view: View?) {
        if (view == waitAuditActivityBtnToMain){
            finish()
        }else if(view == waitAuditActivityBtnToDetail){
            // finish() does not stop this method, so the event below is still posted while the
            // screen is closing.
            finish()
            var bean = AllBusBean.MainActivityBean()
            bean.type = 1
            bean.position = 1
            bean.childPosition = 1
            EventBusUtil.post(bean)
        }
    }

    override fun getLayoutId(): Int =R.layout.waitauditactivity
}
