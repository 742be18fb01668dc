// Stand-in for BackgroundLibrary (com.noober.background.view.BLConstraintLayout): a plain ConstraintLayout (its bl_* attributes are not read).
package com.noober.background.view

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout

open class BLConstraintLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs)
