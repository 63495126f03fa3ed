/*
 * Collects the basic details of a new score report (exam name, full score, date, subject and type)
 * through edit, list and date dialogs, and writes each accepted value into its field, into
 * mReport.reportInfo and onto the matching button. The grade bands A to F shown on screen are
 * recomputed from the full score whenever it changes. The title bar's Next button checks that
 * every field is set, then asks AppService to create the report for the last selected group. On
 * success the returned id goes into mReport, and the report is passed to ScoreAddActivity with
 * request code 3000. When that screen returns result 3001, events are posted, the form is reset
 * and the activity finishes.
 */
package com.welnoto.ischool.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseListAdapter;
import com.welnoto.ischool.base.BaseListViewHolder;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.Toasty;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.event.SendScoreEvent;
import com.welnoto.ischool.event.SendTopicSuccessEvent;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.model.ScoreBasicReport;
import com.welnoto.ischool.model.ScoreReport;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.util.Tools;
import com.welnoto.ischool.view.CompositeButtonView;
import com.welnoto.ischool.view.EditDialog;
import com.welnoto.ischool.view.ListDialog;
import com.welnoto.ischool.view.TitleView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ScoreBaseInfoActivity extends ActivityBase {
    @BindView(com.mzxztech.ziyanshuyuanteacher.R.id.titleBar)
    TitleView titleBar;
    @BindView(R.id.layout_root)
    LinearLayout layoutRoot;
    @BindView(R.id.btn_exam_name)
    CompositeButtonView btnExamName;
    @BindView(R.id.btn_exam_full)
    CompositeButtonView btnExamFull;
    @BindView(R.id.btn_exam_date)
    CompositeButtonView btnExamDate;
    @BindView(R.id.btn_exam_subject)
    CompositeButtonView btnExamSubject;
    @BindView(R.id.btn_exam_type)
    CompositeButtonView btnExamType;
    @BindView(R.id.tv_a_min)
    TextView tvAMin;
    @BindView(R.id.tv_b_min)
    TextView tvBMin;
    @BindView(R.id.tv_b_max)
    TextView tvBMax;
    @BindView(R.id.tv_c_min)
    TextView tvCMin;
    @BindView(R.id.tv_c_max)
    TextView tvCMax;
    @BindView(R.id.tv_d_min)
    TextView tvDMin;
    @BindView(R.id.tv_d_max)
    TextView tvDMax;
    @BindView(R.id.tv_f_max)
    TextView tvFMax;

    /**
     * Full mark, 100 until the user confirms another value. It is copied into
     * mReport.reportInfo.maxScore, drives the on-screen grade bands and is sent to the server.
     */
    private int fullScore = 100;
    /**
     * Subject and type codes: 0 means nothing picked yet, so isEmpty blocks Next. A picked list
     * position p is stored as p + 1, except the last entry.
     */
    private int courseType = 0;
    private int testType = 0;
    /**
     * Picked exam date in milliseconds, where 0 means not picked. createReportinfo divides it by
     * 1000, so the server receives seconds.
     */
    private long examDate = 0;
    /**
     * Id of RuntimeConfig's last selected group, read once in init. If it stays 0,
     * createReportinfo shows an error instead of calling the server.
     */
    private long groupId = 0;
    private String examName = "";
    /**
     * Report handed to ScoreAddActivity. Its reportInfo is filled field by field as dialogs are
     * confirmed, and its id is set from the server reply.
     */
    private ScoreReport mReport = new ScoreReport();
    /**
     * Today's date, captured in init and used only as the date picker's starting selection.
     * calendar itself is later moved to each picked date.
     */
    private int year, month, day;
    private Calendar calendar;

    /**
     * Exam names must be 2 to 20 characters after trimming. Full scores must be above 0 and at
     * most 1000.
     */
    private final static int TEST_NAME_MIN = 2;
    private final static int TEST_NAME_MAX = 20;
    private final static int TEST_SCORE_MIN = 0;
    private final static int TEST_SCORE_MAX = 1000;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_score_baseinfo;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Sets up the title bar, then records today's date and the group, and prepares an empty
        // report whose sub-objects the dialog handlers write into.
        titleBar.setTitle(R.string.score_base_info);
        titleBar.setLeftButtonText(getResourceString(R.string.icon_back));
        titleBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleBar.setRightButtonText(getResourceString(R.string.next));
        titleBar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isEmpty returns true only when all fields are filled, so this branch is the one
                // that proceeds to the server.
                if (isEmpty()) {
                    createReportinfo();
                } else {
                    Toasty.warning(ScoreBaseInfoActivity.this, ResourceHelper.getString(R.string.prompt_11), Toast.LENGTH_SHORT, true).show();
                }
            }
        });

        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        btnExamFull.setContentText(fullScore + "");

        Group group = RuntimeConfig.getInstance().getLastSelectedGroup();
        if (group != null) {
            groupId = group.gid;
        }

        // reportInfo must exist before any dialog confirms a value, or the handlers would write
        // into a null object. The id stays 0 until the server assigns one.
        mReport.reportInfo = new ScoreBasicReport();
        mReport.scores = new ArrayList<>();
        mReport.id = 0L;
        mReport.reportInfo.maxScore = fullScore;

        // Shows the bands for the default full score of 100 before the user edits anything.
        updateScoreLevel(100);
    }

    @OnClick({R.id.btn_exam_name, R.id.btn_exam_full, R.id.btn_exam_date, R.id.btn_exam_subject, R.id.btn_exam_type})
    public void onClick(View v) {
        // Handles all five form buttons. Both dialogs are built again on every click, and only the
        // one the switch picks is shown. Dialogs are 80% of the screen wide, and the subject list
        // is also capped at 60% of its height.
        final EditDialog editDialog = new EditDialog(this);
        final ListDialog listDialog = new ListDialog(this);
        int h = (int) (ScreenUtil.getScreenHeight(this) * 0.6);
        int w = (int) (ScreenUtil.getScreenWidth(this) * 0.8);
        switch (v.getId()) {
            case R.id.btn_exam_name:
                editDialog.setTitle("输入考试名称");
                editDialog.setInputType(InputType.TYPE_CLASS_TEXT);
                editDialog.getWindow().setLayout(w, ViewGroup.LayoutParams.WRAP_CONTENT);
                editDialog.setEditText(examName);
                editDialog.setOnPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The trimmed text is stored in examName, reportInfo.name and the button
                        // label only once it passes the length checks below.
                        String name = editDialog.getText().trim();
                        // An empty name skips both length checks and is stored, which isEmpty then
                        // treats as unfilled. For example, "a" is rejected as too short, "ab" is
                        // accepted, and a 21-character name is rejected as too long.
                        if (!TextUtils.isEmpty(name) && name.length() < TEST_NAME_MIN) {
                            Toasty.warning(ScoreBaseInfoActivity.this, ResourceHelper.getString(R.string.prompt_12), Toast.LENGTH_SHORT, true).show();
                        } else if (!TextUtils.isEmpty(name) && name.length() > TEST_NAME_MAX) {
                            Toasty.warning(ScoreBaseInfoActivity.this, ResourceHelper.getString(R.string.prompt_13), Toast.LENGTH_SHORT, true).show();
                        } else {
                            examName = name;
                            mReport.reportInfo.name = examName;
                            btnExamName.setContentText(examName);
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
                break;
            case R.id.btn_exam_full:
                editDialog.setTitle("输入考试满分");
                editDialog.setInputType(InputType.TYPE_CLASS_NUMBER);
                editDialog.getWindow().setLayout(w, ViewGroup.LayoutParams.WRAP_CONTENT);
                editDialog.setEditText(fullScore + "");
                editDialog.setOnPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Empty or non-numeric text makes parseInt throw, so the warning shows and
                        // the dialog stays open. In range, 0 is rejected, 1000 is accepted and
                        // 1001 is rejected.
                        String score = editDialog.getText();
                        int newScore;
                        try {
                            newScore = Integer.parseInt(score);
                        } catch (Exception e) {
                            Toasty.warning(ScoreBaseInfoActivity.this, ResourceHelper.getString(R.string.prompt_14), Toast.LENGTH_SHORT, true).show();
                            return;
                        }
                        if (newScore <= TEST_SCORE_MIN || newScore > TEST_SCORE_MAX) {
                            Toasty.warning(ScoreBaseInfoActivity.this, ResourceHelper.getString(R.string.prompt_16), Toast.LENGTH_SHORT, true).show();
                        } else {
                            fullScore = newScore;
                            mReport.reportInfo.maxScore = fullScore;
                            btnExamFull.setContentText(fullScore + "");
                            // The bands must follow the new full mark, e.g. 200 moves the A
                            // threshold from 90 to 180.
                            updateScoreLevel(fullScore);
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
                break;
            case R.id.btn_exam_date:
                // The picker always opens at the date captured in init. Inside the listener, year,
                // month and day are the picked values, which shadow those fields.
                DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, month);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        // The label shows only the day, while examDate keeps the time of day that
                        // calendar held since init.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        String strDate = sdf.format(calendar.getTime());
                        examDate = calendar.getTimeInMillis();
                        mReport.reportInfo.date = examDate;
                        btnExamDate.setContentText(strDate);
                    }
                }, year, month, day);
                datePickerDialog.show();
                break;
            case R.id.btn_exam_subject:
                listDialog.setTitle("全部科目");
                listDialog.setContentListAdapter(new BaseListAdapter<String>(this, ScoreBasicReport.getTestSubject(), R.layout.layout_item_list) {
                    @Override
                    public void convert(BaseListViewHolder holder, String element, int position) {
                        holder.setText(R.id.textView, element);
                    }
                });
                listDialog.setListItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Codes start at 1 so that 0 can keep meaning "not chosen". For a list of
                        // 5 entries, positions 0 to 3 give 1 to 4 and position 4 gives -1.
                        courseType = position + 1;
                        // the last entry stands for "all" and is stored as -1
                        if (position == parent.getAdapter().getCount() - 1)
                            courseType = -1;

                        mReport.reportInfo.courseType = courseType;
                        btnExamSubject.setContentText((String) parent.getAdapter().getItem(position));
                        listDialog.dismiss();
                    }
                });
                listDialog.getWindow().setLayout(w, h);
                listDialog.show();
                break;
            case R.id.btn_exam_type:
                listDialog.setTitle("全部类型");
                listDialog.setContentListAdapter(new BaseListAdapter<String>(this, ScoreBasicReport.getTestType(), R.layout.layout_item_list) {
                    @Override
                    public void convert(BaseListViewHolder holder, String element, int position) {
                        holder.setText(R.id.textView, element);
                    }
                });
                listDialog.setListItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Same mapping as the subject list: position p becomes p + 1, and the last
                        // entry becomes -1.
                        testType = position + 1;
                        if (position == parent.getAdapter().getCount() - 1)
                            testType = -1;

                        mReport.reportInfo.testType = testType;
                        btnExamType.setContentText((String) parent.getAdapter().getItem(position));
                        listDialog.dismiss();
                    }
                });
                listDialog.getWindow().setLayout(w, ViewGroup.LayoutParams.WRAP_CONTENT);
                listDialog.show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 3000 is the request code createReportinfo uses to open ScoreAddActivity, and 3001 is the
        // result that triggers the events, form reset and finish. Any other result leaves the form
        // as it is.
        if (requestCode == 3000) {
            if (resultCode == 3001) {
                EventBus.getDefault().post(new SendScoreEvent());
                EventBus.getDefault().post(new SendTopicSuccessEvent(3));
                fullScore = 100;
                courseType = 0;
                testType = 0;
                examDate = 0;
                btnExamName.setContentText("");
                btnExamFull.setContentText(fullScore + "");
                btnExamDate.setContentText("");
                btnExamSubject.setContentText("");
                btnExamType.setContentText("");
                updateScoreLevel(100);
                finish();
            }
        }
        // Runs for every result, whether or not the codes above matched.
        super.onActivityResult(requestCode, resultCode, data);
    }

    // true when every required field has been filled in
    private boolean isEmpty() {
        // Checks the fields in a fixed order and returns false at the first one still unset, so a
        // full score of 0 or below also counts as unfilled.
        if (courseType == 0) {
            return false;
        } else if (testType == 0) {
            return false;
        } else if (fullScore <= 0) {
            return false;
        } else if (examDate == 0) {
            return false;
        } else if (TextUtils.isEmpty(examName)) {
            return false;
        } else {
            return true;
        }
    }

    private void createReportinfo() {
        // These levels come from Tools.getScoreLevel and are what the server receives. The
        // on-screen bands are built separately by updateScoreLevel.
        List<ScoreBasicReport.ScoreLevel> levels = Tools.getScoreLevel(fullScore);
        // Without a group there is nothing to attach the report to, so no request is made.
        if (groupId == 0) {
            ToastyUtil.showError(getString(R.string.toast_no_group));
        } else {
            showLoading(this);
            // Sends the report with a 0 first argument, the date in seconds and an empty final
            // string. The callback must call stopLoading on both paths to clear the loading
            // indicator.
            AppService.getInstance().createScoreReportAsync(0, groupId, examName, fullScore,
                    examDate / 1000, courseType, testType, levels, "", new IAsyncCallback<ApiDataResult<Long>>() {
                        @Override
                        public void onError(ErrorInfo errorInfo) {
                            stopLoading();
                            ToastyUtil.showError(ResourceHelper.getString(R.string.error_prompt));
                        }

                        @Override
                        public void onComplete(ApiDataResult<Long> data) {
                            stopLoading();
                            // A null reply is treated the same as a network error.
                            if (data == null) {
                                ToastyUtil.showError(ResourceHelper.getString(R.string.error_prompt));
                                return;
                            }

                            // resultCode 0 means success, and data.data carries the new report id.
                            // The report travels under the key "Report" with request code 3000, so
                            // onActivityResult can react when ScoreAddActivity finishes.
                            if (data.resultCode == 0) {
                                mReport.id = data.data;
                                Map<String, Serializable> map = new HashMap<String, Serializable>();
                                map.put("Report", mReport);
                                IntentUtil.newIntentForResult(ScoreBaseInfoActivity.this, ScoreAddActivity.class, 3000, map);
                            } else {
                                // On any other code, the server's own message is shown and the
                                // form stays as it is.
                                Toasty.warning(ScoreBaseInfoActivity.this, data.resultMsg, Toast.LENGTH_SHORT, true).show();
                            }
                        }
                    });
        }
    }

    /**
     * Builds five bands from fullPoints, each band's max being the next higher band's min. The int
     * casts truncate, so a full mark of 15 gives an A minimum of 13.
     */
    private void updateScoreLevel(int fullPoints) {
        ScoreBasicReport.ScoreLevel scoreLevelA = new ScoreBasicReport.ScoreLevel();
        scoreLevelA.name = "A";
        scoreLevelA.max = fullPoints;
        scoreLevelA.min = (int) (0.9 * fullPoints);

        ScoreBasicReport.ScoreLevel scoreLevelB = new ScoreBasicReport.ScoreLevel();
        scoreLevelB.name = "B";
        scoreLevelB.max = scoreLevelA.min;
        scoreLevelB.min = (int) (0.8 * fullPoints);

        ScoreBasicReport.ScoreLevel scoreLevelC = new ScoreBasicReport.ScoreLevel();
        scoreLevelC.name = "C";
        scoreLevelC.max = scoreLevelB.min;
        scoreLevelC.min = (int) (0.7 * fullPoints);

        ScoreBasicReport.ScoreLevel scoreLevelD = new ScoreBasicReport.ScoreLevel();
        scoreLevelD.name = "D";
        scoreLevelD.max = scoreLevelC.min;
        scoreLevelD.min = (int) (0.6 * fullPoints);

        ScoreBasicReport.ScoreLevel scoreLevelF = new ScoreBasicReport.ScoreLevel();
        scoreLevelF.name = "F";
        scoreLevelF.max = scoreLevelD.min;
        scoreLevelF.min = 0;

        // The bands are only displayed, not stored. With 100 the labels read >90, 80<= and <=90,
        // 70<= and <=80, 60<= and <=70, and <60.
        tvAMin.setText(">" + scoreLevelA.min);
        tvBMin.setText(scoreLevelB.min + "<=");
        tvBMax.setText("<=" + scoreLevelB.max);
        tvCMin.setText(scoreLevelC.min + "<=");
        tvCMax.setText("<=" + scoreLevelC.max);
        tvDMin.setText(scoreLevelD.min + "<=");
        tvDMax.setText("<=" + scoreLevelD.max);
        tvFMax.setText("<" + scoreLevelF.max);
    }
}
