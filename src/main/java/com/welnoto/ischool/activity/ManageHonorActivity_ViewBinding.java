/*
 * Binds the annotated view fields of ManageHonorActivity from a root view and routes clicks on the
 * honor_add view to addHonor; unbind reverses this. The one-argument constructor uses the window's
 * decor view as the root. Each lookup fails, naming the quoted field, when the id is missing or
 * the view has the wrong type.
 */
package com.welnoto.ischool.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.welnoto.ischool.R;
import com.welnoto.ischool.view.TitleView;

import org.angmarch.views.NiceSpinner;

public class ManageHonorActivity_ViewBinding implements Unbinder {
  private ManageHonorActivity target;

  /**
   * Kept so that unbind can remove the click listener it set.
   */
  private View honorAddView;

  @UiThread
  public ManageHonorActivity_ViewBinding(ManageHonorActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ManageHonorActivity_ViewBinding(final ManageHonorActivity target, View source) {
    this.target = target;

    View view;
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.manage_honor_title, "field 'mTitleView'", TitleView.class);
    target.mSpinnerHonorType = Utils.findRequiredViewAsType(source, R.id.spinner_honor_type, "field 'mSpinnerHonorType'", NiceSpinner.class);
    target.mSpinnerHonorCategory = Utils.findRequiredViewAsType(source, R.id.spinner_honor_category, "field 'mSpinnerHonorCategory'", NiceSpinner.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.honor_refresh, "field 'mRefreshLayout'", SmartRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.honor_recycler, "field 'mRecyclerView'", RecyclerView.class);
    target.mEmptyLayout = Utils.findRequiredViewAsType(source, R.id.empty_layout, "field 'mEmptyLayout'", LinearLayout.class);
    // Looked up once and used both for the mTvHonorAdd1 field and for the click handler.
    view = Utils.findRequiredView(source, R.id.honor_add, "field 'mTvHonorAdd1' and method 'addHonor'");
    target.mTvHonorAdd1 = Utils.castView(view, R.id.honor_add, "field 'mTvHonorAdd1'", TextView.class);
    honorAddView = view;
    // DebouncingOnClickListener drops rapid repeat clicks before calling addHonor.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addHonor();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ManageHonorActivity target = this.target;
    // A second call throws, because target is cleared on the first call to mark the binding as
    // used.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mSpinnerHonorType = null;
    target.mSpinnerHonorCategory = null;
    target.mRefreshLayout = null;
    target.mRecyclerView = null;
    target.mEmptyLayout = null;
    target.mTvHonorAdd1 = null;

    // The listener is removed here because the activity field was nulled but the view still holds
    // the listener.
    honorAddView.setOnClickListener(null);
    honorAddView = null;
  }
}
