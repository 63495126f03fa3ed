/*
 * Draws a vertical number picker whose selected entry sits in the middle row, and moves the
 * selection as a finger drags. Dragging builds up a pixel offset and moves mCurrentItem each time
 * the offset passes a whole row; on release, the remainder is rounded to the nearest row through
 * setCurrentItem. itemAt keeps every index inside the items, wrapping round when cyclic and
 * clamping otherwise. onDraw reads the same index, offset and adapter to place each row's text.
 */
package com.welnoto.ischool.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 上下拖动选择的滚轮：选中项在中间，上下各显示几项；可首尾相接循环
 */
public class WheelView extends View {
    private NumericWheelAdapter mAdapter;
    /**
     * The number of rows shown; onMeasure asks for this many item heights.
     */
    private int mVisibleItems = 5;
    private boolean mCyclic;
    /**
     * Adapter index of the row in the centre.
     */
    private int mCurrentItem;
    /** 拖动中相对当前项的偏移，像素 */
    private float mOffset;
    /**
     * Y of the previous touch event, so each move adds only its own change.
     */
    private float mLastY;
    private final TextPaint mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint();
    /**
     * 36dp in pixels; for example, 108px at density 3.
     */
    private final int mItemHeight;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mItemHeight = (int) (36 * density);
        mPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mLinePaint.setColor(0xFFE5E5E5);
        mLinePaint.setStrokeWidth(density);
    }

    public void setViewAdapter(NumericWheelAdapter adapter) {
        mAdapter = adapter;
        // Keeps the current index within the new adapter's item count when it has fewer items.
        mCurrentItem = Math.min(mCurrentItem, adapter.getItemsCount() - 1);
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        invalidate();
    }

    public void setVisibleItems(int count) {
        mVisibleItems = count;
        requestLayout();
    }

    public void setCurrentItem(int index) {
        if (mAdapter == null || mAdapter.getItemsCount() == 0) {
            return;
        }
        mCurrentItem = itemAt(index);
        mOffset = 0;
        invalidate();
    }

    /**
     * The index wrapped round on a cyclic wheel, or kept within the items.
     */
    private int itemAt(int index) {
        int count = mAdapter.getItemsCount();
        // Cyclic: with 10 items, ((-1 % 10) + 10) % 10 = 9, so stepping before the first item
        // wraps to the last. Non-cyclic: -1 clamps to 0 and 12 clamps to 9.
        return mCyclic ? ((index % count) + count) % count : Math.max(0, Math.min(index, count - 1));
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height fits mVisibleItems rows plus padding, for example 5 × 108 = 540px, unless the
        // parent's spec limits it.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(mItemHeight * mVisibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                // Stops a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mAdapter == null || mAdapter.getItemsCount() == 0) {
                    return true;
                }
                mOffset += event.getY() - mLastY;
                mLastY = event.getY();
                // Dragging down by a whole item moves to the item before.
                int steps = (int) (mOffset / mItemHeight);
                // With 108px rows, an offset of 230 gives 2 steps: the index drops by 2 and 14px
                // remain in the offset. The int cast truncates toward zero, so upward drags work
                // the same way with negative numbers.
                mCurrentItem = itemAt(mCurrentItem - steps);
                mOffset -= steps * mItemHeight;
                // At either end of a non-cyclic wheel the offset is dropped, so the first item
                // can't be pulled further down nor the last further up.
                if (!mCyclic && (mCurrentItem == 0 && mOffset > 0
                        || mCurrentItem == mAdapter.getItemsCount() - 1 && mOffset < 0)) {
                    mOffset = 0;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Settles on the nearest item.
                setCurrentItem(mCurrentItem - Math.round(mOffset / mItemHeight));
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mAdapter == null) {
            return;
        }
        int count = mAdapter.getItemsCount();
        float centerY = getHeight() / 2f;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Moves the baseline so the middle of the text falls on the row's centre line.
        float baseline = -(fm.ascent + fm.descent) / 2;
        // Draws one row beyond half on each side, so rows sliding in at the edges show during a
        // drag; 5 visible rows gives i from -3 to 3.
        int half = mVisibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = mCurrentItem + i;
            if (mCyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            // Row i sits i rows from the centre and moves with the finger by the current offset.
            float y = centerY + i * mItemHeight + mOffset;
            mPaint.setColor(i == 0 ? 0xFF222222 : 0xFF999999);
            canvas.drawText(mAdapter.getItemText(index), getWidth() / 2f, y + baseline, mPaint);
        }
        // Two lines frame the centre row that holds the selection.
        canvas.drawLine(0, centerY - mItemHeight / 2f, getWidth(), centerY - mItemHeight / 2f, mLinePaint);
        canvas.drawLine(0, centerY + mItemHeight / 2f, getWidth(), centerY + mItemHeight / 2f, mLinePaint);
    }
}
