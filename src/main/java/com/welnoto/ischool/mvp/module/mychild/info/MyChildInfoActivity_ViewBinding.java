/*
 * Binds the views of MyChildInfoActivity's layout into the activity's fields, routes clicks on
 * eight of them to the activity's single onViewClicked(View) handler, and undoes all of that in
 * unbind. The constructor looks up each view by resource id under a source view, which is the
 * window's decor view by default, and casts it to the field's declared type. For each clickable
 * view it also keeps a private reference here, so the listener can be detached later. The target
 * reference doubles as the bound/unbound flag: unbind must run once, after construction, and a
 * second call throws.
 */
package com.welnoto.ischool.mvp.module.mychild.info;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.CircleImageView;
import com.welnoto.ischool.view.CompositeButtonView;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.TitleView;

public class MyChildInfoActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled in; unbind sets it to null, which is how a repeated unbind is
   * detected.
   */
  private MyChildInfoActivity target;

  /**
   * The clickable views are kept only so unbind can remove their listeners after the activity's
   * own fields have been cleared; the seven fields below serve the same purpose.
   */
  private View avatarView;

  private View modifyPictureView;

  private View renameView;

  private View exitClassView;

  private View lookGradeView;

  private View lookPayView;

  private View imaqView;

  private View bindCardView;

  @UiThread
  public MyChildInfoActivity_ViewBinding(MyChildInfoActivity target) {
    // Uses the activity's decor view as the search root, so every bound id must exist somewhere in
    // the activity's window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyChildInfoActivity_ViewBinding(final MyChildInfoActivity target, View source) {
    this.target = target;

    // Scratch reference: each clickable view is first looked up untyped, so that one instance can
    // be cast into the activity's field, stored here for unbinding and given its listener.
    View view;
    // Each required lookup throws, naming the quoted field, if the id is missing or the view has
    // another type, so a layout mismatch fails at bind time rather than leaving a null field.
    target.mIconBack = Utils.findRequiredViewAsType(source, R.id.my_child_info_back, "field 'mIconBack'", IconTextView.class);
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.my_child_info_title, "field 'mTitleView'", TitleView.class);
    target.mImageBg = Utils.findRequiredViewAsType(source, R.id.my_child_info_header_bg, "field 'mImageBg'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.my_child_info_avatar, "field 'mImageAvatar' and method 'onViewClicked'");
    target.mImageAvatar = Utils.castView(view, R.id.my_child_info_avatar, "field 'mImageAvatar'", CircleImageView.class);
    avatarView = view;
    // All eight clickable views share one handler on the activity, which has to tell them apart by
    // the clicked view's id; the debouncing listener delivers the click through doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Both the avatar and the modify-picture view are CircleImageViews and forward to the same
    // handler as the menu items.
    view = Utils.findRequiredView(source, R.id.my_child_info_modify_picture, "field 'mModifyPicture' and method 'onViewClicked'");
    target.mModifyPicture = Utils.castView(view, R.id.my_child_info_modify_picture, "field 'mModifyPicture'", CircleImageView.class);
    modifyPictureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mTextName = Utils.findRequiredViewAsType(source, R.id.my_child_info_name, "field 'mTextName'", TextView.class);
    target.mTextNoClass = Utils.findRequiredViewAsType(source, R.id.my_child_info_no_class, "field 'mTextNoClass'", TextView.class);
    target.mLayoutClass = Utils.findRequiredViewAsType(source, R.id.my_child_info_class_layout, "field 'mLayoutClass'", LinearLayout.class);
    target.mTextSchool = Utils.findRequiredViewAsType(source, R.id.my_child_info_school, "field 'mTextSchool'", IconTextView.class);
    target.mTextClass = Utils.findRequiredViewAsType(source, R.id.my_child_info_class, "field 'mTextClass'", IconTextView.class);
    target.mTextStatus = Utils.findRequiredViewAsType(source, R.id.my_child_info_status, "field 'mTextStatus'", TextView.class);
    target.mTextTime = Utils.findRequiredViewAsType(source, R.id.my_child_info_time, "field 'mTextTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.my_child_info_rename, "field 'mMenuRename' and method 'onViewClicked'");
    target.mMenuRename = Utils.castView(view, R.id.my_child_info_rename, "field 'mMenuRename'", CompositeButtonView.class);
    renameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.my_child_info_exit_class, "field 'mMenuExitClass' and method 'onViewClicked'");
    target.mMenuExitClass = Utils.castView(view, R.id.my_child_info_exit_class, "field 'mMenuExitClass'", CompositeButtonView.class);
    exitClassView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.my_child_info_look_grade, "field 'mMenuLookGrade' and method 'onViewClicked'");
    target.mMenuLookGrade = Utils.castView(view, R.id.my_child_info_look_grade, "field 'mMenuLookGrade'", CompositeButtonView.class);
    lookGradeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.my_child_info_look_pay, "field 'mMenuLookPayRecords' and method 'onViewClicked'");
    target.mMenuLookPayRecords = Utils.castView(view, R.id.my_child_info_look_pay, "field 'mMenuLookPayRecords'", CompositeButtonView.class);
    lookPayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.my_child_info_imaq, "field 'mMenuIMAQ' and method 'onViewClicked'");
    target.mMenuIMAQ = Utils.castView(view, R.id.my_child_info_imaq, "field 'mMenuIMAQ'", CompositeButtonView.class);
    imaqView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.my_child_info_bind_card, "field 'mMenuBindCard' and method 'onViewClicked'");
    target.mMenuBindCard = Utils.castView(view, R.id.my_child_info_bind_card, "field 'mMenuBindCard'", CompositeButtonView.class);
    bindCardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The status layout gets no listener, so unbind only has to null its field.
    target.mLayoutStatus = Utils.findRequiredViewAsType(source, R.id.my_child_info_status_layout, "field 'mLayoutStatus'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local before the field is cleared so the activity's views can
    // still be nulled below, while any later call sees null and throws.
    MyChildInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the activity's references to every bound view, the non-clickable ones included.
    target.mIconBack = null;
    target.mTitleView = null;
    target.mImageBg = null;
    target.mImageAvatar = null;
    target.mModifyPicture = null;
    target.mTextName = null;
    target.mTextNoClass = null;
    target.mLayoutClass = null;
    target.mTextSchool = null;
    target.mTextClass = null;
    target.mTextStatus = null;
    target.mTextTime = null;
    target.mMenuRename = null;
    target.mMenuExitClass = null;
    target.mMenuLookGrade = null;
    target.mMenuLookPayRecords = null;
    target.mMenuIMAQ = null;
    target.mMenuBindCard = null;
    target.mLayoutStatus = null;

    // Removing each listener breaks the link from the view to its anonymous listener, which
    // captures the activity; the stored view is then released as well.
    avatarView.setOnClickListener(null);
    avatarView = null;
    modifyPictureView.setOnClickListener(null);
    modifyPictureView = null;
    renameView.setOnClickListener(null);
    renameView = null;
    exitClassView.setOnClickListener(null);
    exitClassView = null;
    lookGradeView.setOnClickListener(null);
    lookGradeView = null;
    lookPayView.setOnClickListener(null);
    lookPayView = null;
    imaqView.setOnClickListener(null);
    imaqView = null;
    bindCardView.setOnClickListener(null);
    bindCardView = null;
  }
}
