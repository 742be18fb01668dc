package com.android.groupsharetrip.util

import android.os.Looper
import com.baidu.trace.LBSTraceClient
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class EaglEyeManagerHelperTest {
    /** A trip ended in the second between the trace's start and its gathering stops the trace: no point is kept after it. */
    @Test
    fun endedBeforeGatheringStopsTheTrace() {
        EaglEyeManagerHelper.init(1L, "car-ended-early", "order-ended-early")
        shadowOf(Looper.getMainLooper()).idle()
        EaglEyeManagerHelper.onDestroyTrajector()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12))
        assertEquals(0, LBSTraceClient.queryHistoryTrack("car-ended-early").total)
    }
}
