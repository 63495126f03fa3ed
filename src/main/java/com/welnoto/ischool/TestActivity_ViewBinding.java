/*
 * Binds TestActivity's mItemContact field to the view with id item_contact and clears it on
 * unbind. The one-argument constructor binds against the activity's window decor view.
 */
package com.welnoto.ischool;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnoto.ischool.view.LinearLayoutListItemView;

public class TestActivity_ViewBinding implements Unbinder {
  private TestActivity target;

  @UiThread
  public TestActivity_ViewBinding(TestActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TestActivity_ViewBinding(TestActivity target, View source) {
    this.target = target;

    target.mItemContact = Utils.findRequiredViewAsType(source, R.id.item_contact, "field 'mItemContact'", LinearLayoutListItemView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TestActivity target = this.target;
    // A second unbind throws, because the first call nulls target, which also drops the reference
    // to the activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mItemContact = null;
  }
}
