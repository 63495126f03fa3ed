/*
 * Binds MyQAActivity's pager, title bar and tab layout fields to views looked up by id under a
 * root view, and unbind sets them back to null. The title bar id is taken from a different R class
 * than the other two ids.
 */
package com.welnoto.ischool.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.flyco.tablayout.SlidingTabLayout;
import com.welnoto.ischool.R;
import com.welnoto.ischool.view.TitleView;

public class MyQAActivity_ViewBinding implements Unbinder {
  private MyQAActivity target;

  @UiThread
  public MyQAActivity_ViewBinding(MyQAActivity target) {
    // Without an explicit root, the activity window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyQAActivity_ViewBinding(MyQAActivity target, View source) {
    this.target = target;

    target.viewPagerQa = Utils.findRequiredViewAsType(source, R.id.viewPager_qa, "field 'viewPagerQa'", ViewPager.class);
    target.titleBar = Utils.findRequiredViewAsType(source, com.mzxztech.ziyanshuyuanteacher.R.id.titleBar, "field 'titleBar'", TitleView.class);
    target.tabLayoutQa = Utils.findRequiredViewAsType(source, R.id.tabLayout_qa, "field 'tabLayoutQa'", SlidingTabLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyQAActivity target = this.target;
    // A second unbind throws, because the first one has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPagerQa = null;
    target.titleBar = null;
    target.tabLayoutQa = null;
  }
}
