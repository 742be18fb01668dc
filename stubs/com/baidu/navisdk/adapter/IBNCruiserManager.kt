// Stand-in for the Baidu Navigation SDK (com.baidu.navisdk.adapter.IBNCruiserManager): the cruise state (the
// stand-ins start no cruise).
package com.baidu.navisdk.adapter

class IBNCruiserManager {
    private var started = false

    fun isCruiserStarted() = started

    fun stopCruise() {
        started = false
    }
}
