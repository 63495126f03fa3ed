/*
 * Connects BindCardMidActivity's title and text fields to its layout, and routes btn_start clicks
 * to onViewClicked. unbind() undoes both, and may run only once.
 */
package com.welnoto.ischool.mvp.module.mychild.bindcard;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.TitleView;

public class BindCardMidActivity_ViewBinding implements Unbinder {
  private BindCardMidActivity target;

  private View btnStart;

  @UiThread
  public BindCardMidActivity_ViewBinding(BindCardMidActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BindCardMidActivity_ViewBinding(final BindCardMidActivity target, View source) {
    this.target = target;

    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'mTitleView'", TitleView.class);
    target.mTvText = Utils.findRequiredViewAsType(source, R.id.tv_text, "field 'mTvText'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_start, "method 'onViewClicked'");
    btnStart = view;
    // The debouncing listener drops taps that arrive right after a handled one, so a quick double
    // tap opens only one capture screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BindCardMidActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mTvText = null;

    // Removing the listener stops the button from keeping a path back to the activity after
    // unbind; a second unbind has already thrown above.
    btnStart.setOnClickListener(null);
    btnStart = null;
  }
}
