/*
 * Supplies a pull-to-refresh header for SmartRefreshLayout with a text label plus a progress bar
 * and loading image shown during refresh. onStateChanged sets the label and starts or stops the
 * loading visuals as the user pulls, releases and the refresh runs, and onReleased reaches the
 * same start path. onMeasure sets default padding first, then records the tallest child as a
 * minimum content height and uses it to adjust padding when the height is exact.
 */
package com.android.groupsharetrip.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.android.groupsharetrip.R
import com.android.groupsharetrip.util.ImageLoadUtil
import com.scwang.smart.refresh.layout.simple.SimpleComponent
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.constant.SpinnerStyle
import com.scwang.smart.refresh.layout.util.SmartUtil

class DefaultHeader @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : SimpleComponent(context, attrs, defStyleAttr), RefreshHeader {
    /**
     * Padding used when the height is not exact; taken from the view's own padding on the first
     * measure.
     */
    private var mPaddingTop = 20
    private var mPaddingBottom = 0
    /**
     * Tallest child height; zero means not yet recorded, so onMeasure reruns its padding setup.
     */
    private var mMinHeightOfContent = 0

    private val mLoadImg: AppCompatImageView
    private val mLoadTv: AppCompatTextView

    private fun startLoadingAnimation(){
        findViewById<ProgressBar>(R.id.viewDefaultHeadLoadingProgressBar).visibility = View.VISIBLE
        mLoadImg.visibility = View.VISIBLE
        ImageLoadUtil.loadImageGift(mLoadImg, R.drawable.icon_smart_refresh, 24, 24, DiskCacheStrategy.RESOURCE, null, null)
    }

    private fun stopLoadingAnimation(){
        findViewById<ProgressBar>(R.id.viewDefaultHeadLoadingProgressBar).visibility = View.GONE
        mLoadImg.visibility = View.GONE
        // Any exception while clearing the image load is ignored, so a state change never fails
        // here.
        try {
            ImageLoadUtil.clearOnce(mLoadImg)
        } catch (_: Exception){

        }

    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancels a view animation left on the image so it does not keep running once the header
        // leaves the window.
        if(mLoadImg.animation != null){
            mLoadImg.animation.cancel()
            mLoadImg.animation = null
        }
    }

    init {

        View.inflate(context, R.layout.view_default_head, this)
        mSpinnerStyle = SpinnerStyle.Translate
        mLoadImg = findViewById(R.id.viewDefaultHeadLoadingImg)
        mLoadTv = findViewById(R.id.viewDefaultHeadLoadingTv)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Keeps existing padding but fills a zero top with 20dp and a zero bottom with 5dp, and
        // turns off clipping so children may draw into the padding.
        if (mMinHeightOfContent == 0) {
            this.mPaddingTop = this.paddingTop
            this.mPaddingBottom = this.paddingBottom
            if (this.mPaddingTop == 0 || this.mPaddingBottom == 0) {

                val paddingLeftValue = paddingLeft
                val paddingRightValue = paddingRight
                mPaddingTop = if (mPaddingTop == 0) SmartUtil.dp2px(20.0f) else mPaddingTop

                mPaddingBottom = if (mPaddingBottom == 0) SmartUtil.dp2px(5.0f) else mPaddingBottom

                setPadding(paddingLeftValue, mPaddingTop, paddingRightValue, mPaddingBottom)
            }
            clipToPadding = false
        }
        if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.EXACTLY) {
            val height = View.MeasureSpec.getSize(heightMeasureSpec)
            // A height below the content minimum gives negative padding split evenly: 40 against
            // 60 gives -10 top and bottom; otherwise padding is cleared to 0.
            if (height < mMinHeightOfContent) {
                val padding = (height - mMinHeightOfContent) / 2
                setPadding(paddingLeft, padding, paddingRight, padding)
            } else {
                setPadding(paddingLeft, 0, paddingRight, 0)
            }
        } else {
            // For any other measure mode, the stored top and bottom padding are restored.
            setPadding(paddingLeft, mPaddingTop, paddingRight, mPaddingBottom)
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Reads children after super.onMeasure so their measured heights are current.
        if (mMinHeightOfContent == 0 && childCount > 0) {
            for (i in 0 until childCount) {

                val contentHeight = getChildAt(i).measuredHeight
                if (mMinHeightOfContent < contentHeight) {
                    mMinHeightOfContent = contentHeight
                }
            }
        }
    }

    override fun onReleased(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {
        // Release starts the loading visuals at once, the same as the animator start.
        onStartAnimator(refreshLayout,height, maxDragHeight)
    }

    override fun onStartAnimator(layout: RefreshLayout, height: Int, maxDragHeight: Int) {
        startLoadingAnimation()
    }

    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
        // Returns 500 as the finish duration whether or not the refresh succeeded.
        return 500
    }

    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
        // Pull and release-ready states show hint text with the visuals stopped; Refreshing and
        // RefreshReleased show progress text and start them; None stops them without changing the
        // text.
        when (newState) {
            RefreshState.PullDownToRefresh -> {
                mLoadTv.setText(R.string.refresh_down)
                stopLoadingAnimation()
            }
            RefreshState.Refreshing, RefreshState.RefreshReleased -> {
                mLoadTv.setText(R.string.refresh_ing)
                startLoadingAnimation()
            }
            RefreshState.ReleaseToRefresh -> {
                mLoadTv.setText(R.string.refresh_up)
                stopLoadingAnimation()
            }
            RefreshState.None -> stopLoadingAnimation()
            else -> {}
        }
    }

}
