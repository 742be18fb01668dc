// Stand-in for BackgroundLibrary (com.noober.background.view.BLRelativeLayout): a plain RelativeLayout (its bl_* attributes are not read).
package com.noober.background.view

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

open class BLRelativeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RelativeLayout(context, attrs)
