/*
 * Drives a location-trace session with the Baidu trace SDK for one order and vehicle, and reports
 * every step as a text message. init stores the order code and entity name, builds the Trace and
 * LBSTraceClient, then starts the trace with a listener. Gathering starts from the listener's
 * start-trace callback when the status is 0 or 10006. The start and stop callbacks set and clear
 * the service and collection flags, and onDestroyTrajector checks the service flag. Register the
 * message sink with onEaglEyeService before init, because messages sent while it is null are
 * dropped.
 */
package com.android.groupsharetrip.util

import android.content.Context
import android.util.Log
import android.widget.Toast
import com.android.groupsharetrip.base.TripApplication
import com.baidu.trace.LBSTraceClient
import com.baidu.trace.Trace
import com.baidu.trace.api.track.HistoryTrackResponse
import com.baidu.trace.model.LocationMode
import com.baidu.trace.model.OnTraceListener
import com.baidu.trace.model.PushMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object EaglEyeManagerHelper {

    private val TAG = EaglEyeManagerHelper::class.java.simpleName
    /**
     * Built in init. It stays null if construction throws, and then no trace is started.
     */
    private var initTrajectorService: Trace? = null
    private var mTraceListener: OnTraceListener? = null
    /**
     * Set to true only by the start-trace callback for status 0 or 10006, and set to false by the
     * stop-trace callback. It gates both onStartGather and onDestroyTrajector.
     */
    private var startService = false //是否开启服务
    private var startCollection = false //是否开始收集坐标点
    /**
     * Every status message goes through this sink. A later call to onEaglEyeService replaces it.
     */
    private var eaglEyeService: ((msg: String) -> Unit)? = null //打印信息返回
    private var historyUnit: ((historyTrackResponse: HistoryTrackResponse) -> Unit)? = null
    /**
     * Filled in by init and put into each listener message, so messages name the most recent order
     * passed to init.
     */
    private var orderCode: String = "" //订单code
    private var entityName: String = "" //车辆编号


    /**
     * Does nothing unless a listener exists and the service has reported a successful start.
     * Otherwise it launches a coroutine on a new main-thread scope.
     */
    private fun onStartGather() {
        if (mTraceListener != null && startService) {
            val uiScope = CoroutineScope(Dispatchers.Main)
            uiScope.launch {
                // Gathering begins one second after the start callback, not inside it.
                delay(1000)
                initTrajectorLBS?.startGather(mTraceListener)
            }
        }
    }

    /**
     * Does nothing unless init has created both the client and the trace, so it must run after
     * them. Results arrive only through the listener callbacks.
     */
    private fun startServiceAndCreateTraceListener(context: Context) {
        if (initTrajectorLBS != null && initTrajectorService != null) {
            mTraceListener = object : OnTraceListener {
                // 绑定服务回调接口
                override fun onBindServiceCallback(i: Int, s: String?) {
                    Log.i(TAG, "绑定服务------------------->")
                }

                // 开启服务回调接口
                override fun onStartTraceCallback(i: Int, message: String) {
                    Log.i(TAG, "开启服务:status---> $i  message---> $message")
                    //唤醒app显示界面
                    PowerManagerUtil.getInstance().wakeUpScreen(TripApplication.context)
                    // 0 与 10006 时开始采集，10001 时提示重新开启
                    when (i) {
                        // Status 0 marks the service as started and schedules gathering.
                        0 -> {
                            eaglEyeService?.invoke("订单id：$orderCode,车辆编号：$entityName--->>>:开启服务")
                            startService = true
                            onStartGather()
                        }
                        // On 10001 startService stays false, so gathering is never started and
                        // onDestroyTrajector will not stop the trace.
                        10001 -> {
                            eaglEyeService?.invoke("订单id：$orderCode,车辆编号：$entityName--->>>:开始失败，请重新开启")
                            Toast.makeText(
                                TripApplication.context,
                                "$message,请重新开启行程",
                                Toast.LENGTH_SHORT
                            )
                                .show()
                        }
                        10006 -> {
                            eaglEyeService?.invoke("订单id：$orderCode,车辆编号：$entityName--->>>:开启服务->$message")
                            startService = true
                            onStartGather()
                        }
                        else -> {
                            // Any other status is only reported and leaves startService unchanged.
                            eaglEyeService?.invoke("订单id：$orderCode,车辆编号：$entityName--->>>:开启服务->$message")
                        }
                    }
                }

                //服务停止回调接口
                override fun onStopTraceCallback(i: Int, message: String) {
                    Log.i(TAG, "停止服务:status---> $i  message---> $message")
                    eaglEyeService?.invoke("订单id：$orderCode,车辆编号：$entityName--->>>:停止服务->$i,$message")
                    // Clearing the flag here keeps a later onDestroyTrajector from calling
                    // stopTrace again. Gathering is stopped with the same listener that started
                    // it.
                    startService = false
                    mTraceListener?.let { initTrajectorLBS?.stopGather(it) }
                }

                // 开启采集回调接口
                override fun onStartGatherCallback(i: Int, message: String) {
                    Log.i(TAG, "开启采集:status---> $i  message---> $message")
                    eaglEyeService?.invoke("订单id：$orderCode,车辆编号：$entityName--->>>:开启采集->$i,$message")
                    // onDestroyTrajector does not wait for this flag: a started service is
                    // stopped either way.
                    startCollection = true

                }

                // 停止采集回调接口
                override fun onStopGatherCallback(i: Int, message: String) {
                    Log.i(TAG, "停止采集:status---> $i  message---> $message")
                    eaglEyeService?.invoke("订单id：$orderCode,车辆编号：$entityName--->>>:停止采集->$i,$message")
                    startCollection = false

                }

                // 推送消息回调接口
                override fun onPushCallback(i: Byte, message: PushMessage) {
                    Log.i(TAG, "onPushCallback------------------->")
                    eaglEyeService?.invoke("订单id：$orderCode,车辆编号：$entityName--->>>:推送->$message")

                }

                // 初始化BOS接口
                override fun onInitBOSCallback(i: Int, s: String?) {
                    Log.i(TAG, "onInitBOSCallback------------------->")
                    eaglEyeService?.invoke("订单id：$orderCode,车辆编号：$entityName--->>>:初始化BOS->$i,$s")

                }

                //跟踪数据上传回调接口
                override fun onTraceDataUploadCallBack(
                    i: Int,
                    s: String?,
                    p0: Int,
                    p1: Int
                ) {
                    Log.i(TAG, "onTraceDataUploadCallBack------------------->")
                    eaglEyeService?.invoke("订单id：$orderCode,车辆编号：$entityName--->>>:跟踪数据->$i,$s")
                }

            }
            // The listener is registered on the client and also passed to startTrace, so the
            // callbacks reach this object.
            initTrajectorLBS?.setOnTraceListener(mTraceListener)
            initTrajectorLBS?.startTrace(initTrajectorService, mTraceListener)
        }

    }

    /**
     * Null until init runs. Each init call replaces it without stopping the previous client.
     */
    private var initTrajectorLBS: LBSTraceClient? = null
    /**
     * Stores the order code and entity name first, so they are set even if the setup after them
     * fails. The Trace is created with the given service id and entity name.
     */
    fun init(traceId: Long, entityName: String, orderCode: String) {
        this.orderCode = orderCode
        this.entityName = entityName
        try {
            initTrajectorService = Trace(traceId, entityName, false)
            initTrajectorLBS = LBSTraceClient(TripApplication.context).apply {
                setInterval(5, 10) //设置采集与上传间隔
            }
            initTrajectorLBS?.setLocationMode(LocationMode.High_Accuracy) //设置高精度
            startServiceAndCreateTraceListener(TripApplication.context)
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
        }
    }


    fun onDestroyTrajector() {
        // Stops only when the service started, whether or not gathering began. Otherwise the
        // client is left as it is and not cleared.
        if (startService) {
            eaglEyeService?.invoke("关闭服务")
            // Stops the trace with the same Trace and listener used by startTrace. The stop
            // callback then clears startService.
            initTrajectorLBS?.stopTrace(initTrajectorService, mTraceListener)
            initTrajectorLBS?.setOnTraceListener(mTraceListener)
            initTrajectorLBS?.clear()
        }

    }

    /**
     * Stores the sink for all later status messages.
     */
    fun onEaglEyeService(eaglEyeService: (String) -> Unit) {
        this.eaglEyeService = eaglEyeService
    }

    fun onHistoryUnit(historyUnit: (HistoryTrackResponse) -> Unit) {
        this.historyUnit = historyUnit
    }

}
