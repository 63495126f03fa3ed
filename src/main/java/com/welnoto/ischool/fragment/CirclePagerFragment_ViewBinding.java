/*
 * Fills CirclePagerFragment's recycler view and empty view from their layout ids, and unbind sets
 * both fields back to null.
 */
package com.welnoto.ischool.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aspsine.irecyclerview.IRecyclerView;
import com.welnoto.ischool.R;
import com.welnoto.ischool.view.ListEmptyView;

public class CirclePagerFragment_ViewBinding implements Unbinder {
  private CirclePagerFragment target;

  @UiThread
  public CirclePagerFragment_ViewBinding(CirclePagerFragment target, View source) {
    this.target = target;

    // The lookup throws if either view is missing or of the wrong type.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.circle_pager_recycler, "field 'mRecyclerView'", IRecyclerView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.circle_pager_emptyView, "field 'emptyView'", ListEmptyView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CirclePagerFragment target = this.target;
    // Calling unbind a second time throws, because the first call cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.emptyView = null;
  }
}
