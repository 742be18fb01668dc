package com.android.groupsharetrip.network

import com.lzy.okgo.model.Response
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.net.ConnectException

@RunWith(RobolectricTestRunner::class)
class JsonCallbackTest {
    /** A request that reaches no server (no response at all) tells the user so. */
    @Test
    fun networkFailureIsShown() {
        object : JsonCallback<BaseResponse<String>>() {}.onError(Response.error(false, null, null, ConnectException()))
        assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast())
    }
}
