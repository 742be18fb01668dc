/*
 * Robolectric tests drive the bank-card screens against the backend that AppTest serves: listing
 * and deleting cards, picking one for a caller, and adding a card or a pay account through
 * AddPayWayActivity. Each test gets a fresh app and a signed-in token in the @Before method, and
 * that token is reused to read the card list straight from the backend. The test acts through the
 * UI and then checks the stored data. The two top-level helpers are internal, so the other tests
 * in this package use them too.
 */
package com.android.groupsharetrip.ui.view

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.android.groupsharetrip.AppTest
import com.android.groupsharetrip.R
import com.android.groupsharetrip.widget.dialog.TextHintDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The row at [position] of a list once it is laid out. */
internal fun RecyclerView.row(position: Int): View {
    // findViewHolderForAdapterPosition only finds rows that are laid out, so the list is measured
    // and laid out at a fixed 1080x4000 first. A list that has never been drawn under Robolectric
    // would otherwise have no rows.
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 4000)
    // The !! throws when [position] is past the rows that fit in 4000 pixels or past the adapter's
    // count.
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/** Presses the sure button of the hint dialog that [activity] shows. */
internal fun sureOnHint(activity: androidx.fragment.app.FragmentActivity) {
    // The dialog is added to the fragment manager after a backend answer, so the test waits for it
    // to be attached before looking it up.
    AppTest.waitFor { activity.supportFragmentManager.fragments.any { it is TextHintDialog } }
    val dialog = activity.supportFragmentManager.fragments.first { it is TextHintDialog } as TextHintDialog
    dialog.requireView().findViewById<View>(R.id.textHintDialogTvSure).performClick()
}

@RunWith(RobolectricTestRunner::class)
class MyBankCardActivityTest {
    /**
     * Set again before each test, because AppTest.start is called first and signIn's token is used
     * by cards().
     */
    private lateinit var token: String

    @Before
    fun start() {
        AppTest.start()
        token = AppTest.signIn().access_token!!
    }

    /**
     * The raw response body of the current user's card list. The tests search this string for
     * account or bank text rather than parsing it.
     */
    private fun cards() = AppTest.backend("GET", "/api/platform/memberBankCard/getCurrentUserList", token = token)

    @Test
    fun listsAndDeletesACard() {
        // Card 1 takes a contract's pay: a second card is the one free to delete.
        AppTest.backend("POST", "/api/platform/memberBankCard/save", "{\"account\":\"6217001234567890122\",\"name\":\"中国建设银行\"}", token)
        // The screen opens with an empty Intent, so it is not in picker mode, and a row tap offers
        // deletion.
        val activity = Robolectric.buildActivity(MyBankCardActivity::class.java, Intent()).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.myBankCardActivityList)
        // Two rows: the card the user already has and the one saved just above.
        AppTest.waitFor { list.adapter!!.itemCount == 2 }
        // Row 1 is the card saved by this test, and the confirm dialog must be answered before the
        // delete request is sent.
        list.row(1).findViewById<View>(R.id.bankCardRecycleViewAdapterLl).performClick()
        sureOnHint(activity)
        AppTest.waitFor { list.adapter!!.itemCount == 1 }
        // The deletion is checked on the backend, not only by the shorter list.
        assertFalse(cards().contains("6217001234567890122"))
    }

    @Test
    fun asPickerReturnsTheTappedCard() {
        // With the extra "type" set to 1, a row tap answers the caller with the card instead of
        // asking to delete it. The controller is kept so the shadow can read the result.
        val controller = Robolectric.buildActivity(MyBankCardActivity::class.java, Intent().putExtra("type", 1)).setup()
        val list = controller.get().findViewById<RecyclerView>(R.id.myBankCardActivityList)
        AppTest.waitFor { list.adapter!!.itemCount == 1 }
        list.row(0).findViewById<View>(R.id.bankCardRecycleViewAdapterRl).performClick()
        // The picked card's id comes back as a String extra named "Id". The only card the user has
        // is "1".
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).resultCode)
        assertEquals("1", shadowOf(controller.get()).resultIntent.getStringExtra("Id"))
    }

    @Test
    fun addsABankCardByItsNumberAfterAPhotoNotRead() {
        val add = Robolectric.buildActivity(AddPayWayActivity::class.java).setup().get()
        add.findViewById<View>(R.id.addPayWayActivityBtnNext).performClick()
        // AddPayWayActivity starts the next screen with startActivity, so its Intent is taken from
        // the shadow and passed on to build that screen.
        val next = shadowOf(add).nextStartedActivity
        assertEquals(ChooseBankCardActivity::class.java.name, next.component!!.className)
        val choose = Robolectric.buildActivity(ChooseBankCardActivity::class.java, next).setup().get()
        // A card photo that the stand-in can't read: its message, then the number typed by hand.
        choose.findViewById<View>(R.id.chooseBankCardActivityIvScan).performClick()
        // The scan tap registers PictureSelectionConfig.listener. Calling it directly acts as if a
        // photo was picked, here a four-byte file written to the cache so the path exists.
        com.luck.picture.lib.config.PictureSelectionConfig.listener.onResult(listOf(com.luck.picture.lib.entity.LocalMedia().apply {
            path = java.io.File(choose.cacheDir, "card.jpg").apply { writeBytes(byteArrayOf(-1, -40, -1, -39)) }.path }))
        AppTest.waitFor { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == "未能识别银行卡，请手动输入卡号" }
        // The number is typed with spaces. The later check looks for the bank name the backend
        // stored, not for this text.
        choose.findViewById<EditText>(R.id.chooseBankCardActivityEtNum).setText("6217 0012 3456 7890 122")
        choose.findViewById<View>(R.id.chooseBankCardActivityBtnNext).performClick()
        // The screen finishes only after the save succeeds, so waiting on isFinishing orders the
        // backend check after it.
        AppTest.waitFor { choose.isFinishing }
        assertTrue(cards().contains("\"bankName\":\"中国建设银行\""))
    }

    @Test
    fun bindsAnAlipayAccount() {
        val add = Robolectric.buildActivity(AddPayWayActivity::class.java).setup().get()
        val ways = add.findViewById<RecyclerView>(R.id.addPayWayActivityList)
        // Row 1 of the pay-way list is chosen before Next, which makes Next open
        // BindPayWayActivity rather than the card screen.
        ways.row(1).findViewById<View>(R.id.payWayAdapterCtlItem).performClick()
        add.findViewById<View>(R.id.addPayWayActivityBtnNext).performClick()
        val next = shadowOf(add).nextStartedActivity
        val bind = Robolectric.buildActivity(BindPayWayActivity::class.java, next).setup().get()
        bind.findViewById<EditText>(R.id.bindPayWayActivityEtAccount).setText("pay@example.com")
        bind.findViewById<View>(R.id.bindPayWayActivityBtnNext).performClick()
        AppTest.waitFor { bind.isFinishing }
        // The exact JSON fragment also pins the field order and the name that the backend stores
        // for this pay way.
        assertTrue(cards().contains("\"account\":\"pay@example.com\",\"bankAccount\":\"pay@example.com\",\"name\":\"支付宝\""))
    }

    @Test
    fun aWrongCardNumberIsRefusedAndNothingSaved() {
        // This number differs from the accepted one only in its last digit.
        val choose = Robolectric.buildActivity(ChooseBankCardActivity::class.java, Intent().putExtra("type", 1)).setup().get()
        choose.findViewById<EditText>(R.id.chooseBankCardActivityEtNum).setText("6217001234567890123")
        choose.findViewById<View>(R.id.chooseBankCardActivityBtnNext).performClick()
        // A toast is the sign that the number was refused. The screen must stay open and nothing
        // must reach the backend.
        AppTest.waitFor { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null }
        assertFalse(choose.isFinishing)
        assertFalse(cards().contains("6217001234567890123"))
    }
}
