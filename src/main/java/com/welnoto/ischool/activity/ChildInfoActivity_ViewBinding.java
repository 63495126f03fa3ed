/*
 * Binds ChildInfoActivity's titleBar and recyclerView fields to the views with matching ids, found
 * under a given root view or, with the one-argument constructor, under the window's decor view;
 * findRequiredViewAsType throws when a view is missing. unbind clears both fields and throws
 * IllegalStateException on a second call.
 */
package com.welnoto.ischool.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mzxztech.ziyanshuyuanteacher.R;
import com.welnoto.ischool.view.TitleView;

public class ChildInfoActivity_ViewBinding implements Unbinder {
  private ChildInfoActivity target;

  @UiThread
  public ChildInfoActivity_ViewBinding(ChildInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChildInfoActivity_ViewBinding(ChildInfoActivity target, View source) {
    this.target = target;

    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", TitleView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChildInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.recyclerView = null;
  }
}
