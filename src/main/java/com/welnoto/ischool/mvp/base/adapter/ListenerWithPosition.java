package com.welnoto.ischool.mvp.base.adapter;

import android.view.View;

/**
 * A click listener of a view in a list row that passes on the row's current position and holder.
 */
public class ListenerWithPosition implements View.OnClickListener {

    public interface OnClickWithPositionListener<T> {
        void onClick(View v, int position, T holder);
    }

    private final CommonRecyclerHolder mHolder;
    private final OnClickWithPositionListener<CommonRecyclerHolder> mListener;

    public ListenerWithPosition(CommonRecyclerHolder holder, OnClickWithPositionListener<CommonRecyclerHolder> listener) {
        mHolder = holder;
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Read at click time, not at bind time. -1 means the row is being removed or is not laid
        // out yet, so the click is dropped.
        int position = mHolder.getAdapterPosition();
        if (position != -1) {
            mListener.onClick(v, position, mHolder);
        }
    }
}
