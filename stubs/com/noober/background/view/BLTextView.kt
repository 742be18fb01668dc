// Stand-in for BackgroundLibrary (com.noober.background.view.BLTextView): a plain AppCompatTextView (its bl_* attributes are not read).
package com.noober.background.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

open class BLTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs)
