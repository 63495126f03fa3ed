/*
 * Finds six views of a ChooseHonorActivity (the title bar, three filter spinners, the refresh
 * layout and the grid) and assigns them to its fields, and unbind sets them back to null. Each
 * lookup throws if its view is missing or has another type. A binding clears only once.
 */
package com.welnoto.ischool.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.welnoto.ischool.R;
import com.welnoto.ischool.view.TitleView;

import org.angmarch.views.NiceSpinner;

public class ChooseHonorActivity_ViewBinding implements Unbinder {
  private ChooseHonorActivity target;

  @UiThread
  public ChooseHonorActivity_ViewBinding(ChooseHonorActivity target) {
    // Searches the activity's window decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChooseHonorActivity_ViewBinding(ChooseHonorActivity target, View source) {
    this.target = target;

    // The string names the field in the exception that is thrown when the lookup fails.
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.choose_honor_title, "field 'mTitleView'", TitleView.class);
    target.mSpinnerHonorType = Utils.findRequiredViewAsType(source, R.id.spinner_honor_type, "field 'mSpinnerHonorType'", NiceSpinner.class);
    target.mSpinnerHonorCategory = Utils.findRequiredViewAsType(source, R.id.spinner_honor_category, "field 'mSpinnerHonorCategory'", NiceSpinner.class);
    target.mSpinnerHonorOwner = Utils.findRequiredViewAsType(source, R.id.spinner_honor_owner, "field 'mSpinnerHonorOwner'", NiceSpinner.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.honor_refresh, "field 'mRefreshLayout'", SmartRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.honor_recycler, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChooseHonorActivity target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mSpinnerHonorType = null;
    target.mSpinnerHonorCategory = null;
    target.mSpinnerHonorOwner = null;
    target.mRefreshLayout = null;
    target.mRecyclerView = null;
  }
}
