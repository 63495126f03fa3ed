/*
 * Shows a report's per-student scores as a list sorted from highest to lowest, and lets the user
 * edit one student's score or open a send screen for that student. update takes a ScoreReport,
 * sorts its scores in place, copies them into the list the adapter renders and refreshes the
 * report name. init must already have built the adapter, and the views must be bound, before
 * update runs. Each row's edit button opens a numeric dialog and checks the entry against the
 * report maximum. It then sends a single-score update to the server; on success it re-sorts the
 * shared list and broadcasts the whole list locally as "score_change".
 */
package com.welnoto.ischool.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ScoreSendActivity;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.listener.ScoreUpdateListener;
import com.welnoto.ischool.model.Score;
import com.welnoto.ischool.model.ScoreBasicReport;
import com.welnoto.ischool.model.ScoreReport;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.EditDialog;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreDetailFragment extends FragmentBase implements ScoreUpdateListener {


    @BindView(R.id.report_name)
    TextView mTvReportName;

    @BindView(R.id.report_recycler)
    RecyclerView mRvReportList;

    /**
     * The list the adapter renders. update refills it and the edit callback sorts it, so both work
     * on this one instance, which is never replaced.
     */
    private List<Score> mScoreList = new ArrayList<>();
    private BaseRecyclerAdapter<Score> mAdapter;
    /**
     * Set by update. Row binding and both row buttons read it, so rows must not be bound before
     * the first update call.
     */
    private ScoreReport mReport;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_score_detail;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The adapter is built around mScoreList, so later changes to that list appear once the
        // adapter is notified.
        mAdapter = new BaseRecyclerAdapter<Score>(getActivity(), mScoreList, R.layout.layout_item_score) {
            @Override
            public void convert(final BaseRecyclerHolder holder, final Score item, int position, boolean isScrolling) {

                // The avatar call is skipped when the student has no icon URL.
                if (item.student.icon != null) {
                    holder.setCircleAvatarByUrl(R.id.iv_score_avatar, item.student.icon);
                }
                holder.setText(R.id.tv_score_name, item.student.userName);

                // Any negative score, such as -1, shows as a dash in both the score and grade
                // columns and gets no computed grade.
                if (item.score < 0) {
                    holder.setText(R.id.tv_score_score, "-");
                    holder.setText(R.id.tv_score_grade, "-");
                } else {
                    // One decimal place, so 87 shows as "87.0" and 87.5 as "87.5". The grade is
                    // computed from the report maximum and stored back on the item.
                    DecimalFormat fnum = new DecimalFormat("#0.0");
                    String score = fnum.format(item.score);
                    holder.setText(R.id.tv_score_score, score);
                    item.grade = ScoreBasicReport.getScoreName(mReport.reportInfo.maxScore, item.score);
                    holder.setText(R.id.tv_score_grade, item.grade);
                }

                holder.setViewOnClickListener(R.id.tv_score_modify, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        final EditDialog myDialog = new EditDialog(getActivity());
                        myDialog.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        // The dialog takes 80% of the screen width, so a 1080 px screen gives 864
                        // px; the height wraps its content.
                        int s = ScreenUtil.getScreenWidth(getActivity());
                        myDialog.getWindow().setLayout((int) (0.8 * s), ViewGroup.LayoutParams.WRAP_CONTENT);
                        myDialog.setContent(item.student.userName + "的" + ScoreBasicReport.courseTypeToString(mReport.reportInfo.courseType) + "成绩");
                        myDialog.setOnPositiveListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final String scoreContent = myDialog.getText();
                                // Empty input shows a warning and leaves the dialog open.
                                if (TextUtils.isEmpty(scoreContent)) {
                                    ToastyUtil.showWarning(ResourceHelper.getString(R.string.prompt_27));
                                    return;
                                }

                                // The input type only allows digits and a decimal point, so
                                // parsing normally succeeds; text that is not a number, such as a
                                // lone decimal point, is turned away here.
                                final double finalScoreContent;
                                try {
                                    finalScoreContent = Double.parseDouble(scoreContent);
                                } catch (NumberFormatException e) {
                                    ToastyUtil.showWarning(ResourceHelper.getString(R.string.prompt_27));
                                    return;
                                }

                                // 不能超过报告最高分，或者是小于0分【除缺考-1】
                                if (finalScoreContent > mReport.reportInfo.maxScore) {
                                    // Entries over the maximum end here: with maxScore 100, an
                                    // entry of 100.5 is rejected while 100 passes.
                                    ToastyUtil.showWarning(ResourceHelper.getString(R.string.prompt_3));
                                    return;
                                } else if (finalScoreContent < 0 && finalScoreContent != -1) {
                                    ToastyUtil.showWarning(ResourceHelper.getString(R.string.prompt_4));
                                    return;
                                }

                                // This compares the raw text, not the number. Exactly "-1" or "-0"
                                // is warned about and keeps the dialog open; every other entry
                                // that reached this point is submitted.
                                if (scoreContent.equals("-1") || scoreContent.equals("-0")) {
                                    ToastyUtil.showWarning(ResourceHelper.getString(R.string.prompt_4));
                                } else {

                                    // The request carries one Score holding only the student's uid
                                    // and the new value. item itself stays unchanged until the
                                    // server confirms.
                                    List<Score> scoreList = new ArrayList<>();
                                    Score score = new Score();
                                    score.uid = item.student.uid;
                                    score.score = finalScoreContent;
                                    scoreList.add(score);
                                    AppService
                                            .getInstance()
                                            .setScoreOfReportAsync(mReport.id, scoreList, true, new AsyncCallbackWrapper<ApiResult>() {

                                                @Override
                                                public void onComplete(ApiResult result) {
                                                    // A null result does nothing. Code 0 counts as
                                                    // success; any other code shows the server's message
                                                    // and keeps the old score.
                                                    if (result != null) {
                                                        if (result.resultCode == 0) {
                                                            // item is the same object held in mScoreList, so
                                                            // this changes the list entry. The grade is
                                                            // recomputed with the overload that takes the
                                                            // report's levels.
                                                            item.score = finalScoreContent;
                                                            item.grade = ScoreBasicReport.getScoreName(item.score, mReport.reportInfo.levels);
                                                            // Re-sorts descending so the edited row moves to its
                                                            // new rank: scores 90, 80, 70 with 80 edited to 95
                                                            // become 95, 90, 70.
                                                            Collections.sort(mScoreList, new Comparator<Score>() {
                                                                @Override
                                                                public int compare(Score s1, Score s2) {
                                                                    return Double.valueOf(s2.score).compareTo(s1.score);
                                                                }
                                                            });
                                                            notifyDataSetChanged();
                                                            // Local receivers get the whole re-sorted list. The
                                                            // cast to Serializable holds because mScoreList is
                                                            // an ArrayList.
                                                            Intent intent = new Intent("score_change");
                                                            intent.putExtra("score_change.data", (Serializable) mScoreList);
                                                            BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
                                                        } else {
                                                            ToastyUtil.showWarning(result.resultMsg);
                                                        }
                                                    }
                                                }
                                            });

                                    // The dialog closes as soon as the request starts, without
                                    // waiting for the result; a failure is reported only through
                                    // the toast.
                                    myDialog.dismiss();
                                }
                            }
                        });

                        // Cancel closes the dialog with no check and no request.
                        myDialog.setOnNegativeListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                myDialog.dismiss();
                            }
                        });

                        myDialog.show();

                    }
                });

                holder.setViewOnClickListener(R.id.tv_score_send, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The send screen gets a one-element list holding this row's Score under
                        // "send_data", and the report id under "reportId".
                        List<Score> mList = new ArrayList<>();
                        mList.add(item);
                        Map<String, Object> map = new HashMap<>();
                        map.put("send_data", (Serializable) mList);
                        map.put("reportId", mReport.id);
                        IntentUtil.newIntent(getActivity(), ScoreSendActivity.class, map);
                    }
                });
            }
        };

        // Vertical and not reversed, so the highest score is at the top.
        mRvReportList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mRvReportList.setAdapter(mAdapter);
    }

    @Override
    public void update(ScoreReport mReport) {

        this.mReport = mReport;

        // Sorts the report's own score list in place before copying, so the caller's list order
        // changes too. For example, 70, -1, 85 becomes 85, 70, -1, which puts the dash rows last.
        Collections.sort(this.mReport.scores, new Comparator<Score>() {
            @Override
            public int compare(Score s1, Score s2) {
                return Double.valueOf(s2.score).compareTo(s1.score);
            }
        });

        // Clears and refills the list rather than assigning a new one, so the adapter keeps seeing
        // the same list.
        mScoreList.clear();
        mScoreList.addAll(this.mReport.scores);

        updateView();
    }

    private void updateView() {
        // Needs the bound views, so update must come after the fragment's view is created.
        mTvReportName.setText(mReport.reportInfo.name);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The visibility hooks do no work. The list changes only through update and the edit callback.
     */
    @Override
    protected void onFirstUserVisible() {

    }

    @Override
    protected void onFirstUserInVisible() {

    }

    @Override
    protected void onUserVisible() {

    }

    @Override
    protected void onUserInvisible() {

    }
}
