/*
 * Binds ScoreBaseInfoActivity's annotated fields and click handler to views. The constructor looks
 * up each view by id under the source view and assigns it to the activity. For the five exam
 * buttons it also keeps the view and installs a debouncing listener that forwards to
 * target.onClick. unbind nulls every field and removes those listeners, and it can be called only
 * once.
 */
package com.welnoto.ischool.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mzxztech.ziyanshuyuanteacher.R;
import com.welnoto.ischool.view.CompositeButtonView;
import com.welnoto.ischool.view.TitleView;

public class ScoreBaseInfoActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind. A null value marks the bindings as already cleared.
   */
  private ScoreBaseInfoActivity target;

  /**
   * Each of these five fields keeps one clickable exam button, so unbind can detach its listener
   * later.
   */
  private View view2131296491;

  private View view2131296490;

  private View view2131296489;

  private View view2131296492;

  private View view2131296493;

  @UiThread
  public ScoreBaseInfoActivity_ViewBinding(ScoreBaseInfoActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ScoreBaseInfoActivity_ViewBinding(final ScoreBaseInfoActivity target, View source) {
    this.target = target;

    View view;
    // Required lookups fail when the id is absent from the layout. The quoted text names the field
    // in that error.
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", TitleView.class);
    view = Utils.findRequiredView(source, com.welnoto.ischool.R.id.btn_exam_name, "field 'btnExamName' and method 'onClick'");
    target.btnExamName = Utils.castView(view, com.welnoto.ischool.R.id.btn_exam_name, "field 'btnExamName'", CompositeButtonView.class);
    view2131296491 = view;
    // The debouncing listener ignores further clicks until the current one is handled, so a quick
    // double tap opens one dialog, not two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, com.welnoto.ischool.R.id.btn_exam_full, "field 'btnExamFull' and method 'onClick'");
    target.btnExamFull = Utils.castView(view, com.welnoto.ischool.R.id.btn_exam_full, "field 'btnExamFull'", CompositeButtonView.class);
    view2131296490 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, com.welnoto.ischool.R.id.btn_exam_date, "field 'btnExamDate' and method 'onClick'");
    target.btnExamDate = Utils.castView(view, com.welnoto.ischool.R.id.btn_exam_date, "field 'btnExamDate'", CompositeButtonView.class);
    view2131296489 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, com.welnoto.ischool.R.id.btn_exam_subject, "field 'btnExamSubject' and method 'onClick'");
    target.btnExamSubject = Utils.castView(view, com.welnoto.ischool.R.id.btn_exam_subject, "field 'btnExamSubject'", CompositeButtonView.class);
    view2131296492 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, com.welnoto.ischool.R.id.btn_exam_type, "field 'btnExamType' and method 'onClick'");
    target.btnExamType = Utils.castView(view, com.welnoto.ischool.R.id.btn_exam_type, "field 'btnExamType'", CompositeButtonView.class);
    view2131296493 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The remaining views have no click handler, so they are only looked up and cast.
    target.layoutRoot = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.layout_root, "field 'layoutRoot'", LinearLayout.class);
    target.tvAMin = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.tv_a_min, "field 'tvAMin'", TextView.class);
    target.tvBMin = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.tv_b_min, "field 'tvBMin'", TextView.class);
    target.tvBMax = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.tv_b_max, "field 'tvBMax'", TextView.class);
    target.tvCMin = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.tv_c_min, "field 'tvCMin'", TextView.class);
    target.tvCMax = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.tv_c_max, "field 'tvCMax'", TextView.class);
    target.tvDMin = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.tv_d_min, "field 'tvDMin'", TextView.class);
    target.tvDMax = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.tv_d_max, "field 'tvDMax'", TextView.class);
    target.tvFMax = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.tv_f_max, "field 'tvFMax'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScoreBaseInfoActivity target = this.target;
    // A second unbind call throws instead of clearing anything twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.btnExamName = null;
    target.btnExamFull = null;
    target.btnExamDate = null;
    target.btnExamSubject = null;
    target.btnExamType = null;
    target.layoutRoot = null;
    target.tvAMin = null;
    target.tvBMin = null;
    target.tvBMax = null;
    target.tvCMin = null;
    target.tvCMax = null;
    target.tvDMin = null;
    target.tvDMax = null;
    target.tvFMax = null;

    // Removing the listeners drops the views' references to the activity through the forwarding
    // listeners.
    view2131296491.setOnClickListener(null);
    view2131296491 = null;
    view2131296490.setOnClickListener(null);
    view2131296490 = null;
    view2131296489.setOnClickListener(null);
    view2131296489 = null;
    view2131296492.setOnClickListener(null);
    view2131296492 = null;
    view2131296493.setOnClickListener(null);
    view2131296493 = null;
  }
}
