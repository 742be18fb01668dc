/*
 * A three-slot title bar: the constructor copies styled attributes into fields, then updateViews
 * inflates the configured layouts into the left, centre and right FrameLayouts of view_title_bar
 * according to mode. The fields hold the state, so the layout setters and setHideLeft only store
 * values and need another updateViews call to show. Title text, size, colour, style and the
 * divider line are also written straight to the current views. Taps on the left and right slots
 * reach onClick, which dispatches to the stored lambdas.
 */
package com.android.groupsharetrip.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat.getColor
import com.android.groupsharetrip.R
import com.android.groupsharetrip.util.TextUtil
import me.jessyan.autosize.utils.AutoSizeUtils

/**
 * 自定义标题栏
 * 左中右布局
 */
class TitleBarView @JvmOverloads constructor(context: Context, attr: AttributeSet) :
    FrameLayout(context, attr), View.OnClickListener {
    /**
     * Layout resource ids for each slot; DEFAULT_VALUE (-1) means the slot is emptied and nothing
     * is inflated. They are typed nullable but only ever assigned non-null values here.
     */
    private var mode: Int? = 0
    private var leftLayout: Int? = 0
    private var rightLayout: Int? = 0
    private var centerLayout: Int? = 0
    private var showLine = false
    private var mainText: CharSequence? = ""
    private var leftClickListener: ((view: View) -> Unit)? = null
    private var rightClickListener: ((view: View) -> Unit)? = null

    private var onlyCenter = false
    private var hideLeft = false

    private var color = 0
    private var textColor = 0
    private var textTypeFace = 0
    private var drawable: Drawable? = null
    private var mainTextSize = 0

    private var mLeftInflate: View? = null

    companion object {
        const val MODE_ALL = 0
        const val MODE_ONLY_LEFT = 1
        const val MODE_ONLY_CENTER = 2
        const val MODE_LEFT_AND_CENTER = 3

        const val DEFAULT_VALUE = -1
    }

    /**
     * Inflation must come before initView, because every later step looks up the slot containers
     * from view_title_bar by id; the TypedArray is recycled once all attributes are copied into
     * fields.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.view_title_bar, this, true)
        val ta = context.obtainStyledAttributes(attr, R.styleable.TitleBarView)
        mode = ta.getInt(R.styleable.TitleBarView_mode, MODE_ALL)
        leftLayout = ta.getResourceId(
            R.styleable.TitleBarView_left_layout_id,
            R.layout.title_bar_default_left
        )
        // Unlike left and centre, the right slot has no default layout and stays empty unless
        // right_layout_id is set.
        rightLayout = ta.getResourceId(R.styleable.TitleBarView_right_layout_id, DEFAULT_VALUE)
        centerLayout = ta.getResourceId(
            R.styleable.TitleBarView_center_layout_id,
            R.layout.title_bar_default_center
        )
        showLine = ta.getBoolean(R.styleable.TitleBarView_title_line_visiable, false)
        onlyCenter = ta.getBoolean(R.styleable.TitleBarView_title_bar_only_center, false)
        hideLeft = ta.getBoolean(R.styleable.TitleBarView_hide_left, false)
        color =
            ta.getColor(R.styleable.TitleBarView_titleBackgroundColor, getColor(context, R.color.colorTransparent))
        drawable = ta.getDrawable(R.styleable.TitleBarView_titleBackgroundDrawable)
        textColor =
            ta.getColor(R.styleable.TitleBarView_mainTextColor, getColor(context, R.color.colorBy333333))
        textTypeFace = ta.getInt(R.styleable.TitleBarView_mainTextStyle, 0)
        mainText = ta.getString(R.styleable.TitleBarView_mainText)
        // Defaults to 18sp converted to pixels; a dimension attribute is truncated to whole pixels
        // by getDimensionPixelOffset.
        mainTextSize = ta.getDimensionPixelOffset(
            R.styleable.TitleBarView_mainTextSize,
            AutoSizeUtils.sp2px(context, 18f)
        )
        ta.recycle()
        initView()
    }

    /**
     * 初始化标题栏
     */
    private fun initView() {
        updateViews()
        fitsSystemWindows = true
        // A drawable attribute takes precedence; the colour, transparent by default, is applied
        // only when the drawable is null.
        drawable?.let {
            findViewById<FrameLayout>(R.id.parentFl).background = it
        } ?: findViewById<FrameLayout>(R.id.parentFl).setBackgroundColor(color)
    }

    /**
     * 重新设置标题栏
     */
    fun updateViews() {
        // The divider follows showLine on each rebuild, so it keeps the last value given to
        // setLineVisiable.
        setLineVisiable(showLine)
        // Each mode hides the slots it excludes and inflates the rest; e.g. MODE_LEFT_AND_CENTER
        // hides rightFl and fills left, then centre. A mode value outside 0 to 3 inflates nothing.
        when (mode) {
            MODE_ONLY_LEFT -> {
                findViewById<FrameLayout>(R.id.centerFl).visibility = View.GONE
                findViewById<FrameLayout>(R.id.rightFl).visibility = View.GONE
                addLeftView()
            }
            MODE_ONLY_CENTER -> {
                findViewById<FrameLayout>(R.id.leftFl).visibility = View.GONE
                findViewById<FrameLayout>(R.id.rightFl).visibility = View.GONE
                addCenterView()
            }
            MODE_LEFT_AND_CENTER -> {
                findViewById<FrameLayout>(R.id.rightFl).visibility = View.GONE
                addLeftView()
                addCenterView()
            }
            MODE_ALL -> {
                addLeftView()
                addRightView()
                addCenterView()
            }
        }
        // This runs after the mode branch, so hideLeft wins: the left slot is hidden and loses its
        // click listener even when its layout was just inflated.
        if (hideLeft) {
            findViewById<FrameLayout>(R.id.leftFl).visibility = View.GONE
            findViewById<FrameLayout>(R.id.leftFl).setOnClickListener(null)
        } else {
            findViewById<FrameLayout>(R.id.leftFl).visibility = View.VISIBLE
        }
    }

    private fun addLeftView() {
        if (leftLayout == null) {
            return
        } else {
            val layout = leftLayout as Int
            // Clearing first keeps repeated updateViews calls from stacking copies of the layout;
            // with DEFAULT_VALUE the slot is left empty and no click listener is set.
            findViewById<FrameLayout>(R.id.leftFl).removeAllViews()
            when (layout) {
                DEFAULT_VALUE -> {
                }
                else -> {
                    addView(findViewById<FrameLayout>(R.id.leftFl), layout)
                    // The listener goes on the container, not on the inflated layout, so onClick
                    // matches R.id.leftFl whatever layout was inflated.
                    findViewById<View>(R.id.leftFl).setOnClickListener(this)
                }
            }
        }
    }

    private fun addRightView() {
        if (rightLayout == null) {
            return
        } else {
            val layout = rightLayout as Int
            findViewById<FrameLayout>(R.id.rightFl).removeAllViews()
            when (layout) {
                DEFAULT_VALUE -> {
                }
                else -> {
                    addView(findViewById<FrameLayout>(R.id.rightFl), layout)
                    findViewById<View>(R.id.rightFl).setOnClickListener(this)
                }
            }
        }
    }

    private fun addCenterView() {
        if (centerLayout == null) {
            return
        } else {
            val layout = centerLayout as Int
            findViewById<FrameLayout>(R.id.centerFl).removeAllViews()
            when (layout) {
                DEFAULT_VALUE -> {
                }
                else -> {
                    // 仅有中间时撑满父布局及父布局去除间距
                    if (onlyCenter) {
                        // The cast assumes the centre slot's parent supplies margin layout params;
                        // assigning them back makes the new width and margins take effect.
                        val params =
                            findViewById<FrameLayout>(R.id.centerFl).layoutParams as MarginLayoutParams
                        params.width = MarginLayoutParams.MATCH_PARENT
                        params.leftMargin = 0
                        params.rightMargin = 0
                        findViewById<FrameLayout>(R.id.centerFl).layoutParams = params
                    }

                    addView(findViewById<FrameLayout>(R.id.centerFl), centerLayout as Int)
                    // 中间布局点击无事件
                    findViewById<View>(R.id.centerFl).setOnClickListener(this)
                    // Stored title text, size, colour and style are reapplied only when the
                    // inflated centre layout contains a titleTv, so values set before a rebuild
                    // carry over to the new view.
                    if (findViewById<FrameLayout>(R.id.centerFl).findViewById<AppCompatTextView>(R.id.titleTv) != null) {
                        if (mainText != null) {
                            setTitle(mainText!!)
                        }
                        setTitleTextSize(mainTextSize)
                        setTitleTextColor(textColor)
                        setTitleTextStyle(textTypeFace)
                    }
                }
            }
        }
    }

    /**
     * Inflates with no parent, so the layout root's own layout_* attributes are not applied, and
     * the group's default params are used when it is added.
     */
    private fun addView(group: ViewGroup, item: Int) {
        val v = inflate(context, item, null)
        group.addView(v)
    }

    /**
     * 设置左边点击回调
     */
    fun setOnLeftClickListener(l: (view: View) -> Unit) {
        leftClickListener = l
    }

    /**
     * 设置右边点击回调
     */
    fun setOnRightClickListener(l: (view: View) -> Unit) {
        rightClickListener = l
    }

    /**
     * 设置标题栏主体文字
     */
    fun setTitle(str: CharSequence) {
        // Stored in mainText as well as shown, so a later updateViews that reinflates the centre
        // keeps this title.
        mainText = str
        findViewById<FrameLayout>(R.id.centerFl).findViewById<TextView>(R.id.titleTv)?.text =
            mainText
    }

    /**
     * 设置标题栏主体文字
     */
    fun setTitle(resId: Int) {
        mainText = TextUtil.tvGetStr(context, resId)
        findViewById<FrameLayout>(R.id.centerFl).findViewById<TextView>(R.id.titleTv)?.text =
            mainText
    }

    fun setTitleTextColor(color: Int) {
        textColor = color
        findViewById<FrameLayout>(R.id.centerFl).findViewById<TextView>(R.id.titleTv)?.setTextColor(
            textColor
        )
    }

    fun setTitleTextSize(size: Int) {
        mainTextSize = size
        findViewById<FrameLayout>(R.id.centerFl).findViewById<AppCompatTextView>(R.id.titleTv)
            ?.setTextSize(TypedValue.COMPLEX_UNIT_PX, size.toFloat())
    }

    fun setTitleTextStyle(style: Int) {
        textTypeFace = style
        val titleTv = findViewById<FrameLayout>(R.id.centerFl).findViewById<AppCompatTextView>(R.id.titleTv)
        TextUtil.setStyle(titleTv, style)
    }

    /**
     * 设置左边布局
     */
    fun setLeftLayout(layoutId: Int) {
        // Takes effect only on the next updateViews call, which reinflates the left slot.
        leftLayout = layoutId
    }

    /**
     * 设置右边布局
     */
    fun setRightLayout(layoutId: Int) {
        rightLayout = layoutId
    }

    /**
     * 隐藏左边
     */
    fun setHideLeft(hide: Boolean) {
        hideLeft = hide
    }

    /**
     * 移除左边布局
     */
    fun removeLeftLayout() {
        // Also drops the left callback; the emptied slot appears on the next updateViews call.
        leftLayout = -1
        leftClickListener = null
    }

    /**
     * 移除右边布局
     */
    fun removeRightLayout() {
        rightLayout = DEFAULT_VALUE
    }

    /**
     * 设置分割线是否可见
     */
    fun setLineVisiable(visiable: Boolean) {
        showLine = visiable
        findViewById<View>(R.id.titleLine).visibility = if (showLine) View.VISIBLE else View.GONE
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.leftFl -> {
                // Without a left callback, a left tap finishes the host, which requires this
                // view's context to be an AppCompatActivity; the non-null assertion holds because
                // v matched an id.
                leftClickListener?.invoke(v!!) ?: (context as AppCompatActivity).finish()
            }
            R.id.rightFl -> {
                rightClickListener?.invoke(v!!)
            }
        }
    }

    override fun onDetachedFromWindow() {
        // Drops the lambdas so this view stops referencing whatever they capture once it leaves
        // the window; if it is reattached, a left tap falls back to finishing the activity until a
        // callback is set again.
        leftClickListener = null
        rightClickListener = null
        super.onDetachedFromWindow()
    }

    interface OnLeftClickListener {
        fun onClick(v: View)
    }

    interface OnRightClickListener {
        fun onClick(v: View)
    }
}
