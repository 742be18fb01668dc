// Stand-in for the Baidu Navigation SDK (com.baidu.navisdk.adapter.struct.BNaviInfo): a guidance update (the
// stand-ins make none).
package com.baidu.navisdk.adapter.struct

class BNaviInfo
