/*
 * Binds CampusWeClassActivity's title bar, recycler view and empty view from a root view, and
 * clears them in unbind. The title bar's ID comes from a different R class than the other two, so
 * each ID must exist in the layout the activity inflates. No click listeners are set, and a second
 * unbind call throws IllegalStateException.
 */
package com.welnoto.ischool.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aspsine.irecyclerview.IRecyclerView;
import com.mzxztech.ziyanshuyuanteacher.R;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.TitleView;

public class CampusWeClassActivity_ViewBinding implements Unbinder {
  private CampusWeClassActivity target;

  @UiThread
  public CampusWeClassActivity_ViewBinding(CampusWeClassActivity target) {
    // Uses the decor view as the search root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CampusWeClassActivity_ViewBinding(CampusWeClassActivity target, View source) {
    this.target = target;

    // A missing or wrongly typed view fails here with the field name in the message, before init
    // touches the fields.
    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'mTitleBar'", TitleView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.course_recycler, "field 'mRecyclerView'", IRecyclerView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.course_emptyView, "field 'mEmptyView'", ListEmptyView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CampusWeClassActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the activity's view fields are null, so late callbacks such as the delayed
    // refresh stop must check them before use.
    target.mTitleBar = null;
    target.mRecyclerView = null;
    target.mEmptyView = null;
  }
}
