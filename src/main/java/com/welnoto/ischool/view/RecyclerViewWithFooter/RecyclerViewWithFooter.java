/*
 * Wraps whatever adapter is set in FooterAdapter, which appends one extra row holding a single
 * LoadMoreFooterView owned by this view. setLoading, setEnd and setEmpty drive the footer's
 * status. setLoading also arms mWaitingForLoad. The scroll listener fires onLoadMore once when the
 * flag is armed and the footer is attached with an adapter position, then disarms it. Callers must
 * call setLoading again after each page arrives to allow the next request.
 */
package com.welnoto.ischool.view.RecyclerViewWithFooter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.LoadMoreFooterView;

import java.util.List;

/**
 * 末尾带一行底部的列表：setLoading() 后底部显示"加载中"，滚到底部时请求下一页；
 * setEnd() 显示到底的文字；setEmpty() 不显示底部
 */
public class RecyclerViewWithFooter extends RecyclerView {
    /**
     * The wrapped adapter must not use this value as a view type, or its rows at that type would
     * be created as the footer.
     */
    private static final int TYPE_FOOTER = Integer.MIN_VALUE;

    /**
     * One view instance shared by every footer holder, created once in the constructor.
     */
    private final LoadMoreFooterView mFooterView;
    private OnLoadMoreListener mOnLoadMoreListener;
    /** 底部显示"加载中"，还没有为它请求过下一页 */
    private boolean mWaitingForLoad;

    public RecyclerViewWithFooter(Context context) {
        this(context, null);
    }

    public RecyclerViewWithFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFooterView = new LoadMoreFooterView(context);
        mFooterView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The footer must have a parent and also map to an adapter position, meaning it is
                // currently laid out as a row.
                if (mWaitingForLoad && mOnLoadMoreListener != null && mFooterView.getParent() != null
                        && getChildAdapterPosition(mFooterView) != NO_POSITION) {
                    // Cleared before calling the listener so further scroll events do not request
                    // the same page again.
                    mWaitingForLoad = false;
                    mOnLoadMoreListener.onLoadMore();
                }
            }
        });
        // The footer starts hidden until a status method is called.
        setEmpty();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    public void setLoading() {
        mWaitingForLoad = true;
        mFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
    }

    public void setEnd(String text) {
        mWaitingForLoad = false;
        mFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
        ((TextView) mFooterView.findViewById(R.id.load_more_the_end)).setText(text);
    }

    public void setEmpty() {
        mWaitingForLoad = false;
        mFooterView.setStatus(LoadMoreFooterView.Status.GONE);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Wrapping happens here, so getAdapter() returns the FooterAdapter rather than the adapter
        // passed in, and each call builds a new wrapper.
        super.setAdapter(adapter == null ? null : new FooterAdapter(adapter));
    }

    private class FooterAdapter extends Adapter<ViewHolder> {
        private final Adapter mAdapter;

        /**
         * Positions below the wrapped adapter's count are its rows, and the position equal to that
         * count is the footer; for example, 10 rows give 11 items with the footer at position 10.
         */
        FooterAdapter(Adapter adapter) {
            mAdapter = adapter;
            // Stable ids follow the wrapped adapter; the footer then reports Long.MIN_VALUE as its
            // id.
            setHasStableIds(adapter.hasStableIds());
            // The footer is the last row, so the rows of the wrapped adapter keep their positions.
            adapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    notifyItemRangeChanged(positionStart, itemCount, payload);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyItemMoved(fromPosition, toPosition);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mAdapter.getItemCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Example: with 10 wrapped rows, position 10 returns TYPE_FOOTER and positions 0 to 9
            // return the wrapped types.
            return position == mAdapter.getItemCount() ? TYPE_FOOTER : mAdapter.getItemViewType(position);
        }

        @Override
        public long getItemId(int position) {
            return position == mAdapter.getItemCount() ? Long.MIN_VALUE : mAdapter.getItemId(position);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_FOOTER) {
                // Every footer holder wraps the same mFooterView; the anonymous subclass is needed
                // because RecyclerView.ViewHolder is abstract.
                return new ViewHolder(mFooterView) {
                };
            }
            return mAdapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
            // The footer needs no binding; its content is set only through the status methods.
            if (position < mAdapter.getItemCount()) {
                mAdapter.onBindViewHolder(holder, position, payloads);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            // Passed on so the wrapped adapter sees the RecyclerView it is shown in.
            mAdapter.onAttachedToRecyclerView(recyclerView);
        }
    }
}
