// Stand-in for the Baidu Trace SDK (com.baidu.trace.LBSTraceService): the SDK's background service; the
// stand-in client gathers in the app's own process, so this service only runs.
package com.baidu.trace

import android.app.Service
import android.content.Intent
import android.os.IBinder

class LBSTraceService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
