/*
 * Binds ResetPwdActivity's annotated view fields to views in its layout and sends clicks on the
 * code button to the activity's onClick. The one-argument constructor searches the window's decor
 * view. unbind reverses both steps, and it may run only once per binding.
 */
package com.welnoto.ischool.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.TitleView;

public class ResetPwdActivity_ViewBinding implements Unbinder {
  private ResetPwdActivity target;

  private View mBtnCodeView;

  @UiThread
  public ResetPwdActivity_ViewBinding(ResetPwdActivity target) {
    // The decor view contains the whole content layout, so every bound id can be found under it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ResetPwdActivity_ViewBinding(final ResetPwdActivity target, View source) {
    this.target = target;

    View view;
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.reset_pwd_title, "field 'mTitleView'", TitleView.class);
    target.mEditPhone = Utils.findRequiredViewAsType(source, R.id.reset_pwd_phone, "field 'mEditPhone'", EditText.class);
    target.mEditCode = Utils.findRequiredViewAsType(source, R.id.reset_pwd_vercode, "field 'mEditCode'", EditText.class);
    target.mEditPwd1 = Utils.findRequiredViewAsType(source, R.id.reset_pwd_pwd1, "field 'mEditPwd1'", EditText.class);
    target.mEditPwd2 = Utils.findRequiredViewAsType(source, R.id.reset_pwd_pwd2, "field 'mEditPwd2'", EditText.class);
    // The code button is kept in mBtnCodeView so unbind can remove its listener later.
    view = Utils.findRequiredView(source, R.id.reset_pwd_code, "field 'mBtnCode' and method 'onClick'");
    target.mBtnCode = Utils.castView(view, R.id.reset_pwd_code, "field 'mBtnCode'", Button.class);
    mBtnCodeView = view;
    // The debouncing listener filters rapid repeat clicks before calling target.onClick.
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
    ResetPwdActivity target = this.target;
    // A second call throws because target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields and the listener stops later clicks from reaching the activity and drops
    // its references to the views.
    target.mTitleView = null;
    target.mEditPhone = null;
    target.mEditCode = null;
    target.mEditPwd1 = null;
    target.mEditPwd2 = null;
    target.mBtnCode = null;

    mBtnCodeView.setOnClickListener(null);
    mBtnCodeView = null;
  }
}
