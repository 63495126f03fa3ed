/*
 * Looks up this activity's title bar, empty view and list in its layout and assigns them to its
 * fields. unbind clears those three fields and may run only once. No click listeners are set, so
 * there are no listeners to remove.
 */
package com.welnoto.ischool.mvp.module.schoolmanage.release.info;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.TitleView;

public class RecognitionInfoActivity_ViewBinding implements Unbinder {
  private RecognitionInfoActivity target;

  @UiThread
  public RecognitionInfoActivity_ViewBinding(RecognitionInfoActivity target) {
    // The decor view serves as the root, so the search covers the whole window's layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RecognitionInfoActivity_ViewBinding(RecognitionInfoActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not of the given type.
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'mTitleView'", TitleView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'mEmptyView'", ListEmptyView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecognitionInfoActivity target = this.target;
    // target is nulled on the first call, so a second unbind throws instead of clearing the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mEmptyView = null;
    target.mRecyclerView = null;
  }
}
