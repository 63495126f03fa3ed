/*
 * Binds the views of a school screen's inflated layout onto the fields of a SchoolFragment and
 * wires four of them to that fragment's onClick. The constructor looks up every view by id as soon
 * as it runs. It keeps the clickable views so that unbind can later detach their listeners. unbind
 * then clears the fragment's fields, and it may be called only once per binding.
 */
package com.welnoto.ischool.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mzxztech.ziyanshuyuanteacher.R;
import com.welnoto.ischool.view.ListViewForScrollView;
import com.welnoto.ischool.view.TitleView;

public class SchoolFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind runs, and unbind checks it to reject a second call.
   */
  private SchoolFragment target;

  /**
   * Only views that received a click listener are kept here, because unbind must reach them again
   * to remove those listeners.
   */
  private View btnActivityView;
  private View btnQAView;
  private View tvSchoolActivityWholeView;
  private View tvSchoolQAWholeView;

  @UiThread
  public SchoolFragment_ViewBinding(final SchoolFragment target, View source) {
    this.target = target;

    // Title bar lookup uses the R class imported here, while the other views use
    // com.welnoto.ischool.R. Both must resolve to the ids in the same inflated layout.
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", TitleView.class);
    View view;
    // The description string is used only in the error message when the lookup or cast fails.
    view = Utils.findRequiredView(source, com.welnoto.ischool.R.id.btn_activity, "field 'btnActivity' and method 'onClick'");
    target.btnActivity = Utils.castView(view, com.welnoto.ischool.R.id.btn_activity, "field 'btnActivity'", LinearLayout.class);
    btnActivityView = view;
    // The debouncing listener drops extra clicks that arrive before it is re-enabled on the main
    // thread, which guards against double taps starting the same action twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All four clickable views call the same handler, so onClick must tell them apart by the
        // passed view's id.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, com.welnoto.ischool.R.id.btn_QA, "field 'btnQA' and method 'onClick'");
    target.btnQA = Utils.castView(view, com.welnoto.ischool.R.id.btn_QA, "field 'btnQA'", LinearLayout.class);
    btnQAView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.scrollView = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.scrollView, "field 'scrollView'", ScrollView.class);
    view = Utils.findRequiredView(source, com.welnoto.ischool.R.id.tv_school_activity_whole, "field 'tvSchoolActivityWhole' and method 'onClick'");
    target.tvSchoolActivityWhole = Utils.castView(view, com.welnoto.ischool.R.id.tv_school_activity_whole, "field 'tvSchoolActivityWhole'", TextView.class);
    tvSchoolActivityWholeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, com.welnoto.ischool.R.id.tv_school_QA_whole, "field 'tvSchoolQAWhole' and method 'onClick'");
    target.tvSchoolQAWhole = Utils.castView(view, com.welnoto.ischool.R.id.tv_school_QA_whole, "field 'tvSchoolQAWhole'", TextView.class);
    tvSchoolQAWholeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.recyclerAct = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.recycler_act, "field 'recyclerAct'", RecyclerView.class);
    // The Q&A list is typed as ListViewForScrollView, unlike the RecyclerView used for activities,
    // so the fragment's field must be declared with that type.
    target.recyclerQa = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.recycler_qa, "field 'recyclerQa'", ListViewForScrollView.class);
    target.layoutSchoolActivityNo = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.layout_school_activity_no, "field 'layoutSchoolActivityNo'", LinearLayout.class);
    target.layoutSchoolQaNo = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.layout_school_qa_no2, "field 'layoutSchoolQaNo'", LinearLayout.class);
    target.layoutSchoolAct = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.layout_school_act, "field 'layoutSchoolAct'", LinearLayout.class);
    target.layoutSchoolQa = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.layout_school_qa, "field 'layoutSchoolQa'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The field is copied to a local and cleared before any other work, so a repeated call hits
    // the exception instead of clearing things twice.
    SchoolFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these fields lets the fragment drop its references to views from a layout that is
    // being torn down.
    target.titleBar = null;
    target.btnActivity = null;
    target.btnQA = null;
    target.scrollView = null;
    target.tvSchoolActivityWhole = null;
    target.tvSchoolQAWhole = null;
    target.recyclerAct = null;
    target.recyclerQa = null;
    target.layoutSchoolActivityNo = null;
    target.layoutSchoolQaNo = null;
    target.layoutSchoolAct = null;
    target.layoutSchoolQa = null;

    // Each anonymous listener captures target, so removing it stops the view from keeping the
    // fragment reachable.
    btnActivityView.setOnClickListener(null);
    btnActivityView = null;
    btnQAView.setOnClickListener(null);
    btnQAView = null;
    tvSchoolActivityWholeView.setOnClickListener(null);
    tvSchoolActivityWholeView = null;
    tvSchoolQAWholeView.setOnClickListener(null);
    tvSchoolQAWholeView = null;
  }
}
