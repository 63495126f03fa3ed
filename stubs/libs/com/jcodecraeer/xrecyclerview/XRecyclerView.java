// Stand-in for XRecyclerView 1.5.x (com.jcodecraeer:xrecyclerview): the IRecyclerView stand-in with its
// own text refresh header and load-more footer, reporting to one LoadingListener.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.aspsine.irecyclerview.RefreshTrigger;

/**
 * The library's XRecyclerView extends RecyclerView directly, so the IRecyclerView methods this
 * stub inherits do not exist on the library class.
 */
public class XRecyclerView extends IRecyclerView {

    private final TextView mFooter;
    private LoadingListener mLoadingListener;
    private boolean mLoadingMoreEnabled = true;
    private boolean mNoMore;
    private boolean mLoadingMore;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        RefreshHeader header = new RefreshHeader(context);
        header.setPadding(0, padding, 0, padding);
        setRefreshHeaderView(header);
        mFooter = new TextView(context);
        mFooter.setGravity(Gravity.CENTER);
        mFooter.setPadding(0, padding, 0, padding);
        mFooter.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mFooter.setVisibility(GONE);
        setLoadMoreFooterView(mFooter);
        super.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                setNoMore(false);
                if (mLoadingListener != null) {
                    mLoadingListener.onRefresh();
                }
            }
        });
        super.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (mLoadingListener != null && mLoadingMoreEnabled && !mNoMore && !mLoadingMore) {
                    mLoadingMore = true;
                    showFooter("正在加载...");
                    mLoadingListener.onLoadMore();
                }
            }
        });
    }

    @Override
    public void setAdapter(Adapter adapter) {
        setIAdapter(adapter);
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        mLoadingMoreEnabled = enabled;
        if (!enabled) {
            mFooter.setVisibility(GONE);
        }
    }

    public void setNoMore(boolean noMore) {
        mNoMore = noMore;
        mLoadingMore = false;
        if (noMore) {
            showFooter("没有更多了");
        } else {
            mFooter.setVisibility(GONE);
        }
    }

    public void refreshComplete() {
        setRefreshing(false);
    }

    public void loadMoreComplete() {
        mLoadingMore = false;
        mFooter.setVisibility(GONE);
    }

    private void showFooter(String text) {
        mFooter.setText(text);
        mFooter.setVisibility(VISIBLE);
    }

    public interface LoadingListener {

        void onRefresh();

        void onLoadMore();
    }

    /**
     * This header shows only text, whereas the library's default refresh header also shows an
     * arrow and a progress indicator.
     */
    private static class RefreshHeader extends TextView implements RefreshTrigger {

        private int mHeaderHeight;

        RefreshHeader(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
        }

        @Override
        public void onStart(boolean automatic, int headerHeight, int finalHeight) {
            mHeaderHeight = headerHeight;
        }

        @Override
        public void onMove(boolean finished, boolean automatic, int moved) {
            if (!finished) {
                setText(moved >= mHeaderHeight ? "释放立即刷新" : "下拉刷新");
            }
        }

        @Override
        public void onRefresh() {
            setText("正在刷新...");
        }

        @Override
        public void onRelease() {
        }

        @Override
        public void onComplete() {
            setText("刷新完成");
        }

        @Override
        public void onReset() {
        }
    }
}
