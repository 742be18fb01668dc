/*
 * Image loader for the picture selector, backed by Glide. A single shared instance comes from
 * createGlideEngine, and each method starts a Glide load into the given ImageView.
 */
package com.android.groupsharetrip.util

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.listener.OnImageCompleteCallback
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView

/**
 * PictureSelector 的图片加载引擎，用 Glide 加载
 */
class GlideEngine private constructor() : ImageEngine {

    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    /**
     * 预览大图：用 Glide 加载到 ImageView（长图控件不另作处理）
     */
    override fun loadImage(
        context: Context,
        url: String,
        imageView: ImageView,
        longImageView: SubsamplingScaleImageView?,
        callback: OnImageCompleteCallback?
    ) {
        callback?.onShowLoading()
        Glide.with(context).load(url).into(imageView)
        // Glide's into() only starts the load and returns, so the hide call runs right after the
        // request starts, not when the image arrives.
        callback?.onHideLoading()
    }

    override fun loadFolderImage(context: Context, url: String, imageView: ImageView) {
        // asBitmap() loads a still bitmap for folder covers, so animated images show one frame.
        Glide.with(context).asBitmap().load(url).centerCrop().into(imageView)
    }

    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).centerCrop().into(imageView)
    }

    companion object {
        /**
         * Created on the first createGlideEngine() call and shared afterwards.
         */
        private val glideEngine: GlideEngine by lazy { GlideEngine() }

        fun createGlideEngine(): GlideEngine = glideEngine
    }
}
