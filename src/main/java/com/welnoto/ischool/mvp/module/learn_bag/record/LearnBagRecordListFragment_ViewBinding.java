/*
 * Looks up the empty view, recycler view, count label and refresh layout inside the given root
 * view and stores them in the fragment's fields. unbind sets those four fields to null and drops
 * the target, and throws IllegalStateException if it is called a second time.
 */
package com.welnoto.ischool.mvp.module.learn_bag.record;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.welnoto.ischool.R;
import com.welnoto.ischool.view.ListEmptyView;

public class LearnBagRecordListFragment_ViewBinding implements Unbinder {
  private LearnBagRecordListFragment target;

  /**
   * The only constructor takes an explicit root view from the caller; each lookup fails if its id
   * is absent from that view.
   */
  @UiThread
  public LearnBagRecordListFragment_ViewBinding(LearnBagRecordListFragment target, View source) {
    this.target = target;

    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'mEmptyView'", ListEmptyView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mTvNums = Utils.findRequiredViewAsType(source, R.id.tv_category, "field 'mTvNums'", TextView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LearnBagRecordListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so any later call to unbind hits the exception
    // above.
    this.target = null;

    target.mEmptyView = null;
    target.mRecyclerView = null;
    target.mTvNums = null;
    target.mRefreshLayout = null;
  }
}
