/*
 * Binds the title view and category layout of LearnBagHomeActivity to their fields by view id, and
 * clears those fields and the held activity on unbind.
 */
package com.welnoto.ischool.mvp.module.learn_bag;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.TitleView;

public class LearnBagHomeActivity_ViewBinding implements Unbinder {
  private LearnBagHomeActivity target;

  @UiThread
  public LearnBagHomeActivity_ViewBinding(LearnBagHomeActivity target) {
    // With no source view given, lookups start from the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LearnBagHomeActivity_ViewBinding(LearnBagHomeActivity target, View source) {
    this.target = target;

    // A missing id or wrong view type makes the lookup fail, naming the field in the message.
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'mTitleView'", TitleView.class);
    target.mLayoutCategory = Utils.findRequiredViewAsType(source, R.id.category_layout, "field 'mLayoutCategory'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LearnBagHomeActivity target = this.target;
    // Only the first unbind succeeds; later calls find target null and throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mLayoutCategory = null;
  }
}
