/*
 * Lets the teacher write a comment and send a score report to the chosen students. init wires the
 * title buttons, reads the level label, report id and selected scores from the intent, fills the
 * recipient label through initData and loads comment templates asynchronously; each template
 * becomes a tappable row that copies its text into the editor. Sending joins the student uids into
 * a comma list and calls sendStudentScoreAsync with the report id, the radio group's send type and
 * the comment. On success it sends ACTION_GRADES_SEND_SUCCEED as a local broadcast, which also
 * closes ScoreSelectUserActivity, and then finishes.
 */
package com.welnoto.ischool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.Toasty;
import com.welnoto.ischool.model.Score;
import com.welnoto.ischool.model.ScoreCommentTemplate;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.LogUtils;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.view.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 *  群发学生成绩 || 全体群发
 */

public class ScoreSendActivity extends ActivityBase implements RadioGroup.OnCheckedChangeListener {
    /**
     * Intent key for the list of selected Score objects.
     */
    public static final String SEND_DATA = "send_data";
    /**
     * Intent key for the report id, read here with getLongExtra and a default of 0.
     */
    public static final String SEND_DATA_REPORTID = "reportId";

    /**
     * Intent key for a level label that replaces the name-based recipient text in initData.
     */
    public static final String SEND_DATA_LEVEL = "send_data_level";
    /**
     * Level value that makes the recipient label show the all-users string.
     */
    public static final String SEND_DATA_LEVEL_ALL = "send_data_level_ALL";
    /**
     * Local broadcast action sent after a successful send; ScoreSelectUserActivity listens for it.
     */
    public static final String ACTION_GRADES_SEND_SUCCEED = "com.idtechinfo.shouxiner.action.grades_send_succeed";
    /**
     * Intent key for the whole ScoreReport object, read by ScoreSelectUserActivity rather than by
     * this screen.
     */
    public static final String SEND_DATA_REPORT = "report";
    @BindView(com.mzxztech.ziyanshuyuanteacher.R.id.titleBar)
    TitleView titleBar;
    @BindView(R.id.tv_mass_accept)
    TextView tvMassAccept;
    @BindView(R.id.layout_mass_accept)
    LinearLayout layoutMassAccept;
    @BindView(R.id.editText)
    EditText editText;
    @BindView(R.id.comment_template_layout)
    LinearLayout commentTemplateLayout;
    @BindView(R.id.radioGroup)
    RadioGroup radioGroup;
    /**
     * 发送目标类型
     */
    private int sendType = 1;
    private String mLevel;
    /**
     * Replaced in init by the intent extra, which may be null; initData and sendScore both check
     * for null.
     */
    private List<Score> list = new ArrayList<>();
    private long reportId;


    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_mass_comment;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        titleBar.setTitle(R.string.mass_send_comments);
        titleBar.setLeftButtonText(getResourceString(R.string.icon_back));
        titleBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setRightButtonText(getResourceString(R.string.send));
        titleBar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendScore();
            }
        });
        mLevel = getIntent().getStringExtra(SEND_DATA_LEVEL);
        reportId = getIntent().getLongExtra(SEND_DATA_REPORTID, 0);
        LogUtils.a("reportId:" + reportId);
        // Unchecked cast of the Serializable extra; it is null when the caller passed no list.
        list = (List<Score>) getIntent().getSerializableExtra(SEND_DATA);
        radioGroup.setOnCheckedChangeListener(this);
        initData();
        // Runs in the background; the template rows are added only when the callback arrives, so
        // the template area starts empty.
        getCommentTemplateList();
    }

    private void getCommentTemplateList() {
        AppService.getInstance().getCommentTemplateListAsync(new AsyncCallbackWrapper<ApiDataResult<List<ScoreCommentTemplate>>>() {
            @Override
            public void onComplete(ApiDataResult<List<ScoreCommentTemplate>> result) {
                // Rows are added only for resultCode 0 with non-null data; any other result leaves
                // the template area empty with no message.
                if (result != null && result.resultCode == 0) {
                    if (result.data != null) {
                        for (ScoreCommentTemplate template : result.data) {
                            RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.view_comments_template_item, null);
                            final TextView comment_template = (TextView) layout.findViewById(R.id.comment_template);
                            comment_template.setText(template.content);
                            layout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Tapping a template replaces the whole editor text instead of
                                    // appending to it.
                                    editText.setText(comment_template.getText().toString());
                                }
                            });
                            commentTemplateLayout.addView(layout);
                        }
                    }
                }
            }
        });
    }

    /**
     * 确定发送
     */
    private void sendScore() {
        // With a null or empty recipient list a warning is shown and no request is made.
        if (list == null || list.size() == 0) {
            Toasty.warning(this, ResourceHelper.getString(R.string.prompt_10), Toast.LENGTH_SHORT, true).show();
            return;
        }
        String selectIds = "";
        for (Score score : list) {
            // Builds the comma-separated uid list: for uids 12, 34 and 56 the steps give "12",
            // then "12,34", then "12,34,56", with no leading comma because the first uid is added
            // while the string is still empty.
            selectIds = selectIds.equals("") ? score.student.uid + "" : selectIds + "," + score.student.uid;
        }
        // The comment is sent exactly as typed, even when it is empty.
        String content = editText.getText().toString();
        AppService.getInstance().sendStudentScoreAsync(reportId, selectIds, sendType, content, new IAsyncCallback<ApiResult>() {
            @Override
            public void onComplete(ApiResult result) {
                if (result.resultCode == 0) {
                    Toasty.success(ScoreSendActivity.this, ResourceHelper.getString(R.string.errcode_success),
                            Toast.LENGTH_SHORT, true).show();
                    // Sent through the same local broadcast instance that ScoreSelectUserActivity
                    // registers with, so that screen finishes as well.
                    Intent intent = new Intent(ACTION_GRADES_SEND_SUCCEED);
                    BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
                    finish();
                } else {
                    // On failure the server's message is shown and the screen stays open so the
                    // user can send again.
                    Toasty.warning(ScoreSendActivity.this, result.resultMsg, Toast.LENGTH_SHORT, true).show();
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {

            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Reads the group's checked id, which matches checkedId here; an id outside the three
        // cases leaves sendType unchanged.
        switch (group.getCheckedRadioButtonId()) {
            case R.id.radioButton1:
                // Each radio button maps to the number sent as sendType: the first to 1, the
                // second to 2, the third to 3.
                sendType = 1;
                break;
            case R.id.radioButton2:
                sendType = 2;
                break;
            case R.id.radioButton3:
                sendType = 3;
                break;
        }
    }

    private void initData() {
        String level = "";
        // With no level label the text is built from the list: three scores whose first student is
        // named N give "N等3人", and a single score gives just "N".
        if (TextUtils.isEmpty(mLevel)) {
            if (list != null && list.size() > 0) {
                level = list.get(0).student.userName + "等" + list.size() + "人";
                if (list.size() == 1) {
                    level = list.get(0).student.userName;
                }
                tvMassAccept.setText(level);
            } else {
                // With no level and no recipients the label is hidden.
                tvMassAccept.setVisibility(View.GONE);
            }
        } else if (mLevel.equals(SEND_DATA_LEVEL_ALL)) {
            tvMassAccept.setText(getResourceString(R.string.all_user));
        } else {
            // Any other level is shown followed by the portion-user string.
            level = mLevel;
            tvMassAccept.setText(level + getResourceString(R.string.portion_user));
        }
    }
}
