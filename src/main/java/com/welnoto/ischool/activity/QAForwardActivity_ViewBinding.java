/*
 * Looks up QAForwardActivity's views inside a root view, assigns them to the activity's fields and
 * routes taps on the class-choice row to the activity's onClick. The clicked row is kept here so
 * unbind can clear every field and detach its listener. unbind works once; a second call throws.
 */
package com.welnoto.ischool.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mzxztech.ziyanshuyuanteacher.R;
import com.welnoto.ischool.view.TitleView;

public class QAForwardActivity_ViewBinding implements Unbinder {
  /**
   * Non-null between construction and the first unbind; null signals the bindings were already
   * cleared.
   */
  private QAForwardActivity target;

  /**
   * Kept only so unbind can detach the click listener from this view.
   */
  private View btnChoiceClassView;

  @UiThread
  public QAForwardActivity_ViewBinding(QAForwardActivity target) {
    // Searches the window's decor view, so the activity's layout must be set before this
    // constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QAForwardActivity_ViewBinding(final QAForwardActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup fails at once if the id is missing or the view has a different type, so the
    // layout must contain all of these views.
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", TitleView.class);
    target.questionEdit = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.question_edit, "field 'questionEdit'", EditText.class);
    target.attcchForwardImage = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.attcch_forward_image, "field 'attcchForwardImage'", ImageView.class);
    target.attcchForwardSummary = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.attcch_forward_summary, "field 'attcchForwardSummary'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.tvQuestionClass = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.tv_question_class, "field 'tvQuestionClass'", TextView.class);
    // The single view found here is both cast into the field and given the listener, so the field
    // and the click target are the same object.
    view = Utils.findRequiredView(source, com.welnoto.ischool.R.id.btn_choice_class, "field 'btnChoiceClass' and method 'onClick'");
    target.btnChoiceClass = Utils.castView(view, com.welnoto.ischool.R.id.btn_choice_class, "field 'btnChoiceClass'", LinearLayout.class);
    btnChoiceClassView = view;
    // The debouncing listener suppresses rapid repeated taps, so one double tap opens only one
    // class dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    QAForwardActivity target = this.target;
    // Guards against a second unbind; target is cleared first so any repeat call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.questionEdit = null;
    target.attcchForwardImage = null;
    target.attcchForwardSummary = null;
    target.recyclerView = null;
    target.tvQuestionClass = null;
    target.btnChoiceClass = null;

    // Detaching the listener drops the anonymous class that captures the activity, so the view no
    // longer reaches it.
    btnChoiceClassView.setOnClickListener(null);
    btnChoiceClassView = null;
  }
}
