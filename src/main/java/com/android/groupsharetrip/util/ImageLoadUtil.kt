package com.android.groupsharetrip.util

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.android.groupsharetrip.R

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.RequestOptions.bitmapTransform
import com.bumptech.glide.request.transition.Transition

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

import java.io.File

import me.jessyan.autosize.utils.AutoSizeUtils

/**
 * 图片加载工具类
 * 构造方法 - 私有化
 * 全局静态方法 - 初始化 - 提供图片默认和错误显示的资源id
 * 用途：统一规定加载图片参数
 */
object ImageLoadUtil {

    private val logTag: String = ImageLoadUtil::class.java.simpleName
    /**
     * 用户、长方形、正方形、文件 - 统一的占位符和失败资源
     */

    private val userPlaceHolderRes = R.drawable.img_default_user_avatar
    /**
     * Each category uses one drawable for both the placeholder and the error state, so the order
     * in which the two are passed to load() does not change what is shown.
     */
    private val userErrorRes = R.drawable.img_default_user_avatar
    private val rectanglePlaceHolderRes = R.drawable.img_logo_rectangular_placeholder
    private val rectangleErrorRes = R.drawable.img_logo_rectangular_placeholder

    private val squarePlaceHolderRes = R.drawable.icon_logo_placeholder_default
    private val squareErrorRes = R.drawable.icon_logo_placeholder_default

    private val filePlaceHolderRes = R.drawable.img_logo_rectangular_placeholder
    private val fileErrorRes = R.drawable.img_logo_rectangular_placeholder

    private val flowImagePlaceHolderRes = R.drawable.img_logo_rectangular_placeholder
    private val flowImageErrorRes = R.drawable.img_logo_rectangular_placeholder

    /**
     * ************************正方形************************
     */

    /**
     * 方形加载
     *
     * @param view 正在加载图片的 View
     * @param url  图片地址
     */
    fun loadSquareDefault(view: ImageView, url: String?) {
        load(view, url, squarePlaceHolderRes, squareErrorRes)
    }

    /**
     * 方形加载
     *
     * @param view   正在加载图片的 View
     * @param url    图片地址
     * @param widDp  View 的宽度，单位 dp
     * @param highDp View 的高度，单位 dp
     */
    fun loadSquareDefault(view: ImageView, url: String?, widDp: Int, highDp: Int) {
        load(view, url, squarePlaceHolderRes, squareErrorRes, widDp, highDp)
    }

    /**
     * ************************长方形*************************
     */

    /**
     * 长方形加载
     *
     * @param view 正在加载图片的 View
     * @param url 图片地址
     */
    fun loadRectangleDefault(view: ImageView, url: String?) {
        load(view, url, rectanglePlaceHolderRes, rectangleErrorRes)
    }

    /**
     * 长方形加载
     *
     * @param view 正在加载图片的 View
     * @param res 图片资源 id
     */
    fun loadRectangleDefault(view: ImageView, res: Int) {
        load(view, res, rectanglePlaceHolderRes, rectangleErrorRes)
    }

    /**
     * 长方形加载
     * @param view 正在加载图片的 View
     * @param url 图片地址
     * @param widDp View 的宽度，单位 dp
     * @param highDp View 的高度，单位 dp
     */
    fun loadRectangleDefault(view: ImageView, url: String?, widDp: Int, highDp: Int) {
        load(view, url, rectanglePlaceHolderRes, rectangleErrorRes, widDp, highDp)
    }

    /**
     * 长方形加载，自适应原图
     */
    fun loadRectangleDefaultB(view: ImageView, url: String?) {
        // No override is set, so the size comes from the view. fitCenter keeps the whole image
        // inside it at its own aspect ratio.
        Glide.with(view.context).load(url ?: "")
            .fitCenter()
            .error(rectangleErrorRes)
            .placeholder(rectanglePlaceHolderRes)
            .dontAnimate()
            .into(view)
    }

    /**
     * ************************默认的图片显示*************************
     */

    /**
     * 默认加载图片
     *
     * @param view 正在加载图片的 View
     * @param res  图片资源 id，同时用作错误图和占位图
     */
    fun loadIntDefault(view: ImageView, res: Int?) {
        // A null id loads nothing, so the view keeps whatever image or request it already had.
        if (res != null) {
            Glide.with(view.context)
                .load(res)
                .error(res)
                .placeholder(res)
                .dontAnimate()
                .into(view)
        }
    }

    /**
     * 默认加载图片
     *
     * @param view 正在加载图片的 View
     * @param res  图片资源 id，同时用作错误图和占位图
     * @param widDp  View 的宽度，单位 dp
     * @param highDp  View 的高度，单位 dp
     */
    fun loadIntDefault(view: ImageView, res: Int, widDp: Int, highDp: Int) {
        // The same resource serves as the image, placeholder and error drawable.
        Glide.with(view.context)
            .load(res)
            .error(res)
            .placeholder(res)
            .override(
                AutoSizeUtils.dp2px(view.context, widDp.toFloat()),
                AutoSizeUtils.dp2px(view.context, highDp.toFloat())
            )
            .dontAnimate()
            .into(view)
    }

    /**
     * ************************文件加载*************************
     */

    /**
     * 加载文件
     */
    fun loadFile(view: ImageView, url: String, errorRes: Int, placeHolderRes: Int) {
        Glide.with(view.context)
            .load(File(url))
            .error(errorRes)
            .placeholder(placeHolderRes)
            .dontAnimate()
            .into(view)
    }

    /**
     * 加载文件
     * @param view 正在加载图片的 View
     * @param url 图片文件路径
     */
    fun loadFileDefault(view: ImageView, url: String) {
        loadFile(view, url, filePlaceHolderRes, fileErrorRes)
    }

    /**
     * 加载文件
     * @param view 正在加载图片的 View
     * @param url 图片文件路径
     * @param widDp  View 的宽度，单位 dp
     * @param highDp  View 的高度，单位 dp
     */
    fun loadFileDefault(view: ImageView, url: String, widDp: Int, highDp: Int) {
        loadFile(view, url, fileErrorRes, filePlaceHolderRes, widDp, highDp)
    }

    /**
     * 本地文件存在时按文件加载，否则按网络地址以方形加载
     */
    fun loadFileOrUrlDefault(view: ImageView, url: String) {
        // A path that does not exist on disk is treated as a network address and uses the square
        // placeholders, not the file ones.
        if (!File(url).exists()) {
            loadSquareDefault(view, url)
        } else {
            loadFileDefault(view, url)
        }
    }

    /**
     * 加载图片，按原图宽高比设置 View 的高度
     * @param imageView 正在加载图片的 View
     * @param url 图片Url
     * @param width 显示宽度，单位 dp
     */
    fun loadFlowImage(imageView: ImageView, url: String?, errorRes: Int, placeholderRes: Int, width: Int) {
        // This first request only decodes a Bitmap to read the source size. It goes into a custom
        // target bound to the view (so a later load into the view or clearing it cancels it), which
        // shows the placeholder and the error drawable; the second request below fills the view.
        Glide.with(imageView.context)
            .asBitmap()
            .load(url)
            .error(errorRes)
            .placeholder(placeholderRes)
            .dontAnimate()
            .override(Target.SIZE_ORIGINAL)
            .into(object : CustomViewTarget<ImageView, Bitmap>(imageView) {
                override fun onResourceLoading(placeholder: Drawable?) = imageView.setImageDrawable(placeholder)

                override fun onLoadFailed(errorDrawable: Drawable?) = imageView.setImageDrawable(errorDrawable)

                override fun onResourceCleared(placeholder: Drawable?) = imageView.setImageDrawable(placeholder)

                // Glide calls this only when the load succeeds, so the view is resized and the
                // second load started only then.
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    // The probe hands the view over to the second request, which would otherwise
                    // clear the probe from within this callback.
                    setRequest(null)
                    val height = resource.height
                    val bitmapWidth = resource.width
                    val newWidth = AutoSizeUtils.dp2px(imageView.context, width.toFloat())
                    // Height keeps the source aspect ratio at the target pixel width. For example,
                    // a 360dp width at density 3 gives 1080px, and an 800x600 bitmap then gives
                    // 1080 * 600 / 800 = 810px. The 1f makes the division floating point before
                    // toInt truncates.
                    val newHeight =
                        (AutoSizeUtils.dp2px(imageView.context, width.toFloat()) * height * 1f / bitmapWidth).toInt()
                    val layoutParams = imageView.layoutParams
                    layoutParams.width = newWidth
                    layoutParams.height = newHeight
                    // Assigning layoutParams back requests a new layout pass. Changing the fields
                    // alone does not.
                    imageView.layoutParams = layoutParams
                    // The same url is loaded again at exactly the computed size, so the decoded
                    // bitmap matches the view just resized.
                    Glide.with(imageView.context).load(url)
                        .error(errorRes)
                        .placeholder(placeholderRes)
                        .dontAnimate()
                        .override(newWidth, newHeight)
                        .into(imageView)
                }
            })
    }

    /**
     * windowMaxWidth is in dp and becomes the displayed width.
     */
    fun loadFlowImageDefault(imageView: ImageView, path: String?, windowMaxWidth: Int) {
        loadFlowImage(imageView, path, flowImageErrorRes, flowImagePlaceHolderRes, windowMaxWidth)
    }

    /**
     * 加载封面
     * 为视频封面时，进行统一处理
     * @param view 正在加载图片的 View
     * @param path 图片Url
     */
    fun loadFlowVideoImage(view: ImageView, path: String?) {
        // The probe request and the final load use the same string, so a null path is handled the
        // same way in both.
        val loadUrl = path ?: ""
        Glide.with(view.context).asBitmap().load(loadUrl)
            .dontAnimate()
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    val height = resource.height
                    val width = resource.width
                    //高不小于宽的1.5倍时裁剪居中，否则按原图大小居中
                    view.scaleType =
                        if (height >= width * 1.5f) ImageView.ScaleType.CENTER_CROP
                        else ImageView.ScaleType.CENTER_INSIDE
                    // scaleType must be set before this load, because Glide picks its default
                    // transform from the view's scale type when the request sets none. For
                    // example, 1080x1920 gives 1920 >= 1620, so CENTER_CROP. 1080x1440 gives 1440
                    // < 1620, so CENTER_INSIDE.
                    loadRectangleDefault(view, loadUrl)
                }
            })
    }

    /**
     * ************************用户加载*************************
     */

    /**
     * 用户头像加载
     *
     * @param view 正在加载图片的 View
     * @param url 图片地址
     */
    fun loadUser(view: ImageView, url: String?) {
        load(view, url, userPlaceHolderRes, userErrorRes)
    }

    /**
     * 用户头像加载
     * @param view 正在加载图片的 View
     * @param url 图片地址
     * @param widDp View 的宽度，单位 dp
     * @param highDp View 的高度，单位 dp
     */
    fun loadUser(view: ImageView, url: String?, widDp: Int, highDp: Int) {
        load(view, url, userPlaceHolderRes, userErrorRes, widDp, highDp)
    }

    /**
     * 特殊用户
     */
    fun loadUserByUserId(view: ImageView, url: String?, id: String?) {
        loadUser(view, url)
    }

    /**
     * ************************圆形加载*************************
     */

    /**
     * 加载圆形的用户头像
     *
     * @param view 正在加载图片的 View
     * @param url  图片地址
     * @param widDp  View 的宽度，单位 dp
     * @param highDp  View 的高度，单位 dp
     */
    fun loadUserCircleImage(view: ImageView, url: String?, widDp: Int, highDp: Int) {
        loadCircleImage(view, url, userPlaceHolderRes, userErrorRes, widDp, highDp)
    }

    /**
     * ************************基础加载*************************
     */

    /**
     * 加载图片方法
     *
     * @param view 正在加载图片的 View
     * @param url  图片地址
     */
    private fun load(view: ImageView, url: String?, errorRes: Int, placeHolderRes: Int) {
        val loadUrl = url ?: ""
        Glide.with(view.context).load(loadUrl)
            .error(errorRes)
            .placeholder(placeHolderRes)
            .dontAnimate()
            .into(view)
    }

    /**
     * 加载图片方法
     *
     * @param view   正在加载图片的 View
     * @param url    图片地址
     * @param widDp  View 的宽度，单位 dp
     * @param highDp View 的高度，单位 dp
     */
    fun load(view: ImageView, url: String?, errorRes: Int, placeHolderRes: Int, widDp: Int, highDp: Int) {
        // dp2px scales by screen density; at density 3, 100dp becomes 300px. override() then makes
        // Glide decode to that box instead of the view's measured size, and centerCrop fills it by
        // cropping the overflow.
        val widPx = AutoSizeUtils.dp2px(view.context, widDp.toFloat())
        val highPx = AutoSizeUtils.dp2px(view.context, highDp.toFloat())
        val loadUrl = url ?: ""
        Glide.with(view.context).load(loadUrl)
            .centerCrop()
            .error(errorRes)
            .placeholder(placeHolderRes)
            .override(widPx, highPx)
            .dontAnimate()
            .into(view)
    }

    /**
     * 加载图片资源
     *
     * @param view 正在加载图片的 View
     * @param res  图片资源 id
     */
    fun load(view: ImageView, res: Int) {
        // No placeholder or error drawable is set, so a failed load leaves the view empty.
        Glide.with(view.context).load(res)
            .dontAnimate()
            .into(view)
    }

    /**
     * 加载图片方法（加载失败用不到占位图）
     *
     * @param view        正在加载图片的 View
     * @param res         图片资源 id
     * @param placeHolder 占位图片资源 id
     */
    fun load(view: ImageView, res: Int, errorPlaceHolder: Int, placeHolder: Int) {
        Glide.with(view.context).load(res)
            .error(errorPlaceHolder)
            .placeholder(placeHolder)
            .dontAnimate()
            .into(view)
    }

    /**
     * 加载图片方法（加载失败用不到占位图）
     *
     * @param view        正在加载图片的 View
     * @param res         图片资源 id
     * @param placeHolder 占位图片资源 id
     * @param widDp  View 的宽度，单位 dp
     * @param highDp  View 的高度，单位 dp
     */
    fun load(view: ImageView, res: Int, errorPlaceHolder: Int, placeHolder: Int, widDp: Int, highDp: Int) {

        val widPx = AutoSizeUtils.dp2px(view.context, widDp.toFloat())
        val highPx = AutoSizeUtils.dp2px(view.context, highDp.toFloat())

        Glide.with(view.context).load(res)
            .centerCrop()
            .error(errorPlaceHolder)
            .placeholder(placeHolder)
            .override(widPx, highPx)
            .dontAnimate()
            .into(view)
    }

    // 文件
    fun loadFile(
        view: ImageView,
        url: String,
        errorPlaceHolder: Int,
        placeHolder: Int,
        widDp: Int,
        highDp: Int
    ) {
        val widPx = AutoSizeUtils.dp2px(view.context, widDp.toFloat())
        val highPx = AutoSizeUtils.dp2px(view.context, highDp.toFloat())

        // A missing or unreadable file ends in the error drawable.
        Glide.with(view.context).load(File(url))
            .error(errorPlaceHolder)
            .placeholder(placeHolder)
            .override(widPx, highPx)
            .dontAnimate()
            .into(view)
    }

    // 加载图片
    fun loadCircleImage(view: ImageView, url: String?, placeHolderRes: Int, errorRes: Int) {
        val loadUrl = url ?: ""
        // No override is set here, so Glide sizes the circle to the view's measured size.
        Glide.with(view.context).load(loadUrl)
            .centerCrop()
            .placeholder(placeHolderRes)
            .error(errorRes)
            .dontAnimate()
            .apply(bitmapTransform(CircleCrop()))
            .into(view)
    }

    // 加载图片
    fun loadCircleImage(
        view: ImageView,
        url: String?,
        placeHolderRes: Int,
        errorRes: Int,
        width: Int,
        height: Int
    ) {
        // Both values are already pixels after dp2px.
        val widthPx = AutoSizeUtils.dp2px(view.context, width.toFloat())
        val heightPx = AutoSizeUtils.dp2px(view.context, height.toFloat())
        val loadUrl = url ?: ""
        Glide.with(view.context)
            .load(loadUrl)
            .centerCrop()
            .override(widthPx, heightPx)
            .placeholder(placeHolderRes)
            .error(errorRes)
            .dontAnimate()
            .apply(bitmapTransform(CircleCrop()))
            .into(view)
    }

    /**
     * 根据dp加载圆形图片
     * @param view 显示图片的控件
     * @param res 图片资源 id
     * @param placeHolderRes  占位图片资源 id
     * @param errorRes  错误的图片资源 id
     * @param widDp  图片宽度，单位 dp
     * @param highDp  图片高度，单位 dp
     */
    fun loadCircleImage(
        view: ImageView,
        res: Int,
        placeHolderRes: Int,
        errorRes: Int,
        widDp: Int,
        highDp: Int
    ) {
        val widthPx = AutoSizeUtils.dp2px(view.context, widDp.toFloat())
        val heightPx = AutoSizeUtils.dp2px(view.context, highDp.toFloat())
        Glide.with(view.context)
            .load(res)
            .centerCrop()
            .override(widthPx, heightPx)
            .placeholder(placeHolderRes)
            .error(errorRes)
            .dontAnimate()
            .apply(bitmapTransform(CircleCrop()))
            .into(view)
    }

    // 加载长方形图片（可设置圆角）
    fun loadRoundImage(
        view: ImageView,
        res: Int,
        errorRes: Int,
        placeHolderRes: Int,
        widDp: Int,
        highDp: Int,
        radius: Int
    ) {
        val widPx = AutoSizeUtils.dp2px(view.context, widDp.toFloat())
        val highPx = AutoSizeUtils.dp2px(view.context, highDp.toFloat())
        val radiusPx = AutoSizeUtils.dp2px(view.context, radius.toFloat())
        // Both transformations run in order, so corners are rounded on the output of the first
        // one. The radius is in dp and converted to px, and margin 0 rounds at the bitmap's own
        // edge.
        Glide.with(view.context).load(res)
            .transform(MultiTransformation(CenterCrop(), RoundedCornersTransformation(radiusPx, 0)))
            .error(errorRes)
            .placeholder(placeHolderRes)
            .override(widPx, highPx)
            .dontAnimate()
            .into(view)
    }

    /**
     * 加载图片资源
     *
     * @param view        正在加载图片的 View
     * @param res         图片资源 id
     * @param widDp  View 的宽度，单位 dp
     * @param highDp  View 的高度，单位 dp
     */
    fun load(view: ImageView, res: Int?, widDp: Int, highDp: Int) {

        val widPx = AutoSizeUtils.dp2px(view.context, widDp.toFloat())
        val highPx = AutoSizeUtils.dp2px(view.context, highDp.toFloat())

        Glide.with(view.context).load(res).override(widPx, highPx).dontAnimate().into(view)
    }

    /**
     *  加载礼物图片
     */
    fun loadImageGift(
        view: ImageView,
        any: Any?,
        widDp: Int,
        highDp: Int,
        diskCacheStrategy: DiskCacheStrategy? = null,
        options: RequestOptions? = null,
        skipMemory: Boolean? = null,
    ) {
        // These defaults apply only when options is null. Caller options replace them entirely,
        // including the placeholder and error drawables.
        val optionsDefault = RequestOptions()
            .error(R.drawable.icon_logo_placeholder_default)
            .placeholder(R.drawable.icon_logo_placeholder_default)
        val widthPx = AutoSizeUtils.dp2px(view.context, widDp.toFloat())
        val heightPx = AutoSizeUtils.dp2px(view.context, highDp.toFloat())
        // A null model becomes an empty string. asGif() requires the result to decode as a GIF, so
        // other formats end in the error state.
        val anyN = any ?: ""
        Glide.with(view.context)
            .asGif()
            .load(anyN)
            .diskCacheStrategy(diskCacheStrategy ?: DiskCacheStrategy.ALL)
            .override(widthPx, heightPx)
            .apply(options ?: optionsDefault)
            .skipMemoryCache(skipMemory ?: false)
            .into(view)
    }

    // 加载圆角图片
    fun loadRoundImage(
        view: ImageView,
        url: String?,
        errorRes: Int,
        placeHolderRes: Int,
        widDp: Int,
        highDp: Int,
        radius: Int
    ) {
        val widPx = AutoSizeUtils.dp2px(view.context, widDp.toFloat())
        val highPx = AutoSizeUtils.dp2px(view.context, highDp.toFloat())
        val radiusPx = AutoSizeUtils.dp2px(view.context, radius.toFloat())
        val loadUrl = url ?: ""
        Glide.with(view.context).load(loadUrl)
            .transform(MultiTransformation(CenterCrop(), RoundedCornersTransformation(radiusPx, 0)))
            .error(errorRes)
            .placeholder(placeHolderRes)
            .override(widPx, highPx)
            .dontAnimate()
            .into(view)
    }

    // 加载顶部圆角图片
    fun loadRoundImageTOP(
        view: ImageView,
        url: String?,
        errorRes: Int,
        placeHolderRes: Int,
        widDp: Int,
        highDp: Int,
        radius: Int
    ) {
        val widPx = AutoSizeUtils.dp2px(view.context, widDp.toFloat())
        val highPx = AutoSizeUtils.dp2px(view.context, highDp.toFloat())
        val radiusPx = AutoSizeUtils.dp2px(view.context, radius.toFloat())
        val loadUrl = url ?: ""
        // CornerType.TOP rounds only the two upper corners. The bottom corners stay square.
        Glide.with(view.context).load(loadUrl)
            .transform(
                MultiTransformation(
                    CenterCrop(),
                    RoundedCornersTransformation(radiusPx, 0, RoundedCornersTransformation.CornerType.TOP)
                )
            )
            .error(errorRes)
            .placeholder(placeHolderRes)
            .override(widPx, highPx)
            .dontAnimate()
            .into(view)
    }

    // 加载圆角图片
    fun loadRoundImage(
        view: ImageView,
        any: Any?,
        widDp: Int,
        highDp: Int,
        radius: Int
    ) {
        // Passes 0 as both the placeholder and the error resource.
        loadRoundImage(view, any, 0, 0, widDp, highDp, radius)
    }

    // 加载圆角图片
    fun loadRoundImage(
        view: ImageView,
        any: Any?,
        placeHolderRes: Int,
        errorRes: Int,
        widDp: Int,
        highDp: Int,
        radius: Int
    ) {
        val widPx = AutoSizeUtils.dp2px(view.context, widDp.toFloat())
        val highPx = AutoSizeUtils.dp2px(view.context, highDp.toFloat())
        val radiusPx = AutoSizeUtils.dp2px(view.context, radius.toFloat())
        // The model is passed as given, null included, unlike the String overloads. Skipping the
        // memory cache means every call decodes again instead of reusing a bitmap held in memory.
        Glide.with(view.context).load(any)
            .transform(MultiTransformation(CenterCrop(), RoundedCornersTransformation(radiusPx, 0)))
            .error(errorRes)
            .placeholder(placeHolderRes)
            .override(widPx, highPx)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .dontAnimate()
            .into(view)
    }

    /**
     * 取消该 View 上的图片加载请求并清除其显示的图片。
     *
     * @param view ImageView
     */
    fun clearOnce(view: ImageView) {
        // This cancels any pending request for the view and releases the image it was showing.
        Glide.with(view.context).clear(view)
    }
}
