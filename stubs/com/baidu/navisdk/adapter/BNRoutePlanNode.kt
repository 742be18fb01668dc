// Stand-in for the Baidu Navigation SDK (com.baidu.navisdk.adapter.BNRoutePlanNode): a route end.
package com.baidu.navisdk.adapter

class BNRoutePlanNode private constructor(val latitude: Double, val longitude: Double, val name: String) {
    class Builder {
        private var latitude = 0.0
        private var longitude = 0.0
        private var name = ""

        fun latitude(latitude: Double) = apply { this.latitude = latitude }
        fun longitude(longitude: Double) = apply { this.longitude = longitude }
        fun name(name: String) = apply { this.name = name }
        fun build() = BNRoutePlanNode(latitude, longitude, name)
    }
}
