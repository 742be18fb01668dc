/*
 * Draws its text through a StaticLayout with centered alignment in place of normal text drawing.
 * The layout is rebuilt with the current text size and color each time the view's size changes.
 */
package com.android.groupsharetrip.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class CenterTextView(context: Context, attrs: AttributeSet) : AppCompatTextView(context, attrs) {

    private var myStaticLayout: StaticLayout? = null
    private var tp: TextPaint? = null

    private fun initView() {
        tp = TextPaint(Paint.ANTI_ALIAS_FLAG)
        tp?.run {
            textSize = this@CenterTextView.textSize
            color = currentTextColor
        }
        // Wraps at the current view width; multiplier 1 and extra 0 keep normal line spacing.
        myStaticLayout = StaticLayout(text, tp!!, width, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false)
    }

    override fun onDraw(canvas: Canvas) {
        // Text or color set later shows only after the next size change rebuilds the layout.
        myStaticLayout!!.draw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        initView()
    }
}
