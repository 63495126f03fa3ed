/*
 * Looks up the title view inside the activity's view tree and stores it in the activity's
 * mTitleView field. unbind clears that field and drops the target, and a second call to unbind
 * throws IllegalStateException.
 */
package com.welnoto.ischool.mvp.module.learn_bag.record;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.TitleView;

public class LearnBagRecordListActivity_ViewBinding implements Unbinder {
  private LearnBagRecordListActivity target;

  @UiThread
  public LearnBagRecordListActivity_ViewBinding(LearnBagRecordListActivity target) {
    // Uses the window's decor view as the lookup root, so the title view must already be in it,
    // because findRequiredViewAsType fails when the view is missing.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LearnBagRecordListActivity_ViewBinding(LearnBagRecordListActivity target, View source) {
    this.target = target;

    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'mTitleView'", TitleView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LearnBagRecordListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
  }
}
