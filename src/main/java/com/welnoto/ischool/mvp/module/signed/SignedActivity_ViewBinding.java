/*
 * Connects SignedActivity's four view fields to views found under the window's decor view.
 * Construction fails if any id is missing or has another class. unbind nulls the same four fields
 * and throws when called a second time.
 */
package com.welnoto.ischool.mvp.module.signed;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.welnoto.ischool.R;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.TitleView;

/**
 * Binds the title, empty view, list and refresh layout of the sign-in feed.
 */
public class SignedActivity_ViewBinding implements Unbinder {
  private SignedActivity target;

  @UiThread
  public SignedActivity_ViewBinding(SignedActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SignedActivity_ViewBinding(SignedActivity target, View source) {
    this.target = target;

    // Each call both finds and casts; a view of another class fails with the field's description
    // in the message.
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'mTitleView'", TitleView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'mEmptyView'", ListEmptyView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SignedActivity target = this.target;
    // target is cleared on the first call, which is what makes a repeated unbind detectable.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mEmptyView = null;
    target.mRecyclerView = null;
    target.mRefreshLayout = null;
  }
}
