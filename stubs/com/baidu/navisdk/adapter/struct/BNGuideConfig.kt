// Stand-in for the Baidu Navigation SDK (com.baidu.navisdk.adapter.struct.BNGuideConfig): guidance parameters.
package com.baidu.navisdk.adapter.struct

import android.os.Bundle

class BNGuideConfig private constructor(val params: Bundle?) {
    class Builder {
        private var params: Bundle? = null

        fun params(params: Bundle?) = apply { this.params = params }
        fun build() = BNGuideConfig(params)
    }
}
