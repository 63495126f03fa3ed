/*
 * Looks up the fragment's score-report views in an inflated layout, writes each one into the
 * matching field of the fragment, and clears those fields again on unbind. The constructor must
 * run on the UI thread with the root view of a layout that holds every listed ID. unbind pairs
 * with it and works once per binding. Fields are assigned directly, so they must stay non-private
 * in the fragment.
 */
package com.welnoto.ischool.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.PieChart;
import com.welnoto.ischool.R;

public class ScoreAnalysisFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields get filled. unbind sets this to null, which marks the binding as
   * used up and drops the reference to the fragment.
   */
  private ScoreAnalysisFragment target;

  /**
   * Each lookup is required. If an ID is absent from source, or the view found is not of the given
   * class, the library throws and names the field from the description string. A layout edit that
   * drops or retypes one of these views therefore fails here at bind time, not later as a null
   * field.
   */
  @UiThread
  public ScoreAnalysisFragment_ViewBinding(ScoreAnalysisFragment target, View source) {
    this.target = target;

    // The tag, tip, grade-group, per-group count and statistic views are all plain TextView
    // lookups. Changing one of them to another widget class in the layout means changing the class
    // here as well.
    target.mTvTagName = Utils.findRequiredViewAsType(source, R.id.tag_report_name, "field 'mTvTagName'", TextView.class);
    target.mTvTagDate = Utils.findRequiredViewAsType(source, R.id.tag_report_date, "field 'mTvTagDate'", TextView.class);
    target.mTvTagMax = Utils.findRequiredViewAsType(source, R.id.tag_report_max, "field 'mTvTagMax'", TextView.class);
    target.mTvTagType = Utils.findRequiredViewAsType(source, R.id.tag_report_type, "field 'mTvTagType'", TextView.class);
    target.mTvPointorTips = Utils.findRequiredViewAsType(source, R.id.report_tips, "field 'mTvPointorTips'", TextView.class);
    target.mTvGroupA = Utils.findRequiredViewAsType(source, R.id.group_a, "field 'mTvGroupA'", TextView.class);
    target.mTvGroupB = Utils.findRequiredViewAsType(source, R.id.group_b, "field 'mTvGroupB'", TextView.class);
    target.mTvGroupC = Utils.findRequiredViewAsType(source, R.id.group_c, "field 'mTvGroupC'", TextView.class);
    target.mTvGroupD = Utils.findRequiredViewAsType(source, R.id.group_d, "field 'mTvGroupD'", TextView.class);
    target.mTvGroupF = Utils.findRequiredViewAsType(source, R.id.group_f, "field 'mTvGroupF'", TextView.class);
    target.mTvGroupACount = Utils.findRequiredViewAsType(source, R.id.group_a_count, "field 'mTvGroupACount'", TextView.class);
    target.mTvGroupBCount = Utils.findRequiredViewAsType(source, R.id.group_b_count, "field 'mTvGroupBCount'", TextView.class);
    target.mTvGroupCCount = Utils.findRequiredViewAsType(source, R.id.group_c_count, "field 'mTvGroupCCount'", TextView.class);
    target.mTvGroupDCount = Utils.findRequiredViewAsType(source, R.id.group_d_count, "field 'mTvGroupDCount'", TextView.class);
    target.mTvGroupFCount = Utils.findRequiredViewAsType(source, R.id.group_f_count, "field 'mTvGroupFCount'", TextView.class);
    target.mTvHighest = Utils.findRequiredViewAsType(source, R.id.report_highest, "field 'mTvHighest'", TextView.class);
    target.mTvLowest = Utils.findRequiredViewAsType(source, R.id.report_lowest, "field 'mTvLowest'", TextView.class);
    target.mTvAverage = Utils.findRequiredViewAsType(source, R.id.report_average, "field 'mTvAverage'", TextView.class);
    target.mTvAverageUpper = Utils.findRequiredViewAsType(source, R.id.report_average_upper, "field 'mTvAverageUpper'", TextView.class);
    target.mTvAverageLower = Utils.findRequiredViewAsType(source, R.id.report_average_lower, "field 'mTvAverageLower'", TextView.class);
    // Containers for the comments, the empty state and the teacher and parent analysis sections
    // are bound by their exact layout class, so LinearLayout versus RelativeLayout must match the
    // layout file.
    target.mLlCommentLayout = Utils.findRequiredViewAsType(source, R.id.comments_layout, "field 'mLlCommentLayout'", LinearLayout.class);
    target.mLlEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mLlEmptyView'", LinearLayout.class);
    target.mCommentRecycler = Utils.findRequiredViewAsType(source, R.id.comment_recycler, "field 'mCommentRecycler'", RecyclerView.class);
    target.mLlTeacherAnalysisView = Utils.findRequiredViewAsType(source, R.id.teacher_view, "field 'mLlTeacherAnalysisView'", LinearLayout.class);
    target.mRlParentAnalysisView = Utils.findRequiredViewAsType(source, R.id.parent_view, "field 'mRlParentAnalysisView'", RelativeLayout.class);
    // This view comes from the MPAndroidChart library and must be declared as that PieChart class
    // in the layout.
    target.mPieChart = Utils.findRequiredViewAsType(source, R.id.pie_chart, "field 'mPieChart'", PieChart.class);
    target.mIvPointor = Utils.findRequiredViewAsType(source, R.id.pointor, "field 'mIvPointor'", ImageView.class);
    target.mTvScoreTitle = Utils.findRequiredViewAsType(source, R.id.score_title, "field 'mTvScoreTitle'", TextView.class);
    target.mTvScore = Utils.findRequiredViewAsType(source, R.id.score, "field 'mTvScore'", TextView.class);
  }

  /**
   * Called once the fragment's view is gone, so the fragment keeps no views alive. A subclass that
   * overrides it has to call this version.
   */
  @Override
  @CallSuper
  public void unbind() {
    ScoreAnalysisFragment target = this.target;
    // A second call finds target already null and throws, so callers must unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so the binding stops pointing at the fragment even while its
    // fields are being nulled below.
    this.target = null;

    // Every field set in the constructor is nulled here. A field added to one list must be added
    // to the other.
    target.mTvTagName = null;
    target.mTvTagDate = null;
    target.mTvTagMax = null;
    target.mTvTagType = null;
    target.mTvPointorTips = null;
    target.mTvGroupA = null;
    target.mTvGroupB = null;
    target.mTvGroupC = null;
    target.mTvGroupD = null;
    target.mTvGroupF = null;
    target.mTvGroupACount = null;
    target.mTvGroupBCount = null;
    target.mTvGroupCCount = null;
    target.mTvGroupDCount = null;
    target.mTvGroupFCount = null;
    target.mTvHighest = null;
    target.mTvLowest = null;
    target.mTvAverage = null;
    target.mTvAverageUpper = null;
    target.mTvAverageLower = null;
    target.mLlCommentLayout = null;
    target.mLlEmptyView = null;
    target.mCommentRecycler = null;
    target.mLlTeacherAnalysisView = null;
    target.mRlParentAnalysisView = null;
    target.mPieChart = null;
    target.mIvPointor = null;
    target.mTvScoreTitle = null;
    target.mTvScore = null;
  }
}
