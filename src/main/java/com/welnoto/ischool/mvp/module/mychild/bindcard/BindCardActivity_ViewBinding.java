/*
 * Connects BindCardActivity's annotated view fields to the views in its layout, and clears them
 * again. The one-argument constructor searches from the window's decor view. Each lookup by id
 * must find a view of the stated type, and the quoted field name labels the error when it does
 * not. unbind() nulls the six fields and may run only once.
 */
package com.welnoto.ischool.mvp.module.mychild.bindcard;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.welnoto.ischool.R;
import com.welnoto.ischool.view.BindCardItemLayout;
import com.welnoto.ischool.view.TitleView;

public class BindCardActivity_ViewBinding implements Unbinder {
  private BindCardActivity target;

  @UiThread
  public BindCardActivity_ViewBinding(BindCardActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BindCardActivity_ViewBinding(BindCardActivity target, View source) {
    this.target = target;

    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'mTitleView'", TitleView.class);
    target.mItemFace = Utils.findRequiredViewAsType(source, R.id.item_face, "field 'mItemFace'", BindCardItemLayout.class);
    target.mItemFace2 = Utils.findRequiredViewAsType(source, R.id.item_face2, "field 'mItemFace2'", BindCardItemLayout.class);
    target.mItemLeft = Utils.findRequiredViewAsType(source, R.id.item_left, "field 'mItemLeft'", BindCardItemLayout.class);
    target.mItemRight = Utils.findRequiredViewAsType(source, R.id.item_right, "field 'mItemRight'", BindCardItemLayout.class);
    target.mLayoutRefresh = Utils.findRequiredViewAsType(source, R.id.layout_refresh, "field 'mLayoutRefresh'", SmartRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BindCardActivity target = this.target;
    // A second unbind fails here because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mItemFace = null;
    target.mItemFace2 = null;
    target.mItemLeft = null;
    target.mItemRight = null;
    target.mLayoutRefresh = null;
  }
}
