/*
 * Base view model that gives each screen a toast LiveData and a loading-dialog LiveData, builds
 * JSON request bodies and auth headers, and handles expired access tokens. A request callback
 * passes its response code to upDataToken. On 401 the caller is parked in the shared
 * waitingRefresh list while a single refresh request runs. saveToken then writes the new tokens to
 * SPHelper, and refreshFinish releases every parked caller. The head property reads the stored
 * tokens on each access, so requests built after a refresh carry the new token.
 */
package com.android.groupsharetrip.base

import android.app.Application
import androidx.annotation.StringRes
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.android.groupsharetrip.bean.LoginCodeBean
import com.android.groupsharetrip.network.BaseRepository
import com.android.groupsharetrip.network.JsonCallback
import com.android.groupsharetrip.util.SPHelper
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.model.HttpHeaders
import com.lzy.okgo.model.Response
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * 所有ViewModel的基类：toast、loading状态、请求头、请求体和token刷新
 */
open class BaseViewModel<T : BaseRepository>(context: Application) : AndroidViewModel(context) {

    //toast消息，String或者字符串资源id
    val toast = MutableLiveData<Any>()

    //loading弹窗：非null显示（内容为提示文字），null隐藏
    val loadingDialogState = MutableLiveData<String?>()

    /**
     * postValue makes this callable from any thread; if several toasts are posted before the main
     * thread dispatches, LiveData delivers only the last one.
     */
    fun showToast(msg: String) {
        toast.postValue(msg)
    }

    fun showToast(@StringRes resId: Int) {
        toast.postValue(resId)
    }

    /**
     * 在全局协程中执行（请求本身由OkGo异步执行）
     */
    fun globalScopeAsync(block: suspend CoroutineScope.() -> Unit): Job {
        // The coroutine is not tied to the ViewModel and keeps running after it is cleared; the
        // returned Job is the only handle for cancelling it.
        return GlobalScope.launch { block() }
    }

    /**
     * map转成json请求体，null时为空json
     */
    fun getRequestBody(map: Map<String, Any?>?): RequestBody {
        // A null map becomes an empty JSON object "{}".
        val json = Gson().toJson(map ?: HashMap<String, Any?>())
        return RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json)
    }

    /**
     * 检查返回的code：不是401时执行success；401时用refreshToken刷新token，
     * 刷新成功执行success（调用方收到401可重新请求），刷新失败执行failed
     */
    fun upDataToken(code: String, success: () -> Unit, failed: () -> Unit) {
        // Every code other than "401" goes straight to success, error codes included, so callers
        // still inspect the code themselves.
        if (code != "401") {
            success()
            return
        }
        // 同时有多个请求401时只刷新一次，结果通知所有等待的请求
        synchronized(waitingRefresh) {
            // The first 401 adds its pair, sees size 1 and sends the refresh; a second 401
            // arriving meanwhile makes the size 2 and returns to wait for that same refresh.
            waitingRefresh.add(Pair(success, failed))
            if (waitingRefresh.size > 1) return
        }
        val params = HashMap<String, String>()
        params["grant_type"] = "refresh_token"
        params["refresh_token"] = SPHelper.getString("refreshToken")
        // With isSpliceUrl(true), OkGo puts the params in the query string while the body stays
        // "{}".
        OkGo.post<LoginCodeBean>("https://api.grouptrip.example/api/uaa/refreshToken")
            .cacheMode(CacheMode.NO_CACHE)
            .params(params)
            .isSpliceUrl(true)
            .upRequestBody(getRequestBody(null))
            .execute(object : JsonCallback<LoginCodeBean>() {
                override fun onError(response: Response<LoginCodeBean>) {
                    super.onError(response)
                    refreshFinish(false)
                }

                override fun onSuccess(response: Response<LoginCodeBean>?) {
                    val bean = response?.body()
                    // A refresh only counts as successful when the body is present and
                    // access_token is non-empty.
                    if (bean != null && bean.access_token != "") {
                        saveToken(bean)
                        refreshFinish(true)
                    } else {
                        refreshFinish(false)
                    }
                }
            })
    }

    /** 保存登录或刷新得到的token */
    protected fun saveToken(bean: LoginCodeBean) {
        SPHelper.put("accessToken", bean.access_token)
        SPHelper.put("refreshToken", bean.refresh_token)
        SPHelper.put("tokenType", bean.token_type)
    }

    private fun refreshFinish(isRefreshed: Boolean) {
        if (!isRefreshed) {
            // refreshToken也失效了，需要重新登录
            SPHelper.put("accessToken", "")
        }
        // The list is copied and cleared under the lock, but the callbacks run outside it, so a
        // callback that hits 401 again starts a new refresh instead of joining the finished one.
        val waiting = synchronized(waitingRefresh) {
            ArrayList(waitingRefresh).also { waitingRefresh.clear() }
        }
        for (it in waiting) {
            if (isRefreshed) it.first() else it.second()
        }
    }

    companion object {
        /**
         * Lives in the companion, so it is shared by every view model instance: one refresh serves
         * 401s from all screens.
         */
        private val waitingRefresh = ArrayList<Pair<() -> Unit, () -> Unit>>()

        /**
         * 请求头，每次读取当前保存的token
         */
        val head: HttpHeaders
            /**
             * Renames the JVM getter to head() so that it does not clash with the explicit
             * getHead() below, which has the same JVM signature.
             */
            @JvmName("head") get() {
                val headers = HttpHeaders()
                headers.put("Authorization", SPHelper.getString("tokenType") + " " + SPHelper.getString("accessToken"))
                return headers
            }

        fun getHead(): HttpHeaders = head
    }
}
