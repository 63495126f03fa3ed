/*
 * Assigns the activity's three view fields by id lookup and clears them again on unbind. The
 * lookup uses either the window's decor view or a view passed in, and unbind may run only once.
 */
package com.welnoto.ischool.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.welnoto.ischool.R;
import com.welnoto.ischool.view.TitleView;

public class HonorTemplateActivity_ViewBinding implements Unbinder {
    private HonorTemplateActivity target;

    @UiThread
    public HonorTemplateActivity_ViewBinding(HonorTemplateActivity target) {
        // With no source view given, the lookups search the whole window, starting at its decor
        // view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public HonorTemplateActivity_ViewBinding(HonorTemplateActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType fails if the id is missing or the view has another type, and the
        // quoted field name goes into that error message.
        target.mTitleView = Utils.findRequiredViewAsType(source, R.id.honor_template_title, "field 'mTitleView'", TitleView.class);
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.honor_refresh, "field 'mRefreshLayout'", SmartRefreshLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.honor_recycler, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HonorTemplateActivity target = this.target;
        // A second unbind throws, because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleView = null;
        target.mRefreshLayout = null;
        target.mRecyclerView = null;
    }
}
