/*
 * Shows the operation guide menu. Each of four rows opens `OperationGuideImagesActivity`, passing
 * an `OperationGuide` enum value as the `type` extra, with the base class's transition. `initView`
 * wires the row clicks. `getLearnBackground` styles a text view as a learned or not-learned badge.
 */
package com.android.groupsharetrip.ui.view

import android.content.Intent
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseActivity
import com.android.groupsharetrip.constant.enumconfig.OperationGuide
import com.android.groupsharetrip.util.TextUtil.tvSetText
import com.noober.background.drawable.DrawableCreator

import com.blankj.utilcode.util.SizeUtils

class OperationGuideActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.operation_guide_activity
    }

    /**
     * Sets the label and a rounded background with a 10 dp radius. The background is grey
     * `colorCDCDCD` when `learned` is true and `colorPrimary` otherwise. A new drawable is built
     * on every call.
     */
    private fun getLearnBackground(view:TextView,learned:Boolean){
        view.tvSetText(if (learned) R.string.learned else R.string.go_to_learn)
        view.background = DrawableCreator.Builder()
            .setCornersRadius(SizeUtils.dp2px(10f).toFloat())
            .setSolidColor(ContextCompat.getColor(this, if(learned) R.color.colorCDCDCD else R.color.colorPrimary))
            .build()
    }

    /**
     * Every row uses the same target activity. Only the `OperationGuide` value in the `type` extra
     * differs, so adding a guide means adding a row and an enum value.
     */
    private fun initEvent(){
        findViewById<LinearLayout>(R.id.operationGuideActivityLlUserCar).setOnClickListener {
            val intent = Intent(this, OperationGuideImagesActivity::class.java)
            intent.putExtra("type",OperationGuide.USER_CAR.value)
            startActivity(intent)
            // Called right after `startActivity` so the transition from the base class applies to
            // the activity just launched.
            withTransition()
        }
        findViewById<LinearLayout>(R.id.operationGuideActivityLlWallet).setOnClickListener {
            val intent = Intent(this, OperationGuideImagesActivity::class.java)
            intent.putExtra("type",OperationGuide.WALLET.value)
            startActivity(intent)
            withTransition()
        }
        findViewById<LinearLayout>(R.id.operationGuideActivityLlUploadCar).setOnClickListener {
            val intent = Intent(this, OperationGuideImagesActivity::class.java)
            intent.putExtra("type",OperationGuide.UPLOAD_CAR.value)
            startActivity(intent)
            withTransition()
        }
        findViewById<LinearLayout>(R.id.operationGuideActivityLlEndTrip).setOnClickListener {
            val intent = Intent(this, OperationGuideImagesActivity::class.java)
            intent.putExtra("type",OperationGuide.END_TRIP.value)
            startActivity(intent)
            withTransition()
        }
    }

    override fun initView() {
        super.initView()
        initEvent()
    }

}
