/*
 * Links SendHonorActivity's annotated fields and its onClick handler to views under a root view,
 * after the superclass binds its own. Each required lookup throws, naming the field or method, if
 * the id is missing or the view has the wrong type. Five views get debouncing click listeners that
 * forward to target.onClick, and they are kept in fields so unbind can detach them. unbind nulls
 * the fields, removes those listeners and then unbinds the superclass; a second call throws.
 */
package com.welnoto.ischool.activity;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.TitleView;
import com.welnoto.ischool.view.photolayout.BGASortableNinePhotoLayout;

public class SendHonorActivity_ViewBinding extends SendTopicBaseActivity_ViewBinding {
  /**
   * Set until unbind; null marks bindings already cleared.
   */
  private SendHonorActivity target;

  /**
   * The views that received click listeners, held only so unbind can remove them.
   */
  private View view2131689870;

  private View view2131689871;

  private View view2131690086;

  private View view2131689857;

  private View view2131689851;

  @UiThread
  public SendHonorActivity_ViewBinding(SendHonorActivity target) {
    // Uses the activity window's decor view as the search root.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SendHonorActivity_ViewBinding(final SendHonorActivity target, View source) {
    // The superclass binds first, so its views are set before this class's.
    super(target, source);

    this.target = target;

    View view;
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.send_honor_title, "field 'mTitleView'", TitleView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    // One lookup serves both the field and the click method, so the view is found once and then
    // cast.
    view = Utils.findRequiredView(source, R.id.send_honor_img, "field 'mRlHonorImg' and method 'onClick'");
    target.mRlHonorImg = Utils.castView(view, R.id.send_honor_img, "field 'mRlHonorImg'", RelativeLayout.class);
    view2131689870 = view;
    // The debouncing listener filters rapid repeat clicks before they reach onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTvHonorContent = Utils.findRequiredViewAsType(source, R.id.send_honor_content, "field 'mTvHonorContent'", TextView.class);
    target.mIvHonorIcon = Utils.findRequiredViewAsType(source, R.id.send_honor_icon, "field 'mIvHonorIcon'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.send_honor_person_layout, "field 'mRlHonorPerson' and method 'onClick'");
    target.mRlHonorPerson = Utils.castView(view, R.id.send_honor_person_layout, "field 'mRlHonorPerson'", RelativeLayout.class);
    view2131689871 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTvHonorPerson = Utils.findRequiredViewAsType(source, R.id.send_honor_person, "field 'mTvHonorPerson'", TextView.class);
    target.mPhotoLayout = Utils.findRequiredViewAsType(source, R.id.send_honor_photos, "field 'mPhotoLayout'", BGASortableNinePhotoLayout.class);
    target.mIconVoice = Utils.findRequiredViewAsType(source, R.id.send_topic_voice, "field 'mIconVoice'", IconTextView.class);
    // Bound only for clicks, with no field assigned.
    view = Utils.findRequiredView(source, R.id.send_topic_pics, "method 'onClick'");
    view2131690086 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.send_topic_photo, "method 'onClick'");
    view2131689857 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.send_topic_video, "method 'onClick'");
    view2131689851 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SendHonorActivity target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mRecyclerView = null;
    target.mRlHonorImg = null;
    target.mTvHonorContent = null;
    target.mIvHonorIcon = null;
    target.mRlHonorPerson = null;
    target.mTvHonorPerson = null;
    target.mPhotoLayout = null;
    target.mIconVoice = null;

    // Removing the listeners stops the views from referring to the activity through them.
    view2131689870.setOnClickListener(null);
    view2131689870 = null;
    view2131689871.setOnClickListener(null);
    view2131689871 = null;
    view2131690086.setOnClickListener(null);
    view2131690086 = null;
    view2131689857.setOnClickListener(null);
    view2131689857 = null;
    view2131689851.setOnClickListener(null);
    view2131689851 = null;

    // The superclass is unbound last, the reverse of the binding order.
    super.unbind();
  }
}
