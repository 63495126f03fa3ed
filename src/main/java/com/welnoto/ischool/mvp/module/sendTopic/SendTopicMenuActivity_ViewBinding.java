/*
 * Connects SendTopicMenuActivity's fields to its views and routes clicks on two views, the exit
 * icon and the background, to onViewClicked. The constructor looks up each required view and
 * installs debouncing click listeners. It keeps the clicked views so unbind can detach their
 * listeners. unbind clears the target's fields and both listeners, and may run only once.
 */
package com.welnoto.ischool.mvp.module.sendTopic;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.CircleMenuView;

/**
 * Binds the menu's exit icon and circle menu; the exit icon and the background both close it.
 */
public class SendTopicMenuActivity_ViewBinding implements Unbinder {
  private SendTopicMenuActivity target;

  private View mMenuExitView;

  private View mMenuBgView;

  @UiThread
  public SendTopicMenuActivity_ViewBinding(SendTopicMenuActivity target) {
    // Uses the activity's decor view as the root, so every id is searched in the whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SendTopicMenuActivity_ViewBinding(final SendTopicMenuActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is not in the layout; the description string names the
    // field and method in that error.
    view = Utils.findRequiredView(source, R.id.send_topic_menu_exit, "field 'mMenuExit' and method 'onViewClicked'");
    target.mMenuExit = Utils.castView(view, R.id.send_topic_menu_exit, "field 'mMenuExit'", ImageView.class);
    mMenuExitView = view;
    // The debouncing listener drops a click that arrives before the previous one has been released
    // on the main thread, so a quick double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    // The circle menu gets no listener here; only the field is bound.
    target.mCircleMenuView = Utils.findRequiredViewAsType(source, R.id.send_topic_menu_circleMenuView, "field 'mCircleMenuView'", CircleMenuView.class);
    view = Utils.findRequiredView(source, R.id.send_topic_menu_bg, "method 'onViewClicked'");
    mMenuBgView = view;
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
    SendTopicMenuActivity target = this.target;
    // target is nulled on the first call, so a second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMenuExit = null;
    target.mCircleMenuView = null;

    // Clearing the listeners drops the activity reference each anonymous listener holds.
    mMenuExitView.setOnClickListener(null);
    mMenuExitView = null;
    mMenuBgView.setOnClickListener(null);
    mMenuBgView = null;
  }
}
