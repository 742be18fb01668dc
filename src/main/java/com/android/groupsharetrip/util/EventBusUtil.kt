/*
 * Thin wrappers that forward posting, sticky posting, registration and unregistration to
 * greenrobot's default EventBus instance.
 */
package com.android.groupsharetrip.util

import org.greenrobot.eventbus.EventBus

object EventBusUtil {

    fun post(any: Any) {
        EventBus.getDefault().post(any)
    }

    fun postSticky(any: Any) {
        EventBus.getDefault().postSticky(any)
    }

    fun register(any: Any) {
        EventBus.getDefault().register(any)
    }

    fun unregister(any: Any) {
        EventBus.getDefault().unregister(any)
    }

}
