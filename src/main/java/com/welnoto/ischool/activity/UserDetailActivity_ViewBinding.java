/*
 * Binds UserDetailActivity's views to its fields and routes clicks on the service button and the
 * my-space row to onViewClicked, using Butter Knife's helpers. It keeps the two clickable views so
 * that unbind can detach their listeners as well as null the fields.
 */
package com.welnoto.ischool.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mzxztech.ziyanshuyuanteacher.R;
import com.welnoto.ischool.view.TitleView;

public class UserDetailActivity_ViewBinding implements Unbinder {
  private UserDetailActivity target;

  /**
   * Kept only so that unbind can remove the click listeners set in the constructor.
   */
  private View serviceDetailBtnView;
  private View layoutMySpaceView;

  @UiThread
  public UserDetailActivity_ViewBinding(UserDetailActivity target) {
    // Searches the whole window, so any view in the activity's content layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserDetailActivity_ViewBinding(final UserDetailActivity target, View source) {
    this.target = target;

    // Reused for the two clickable views: each is found once, cast for its field, stored, and
    // given a listener.
    View view;
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", TitleView.class);
    target.informationDetailImage = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.information_detail_image, "field 'informationDetailImage'", ImageView.class);
    target.informationDetailName = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.information_detail_name, "field 'informationDetailName'", TextView.class);
    target.informationSex = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.information_sex, "field 'informationSex'", TextView.class);
    target.informationMySpace = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.information_my_space, "field 'informationMySpace'", TextView.class);
    target.informationSignature = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.information_signature, "field 'informationSignature'", TextView.class);
    // findRequiredView throws if the id is missing. The description names both the field and the
    // method, so the error points at either binding.
    view = Utils.findRequiredView(source, com.welnoto.ischool.R.id.service_detail_btn, "field 'serviceDetailBtn' and method 'onViewClicked'");
    target.serviceDetailBtn = Utils.castView(view, com.welnoto.ischool.R.id.service_detail_btn, "field 'serviceDetailBtn'", TextView.class);
    serviceDetailBtnView = view;
    // DebouncingOnClickListener drops clicks that follow too closely on an earlier one, so a
    // double tap does not start two screens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, com.welnoto.ischool.R.id.layout_my_space, "field 'layoutMySpace' and method 'onViewClicked'");
    target.layoutMySpace = Utils.castView(view, com.welnoto.ischool.R.id.layout_my_space, "field 'layoutMySpace'", LinearLayout.class);
    layoutMySpaceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UserDetailActivity target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.informationDetailImage = null;
    target.informationDetailName = null;
    target.informationSex = null;
    target.informationMySpace = null;
    target.informationSignature = null;
    target.serviceDetailBtn = null;
    target.layoutMySpace = null;

    // The listeners are removed as well, since they hold the activity through the final target
    // reference captured in the constructor.
    serviceDetailBtnView.setOnClickListener(null);
    serviceDetailBtnView = null;
    layoutMySpaceView.setOnClickListener(null);
    layoutMySpaceView = null;
  }
}
