/*
 * Called by RecyclerViewWithFooter once per setLoading() when the footer comes into view.
 */
package com.welnoto.ischool.view.RecyclerViewWithFooter;

/**
 * 列表滚到底部的"加载中"时请求下一页
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
