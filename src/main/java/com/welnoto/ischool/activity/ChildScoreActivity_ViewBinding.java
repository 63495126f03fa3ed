/*
 * Binds three views of a ChildScoreActivity from a view tree into its fields and clears them again
 * on unbind. The one-argument constructor searches the activity's window decor view, and unbind
 * may run only once.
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

public class ChildScoreActivity_ViewBinding implements Unbinder {
  private ChildScoreActivity target;

  @UiThread
  public ChildScoreActivity_ViewBinding(ChildScoreActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChildScoreActivity_ViewBinding(ChildScoreActivity target, View source) {
    this.target = target;

    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", TitleView.class);
    // This id and the empty view's id come from com.welnoto.ischool.R, while the title bar's comes
    // from the imported R class; each lookup throws, naming the field, if the view is missing or
    // has another type.
    target.recycler = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.recyclerView, "field 'recycler'", IRecyclerView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.child_score_emptyView, "field 'emptyView'", ListEmptyView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChildScoreActivity target = this.target;
    // A second unbind throws, because the first one has already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.recycler = null;
    target.emptyView = null;
  }
}
