/*
 * Binds each score report to a recycler row: the base adapter inflates layout_item_report, and
 * convert fills three text views from report.reportInfo, which must not be null. The middle line
 * joins the subject, the test type and the full mark into one string.
 */
package com.welnoto.ischool.adapter;

import android.content.Context;

import com.welnoto.ischool.R;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.model.ScoreBasicReport;
import com.welnoto.ischool.model.ScoreReport;
import com.welnoto.ischool.util.TimeUtils;

import java.util.List;

/**
 * 成绩单列表：考试名称、科目和类型、满分、考试日期
 */
public class ReportAdapter extends BaseRecyclerAdapter<ScoreReport> {

    public ReportAdapter(Context context, List<ScoreReport> list) {
        super(context, list, R.layout.layout_item_report);
    }

    @Override
    public void convert(BaseRecyclerHolder holder, ScoreReport report, int position, boolean isScrolling) {
        ScoreBasicReport info = report.reportInfo;
        holder.setText(R.id.report_item_name, info.name);
        // Course and test codes become display text through ScoreBasicReport's static helpers, and
        // " · " separates the three parts.
        holder.setText(R.id.report_item_info, ScoreBasicReport.courseTypeToString(info.courseType) + " · "
                + ScoreBasicReport.testTypeToString(info.testType) + " · 满分" + info.maxScore);
        holder.setText(R.id.report_item_date, TimeUtils.getStrDate(info.date));
    }
}
