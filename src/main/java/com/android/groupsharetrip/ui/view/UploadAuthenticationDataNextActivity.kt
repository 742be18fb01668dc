/*
 * Collects three images for a car (a front page, a sub page and a vehicle photo) and then hands
 * them on to AddCarActivity. Each image has a path field that a picker callback fills and a delete
 * icon clears. After each change, checkPath works out the Next button's state again from those
 * three fields. When edit data arrives in the intent, initData fills all three from server paths.
 * Next either forwards at once, or, for a photo path without "/platform", chains an upload and a
 * brand lookup whose observers both end in startAddCarActivity, which posts the collected values
 * as a sticky event before opening the next screen.
 */
package com.android.groupsharetrip.ui.view

import android.content.Intent
import android.view.View
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.isVisible

import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseLifeCycleActivity
import com.android.groupsharetrip.bean.AllBusBean
import com.android.groupsharetrip.ui.viewmodel.AddCarViewModel
import com.android.groupsharetrip.util.EventBusUtil
import com.android.groupsharetrip.util.ImageLoadUtil
import com.android.groupsharetrip.util.PermissionUtil
import com.android.groupsharetrip.util.PictureUtil
import com.android.groupsharetrip.widget.dialog.TipsDialog
import com.google.gson.Gson
import com.luck.picture.lib.entity.LocalMedia

import java.io.File

class UploadAuthenticationDataNextActivity :
    BaseLifeCycleActivity<AddCarViewModel>(),
    View.OnClickListener {

    /**
     * Paths of the chosen images: a local file path from the picker, or the server path copied
     * from edit data. An empty string means no image, and checkPath enables Next only when none of
     * the three is empty. Next also reads carPicturePath to decide whether to upload.
     */
    private var carFrontPagePath: String = ""
    private var carSubPagePath: String = ""
    private var carPicturePath: String = ""
    /**
     * Server location of the vehicle photo. This is the value forwarded as carPicturePath, not the
     * local path in carPicturePath, so it stays "" until an upload succeeds or edit data fills it,
     * and is "" again while a new photo uploads.
     */
    private var carPicturePathFileUrl: String = ""
    /**
     * Ids filled only from a successful brand lookup on the uploaded photo. They stay empty when
     * the lookup fails, returns no data, or is skipped for a "/platform" path, and they are
     * forwarded as they stand.
     */
    private var vehicleTypeId: String = ""
    private var parentVehicleTypeId: String = ""

    /**
     * A single dialog serves both permission prompts. Each prompt sets its content and replaces
     * its confirm listener before showing it, so confirming opens the picker for the side that was
     * tapped last.
     */
    private val tipsDialog = TipsDialog()

    override fun getLayoutId(): Int {
        return R.layout.uploadauthenticationdatanextactivity
    }

    /**
     * Parsed once, on first access, from the JSON in the "data" extra. A missing extra is passed
     * to Gson as "", which gives no object, so an empty CarPicture (a new car) stands in.
     */
    private val editCarPicture by lazy {
        val jsonData = intent?.getStringExtra("data")?:""
        Gson().fromJson(jsonData, AllBusBean.CarPicture::class.java) ?: AllBusBean.CarPicture()
    }

    override fun initData() {
        super.initData()
        // Only the front page path decides whether edit data is present. Once it is set, the sub
        // page and vehicle photo are loaded and copied as well, even if their paths are empty.
        // Each server path is appended to the storage base URL, so "/a.jpg" is loaded from that
        // base followed by "/a.jpg".
        if (editCarPicture.carFrontPagePath.isNotEmpty()) {
            findViewById<RelativeLayout>(R.id.uploadAuthenticationDataNextActivityRlFrontPage).isVisible =
                false
            findViewById<AppCompatImageView>(R.id.uploadAuthenticationDataNextActivityIvFrontPage).isVisible =
                true
            ImageLoadUtil.loadFileOrUrlDefault(
                findViewById<AppCompatImageView>(R.id.uploadAuthenticationDataNextActivityIvFrontPage),
                "https://app.example/storage${editCarPicture.carFrontPagePath}"
            )
            findViewById<AppCompatImageView>(R.id.uploadAuthenticationDataNextActivityIvFrontPageDelete).isVisible =
                true

            findViewById<RelativeLayout>(R.id.uploadAuthenticationDataNextActivityRlSubPage).isVisible =
                false
            findViewById<AppCompatImageView>(R.id.uploadAuthenticationDataNextActivityIvSubPage).isVisible =
                true
            ImageLoadUtil.loadFileOrUrlDefault(
                findViewById<AppCompatImageView>(R.id.uploadAuthenticationDataNextActivityIvSubPage),
                "https://app.example/storage${editCarPicture.carSubPagePath}"
            )
            findViewById<AppCompatImageView>(R.id.uploadAuthenticationDataNextActivityIvSubPageDelete).isVisible =
                true

            findViewById<RelativeLayout>(R.id.uploadAuthenticationDataNextActivityRlCarPicture).isVisible =
                false
            findViewById<AppCompatImageView>(R.id.uploadAuthenticationDataNextActivityIvCarPicture).isVisible =
                true
            ImageLoadUtil.loadFileOrUrlDefault(
                findViewById<AppCompatImageView>(R.id.uploadAuthenticationDataNextActivityIvCarPicture),
                "https://app.example/storage${editCarPicture.carPicturePath}"
            )
            findViewById<AppCompatImageView>(R.id.uploadAuthenticationDataNextActivityIvCarPictureDelete).isVisible =
                true

            // Copying the server paths into the fields lets checkPath see all three as present and
            // lets Next forward them without picking again. The vehicle path goes into both fields
            // because startAddCarActivity forwards carPicturePathFileUrl, not carPicturePath.
            carFrontPagePath = editCarPicture.carFrontPagePath
            carSubPagePath = editCarPicture.carSubPagePath
            carPicturePath = editCarPicture.carPicturePath
            carPicturePathFileUrl =  editCarPicture.carPicturePath
        }
        // Runs in both cases, so for a new car the button starts dimmed and disabled.
        checkPath()
    }

    override fun initView() {
        super.initView()
        // For each slot, both the placeholder layout and the image itself open the picker, so
        // tapping a shown image replaces it. The delete icons get their own branches in onClick.
        findViewById<RelativeLayout>(R.id.uploadAuthenticationDataNextActivityRlFrontPage).setOnClickListener(
            this
        )
        findViewById<AppCompatImageView>(R.id.uploadAuthenticationDataNextActivityIvFrontPage).setOnClickListener(
            this
        )
        findViewById<RelativeLayout>(R.id.uploadAuthenticationDataNextActivityRlSubPage).setOnClickListener(
            this
        )
        findViewById<AppCompatImageView>(R.id.uploadAuthenticationDataNextActivityIvSubPage).setOnClickListener(
            this
        )
        findViewById<RelativeLayout>(R.id.uploadAuthenticationDataNextActivityRlCarPicture).setOnClickListener(
            this
        )
        findViewById<AppCompatImageView>(R.id.uploadAuthenticationDataNextActivityIvCarPicture).setOnClickListener(
            this
        )
        findViewById<AppCompatButton>(R.id.uploadAuthenticationDataNextActivityBtnNext).setOnClickListener(
            this
        )
        findViewById<AppCompatImageView>(R.id.uploadAuthenticationDataNextActivityIvCarPictureDelete).setOnClickListener(
            this
        )
        findViewById<AppCompatImageView>(R.id.uploadAuthenticationDataNextActivityIvFrontPageDelete).setOnClickListener(
            this
        )
        findViewById<AppCompatImageView>(R.id.uploadAuthenticationDataNextActivityIvSubPageDelete).setOnClickListener(
            this
        )
    }

    override fun initViewModel() {
        // After a successful upload, the response message is kept as the server location and
        // passed to the brand lookup. On a null or failed response the flow still goes on, and
        // carPicturePathFileUrl is forwarded as the empty string that Next set.
        getViewModel().putCarPictureData.observe(this) { response ->
            if (response != null && response.isSuccess()) {
                carPicturePathFileUrl = response.msg
                getViewModel().checkCarBrandByPicture(carPicturePathFileUrl)
            } else {
                startAddCarActivity()
            }
        }

        // The next screen opens whatever the lookup returns. Only a successful response that
        // carries data sets the two ids; otherwise the empty values set by Next are forwarded.
        getViewModel().checkCarBrandByPictureData.observe(this) { response ->
            if (response != null && response.isSuccess()) {
                response.data?.let {
                    parentVehicleTypeId = it.parentVehicleTypeId
                    vehicleTypeId = it.vehicleTypeId
                }
            }
            startAddCarActivity()
        }
    }

    override fun onClick(view: View?) {
        // when compares view with each findViewById result by equality, so each branch matches
        // only the view registered for it in initView.
        when (view) {
            findViewById<RelativeLayout>(R.id.uploadAuthenticationDataNextActivityRlFrontPage), findViewById<AppCompatImageView>(
                R.id.uploadAuthenticationDataNextActivityIvFrontPage
            ) -> {
                // The picker opens at once only if both storage and camera permissions are already
                // granted. Otherwise a dialog explains why they are needed, and its confirm button
                // opens the same picker.
                if (PermissionUtil.checkStoragePermission(this) && PermissionUtil.checkCameraPermission(
                        this
                    )
                ) {
                    driveFront()
                } else {
                    tipsDialog.initView {
                        setContent(
                            "允许”示例应用“申请权限吗？",
                            "为了获取相册信息，APP需要获取存储权限和摄像头权限"
                        )
                    }
                    tipsDialog.setSureClickListener {
                        driveFront()
                    }
                    tipsDialog.show(supportFragmentManager)
                }
            }

            // Same permission gate as the front page, leading to driveBack.
            findViewById<RelativeLayout>(R.id.uploadAuthenticationDataNextActivityRlSubPage), findViewById<AppCompatImageView>(
                R.id.uploadAuthenticationDataNextActivityIvSubPage
            ) -> {
                if (PermissionUtil.checkStoragePermission(this) && PermissionUtil.checkCameraPermission(
                        this
                    )
                ) {
                    driveBack()
                } else {
                    tipsDialog.initView {
                        setContent(
                            "允许”示例应用“申请权限吗？",
                            "为了获取相册信息，APP需要获取存储权限和摄像头权限"
                        )
                    }
                    tipsDialog.setSureClickListener {
                        driveBack()
                    }
                    tipsDialog.show(supportFragmentManager)
                }
            }

            findViewById<RelativeLayout>(R.id.uploadAuthenticationDataNextActivityRlCarPicture), findViewById<AppCompatImageView>(
                R.id.uploadAuthenticationDataNextActivityIvCarPicture
            ) -> {
                // The vehicle photo opens the picker with no permission check first. Only the
                // first result is used, and only if its file exists on disk. A cancel or a missing
                // file leaves the previous path and views as they were, but checkPath still runs.
                PictureUtil.choosePictureOrVideo(
                    this, 1, null, 1, 1
                ) { result: List<LocalMedia>? ->
                    if (!result.isNullOrEmpty() && result.size > 0) {
                        val media = result[0]
                        val localPath = media.path
                        if (File(localPath).exists()) {
                            carPicturePath = localPath
                            findViewById<RelativeLayout>(R.id.uploadAuthenticationDataNextActivityRlCarPicture).isVisible =
                                false
                            findViewById<AppCompatImageView>(R.id.uploadAuthenticationDataNextActivityIvCarPicture).isVisible =
                                true
                            findViewById<AppCompatImageView>(R.id.uploadAuthenticationDataNextActivityIvCarPictureDelete).isVisible =
                                true
                            ImageLoadUtil.loadFileDefault(
                                findViewById<AppCompatImageView>(R.id.uploadAuthenticationDataNextActivityIvCarPicture),
                                localPath
                            )
                        }
                    }
                    checkPath()
                }
            }

            // These checks follow checkPath's rule in a fixed order (front, sub, vehicle photo),
            // and the first empty path found picks the toast.
            findViewById<AppCompatButton>(R.id.uploadAuthenticationDataNextActivityBtnNext) -> {
                if (carFrontPagePath == "") {
                    showToast(R.string.please_choose_photograph_the_front_page_of_the_driving_license)
                    return
                }
                if (carSubPagePath == "") {
                    showToast(R.string.please_choose_photograph_the_sub_page_of_the_driving_license)
                    return
                }
                if (carPicturePath == "") {
                    showToast(R.string.please_choose_please_upload_the_photo_of_the_applicant_certified_vehicle)
                    return
                }
                // Clears ids (and, before an upload, the uploaded location) from an earlier attempt
                // so they are not forwarded alongside a different photo.
                vehicleTypeId = ""
                parentVehicleTypeId = ""
                // A path containing "/platform" is forwarded without an upload, with
                // carPicturePathFileUrl as it stands. Any other path is uploaded, and the two
                // observers in initViewModel carry the flow on from there.
                if (carPicturePath.contains("/platform")) {
                    startAddCarActivity()
                }else{
                    carPicturePathFileUrl = ""
                    getViewModel().putCarPicture(carPicturePath)
                }
            }

            findViewById<AppCompatImageView>(R.id.uploadAuthenticationDataNextActivityIvCarPictureDelete) -> {
                // Only the local path is cleared here. carPicturePathFileUrl keeps its value until
                // Next clears it before an upload.
                carPicturePath = ""
                findViewById<RelativeLayout>(R.id.uploadAuthenticationDataNextActivityRlCarPicture).isVisible =
                    true
                findViewById<AppCompatImageView>(R.id.uploadAuthenticationDataNextActivityIvCarPicture).isVisible =
                    false
                findViewById<AppCompatImageView>(R.id.uploadAuthenticationDataNextActivityIvCarPictureDelete).isVisible =
                    false
                checkPath()
            }

            findViewById<AppCompatImageView>(R.id.uploadAuthenticationDataNextActivityIvFrontPageDelete) -> {
                // Each delete icon empties its path, swaps the image back for its placeholder
                // layout and runs checkPath again, which disables Next until that slot is filled.
                carFrontPagePath = ""
                findViewById<RelativeLayout>(R.id.uploadAuthenticationDataNextActivityRlFrontPage).isVisible =
                    true
                findViewById<AppCompatImageView>(R.id.uploadAuthenticationDataNextActivityIvFrontPage).isVisible =
                    false
                findViewById<AppCompatImageView>(R.id.uploadAuthenticationDataNextActivityIvFrontPageDelete).isVisible =
                    false
                checkPath()
            }

            findViewById<AppCompatImageView>(R.id.uploadAuthenticationDataNextActivityIvSubPageDelete) -> {
                carSubPagePath = ""
                findViewById<RelativeLayout>(R.id.uploadAuthenticationDataNextActivityRlSubPage).isVisible =
                    true
                findViewById<AppCompatImageView>(R.id.uploadAuthenticationDataNextActivityIvSubPage).isVisible =
                    false
                findViewById<AppCompatImageView>(R.id.uploadAuthenticationDataNextActivityIvSubPageDelete).isVisible =
                    false
                checkPath()
            }
        }
    }

    /**
     * Front and sub page values are forwarded as they are held (local file paths, or server paths
     * from edit data). The vehicle photo is forwarded only as its server location, never as the
     * local path.
     */
    private fun startAddCarActivity() {
        val intent = Intent(this, AddCarActivity::class.java)
        val carPicture = AllBusBean.CarPicture()
        carPicture.run {
            this.carFrontPagePath = this@UploadAuthenticationDataNextActivity.carFrontPagePath
            this.carSubPagePath = this@UploadAuthenticationDataNextActivity.carSubPagePath
            this.carPicturePath = this@UploadAuthenticationDataNextActivity.carPicturePathFileUrl
            this.parentVehicleTypeId = this@UploadAuthenticationDataNextActivity.parentVehicleTypeId
            this.vehicleTypeId = this@UploadAuthenticationDataNextActivity.vehicleTypeId
        }

        // The values travel as a sticky event posted before startActivity, not as an intent extra.
        // The intent itself carries no data.
        EventBusUtil.postSticky(carPicture)
        startActivity(intent)
        withTransition()
    }

    /**
     * Alpha and isEnabled come from the same three-way check: with all three paths non-empty the
     * button gets 1.0 and is enabled, and with any one empty it gets 0.5 and is disabled. Every
     * change to a path field is followed by a call here.
     */
    private fun checkPath() {
        findViewById<AppCompatButton>(R.id.uploadAuthenticationDataNextActivityBtnNext).alpha =
            if (carFrontPagePath != "" && carSubPagePath != "" && carPicturePath != "") {
                1.0f
            } else {
                0.5f
            }
        findViewById<AppCompatButton>(R.id.uploadAuthenticationDataNextActivityBtnNext).isEnabled =
            carFrontPagePath != "" && carSubPagePath != "" && carPicturePath != ""
    }

    /**
     * Picks the front page image. As with the vehicle photo, only an existing first result
     * replaces the path, and the image is then loaded from the local file.
     */
    private fun driveFront(){
        PictureUtil.choosePictureOrVideo(
            this, 1, null, 1, 1
        ) { result: List<LocalMedia>? ->
            if (!result.isNullOrEmpty() && result.size > 0) {
                val media = result[0]
                val localPath = media.path
                if (File(localPath).exists()) {
                    carFrontPagePath = localPath
                    findViewById<RelativeLayout>(R.id.uploadAuthenticationDataNextActivityRlFrontPage).isVisible =
                        false
                    findViewById<AppCompatImageView>(R.id.uploadAuthenticationDataNextActivityIvFrontPage).isVisible =
                        true
                    findViewById<AppCompatImageView>(R.id.uploadAuthenticationDataNextActivityIvFrontPageDelete).isVisible =
                        true
                    ImageLoadUtil.loadFileDefault(
                        findViewById<AppCompatImageView>(R.id.uploadAuthenticationDataNextActivityIvFrontPage),
                        carFrontPagePath
                    )
                }
            }
            // Runs even when nothing was picked, so the button still matches the fields after a
            // cancel.
            checkPath()
        }
    }

    /**
     * Same flow as driveFront for the sub page, writing carSubPagePath instead.
     */
    private fun driveBack(){
        PictureUtil.choosePictureOrVideo(
            this, 1, null, 1, 1
        ) { result: List<LocalMedia>? ->
            if (!result.isNullOrEmpty() && result.size > 0) {
                val media = result[0]
                val localPath = media.path
                if (File(localPath).exists()) {
                    carSubPagePath = localPath
                    findViewById<RelativeLayout>(R.id.uploadAuthenticationDataNextActivityRlSubPage).isVisible =
                        false
                    findViewById<AppCompatImageView>(R.id.uploadAuthenticationDataNextActivityIvSubPage).isVisible =
                        true
                    findViewById<AppCompatImageView>(R.id.uploadAuthenticationDataNextActivityIvSubPageDelete).isVisible =
                        true
                    ImageLoadUtil.loadFileDefault(
                        findViewById<AppCompatImageView>(R.id.uploadAuthenticationDataNextActivityIvSubPage),
                        localPath
                    )
                }
            }
            checkPath()
        }
    }
}
