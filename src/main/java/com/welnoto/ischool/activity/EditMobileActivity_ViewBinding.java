/*
 * Connects EditMobileActivity's annotated fields to views under the given root and sends bind_code
 * clicks to target.onClick() through a debouncing listener; unbind undoes all of it. Each lookup
 * is required and typed, so a missing view or one of the wrong class throws while the binding is
 * built. Each instance can be unbound only once.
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

import com.mzxztech.ziyanshuyuanteacher.R;
import com.welnoto.ischool.view.TitleView;

public class EditMobileActivity_ViewBinding implements Unbinder {
  private EditMobileActivity target;

  /**
   * Holds the clicked view so that unbind can remove its listener after the target's fields have
   * been nulled.
   */
  private View view2131296457;

  @UiThread
  public EditMobileActivity_ViewBinding(EditMobileActivity target) {
    // Uses the window's decor view as the root, so the content layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EditMobileActivity_ViewBinding(final EditMobileActivity target, View source) {
    this.target = target;

    View view;
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", TitleView.class);
    target.bindPhone = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.bind_phone, "field 'bindPhone'", EditText.class);
    target.bingVercode = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.bing_vercode, "field 'bingVercode'", EditText.class);
    // A single lookup serves both the field and the click listener; castView then checks that the
    // view is a Button.
    view = Utils.findRequiredView(source, com.welnoto.ischool.R.id.bind_code, "field 'bindCode' and method 'onClick'");
    target.bindCode = Utils.castView(view, com.welnoto.ischool.R.id.bind_code, "field 'bindCode'", Button.class);
    view2131296457 = view;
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
    EditMobileActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call fail the check above.
    this.target = null;

    target.titleBar = null;
    target.bindPhone = null;
    target.bingVercode = null;
    target.bindCode = null;

    // Removing the listener drops its reference to the activity.
    view2131296457.setOnClickListener(null);
    view2131296457 = null;
  }
}
