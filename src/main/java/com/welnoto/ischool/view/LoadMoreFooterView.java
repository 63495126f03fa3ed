/*
 * Keeps a footer status in one field, shows the matching child view, and tells a pager whether
 * another load may start.
 */
package com.welnoto.ischool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.welnoto.ischool.R;

/**
 * 列表底部的加载更多：加载中、加载失败、没有更多
 */
public class LoadMoreFooterView extends FrameLayout {

    public enum Status {
        GONE, LOADING, ERROR, THE_END
    }

    /**
     * Holds the last status set, and only canLoadMore reads it.
     */
    private Status mStatus;

    public LoadMoreFooterView(Context context) {
        this(context, null);
    }

    public LoadMoreFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_load_more_footer, this);
        // The footer starts hidden, so canLoadMore is true right after construction.
        setStatus(Status.GONE);
    }

    public void setStatus(Status status) {
        mStatus = status;
        // Exactly one child is visible for each status except GONE, where all three are hidden.
        findViewById(R.id.load_more_loading).setVisibility(status == Status.LOADING ? VISIBLE : GONE);
        findViewById(R.id.load_more_error).setVisibility(status == Status.ERROR ? VISIBLE : GONE);
        findViewById(R.id.load_more_the_end).setVisibility(status == Status.THE_END ? VISIBLE : GONE);
    }

    /**
     * 没有进行中的加载、也没有到底时才能再加载；失败后可以重试
     */
    public boolean canLoadMore() {
        return mStatus == Status.GONE || mStatus == Status.ERROR;
    }
}
