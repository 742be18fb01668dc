// Stand-in for BackgroundLibrary (com.noober.background.view.BLLinearLayout): a plain LinearLayout (its bl_* attributes are not read).
package com.noober.background.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

open class BLLinearLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs)
