package com.android.groupsharetrip.util

import android.app.Activity
import android.os.Build
import android.text.TextUtils
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.listener.OnResultCallbackListener

/**
 * 选择图片/视频工具
 */
object PictureUtil {

    /**
     * 判断是选择图片还是视频
     *
     * @param activity        activity
     * @param chooseMode      选择图片还是视频
     * @param selectList      选中的图片
     * @param maxSelectNum    最大可选 当为1时 使用单选  否则使用多选
     * @param currentSelect   已选择了多少张
     * @param block           结果回调
     */
    fun choosePictureOrVideo(
        activity: Activity, chooseMode: Int,
        selectList: List<LocalMedia>?,
        maxSelectNum: Int,
        currentSelect: Int,
        block: (result: List<LocalMedia>?) -> Unit
    ) {
        // Exactly 1 goes to the single-choice path, which never receives maxSelectNum. Any other
        // value, including 0 or a negative one, goes to the multi-choice path unchanged.
        if (maxSelectNum == 1){
            // 单选
            choosePictureOrVideoSingle(activity, chooseMode,selectList, currentSelect,block)
        }else{
            // 多选
            choosePictureOrVideoMore(activity, chooseMode,selectList,maxSelectNum,currentSelect,block)
        }
    }

    /**
     * 单项选择图片
     *
     * @param activity        activity
     * @param chooseMode      选择图片还是视频
     * @param selectList      选中的图片
     */
    private fun choosePictureOrVideoSingle(
        activity: Activity, chooseMode: Int,
        selectList: List<LocalMedia>?, currentSelect: Int,
        success: (result: List<LocalMedia>?) -> Unit
    ) {
        // Apart from the selection calls this chain matches choosePictureOrVideoMore, so an option
        // changed here should be changed there too.
        PictureSelector.create(activity) // 全部
            .openGallery(
                when (chooseMode) {
                    // A chooseMode other than 1 or 2 falls to the else branch, so unknown values
                    // do not fail.
                    1 -> PictureMimeType.ofImage() // 图片
                    2 -> PictureMimeType.ofVideo() // 视频
                    else -> {
                        PictureMimeType.ofAll() // 图片和视频
                    }
                } // 全部.ofAll(),图片.ofImage(),视频.ofVideo()
            )
            .setRequestedOrientation(currentSelect)
            .selectionData(selectList) // 是否传入已选图片
            .imageEngine(GlideEngine.createGlideEngine()) // 建议使用这个 内部为了防止图片过大会使用 Bitmap.compress
            .imageSpanCount(4) // 每行显示个数
            .selectionMode(1) // PictureConfig.MULTIPLE : PictureConfig.SINGLE 多选 : 单选
            .isPreviewVideo(false) // 是否可预览视频
            .isPreviewImage(true) // 是否可预览图片 单选
            .isEnablePreviewAudio(false) // 是否可预览音频
            .imageFormat(getImageFormat())
            .isEnableCrop(true) // 是否裁剪 单选
            .compressSavePath(FileUtil.getPicturePath(activity)) // 设置自定义压缩的压缩后文件地址
            .isGif(false) // 是否显示gif图片
            .isWebp(false) // 是否显示webp图片
            .isCompress(true) // 是否压缩
            .circleDimmedLayer(true) // 是否显示圆形裁剪图
            .freeStyleCropMode(1) // PictureConfig.FREE:自由比例，PictureConfig.HINT:活动默认比例
            .isOriginalImageControl(true) // 是否开启原图
            .hideBottomControls(true) // 旋转图片和镜像是否隐藏部分按钮
            .minimumCompressSize(500) // 压缩大小 单位kb
            .isZoomAnim(true) // 是否开启动画
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                // Entries are rewritten by parsePath before the caller sees them. A null result is
                // passed on as null.
                override fun onResult(result: List<LocalMedia>?) {
                    result?.let {
                        parsePath(it)
                    }
                    success.invoke(result)
                }

                // Cancel also reports null, so a caller cannot tell a cancel from a null result.
                override fun onCancel() {
                    success.invoke(null)
                }
            })

    }

    /**
     * 多项选择图片
     *
     * @param activity        activity
     * @param chooseMode      选择图片还是视频
     * @param selectList      选中的图片
     * @param maxSelectNum    最大选择个数
     */
    private fun choosePictureOrVideoMore(
        activity: Activity, chooseMode: Int,
        selectList: List<LocalMedia>?,
        maxSelectNum: Int, currentSelect: Int,
        success: (result: List<LocalMedia>?) -> Unit
    ) {
        // This differs from the single builder only in maxVideoSelectNum(currentSelect) in place of
        // setRequestedOrientation, the added maxSelectNum and minSelectNum calls, and
        // selectionMode(2) in place of selectionMode(1).
        PictureSelector.create(activity) // 全部
            .openGallery(
                when (chooseMode) {
                    1 -> PictureMimeType.ofImage() // 图片
                    2 -> PictureMimeType.ofVideo() // 视频
                    else -> {
                        PictureMimeType.ofAll() // 图片和视频
                    }
                } // 全部.ofAll(),图片.ofImage(),视频.ofVideo()
            )
            .maxVideoSelectNum(currentSelect)
            .selectionData(selectList) // 是否传入已选图片
            .imageEngine(GlideEngine.createGlideEngine()) // 建议使用这个 内部为了防止图片过大会使用 Bitmap.compress
            .imageSpanCount(4) // 每行显示个数
            .maxSelectNum(maxSelectNum) // 最大图片选择数量
            /*多选推荐使用以下属性*/
            .minSelectNum(1)// 最小选择数量
            .selectionMode(2) // PictureConfig.MULTIPLE : PictureConfig.SINGLE 多选 : 单选
            .isPreviewVideo(false) // 是否可预览视频
            .isPreviewImage(true) // 是否可预览图片 多选
            .isEnablePreviewAudio(false) // 是否可预览音频
            .imageFormat(getImageFormat())
            .isEnableCrop(true) // 是否裁剪 多选
            .compressSavePath(FileUtil.getPicturePath(activity)) // 设置自定义压缩的压缩后文件地址
            .isGif(false) // 是否显示gif图片
            .isWebp(false) // 是否显示webp图片
            .isCompress(true) // 是否压缩
            .circleDimmedLayer(true) // 是否显示圆形裁剪图
            .freeStyleCropMode(1) // PictureConfig.FREE:自由比例，PictureConfig.HINT:活动默认比例
            .isOriginalImageControl(true) // 是否开启原图
            .hideBottomControls(true) // 旋转图片和镜像是否隐藏部分按钮
            .minimumCompressSize(500) // 压缩大小 单位kb
            .isZoomAnim(true) // 是否开启动画
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: List<LocalMedia>?) {
                    result?.let {
                        parsePath(it)
                    }
                    success.invoke(result)
                }

                override fun onCancel() {
                    success.invoke(null)
                }
            })
    }



    /**
     * 获取图片格式
     * Android 10 及以上 image/jpeg   Android 10 以下 .jpeg
     */
    private fun getImageFormat(): String {
        // The returned form depends on the API level: the MIME form from API 29, the extension
        // form below it.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            "image/jpeg"
        } else {
            ".jpeg"
        }
    }

    /**
     * 处理路径 主要是 bitmap转位图后获取path
     *
     * @param selectList 列表
     */
    private fun parsePath(selectList: List<LocalMedia>) {
        // Only entries whose getAndroidQToPath() is empty are changed. Entries that already have a value keep it.
        for (media in selectList) {
            if (TextUtils.isEmpty(media.getAndroidQToPath())) {
                // From API 29 getCutPath() is preferred, with getPath() used when it is empty. Below API 29 getPath()
                // is always used and getCutPath() is ignored.
                val path =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // 裁剪后的图片地址
                        if (TextUtils.isEmpty(media.getCutPath())) {
                            // 裁剪后的图片地址为空的时候 使用原地址
                            media.getPath()
                        } else {
                            // 裁剪后的图片地址 不为空使用裁剪地址
                            media.getCutPath()
                        }
                    } else {
                        // 使用原地址
                        media.getPath()
                    }
                // path is not checked, so an empty getPath() is passed on as it is.
                media.setAndroidQToPath(path)
            }
        }
    }
}
