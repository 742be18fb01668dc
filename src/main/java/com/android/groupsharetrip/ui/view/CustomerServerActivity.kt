/*
 * Shows a customer service screen whose call row opens the phone dialer with a fixed number
 * already filled in. The dialer does not place the call, so no call permission is needed.
 */
package com.android.groupsharetrip.ui.view

import android.content.Intent
import android.net.Uri
import android.widget.LinearLayout
import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseActivity

class CustomerServerActivity: BaseActivity() {


    override fun getLayoutId(): Int {
        return R.layout.customer_service_activity
    }

    override fun initView() {
        super.initView()
        this.findViewById<LinearLayout>(R.id.CustomerServerActivityCallServer).setOnClickListener {
            val intent = Intent(Intent.ACTION_DIAL)
            val data = Uri.parse("tel:0555-01000000")
            intent.data = data
            startActivity(intent)
        }
    }
}
