/*
 * Fills EditPasswordActivity's title bar and three password fields from views under the given
 * root, and unbind sets them back to null. Each lookup is required and typed, so a missing view or
 * one of another class throws while binding. No click listeners are bound here; the title bar
 * buttons are wired in the activity itself.
 */
package com.welnoto.ischool.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mzxztech.ziyanshuyuanteacher.R;
import com.welnoto.ischool.view.TitleView;

public class EditPasswordActivity_ViewBinding implements Unbinder {
  private EditPasswordActivity target;

  @UiThread
  public EditPasswordActivity_ViewBinding(EditPasswordActivity target) {
    // The root is the window's decor view, so the content layout must be set before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EditPasswordActivity_ViewBinding(EditPasswordActivity target, View source) {
    this.target = target;

    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", TitleView.class);
    target.etEditOldpwd = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.et_edit_oldpwd, "field 'etEditOldpwd'", EditText.class);
    target.etEditNwepwd = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.et_edit_nwepwd, "field 'etEditNwepwd'", EditText.class);
    target.etEditMorepwd = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.et_edit_morepwd, "field 'etEditMorepwd'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditPasswordActivity target = this.target;
    // The first unbind clears target, so calling unbind again on the same instance throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.etEditOldpwd = null;
    target.etEditNwepwd = null;
    target.etEditMorepwd = null;
  }
}
