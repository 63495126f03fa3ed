// Stand-in for IRecyclerView 0.0.x (com.aspsine:irecyclerview).
package com.aspsine.irecyclerview;

public interface OnLoadMoreListener {

    void onLoadMore();
}
