/*
 * Shows the analysis of one test's scores. Teachers see a pie chart of how many students fall in
 * each grade level; parents see a dial whose needle sweeps to their child's score, plus the
 * teachers' comments. A report enters through update, which folds the score list into shared
 * fields (highest, lowest, rounded average, counts above and below it, per-level groups), fills
 * the common labels and then branches on ProjectVersion.isParent(). A local broadcast carrying a
 * new score list resets those fields and calls update again, because the calculation only adds to
 * them. On the parent path two async calls run in order, child info then teacher comments, and a
 * Timer drives the needle by posting ticks to mHandler.
 */
package com.welnoto.ischool.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.MPPointF;
import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.ProjectVersion;
import com.welnoto.ischool.listener.ScoreUpdateListener;
import com.welnoto.ischool.model.ChildInfo;
import com.welnoto.ischool.model.Score;
import com.welnoto.ischool.model.ScoreBasicReport;
import com.welnoto.ischool.model.ScoreReport;
import com.welnoto.ischool.model.TeacherComment;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.TimeUtils;
import com.welnoto.ischool.util.ToastyUtil;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ScoreAnalysisFragment extends FragmentBase implements ScoreUpdateListener {

    /**
     * Bundle key under which newInstance stores the report id that init reads back into mId.
     */
    private static final String EXTRA_ID = "extra_id";
    @BindView(R.id.report_tips)
    TextView mTvPointorTips;
    @BindView(R.id.score_title)
    TextView mTvScoreTitle;
    @BindView(R.id.pointor)
    ImageView mIvPointor;
    @BindView(R.id.score)
    TextView mTvScore;
    @BindView(R.id.pie_chart)
    PieChart mPieChart;
    @BindView(R.id.group_a)
    TextView mTvGroupA;
    @BindView(R.id.group_a_count)
    TextView mTvGroupACount;
    @BindView(R.id.group_b)
    TextView mTvGroupB;
    @BindView(R.id.group_b_count)
    TextView mTvGroupBCount;
    @BindView(R.id.group_c)
    TextView mTvGroupC;
    @BindView(R.id.group_c_count)
    TextView mTvGroupCCount;
    @BindView(R.id.group_d)
    TextView mTvGroupD;
    @BindView(R.id.group_d_count)
    TextView mTvGroupDCount;
    @BindView(R.id.group_f)
    TextView mTvGroupF;
    @BindView(R.id.group_f_count)
    TextView mTvGroupFCount;
    @BindView(R.id.report_highest)
    TextView mTvHighest;
    @BindView(R.id.report_lowest)
    TextView mTvLowest;
    @BindView(R.id.report_average)
    TextView mTvAverage;
    @BindView(R.id.report_average_upper)
    TextView mTvAverageUpper;
    @BindView(R.id.report_average_lower)
    TextView mTvAverageLower;
    @BindView(R.id.tag_report_name)
    TextView mTvTagName;
    @BindView(R.id.tag_report_date)
    TextView mTvTagDate;
    @BindView(R.id.tag_report_max)
    TextView mTvTagMax;
    @BindView(R.id.tag_report_type)
    TextView mTvTagType;
    @BindView(R.id.parent_view)
    RelativeLayout mRlParentAnalysisView;
    @BindView(R.id.teacher_view)
    LinearLayout mLlTeacherAnalysisView;
    @BindView(R.id.comments_layout)
    LinearLayout mLlCommentLayout;
    @BindView(R.id.empty_view)
    LinearLayout mLlEmptyView;
    @BindView(R.id.comment_recycler)
    RecyclerView mCommentRecycler;

    //饼图上的等级名称
    public static final String[] LEVEL = new String[]{"A", "B", "C", "D", "F"};

    //饼图颜色
    public static final int[] COLOR = new int[]{
            R.color.report_a,
            R.color.report_b,
            R.color.report_c,
            R.color.report_d,
            R.color.report_f};

    /**
     * Local broadcast action that makes ScoreChangeReceiver recompute; the next constant is the
     * extra key holding the new score list as a Serializable.
     */
    public static final String ACTION_SCORE_CHANGE = "score_change";
    public static final String ACTION_SCORE_CHANGE_DATA = "score_change.data";

    /**
     * Report id from the arguments, sent together with mStudentId when fetching teacher comments.
     */
    private long mId;
    /**
     * Uid of the child matched in getStudentScore; it stays 0 until a match is found.
     */
    private long mStudentId;
    private LinkedHashMap<ScoreBasicReport.ScoreLevel, List<Score>> mGroupList = new LinkedHashMap<>();//每个等级分摊的分数集合,key为等级
    /**
     * -1 here and 10000 for mLowest mean "no valid score seen yet"; updateCommonView and
     * setChartData test for exactly these values, and cleanData restores them.
     */
    private double mHighest = -1;
    private double mLowest = 10000;
    private double mAverage;
    private int mAverageUpper;
    private int mAverageLower;
    /**
     * Running sum of valid scores; calculateScore adds to it without zeroing, so cleanData must
     * run before a report is processed again.
     */
    private double mCountScore;
    /**
     * The child's score; -1 means absent, exempt or no child matched, and it hides the needle.
     */
    private double mStudentScore = -1;
    private Timer mTimer;
    /**
     * Upper limit of the needle sweep in degrees; full marks map to this angle.
     */
    private final float FULL_DEGREE = 300f;
    /**
     * Current needle angle, decreased by one per tick so it goes negative; cleanData does not
     * reset it.
     */
    private float mDegree = 0;
    private List<TeacherComment> mCommentList = new ArrayList<>();
    private BaseRecyclerAdapter<TeacherComment> mAdapter;
    private ScoreChangeReceiver mScoreChangeReceiver;
    private ScoreReport mReport;

    /**
     * Stores the id in the arguments rather than a field so it is read back in init.
     */
    public static ScoreAnalysisFragment newInstance(long id) {

        Bundle args = new Bundle();
        args.putLong(EXTRA_ID, id);
        ScoreAnalysisFragment fragment = new ScoreAnalysisFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_score_analysis;
    }

    /**
     * Visibility callbacks are left empty; this fragment refreshes only through update or the
     * score-change broadcast.
     */
    @Override
    protected void onFirstUserVisible() {

    }

    @Override
    protected void onUserVisible() {

    }

    @Override
    protected void onUserInvisible() {

    }

    @Override
    protected void onFirstUserInVisible() {

    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Created before anything else so that onDestroy and updateStudentScore always have a
        // timer to cancel.
        mTimer = new Timer();
        // With no argument present the id is 0.
        mId = getArguments().getLong(EXTRA_ID, 0);

        //创建广播接收器  监听分数变化
        mScoreChangeReceiver = new ScoreChangeReceiver();
        BroadcastUtil.getLocalBroadcastInstance().registerReceiver(mScoreChangeReceiver, new IntentFilter(ACTION_SCORE_CHANGE));

        // The adapter exists only in parent builds; getTeacherComment is reached only from the
        // parent path, so it is set whenever it is used.
        if (ProjectVersion.isParent()) {//如果是家长  初始化教师点评适配器
            mAdapter = new BaseRecyclerAdapter<TeacherComment>(getActivity(), mCommentList, R.layout.view_comment_item) {
                @Override
                public void convert(BaseRecyclerHolder holder, TeacherComment teacherComment, int position, boolean isScrolling) {
                    // The avatar is optional; the view is left as is when the teacher has no icon.
                    if (teacherComment.teacher.icon != null)
                        holder.setCircleAvatarByUrl(R.id.teacher_icon, teacherComment.teacher.icon);
                    holder.setText(R.id.teacher_name, teacherComment.teacher.userName);
                    holder.setText(R.id.comment_content, teacherComment.content);
                    holder.setText(R.id.comment_date, teacherComment.ts);
                }
            };
            mCommentRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            mCommentRecycler.setAdapter(mAdapter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the needle's sweep; a child-info reply that comes later is dropped.
        mTimer.cancel();
        mHandler.removeCallbacksAndMessages(null);
        // Pairs with the registration in init, so the broadcast manager stops delivering to this
        // fragment.
        BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(mScoreChangeReceiver);
    }

    @Override
    public void update(ScoreReport report) {
        // Kept in a field because the async callbacks, the receiver and mHandler read it later;
        // calculateScore must run before either view is filled, since both read the fields it
        // computes.
        mReport = report;
        //计算最高分最低分平均分等
        calculateScore();
        //更新 UI
        updateCommonView();
        if (ProjectVersion.isParent())
            updateParentView();
        else
            updateTeacherView();
    }

    //计算最高分最低分平均分
    private void calculateScore() {
        double count = 0;
        // One pass gives max, min, count and sum of valid scores. For example, scores 90, -1, 70,
        // 85 give highest 90, lowest 70, count 3 and sum 245.
        for (Score score : mReport.scores) {
            if (score.score != -1) { //没有缺考和免交
                if (mHighest < score.score) { //最高分
                    mHighest = score.score;
                }
                if (mLowest > score.score) {
                    mLowest = score.score; //最低分
                }
                count++;
                mCountScore += score.score; //总分
            }
        }
        if (count != 0) {
            // Continuing the example: 245 / 3 = 81.666..., formatted as "81.7" and parsed back to
            // 81.7.
            mAverage = mCountScore / count;//平均分
            NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
            nf.setMaximumFractionDigits(1); //保留一位小数
            nf.setGroupingUsed(false);
            // Round to one decimal by formatting and parsing back, in a format that
            // Double.parseDouble reads: a point for decimals and no grouping.
            mAverage = Double.parseDouble(nf.format(mAverage));
        }
        // Scores of -1 (absent or exempt) are left out of the above and below counts and of the
        // levels, though every level is still listed.
        for (Score score : mReport.scores) {
            if (score.score != -1) {
                // A score equal to the average counts as above it. With average 81.7, the scores
                // 90 and 85 count above and 70 counts below.
                if (mAverage > score.score) { //低于平均分
                    mAverageLower++;
                }
                if (mAverage <= score.score) { //高于平均分
                    mAverageUpper++;
                }
            }
            // True only for the first level checked for each score, so the highest-score exception
            // below can only place a score in the first level.
            boolean maxScore = true; //根据等级分组
            // The LinkedHashMap keeps levels in reportInfo.levels order; updateCommonView and
            // setChartData pick rows, letters and colours by that position.
            for (ScoreBasicReport.ScoreLevel scoreLevel : mReport.reportInfo.levels) {
                if (mGroupList.get(scoreLevel) == null) {
                    mGroupList.put(scoreLevel, new ArrayList<Score>());
                }
                if (score.score == -1) {
                    continue;
                }
                // max为-1表示无上限，min为-1表示无下限；最高分等于第一个等级的上限时也归入该等级
                if (scoreLevel.max == -1) {
                    // An open-top level takes every score at or above its min; for example, min 90
                    // takes 90 and 100.
                    if (score.score >= scoreLevel.min) {
                        score.grade = scoreLevel.name;
                        List<Score> s = mGroupList.get(scoreLevel);
                        s.add(score);
                        mGroupList.put(scoreLevel, s);
                    }
                } else if (scoreLevel.min == -1) {
                    // An open-bottom level takes every score below its max; for example, max 60
                    // takes 59.5.
                    if (score.score < scoreLevel.max) {
                        score.grade = scoreLevel.name;
                        List<Score> s = mGroupList.get(scoreLevel);
                        s.add(score);
                        mGroupList.put(scoreLevel, s);
                    }
                } else if ((scoreLevel.min <= score.score && score.score < scoreLevel.max) ||
                        (scoreLevel.max == mHighest && score.score == mHighest && maxScore)) {
                    score.grade = scoreLevel.name;
                    List<Score> s = mGroupList.get(scoreLevel);
                    s.add(score);
                    mGroupList.put(scoreLevel, s);
                }
                maxScore = false;
            }
        }
    }

    //初始化每个等级的数值及最高最低等 如：60<=A, 50<=B<60
    private void updateCommonView() {
        String name = mReport.reportInfo.name;
        // For example, a 12-character name shows its first 10 characters followed by "...".
        if (name.length() > 10) { //最多只能显示10个字
            name = name.substring(0, 10) + "...";
        }
        mTvTagName.setText(name);
        mTvTagDate.setText(TimeUtils.getPayCostTime(mReport.reportInfo.date));
        mTvTagMax.setText("满分" + mReport.reportInfo.maxScore);
        mTvTagType.setText(ScoreBasicReport.testTypeToString(mReport.reportInfo.testType));

        // The position i chooses both the label form and which of the five rows is filled; levels
        // past the fifth are not shown.
        int i = 0;
        for (Map.Entry<ScoreBasicReport.ScoreLevel, List<Score>> entry : mGroupList.entrySet()) {
            ScoreBasicReport.ScoreLevel scoreLevel = entry.getKey();
            List<Score> scores = entry.getValue();
            //等级:分数 60<=A, 50<=B<60, B<60;
            String text;
            // Position overrides the bounds: the first level shows only its min and the last only
            // its max. Levels A (min 60, max -1), B (50 to 60) and F (min -1, max 50) read
            // "60<=A", "50<=B<60", "F<50".
            if (scoreLevel.max == -1 || i == 0) {
                text = scoreLevel.min + "<=" + scoreLevel.name;
            } else if (scoreLevel.min == -1 || i == mGroupList.size() - 1) {
                text = scoreLevel.name + "<" + scoreLevel.max;
            } else {
                text = scoreLevel.min + "<=" + scoreLevel.name + "<" + scoreLevel.max;
            }
            switch (i++) {
                case 0:
                    mTvGroupA.setText(text);
                    mTvGroupACount.setText(scores.size() + "人");
                    break;
                case 1:
                    mTvGroupB.setText(text);
                    mTvGroupBCount.setText(scores.size() + "人");
                    break;
                case 2:
                    mTvGroupC.setText(text);
                    mTvGroupCCount.setText(scores.size() + "人");
                    break;
                case 3:
                    mTvGroupD.setText(text);
                    mTvGroupDCount.setText(scores.size() + "人");
                    break;
                case 4:
                    mTvGroupF.setText(text);
                    mTvGroupFCount.setText(scores.size() + "人");
                    break;
            }
        }
        // A sentinel still in place means there was no valid score, so "0" is shown instead.
        if (mHighest == -1) {
            mTvHighest.setText("0");
        } else {
            mTvHighest.setText("" + mHighest);
        }
        if (mLowest == 10000) {
            mTvLowest.setText("0");
        } else {
            mTvLowest.setText("" + mLowest);
        }
        // "#.0" always shows one decimal, so 81 is shown as "81.0".
        if (mAverage == 0) {
            mTvAverage.setText("0");
        } else {
            String format = new DecimalFormat("#.0").format(mAverage);
            mTvAverage.setText(format);
        }
        mTvAverageUpper.setText(mAverageUpper + "");
        mTvAverageLower.setText(mAverageLower + "");
    }

    //老师端视图更新  成绩等级分析
    private void updateTeacherView() {
        // The teacher layout hides the dial tip, the parent panel and the comments, and shows the
        // pie chart.
        mTvPointorTips.setVisibility(View.GONE); //仪表盘是学生成绩和成绩情况
        mLlTeacherAnalysisView.setVisibility(View.VISIBLE);
        mRlParentAnalysisView.setVisibility(View.GONE);
        mLlCommentLayout.setVisibility(View.GONE); //老师端没有教师点评
        createChart();
    }

    //创建饼图
    private void createChart() {
        // Slices are shown as shares of the total student count, not as raw counts.
        mPieChart.setUsePercentValues(true);
        mPieChart.getDescription().setEnabled(false);
        mPieChart.setExtraOffsets(5, 10, 5, 5);

        mPieChart.setDragDecelerationFrictionCoef(0.95f);

        mPieChart.setDrawHoleEnabled(false);
        mPieChart.setTransparentCircleColor(Color.BLACK);
        mPieChart.setTransparentCircleAlpha(50);
        mPieChart.setHoleRadius(45f);
        mPieChart.setTransparentCircleRadius(55f);

        mPieChart.setDrawCenterText(true);

        // With the angle fixed and touch rotation off, slices always start at 0 degrees in level
        // order.
        mPieChart.setRotationAngle(0);
        // disable rotation of the chart by touch
        mPieChart.setRotationEnabled(false);
        mPieChart.setHighlightPerTapEnabled(false);

        // The data is set before animateY, so the animation runs over the new slices.
        setChartData();

        mPieChart.animateY(700, Easing.EasingOption.EaseInOutQuad);

        Legend l = mPieChart.getLegend();
        l.setEnabled(false);

        // entry label styling
        mPieChart.setEntryLabelColor(Color.WHITE);
        mPieChart.setEntryLabelTextSize(12f);
    }

    //设置饼图显示数据
    private void setChartData() {
        // 每个等级的人数
        int i = 0;
        int a = 0;
        int b = 0;
        int c = 0;
        int d = 0;
        int f = 0;
        // Counts are taken by map position, so the first five levels fill a to f and any further
        // level is left out of the total.
        for (List<Score> scores : mGroupList.values()) {
            switch (i) {
                case 0:
                    a = scores.size();
                    break;
                case 1:
                    b = scores.size();
                    break;
                case 2:
                    c = scores.size();
                    break;
                case 3:
                    d = scores.size();
                    break;
                case 4:
                    f = scores.size();
                    break;
            }
            ++i;
        }

        List<PieEntry> entries = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        // Both sentinels mean no valid score, so one neutral slice fills the circle instead of an
        // empty chart.
        if (mHighest == -1 && mLowest == 10000) {
            entries.clear();
            entries.add(new PieEntry(1, ""));
            colors.clear();
            colors.add(ResourceHelper.getColor(R.color.white14));
        } else {
            // The total is a double so the shares below use floating division. 1 of 20 is 0.05 <
            // 0.055 and gets no letter; 2 of 20 keeps it. Colours are added in the same branch as
            // entries, so the two lists stay index-aligned.
            double total = a + b + c + d + f;

            if (a != 0) {
                String label = (a / total) < 0.055 ? "" : LEVEL[0];
                entries.add(new PieEntry(a, label));
                colors.add(ResourceHelper.getColor(COLOR[0]));
            }

            if (b != 0) {
                String label = (b / total) < 0.055 ? "" : LEVEL[1];
                entries.add(new PieEntry(b, label));
                colors.add(ResourceHelper.getColor(COLOR[1]));
            }

            if (c != 0) {
                String label = (c / total) < 0.055 ? "" : LEVEL[2];
                entries.add(new PieEntry(c, label));
                colors.add(ResourceHelper.getColor(COLOR[2]));
            }

            if (d != 0) {
                String label = (d / total) < 0.055 ? "" : LEVEL[3];
                entries.add(new PieEntry(d, label));
                colors.add(ResourceHelper.getColor(COLOR[3]));
            }
            if (f != 0) {
                String label = (f / total) < 0.055 ? "" : LEVEL[4];
                entries.add(new PieEntry(f, label));
                colors.add(ResourceHelper.getColor(COLOR[4]));
            }
        }
        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setDrawIcons(false);

        dataSet.setSliceSpace(3f);
        dataSet.setIconsOffset(new MPPointF(0, 40));
        dataSet.setSelectionShift(5f);

        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        // 设置 DecimalFormat ，四舍五入 保留整数到个位 PercentFormatter
        DecimalFormat mFormat = new DecimalFormat("#0");
        PercentFormatter formater = new PercentFormatter(mFormat);
        data.setValueFormatter(formater);

        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);
        mPieChart.setData(data);

        // For the placeholder, drawing of values is flipped from its current state; with the
        // default of on, the placeholder's percentage is hidden.
        if (mHighest == -1 && mLowest == 10000) {
            for (IDataSet set : mPieChart.getData().getDataSets()) {
                set.setDrawValues(!set.isDrawValuesEnabled());
            }
        }

        // undo all highlights
        mPieChart.highlightValues(null);

        mPieChart.invalidate();
    }

    //家长端视图更新 仪表盘
    private void updateParentView() {
        // The parent layout shows the dial with its tip and the comment list, and hides the pie
        // chart panel.
        mTvPointorTips.setVisibility(View.VISIBLE);//仪表盘是学生成绩和成绩情况
        mLlTeacherAnalysisView.setVisibility(View.GONE); //家长端不需要成绩等级分析情况和饼图
        mRlParentAnalysisView.setVisibility(View.VISIBLE);
        mLlCommentLayout.setVisibility(View.VISIBLE);
        // The child's score comes from an async call, so the dial is filled only when that reply
        // arrives.
        getStudentScore();
    }

    //获取学生的分数 -1-缺考
    private void getStudentScore() {
        AppService.getInstance().getChildInfoListAsync(new AsyncCallbackWrapper<ApiDataResult<List<ChildInfo>>>() {
            @Override
            public void onComplete(ApiDataResult<List<ChildInfo>> result) {
                // The reply can arrive after the fragment is detached; returning here keeps the
                // callback from touching its views.
                if (!isAdded()) {
                    return;
                }
                if (result.resultCode == 0 && result.data != null) {
                    // Each score is checked against every child. The inner break stops at the
                    // first matching child, but the outer loop goes on, so the last matching score
                    // in report order wins. Without a match, mStudentScore keeps its previous
                    // value, -1 at first.
                    for (Score score : mReport.scores) {
                        for (ChildInfo childInfo : result.data) {
                            if (score.student.uid == childInfo.uid) {
                                mStudentScore = score.score;
                                mStudentId = childInfo.uid;
                                break;
                            }
                        }
                    }
                    // Comments are requested only here, because the request needs the mStudentId
                    // just found.
                    updateStudentScore();
                    getTeacherComment(); //获取教师点评
                } else if (result.resultCode != 0) {
                    ToastyUtil.showWarning(result.resultMsg);
                }
            }
        });
    }

    //更新学生分数
    private void updateStudentScore() {
        // -1 shows the "no score" title and hides the needle, so no sweep is started.
        if (mStudentScore == -1) {
            mTvScoreTitle.setText(ResourceHelper.getString(R.string.report_score_null));
            mIvPointor.setVisibility(View.GONE);
        } else {
            mTvScoreTitle.setText(ResourceHelper.getString(R.string.report_score));
            mIvPointor.setVisibility(View.VISIBLE);
            mTvScore.setText(mStudentScore + "");
            // Fires every 5 ms from a background timer thread. The task only posts to mHandler so
            // the view is touched on the main thread. A cancelled Timer takes no more tasks, so
            // each sweep gets a new one.
            mTimer.cancel();
            mTimer = new Timer();
            mTimer.schedule(new PointTask(), 0, 5); //定时转动指针
        }
    }

    //获取教师点评列表
    private void getTeacherComment() {
        // The query is keyed by the report id and the matched child's uid.
        AppService.getInstance().getTeacherCommentAsync(mId, mStudentId, new AsyncCallbackWrapper<ApiDataResult<List<TeacherComment>>>() {
            @Override
            public void onComplete(ApiDataResult<List<TeacherComment>> result) {
                // Only a non-empty list replaces the shown comments and hides the empty view; an
                // empty successful reply leaves the empty view in place.
                if (result.resultCode == 0 && result.data != null && result.data.size() != 0) {
                    mCommentList.clear();
                    mCommentList.addAll(result.data);
                    mAdapter.notifyDataSetChanged();
                    mLlEmptyView.setVisibility(View.GONE);
                    mCommentRecycler.setVisibility(View.VISIBLE);
                } else if (result.resultCode != 0) {
                    ToastyUtil.showWarning(result.resultMsg);
                }
            }
        });
    }

    /**
     * Recomputes when other screens broadcast changed scores for this report.
     */
    class ScoreChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_SCORE_CHANGE)) {
                // Reads mReport, which update sets first. Only the scores are replaced; reportInfo
                // (levels, max score, name) is kept from the last report.
                mReport.scores = (List<Score>) intent.getSerializableExtra(ACTION_SCORE_CHANGE_DATA);
                // Runs before update because calculateScore only adds to the fields it resets.
                cleanData();
                update(mReport);
            }
        }

        /**
         * Resets only the aggregates; mStudentScore and mDegree keep their values, so a new sweep
         * continues from the current needle angle.
         */
        private void cleanData() {
            mGroupList.clear();
            mHighest = -1;
            mLowest = 10000;
            mCountScore = 0;
            mAverage = 0;
            mAverageUpper = 0;
            mAverageLower = 0;
        }
    }

    /**
     * Each run only queues message 0; all drawing happens in mHandler.
     */
    private class PointTask extends TimerTask {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Built with no Looper argument, so it is bound to the looper of the thread that constructs
     * the fragment and handles each tick there.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            //您的分数
            float tmpDegree = (30f / (mReport.reportInfo.maxScore * 0.1f)) * (float) mStudentScore;
            // The target angle is 300 × score / max score; max 100 and score 80 give 240. A score
            // above the maximum is capped at FULL_DEGREE.
            if (tmpDegree > FULL_DEGREE) {
                tmpDegree = FULL_DEGREE;
            }
            // Stops the timer once the needle reaches minus the target, though this tick still
            // draws one more step: for 240, the timer is cancelled at -240 and the last frame is
            // at -241. A score of 0 stops it on the first tick.
            if (mDegree <= (tmpDegree * -1)) {
                mTimer.cancel();
            }

            --mDegree;

            // A zero-length rotation about the view centre, held by fillAfter, sets the needle to
            // the new angle. At one degree per 5 ms tick, 240 degrees take about 1.2 s.
            RotateAnimation ra = new RotateAnimation(mDegree, mDegree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

            ra.setDuration(5);
            ra.setFillAfter(true);
            ra.setInterpolator(new AccelerateDecelerateInterpolator());
            mIvPointor.startAnimation(ra);
        }
    };
}
