/*
 * Looks up the title bar and list view of ScoreSelectUserActivity, stores them in its fields, and
 * clears those fields again on unbind.
 */
package com.welnoto.ischool.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mzxztech.ziyanshuyuanteacher.R;
import com.welnoto.ischool.view.TitleView;

public class ScoreSelectUserActivity_ViewBinding implements Unbinder {
  private ScoreSelectUserActivity target;

  @UiThread
  public ScoreSelectUserActivity_ViewBinding(ScoreSelectUserActivity target) {
    // Uses the window's decor view as the root, so the ids are searched in the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ScoreSelectUserActivity_ViewBinding(ScoreSelectUserActivity target, View source) {
    this.target = target;

    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", TitleView.class);
    target.userSelectList = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.user_select_list, "field 'userSelectList'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScoreSelectUserActivity target = this.target;
    // A binding can be cleared once; a second unbind throws because target was set to null the
    // first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.userSelectList = null;
  }
}
