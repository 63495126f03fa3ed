/*
 * Draws a copy of the nearest header row at or above the first visible child on top of a
 * RecyclerView. Each item view type is registered with a PinnedHeaderCreator, which decides per
 * position whether a row counts as a header. onDrawOver walks back from the first visible position
 * to find a header row, then headerView builds, binds and measures a private ViewHolder for it.
 * The adapter data observer clears the cached bound position so the next draw rebinds. When
 * another header row is visible below, the drawn header is shifted up by the overlap, so the
 * incoming header pushes it off.
 */
package com.welnoto.ischool.view;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * 列表滚动时，把最近一个已滚出顶部的分组头（已登记的条目类型）固定画在列表顶部；
 * 下一个分组头到达时把它顶上去
 */
public class PinnedHeaderDecoration extends RecyclerView.ItemDecoration {

    public interface PinnedHeaderCreator {
        /**
         * @return 该位置的条目是否作为固定头
         */
        boolean create(RecyclerView parent, int adapterPosition);
    }

    /**
     * Keyed by item view type; a type with no creator is never treated as a header.
     */
    private final SparseArray<PinnedHeaderCreator> mCreators = new SparseArray<>();
    /**
     * A private holder reused across frames; it is never attached to the RecyclerView, only drawn
     * onto its canvas.
     */
    private RecyclerView.ViewHolder mHeaderHolder;
    /**
     * The adapter position mHeaderHolder is currently bound to; NO_POSITION forces a rebind on the
     * next draw.
     */
    private int mHeaderPosition = RecyclerView.NO_POSITION;
    private RecyclerView.Adapter mAdapter;
    /**
     * Any data change may alter what the cached position shows, so every callback just invalidates
     * the bound position instead of tracking shifts.
     */
    private final RecyclerView.AdapterDataObserver mObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            mHeaderPosition = RecyclerView.NO_POSITION;
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            mHeaderPosition = RecyclerView.NO_POSITION;
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            mHeaderPosition = RecyclerView.NO_POSITION;
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            mHeaderPosition = RecyclerView.NO_POSITION;
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            mHeaderPosition = RecyclerView.NO_POSITION;
        }
    };

    /**
     * Registering the same type again replaces the earlier creator.
     */
    public void registerTypePinnedHeader(int itemType, PinnedHeaderCreator creator) {
        mCreators.put(itemType, creator);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter == null || parent.getChildCount() == 0) {
            return;
        }
        // This can be NO_POSITION (-1) for a child being removed; the loop then never runs and the
        // method returns below.
        int first = parent.getChildAdapterPosition(parent.getChildAt(0));
        int position = first;
        // Walks upward because the header for the visible rows may itself already be scrolled off
        // the top.
        while (position >= 0 && !isPinnedHeader(parent, position)) {
            position--;
        }
        if (position < 0) {
            return;
        }
        View header = headerView(parent, position);

        // Example: header 60 px tall and the next header child's top at 40 gives min(0, 40 - 60) =
        // -20, so the pinned header is drawn 20 px higher; with that top at 100 the offset stays
        // 0.
        int offset = 0;
        // Starts at 1 because child 0 is the row the pinned header covers.
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int childPosition = parent.getChildAdapterPosition(child);
            if (childPosition != RecyclerView.NO_POSITION && isPinnedHeader(parent, childPosition)) {
                offset = Math.min(0, child.getTop() - header.getHeight());
                break;
            }
        }
        c.save();
        // The header was laid out at x 0 with the padded width, so it is shifted right by the left
        // padding.
        c.translate(parent.getPaddingLeft(), offset);
        header.draw(c);
        c.restore();
    }

    private boolean isPinnedHeader(RecyclerView parent, int position) {
        PinnedHeaderCreator creator = mCreators.get(parent.getAdapter().getItemViewType(position));
        return creator != null && creator.create(parent, position);
    }

    @SuppressWarnings("unchecked")
    private View headerView(RecyclerView parent, int position) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        int type = adapter.getItemViewType(position);
        // When the RecyclerView has a new adapter, the observer is moved to it and the holder
        // created by the old one is dropped.
        if (adapter != mAdapter) {
            if (mAdapter != null) {
                mAdapter.unregisterAdapterDataObserver(mObserver);
            }
            mAdapter = adapter;
            adapter.registerAdapterDataObserver(mObserver);
            mHeaderHolder = null;
        }
        // A holder of another view type cannot show this row, so a new one is created and the
        // bound position cleared.
        if (mHeaderHolder == null || mHeaderHolder.getItemViewType() != type) {
            mHeaderHolder = adapter.createViewHolder(parent, type);
            mHeaderPosition = RecyclerView.NO_POSITION;
        }
        View view = mHeaderHolder.itemView;
        if (mHeaderPosition != position) {
            adapter.bindViewHolder(mHeaderHolder, position);
            mHeaderPosition = position;
        }
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        // A fixed positive layout height is measured exactly; a missing LayoutParams or a negative
        // value such as WRAP_CONTENT measures unbounded, so the view picks its own height.
        int height = view.getLayoutParams() != null ? view.getLayoutParams().height : 0;
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), height > 0
                ? View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return view;
    }
}
