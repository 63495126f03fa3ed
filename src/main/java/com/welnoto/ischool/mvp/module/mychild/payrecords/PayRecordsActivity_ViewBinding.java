/*
 * Assigns the five view fields of PayRecordsActivity by id from a root view, and nulls them on
 * unbind. The one-argument constructor roots the lookup at the window's decor view, which must
 * already hold the inflated layout. Each lookup is required, so a missing view or a view of
 * another type throws during binding instead of leaving the field null. This lets the Activity use
 * these fields in init without null checks.
 */
package com.welnoto.ischool.mvp.module.mychild.payrecords;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.RecyclerViewWithFooter.RecyclerViewWithFooter;
import com.welnoto.ischool.view.TitleView;

public class PayRecordsActivity_ViewBinding implements Unbinder {
    private PayRecordsActivity target;

    @UiThread
    public PayRecordsActivity_ViewBinding(PayRecordsActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PayRecordsActivity_ViewBinding(PayRecordsActivity target, View source) {
        this.target = target;

        target.mTitleView = Utils.findRequiredViewAsType(source, R.id.pay_records_title, "field 'mTitleView'", TitleView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.pay_records_recycler, "field 'mRecyclerView'", RecyclerViewWithFooter.class);
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.pay_records_swipe, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
        target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.pay_records_emptyView, "field 'mEmptyView'", ListEmptyView.class);
        target.mLayoutHeader = Utils.findRequiredViewAsType(source, R.id.pay_records_header, "field 'mLayoutHeader'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PayRecordsActivity target = this.target;
        // A second unbind throws, because the first already set target to null. The local copy
        // keeps the Activity reachable so its fields can be cleared afterwards.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleView = null;
        target.mRecyclerView = null;
        target.mSwipeRefreshLayout = null;
        target.mEmptyView = null;
        // Every bound field is released here, so code that runs after unbind sees nulls.
        target.mLayoutHeader = null;
    }
}
