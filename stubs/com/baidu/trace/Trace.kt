// Stand-in for the Baidu Trace SDK (com.baidu.trace.Trace): the trace service and the entity being traced.
package com.baidu.trace

class Trace(val serviceId: Long, val entityName: String, val isNeedObjectStorage: Boolean)
