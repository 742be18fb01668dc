/*
 * One Robolectric test of the forgotten-password flow, run against AppTest's backend. It enters a
 * phone number and requests a code. It then advances the main looper a full minute so the
 * countdown ends. After entering the code and the new password twice, it signs in with that
 * password to show the backend took it.
 */
package com.android.groupsharetrip.ui.view

import android.widget.EditText
import android.widget.TextView
import com.android.groupsharetrip.AppTest
import com.android.groupsharetrip.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ForgetPwdActivityTest {
    @Before
    fun start() = AppTest.start()

    /** Reset a forgotten password: the SMS code (its countdown in place of the send button until it comes back), then the new password, which the stand-in now takes. */
    @Test
    fun resetPasswordBySmsCode() {
        val activity = Robolectric.buildActivity(ForgetPwdActivity::class.java).setup().get()
        // Local helper that fills an EditText found by id.
        fun type(id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)
        type(R.id.forgetPwdActivityEtPhone, "13900000001")
        activity.findViewById<android.view.View>(R.id.forgetPwdActivityRlSendCode).performClick()
        val send = activity.findViewById<android.view.ViewGroup>(R.id.forgetPwdActivityRlSendCode)
        val countdown = activity.findViewById<TextView>(R.id.forgetPwdActivityTvCode)
        // The first countdown tick reads 59.
        AppTest.waitFor { countdown.text.toString() == "59" }
        assertTrue(countdown.isShown && !send.isShown)
        // idleFor advances Robolectric's main-looper clock by 60 seconds and runs every tick
        // posted within it, so the countdown ends without real waiting.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(60))
        assertTrue(send.isShown && !countdown.isShown)
        // The send button's first child shows the get_code text again.
        assertEquals(activity.getString(R.string.get_code), (send.getChildAt(0) as TextView).text.toString())
        type(R.id.forgetPwdActivityEtCode, "246810")
        type(R.id.forgetPwdActivityEtPwd, "new12345")
        type(R.id.forgetPwdActivityEtSurePwd, "new12345")
        activity.findViewById<android.view.View>(R.id.forgetPwdActivityBtnUpdatePwd).performClick()
        // Success is known only from the expected toast text.
        AppTest.waitFor { ShadowToast.getTextOfLatestToast() == "修改密码成功" }
        assertTrue(activity.isFinishing)
        // The new password signs in, so the reset was stored.
        assertTrue(AppTest.signIn("13900000001", "new12345").access_token.isNotEmpty())
    }
}
