/*
 * Connects SendHomeworkActivity's bound fields to views inside a root view and routes taps on six
 * views to its onClick or onSelectGroupClick. The constructor looks up every view and keeps each
 * clicked view in its own field. unbind later clears the activity's fields and detaches those
 * listeners, so it must run exactly once, after construction.
 */
package com.welnoto.ischool.activity;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.mvp.module.voice_homework.SendVoiceBaseActivity_ViewBinding;
import com.welnoto.ischool.view.TitleView;
import com.welnoto.ischool.view.photolayout.BGASortableNinePhotoLayout;

public class SendHomeworkActivity_ViewBinding extends SendVoiceBaseActivity_ViewBinding {
  /**
   * Activity being bound; unbind sets it to null, which is how a second unbind is detected.
   */
  private SendHomeworkActivity target;

  /**
   * Views that were given click listeners, kept only so unbind can remove those listeners.
   */
  private View view2131297660;

  private View view2131297704;

  private View view2131297703;

  private View view2131297709;

  private View view2131297711;

  private View view2131297653;

  @UiThread
  public SendHomeworkActivity_ViewBinding(SendHomeworkActivity target) {
    // Uses the window's decor view as the search root, so every bound view must sit in the
    // activity's own layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SendHomeworkActivity_ViewBinding(final SendHomeworkActivity target, View source) {
    // The base class bindings are set up before this class's own fields.
    super(target, source);

    this.target = target;

    View view;
    // Each lookup fails with an error naming the quoted field when the id is missing or the view
    // has the wrong type, so layout changes show up at bind time rather than as null fields later.
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.send_homework_title, "field 'mTitleView'", TitleView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mSmsCheckBox = Utils.findRequiredViewAsType(source, R.id.send_homework_sms_check, "field 'mSmsCheckBox'", CheckBox.class);
    target.mRecyclerClass = Utils.findRequiredViewAsType(source, R.id.send_homework_recycler_class, "field 'mRecyclerClass'", RecyclerView.class);
    target.mSmsBackText = Utils.findRequiredViewAsType(source, R.id.send_homework_sms_back, "field 'mSmsBackText'", TextView.class);
    target.mPhotoLayout = Utils.findRequiredViewAsType(source, R.id.send_homework_photos, "field 'mPhotoLayout'", BGASortableNinePhotoLayout.class);
    // This view is both a field and a click target, so it is found once, cast for the field, and
    // given a listener.
    view = Utils.findRequiredView(source, R.id.send_homework_sms, "field 'mSMSLayout' and method 'onClick'");
    target.mSMSLayout = Utils.castView(view, R.id.send_homework_sms, "field 'mSMSLayout'", RelativeLayout.class);
    view2131297660 = view;
    // The debouncing listener drops a click that comes right after another, so a fast double tap
    // calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mSelectGroupTv = Utils.findRequiredViewAsType(source, R.id.select_group, "field 'mSelectGroupTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.send_topic_pics, "method 'onClick'");
    view2131297704 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.send_topic_photo, "method 'onClick'");
    view2131297703 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.send_topic_video, "method 'onClick'");
    view2131297709 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.send_topic_voice, "method 'onClick'");
    view2131297711 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The class row goes to onSelectGroupClick instead of the shared onClick switch.
    view = Utils.findRequiredView(source, R.id.send_homework_class, "method 'onSelectGroupClick'");
    view2131297653 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectGroupClick();
      }
    });
  }

  @Override
  public void unbind() {
    SendHomeworkActivity target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mRecyclerView = null;
    target.mSmsCheckBox = null;
    target.mRecyclerClass = null;
    target.mSmsBackText = null;
    target.mPhotoLayout = null;
    target.mSMSLayout = null;
    target.mSelectGroupTv = null;

    // Listeners are removed before the fields are dropped, so the views stop holding callbacks
    // into the activity.
    view2131297660.setOnClickListener(null);
    view2131297660 = null;
    view2131297704.setOnClickListener(null);
    view2131297704 = null;
    view2131297703.setOnClickListener(null);
    view2131297703 = null;
    view2131297709.setOnClickListener(null);
    view2131297709 = null;
    view2131297711.setOnClickListener(null);
    view2131297711 = null;
    view2131297653.setOnClickListener(null);
    view2131297653 = null;

    // The parent unbind runs last, after this class has cleared its own bindings.
    super.unbind();
  }
}
