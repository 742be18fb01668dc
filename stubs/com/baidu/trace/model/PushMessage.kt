// Stand-in for the Baidu Trace SDK (com.baidu.trace.model.PushMessage): a message pushed by the trace service
// (there is no such service here, so none arrives).
package com.baidu.trace.model

class PushMessage(val message: String?) {
    override fun toString() = message ?: ""
}
