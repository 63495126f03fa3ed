/*
 * Binds SendCircleActivity's views and click handlers for ButterKnife, on top of the base class
 * bindings. The constructor finds each required view by id and stores it in the activity's fields.
 * It wires six clickable views through DebouncingOnClickListener to onClick or onSelectGroupClick,
 * and keeps each of those views in a field so unbind can detach its listener. unbind reverses all
 * of this and may run only once.
 */
package com.welnoto.ischool.activity;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.mvp.module.voice_homework.SendVoiceBaseActivity_ViewBinding;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.TitleView;
import com.welnoto.ischool.view.photolayout.BGASortableNinePhotoLayout;

public class SendCircleActivity_ViewBinding extends SendVoiceBaseActivity_ViewBinding {
  /**
   * Activity being bound; it becomes null after unbind, which is how a second unbind is detected.
   */
  private SendCircleActivity target;

  private View view2131297707;

  private View view2131297704;

  private View view2131297703;

  private View view2131297709;

  private View view2131297711;

  private View view2131297696;

  @UiThread
  public SendCircleActivity_ViewBinding(SendCircleActivity target) {
    // Uses the window's decor view as the root, so every id is searched for across the whole
    // window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SendCircleActivity_ViewBinding(final SendCircleActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.send_topic_title, "field 'mTitleView'", TitleView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mPhotoLayout = Utils.findRequiredViewAsType(source, R.id.send_circle_photos, "field 'mPhotoLayout'", BGASortableNinePhotoLayout.class);
    // The tag view both fills mIconTag and gets a click listener, so it is found once and then
    // cast to IconTextView.
    view = Utils.findRequiredView(source, R.id.send_topic_tag, "field 'mIconTag' and method 'onClick'");
    target.mIconTag = Utils.castView(view, R.id.send_topic_tag, "field 'mIconTag'", IconTextView.class);
    view2131297707 = view;
    // The debouncing listener ignores a click that comes too soon after another. All five media
    // views share the activity's onClick, which switches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mRecyclerClass = Utils.findRequiredViewAsType(source, R.id.send_topic_recycler_class, "field 'mRecyclerClass'", RecyclerView.class);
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
    // The class row goes to onSelectGroupClick instead of onClick.
    view = Utils.findRequiredView(source, R.id.send_topic_class, "method 'onSelectGroupClick'");
    view2131297696 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectGroupClick();
      }
    });
  }

  @Override
  public void unbind() {
    SendCircleActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mRecyclerView = null;
    target.mPhotoLayout = null;
    target.mIconTag = null;
    target.mRecyclerClass = null;
    target.mSelectGroupTv = null;

    view2131297707.setOnClickListener(null);
    view2131297707 = null;
    view2131297704.setOnClickListener(null);
    view2131297704 = null;
    view2131297703.setOnClickListener(null);
    view2131297703 = null;
    view2131297709.setOnClickListener(null);
    view2131297709 = null;
    view2131297711.setOnClickListener(null);
    view2131297711 = null;
    view2131297696.setOnClickListener(null);
    view2131297696 = null;

    super.unbind();
  }
}
