// Stand-in for BackgroundLibrary (com.noober.background.drawable.DrawableCreator): builds a GradientDrawable
// from the corner radius and solid colour given.
package com.noober.background.drawable

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable

class DrawableCreator {
    class Builder {
        private var cornersRadius = 0f
        private var solidColor: Int? = null

        fun setCornersRadius(radius: Float) = apply { cornersRadius = radius }
        fun setSolidColor(color: Int) = apply { solidColor = color }

        fun build(): Drawable = GradientDrawable().apply {
            cornerRadius = cornersRadius
            solidColor?.let { setColor(it) }
        }
    }
}
