// Stand-in for OkGo's CacheMode (com.lzy.okgo, not served): the app only ever asks for no cache.
package com.lzy.okgo.cache;

public enum CacheMode {
    /** Every request goes to the network; nothing is read from or written to a cache. */
    NO_CACHE
}
