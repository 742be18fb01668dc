/*
 * Loading overlay that shows an image from R.drawable.page_loading and a status message. The image
 * is loaded in onResume and cleared in onStop, so it restarts each time the dialog returns to the
 * foreground. canPressedBack reports false to the base class.
 */
package com.android.groupsharetrip.widget.dialog

import android.os.Bundle
import android.view.View
import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseDialogFragment
import com.android.groupsharetrip.util.ImageLoadUtil
import com.android.groupsharetrip.util.TextUtil
import com.bumptech.glide.load.engine.DiskCacheStrategy
import kotlinx.android.synthetic.main.loadingdialog.*
import me.jessyan.autosize.utils.AutoSizeUtils

class LoadingDialog : BaseDialogFragment() {

    private var initView: ((LoadingDialog) -> Unit)? = null

    fun initView(block: (LoadingDialog) -> Unit) {
        initView = block
    }

    override fun getLayoutId(): Int = R.layout.loadingdialog

    override fun canPressedBack(): Boolean {
        return false
    }

    override fun onResume() {
        super.onResume()
        loadingImageStart()
    }

    override fun onStop() {
        super.onStop()
        loadingImageStop()
    }

    private fun loadingImageStart() {
        // Square 48 dp target size for the image, converted to pixels for the current screen.
        val size = AutoSizeUtils.dp2px(context, 48f)
        ImageLoadUtil.loadImageGift(
            loadingDialogImg,
            R.drawable.page_loading,
            size,
            size,
            DiskCacheStrategy.ALL,
            null,
            null
        )
    }

    private fun loadingImageStop() {
        ImageLoadUtil.clearOnce(loadingDialogImg)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView?.invoke(this@LoadingDialog)
    }

    /**
     * Accepts a String, or an Int such as a string resource id. An empty String falls back to
     * R.string.commitIng through the Int branch, and any other type is ignored. It writes to the
     * synthetic text view, so the view must already exist.
     */
    fun setContent(any: Any) {
        when (any) {
            is String -> {
                if (any == "") {
                    setContent(R.string.commitIng)
                } else {
                    TextUtil.tvSetText(loadingDialogTv, any)
                }
            }

            is Int -> {
                TextUtil.tvSetText(loadingDialogTv, any)
            }
        }
    }
}
