/*
 * Binds the title bar, tab layout and view pager of an IschoolFragment from a given root, and
 * nulls them in unbind(), which may be called only once.
 */
package com.welnoto.ischool.mvp.module.ischool;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.TitleView;

public class IschoolFragment_ViewBinding implements Unbinder {
  private IschoolFragment target;

  @UiThread
  public IschoolFragment_ViewBinding(IschoolFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has another type, naming the field in the
    // error message.
    target.mIschoolTitle = Utils.findRequiredViewAsType(source, R.id.ischool_title, "field 'mIschoolTitle'", TitleView.class);
    target.mIschoolTab = Utils.findRequiredViewAsType(source, R.id.ischool_tab, "field 'mIschoolTab'", TabLayout.class);
    target.mIschoolViewPager = Utils.findRequiredViewAsType(source, R.id.ischool_viewPager, "field 'mIschoolViewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IschoolFragment target = this.target;
    // Reached on a second unbind(), after target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIschoolTitle = null;
    target.mIschoolTab = null;
    target.mIschoolViewPager = null;
  }
}
