/*
 * Binds each score message a student received into one list row. The row shows the exam name and
 * course type, the score against the maximum and its grade, the teacher's comment when there is
 * one, and the teacher's name with the time.
 */
package com.welnoto.ischool.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.welnoto.ischool.R;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.model.ScoreBasicReport;
import com.welnoto.ischool.model.StudentScoreMsg;
import com.welnoto.ischool.util.TimeUtils;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 学生收到的成绩消息：考试、分数和等级、老师评语
 */
public class ChildScoreAdapter extends BaseRecyclerAdapter<StudentScoreMsg> {

    public ChildScoreAdapter(Context context, List<StudentScoreMsg> list) {
        super(context, list, R.layout.layout_item_child_score);
    }

    @Override
    public void convert(BaseRecyclerHolder holder, StudentScoreMsg msg, int position, boolean isScrolling) {
        holder.setText(R.id.child_score_name, msg.name + "（" + ScoreBasicReport.courseTypeToString(msg.courseType) + "）");
        // A negative score means the student was absent, so the row shows "缺考" and no grade.
        if (msg.score < 0) {
            holder.setText(R.id.child_score_score, "缺考");
            holder.setText(R.id.child_score_grade, "-");
        } else {
            // Keeps at most one decimal and drops a trailing zero. For example, 90.0 gives
            // "90/100", 87.5 gives "87.5/100", and 87.25 gives "87.2/100" because DecimalFormat
            // rounds half-even.
            holder.setText(R.id.child_score_score, new DecimalFormat("#0.#").format(msg.score) + "/" + msg.maxScore);
            holder.setText(R.id.child_score_grade, ScoreBasicReport.getScoreName(msg.maxScore, msg.score));
        }
        if (TextUtils.isEmpty(msg.comment)) {
            // With no comment the view is hidden. Resetting visibility in both branches matters
            // because rows are recycled.
            holder.setViewVisible(R.id.child_score_comment, View.GONE);
        } else {
            holder.setViewVisible(R.id.child_score_comment, View.VISIBLE);
            holder.setText(R.id.child_score_comment, msg.comment);
        }
        // Without a teacher only the time is shown, with no leading space.
        holder.setText(R.id.child_score_time, (msg.teacher == null ? "" : msg.teacher.userName + " ")
                + TimeUtils.millis2StringIschool(msg.ts));
    }
}
