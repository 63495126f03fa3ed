/*
 * Shows students with their scores in a ListView and lets the user tick any number of them. The
 * ticked set lives in mSelectMap, keyed by student uid, and the caller reads it with getSelectMap.
 * Each row's checkbox is re-derived from that map every time the row is bound, so a recycled row
 * never carries another student's tick.
 */
package com.welnoto.ischool.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.welnoto.ischool.R;
import com.welnoto.ischool.base.BaseListAdapter;
import com.welnoto.ischool.base.BaseListViewHolder;
import com.welnoto.ischool.model.Score;
import com.welnoto.ischool.model.ScoreBasicReport;
import com.welnoto.ischool.model.ScoreReport;

import java.text.DecimalFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择要发送成绩的学生，点一行选中或取消
 */
public class ScoreSelectUserAdapter extends BaseListAdapter<Score> {

    /**
     * Supplies the full mark that each score is measured against when its level name is chosen.
     */
    private ScoreReport mReport;
    /**
     * 选中的学生，键为学生uid
     */
    private Map<Long, Score> mSelectMap = new LinkedHashMap<>();

    public ScoreSelectUserAdapter(Context context, List<Score> list, ScoreReport report) {
        super(context, list, R.layout.layout_item_score_select);
        mReport = report;
    }

    public Map<Long, Score> getSelectMap() {
        return mSelectMap;
    }

    @Override
    public void convert(BaseListViewHolder holder, final Score item, int position) {
        holder.setText(R.id.select_user_name, item.student.userName);
        // A negative score prints as a dash. Any other score gets one decimal place followed by
        // its level name, so 87 becomes "87.0" and then the name.
        if (item.score < 0) {
            holder.setText(R.id.select_user_score, "-");
        } else {
            holder.setText(R.id.select_user_score, new DecimalFormat("#0.0").format(item.score) + "  "
                    + ScoreBasicReport.getScoreName(mReport.reportInfo.maxScore, item.score));
        }
        final CheckBox checkBox = holder.getView(R.id.select_user_check);
        checkBox.setChecked(mSelectMap.containsKey(item.student.uid));
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the selection: remove returns null only when the uid was not selected,
                // and only then is the item added. A second tap removes it.
                if (mSelectMap.remove(item.student.uid) == null) {
                    mSelectMap.put(item.student.uid, item);
                }
                checkBox.setChecked(mSelectMap.containsKey(item.student.uid));
            }
        });
    }
}
