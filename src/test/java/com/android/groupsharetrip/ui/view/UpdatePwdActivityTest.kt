/*
 * Covers the password screen under Robolectric: changing a password, setting a first one, renewing
 * a revoked access token, and closing the account. submit opens the screen and waits for the
 * password-exists answer. It then fills both new-password fields with the same value and taps
 * confirm. Tests check the results through toasts, stored SPHelper values, and sign-ins or
 * requests made with AppTest.backend.
 */
package com.android.groupsharetrip.ui.view

import android.view.View
import android.widget.EditText
import com.android.groupsharetrip.AppTest
import com.android.groupsharetrip.R
import com.android.groupsharetrip.util.SPHelper
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UpdatePwdActivityTest {
    @Before
    fun start() = AppTest.start()

    private fun submit(old: String?, new: String): UpdatePwdActivity {
        val activity = Robolectric.buildActivity(UpdatePwdActivity::class.java).setup().get()
        val oldRow = activity.findViewById<View>(R.id.updatePwdActivityLlOldPwd)
        // A null old password means the member has none: the wait needs the old-password row
        // hidden in that case and shown otherwise, with existPwdData loaded either way.
        AppTest.waitFor { (oldRow.visibility == View.VISIBLE) == (old != null) && activity.viewModel.existPwdData.value != null }
        old?.let { activity.findViewById<EditText>(R.id.updatePwdActivityEtOldPwd).setText(it) }
        activity.findViewById<EditText>(R.id.updatePwdActivityEtNewPwd).setText(new)
        // The confirm field gets the same value, so the two entries always match.
        activity.findViewById<EditText>(R.id.updatePwdActivityEtSurePwd).setText(new)
        activity.findViewById<View>(R.id.updatePwdActivityBtnSure).performClick()
        return activity
    }

    /** Change the password from My (old one asked), and set a first one, ending in a symbol, for a member who has none (no old one asked). */
    @Test
    fun changeAndSetPassword() {
        AppTest.signIn()
        val changed = submit("abc12345", "new12345")
        AppTest.waitFor { ShadowToast.getTextOfLatestToast() == "修改密码成功" }
        assertTrue(changed.isFinishing)
        // Signing in with the new password yields a token, so the change reached the backend.
        assertTrue(AppTest.signIn("13900000001", "new12345").access_token.isNotEmpty())

        // An SMS code request and then an SMS login for a second account; storing its token in
        // SPHelper makes the screen act for that member, who has no password.
        AppTest.backend("POST", "/api/uaa/member/sms/13900000002")
        val bean = com.google.gson.Gson().fromJson(AppTest.backend("POST", "/api/uaa/login?grant_type=password&user_type=member&username=13900000002&password=246810&auth_type=sms_code"), com.android.groupsharetrip.bean.LoginCodeBean::class.java)
        SPHelper.put("accessToken", bean.access_token)
        submit(null, "first123!")
        AppTest.waitFor { ShadowToast.getTextOfLatestToast() == "设置密码成功" }
        assertTrue(AppTest.signIn("13900000002", "first123!").access_token.isNotEmpty())
    }

    /** A revoked access token gets the code the app takes as expired, and the app renews it with its refresh token. */
    @Test
    fun revokedTokenIsRenewed() {
        AppTest.signIn()
        SPHelper.put("accessToken", "revoked")
        Robolectric.buildActivity(UpdatePwdActivity::class.java).setup()
        // Building the screen sends a request with the revoked token, and the wait ends once the
        // app has stored a renewed one.
        AppTest.waitFor { SPHelper.getString("accessToken") != "revoked" }
        // The backend accepts the renewed token on the password-exists request.
        assertTrue(AppTest.backend("GET", "/api/platform/member/pwdExistFlag", null, SPHelper.getString("accessToken")).contains("\"data\":true"))
    }

    /** Close the account with an SMS code: the member is gone from the stand-in and the login screen opens. */
    @Test
    fun closeAccount() {
        AppTest.signIn()
        val activity = Robolectric.buildActivity(UpdatePwdActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.updatePwdActivityEtPhone).setText("13900000001")
        activity.findViewById<View>(R.id.updatePwdActivityTvSendCode).performClick()
        // The code is typed only after the send request has succeeded.
        AppTest.waitFor { activity.viewModel.getSmsVerificationCodeData.value?.isSuccess() == true }
        activity.findViewById<EditText>(R.id.updatePwdActivityEtCode).setText("246810")
        activity.findViewById<View>(R.id.updatePwdActivityBtnCancelAccount).performClick()
        AppTest.waitFor { org.robolectric.Shadows.shadowOf(activity).peekNextStartedActivity() != null }
        // Closing the account opens LoginActivity and clears the stored access token.
        assertTrue(org.robolectric.Shadows.shadowOf(activity).nextStartedActivity.component!!.className.endsWith("LoginActivity"))
        assertTrue(SPHelper.getString("accessToken").isEmpty())
        // A password login for the closed account gets no access token back.
        assertTrue(!AppTest.backend("POST", "/api/uaa/login?grant_type=password&user_type=member&username=13900000001&password=abc12345&auth_type=username_password").contains("access_token"))
    }
}
