/*
 * Shows a fixed series of guide images chosen by the integer "type" extra, and lets the user step
 * through them by tapping the image or the back button. getImages returns the series and, as a
 * side effect, sets learnTag, the key later stored as true through SPHelper. initView calls
 * getImages when it shows image 0, so learnTag is set before any tap. selectedPosition is the
 * shared cursor: the tap and back handlers move it, and it decides whether the back button shows
 * and which text the skip label has.
 */
package com.android.groupsharetrip.ui.view

import android.view.View
import android.widget.ImageView
import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseActivity
import com.android.groupsharetrip.constant.enumconfig.OperationGuide
import com.android.groupsharetrip.util.SPHelper
import com.android.groupsharetrip.util.TextUtil
import com.noober.background.view.BLTextView

class OperationGuideImagesActivity : BaseActivity() {
    /**
     * Read once; a missing extra or intent gives 0.
     */
    private val getType by lazy {
        intent?.getIntExtra("type", 0) ?: 0
    }
    private var selectedPosition = 0
    private var learnTag = OperationGuide.USER_CAR.name

    private fun getImages() : List<Int> {
        return when (getType) {
            OperationGuide.USER_CAR.value -> {
                learnTag = OperationGuide.USER_CAR.name
                OperationGuide.USER_CAR.images
            }

            OperationGuide.WALLET.value -> {
                learnTag = OperationGuide.WALLET.name
                OperationGuide.WALLET.images
            }

            OperationGuide.UPLOAD_CAR.value -> {
                learnTag = OperationGuide.UPLOAD_CAR.name
                OperationGuide.UPLOAD_CAR.images
            }

            OperationGuide.END_TRIP.value -> {
                learnTag = OperationGuide.END_TRIP.name
                OperationGuide.END_TRIP.images
            }

            else -> {
                // An unknown type shows the USER_CAR images but leaves learnTag at its previous
                // value, which starts as USER_CAR's name.
                OperationGuide.USER_CAR.images
            }
        }
    }

    private fun initEvent() {
        findViewById<ImageView>(R.id.operationImagesActivityIv).setOnClickListener {
            // With 3 images, taps move the cursor 0→1→2. A tap on image 2 only stores the learnTag
            // flag and leaves the screen open; only the skip button finishes it.
            if (selectedPosition < getImages().size - 1) {
                findViewById<ImageView>(R.id.operationImagesActivityIv).setImageResource(getImages()[++selectedPosition])
                findViewById<BLTextView>(R.id.operationImagesActivityTvBack).visibility =
                    if (selectedPosition == 0) View.GONE else View.VISIBLE
            } else {
                SPHelper.put(learnTag, true)
            }
            // The skip label switches to its other text only while the last image is shown, so it
            // changes as soon as the cursor reaches the end.
            TextUtil.tvSetText(findViewById<BLTextView>(R.id.operationImagesActivityTvSkip), if (selectedPosition == getImages().size - 1) "返回" else "跳过")
        }

        findViewById<BLTextView>(R.id.operationImagesActivityTvSkip).setOnClickListener {
            finish()
        }

        findViewById<BLTextView>(R.id.operationImagesActivityTvBack).setOnClickListener {
            // At position 0 the cursor does not move, but the label below is still refreshed.
            if (selectedPosition != 0) {
                selectedPosition--
                findViewById<ImageView>(R.id.operationImagesActivityIv).setImageResource(getImages()[selectedPosition])
                if (selectedPosition == 0) {
                    findViewById<BLTextView>(R.id.operationImagesActivityTvBack).visibility = View.GONE
                }
            }
            TextUtil.tvSetText(findViewById<BLTextView>(R.id.operationImagesActivityTvSkip), if (selectedPosition == getImages().size - 1) "返回" else "跳过")
        }
    }

    override fun initView() {
        super.initView()
        findViewById<ImageView>(R.id.operationImagesActivityIv).setImageResource(getImages()[0])

        com.blankj.utilcode.util.BarUtils.setStatusBarVisibility(this, false)

        initEvent()
    }
    override fun getLayoutId(): Int {
        return R.layout.operation_guide_images_activity
    }
}
