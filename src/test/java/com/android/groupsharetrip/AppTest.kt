package com.android.groupsharetrip

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import com.android.groupsharetrip.bean.LoginCodeBean
import com.android.groupsharetrip.util.ActivityManagers
import com.android.groupsharetrip.util.SPHelper
import com.google.gson.Gson
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration

/** What the app's tests share: waiting for the app's answers, and the backend stand-in's state. */
object AppTest {
    /** Runs the main looper (and its clock) until [done] holds: the app's requests answer on it from OkHttp's threads. */
    fun waitFor(timeoutMillis: Long = 15_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    /** Calls the backend stand-in directly (through one of the app's host names). */
    fun backend(method: String, path: String, json: String? = null, token: String? = null): String {
        val body = json?.let { RequestBody.create(MediaType.parse("application/json"), it) }
        val request = Request.Builder().url("https://api.grouptrip.example$path")
            .method(method, body ?: if (method == "GET" || method == "DELETE") null else RequestBody.create(null, ByteArray(0)))
            .apply { token?.let { header("Authorization", "Bearer $it") } }
            .build()
        return OkHttpClient().newCall(request).execute().use { it.body()!!.string() }
    }

    /** Each test starts online (Robolectric's network lacks the internet capability that the app checks), with the stand-in's data back to its seed. */
    fun start() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        backend("POST", "/stub/reset", "{}")
        ActivityManagers.activityStack.clear() // a static list: activities of earlier tests in this JVM stay in it
        com.blankj.utilcode.util.Utils.init(RuntimeEnvironment.getApplication()) // so is UtilCode's application (its paths)
        androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true } // and the file provider's folders
            .let { (it.get(null) as HashMap<*, *>).clear() }
    }

    /** A signed-in member, stored as the app's login stores it (the login job itself has its own test). */
    fun signIn(phone: String = "13900000001", password: String = "abc12345"): LoginCodeBean {
        val answer = backend("POST", "/api/uaa/login?grant_type=password&user_type=member&username=$phone&password=$password&auth_type=username_password")
        val bean = Gson().fromJson(answer, LoginCodeBean::class.java)
        SPHelper.put("accessToken", bean.access_token)
        SPHelper.put("refreshToken", bean.refresh_token)
        SPHelper.put("tokenType", bean.token_type)
        SPHelper.put("userLoginPhone", phone)
        SPHelper.put("userPhone", phone)
        return bean
    }
}
