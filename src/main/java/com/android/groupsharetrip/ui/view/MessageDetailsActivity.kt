/*
 * Shows one message, whose id arrives as the "Id" string extra. On start it asks the view model
 * for the message details and also sends a request to mark the message read. Only the details
 * response is observed: on success it fills the title, the publish time and the content.
 */
package com.android.groupsharetrip.ui.view

import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseLifeCycleActivity
import com.android.groupsharetrip.ui.viewmodel.MessageViewModel
import com.android.groupsharetrip.util.TextUtil.tvSetText
import kotlinx.android.synthetic.main.message_details_activity.*

class MessageDetailsActivity: BaseLifeCycleActivity<MessageViewModel>() {

    // The id is read lazily and becomes an empty string when the intent or the extra is missing;
    // that value is passed to both requests unchanged.
    private val getId
    by lazy {
        intent?.getStringExtra("Id")?:""
    }

    override fun getLayoutId(): Int {
        return R.layout.message_details_activity
    }

    override fun initData() {
        super.initData()
        getViewModel().getMessageDetails(getId)
        getViewModel().readMessage(getId)
    }

    override fun initViewModel() {
        super.initViewModel()
        getViewModel().getGetMessageDetailsData().observe(this){
            it?.apply {
                if (isSuccess()){
                    data?.apply {
                        messageDetailsActivityTvTitle.tvSetText(title)
                        messageDetailsActivityTvTime.tvSetText("发布时间: $createTime")
                        messageDetailsFragmentTvContent.tvSetText(msgContent)
                    }
                }
            }
        }
    }

}
