/*
 * Loads the current user's profile through the view model and fills the detail screen when it
 * arrives. initData starts the request and initViewModel observes the result. Fields are written
 * only when the response is successful and carries data, so a failed or empty response leaves the
 * views as laid out. The certification status sets a text and also decides whether the status icon
 * is hidden or handed to ImageUtil.
 */
package com.android.groupsharetrip.ui.view

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseLifeCycleActivity
import com.android.groupsharetrip.ui.viewmodel.UserDetailViewModel
import com.android.groupsharetrip.util.ImageLoadUtil
import com.android.groupsharetrip.util.ImageUtil
import com.android.groupsharetrip.util.TextUtil

class UserDetailActivity : BaseLifeCycleActivity<UserDetailViewModel>(), View.OnClickListener {
    override fun getLayoutId(): Int {
        return R.layout.userdetailactivity
    }

    override fun initData() {
        super.initData()
        viewModel.getUserDetailMe()
    }

    override fun initViewModel() {
        // Observed with the activity as lifecycle owner, so LiveData stops delivering updates once
        // the activity is destroyed.
        viewModel.getUserDetailMeData.observe(this) {
            it?.let {
                if (it.isSuccess()) {
                    it.data?.let {
                        ImageLoadUtil.loadUser(
                            findViewById(R.id.userDetailActivityUserImg),
                            it.userImg
                        )
                        TextUtil.tvSetText(findViewById(R.id.userDetailActivityUserName), it.name)
                        TextUtil.tvSetText(
                            findViewById(R.id.userDetailActivityUserPhone),
                            it.phone
                        )
                        TextUtil.tvSetTextCertificateType(
                            findViewById(R.id.userDetailActivityUserCompany),
                            it.documentType
                        )
                        // The ID number goes through a masking helper rather than being set as raw
                        // text.
                        TextUtil.tvIdCardMask(
                            findViewById(R.id.userDetailActivityUserCertificateNum),
                            it.idNumber
                        )
                        TextUtil.tvSetTextCertificationStatus(
                            findViewById(R.id.userDetailActivityTvUserCertificationStatus),
                            it.certificationStatus
                        )
                        // For CERTING and SUCCESS_PART the icon is hidden. Every other status,
                        // null included, is passed to ImageUtil, which then decides the icon.
                        if (it.certificationStatus == "CERTING" || it.certificationStatus == "SUCCESS_PART") {
                            findViewById<AppCompatImageView>(R.id.userDetailActivityIvUserCertificationStatus).visibility =
                                View.GONE
                        } else {
                            ImageUtil.ivSetTextCertificationStatus(
                                findViewById(R.id.userDetailActivityIvUserCertificationStatus),
                                it.certificationStatus
                            )
                        }
                    }
                }
            }
        }
    }

    override fun onClick(v: View) {

    }
}
