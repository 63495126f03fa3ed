// Stand-in for SmartRefreshLayout 1.1.x: a header view that SmartRefreshLayout shows above its content.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshHeader {

    View getView();

    /**
     * @param colors the background colour first, then the colour drawn on it
     */
    void setPrimaryColors(int... colors);

    /**
     * @param percent how far the header is pulled out, 1 being its full height
     */
    void onMoving(float percent, boolean refreshing);
}
