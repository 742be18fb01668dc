/*
 * Robolectric tests of the message list, signed in against AppTest's backend. The first test opens
 * row 0 in MessageDetailsActivity, built from the intent the list recorded. It checks that the
 * details show the same title and that the backend marks the notice read. The second test sets the
 * list's load view to its not-logged-in state and checks that its button starts LoginActivity.
 */
package com.android.groupsharetrip.ui.view

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.groupsharetrip.AppTest
import com.android.groupsharetrip.R
import com.android.groupsharetrip.widget.LoadTipsView
import com.android.groupsharetrip.widget.State
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MessageActivityTest {
    @Before
    fun start() = AppTest.start()

    @Test
    fun listsOpensAndMarksAMessageRead() {
        // Token for the backend read of the notice.
        val token = AppTest.signIn().access_token!!
        val activity = Robolectric.buildActivity(MessageActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.messageActivityList)
        AppTest.waitFor { list.adapter!!.itemCount > 0 }
        val row = list.row(0)
        // Kept so the details screen's title can be compared with it.
        val title = row.findViewById<TextView>(R.id.itemMessagePageTvTitle).text.toString()
        row.performClick()
        // The recorded intent carries the notice id under "Id".
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(MessageDetailsActivity::class.java.name, next.component!!.className)
        val details = Robolectric.buildActivity(MessageDetailsActivity::class.java, next).setup().get()
        AppTest.waitFor { details.findViewById<TextView>(R.id.messageDetailsActivityTvTitle).text.toString() == title }
        // Opening the details marks the notice read on the backend. The check polls until readFlag
        // is true.
        AppTest.waitFor { AppTest.backend("GET", "/api/common/notice/getByCurrentAndId/" + next.getStringExtra("Id"), token = token).contains("\"readFlag\":true") }
        assertTrue(details.findViewById<TextView>(R.id.messageDetailsFragmentTvContent).text.isNotEmpty())
    }

    /** The list's load view, in the not-logged-in state, leads to the login screen from its button. */
    @Test
    fun theLoadViewsLoginButtonOpensLogin() {
        // Called for its sign-in effect; the token is not kept.
        AppTest.signIn()
        val activity = Robolectric.buildActivity(MessageActivity::class.java).setup().get()
        // Waits for the list to load first, so the state set next is set after loading has
        // finished.
        AppTest.waitFor { activity.findViewById<RecyclerView>(R.id.messageActivityList).adapter!!.itemCount > 0 }
        val load = activity.findViewById<LoadTipsView>(R.id.messageActivityLoad)
        load.setState(State.UN_LOGIN)
        load.findViewById<View>(R.id.loadTipsViewLoginBtn).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
