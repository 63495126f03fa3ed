/*
 * Binds ScoreAddActivity's three view fields to the views found under a root view, and unbind
 * clears them so the activity no longer holds its views.
 */
package com.welnoto.ischool.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mzxztech.ziyanshuyuanteacher.R;
import com.welnoto.ischool.view.TitleView;

public class ScoreAddActivity_ViewBinding implements Unbinder {
  private ScoreAddActivity target;

  @UiThread
  public ScoreAddActivity_ViewBinding(ScoreAddActivity target) {
    // Uses the window's decor view as the root, so it must run after the content view is set or
    // the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ScoreAddActivity_ViewBinding(ScoreAddActivity target, View source) {
    this.target = target;

    // The title bar id comes from the com.mzxztech R class and the other two from
    // com.welnoto.ischool.R, matching the ids used on the fields.
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", TitleView.class);
    target.scoreDetailsRecycler = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.score_details_recycler, "field 'scoreDetailsRecycler'", RecyclerView.class);
    target.layoutScoreTitle = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.layout_score_title, "field 'layoutScoreTitle'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScoreAddActivity target = this.target;
    // Clearing target first makes a second unbind call throw instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.scoreDetailsRecycler = null;
    target.layoutScoreTitle = null;
  }
}
