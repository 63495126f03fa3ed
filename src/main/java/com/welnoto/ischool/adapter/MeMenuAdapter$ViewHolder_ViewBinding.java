/*
 * Binds and releases the four views of a menu-row holder: the constructor looks up each view in
 * the given source by id and stores it on the holder, and the library's required-view lookup
 * throws if an id is missing or has the wrong type. unbind clears those holder fields.
 */
package com.welnoto.ischool.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;

public class MeMenuAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MeMenuAdapter.ViewHolder target;

  @UiThread
  public MeMenuAdapter$ViewHolder_ViewBinding(MeMenuAdapter.ViewHolder target, View source) {
    this.target = target;

    target.mDivider = Utils.findRequiredView(source, R.id.divider_view, "field 'mDivider'");
    target.mLlItem = Utils.findRequiredViewAsType(source, R.id.menu_item, "field 'mLlItem'", LinearLayout.class);
    target.mIvIcon = Utils.findRequiredViewAsType(source, R.id.menu_icon, "field 'mIvIcon'", ImageView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.menu_title, "field 'mTvTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MeMenuAdapter.ViewHolder target = this.target;
    // Binding can be cleared only once, because the first call nulls the target reference and any
    // later call finds it null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDivider = null;
    target.mLlItem = null;
    target.mIvIcon = null;
    target.mTvTitle = null;
  }
}
