/*
 * Base for repositories: request runs a suspending call on the IO dispatcher and returns its
 * result to the caller's coroutine.
 */
package com.android.groupsharetrip.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

open class BaseRepository() {
    /**
     * 执行网络请求
     */
    suspend fun <T> request(call: suspend () -> T): T {
        return withContext(Dispatchers.IO) {
            call.invoke()
        }
    }

    private val uploadCache: MutableMap<String, String> = mutableMapOf()
}
