// Stand-in for the Baidu Navigation SDK (com.baidu.navisdk.adapter.struct.BNRoutePlanItem): a planned route:
// its label, length (m), time (s) and traffic lights.
package com.baidu.navisdk.adapter.struct

class BNRoutePlanItem(val pusLabelName: String, val length: Double, val passTime: Long, val lights: Int)
