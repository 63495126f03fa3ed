// Stand-in for IRecyclerView 0.0.x (com.aspsine:irecyclerview): a RecyclerView whose adapter is wrapped
// with a refresh header row, header views, footer views and a load-more footer (inflated from the
// loadMoreFooterLayout attribute). Pulling the list down at its top refreshes, scrolling it to its end
// loads more.
package com.aspsine.irecyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class IRecyclerView extends RecyclerView {

    private static final RefreshTrigger NO_TRIGGER = new RefreshTrigger() {
        @Override
        public void onStart(boolean automatic, int headerHeight, int finalHeight) {
        }

        @Override
        public void onMove(boolean finished, boolean automatic, int moved) {
        }

        @Override
        public void onRefresh() {
        }

        @Override
        public void onRelease() {
        }

        @Override
        public void onComplete() {
        }

        @Override
        public void onReset() {
        }
    };

    private final FrameLayout mRefreshContainer;
    private View mRefreshHeaderView;
    private View mLoadMoreFooterView;
    private final List<View> mHeaderViews = new ArrayList<>();
    private final List<View> mFooterViews = new ArrayList<>();
    /** Every extra row's view, in the order they came; a view's index here gives its view type. */
    private final List<View> mExtraViews = new ArrayList<>();
    private final boolean mRefreshEnabled;
    private final boolean mLoadMoreEnabled;
    private OnRefreshListener mOnRefreshListener;
    private OnLoadMoreListener mOnLoadMoreListener;
    private boolean mRefreshing;
    private float mLastY = Float.NaN;

    public IRecyclerView(Context context) {
        this(context, null);
    }

    public IRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IRecyclerView);
        mRefreshEnabled = a.getBoolean(R.styleable.IRecyclerView_refreshEnabled, true);
        mLoadMoreEnabled = a.getBoolean(R.styleable.IRecyclerView_loadMoreEnabled, true);
        int footerLayout = a.getResourceId(R.styleable.IRecyclerView_loadMoreFooterLayout, 0);
        a.recycle();
        mRefreshContainer = new FrameLayout(context);
        mRefreshContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        mExtraViews.add(mRefreshContainer);
        if (footerLayout != 0) {
            setLoadMoreFooterView(LayoutInflater.from(context).inflate(footerLayout, new FrameLayout(context), false));
        }
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE && mLoadMoreEnabled && mOnLoadMoreListener != null && !mRefreshing
                        && getAdapter() != null && canScrollVertically(-1)
                        && getLayoutManager().findViewByPosition(getAdapter().getItemCount() - 1) != null) {
                    mOnLoadMoreListener.onLoadMore();
                }
            }
        });
    }

    public void setIAdapter(Adapter adapter) {
        super.setAdapter(new WrapperAdapter(adapter));
    }

    public void setRefreshHeaderView(View view) {
        mRefreshContainer.removeAllViews();
        mRefreshHeaderView = view;
        mRefreshContainer.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, refreshHeaderHeight(), Gravity.BOTTOM));
    }

    protected void setLoadMoreFooterView(View view) {
        mLoadMoreFooterView = view;
        mExtraViews.add(view);
    }

    public View getLoadMoreFooterView() {
        return mLoadMoreFooterView;
    }

    public void addHeaderView(View view) {
        mHeaderViews.add(view);
        addExtraView(view);
    }

    public void addFooterView(View view) {
        mFooterViews.add(view);
        addExtraView(view);
    }

    private void addExtraView(View view) {
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        mExtraViews.add(view);
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        if (refreshing && !mRefreshing && mRefreshEnabled) {
            int height = refreshHeaderHeight();
            scrollToPosition(0);
            trigger().onStart(true, height, 2 * height);
            setRefreshHeight(height, true, true);
            startRefresh();
        } else if (!refreshing && mRefreshing) {
            mRefreshing = false;
            trigger().onComplete();
            setRefreshHeight(0, true, false);
            trigger().onReset();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int height = mRefreshContainer.getLayoutParams().height;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float dy = Float.isNaN(mLastY) ? 0 : (e.getY() - mLastY) / 2;
                mLastY = e.getY();
                if (!mRefreshing && mRefreshEnabled && mRefreshHeaderView != null
                        && mRefreshContainer.getParent() != null && mRefreshContainer.getTop() >= 0
                        && (dy > 0 || height > 0)) {
                    int headerHeight = refreshHeaderHeight();
                    if (height == 0) {
                        trigger().onStart(false, headerHeight, 2 * headerHeight);
                    }
                    setRefreshHeight((int) Math.max(0, Math.min(height + dy, 2 * headerHeight)), false, false);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = Float.NaN;
                if (!mRefreshing && height > 0) {
                    int headerHeight = refreshHeaderHeight();
                    if (height >= headerHeight) {
                        trigger().onRelease();
                        setRefreshHeight(headerHeight, true, false);
                        startRefresh();
                    } else {
                        setRefreshHeight(0, true, false);
                        trigger().onReset();
                    }
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    private void startRefresh() {
        mRefreshing = true;
        trigger().onRefresh();
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh();
        }
    }

    /**
     * Jumps straight to the given height, so pulls, releases and setRefreshing show no animation.
     * The library animates the header between heights.
     */
    private void setRefreshHeight(int height, boolean finished, boolean automatic) {
        ViewGroup.LayoutParams lp = mRefreshContainer.getLayoutParams();
        lp.height = height;
        mRefreshContainer.setLayoutParams(lp);
        trigger().onMove(finished, automatic, height);
    }

    private int refreshHeaderHeight() {
        if (mRefreshHeaderView == null) {
            return 0;
        }
        ViewGroup.LayoutParams lp = mRefreshHeaderView.getLayoutParams();
        if (lp != null && lp.height > 0) {
            return lp.height;
        }
        mRefreshHeaderView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        return mRefreshHeaderView.getMeasuredHeight();
    }

    private RefreshTrigger trigger() {
        return mRefreshHeaderView instanceof RefreshTrigger ? (RefreshTrigger) mRefreshHeaderView : NO_TRIGGER;
    }

    private class WrapperAdapter extends Adapter<ViewHolder> {

        private final Adapter mAdapter;

        WrapperAdapter(Adapter adapter) {
            mAdapter = adapter;
            adapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(headCount() + positionStart, itemCount);
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    notifyItemRangeChanged(headCount() + positionStart, itemCount, payload);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(headCount() + positionStart, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(headCount() + positionStart, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyItemMoved(headCount() + fromPosition, headCount() + toPosition);
                }
            });
        }

        private int headCount() {
            return 1 + mHeaderViews.size();
        }

        private View extraViewAt(int position) {
            if (position < headCount()) {
                return position == 0 ? mRefreshContainer : mHeaderViews.get(position - 1);
            }
            int tail = position - headCount() - mAdapter.getItemCount();
            if (tail < 0) {
                return null;
            }
            return tail < mFooterViews.size() ? mFooterViews.get(tail) : mLoadMoreFooterView;
        }

        @Override
        public int getItemCount() {
            return headCount() + mAdapter.getItemCount() + mFooterViews.size() + (mLoadMoreFooterView != null ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            View view = extraViewAt(position);
            return view != null ? Integer.MIN_VALUE + mExtraViews.indexOf(view)
                    : mAdapter.getItemViewType(position - headCount());
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType < Integer.MIN_VALUE + mExtraViews.size()) {
                return new ViewHolder(mExtraViews.get(viewType - Integer.MIN_VALUE)) {
                };
            }
            return mAdapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            if (extraViewAt(position) == null) {
                mAdapter.onBindViewHolder(holder, position - headCount());
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
            if (extraViewAt(position) == null) {
                mAdapter.onBindViewHolder(holder, position - headCount(), payloads);
            }
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            mAdapter.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
            mAdapter.onDetachedFromRecyclerView(recyclerView);
        }
    }
}
