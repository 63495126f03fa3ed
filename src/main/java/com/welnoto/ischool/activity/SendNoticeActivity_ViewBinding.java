/*
 * Connects SendNoticeActivity's annotated fields to views in the layout, and routes clicks on six
 * views to the activity's handlers. It first lets the parent binding run, then looks up each
 * required view by id and casts it, throwing if a view is missing or has the wrong type. The
 * person row, SMS row and media buttons all call onClick, and the class row calls
 * onSelectGroupClick. Each clickable view is kept so unbind can detach its listener. unbind may
 * run only once, and it clears this class's references before the parent's.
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

public class SendNoticeActivity_ViewBinding extends SendVoiceBaseActivity_ViewBinding {
  /**
   * The bound activity; set to null by unbind, and used there to detect a second call.
   */
  private SendNoticeActivity target;

  /**
   * Clickable views held only so unbind can remove their listeners; the names are kept as they
   * stand.
   */
  private View view2131297684;

  private View view2131297692;

  private View view2131297688;

  private View view2131297704;

  private View view2131297703;

  private View view2131297709;

  private View view2131297711;

  @UiThread
  public SendNoticeActivity_ViewBinding(SendNoticeActivity target) {
    // Binds against the window's decor view, so every id is searched in the activity's whole view
    // tree.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SendNoticeActivity_ViewBinding(final SendNoticeActivity target, View source) {
    // The parent binding runs first, before this class assigns its own fields.
    super(target, source);

    this.target = target;

    View view;
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.send_notice_title, "field 'mTitleView'", TitleView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    // One lookup serves both the field and the click listener, which is why the combined
    // description is passed for error messages.
    view = Utils.findRequiredView(source, R.id.send_notice_person, "field 'mItemSelectPerson' and method 'onClick'");
    target.mItemSelectPerson = Utils.castView(view, R.id.send_notice_person, "field 'mItemSelectPerson'", RelativeLayout.class);
    view2131297684 = view;
    // DebouncingOnClickListener ignores further clicks that arrive right after one it has just
    // handled, which limits repeated taps on the same control.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mSmsCheckBox = Utils.findRequiredViewAsType(source, R.id.send_notice_sms_check, "field 'mSmsCheckBox'", CheckBox.class);
    target.mSmsBackText = Utils.findRequiredViewAsType(source, R.id.send_notice_sms_back, "field 'mSmsBackText'", TextView.class);
    // This row is the only one routed to onSelectGroupClick rather than onClick.
    view = Utils.findRequiredView(source, R.id.send_notify_class, "field 'mClassLayout' and method 'onSelectGroupClick'");
    target.mClassLayout = Utils.castView(view, R.id.send_notify_class, "field 'mClassLayout'", RelativeLayout.class);
    view2131297692 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectGroupClick();
      }
    });
    target.mRecyclerClass = Utils.findRequiredViewAsType(source, R.id.send_notify_recycler_class, "field 'mRecyclerClass'", RecyclerView.class);
    target.mPersonBackText = Utils.findRequiredViewAsType(source, R.id.send_notice_person_back, "field 'mPersonBackText'", TextView.class);
    target.mPhotoLayout = Utils.findRequiredViewAsType(source, R.id.send_notice_photos, "field 'mPhotoLayout'", BGASortableNinePhotoLayout.class);
    view = Utils.findRequiredView(source, R.id.send_notice_sms, "field 'mSMSLayout' and method 'onClick'");
    target.mSMSLayout = Utils.castView(view, R.id.send_notice_sms, "field 'mSMSLayout'", RelativeLayout.class);
    view2131297688 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mSelectGroupTv = Utils.findRequiredViewAsType(source, R.id.select_group, "field 'mSelectGroupTv'", TextView.class);
    // The media buttons are looked up only for their listeners here;
    // SendTopicBaseActivity_ViewBinding looks up the same ids when it assigns its fields.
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
  }

  @Override
  public void unbind() {
    SendNoticeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mRecyclerView = null;
    target.mItemSelectPerson = null;
    target.mSmsCheckBox = null;
    target.mSmsBackText = null;
    target.mClassLayout = null;
    target.mRecyclerClass = null;
    target.mPersonBackText = null;
    target.mPhotoLayout = null;
    target.mSMSLayout = null;
    target.mSelectGroupTv = null;

    view2131297684.setOnClickListener(null);
    view2131297684 = null;
    view2131297692.setOnClickListener(null);
    view2131297692 = null;
    view2131297688.setOnClickListener(null);
    view2131297688 = null;
    view2131297704.setOnClickListener(null);
    view2131297704 = null;
    view2131297703.setOnClickListener(null);
    view2131297703 = null;
    view2131297709.setOnClickListener(null);
    view2131297709 = null;
    view2131297711.setOnClickListener(null);
    view2131297711 = null;

    // Called last, so the parent's state is cleared only after this class is done.
    super.unbind();
  }
}
