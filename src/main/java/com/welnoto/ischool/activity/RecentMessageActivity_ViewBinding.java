/*
 * Assigns the recent-message screen's title bar and fragment container to RecentMessageActivity's
 * bound fields, looking them up under the decor view or a given root.
 */
package com.welnoto.ischool.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.TitleView;

public class RecentMessageActivity_ViewBinding implements Unbinder {
  private RecentMessageActivity target;

  @UiThread
  public RecentMessageActivity_ViewBinding(RecentMessageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RecentMessageActivity_ViewBinding(RecentMessageActivity target, View source) {
    this.target = target;

    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.message_title, "field 'mTitleView'", TitleView.class);
    target.mFrameLayout = Utils.findRequiredViewAsType(source, R.id.message_content, "field 'mFrameLayout'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecentMessageActivity target = this.target;
    // A second unbind finds the target already null and throws, so unbinding happens once per
    // binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mFrameLayout = null;
  }
}
