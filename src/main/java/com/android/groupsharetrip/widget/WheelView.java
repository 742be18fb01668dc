/*
 * A vertical picker that draws CompanyBean names as rows, with the centre row at full size and
 * opacity and the rows around it shrunk and faded. The view's own scrollY is the single measure of
 * position. GestureDetector drags call scrollBy, flings and snap animations run through a
 * Scroller, and computeScroll copies the Scroller into scrollY and derives mCurrentPosition from
 * it. When motion stops, the view snaps to the nearest row and reports that row through
 * OnSelectListener. In loop mode, row indices wrap around the list.
 */
package com.android.groupsharetrip.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.android.groupsharetrip.R;
import com.android.groupsharetrip.bean.CompanyBean;
import com.android.groupsharetrip.util.StatusUtil;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.utils.AutoSizeUtils;

/**
 * 滚轮控件
 */
public class WheelView extends View {

    /**
     * Side rows shrink toward mScale and fade toward mAlpha at a distance of mDownCount rows from
     * the centre (see getNum); these are the defaults for those attributes.
     */
    private final static float DEFAULT_ALPHA = 0.3f, DEFAULT_SCALE = 0.7f;

    /**
     * DEFAULT_TEXT_SIZE is in sp and DEFAULT_HEIGHT in dp; the constructor converts both to
     * pixels.
     */
    private final static int DEFAULT_TEXT_COLOR = 0xFF333333, DEFAULT_TEXT_SIZE = 17, DEFAULT_HEIGHT = 50, DEFAULT_COUNT = 5;

    private List<CompanyBean> mData;

    private OnSelectListener mListener;

    private GestureDetector mDetector;

    private Scroller mScroller;

    // 设置显示的个数
    private int mVisibleCount;

    private float mAlpha, mScale;

    /**
     * Number of rows above and below the centre row: with 5 visible rows, mUpCount is 3 and
     * mDownCount is 2.
     */
    private final int mDownCount, mUpCount;

    private float mItemHeight;

    /**
     * Index of the centred row, recomputed from scrollY on every computeScroll.
     */
    private int mCurrentPosition;

    private Paint mPaint;

    private Rect mTextR;

    private int mSelectTextColor;

    private float mSelectTextSize, mCenterHeight;

    private boolean mIsLoop;

    /**
     * Allowed scrollY range, which gesture scrolls and flings respect; in loop mode it spans
     * almost the whole int range.
     */
    private int mMinScrollY, mMaxScrollY;

    /**
     * mCanStop is set by a fling so that computeScroll snaps once the fling ends; onPressed is set
     * on touch down and holds back the listener until the Scroller next advances.
     */
    private boolean mCanStop, onPressed;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WheelView, defStyleAttr, -1);
        mVisibleCount = a.getInteger(R.styleable.WheelView_wv_showCount, DEFAULT_COUNT);
        mSelectTextColor = a.getColor(R.styleable.WheelView_wv_selectColor, DEFAULT_TEXT_COLOR);
        mSelectTextSize = a.getDimensionPixelOffset(R.styleable.WheelView_wv_selectSize, AutoSizeUtils.sp2px(context, DEFAULT_TEXT_SIZE));
        mCenterHeight = a.getDimensionPixelOffset(R.styleable.WheelView_wv_selectHeight, AutoSizeUtils.dp2px(context, DEFAULT_HEIGHT));
        mIsLoop = a.getBoolean(R.styleable.WheelView_wv_isLoop, false);
        mScale = a.getFloat(R.styleable.WheelView_wv_sideScale, DEFAULT_SCALE);
        mAlpha = a.getFloat(R.styleable.WheelView_wv_sideAlpha, DEFAULT_ALPHA);

        a.recycle();

        mUpCount = (mVisibleCount + 1) / 2;
        mDownCount = (mVisibleCount - 1) / 2;

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextSize(mSelectTextSize);
        mPaint.setColor(mSelectTextColor);
        mPaint.setFakeBoldText(true);

        mTextR = new Rect();

        // Row pitch is the mean of a full-size and a side-scaled centre row: with mCenterHeight
        // 100 and scale 0.7, (1.7 / 2) * 100 gives 85.
        mItemHeight = (int) (((1 + mScale) / 2) * mCenterHeight);

        mScroller = new Scroller(context);
        mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any running animation, cancels the pending post-fling snap and
                // silences the listener.
                mCanStop = false;
                onPressed = true;
                if (mScroller != null && !mScroller.isFinished()) {
                    mScroller.forceFinished(true);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated because a finger moving down, which is positive velocity,
                // must lower scrollY.
                mScroller.fling(0, getScrollY(), 0, -(int) velocityY, 0, 0, mMinScrollY, mMaxScrollY);
                mCanStop = true;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

                // A step that would reach or pass a bound is dropped whole rather than clamped.
                boolean canScroll = getScrollY() + distanceY > mMinScrollY &&
                        getScrollY() + distanceY < mMaxScrollY;

                if (mIsLoop || canScroll) {
                    scrollBy(0, (int) distanceY);
                }

                return true;
            }
        });
    }

    private synchronized void drawDefault(Canvas canvas) {
        for (int i = 0; i < mData.size(); i++) {
            // Signed distance of row i from the selected row. At rest on row k, scrollY is min +
            // h*k (h*k in loop mode), so y equals h*(i-k).
            float y = ((float) (mItemHeight * i) - getScrollY()) + (mIsLoop ? 0 : mMinScrollY);
            // Only rows at most mUpCount rows below the centre are drawn; rows above pass this
            // check at any distance.
            if (y <= (mUpCount * mItemHeight)) {
                float size = getNum(y, mScale) * mSelectTextSize;
                float alpha = getNum(y, mAlpha) * 255;
                // Far rows give a negative getNum, so their alpha is set to zero and they are
                // hidden.
                if (alpha > 255 || alpha < 0) {
                    alpha = 0;
                } mPaint.setAlpha((int) alpha);
                mPaint.setTextSize(size);
                mPaint.getTextBounds(mData.get(i).getName(), 0, mData.get(i).getName().length(), mTextR);
                float x = getWidth() / 2 - mTextR.width() / 2;
                // Loop mode scrolls without the lower bound, so the rows are moved down to centre
                // the selected one, as drawLoop does.
                y = mItemHeight * i + mItemHeight / 2 + mTextR.height() / 4 + (mIsLoop ? mItemHeight * mDownCount : 0);
                canvas.drawText(mData.get(i).getName(), 0, mData.get(i).getName().length(), x, y, mPaint);
            }
        }
    }

    private synchronized void drawLoop(Canvas canvas) {
        // Draws mVisibleCount + 2 rows, starting mUpCount rows above the current one, so a row is
        // ready at each edge while scrolling. p may be negative or past the end of the list and is
        // wrapped by getRealPosition.
        for (int i = 0; i < mVisibleCount + 2; i++) {
            int p = mCurrentPosition + i - mUpCount;
            int position = getRealPosition(p);
            float y = (float) (mItemHeight * p) - getScrollY();
            float size = getNum(y, mScale) * mSelectTextSize;

            float alpha = getNum(y, mAlpha) * 255;
            if (alpha > 255 || alpha < 0) {
                alpha = 0;
            }

            mPaint.setAlpha((int) alpha);
            mPaint.setTextSize(size);
            mPaint.getTextBounds(mData.get(position).getName(), 0, mData.get(position).getName().length(), mTextR);

            float x = getWidth() / 2 - mTextR.width() / 2;
            // Row p is shifted down by mDownCount rows, so it sits at the vertical centre of a
            // view that is mVisibleCount rows tall when scrollY is p * mItemHeight.
            y = mItemHeight * p + mItemHeight / 2 + mTextR.height() / 4 + mItemHeight * mDownCount;

            canvas.drawText(mData.get(position).getName(), 0, mData.get(position).getName().length(), x, y, mPaint);
        }
    }

    private float getNum(float y, float factor) {
        // Linear falloff that is 1 at y = 0 and exactly factor at mDownCount rows away. With
        // factor 0.7, mDownCount 2 and 85-pixel rows, y = 85 gives 1 - 0.3 * 0.5 = 0.85.
        float scale = 1.0f - (1.0f - factor) * (Math.abs(y) * 1.0f / (mDownCount * mItemHeight));
        return scale;
    }

    private int getRealPosition(int position) {
        if (mData == null || mData.size() <= 0) {
            return 0;
        }
        // Adding the size before the second modulo maps negative positions into range: -1 with 10
        // items gives (-1 + 10) % 10 = 9.
        return (position % mData.size() + mData.size()) % mData.size();
    }

    private void updateMinAndMax() {
        // With 85-pixel rows, 5 visible rows and mCenterHeight 100, 212.5 - 50 truncates to 162,
        // so the minimum is -162.
        mMinScrollY = mIsLoop ? Integer.MIN_VALUE + 1 :
                (int) ((mItemHeight * mVisibleCount / 2) - mCenterHeight / 2) * -1;

        // The maximum is the row pitch times (size - mUpCount), for example 85 * 7 = 595 for 10
        // items; with no data it is 0.
        mMaxScrollY = mIsLoop ? Integer.MAX_VALUE :
                (int) (mItemHeight * (mData == null ? 0 : mData.size() - mUpCount));
    }

    private void updateOffset() {
        // Distance of scrollY from the rest position of the current row.
        int offset = (int) (getScrollY() - (mIsLoop ? 0 : mMinScrollY) - (mCurrentPosition * mItemHeight));

        if (offset != 0) {
            // Within half a row, the wheel scrolls back to the current row. A larger gap comes
            // from a negative position truncated toward zero: at scrollY -100 with 85-pixel rows
            // the index is 0 and the offset -100, so the wheel moves by 15 to rest at -85.
            if (Math.abs(offset) < (mItemHeight / 2)) {
                mScroller.startScroll(0, getScrollY(), 0, -offset, 200);
            } else {
                if (getScrollY() < 0) {
                    mScroller.startScroll(0, getScrollY(), 0, (int) (mItemHeight + offset) * -1, 200);
                } else {
                    mScroller.startScroll(0, getScrollY(), 0, (int) (mItemHeight - offset), 200);
                }
            }
            // Triggers the redraw that makes computeScroll advance the Scroller.
            postInvalidate();
        }
    }


    @Override
    public void computeScroll() {
        float position = getScrollY() - (mIsLoop ? 0 : mMinScrollY);
        // Rounds non-negative positions to the nearest row. A negative position is truncated
        // toward zero, which getRealPosition and updateOffset correct for.
        mCurrentPosition = (int) ((position + mItemHeight / 2) / mItemHeight);

        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
            // The Scroller is still moving, so onPressed is cleared to let the listener report
            // once it stops.
            onPressed = false;
        } else {
            if (mCanStop) {
                mCanStop = false;
                updateOffset();
            }

            // Reports the row whenever the Scroller is idle and no touch is down. Because
            // computeScroll runs on each redraw, the same row can be reported more than once.
            if (mScroller != null && mScroller.isFinished() && !onPressed) {
                if (mListener != null && mData != null) {
                    if (mIsLoop) {
                        mListener.onSelect(mData.get(getRealPosition()));
                    } else {
                        // An index equal to the list size is read as the last item, so get stays
                        // in range.
                        mListener.onSelect(mData.get(mCurrentPosition == mData.size() ? mData.size() - 1 : mCurrentPosition));
                    }
                }
            }
        }
    }

    public int getRealPosition() {
        if (mData != null && mData.size() > 0) {
            // Undoes the truncation toward zero: at scrollY -170 with 85-pixel rows, (-170 + 42.5)
            // / 85 = -1.5 truncates to -1, so currPos becomes -2 and wraps to size - 2.
            int currPos = getScrollY() < 0 ? mCurrentPosition - 1 : mCurrentPosition;
            return ((currPos % mData.size()) + mData.size()) % mData.size();
        }
        return 0;
    }

    public boolean isFinished() {
        // Returns false when there is no Scroller.
        return mScroller != null ? mScroller.isFinished() : false;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mData != null && mData.size() > 0) {
            if (mIsLoop) {
                // With fewer items than visible rows, drawLoop would show some items more than
                // once, so the flat layout is used.
                if (mData.size() < mVisibleCount) {
                    drawDefault(canvas);
                } else {
                    drawLoop(canvas);
                }
            } else {
                drawDefault(canvas);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0, height = 0;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        } else if (widthMode == MeasureSpec.AT_MOST) {
            // In AT_MOST mode the width is the screen width and the height is mVisibleCount rows;
            // in UNSPECIFIED mode both stay 0.
            width = StatusUtil.getScreenWidth(getContext());
        }

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = (int) (mItemHeight * mVisibleCount);
        }

        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Snaps to a row when a drag ends with no animation running. If the same up event is a
        // fling, the detector call below starts Scroller.fling, which replaces this snap, and
        // mCanStop makes computeScroll snap after the fling.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (mScroller.isFinished()) {
                updateOffset();
            }
        }
        return mDetector.onTouchEvent(event);
    }


    public void scrollCurrent(int current) {
        // Relative move from the present scrollY: current 2 with 85-pixel rows scrolls by -170
        // over 200 ms.
        mScroller.startScroll(0, getScrollY(), 0, (int) (-current * mItemHeight), 200);
        postInvalidate();
    }


    public void setCurrent(int position) {
        mCurrentPosition = position;
        if (mScroller != null && !mScroller.isFinished()) {
            mScroller.forceFinished(true);
        }
        // The bounds are refreshed first because the non-loop rest position uses mMinScrollY: row
        // 3 with a minimum of -162 and 85-pixel rows rests at 93.
        updateMinAndMax();
        scrollTo(0, (int) (mIsLoop ? mItemHeight * position : mMinScrollY + (mItemHeight * position)));
        invalidate();
    }

    public void setData(ArrayList<CompanyBean> data) {
        if (data == null) { //为空直接返回,不需要刷新页面
            return;
        }
        if (mData != null) {
            // Items are copied into the view's own list, so later changes to the caller's list
            // don't reach the wheel.
            mData.clear();
        } else {
            mData = new ArrayList<>();
        }
        mData.addAll(data);
        updateMinAndMax();
        postInvalidate();
        // Recomputes the bounds for the new list and centres row 0.
        setCurrent(0);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mListener = listener;
    }

    public interface OnSelectListener {

        /**
         * Called with the centred item once scrolling has settled and no finger is down.
         */
        void onSelect(CompanyBean item);

    }


}
