/*
 * Robolectric tests cover the My tab of MainActivity and the wallet screens it opens. myTab()
 * starts Main straight on that tab and waits for the profile name and the quota balance, so each
 * test begins from a loaded page. Screens are chained by taking each started Intent from the
 * shadow and building the next activity from it. Tokens and state live in SPHelper, which one test
 * overwrites to make the backend refuse the refresh.
 */
package com.android.groupsharetrip.ui.view

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.android.groupsharetrip.AppTest
import com.android.groupsharetrip.R
import com.android.groupsharetrip.util.SPHelper
import com.android.groupsharetrip.widget.dialog.ChooseMonthDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyFragmentTest {
    @Before
    fun start() {
        AppTest.start()
        // Signing in stores the session through SPHelper, where the screens read it. No token is
        // kept in this class.
        AppTest.signIn()
    }

    /** Main on its My tab, once the profile and both balances have arrived. */
    private fun myTab(): MainActivity {
        // The extra "position" set to 3 opens Main on the My tab.
        val main = Robolectric.buildActivity(MainActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("position", 3)).setup().get()
        // The ?. calls are needed because the tab's fragment may not be attached on the first
        // polls.
        AppTest.waitFor { main.findViewById<TextView>(R.id.myFragmentTvUserName)?.text?.toString() == "张三" }
        // The quota balance loads separately from the profile, so both are awaited.
        AppTest.waitFor { main.findViewById<TextView>(R.id.myFragmentTvMyAmount).text.toString() == "700.00" }
        return main
    }

    private fun text(activity: android.app.Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun profileAndBalancesShowAndOpenTheProfile() {
        val main = myTab()
        // The account balance has its own request, and "0.00" is the value this backend gives.
        AppTest.waitFor { text(main, R.id.myFragmentTvMyAccount) == "0.00" }
        main.findViewById<View>(R.id.myFragmentLlUser).performClick()
        val intent = shadowOf(main).nextStartedActivity
        val detail = Robolectric.buildActivity(UserDetailActivity::class.java, intent).setup().get()
        AppTest.waitFor { text(detail, R.id.userDetailActivityUserPhone) == "13900000001" }
        assertEquals("张三", text(detail, R.id.userDetailActivityUserName))
    }

    /** A pull to refresh whose profile request fails (the session has ended) still stops the spinner. */
    @Test
    fun refreshStopsWhenTheProfileFails() {
        val main = myTab()
        // Both tokens are replaced, so the refresh's requests are refused. The wait below relies
        // on the session being cleared then.
        SPHelper.put("accessToken", "ended")
        SPHelper.put("refreshToken", "ended")
        val refresh = main.findViewById<SmartRefreshLayout>(R.id.myFragmentRefresh)
        refresh.autoRefresh()
        AppTest.waitFor { SPHelper.getString("accessToken") == "" } // the refresh's requests were answered 401
        // The test passes only if the layout goes back to RefreshState.None after the failed
        // profile request.
        AppTest.waitFor { refresh.state == RefreshState.None }
    }

    @Test
    fun walletDetailsOfAllMonths() {
        val main = myTab()
        main.findViewById<View>(R.id.myFragmentRlMyWallet).performClick()
        val wallet = Robolectric.buildActivity(MyWalletActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        wallet.findViewById<View>(R.id.myWalletActivityBtnDetails).performClick()
        val details = Robolectric.buildActivity(MyWalletDetailActivity::class.java, shadowOf(wallet).nextStartedActivity).setup().get()
        // This is the settled total for the first month shown. It is awaited before the month is
        // changed, so the later change is seen.
        AppTest.waitFor { text(details, R.id.myWalletDetailActivityTvB) == "已结算 ¥0.00" }
        details.findViewById<View>(R.id.myWalletDetailActivityLlA).performClick()
        // The month dialog is committed on the main looper, so it is run before the fragment is
        // looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val dialog = details.supportFragmentManager.fragments.first { it is ChooseMonthDialog } as ChooseMonthDialog
        dialog.requireView().findViewById<View>(R.id.chooseMonthDialogTvAll).performClick()
        // Picking all months raises the settled total and sets the month label to the "all" text.
        AppTest.waitFor { text(details, R.id.myWalletDetailActivityTvB) == "已结算 ¥42.49" }
        assertEquals("全部", text(details, R.id.myWalletDetailActivityTvA))
    }

    @Test
    fun quotaDetailsShowTheBalance() {
        val main = myTab()
        // The quota row opens MyWalletActivity like the wallet row, and the details screen then
        // shows the remaining quota.
        main.findViewById<View>(R.id.myFragmentRlMyAmount).performClick()
        val wallet = Robolectric.buildActivity(MyWalletActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        wallet.findViewById<View>(R.id.myWalletActivityBtnDetails).performClick()
        val details = Robolectric.buildActivity(MyWalletDetailActivity::class.java, shadowOf(wallet).nextStartedActivity).setup().get()
        AppTest.waitFor { text(details, R.id.myWalletDetailActivityTvD) == "剩余额度 ¥700.00" }
    }
}
