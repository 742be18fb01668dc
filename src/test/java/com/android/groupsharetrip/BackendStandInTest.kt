/*
 * Reads the version dictionary with a plain OkHttpClient and the app's response classes: a
 * successful BaseResponse of CarBrandBean entries, whose first name is itself a JSON string parsed
 * again as a VersionBean.
 */
package com.android.groupsharetrip

import com.android.groupsharetrip.bean.CarBrandBean
import com.android.groupsharetrip.bean.VersionBean
import com.android.groupsharetrip.network.BaseResponse
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The backend stand-in answers the app's own URL over HTTPS from inside Robolectric (hosts file + trust store). */
@RunWith(RobolectricTestRunner::class)
class BackendStandInTest {
    @Test
    fun versionDictionaryComesFromTheStandIn() {
        val request = Request.Builder().url("https://wx.backend.example/api/common/dict/list/android_version_code").build()
        // use closes the response once its body has been read into a string.
        val body = OkHttpClient().newCall(request).execute().use { it.body()!!.string() }
        val response: BaseResponse<List<CarBrandBean>> =
            Gson().fromJson(body, object : TypeToken<BaseResponse<List<CarBrandBean>>>() {}.type)
        assertTrue(response.isSuccess())
        // The !! fails the test when data is null; the parsed version must carry type 0.
        val version = Gson().fromJson(response.data!![0].name, VersionBean::class.java)
        assertEquals(0, version.type)
    }
}
