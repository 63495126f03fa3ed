// Stand-in for IRecyclerView 0.0.x (com.aspsine:irecyclerview): what a refresh header view implements to
// follow the pull-to-refresh.
package com.aspsine.irecyclerview;

public interface RefreshTrigger {

    /**
     * A pull starts, or a refresh is started from code ({@code automatic}).
     *
     * @param headerHeight the height the header must be pulled out to refresh on release
     * @param finalHeight  the farthest the header can be pulled out
     */
    void onStart(boolean automatic, int headerHeight, int finalHeight);

    /**
     * @param finished the header has settled (refreshing, or back in)
     * @param moved    how far the header is pulled out
     */
    void onMove(boolean finished, boolean automatic, int moved);

    void onRefresh();

    /** Let go past the header's height: a refresh follows. */
    void onRelease();

    /** The refresh has ended; the header goes back in. */
    void onComplete();

    /** The header is back in. */
    void onReset();
}
