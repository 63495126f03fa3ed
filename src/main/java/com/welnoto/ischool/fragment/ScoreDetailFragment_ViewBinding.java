/*
 * Binds the detail fragment's report-name text view and score list, looked up by ID in the
 * inflated layout, and clears both on unbind. A missing or wrongly typed view throws in the
 * constructor, and unbind throws if called a second time.
 */
package com.welnoto.ischool.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;

public class ScoreDetailFragment_ViewBinding implements Unbinder {
  private ScoreDetailFragment target;

  @UiThread
  public ScoreDetailFragment_ViewBinding(ScoreDetailFragment target, View source) {
    this.target = target;

    target.mTvReportName = Utils.findRequiredViewAsType(source, R.id.report_name, "field 'mTvReportName'", TextView.class);
    target.mRvReportList = Utils.findRequiredViewAsType(source, R.id.report_recycler, "field 'mRvReportList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScoreDetailFragment target = this.target;
    // Clearing target first is what makes a repeated unbind throw here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvReportName = null;
    target.mRvReportList = null;
  }
}
