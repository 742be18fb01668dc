package com.android.groupsharetrip.ui.view

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.groupsharetrip.AppTest
import com.android.groupsharetrip.R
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
        val token = AppTest.signIn().access_token!!
        val activity = Robolectric.buildActivity(MessageActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.messageActivityList)
        AppTest.waitFor { list.adapter!!.itemCount > 0 }
        val row = list.row(0)
        val title = row.findViewById<TextView>(R.id.itemMessagePageTvTitle).text.toString()
        row.performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(MessageDetailsActivity::class.java.name, next.component!!.className)
        val details = Robolectric.buildActivity(MessageDetailsActivity::class.java, next).setup().get()
        AppTest.waitFor { details.findViewById<TextView>(R.id.messageDetailsActivityTvTitle).text.toString() == title }
        AppTest.waitFor { AppTest.backend("GET", "/api/common/notice/getByCurrentAndId/" + next.getStringExtra("Id"), token = token).contains("\"readFlag\":true") }
        assertTrue(details.findViewById<TextView>(R.id.messageDetailsFragmentTvContent).text.isNotEmpty())
    }
}
