// Stand-in for the Baidu Trace SDK (com.baidu.trace.LBSTraceClient): a trace service kept in memory. While
// gathering it keeps, every gather interval, the device position from the setting `stub.location` (see
// com.baidu.mapapi.Places; no point while it says there is no fix) under the trace's entity name; the kept
// points are read back with LBSTraceClient.queryHistoryTrack(entityName). Status 0 is success, 10006 a trace
// already started, 10001 no trace, 12000 gathering without a started trace. Events reach the listener given
// to the call (else the one set) on the main thread.
package com.baidu.trace

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.baidu.mapapi.Places
import com.baidu.mapapi.model.LatLng
import com.baidu.trace.api.track.HistoryTrackResponse
import com.baidu.trace.model.LocationMode
import com.baidu.trace.model.OnTraceListener

class LBSTraceClient(context: Context) {
    companion object {
        private val tracks = HashMap<String, MutableList<LatLng>>()

        fun setAgreePrivacy(context: Context, agree: Boolean) {}

        @JvmStatic
        fun queryHistoryTrack(entityName: String) =
            HistoryTrackResponse(entityName, synchronized(tracks) { ArrayList(tracks[entityName].orEmpty()) })
    }

    private val handler = Handler(Looper.getMainLooper())
    private var gatherInterval = 5
    private var packInterval = 30
    private var locationMode = LocationMode.High_Accuracy
    private var listener: OnTraceListener? = null
    private var trace: Trace? = null
    private var gathering = false

    private val gather = object : Runnable {
        override fun run() {
            val t = trace ?: return
            Places.currentPosition()?.let { p -> synchronized(tracks) { tracks.getOrPut(t.entityName) { ArrayList() }.add(p) } }
            handler.postDelayed(this, gatherInterval * 1000L)
        }
    }

    fun setInterval(gatherInterval: Int, packInterval: Int) {
        this.gatherInterval = gatherInterval
        this.packInterval = packInterval
    }

    fun setLocationMode(mode: LocationMode) {
        locationMode = mode
    }

    fun setOnTraceListener(listener: OnTraceListener?) {
        this.listener = listener
    }

    fun startTrace(trace: Trace?, listener: OnTraceListener?) {
        val status = when {
            trace == null -> 10001
            this.trace != null -> 10006
            else -> 0
        }
        if (status == 0) this.trace = trace
        post(listener) {
            it.onBindServiceCallback(0, "success")
            it.onStartTraceCallback(status, if (status == 0) "success" else if (status == 10001) "no trace" else "trace already started")
        }
    }

    fun startGather(listener: OnTraceListener?) {
        val status = if (trace == null) 12000 else 0
        if (status == 0 && !gathering) {
            gathering = true
            handler.post(gather)
        }
        post(listener) { it.onStartGatherCallback(status, if (status == 0) "success" else "trace not started") }
    }

    fun stopGather(listener: OnTraceListener?) {
        gathering = false
        handler.removeCallbacks(gather)
        post(listener) { it.onStopGatherCallback(0, "success") }
    }

    fun stopTrace(trace: Trace?, listener: OnTraceListener?) {
        gathering = false
        handler.removeCallbacks(gather)
        this.trace = null
        post(listener) { it.onStopTraceCallback(0, "success") }
    }

    fun clear() {
        gathering = false
        handler.removeCallbacks(gather)
        trace = null
        listener = null
    }

    private fun post(given: OnTraceListener?, event: (OnTraceListener) -> Unit) {
        val target = given ?: listener ?: return
        handler.post { event(target) }
    }
}
