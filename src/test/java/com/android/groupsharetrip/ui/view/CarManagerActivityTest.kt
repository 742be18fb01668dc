/*
 * Robolectric tests of the member's car screens, run against the backend that AppTest starts. Each
 * test signs in first and keeps the token, so it can query the backend directly and check what the
 * screens saved. listed() opens CarManagerActivity with its two cars. Tests then walk from that
 * list through UploadAuthenticationDataNextActivity to AddCarActivity, building each next screen
 * by hand from the intent the previous one recorded. pickBrandAndType links AddCarActivity with
 * ChoosePinYinDataActivity by building the picker, clicking a row and handing its result back.
 * Loads are asynchronous, so checks wait through AppTest.waitFor.
 */
package com.android.groupsharetrip.ui.view

import android.Manifest
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.android.groupsharetrip.AppTest
import com.android.groupsharetrip.R
import com.android.groupsharetrip.bean.AllBusBean
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CarManagerActivityTest {
    /**
     * Bearer token for the direct AppTest.backend queries. Set in start(), so reading it before
     * then throws.
     */
    private lateinit var token: String

    @Before
    fun start() {
        AppTest.start()
        // If the sign-in answer carries no token, the !! throws here and every test in the class
        // fails before it starts.
        token = AppTest.signIn().access_token!!
    }

    /** The member's cars, newest first: 3002 (rejected), 3001. */
    private fun listed(): Pair<CarManagerActivity, RecyclerView> {
        // setup() runs create, start and resume, which is what starts the list request.
        val activity = Robolectric.buildActivity(CarManagerActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.carManagerActivityList)
        // Callers index row 0, which only refers to the rejected car once both rows have arrived.
        AppTest.waitFor { list.adapter!!.itemCount == 2 }
        return activity to list
    }

    /** Brand, then type, picked A to Z in AddCarActivity. */
    private fun pickBrandAndType(add: AddCarActivity) {
        // Each pair is the layout that opens the picker and the id the picked row must return. The
        // order of this list is the order of the picks.
        for ((view, id) in listOf(R.id.addCarActivityRlChooseCarBrand to "9201", R.id.addCarActivityRlChooseCarType to "9211")) {
            add.findViewById<View>(view).performClick()
            // The intent AddCarActivity started for its result. The picker is built from it, and
            // the result is delivered against it.
            var picker: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
            // Only an intent started for a result and aimed at ChoosePinYinDataActivity ends the
            // wait. Polling consumes each queued intent, so any other one seen here is dropped.
            AppTest.waitFor { shadowOf(add).nextStartedActivityForResult?.takeIf { it.intent.component!!.className == ChoosePinYinDataActivity::class.java.name }?.also { picker = it } != null }
            // Built from the same intent, so the picker gets whatever extras AddCarActivity put on
            // it.
            val choose = Robolectric.buildActivity(ChoosePinYinDataActivity::class.java, picker!!.intent).setup().get()
            val rows = choose.findViewById<RecyclerView>(R.id.choosePinYinDataActivityRecyclerView)
            AppTest.waitFor { rows.adapter!!.itemCount > 0 }
            // The row text to match follows the expected id: 9201 looks for the brand name, and
            // anything else looks for the type name.
            val name = if (id == "9201") "大众" else "帕萨特"
            (0 until rows.adapter!!.itemCount).map { rows.row(it) }
                .first { it.findViewById<android.widget.TextView>(R.id.choosePinYinRecycleViewAdapterTvName).text.toString() == name }
                .findViewById<View>(R.id.choosePinYinRecycleViewAdapterLlName).performClick()
            // The picker's result intent carries the chosen row's id under "Id". It is checked
            // before being handed back.
            assertEquals(id, shadowOf(choose).resultIntent.getStringExtra("Id"))
            // This delivers the result to AddCarActivity's onActivityResult as if the picker had
            // finished with RESULT_OK.
            shadowOf(add).receiveResult(picker!!.intent, android.app.Activity.RESULT_OK, shadowOf(choose).resultIntent)
        }
    }

    @Test
    fun deletesACar() {
        val (activity, list) = listed()
        // Row 0 is car 3002. Clicking its layout asks for confirmation, which sureOnHint accepts.
        list.row(0).findViewById<View>(R.id.carManagerRecycleViewAdapterLl).performClick()
        sureOnHint(activity)
        // The list drops to one row once the delete answer arrives.
        AppTest.waitFor { list.adapter!!.itemCount == 1 }
        // The backend's list for this member must no longer contain car 3002.
        assertFalse(AppTest.backend("GET", "/api/platform/memberCar/getCurrentUserList", token = token).contains("\"id\":\"3002\""))
    }

    @Test
    fun resubmitsARejectedCarWithItsPictures() {
        val (activity, list) = listed()
        // The rejected car's other action, once confirmed, starts the upload screen instead of
        // deleting.
        list.row(0).findViewById<View>(R.id.carManagerRecycleViewAdapterLlA).performClick()
        sureOnHint(activity)
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(UploadAuthenticationDataNextActivity::class.java.name, next.component!!.className)
        // Built from the recorded intent, so the rejected car's data comes with it.
        val upload = Robolectric.buildActivity(UploadAuthenticationDataNextActivity::class.java, next).setup().get()
        // With the car's pictures already in place, Next leads straight on to AddCarActivity.
        upload.findViewById<View>(R.id.uploadAuthenticationDataNextActivityBtnNext).performClick()
        val add = Robolectric.buildActivity(AddCarActivity::class.java, shadowOf(upload).nextStartedActivity).setup().get()
        pickBrandAndType(add)
        add.findViewById<View>(R.id.addCarActivityRlChooseBtnSure).performClick()
        // Polls until the saved car holds type id 9211 together with its type name, which shows
        // the resubmission reached the backend.
        AppTest.waitFor { AppTest.backend("GET", "/api/platform/memberCar/getCurrentUserList", token = token).contains("\"vehicleTypeId\":\"9211\",\"vehicleType\":\"帕萨特\"") }
    }

    /** A rejected car's picture deleted and replaced by one whose upload fails: the old picture's location is not handed on. */
    @Test
    fun replacedPictureWhoseUploadFailsHandsOnNoOldLocation() {
        val (activity, list) = listed()
        list.row(0).findViewById<View>(R.id.carManagerRecycleViewAdapterLlA).performClick()
        sureOnHint(activity)
        val upload = Robolectric.buildActivity(UploadAuthenticationDataNextActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        // Deleting the car picture empties that slot before a new pick.
        upload.findViewById<View>(R.id.uploadAuthenticationDataNextActivityIvCarPictureDelete).performClick()
        Thread.sleep(900) // the picker ignores a second call within 800 ms of its clock
        upload.findViewById<View>(R.id.uploadAuthenticationDataNextActivityRlCarPicture).performClick()
        // The backend rejects this zero-byte file, so its upload fails.
        val empty = File(upload.cacheDir, "empty.jpg").apply { writeBytes(ByteArray(0)) } // the stand-in refuses an empty upload
        // Hands the pick to the picker library's registered listener directly, as the library does
        // on a selection.
        PictureSelectionConfig.listener.onResult(listOf(LocalMedia().apply { path = empty.path }))
        upload.findViewById<View>(R.id.uploadAuthenticationDataNextActivityBtnNext).performClick()
        // peek leaves the intent queued, so this check does not consume it.
        AppTest.waitFor { shadowOf(upload).peekNextStartedActivity()?.component?.className == AddCarActivity::class.java.name }
        // The sticky CarPicture event that AddCarActivity reads must carry an empty path.
        assertEquals("", EventBus.getDefault().getStickyEvent(AllBusBean.CarPicture::class.java).carPicturePath)
        // Runs the main-looper work still posted, such as the dialog's dismissal, before the
        // fragment list is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertFalse(upload.supportFragmentManager.fragments.any { it is com.android.groupsharetrip.widget.dialog.QMUILoadingViewDialog && it.isAdded }) // the upload's loading has ended
    }

    /** The brand picker, destroyed without finish (a rotation), leaves the event bus. */
    @Test
    fun pickerDestroyedWithoutFinishLeavesTheEventBus() {
        // pause, stop and destroy without finish(), as a configuration change does.
        val picker = Robolectric.buildActivity(ChoosePinYinDataActivity::class.java).setup().pause().stop().destroy()
        // The picker must have unregistered from the default bus in its own teardown.
        assertFalse(EventBus.getDefault().isRegistered(picker.get()))
    }

    /** A new car from the Cars screen: three photos picked, the car photo uploaded (nothing recognised), brand and type picked, saved with its photos. */
    @Test
    fun addsACarWithItsPhotos() {
        // Granted up front so the photo picker is not held back by permission requests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        val (activity, _) = listed()
        activity.findViewById<View>(R.id.carManagerActivityBtn).performClick()
        val upload = Robolectric.buildActivity(UploadAuthenticationDataNextActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        assertFalse(upload.findViewById<View>(R.id.uploadAuthenticationDataNextActivityBtnNext).isEnabled) // a new car: no photo yet
        // A small file that is not empty, so the upload is not refused as an empty one.
        val photo = File(upload.cacheDir, "car.jpg").apply { writeBytes(byteArrayOf(-1, -40, -1, -39)) }
        // The three slots are filled in this order, each with the same file.
        for (slot in listOf(R.id.uploadAuthenticationDataNextActivityRlFrontPage, R.id.uploadAuthenticationDataNextActivityRlSubPage, R.id.uploadAuthenticationDataNextActivityRlCarPicture)) {
            Thread.sleep(900) // the picker ignores a second call within 800 ms of its clock
            upload.findViewById<View>(slot).performClick()
            // Delivers the pick for the slot just clicked.
            PictureSelectionConfig.listener.onResult(listOf(LocalMedia().apply { path = photo.path }))
            shadowOf(upload).nextStartedActivity // the picker's own screen
        }
        // With all three photos set, Next uploads and then opens AddCarActivity.
        upload.findViewById<View>(R.id.uploadAuthenticationDataNextActivityBtnNext).performClick()
        AppTest.waitFor { shadowOf(upload).peekNextStartedActivity()?.component?.className == AddCarActivity::class.java.name }
        val add = Robolectric.buildActivity(AddCarActivity::class.java, shadowOf(upload).nextStartedActivity).setup().get()
        pickBrandAndType(add)
        add.findViewById<View>(R.id.addCarActivityRlChooseBtnSure).performClick()
        // Filled inside the wait with the first listed car whose id is neither of the two seeded
        // ones, 3001 and 3002.
        lateinit var car: com.google.gson.JsonObject
        AppTest.waitFor {
            // Parses the list answer and reads its "data" array of car objects.
            com.google.gson.JsonParser.parseString(AppTest.backend("GET", "/api/platform/memberCar/getCurrentUserList", token = token)).asJsonObject["data"]
                .asJsonArray.map { it.asJsonObject }.firstOrNull { it["id"].asString !in listOf("3001", "3002") }?.also { car = it } != null
        }
        // Saving finishes both the add screen and the upload screen.
        AppTest.waitFor { add.isFinishing && upload.isFinishing }
        assertEquals("帕萨特", car["vehicleType"].asString)
        // toString() gives a JSON element's text, so string and array fields are tested alike.
        // Each of the three must hold a "/", meaning an uploaded location rather than an empty
        // value.
        assertEquals(listOf(true, true, true), listOf("drivingLicense", "drivingLicenseAuxiliaryPage", "imageUrls").map { car[it].toString().contains("/") })
    }
}
