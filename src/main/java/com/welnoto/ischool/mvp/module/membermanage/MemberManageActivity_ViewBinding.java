/*
 * Connects the activity's view fields to the views of its layout and later releases them. The
 * constructor looks up each ID in the source view, checks its type and stores it in the matching
 * field. unbind nulls the same fields and can run only once per binding.
 */
package com.welnoto.ischool.mvp.module.membermanage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.TitleView;

public class MemberManageActivity_ViewBinding implements Unbinder {
  private MemberManageActivity target;

  @UiThread
  public MemberManageActivity_ViewBinding(MemberManageActivity target) {
    // Without an explicit root, the window's decor view is searched, so the activity's layout must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MemberManageActivity_ViewBinding(MemberManageActivity target, View source) {
    this.target = target;

    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.member_manage_title, "field 'mTitleView'", TitleView.class);
    target.mActNumValue = Utils.findRequiredViewAsType(source, R.id.member_manage_act_num_value, "field 'mActNumValue'", TextView.class);
    target.mNotActNumValue = Utils.findRequiredViewAsType(source, R.id.member_manage_not_act_num_value, "field 'mNotActNumValue'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.member_manage_recycler, "field 'mRecyclerView'", RecyclerView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.member_manage_empty, "field 'mEmptyView'", ListEmptyView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MemberManageActivity target = this.target;
    // target is nulled by the first unbind, so a second call fails here instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mActNumValue = null;
    target.mNotActNumValue = null;
    target.mRecyclerView = null;
    target.mEmptyView = null;
  }
}
