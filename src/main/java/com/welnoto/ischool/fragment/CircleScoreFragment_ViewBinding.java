/*
 * Binds CircleScoreFragment's views and click handlers, and clears them again. The constructor
 * looks up each required view, casts it to the field's type and routes both spinner buttons
 * through debounced listeners to the fragment's onClick. unbind reverses this and may be called
 * only once.
 */
package com.welnoto.ischool.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.aspsine.irecyclerview.IRecyclerView;
import com.welnoto.ischool.R;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.SpinnerButton;

public class CircleScoreFragment_ViewBinding implements Unbinder {
  private CircleScoreFragment target;

  /**
   * Kept so unbind can detach the click listeners after the fragment's fields are set to null.
   */
  private View subjectView;
  private View timeView;

  @UiThread
  public CircleScoreFragment_ViewBinding(final CircleScoreFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is missing from the inflated layout; the message names
    // the field and method that need it.
    view = Utils.findRequiredView(source, R.id.btn_sipnner_subject, "field 'btnSipnnerSubject' and method 'onClick'");
    target.btnSipnnerSubject = Utils.castView(view, R.id.btn_sipnner_subject, "field 'btnSipnnerSubject'", SpinnerButton.class);
    subjectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_sipnner_time, "field 'btnSipnnerTime' and method 'onClick'");
    target.btnSipnnerTime = Utils.castView(view, R.id.btn_sipnner_time, "field 'btnSipnnerTime'", SpinnerButton.class);
    timeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // These three fields get no click listener, so they need no stored view for unbind.
    target.recycler = Utils.findRequiredViewAsType(source, R.id.circle_score_recycler, "field 'recycler'", IRecyclerView.class);
    target.layoutBtn = Utils.findRequiredViewAsType(source, R.id.layout_btn, "field 'layoutBtn'", LinearLayout.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.circle_score_emptyView, "field 'emptyView'", ListEmptyView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CircleScoreFragment target = this.target;
    // A second unbind finds target already null and throws, so each binding must be unbound
    // exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnSipnnerSubject = null;
    target.btnSipnnerTime = null;
    target.recycler = null;
    target.layoutBtn = null;
    target.emptyView = null;

    subjectView.setOnClickListener(null);
    subjectView = null;
    timeView.setOnClickListener(null);
    timeView = null;
  }
}
