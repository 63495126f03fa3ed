/*
 * Binds the three view fields ChatGroupActivity needs from its layout and clears them again on
 * unbind.
 */
package com.welnoto.ischool.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.welnoto.ischool.R;
import com.welnoto.ischool.view.SwipeListView;
import com.welnoto.ischool.view.TitleView;

public class ChatGroupActivity_ViewBinding implements Unbinder {
  private ChatGroupActivity target;

  @UiThread
  public ChatGroupActivity_ViewBinding(ChatGroupActivity target) {
    // Uses the window's decor view as the root, so the fields are looked up across the whole
    // activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChatGroupActivity_ViewBinding(ChatGroupActivity target, View source) {
    this.target = target;

    // Each lookup requires the view to exist with the given type; otherwise ButterKnife throws and
    // names the field in its message.
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.chat_group_title, "field 'mTitleView'", TitleView.class);
    target.mSLV_DataList = Utils.findRequiredViewAsType(source, R.id.chat_group_listView, "field 'mSLV_DataList'", SwipeListView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatGroupActivity target = this.target;
    // Unbinding is allowed only once; a second call throws because target has already been
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mSLV_DataList = null;
    target.mRefreshLayout = null;
  }
}
