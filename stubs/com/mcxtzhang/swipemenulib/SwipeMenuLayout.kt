// Stand-in for SwipeDelMenuLayout (com.mcxtzhang.swipemenulib.SwipeMenuLayout): a plain FrameLayout holding
// the row and its menu; it never swipes open, so closing it leaves it as it is.
package com.mcxtzhang.swipemenulib

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

open class SwipeMenuLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    fun quickClose() {}
}
