/*
 * Builds the mass-send choices for a score report: all students, one row per score level, and a
 * final row for picking students by hand. Each row shows how many students it covers. Tapping a
 * level or "all" row opens ScoreSendActivity with that group, the report id and the level name.
 * The last row opens ScoreSelectUserActivity with every score and the whole report.
 */
package com.welnoto.ischool.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.base.BaseListAdapter;
import com.welnoto.ischool.base.BaseListViewHolder;
import com.welnoto.ischool.model.Score;
import com.welnoto.ischool.model.ScoreBasicReport;
import com.welnoto.ischool.model.ScoreReport;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.view.TitleView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群发成绩：发给全体学生、某一等级的学生，或者自己挑选学生
 */
public class ScoreMassActivity extends ActivityBase {

    private ScoreReport mReport;
    /**
     * 每一行要发送的学生，与mNames一一对应；最后一行是挑选学生
     */
    private List<List<Score>> mGroups = new ArrayList<>();
    /**
     * Row labels, in the same order as mGroups, with "选择学生" appended last.
     */
    private List<String> mNames = new ArrayList<>();

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_score_mass;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        TitleView titleView = (TitleView) findViewById(R.id.titleBar);
        titleView.setTitle(R.string.mass_send_comments);
        titleView.setLeftButtonAsFinish(this);

        // Reads the report under the key ScoreDetailsActivity uses, leading space included.
        mReport = (ScoreReport) getIntent().getSerializableExtra(" ScoreReportData");
        // Row 0 holds every score, including negative ones.
        mGroups.add(mReport.scores);
        mNames.add(getResourceString(R.string.all_user) + "（" + mReport.scores.size() + "人）");
        // One group per level, in the order of reportInfo.levels. A score joins the level whose
        // name getScoreName returns for it.
        for (ScoreBasicReport.ScoreLevel level : mReport.reportInfo.levels) {
            List<Score> scores = new ArrayList<>();
            for (Score score : mReport.scores) {
                // Negative scores are left out of every level, so they appear only in the "all"
                // row.
                if (score.score >= 0 && level.name.equals(ScoreBasicReport.getScoreName(score.score, mReport.reportInfo.levels))) {
                    scores.add(score);
                }
            }
            mGroups.add(scores);
            mNames.add(level.name + "等级（" + scores.size() + "人）");
        }
        mNames.add("选择学生");

        ListView listView = (ListView) findViewById(R.id.score_mass_list);
        listView.setAdapter(new BaseListAdapter<String>(this, mNames, R.layout.layout_item_list) {
            @Override
            public void convert(BaseListViewHolder holder, String item, int position) {
                holder.setText(R.id.textView, item);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, Object> param = new HashMap<>();
                // The last row is the manual pick.
                if (position == mNames.size() - 1) {
                    param.put(ScoreSendActivity.SEND_DATA, (Serializable) mReport.scores);
                    param.put(ScoreSendActivity.SEND_DATA_REPORT, mReport);
                    IntentUtil.newIntent(ScoreMassActivity.this, ScoreSelectUserActivity.class, param);
                    return;
                }
                param.put(ScoreSendActivity.SEND_DATA, (Serializable) mGroups.get(position));
                param.put(ScoreSendActivity.SEND_DATA_REPORTID, mReport.id);
                // Row 0 is "all", so row n maps to level n - 1. For example, row 2 sends
                // levels.get(1).name.
                param.put(ScoreSendActivity.SEND_DATA_LEVEL, position == 0 ? ScoreSendActivity.SEND_DATA_LEVEL_ALL
                        : mReport.reportInfo.levels.get(position - 1).name);
                IntentUtil.newIntent(ScoreMassActivity.this, ScoreSendActivity.class, param);
            }
        });
    }
}
