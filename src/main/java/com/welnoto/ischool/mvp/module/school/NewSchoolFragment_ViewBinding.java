/*
 * Binds a fragment's views: on construction it looks up the coordinator layout, title view and
 * nested web view in the given root view by id and assigns them to the fragment's fields. The
 * lookup fails if any id is absent or has the wrong type. unbind nulls those fields and can
 * succeed only once.
 */
package com.welnoto.ischool.mvp.module.school;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.NestedWebView;
import com.welnoto.ischool.view.TitleView;

public class NewSchoolFragment_ViewBinding implements Unbinder {
  private NewSchoolFragment target;

  @UiThread
  public NewSchoolFragment_ViewBinding(NewSchoolFragment target, View source) {
    this.target = target;

    target.mCoordinatorLayout = Utils.findRequiredViewAsType(source, R.id.new_school_layout, "field 'mCoordinatorLayout'", CoordinatorLayout.class);
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.new_school_title, "field 'mTitleView'", TitleView.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.new_school_nestedWebView, "field 'mWebView'", NestedWebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewSchoolFragment target = this.target;
    // target is cleared right after this check, so a second unbind call always throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCoordinatorLayout = null;
    target.mTitleView = null;
    target.mWebView = null;
  }
}
