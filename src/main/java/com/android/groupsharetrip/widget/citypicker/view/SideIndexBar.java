/*
 * Draws a column of index labels spaced evenly over the view's height less a bottom inset, and
 * maps touches onto them. onSizeChanged and setNavigationBarHeight recompute the row height that
 * onDraw and onTouchEvent share for placing and hit-testing rows. Entering a new row highlights
 * it, shows its label in the optional overlay and calls the listener; lifting or cancelling clears
 * the highlight and hides the overlay.
 */
package com.android.groupsharetrip.widget.citypicker.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

/**
 * 城市列表右侧的字母索引条，触摸时回调所在的索引，并在浮层文字中显示
 */
public class SideIndexBar extends View {

    /**
     * A row's position in this list is the index handed to the listener, so reordering changes
     * what callers receive.
     */
    public static final List<String> INDEX_ITEMS = Arrays.asList("定位", "历史", "A", "B", "C", "D", "E", "F", "G", "H",
            "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 matches no row, so all labels draw in the normal color.
     */
    private int currentIndex = -1;
    private float itemHeight;
    private float topMargin;
    private int navigationBarHeight;
    private TextView overlayTextView;
    private OnIndexTouchedChangedListener onIndexChangedListener;

    public SideIndexBar(Context context) {
        this(context, null);
    }

    public SideIndexBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideIndexBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        measureItems(h);
    }

    private void measureItems(int height) {
        // max keeps the space at zero when the inset exceeds the view; e.g. 580 px shared by the
        // 29 labels gives 20 px rows.
        float available = Math.max(0, height - navigationBarHeight);
        itemHeight = available / INDEX_ITEMS.size();
        topMargin = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Distance from a glyph's vertical centre down to its baseline; adding it to a row's
        // centre y centres the text in that row.
        float centerOffset = (metrics.descent - metrics.ascent) / 2 - metrics.descent;
        for (int i = 0; i < INDEX_ITEMS.size(); i++) {
            paint.setColor(i == currentIndex ? Color.parseColor("#FF7900") : Color.parseColor("#666666"));
            float y = topMargin + itemHeight * i + itemHeight / 2 + centerOffset;
            canvas.drawText(INDEX_ITEMS.get(i), getWidth() / 2f, y, paint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // A zero row height, as before the first layout, yields -1 rather than a division;
                // otherwise the cast floors, e.g. y 45 with 20 px rows is row 2.
                int index = itemHeight <= 0 ? -1 : (int) ((event.getY() - topMargin) / itemHeight);
                // Staying in the same row is ignored, so the listener fires once per row entered
                // rather than on every move.
                if (index >= 0 && index < INDEX_ITEMS.size() && index != currentIndex) {
                    currentIndex = index;
                    String text = INDEX_ITEMS.get(index);
                    if (overlayTextView != null) {
                        overlayTextView.setVisibility(VISIBLE);
                        overlayTextView.setText(text);
                    }
                    if (onIndexChangedListener != null) {
                        onIndexChangedListener.onIndexChanged(text, index);
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Resetting lets the next press on the same row count as a change again.
                currentIndex = -1;
                if (overlayTextView != null) {
                    overlayTextView.setVisibility(GONE);
                }
                invalidate();
                break;
            default:
                break;
        }
        // Returning true for every action claims the gesture, so MOVE and UP events keep arriving.
        return true;
    }

    /**
     * 底部导航栏的高度，索引排在它上方
     */
    public void setNavigationBarHeight(int height) {
        this.navigationBarHeight = height;
        // Before layout getHeight() is 0; onSizeChanged later recomputes with the stored inset.
        measureItems(getHeight());
        invalidate();
    }

    public SideIndexBar setOverlayTextView(TextView overlay) {
        this.overlayTextView = overlay;
        return this;
    }

    public SideIndexBar setOnIndexChangedListener(OnIndexTouchedChangedListener listener) {
        this.onIndexChangedListener = listener;
        return this;
    }

    public interface OnIndexTouchedChangedListener {
        void onIndexChanged(String index, int position);
    }
}
