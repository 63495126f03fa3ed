/*
 * Assigns mRootView from root_view as a RelativeLayout and mScrollView from scroll_view as a
 * ScrollView. Both are looked up in the given view or, by default, in the window's decor view, and
 * a view that is missing or of the wrong type throws.
 */
package com.welnoto.ischool.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;

/**
 * Binds the scroll view and the layout that the class's modules are added to.
 */
public class InteractiveClassActivityForTV_ViewBinding implements Unbinder {
  private InteractiveClassActivityForTV target;

  @UiThread
  public InteractiveClassActivityForTV_ViewBinding(InteractiveClassActivityForTV target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InteractiveClassActivityForTV_ViewBinding(InteractiveClassActivityForTV target, View source) {
    this.target = target;

    target.mRootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'mRootView'", RelativeLayout.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'mScrollView'", ScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InteractiveClassActivityForTV target = this.target;
    // A second unbind finds the target null and throws. The first unbind nulls both fields so the
    // activity keeps no references to the views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootView = null;
    target.mScrollView = null;
  }
}
