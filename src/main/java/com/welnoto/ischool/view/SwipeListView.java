/*
 * ListView whose rows slide left to reveal a right-hand button area mRightViewWidth pixels wide,
 * done by scrolling the row view itself. onInterceptTouchEvent records the down point and row,
 * closes an open row when another is touched, and claims the gesture once it turns horizontal.
 * onTouchEvent then follows the finger and, on release, snaps the row fully open or closed. Only
 * one row is remembered as open, in mShownView.
 */
package com.welnoto.ischool.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.welnoto.ischool.R;

/**
 * 条目可左滑露出右侧按钮（如删除）的列表
 *
 * 条目布局是横向的：左边占满整行，右边宽度为 getRightViewWidth()，平时在行外，左滑时移入
 */
public class SwipeListView extends ListView {
    private int mRightViewWidth;
    private boolean mEnableSwipe = true;
    private int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mSwiping;
    private View mTouchView;
    private View mShownView;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeListView);
        // Defaults to 80 dp in pixels when the attribute is not set; for example, at density 2.0
        // that is 160 px.
        mRightViewWidth = a.getDimensionPixelSize(R.styleable.SwipeListView_rightViewWidth,
                (int) (80 * getResources().getDisplayMetrics().density));
        a.recycle();
        // Movements up to this distance count as a tap, not a swipe.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public int getRightViewWidth() {
        return mRightViewWidth;
    }

    public void setEnableSwipe(boolean enable) {
        mEnableSwipe = enable;
    }

    /**
     * 收起已经露出的右侧按钮
     */
    public void hiddenRight() {
        if (mShownView != null) {
            mShownView.scrollTo(0, 0);
            mShownView = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mSwiping = false;
            int position = pointToPosition((int) mDownX, (int) mDownY);
            mTouchView = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
            // Touching any row other than the open one just closes it, and the whole gesture is
            // consumed by the list.
            if (mShownView != null && mShownView != mTouchView) {
                hiddenRight();
                return true;
            }
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && isHorizontalSwipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (mSwiping || isHorizontalSwipe(ev)) {
                    mSwiping = true;
                    // An open row starts from mRightViewWidth so the drag continues from where it
                    // rests. Example with width 160: an open row dragged 40 px right gives 160 -
                    // 40 = 120, and a closed row dragged 50 px left gives 50; the result is
                    // clamped to 0..160.
                    int start = mTouchView == mShownView ? mRightViewWidth : 0;
                    int x = (int) Math.max(0, Math.min(mRightViewWidth, start + mDownX - ev.getX()));
                    mTouchView.scrollTo(x, 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    mSwiping = false;
                    // Snaps by the halfway point: with width 160, a scroll of 81 opens the row and
                    // 80 closes it.
                    if (mTouchView.getScrollX() > mRightViewWidth / 2) {
                        mTouchView.scrollTo(mRightViewWidth, 0);
                        mShownView = mTouchView;
                    } else {
                        mTouchView.scrollTo(0, 0);
                        mShownView = null;
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isHorizontalSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX);
        // A move is horizontal only after passing touch slop and when x movement exceeds y
        // movement; when swiping is disabled, or the down was not on a row, it never qualifies.
        return mEnableSwipe && mTouchView != null && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY);
    }
}
