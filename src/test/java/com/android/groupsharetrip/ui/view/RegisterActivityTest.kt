/*
 * One Robolectric test walks through registration against the backend. It picks a company from a
 * popup fed by a name search, sends an SMS code and follows its countdown on the looper clock,
 * then submits and lands in Main with a stored session.
 */
package com.android.groupsharetrip.ui.view

import android.widget.EditText
import android.widget.ListPopupWindow
import android.widget.TextView
import com.android.groupsharetrip.AppTest
import com.android.groupsharetrip.R
import com.android.groupsharetrip.util.SPHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RegisterActivityTest {
    @Before
    fun start() = AppTest.start()

    /** Register: the company found by name is picked, the SMS code sent (its countdown in place of the send button until it comes back), and the submit logs the new member in to Main. */
    @Test
    fun registerLogsInToMain() {
        val activity = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        fun type(id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)
        type(R.id.registerActivityEtCompany, "示例科技")
        // The popup is a private field read by reflection, so renaming the field breaks this line.
        val popup = activity.javaClass.getDeclaredField("companyListPopup").apply { isAccessible = true }.get(activity) as ListPopupWindow
        // The popup shows only after the company search answers, and item 0 is the company found.
        AppTest.waitFor { popup.isShowing }
        popup.performItemClick(0)
        type(R.id.registerActivityEtAccount, "13900000009")
        activity.findViewById<android.view.View>(R.id.registerActivityRlSendCode).performClick()
        val send = activity.findViewById<android.view.ViewGroup>(R.id.registerActivityRlSendCode)
        val countdown = activity.findViewById<TextView>(R.id.registerActivityTvCode)
        // The countdown starts at 59 once the code is sent, and the send button is hidden while it
        // runs.
        AppTest.waitFor { countdown.text.toString() == "59" }
        assertTrue(countdown.isShown && !send.isShown)
        // Sixty seconds of main-looper time run the countdown out, after which the send button is
        // back with its original text.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(60))
        assertTrue(send.isShown && !countdown.isShown)
        assertEquals(activity.getString(R.string.get_code), (send.getChildAt(0) as TextView).text.toString())
        type(R.id.registerActivityEtCode, "246810")
        type(R.id.registerActivityEtPwd, "abc12345")
        type(R.id.registerActivityEtPwdSure, "abc12345")
        activity.findViewById<android.view.View>(R.id.registerActivityBtnRegisterLogin).performClick()
        // The screen opens Main only after registering and signing in. The toast and the stored
        // access token are checked after that.
        AppTest.waitFor { shadowOf(activity).nextStartedActivity?.component?.className == MainActivity::class.java.name }
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast())
        assertTrue(SPHelper.getString("accessToken").isNotEmpty())
    }
}
