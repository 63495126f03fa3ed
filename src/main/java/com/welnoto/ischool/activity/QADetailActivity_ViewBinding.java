/*
 * Looks up QADetailActivity's title bar, two buttons and comment list inside a root view and
 * stores them in the activity's fields. Both buttons get debounced click listeners that call the
 * activity's onClick and onViewClick. The two clicked views are also kept here so unbind can later
 * clear the fields and detach the listeners. A second unbind is rejected.
 */
package com.welnoto.ischool.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.aspsine.irecyclerview.IRecyclerView;
import com.mzxztech.ziyanshuyuanteacher.R;
import com.welnoto.ischool.view.TitleView;

public class QADetailActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind; a null value marks the bindings as already
   * cleared.
   */
  private QADetailActivity target;

  /**
   * Held only so unbind can remove the listener set on this view.
   */
  private View buttonView;

  private View btnAnswerView;

  @UiThread
  public QADetailActivity_ViewBinding(QADetailActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set, or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QADetailActivity_ViewBinding(final QADetailActivity target, View source) {
    this.target = target;

    View view;
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", TitleView.class);
    view = Utils.findRequiredView(source, com.welnoto.ischool.R.id.button, "field 'button' and method 'onClick'");
    target.button = Utils.castView(view, com.welnoto.ischool.R.id.button, "field 'button'", Button.class);
    buttonView = view;
    // A ButterKnife debouncing listener suppresses rapid repeated clicks, so onClick is not run
    // twice for one double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    target.recycler = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.recycler_qa_comment, "field 'recycler'", IRecyclerView.class);
    view = Utils.findRequiredView(source, com.welnoto.ischool.R.id.btn_answer, "field 'mBtnAnswer' and method 'onViewClick'");
    target.mBtnAnswer = Utils.castView(view, com.welnoto.ischool.R.id.btn_answer, "field 'mBtnAnswer'", Button.class);
    btnAnswerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    QADetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference before the fields makes any later unbind call fail at the check above
    // instead of running twice.
    this.target = null;

    target.titleBar = null;
    target.button = null;
    target.recycler = null;
    target.mBtnAnswer = null;

    // Removing the listeners drops the anonymous classes that capture the activity, so the views
    // no longer reach it.
    buttonView.setOnClickListener(null);
    buttonView = null;
    btnAnswerView.setOnClickListener(null);
    btnAnswerView = null;
  }
}
