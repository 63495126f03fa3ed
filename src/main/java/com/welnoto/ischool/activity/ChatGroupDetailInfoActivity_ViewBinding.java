/*
 * Butter Knife binding that fills the activity's six @BindView fields from a view tree and later
 * clears them. The one-argument constructor searches under the window's decor view; each lookup
 * fails if the id is absent or the view is of another type. unbind nulls every field and rejects a
 * second call.
 */
package com.welnoto.ischool.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.NoScrollingGridView;
import com.welnoto.ischool.view.TitleView;

public class ChatGroupDetailInfoActivity_ViewBinding implements Unbinder {
  private ChatGroupDetailInfoActivity target;

  @UiThread
  public ChatGroupDetailInfoActivity_ViewBinding(ChatGroupDetailInfoActivity target) {
    // Uses the decor view as the search root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChatGroupDetailInfoActivity_ViewBinding(ChatGroupDetailInfoActivity target, View source) {
    this.target = target;

    target.mMTitleBar = Utils.findRequiredViewAsType(source, R.id.mTitleBar, "field 'mMTitleBar'", TitleView.class);
    target.mView_GroupName = Utils.findRequiredViewAsType(source, R.id.mView_GroupName, "field 'mView_GroupName'", RelativeLayout.class);
    target.mTvGroupName = Utils.findRequiredViewAsType(source, R.id.group_name, "field 'mTvGroupName'", TextView.class);
    target.mGV_DataList = Utils.findRequiredViewAsType(source, R.id.mGV_DataList, "field 'mGV_DataList'", NoScrollingGridView.class);
    target.mBtn_StartChat = Utils.findRequiredViewAsType(source, R.id.mBtn_Start_Chat, "field 'mBtn_StartChat'", Button.class);
    target.mBtn_ExitAndDelete = Utils.findRequiredViewAsType(source, R.id.mBtn_ExitAndDelete, "field 'mBtn_ExitAndDelete'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatGroupDetailInfoActivity target = this.target;
    // target is cleared by the first unbind, so a repeat call throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMTitleBar = null;
    target.mView_GroupName = null;
    target.mTvGroupName = null;
    target.mGV_DataList = null;
    target.mBtn_StartChat = null;
    target.mBtn_ExitAndDelete = null;
  }
}
