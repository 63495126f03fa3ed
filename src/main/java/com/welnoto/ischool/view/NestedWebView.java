/*
 * Lets a WebView take part in nested scrolling. All protocol calls go to a
 * NestedScrollingChildHelper. dispatchTouchEvent starts a nested scroll on down and stops it on up
 * or cancel. On each move it first offers the drag to the parent, gives the rest to the web view,
 * then reports the web view's actual scroll and the unused remainder back to the parent. Because
 * the parent may move the view itself, the event given to the web view is shifted by the total
 * distance the parent has taken.
 */
package com.welnoto.ischool.view;

import android.content.Context;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.welnoto.ischool.webview.SchoolWebView;

/**
 * 可嵌套滑动的网页：竖向拖动先交给外层（如CoordinatorLayout收起标题）消耗，余下的才滚动网页，
 * 网页滚到头后剩下的距离再交回外层。
 */
public class NestedWebView extends SchoolWebView implements NestedScrollingChild {

    private final NestedScrollingChildHelper mChildHelper = new NestedScrollingChildHelper(this);
    /**
     * Reused for every move event, so no arrays are allocated while dragging.
     */
    private final int[] mConsumed = new int[2];
    private final int[] mOffsetInWindow = new int[2];
    /**
     * Raw screen Y of the last event. It does not change when the parent moves this view.
     */
    private int mLastY;
    // 外层已消耗、网页却没有随之移动的距离，从网页收到的事件中扣除
    private int mParentConsumedY;

    public NestedWebView(Context context) {
        this(context, null);
    }

    public NestedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNestedScrollingEnabled(true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Raw coordinates keep dy correct even when the view itself has just moved on screen.
        int y = (int) event.getRawY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = y;
                mParentConsumedY = 0;
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves up, which matches the scroll direction of content
                // moving up.
                int dy = mLastY - y;
                mLastY = y;
                // 本事件的坐标取在外层这次移动网页之前
                int movedY = 0;
                if (dispatchNestedPreScroll(0, dy, mConsumed, mOffsetInWindow)) {
                    // Whatever the parent used is taken out of this event's drag. mOffsetInWindow
                    // shows how far the view itself moved.
                    dy -= mConsumed[1];
                    movedY = mOffsetInWindow[1];
                    mParentConsumedY += mConsumed[1] + movedY;
                }
                MotionEvent moved = MotionEvent.obtain(event);
                // Shifting by the total the parent took hides that movement from the web view,
                // which then scrolls only by the rest.
                moved.offsetLocation(0, mParentConsumedY - movedY);
                int oldScrollY = getWebScrollY();
                boolean handled = super.dispatchTouchEvent(moved);
                moved.recycle();
                // The difference in scroll position is what the web view actually used. Example:
                // dy 30, the parent takes 10, the web view scrolls 15, so 5 is passed back as
                // unconsumed.
                int scrolled = getWebScrollY() - oldScrollY;
                dispatchNestedScroll(0, scrolled, 0, dy - scrolled, null);
                return handled;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopNestedScroll();
                break;
            default:
                break;
        }
        // Down, up and cancel reach the web view unchanged after the nested-scroll bookkeeping.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        mChildHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return mChildHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return mChildHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        mChildHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return mChildHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed,
                                        int[] offsetInWindow) {
        return mChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return mChildHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return mChildHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return mChildHelper.dispatchNestedPreFling(velocityX, velocityY);
    }
}
