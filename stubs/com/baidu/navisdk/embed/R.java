// Stand-in for the Baidu Navigation SDK's resource class (com.baidu.navisdk.embed.R): the one resource the
// code names, pointed at the framework's own.
package com.baidu.navisdk.embed;

public final class R {
    public static final class color {
        public static final int transparent = android.R.color.transparent;
    }
}
