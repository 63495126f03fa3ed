/*
 * Lets a teacher enter a score for each student of the last selected group into the ScoreReport
 * passed under EXTRA_REPORT. On start it loads and sorts the students, builds one Score per
 * student with -1 meaning unset, and opens the edit dialog on the first unset entry. Each
 * confirmed entry is sent alone with lastSends false, and the dialog moves on to the next unset
 * student. The back key and the title buttons send the whole list with lastSends true, and a
 * successful save returns DISSMISS_SWIPES and closes the screen. The adapter, the dialog and the
 * network callbacks all share mReport, scoreList and pos.
 */
package com.welnoto.ischool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;

import com.nanchen.wavesidebar.FirstLetterUtil;
import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.Toasty;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.model.Score;
import com.welnoto.ischool.model.ScoreBasicReport;
import com.welnoto.ischool.model.ScoreReport;
import com.welnoto.ischool.model.UserBase;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.AlertDialog;
import com.welnoto.ischool.view.EditDialog;
import com.welnoto.ischool.view.TitleView;

import java.text.Collator;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ScoreAddActivity extends ActivityBase{

    @BindView(com.mzxztech.ziyanshuyuanteacher.R.id.titleBar)
    TitleView titleBar;
    @BindView(R.id.score_details_recycler)
    RecyclerView scoreDetailsRecycler;
    @BindView(R.id.layout_score_title)
    LinearLayout layoutScoreTitle;
    /**
     * Renders scoreList, so every change to that list must be followed by notifyDataSetChanged.
     */
    private BaseRecyclerAdapter<Score> mAdapter;
    /**
     * Holds one entry per student in sorted order; its indexes are the adapter positions and the
     * values of pos.
     */
    private List<Score> scoreList = new ArrayList<>();
    /**
     * Gets the entry appended each time the dialog confirms a value, so one Score can appear more
     * than once if it is edited again.
     */
    private List<Score> completeList = new ArrayList<>();
    /**
     * Filled with addAll, so it is only correct while getStudents runs once, as init does.
     */
    private List<UserBase> studentList = new ArrayList<>();
    /**
     * Replaced by the intent extra in init, which may leave it null, and later by the fresh copy
     * that getData loads.
     */
    private ScoreReport mReport = new ScoreReport();
    public static final String EXTRA_REPORT = "Report";
    /**
     * Stays 0 when no report extra was given; getData uses it to reload the report.
     */
    private long mId;

    /**
     * 0 means no action chosen, 1 means leave through back or the left button, 2 means mass send;
     * the final save callback reads it.
     */
    private int mJumpKey = 0;

    private EditDialog editDialog;
    /**
     * The dialog's positive listener reads this field rather than its captured position, so
     * reassigning it points the same open dialog at the next student.
     */
    private int pos = 0;

    @Override
    protected void beforeInit() {
        super.beforeInit();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        titleBar.setTitle(R.string.score_base_info);
        titleBar.setLeftButtonText(getResourceString(R.string.icon_back));
        titleBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mJumpKey = 1;
                sendScoreList(scoreList,true);
            }
        });
        titleBar.setRightButtonText(getResourceString(R.string.mass));
        titleBar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mJumpKey = 2;
                showLoading(ScoreAddActivity.this);
                sendScoreList(scoreList,true);
            }
        });
        layoutScoreTitle.setVisibility(View.GONE);
        editDialog = new EditDialog(this);
        // The extra may be absent, in which case sendScoreList shows error_prompt2 and finishes.
        mReport = (ScoreReport) getIntent().getSerializableExtra(EXTRA_REPORT);
        if (mReport != null) {
            mId = mReport.id;
        }
        mAdapter = new BaseRecyclerAdapter<Score>(this, scoreList, R.layout.layout_item_score) {
            @Override
            public void convert(BaseRecyclerHolder holder, final Score item, final int position, boolean isScrolling) {
                if (item.student.icon != null) {
                    holder.setCircleAvatarByUrl(R.id.iv_score_avatar, item.student.icon);
                }
                holder.setText(R.id.tv_score_name,item.student.userName);
                // A negative score is the unset marker, shown as "-" in both the score and grade
                // columns.
                if(item.score < 0){
                    holder.setText(R.id.tv_score_score,"-");
                    holder.setText(R.id.tv_score_grade,"-");
                }else {
                    // Keeps at most two decimals, so 85.456 is shown as "85.46".
                    DecimalFormat df = new DecimalFormat(".##");
                    holder.setText(R.id.tv_score_score,df.format(item.score));
                    if(mReport != null){
                        // The grade is recomputed from the report's maxScore on every bind,
                        // overwriting any stored grade.
                        item.grade = ScoreBasicReport.getScoreName(mReport.reportInfo.maxScore, item.score);
                    }
                    holder.setText(R.id.tv_score_grade,item.grade);
                }
                holder.setViewVisible(R.id.tv_score_send, View.GONE);
                holder.setViewOnClickListener(R.id.tv_score_modify, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showEditDialog(item,position);
                    }
                });
            }
        };
        scoreDetailsRecycler.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        scoreDetailsRecycler.setAdapter(mAdapter);
        getStudents();
    }

    /**
     * The positive button closes the screen; the negative listener does nothing itself.
     */
    private void showQuitDialog() {
        new AlertDialog(this).builder().setTitle(ResourceHelper.getString(R.string.warnning))
                .setMsg(ResourceHelper.getString(R.string.quit_edit_warnning))
                .setPositiveButton("确认退出", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).show();
    }

    /**
     * Result code returned to the calling screen after a successful final save.
     */
    private static final int DISSMISS_SWIPES = 3001;

    /**
     * With lastSends false, only stopLoading and the error toast react to the reply; with
     * lastSends true, a resultCode of 0 shows success, sets DISSMISS_SWIPES and finishes, and any
     * other code shows resultMsg.
     */
    public void sendScoreList(final List<Score> scores,final boolean lastSends) {

        if(mReport != null){
            AppService.getInstance().setScoreOfReportAsync(mReport.id,scores,lastSends,new IAsyncCallback<ApiResult>(){

                @Override
                public void onError(ErrorInfo error) {
                    stopLoading();
                    ToastyUtil.showError(ResourceHelper.getString(R.string.error_prompt));
                }

                @Override
                public void onComplete(ApiResult result) {
                    stopLoading();
                    if (lastSends){
                        if (result == null){
                            ToastyUtil.showError(ResourceHelper.getString(R.string.error_prompt));
                            return;
                        }
                        if (result.resultCode == 0){
                            if (mJumpKey == 1){

                            } else if (mJumpKey == 2){
                                // getData is asynchronous, so the activity finishes right after
                                // starting it and groupSendScore runs later from its callback.
                                getData();
                            }
                            ToastyUtil.showSuccess(ResourceHelper.getString(R.string.prompt_17));

                            Intent intent = new Intent();
                            setResult(DISSMISS_SWIPES,intent);
                            ScoreAddActivity.this.finish();

                        } else {
                            ToastyUtil.showError(result.resultMsg);
                        }
                    }
                }
            });
        } else {
            ToastyUtil.showError(ResourceHelper.getString(R.string.error_prompt2));
            finish();
        }
    }

    private void getStudents(){
        // Requires a last selected group to exist, since its gid is read without a check.
        Group group = RuntimeConfig.getInstance().getLastSelectedGroup();

        AppService.getInstance().getStudentListAsync(group.gid, true, new IAsyncCallback<ApiDataResult<List<UserBase>>>() {
            @Override
            public void onError(ErrorInfo error) {
                ToastyUtil.showError(ResourceHelper.getString(R.string.error_prompt));
            }

            @Override
            public void onComplete(ApiDataResult<List<UserBase>> result) {
                if (result != null) {
                    if (result.resultCode == 0) {
                        studentList.addAll(result.data);
                        // Compares only the strings returned by getFirstLetter, so students with
                        // equal values keep the server's order because Collections.sort is stable.
                        Collections.sort(studentList, new Comparator<UserBase>() {
                            @Override
                            public int compare(UserBase lhs, UserBase rhs) {
                                String lhsLetter = FirstLetterUtil.getFirstLetter(lhs.userName);
                                String rhsLetter = FirstLetterUtil.getFirstLetter(rhs.userName);
                                return Collator.getInstance(Locale.ENGLISH).compare(lhsLetter, rhsLetter);
                            }
                        });
                        for (int i = 0; i < studentList.size(); i++) {
                            Score score = new Score();
                            score.uid = studentList.get(i).uid;
                            score.student = studentList.get(i);
                            // -1 marks the score as unset for getStudentForList, the adapter and
                            // the dialog's validation.
                            score.score = -1;
                            scoreList.add(score);
                        }

                        int position = getStudentForList();
                        // Every entry was just set to -1, so position is -1 only when no students
                        // came back, and the dialog is then not opened.
                        if(position < 0){
                            return;
                        }
                        mAdapter.notifyDataSetChanged();
                        showEditDialog(scoreList.get(position),position);

                    } else {
                        Toasty.warning(ScoreAddActivity.this, result.resultMsg, Toast.LENGTH_SHORT, true).show();
                    }
                } else {
                    ToastyUtil.showError(ResourceHelper.getString(R.string.error_prompt));
                }
            }
        });
    }


    /**
     * Requires mReport to be non-null, since the title and the validation read its reportInfo.
     */
    public void showEditDialog(final Score score,final int position) {
        pos = position;
        editDialog.setContent(score.student.userName + "的" + ScoreBasicReport.courseTypeToString(mReport.reportInfo.courseType) + "成绩");
        // Only positive scores are prefilled; 0 and the -1 marker leave the input as it was.
        if (score.score > 0) {
            editDialog.setEditText(score.score + "");
        }
        editDialog.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
        // The dialog is 80% of the screen width, so 864 px on a 1080 px wide screen.
        editDialog.getWindow().setLayout((int) (0.8 * ScreenUtil.getScreenWidth(this)), WindowManager.LayoutParams.WRAP_CONTENT);
        // Each call replaces both listeners, so only the latest handlers are active.
        editDialog.setOnPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String string = editDialog.getText();
                float value = 0;
                try {
                    value = Float.parseFloat(string);
                } catch (NumberFormatException e) {
                    Toasty.warning(ScoreAddActivity.this, ResourceHelper.getString(R.string.prompt_14),Toast.LENGTH_SHORT,true).show();
                    return;
                }
                // With maxScore 100, "101" gets prompt_3 and "-2" gets prompt_4; "-1" passes the
                // second check and "-0" parses to -0.0, which is not below 0, so the third check
                // catches both strings.
                if (value > mReport.reportInfo.maxScore) {
                    Toast.makeText(ScoreAddActivity.this, ResourceHelper.getString(R.string.prompt_3), Toast.LENGTH_SHORT).show();
                    return;
                } else if (value < 0 && value != -1) {
                    Toast.makeText(ScoreAddActivity.this, ResourceHelper.getString(R.string.prompt_4), Toast.LENGTH_SHORT).show();
                    return;
                } else if(string.equals("-1") || string.equals("-0")){
                    Toast.makeText(ScoreAddActivity.this, ResourceHelper.getString(R.string.prompt_4), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Writes to the entry at pos, not to the score object passed in, although the two
                // match when the dialog opens.
                scoreList.get(pos).score = value;
                scoreList.get(pos).grade = ScoreBasicReport.getScoreName(mReport.reportInfo.maxScore, scoreList.get(pos).score);
                mAdapter.notifyDataSetChanged();

                // Only this one score is sent, with lastSends false, so the reply never closes the
                // screen.
                List<Score> scoresTmp = new ArrayList<>();
                scoresTmp.add(scoreList.get(pos));

                sendScoreList(scoresTmp,false);

                completeList.add(scoreList.get(pos));

                // The value just saved is no longer -1, so the search moves to the next unset
                // student, or dismisses the dialog when none is left.
                pos = getStudentForList();
                if(pos > -1){
                    editDialog.setContent(scoreList.get(pos).student.userName + "的" + ScoreBasicReport.courseTypeToString(mReport.reportInfo.courseType) + "成绩");
                    editDialog.setEditText("");
                } else {
                    editDialog.dismiss();
                }
            }
        });
        editDialog.setOnNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editDialog.dismiss();
            }
        });
        editDialog.show();
    }

    // Index of the first student whose score is still unset (-1), or -1 if all are set
    public int getStudentForList(){
        for (int i = 0; i < scoreList.size(); i++) {
            if(scoreList.get(i).score == -1){
                return i;
            }
        }

        return -1;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_old_score_details;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is consumed, and the screen closes only when the full save succeeds.
            sendScoreList(scoreList,true);
            mJumpKey = 1;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Loads a fresh report by mId and replaces mReport only when result.data passes
     * isDataIntegrity, then hands it to groupSendScore.
     */
    private void getData() {
        AppService.getInstance().getScoreReportDetailAsync(mId, new AsyncCallbackWrapper<ApiDataResult<ScoreReport>>(){
            @Override
            public void onComplete(ApiDataResult<ScoreReport> result) {
                if (result.resultCode == 0 && result.data != null) {
                    if (ScoreReport.isDataIntegrity(result.data)) {
                        mReport = result.data;
                        groupSendScore();
                    }
                } else if (result.resultCode != 0)
                    ToastyUtil.showWarning(result.resultMsg);
            }
        });
    }

    private void groupSendScore() {
        if (mReport == null || mReport.scores == null){
            ToastyUtil.showInfo(getString(R.string.prompt_8));
            return;
        }
        // Mass sending needs at least one score above 0, so a report whose scores are all 0 or
        // unset only shows prompt_8.
        boolean canGroup = false;
        for (Score s:mReport.scores){
            if (s.score > 0){
                canGroup = true;
                break;
            }
        }
        if (canGroup){
            // 传递 值给下一个activity
            HashMap<String, Object> extras = new HashMap<String, Object>();
            // ScoreMassActivity must read the report under this exact key string.
            extras.put(" ScoreReportData", mReport);
            IntentUtil.newIntent(this, ScoreMassActivity.class, extras);
        } else {
            ToastyUtil.showInfo(getString(R.string.prompt_8));
        }
    }

}
