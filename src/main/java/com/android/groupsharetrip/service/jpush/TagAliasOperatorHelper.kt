/*
 * Receives the results of JPush tag, alias, mobile-number and tag-check operations, logs each one
 * and calls init so that the helper holds an application context for later retries. On failure,
 * the alias and mobile-number callbacks pass the error code to a private retry helper. Both retry
 * helpers need a stored context and an active network connection before they look at the code.
 * Alias set and delete are told apart by their sequence number, and a successful delete records
 * "JPushAliasBanding" as false in SPHelper. The single shared instance is built lazily by
 * getInstance, and handleAction sends a mobile number straight to JPush.
 */
package com.android.groupsharetrip.service.jpush

import android.content.Context
import android.os.Message
import android.util.Log

import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.JPushMessage

import com.android.groupsharetrip.constant.Code
import com.android.groupsharetrip.util.ELog
import com.android.groupsharetrip.util.NetWorkUtil
import com.android.groupsharetrip.util.SPHelper

import java.util.Locale

class TagAliasOperatorHelper {
    //获取context
    private var context: Context? = null
    companion object {
        private const val TAG = "JIGUANG-TagAliasHelper"
        //按照需求申请 ACTION。
        const val ACTION_ADD = 1
        const val ACTION_SET = 2
        const val ACTION_DELETE = 3
        const val ACTION_CLEAN = 4
        const val ACTION_GET = 5
        const val ACTION_CHECK = 6
        //设置别名及标签时用作比较
        var sequence = 1
        /**
         * SYNCHRONIZED lazy means concurrent first calls to getInstance still create exactly one
         * helper.
         */
        private val helper : TagAliasOperatorHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            TagAliasOperatorHelper()
        }
        fun getInstance() = helper
        /**
         * Values for Message.what; DELAY_SET_MOBILE_NUMBER_ACTION is the one set in
         * retrySetMobileNumberActionIfNeeded.
         */
        const val DELAY_SEND_ACTION: Int = 1
        const val DELAY_SET_MOBILE_NUMBER_ACTION: Int = 2
    }

    fun init(context: Context?) {
        // A null context returns early, so a callback that passes null keeps the context stored
        // earlier instead of erasing it.
        if (context == null) {
            return
        }
        this.context = context.applicationContext
    }

    fun onTagOperatorResult(context: Context?, jPushMessage: JPushMessage) {
        val sequence = jPushMessage.sequence
        ELog.i(TAG, "action - onTagOperatorResult, sequence:$sequence,tags:${jPushMessage.tags}")
        ELog.i(TAG, "tags size:${jPushMessage.tags.size}")
        init(context)

        // An errorCode of 0 is success; the result is only logged.
        if (jPushMessage.errorCode == 0) {
            ELog.i(TAG, "action - modify tag Success,sequence:${sequence}")
        } else {
        }
    }

    /**
     * Failed to set mobile number due to timeout. Try again after 60s.
     * Failed to set mobile number due to server internal error”. Try again after 60s.
     */
    fun onMobileNumberOperatorResult(context: Context?, jPushMessage: JPushMessage) {
        // A non-zero errorCode passes the code and number to retrySetMobileNumberActionIfNeeded,
        // and its boolean result is not used here.
        val sequence = jPushMessage.sequence
        ELog.i(TAG, "action - onMobileNumberOperatorResult, sequence:$sequence,mobileNumber:${jPushMessage.mobileNumber}")
        init(context)

        if (jPushMessage.errorCode == 0) {
            ELog.i(TAG, "action - set mobile number Success,sequence:$sequence")
        } else {
            ELog.e(TAG, "Failed to set mobile number, errorCode:" + jPushMessage.errorCode)
            retrySetMobileNumberActionIfNeeded(
                    jPushMessage.errorCode, jPushMessage.mobileNumber
            )
        }
    }

    /**
     * 别名相关操作的回调，
     * 删除别名成功时通过 SPHelper 记录别名未绑定，失败时按错误码重试。
     */
    fun onAliasOperatorResult(context: Context?, jPushMessage: JPushMessage) {
        // init runs before anything else, so the network check in retryActionIfNeeded has a
        // context from this callback.
        init(context)
        val sequence = jPushMessage.sequence
        ELog.i(TAG, "action - onAliasOperatorResult, sequence:$sequence,alias:${jPushMessage.alias}code:${jPushMessage.errorCode}")
        Log.i(TAG, "action - onAliasOperatorResult, sequence:$sequence,alias:${jPushMessage.alias}code:${jPushMessage.errorCode}")
        if (jPushMessage.errorCode == 0) {
            ELog.i(TAG, "action - modify alias Success,sequence:$sequence")
            // Only the delete sequence clears the flag; a successful set with
            // Code.JPUSH_ALIAS_SEQUENCE only logs.
            if (sequence == Code.JPUSH_DELETE_ALIAS_SEQUENCE) {
                SPHelper.put("JPushAliasBanding", false)
            }
        } else {
            // The alias is passed on so that a failed set can be resent with the same value; the
            // delete path ignores it.
            retryActionIfNeeded(
                    jPushMessage.errorCode,
                    sequence,
                    jPushMessage.alias
            )
        }
    }

    /**
     * 检测标签绑定状态的回调，jPushMessage.getCheckTag() 为检测的tag
     */
    fun onCheckTagOperatorResult(context: Context?, jPushMessage: JPushMessage) {
        // The checked tag and the outcome are only logged; neither branch acts on the error code.
        init(context)
        val sequence = jPushMessage.sequence
        ELog.i(TAG, "action - onCheckTagOperatorResult, sequence:$sequence,checktag:${jPushMessage.checkTag}")
        if (jPushMessage.errorCode == 0) {
        } else {
        }
    }

    /**
     * Returns true only when a new request was sent: for example, code 6002 with
     * Code.JPUSH_ALIAS_SEQUENCE calls setAlias and returns true, code 6002 with any other sequence
     * returns false, and no network returns false before the code is read.
     */
    private fun retryActionIfNeeded(errorCode: Int, seq: Int, alias: String): Boolean {
        //如果还有网络那么继续重试设置
        if (context == null || !NetWorkUtil.isConnected(context!!)) {
            ELog.w(TAG, "no network")
            return false
        }
        if (errorCode == 6014 || errorCode == 6002) {
            ELog.d(TAG, "need retry")
            // The same sequence is reused, so the retried request's result is again matched by
            // these sequence checks in onAliasOperatorResult.
            if (seq == Code.JPUSH_ALIAS_SEQUENCE) {
                JPushInterface.setAlias(context, seq, alias)
                return true
            }else if (seq == Code.JPUSH_DELETE_ALIAS_SEQUENCE) {
                JPushInterface.deleteAlias(context, seq)
                return true
            }
        }
        return false
    }

    /**
     * Uses the same context and network check as retryActionIfNeeded. Codes 6002 and 6024 log a
     * message and return true. Any other code returns false.
     */
    private fun retrySetMobileNumberActionIfNeeded(errCode: Int, mobileNumber: String): Boolean {
        if (context == null || !NetWorkUtil.isConnected(context!!)) {
            ELog.w(TAG, "no network")
            return false
        }
        if (errCode == 6002 || errCode == 6024) {
            ELog.d(TAG, "need retry")
            // The Message carries the what code and the number; the log text says "timeout" for
            // 6002 and "server internal error" for 6024.
            val message = Message()
            message.what = DELAY_SET_MOBILE_NUMBER_ACTION
            message.obj = mobileNumber
            val tips = String.format(
                    Locale.ENGLISH, "Failed to set mobile number due to %s. Try again after 60s.",
                    if (errCode == 6002) "timeout" else "server internal error”"
            )
            ELog.e(TAG, tips)
            return true
        }
        return false
    }

    /**
     * Any value outside the six ACTION_* constants falls into the else branch.
     */
    private fun getActionStr(action: Int): String {
        return when (action) {
            ACTION_ADD -> {
                "add"
            }
            ACTION_SET -> {
                "set"
            }
            ACTION_DELETE -> {
                "delete"
            }
            ACTION_GET -> {
                "get"
            }
            ACTION_CHECK -> {
                "check"
            }
            ACTION_CLEAN -> {
                "clean"
            }
            else -> {
                "unkonw operation"
            }
        }
    }

    /**
     * For example, isAliasAction true, ACTION_SET and code 6002 give "Failed to set alias due to
     * timeout. Try again after 60s."; any code other than 6002 gives "server too busy".
     */
    private fun getRetryStr(isAliasAction:Boolean, actionType: Int, errorCode: Int): String {
        return String.format(
                Locale.ENGLISH, "Failed to %s %s due to %s. Try again after 60s."
                , getActionStr(actionType), (if (isAliasAction) "alias" else " tags"), if (errorCode == 6002) "timeout" else "server too busy"
        )
    }

    /**
     * TagAliasBean 设置别名 对应的bean实体
     */
    class TagAliasBean {
        var action: Int = 0
        var tags: Set<String>? = null
        var alias: String? = null
        var isAliasAction: Boolean = false
        /**
         * Lists all four fields and wraps the alias in single quotes so that an empty alias is
         * visible in logs.
         */
        override fun toString(): String {
            return "TagAliasBean{" +
                    "action=" + action +
                    ", tags=" + tags +
                    ", alias='" + alias + '\'' +
                    ", isAliasAction=" + isAliasAction +
                    '}'
        }
    }

    /**
     * The context and sequence go straight to JPush; unlike the callbacks, this does not call
     * init.
     */
    fun handleAction(context: Context?, sequence: Int, mobileNumber: String) {
        ELog.d(TAG, "sequence:$sequence,mobileNumber:$mobileNumber")
        JPushInterface.setMobileNumber(context, sequence, mobileNumber)
    }
}
