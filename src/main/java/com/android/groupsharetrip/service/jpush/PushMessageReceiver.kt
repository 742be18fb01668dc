/*
 * Receives JPush SDK callbacks, and most of them only log their arguments. When a notification is
 * opened, its extras JSON is parsed into a JPushMessageBean, pushType chooses the activity, and
 * the title and content are passed along as extras. Tag, alias, check-tag and mobile-number
 * results go to the TagAliasOperatorHelper singleton before the superclass handles them. Custom
 * messages are logged and handed to processCustomMessage.
 */
package com.android.groupsharetrip.service.jpush

import android.content.Context
import android.content.Intent
import android.os.Bundle

import cn.jpush.android.api.CmdMessage
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.JPushMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver

import com.android.groupsharetrip.bean.JPushMessageBean
import com.android.groupsharetrip.ui.view.MessageActivity
import com.android.groupsharetrip.ui.view.MyAuditActivity
import com.android.groupsharetrip.util.ELog

import com.blankj.utilcode.util.GsonUtils

class PushMessageReceiver : JPushMessageReceiver() {
    override fun onMessage(context: Context, customMessage: CustomMessage) {
        ELog.e(TAG, "[onMessage] $customMessage")

        processCustomMessage(context, customMessage)
    }

    override fun onNotifyMessageOpened(context: Context, notificationMessage: NotificationMessage) {
        ELog.e(TAG, "[onNotifyMessageOpened] $notificationMessage")
       try {
           // Any Throwable in this block, from parsing, from a null result or from startActivity,
           // is caught, so no activity is started and the failure is not logged.
           val pushMessage = GsonUtils.fromJson(
               notificationMessage.notificationExtras,
               JPushMessageBean::class.java
           )
           // Only "order_approval" opens MyAuditActivity; "common" and every other value,
           // including null, open MessageActivity.
           val intent: Intent = when (pushMessage.pushType) {
               "common" -> {
                   Intent(context, MessageActivity::class.java)
               }
               "order_approval" -> {
                   Intent(context, MyAuditActivity::class.java)
               }
               else->{
                   Intent(context, MessageActivity::class.java)
               }
           }
           val bundle = Bundle()
           // The title and content are stored under these exact string keys, so the opened
           // activity must read the same keys to show them.
           bundle.putString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", notificationMessage.notificationTitle)
           bundle.putString("cn.jpush.android.ALERT", notificationMessage.notificationContent)
           intent.putExtras(bundle)
           // A receiver's context is not an activity, so NEW_TASK is needed to start one;
           // CLEAR_TOP brings an existing instance forward by clearing the activities above it.
           intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
           context.startActivity(intent)
       }catch (ex:Throwable){

       }
    }

    override fun onMultiActionClicked(context: Context, intent: Intent) {
        ELog.e(TAG, "[onMultiActionClicked] 用户点击了通知栏按钮")
        // extras!! throws if the intent carries no extras. A missing action extra is logged and
        // the method returns, and the key is matched exactly as written here.
        val nActionExtra: String = intent.extras!!.getString("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA")
            ?: run {
                ELog.d(TAG, "ACTION_NOTIFICATION_CLICK_ACTION nActionExtra is null")
                return
            }
        // Each of the three known values only produces its own log line, and any other value logs
        // the undefined-button message.
        if ("my_extra1" == nActionExtra) {
            ELog.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮一")
        } else if ("my_extra2" == nActionExtra) {
            ELog.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮二")
        } else if ("my_extra3" == nActionExtra) {
            ELog.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮三")
        } else {
            ELog.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮未定义")
        }
    }

    override fun onNotifyMessageArrived(context: Context, notificationMessage: NotificationMessage) {
        ELog.e(TAG, "[onNotifyMessageArrived] $notificationMessage")
    }

    override fun onNotifyMessageDismiss(context: Context, notificationMessage: NotificationMessage) {
        ELog.e(TAG, "[onNotifyMessageDismiss] $notificationMessage")
    }

    override fun onRegister(context: Context, registrationId: String) {
        ELog.e(TAG, "[onRegister] $registrationId")
    }

    override fun onConnected(context: Context, isConnected: Boolean) {
        ELog.e(TAG, "[onConnected] $isConnected")
    }

    override fun onCommandResult(context: Context, cmdMessage: CmdMessage) {
        ELog.e(TAG, "[onCommandResult] $cmdMessage")
    }

    override fun onTagOperatorResult(context: Context, jPushMessage: JPushMessage) {
        // The helper sees the result before the superclass does; the three callbacks below follow
        // the same order.
        TagAliasOperatorHelper.getInstance().onTagOperatorResult(context, jPushMessage)
        super.onTagOperatorResult(context, jPushMessage)
    }

    override fun onCheckTagOperatorResult(context: Context, jPushMessage: JPushMessage) {
        TagAliasOperatorHelper.getInstance().onCheckTagOperatorResult(context, jPushMessage)
        super.onCheckTagOperatorResult(context, jPushMessage)
    }

    override fun onAliasOperatorResult(context: Context, jPushMessage: JPushMessage) {
        TagAliasOperatorHelper.getInstance().onAliasOperatorResult(context, jPushMessage)
        super.onAliasOperatorResult(context, jPushMessage)
    }

    override fun onMobileNumberOperatorResult(context: Context, jPushMessage: JPushMessage) {
        TagAliasOperatorHelper.getInstance().onMobileNumberOperatorResult(context, jPushMessage)
        super.onMobileNumberOperatorResult(context, jPushMessage)
    }

    override fun onNotificationSettingsCheck(context: Context, isOn: Boolean, source: Int) {
        super.onNotificationSettingsCheck(context, isOn, source)
        // Here the superclass runs first and the state is logged afterwards.
        ELog.e(TAG, "[onNotificationSettingsCheck] isOn:$isOn,source:$source")
    }

    private fun processCustomMessage(context: Context, customMessage: CustomMessage) {

    }

    companion object {
        private const val TAG = "PushMessageReceiver"
    }

}
