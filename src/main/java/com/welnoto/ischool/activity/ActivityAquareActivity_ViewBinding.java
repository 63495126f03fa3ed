/*
 * Fills in and clears the three view fields of ActivityAquareActivity. The one-argument
 * constructor searches the activity's decor view, while the two-argument one looks each id up
 * under the given root and casts it to the field's type. unbind sets the fields back to null and
 * works only once per binding.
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

public class ActivityAquareActivity_ViewBinding implements Unbinder {
  private ActivityAquareActivity target;

  @UiThread
  public ActivityAquareActivity_ViewBinding(ActivityAquareActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityAquareActivity_ViewBinding(ActivityAquareActivity target, View source) {
    this.target = target;

    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", TitleView.class);
    target.recycler = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.activity_recycler, "field 'recycler'", IRecyclerView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.circle_aquare_emptyView, "field 'emptyView'", ListEmptyView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityAquareActivity target = this.target;
    // A second unbind finds target already null and throws, so each binding is cleared exactly
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.recycler = null;
    target.emptyView = null;
  }
}
