/*
 * Draws the view's drawable through a BitmapShader, clipped either to a circle or to a rounded
 * rectangle, with an optional circular stroke border on top. The shape, corner radius, corner
 * placement and border are read from XML attributes once, at construction. onMeasure squares the
 * view in circle mode, and onSizeChanged builds the rectangles used in rounded mode. onDraw
 * rebuilds the shader from the current drawable on every pass before painting. Only the shape and
 * corner radius are kept in saved instance state, in a Bundle beside the superclass state.
 */
package com.android.groupsharetrip.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.util.TypedValue

import androidx.appcompat.widget.AppCompatImageView

import com.android.groupsharetrip.R

import kotlin.math.max
import kotlin.math.min

class ImRoundImageViewOnlyShow @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {
    private val defaultBorderColor = Color.WHITE

    /**
     * These are the values compared with type: 1 selects the rounded rectangle, and 0, which is
     * also the attribute default, selects the circle.
     */
    private val defaultTypeRound = 1

    private val defaultRoundType = 0

    private val defaultTypeCircle = 0

    private val defaultBorderWidth = 0

    private val defaultBorderRadius = 5

    private val defaultStateInstance = "state_instance"

    private val defaultStateType = "state_type"

    private val defaultStateBorderRadius = "state_border_radius"

    private var mBorderRadius = 0

    private var roundType = 0

    private var type = 0

    private var borderWidth = 0

    private var borderColor = 0

    private var mWidth = 0

    private var scale = 1.0f

    private var paint: Paint? = null

    private var path: Path? = null

    private var mBitmapPaint: Paint = Paint()

    private var mRadius = 0

    private var mBitmapShader: BitmapShader? = null

    private var mMatrix = Matrix()

    private var mRoundRect: RectF? = null

    /**
     * This is the bottom band, of height mBorderRadius, used when roundType is 1; mRoundRectC is
     * the matching upper part, used when roundType is 2.
     */
    private var mRoundRectB: RectF? = null

    private var mRoundRectC: RectF? = null

    init {
        mBitmapPaint.isAntiAlias = true

        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView)

        mBorderRadius = typedArray.getDimensionPixelSize(
            R.styleable.RoundedImageView_borderRadius,
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, defaultBorderRadius.toFloat(), resources.displayMetrics)
                .toInt()
        )

        roundType = typedArray.getInt(R.styleable.RoundedImageView_roundLocation, defaultRoundType)

        type = typedArray.getInt(R.styleable.RoundedImageView_shape, defaultTypeCircle)

        borderWidth = typedArray.getDimensionPixelSize(
            R.styleable.RoundedImageView_borderWidth,
            defaultBorderWidth
        )

        borderColor = typedArray.getColor(R.styleable.RoundedImageView_borderColor, defaultBorderColor)

        typedArray.recycle()
    }

    /**
     * Strokes the border circle around the view centre after initBorderPaint has cleared the path
     * and styled the paint, so each call draws only its own circles.
     */
    private fun drawCircleBorderA(canvas: Canvas, borderWidth: Int, color: Int, radius: Float) {
        initBorderPaint(borderWidth, color)

        path?.let { path ->
            path.addCircle(width / 2.0F, height / 2.0F, radius, Path.Direction.CCW)

            // Two more copies, shifted half a pixel down-right and up-left, go into the same path,
            // so one drawPath strokes all three outlines.
            path.addCircle(width / 2.0F + 0.5F, height / 2.0F + 0.5F, radius, Path.Direction.CCW)

            path.addCircle(width / 2.0F - 0.5F, height / 2.0F - 0.5F, radius, Path.Direction.CCW)

            paint?.let { paint ->
                canvas.drawPath(path, paint)
            }
        }
    }

    private fun drawableToBitmap(drawable: Drawable): Bitmap {
        if (drawable is BitmapDrawable) {
            return drawable.bitmap
        }
        // A drawable reporting no intrinsic size (a plain colour) takes the view's size instead.
        val width = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else this.width
        val height = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else this.height
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, width, height)
        drawable.draw(canvas)
        return bitmap
    }

    /**
     * The path is reset because addCircle appends, and without the reset the circles would pile up
     * across calls. STROKE style paints only the outline, borderWidth pixels wide and centred on
     * the path.
     */
    private fun initBorderPaint(borderWidth: Int, color: Int) {
        path?.let { path ->
            path.reset()

            paint?.let { paint ->
                paint.strokeWidth = borderWidth.toFloat()

                paint.color = color

                paint.style = Paint.Style.STROKE

                paint.isAntiAlias = true

                paint.isFilterBitmap = true
            }
        }
    }

    private fun setUpShader() {
        val drawable = drawable ?: return

        val bitmap = drawableToBitmap(drawable)
        mBitmapShader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)

        scale = 1.0f
        if (type == defaultTypeCircle) {
            val size = min(bitmap.width, bitmap.height)
            // Circle mode scales the shorter bitmap side to the diameter: mWidth 200 with a
            // 400x300 bitmap gives 200/300, about 0.67.
            scale = (mWidth * 1.0f / size)
        } else if (type == defaultTypeRound) {
            if (bitmap.width != width || bitmap.height != height) {
                // Rounded mode takes the larger ratio so the bitmap covers the whole view: a
                // 300x200 view with a 150x150 bitmap gives max(2, 1.33) = 2, and the bitmap then
                // runs 100 px past the bottom edge.
                scale = max(
                    width * 1.0f / bitmap.width,
                    height * 1.0f / bitmap.height
                )
            }
        }
        // The scale is applied from the origin, so the bitmap is anchored at the top-left corner,
        // and CLAMP repeats edge pixels wherever the bitmap falls short.
        mMatrix.setScale(scale, scale)

        mBitmapShader?.let { bitmapShader ->
            bitmapShader.setLocalMatrix(mMatrix)

            mBitmapPaint.setShader(bitmapShader)
        }
    }

    override fun onDraw(canvas: Canvas) {
        if (drawable == null) return
        setUpShader()
        if (type == defaultTypeRound) {
            mRoundRect?.let { mRoundRect ->
                canvas.drawRoundRect(
                    mRoundRect,
                    mBorderRadius.toFloat(),
                    mBorderRadius.toFloat(),
                    mBitmapPaint
                )

                // The plain rectangles are painted over the rounded one to square off two corners.
                // With h 100 and radius 10, roundType 1 fills y 90..100, which squares the bottom
                // corners, and roundType 2 fills y 0..90, which squares the top ones.
                when (roundType) {
                    1 -> {
                        mRoundRectB?.let { mRoundRectB ->
                            canvas.drawRect(mRoundRectB, mBitmapPaint)

                        }
                    }

                    2 -> {
                        mRoundRectC?.let { mRoundRectC ->
                            canvas.drawRect(mRoundRectC, mBitmapPaint)
                        }
                    }
                    else -> {}
                }
            }
        } else {
            // onMeasure made the view square with side 2 * mRadius, so (mRadius, mRadius) is its
            // centre.
            canvas.drawCircle(mRadius.toFloat(), mRadius.toFloat(), mRadius.toFloat(), mBitmapPaint)
        }

        if (borderWidth != 0) {
            path = Path()

            paint = Paint()

            // The stroke is centred on the path, so half its width is taken off the radius to keep
            // it inside the view: mRadius 50 and borderWidth 4 give 48, and the stroke covers 46
            // to 50.
            drawCircleBorderA(
                canvas,
                borderWidth,
                borderColor,
                mRadius - borderWidth / 2.0F
            )
        }
    }

    /**
     * In circle mode the smaller measured side wins, so a 300x200 measurement becomes 200x200 with
     * mRadius 100; rounded mode keeps the default measurement.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        if (type == defaultTypeCircle) {
            mWidth = measuredWidth.coerceAtMost(measuredHeight)

            mRadius = mWidth / 2

            setMeasuredDimension(mWidth, mWidth)
        }
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        if (state is Bundle) {
            super.onRestoreInstanceState(state.getParcelable(defaultStateInstance))

            type = state.getInt(defaultStateType)

            mBorderRadius = state.getInt(defaultStateBorderRadius)
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    override fun onSaveInstanceState(): Parcelable {
        val bundle = Bundle()
        bundle.putParcelable(defaultStateInstance, super.onSaveInstanceState())

        bundle.putInt(defaultStateType, type)

        bundle.putInt(defaultStateBorderRadius, mBorderRadius)

        return bundle
    }

    /**
     * The rectangles are rebuilt for every new size, and only in rounded mode; roundType decides
     * which corner band, if any, is created.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        if (type == defaultTypeRound) {
            mRoundRect = RectF(0f, 0f, w.toFloat(), h.toFloat())

            when (roundType) {
                1 -> {
                    mRoundRectB = RectF(
                        0f,
                        (h - mBorderRadius).toFloat(),
                        w.toFloat(),
                        h.toFloat()
                    )
                }

                2 -> {
                    mRoundRectC = RectF(0f, 0f, w.toFloat(), (h - mBorderRadius).toFloat())
                }
            }
        }
    }
}
