/*
 * Binds the six row views of a sign-in list item to the fields of a SignInListViewHolder and later
 * clears them. The constructor looks up each view by id in the inflated row and stores it in the
 * holder. unbind nulls every field and drops the holder reference, so a second unbind throws
 * IllegalStateException.
 */
package com.welnoto.ischool.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.CircleImageView;
import com.welnoto.ischool.view.IconTextView;

public class SignInListAdapter$SignInListViewHolder_ViewBinding implements Unbinder {
  private SignInListAdapter.SignInListViewHolder target;

  @UiThread
  public SignInListAdapter$SignInListViewHolder_ViewBinding(SignInListAdapter.SignInListViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout or the view is not of the given
    // class, and the quoted field name goes into that error message.
    target.iconTrophy = Utils.findRequiredViewAsType(source, R.id.item_sign_trophy_icon, "field 'iconTrophy'", IconTextView.class);
    target.textTrophy = Utils.findRequiredViewAsType(source, R.id.item_sign_trophy_text, "field 'textTrophy'", TextView.class);
    target.imageAvatar = Utils.findRequiredViewAsType(source, R.id.item_sign_avatar, "field 'imageAvatar'", CircleImageView.class);
    target.textName = Utils.findRequiredViewAsType(source, R.id.item_sign_name, "field 'textName'", TextView.class);
    target.textTotal = Utils.findRequiredViewAsType(source, R.id.item_sign_total, "field 'textTotal'", TextView.class);
    target.textNum = Utils.findRequiredViewAsType(source, R.id.item_sign_num, "field 'textNum'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SignInListAdapter.SignInListViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference before the fields makes this binding usable for only one unbind.
    this.target = null;

    target.iconTrophy = null;
    target.textTrophy = null;
    target.imageAvatar = null;
    target.textName = null;
    target.textTotal = null;
    target.textNum = null;
  }
}
