// Stand-in for nanchen's WaveSideBar library: a column of index letters at the view's right edge; touching
// one highlights it and reports it to the listener, and touches beside the column pass to the views below.
package com.nanchen.wavesidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class WaveSideBarView extends View {

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String[] mIndexItems = new String[0];
    private int mSelected = -1;
    private OnSelectIndexItemListener mListener;

    public WaveSideBarView(Context context) {
        this(context, null);
    }

    public WaveSideBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mBubblePaint.setColor(Color.rgb(33, 150, 243));
    }

    public void setIndexItems(String... indexItems) {
        mIndexItems = indexItems;
        mSelected = -1;
        invalidate();
    }

    public void setOnSelectIndexItemListener(OnSelectIndexItemListener listener) {
        mListener = listener;
    }

    private float itemHeight() {
        return Math.min((float) getHeight() / Math.max(1, mIndexItems.length), mTextPaint.getTextSize() * 1.6f);
    }

    private float top() {
        return (getHeight() - itemHeight() * mIndexItems.length) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = itemHeight();
        float x = getWidth() - itemHeight() / 2;
        for (int i = 0; i < mIndexItems.length; i++) {
            float centerY = top() + itemHeight * (i + 0.5f);
            if (i == mSelected) {
                // The selected letter gets only a plain circle here, while the library swells the
                // column into an animated wave and shows the letter in a bubble beside it.
                canvas.drawCircle(x, centerY, itemHeight / 2, mBubblePaint);
            }
            mTextPaint.setColor(i == mSelected ? Color.WHITE : Color.GRAY);
            canvas.drawText(mIndexItems[i], x, centerY - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (event.getX() < getWidth() - itemHeight()) {
                    return false;
                }
                // falls through: a touch on the column selects as a move does
            case MotionEvent.ACTION_MOVE:
                int index = (int) ((event.getY() - top()) / itemHeight());
                if (index >= 0 && index < mIndexItems.length && index != mSelected) {
                    mSelected = index;
                    invalidate();
                    if (mListener != null) {
                        mListener.onSelectIndexItem(mIndexItems[index]);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mSelected = -1;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    public interface OnSelectIndexItemListener {

        void onSelectIndexItem(String index);
    }
}
