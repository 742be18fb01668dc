/*
 * Checks how the push receiver answers a tapped notification and an alias deletion. tap hands
 * onNotifyMessageOpened a notification whose extras JSON carries a pushType and returns the class
 * name of the activity it started; order_approval and common lead to different screens.
 */
package com.android.groupsharetrip.service

import android.os.Looper
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.NotificationMessage
import com.android.groupsharetrip.service.jpush.PushMessageReceiver
import com.android.groupsharetrip.ui.view.MessageActivity
import com.android.groupsharetrip.ui.view.MyAuditActivity
import com.android.groupsharetrip.util.SPHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushMessageReceiverTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun tap(extras: String): String {
        PushMessageReceiver().onNotifyMessageOpened(app, NotificationMessage().apply { notificationTitle = "t"; notificationExtras = extras })
        // nextStartedActivity removes the intent it returns, so the second tap reads its own
        // start; !! fails the test when nothing was started.
        return shadowOf(app).nextStartedActivity.component!!.className
    }

    @Test
    fun aTappedNotificationOpensItsScreen() {
        assertEquals(MyAuditActivity::class.java.name, tap("{\"pushType\":\"order_approval\"}"))
        assertEquals(MessageActivity::class.java.name, tap("{\"pushType\":\"common\"}"))
    }

    @Test
    fun aDeletedAliasIsRecordedUnbound() {
        SPHelper.put("JPushAliasBanding", true)
        JPushInterface.deleteAlias(app, 4178)
        // Idling runs what the deletion posted to the main looper before the stored flag is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(SPHelper.getBoolean("JPushAliasBanding"))
    }
}
