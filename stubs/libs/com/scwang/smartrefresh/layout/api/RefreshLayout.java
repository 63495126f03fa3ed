// Stand-in for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh:SmartRefreshLayout): the layout as its callbacks see it.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {

    /**
     * @param dp the header's height in dp; pulling it down this far and letting go refreshes
     */
    RefreshLayout setHeaderHeight(float dp);
}
