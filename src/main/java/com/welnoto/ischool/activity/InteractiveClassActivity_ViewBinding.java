/*
 * Looks up the root layout and the scroll view in the activity's view tree, assigns them to the
 * activity's fields, and clears both fields again on unbind. The one-argument constructor searches
 * from the window's decor view.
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
public class InteractiveClassActivity_ViewBinding implements Unbinder {
  private InteractiveClassActivity target;

  @UiThread
  public InteractiveClassActivity_ViewBinding(InteractiveClassActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InteractiveClassActivity_ViewBinding(InteractiveClassActivity target, View source) {
    this.target = target;

    // A required lookup: the quoted text names the field in the error that is raised when the view
    // is missing or has another type.
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'mRootView'", RelativeLayout.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'mScrollView'", ScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InteractiveClassActivity target = this.target;
    // Because the first unbind nulls target, a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootView = null;
    target.mScrollView = null;
  }
}
