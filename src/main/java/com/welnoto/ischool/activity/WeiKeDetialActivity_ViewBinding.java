/*
 * Binds the title bar, the detail recycler list, the bottom layout, the comment input and the
 * heart icon of a WeiKeDetialActivity into the activity's fields, and nulls them on unbind.
 * Binding must run on the UI thread after the activity's layout is set, since each lookup searches
 * the given source view (the decor view by default). Unbind may run only once per binding object;
 * a second call throws IllegalStateException.
 */
package com.welnoto.ischool.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aspsine.irecyclerview.IRecyclerView;
import com.mzxztech.ziyanshuyuanteacher.R;
import com.welnoto.ischool.view.TitleView;

public class WeiKeDetialActivity_ViewBinding implements Unbinder {
  private WeiKeDetialActivity target;

  @UiThread
  public WeiKeDetialActivity_ViewBinding(WeiKeDetialActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WeiKeDetialActivity_ViewBinding(WeiKeDetialActivity target, View source) {
    // The target is kept only so that unbind can reach the same activity's fields later.
    this.target = target;

    // The title bar id comes from the imported R, while the ids below come from
    // com.welnoto.ischool.R; each id must exist in the class named on its line.
    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'mTitleBar'", TitleView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.course_detail_recycler, "field 'mRecyclerView'", IRecyclerView.class);
    target.mBottomLayout = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.praised, "field 'mBottomLayout'", LinearLayout.class);
    target.mEtComment = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.commentText, "field 'mEtComment'", EditText.class);
    target.mIvRedHeart = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.redHeart, "field 'mIvRedHeart'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WeiKeDetialActivity target = this.target;
    // The null check is the guard against a double unbind, because the next line clears the
    // reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are nulled so the activity no longer holds view references once bindings are
    // released.
    target.mTitleBar = null;
    target.mRecyclerView = null;
    target.mBottomLayout = null;
    target.mEtComment = null;
    target.mIvRedHeart = null;
  }
}
