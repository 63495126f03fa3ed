/*
 * Connects UserInfoActivity's annotated fields to views found by id under a source view. Clicks on
 * the six profile rows are routed to target.onClick through ButterKnife's
 * DebouncingOnClickListener, which suppresses rapid repeated clicks. Each clickable view is also
 * kept in a field of its own so unbind can detach its listener. unbind clears the target's fields
 * and those listeners, and it can succeed only once per binding.
 */
package com.welnoto.ischool.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.CompositeButtonView;
import com.welnoto.ischool.view.TitleView;

/**
 * Holds the bound activity until unbind; a null target marks the binding as already cleared.
 */
public class UserInfoActivity_ViewBinding implements Unbinder {
  private UserInfoActivity target;

  private View btnUserAvatarView;
  private View btnUserSignView;
  private View btnUserNameView;
  private View btnUserGenderView;
  private View btnUserPhoneView;
  private View btnUserPasswordView;

  @UiThread
  public UserInfoActivity_ViewBinding(UserInfoActivity target) {
    // Uses the window's decor view as the search root, so every id must exist in the activity's
    // content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserInfoActivity_ViewBinding(final UserInfoActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing, and the description string names the field
    // and method in that error.
    view = Utils.findRequiredView(source, R.id.btn_user_avatar, "field 'btnUserAvatar' and method 'onClick'");
    target.btnUserAvatar = Utils.castView(view, R.id.btn_user_avatar, "field 'btnUserAvatar'", LinearLayout.class);
    btnUserAvatarView = view;
    // The debounced listener forwards the click to the same onClick that every row uses.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_user_sign, "field 'btnUserSign' and method 'onClick'");
    target.btnUserSign = Utils.castView(view, R.id.btn_user_sign, "field 'btnUserSign'", CompositeButtonView.class);
    btnUserSignView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_user_name, "field 'btnUserName' and method 'onClick'");
    target.btnUserName = Utils.castView(view, R.id.btn_user_name, "field 'btnUserName'", CompositeButtonView.class);
    btnUserNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_user_gender, "field 'btnUserGender' and method 'onClick'");
    target.btnUserGender = Utils.castView(view, R.id.btn_user_gender, "field 'btnUserGender'", CompositeButtonView.class);
    btnUserGenderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_user_phone, "field 'btnUserPhone' and method 'onClick'");
    target.btnUserPhone = Utils.castView(view, R.id.btn_user_phone, "field 'btnUserPhone'", CompositeButtonView.class);
    btnUserPhoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_user_password, "field 'btnUserPassword' and method 'onClick'");
    target.btnUserPassword = Utils.castView(view, R.id.btn_user_password, "field 'btnUserPassword'", CompositeButtonView.class);
    btnUserPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The title bar id comes from a different R class than the other ids, and this view gets no
    // click listener.
    target.titleBar = Utils.findRequiredViewAsType(source, com.mzxztech.ziyanshuyuanteacher.R.id.titleBar, "field 'titleBar'", TitleView.class);
    target.ivUserinfoAvatar = Utils.findRequiredViewAsType(source, R.id.iv_userinfo_avatar, "field 'ivUserinfoAvatar'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reads target before clearing it, so a second call sees null and throws.
    UserInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnUserAvatar = null;
    target.btnUserSign = null;
    target.btnUserName = null;
    target.btnUserGender = null;
    target.btnUserPhone = null;
    target.btnUserPassword = null;
    target.titleBar = null;
    target.ivUserinfoAvatar = null;

    // Listeners are removed from the kept views so they no longer call into the activity, and then
    // those references are dropped.
    btnUserAvatarView.setOnClickListener(null);
    btnUserAvatarView = null;
    btnUserSignView.setOnClickListener(null);
    btnUserSignView = null;
    btnUserNameView.setOnClickListener(null);
    btnUserNameView = null;
    btnUserGenderView.setOnClickListener(null);
    btnUserGenderView = null;
    btnUserPhoneView.setOnClickListener(null);
    btnUserPhoneView = null;
    btnUserPasswordView.setOnClickListener(null);
    btnUserPasswordView = null;
  }
}
