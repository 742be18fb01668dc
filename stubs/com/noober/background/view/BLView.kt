// Stand-in for BackgroundLibrary (com.noober.background.view.BLView): a plain View (its bl_* attributes are not read).
package com.noober.background.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

open class BLView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs)
