/*
 * Looks up EditSignActivity's title bar and signature field under the given root and assigns them.
 * unbind clears both and nulls target, so a second call throws. The lookups are required, so a
 * missing or wrongly typed view throws during construction.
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

public class EditSignActivity_ViewBinding implements Unbinder {
  private EditSignActivity target;

  @UiThread
  public EditSignActivity_ViewBinding(EditSignActivity target) {
    // Uses the window's decor view as the root, so the content layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EditSignActivity_ViewBinding(EditSignActivity target, View source) {
    this.target = target;

    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", TitleView.class);
    target.mEdtSignature = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.mEdt_Signature, "field 'mEdtSignature'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditSignActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.mEdtSignature = null;
  }
}
