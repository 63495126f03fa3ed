/*
 * Binds MyHomePageActivity's title, recycler and empty-view fields to views looked up by id under
 * a root view, and unbind sets them back to null. Each lookup is required and checks the view's
 * type against the named field.
 */
package com.welnoto.ischool.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.welnoto.ischool.R;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.TitleView;

public class MyHomePageActivity_ViewBinding implements Unbinder {
  private MyHomePageActivity target;

  @UiThread
  public MyHomePageActivity_ViewBinding(MyHomePageActivity target) {
    // Without an explicit root, the activity window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyHomePageActivity_ViewBinding(MyHomePageActivity target, View source) {
    this.target = target;

    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.home_title, "field 'mTitleView'", TitleView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.home_recycler, "field 'mRecyclerView'", XRecyclerView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.circle_score_emptyView, "field 'emptyView'", ListEmptyView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyHomePageActivity target = this.target;
    // A second unbind throws, because the first one has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mRecyclerView = null;
    target.emptyView = null;
  }
}
