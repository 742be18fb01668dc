package com.android.groupsharetrip.ui.view

import android.widget.EditText
import android.widget.TextView
import com.android.groupsharetrip.AppTest
import com.android.groupsharetrip.R
import com.android.groupsharetrip.util.ActivityManagers
import com.android.groupsharetrip.util.SPHelper
import com.android.groupsharetrip.widget.dialog.TextHintDialog
import com.android.groupsharetrip.wxapi.WXEntryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private val activity by lazy { Robolectric.buildActivity(LoginActivity::class.java).setup().get() }

    @Before
    fun start() {
        ActivityManagers.activityStack.clear() // the screens of earlier tests (the stack outlives them)
        AppTest.start()
    }

    private fun type(id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)
    private fun click(id: Int) = activity.findViewById<android.view.View>(id).performClick()
    private fun toast(text: String) = AppTest.waitFor { ShadowToast.getTextOfLatestToast() == text }
    private fun opensMain() = AppTest.waitFor { shadowOf(activity).nextStartedActivity?.component?.className == MainActivity::class.java.name }

    /** Login by SMS code: the code is sent, the countdown runs, the login (enabled once the policy is ticked) stores the tokens and the alias flag and opens Main. */
    @Test
    fun smsCodeLoginOpensMain() {
        assertTrue(activity.findViewById<EditText>(R.id.accountLoginFragmentEtAccount).background != null) // the edit-text style's own
        type(R.id.accountLoginFragmentEtAccount, "13900000001")
        click(R.id.accountLoginFragmentTvCode)
        val code = activity.findViewById<TextView>(R.id.accountLoginFragmentTvCode)
        AppTest.waitFor { code.text.toString() == "59" }
        type(R.id.accountLoginFragmentEtCode, "246810")
        assertFalse(activity.findViewById<android.view.View>(R.id.accountLoginFragmentBtnLogin).isEnabled)
        click(R.id.accountLoginFragmentRlPolicy)
        assertTrue(activity.findViewById<android.view.View>(R.id.accountLoginFragmentBtnLogin).isEnabled)
        click(R.id.accountLoginFragmentBtnLogin)
        opensMain()
        assertTrue(SPHelper.getString("accessToken").isNotEmpty())
        assertEquals("13900000001", SPHelper.getString("userPhone"))
        assertTrue(SPHelper.getBoolean("JPushAliasBanding"))
    }

    /** Login by password: a wrong one shows the server's message, the right one opens Main; an empty phone shows the code's own check. */
    @Test
    fun passwordLoginAndItsErrors() {
        click(R.id.loginActivityTvAccountBtn)
        click(R.id.accountLoginFragmentRlPolicy)
        click(R.id.accountLoginFragmentBtnLogin)
        toast(activity.getString(R.string.please_input_phone))
        type(R.id.accountLoginFragmentEtAccount, "13900000001")
        type(R.id.accountLoginFragmentEtPwd, "wrong123")
        click(R.id.accountLoginFragmentBtnLogin)
        toast("账号或密码错误")
        type(R.id.accountLoginFragmentEtPwd, "abc12345")
        click(R.id.accountLoginFragmentBtnLogin)
        opensMain()
    }

    /** WeChat login of an unbound WeChat offers to bind; the next account login binds it, and WeChat then logs in. */
    @Test
    fun weChatLoginBindsOnAccountLogin() {
        click(R.id.accountLoginFragmentIvWechatLogin)
        val answer = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        Robolectric.buildActivity(WXEntryActivity::class.java, answer).setup()
        toast("该微信未绑定账号，请先登录账号绑定")
        val button = activity.findViewById<TextView>(R.id.accountLoginFragmentBtnLogin)
        assertEquals("绑定微信", button.text.toString())
        click(R.id.loginActivityTvAccountBtn)
        click(R.id.accountLoginFragmentRlPolicy)
        type(R.id.accountLoginFragmentEtAccount, "13900000001")
        type(R.id.accountLoginFragmentEtPwd, "abc12345")
        click(R.id.accountLoginFragmentBtnLogin)
        opensMain()
        val code = answer.getStringExtra("_wxapi_sendauth_resp_token")
        assertTrue(AppTest.backend("POST", "/api/uaa/login?grant_type=password&user_type=user&code=$code&auth_type=wx_open_platform").contains("access_token"))
    }

    /** The user cancels in WeChat: the blank WeChat answer screen closes, and login stays as it was. */
    @Test
    fun weChatCancelClosesItsAnswerScreen() {
        click(R.id.accountLoginFragmentIvWechatLogin)
        val answer = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.putExtra("_wxapi_baseresp_errcode", -2)
        assertTrue(Robolectric.buildActivity(WXEntryActivity::class.java, answer).setup().get().isFinishing)
    }

    /** Log out from My: the token is revoked on the stand-in, cleared in the app, and the login screen opens. */
    @Test
    fun logOutFromMy() {
        val token = AppTest.signIn().access_token
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        SPHelper.put("userCheckInvalid", "false")
        main.findViewById<android.view.View>(R.id.mainActivityRlMy).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val my = main.supportFragmentManager.fragments.first { it is MyFragment } as MyFragment
        my.requireView().findViewById<android.view.View>(R.id.myFragmentBtnLgOut).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val dialog = my.childFragmentManager.fragments.first { it is TextHintDialog } as TextHintDialog
        dialog.requireView().findViewById<android.view.View>(R.id.textHintDialogTvSure).performClick()
        AppTest.waitFor { shadowOf(main).nextStartedActivity?.component?.className == LoginActivity::class.java.name }
        assertEquals("", SPHelper.getString("accessToken"))
        assertTrue(AppTest.backend("GET", "/api/platform/member/getCurrentUser", null, token).contains("\"401\""))
    }
}
