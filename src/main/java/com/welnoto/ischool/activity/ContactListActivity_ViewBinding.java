/*
 * Binds the four views of the contact list screen to the activity's fields by resource id and
 * clears them again on unbind.
 */
package com.welnoto.ischool.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.nanchen.wavesidebar.SearchEditText;
import com.nanchen.wavesidebar.WaveSideBarView;
import com.welnoto.ischool.R;
import com.welnoto.ischool.view.TitleView;

public class ContactListActivity_ViewBinding implements Unbinder {
  private ContactListActivity target;

  @UiThread
  public ContactListActivity_ViewBinding(ContactListActivity target) {
    // Searches the activity's whole window decor view for the views.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ContactListActivity_ViewBinding(ContactListActivity target, View source) {
    this.target = target;

    // Each lookup requires the view to exist and have the given type; the field description names
    // the field in any resulting error.
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.contact_list_title, "field 'mTitleView'", TitleView.class);
    target.mEditSearch = Utils.findRequiredViewAsType(source, R.id.contact_list_search, "field 'mEditSearch'", SearchEditText.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.contact_list_recycler, "field 'mRecyclerView'", RecyclerView.class);
    target.mWaveSideBarView = Utils.findRequiredViewAsType(source, R.id.contact_list_sideBar, "field 'mWaveSideBarView'", WaveSideBarView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContactListActivity target = this.target;
    // A second unbind throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mEditSearch = null;
    target.mRecyclerView = null;
    target.mWaveSideBarView = null;
  }
}
