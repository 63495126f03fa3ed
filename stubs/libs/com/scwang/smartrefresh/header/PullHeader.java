// Stand-in for SmartRefreshHeader 1.1.x: what its headers share here, a view redrawn as it is pulled out.
package com.scwang.smartrefresh.header;

import android.content.Context;
import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

abstract class PullHeader extends View implements RefreshHeader {

    /** How far the header is out, 0 to 1; 1 while refreshing. */
    protected float mPercent;

    PullHeader(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onMoving(float percent, boolean refreshing) {
        mPercent = refreshing ? 1 : Math.min(percent, 1);
        invalidate();
    }
}
