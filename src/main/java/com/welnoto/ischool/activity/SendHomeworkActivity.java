/*
 * Builds the screen a teacher uses to post homework to one or more class groups, with text plus
 * photos, video or voice handled by the inherited send helpers. Startup loads the class list,
 * preselects the first class, then loads that class's subject list to choose a title. The loading
 * indicator opened in loadClassData is closed by whichever step ends that chain. Class checkboxes,
 * the group picker screen and the subject dialog all edit shared state (mGroupIds,
 * mCurrentSubject, subType) that the send button reads. The send button only becomes live once the
 * text box holds non-blank text, and a successful send posts events and closes the screen.
 */
package com.welnoto.ischool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.config.UserConfig;
import com.welnoto.ischool.event.SendCircleEvent;
import com.welnoto.ischool.event.SendTopicSuccessEvent;
import com.welnoto.ischool.model.ClassListModel;
import com.welnoto.ischool.model.TopicSubjectList;
import com.welnoto.ischool.mvp.module.voice_homework.SendVoiceBaseActivity;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.AlertDialog;
import com.welnoto.ischool.view.TitleView;
import com.welnoto.ischool.view.photolayout.BGASortableNinePhotoLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * 发布作业的界面
 */

public class SendHomeworkActivity extends SendVoiceBaseActivity {

    /**
     * Request code for the group picker opened from onSelectGroupClick; onActivityResult matches
     * it together with RESULT_OK to take over the picked ids and names.
     */
    public static final int REQUEST_CODE_SELECT_GROUP = 100;

    @BindView(R.id.send_homework_title)
    TitleView mTitleView;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.send_homework_sms_check)
    CheckBox mSmsCheckBox;
    @BindView(R.id.send_homework_recycler_class)
    RecyclerView mRecyclerClass;
    @BindView(R.id.send_homework_sms_back)
    TextView mSmsBackText;
    @BindView(R.id.send_homework_photos)
    BGASortableNinePhotoLayout mPhotoLayout;
    @BindView(R.id.send_homework_sms)
    RelativeLayout mSMSLayout;
    @BindView(R.id.select_group)
    TextView mSelectGroupTv;

    /**
     * Adapter drawing one checkbox per class in a three-column grid; it holds mClassList, so every
     * refill of that list must be followed by notifyDataSetChanged.
     */
    private BaseRecyclerAdapter<ClassListModel.ClassModel> mClassAdapter;

    private List<ClassListModel.ClassModel> mClassList;
    /**
     * Subject titles in the same order as mSubjectList.topicSubjects, so an index picked in the
     * title dialog also indexes that list.
     */
    private List<String> mSubLists;
    /**
     * Group ids the homework is sent to; seeded with the first class on load, edited by the class
     * checkboxes, and replaced as a whole by the group picker result.
     */
    private List<Long> mGroupIds;
    /**
     * Group id of the first loaded class, used only to fetch the subject list.
     */
    private long mGroupId = 0;
    /**
     * Text last read from the editor by checkHasContent, which is what the send button posts.
     */
    private String content;
    private TopicSubjectList mSubjectList;
    /**
     * Chosen subject; null until loadSubData or the title dialog sets it, and its title is saved
     * as the last homework on send.
     */
    private TopicSubjectList.TopicSubject mCurrentSubject = null;
    /**
     * Subject value passed to the send call; it stays 0 when no subject is available.
     */
    private int subType = 0;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_send_homework;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mGroupIds = new ArrayList<>();
        mSubLists = new ArrayList<>();
        mClassList = new ArrayList<>();

        // The request starts before the remaining views are set up; its callback fills mClassList,
        // which is created just above, and then chains into loadSubData.
        loadClassData();

        initData(mPhotoLayout, this);
        mTitleView.setLeftButtonText(getResourceString(R.string.icon_back));
        mTitleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQuitDialog();
            }
        });

        setSmsSetting();

        mTitleView.setRightButtonText("发布");
        mTitleView.changeRightButtonTextColor(getResourceColor(R.color.blue1));
        // The right button starts inert and blue; changeTitleRight gives it a listener once the
        // text becomes non-blank.
        mTitleView.setRightButtonOnClickListener(null);
        mTitleView.setTitleClickListenter(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing opens until loadSubData has filled the titles. Example: with titles A
                // and B, picking B (which = 1) sets mCurrentSubject to topicSubjects.get(1) and
                // subType to its value.
                if (mSubLists.size() != 0) {
                    new MaterialDialog.Builder(SendHomeworkActivity.this)
                            .items(mSubLists)
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                    mCurrentSubject = mSubjectList.topicSubjects.get(which);
                                    subType = mCurrentSubject.value;
                                    mTitleView.setTitle(String.format(Locale.CHINA, ResourceHelper.getString(R.string.homework_icon), mCurrentSubject.title));
                                }
                            })
                            .show();
                }
            }
        });

        mClassAdapter = new BaseRecyclerAdapter<ClassListModel.ClassModel>(this, mClassList, R.layout.layout_item_send_class) {
            @Override
            public void convert(BaseRecyclerHolder holder, final ClassListModel.ClassModel item, int position, boolean isScrolling) {
                holder.setText(R.id.send_class_check, item.className);
                // Each bound row attaches a listener that edits mGroupIds directly, so checking
                // and unchecking changes the send targets with no further step.
                holder.setCheckChangeListener(R.id.send_class_check, new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            // Long.valueOf matters here: remove(Long) removes by value, while a
                            // plain long would pick remove(int index). An id already in the list
                            // is not added again, so one uncheck removes it.
                            if (!mGroupIds.contains(Long.valueOf(item.groupId))) {
                                mGroupIds.add(Long.valueOf(item.groupId));
                            }
                        } else {
                            mGroupIds.remove(Long.valueOf(item.groupId));
                        }
                    }
                });
            }
        };
        mRecyclerClass.setLayoutManager(new GridLayoutManager(this, 3));
        mRecyclerClass.setAdapter(mClassAdapter);

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-evaluates whether the send button is live.
                checkHasContent();
            }
        });
        // The SMS row is hidden, but setSmsSetting has already checked mSmsCheckBox, so sends
        // still take the SMS branch with signType and msgSendTime.
        mSMSLayout.setVisibility(View.GONE);
    }

    /**
     * Checks the SMS box and shows a label for the stored sign type: values 0 to 3 pick a fixed
     * text, for example 2 shows the student-signature text, and any other value leaves the label
     * empty. The signType read here is what the send call passes when SMS is checked.
     */
    private void setSmsSetting() {
        mSmsCheckBox.setChecked(true);
        signType = AppConfig.getInstance().getSmsSignType();
        String sign = "";
        String str = "";
        switch (signType) {
            case 0:
                str = "即时发送";
                break;
            case 1:
                str = "教师签名 即时发送";
                break;
            case 2:
                str = "学生签名 即时发送";
                break;
            case 3:
                str = "教师签名 学生签名 即时发送";
                break;
            default:
                break;

        }
        sign += str;
        mSmsBackText.setText(sign);
    }

    /**
     * Shared by the title back button and the hardware back key; only the confirm button finishes
     * the activity, while cancel just closes the dialog.
     */
    private void showQuitDialog() {
        new AlertDialog(this).builder()
                .setTitle(ResourceHelper.getString(R.string.warnning))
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
     * Every failure branch calls stopLoading; the success branch with classes leaves the indicator
     * running for loadSubData to close.
     */
    private void loadClassData() {
        showLoading(this);
        AppService.getInstance().getClassListAsync(new IAsyncCallback<ApiDataResult<ClassListModel>>() {
            @Override
            public void onError(ErrorInfo error) {
                ToastyUtil.showError("获取数据失败，请检查网络连接！");
                stopLoading();
            }

            @Override
            public void onComplete(ApiDataResult<ClassListModel> result) {
                if (result == null || result.data == null) {
                    ToastyUtil.showWarning("获取用户教师身份班级列表信息失败！");
                    stopLoading();
                    return;
                }
                if (result.resultCode != 0) {
                    ToastyUtil.showWarning("获取用户教师身份班级列表信息失败！");
                    stopLoading();
                    return;
                }
                // A null class list stops the loading indicator and returns.
                if (result.data.classList == null) {
                    stopLoading();
                    return;
                }

                mClassList.clear();
                mClassList.addAll(result.data.classList);
                mClassAdapter.notifyDataSetChanged();

                // The first class becomes the default target and the source of the subject list:
                // its id goes into mGroupIds and its name into the group label. An empty list
                // warns instead.
                if (mClassList.size() > 0) {
                    mGroupId = mClassList.get(0).groupId;
                    mGroupIds.add(mGroupId);
                    mSelectGroupTv.setText(mClassList.get(0).className);
                    loadSubData();
                } else {
                    ToastyUtil.showWarning("获取用户教师身份班级列表为空！");
                    stopLoading();
                }
            }
        });
    }

    /**
     * Whitespace-only text counts as empty, so three spaces leave the send button off.
     */
    private void checkHasContent() {
        content = mEditText.getText().toString();
        boolean hasContent = !TextUtils.isEmpty(content.trim());
        changeTitleRight(hasContent);
    }

    /**
     * Swaps the send button between a live white state with a click handler and the inert blue
     * state without one.
     */
    private void changeTitleRight(boolean hasContent) {
        if (hasContent) {
            mTitleView.changeRightButtonTextColor(getResourceColor(R.color.white1));
            mTitleView.setRightButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isClicked is cleared before sending so further taps are ignored; an empty
                    // target list shows an error first and leaves the flag set so the user can
                    // pick a class and retry.
                    if (isClicked) {
                        if (mGroupIds.size() == 0) {
                            ToastyUtil.showError("请先选择需要发送到的班级！");
                            return;
                        }
                        isClicked = false;
                        if (mCurrentSubject != null) {
                            UserConfig.getCurrentUserInstance().setLastHomework(mCurrentSubject.title);
                            UserConfig.getCurrentUserInstance().save();
                        }
                        // With SMS checked, the sign type and chosen send time go along; otherwise
                        // 0 and null are passed in their place.
                        if (mSmsCheckBox.isChecked()) {
                            tryDecodeSmallImg2(mGroupIds, 2, subType, "发作业",
                                    content, "", false, false, 0, 0, signType, msgSendTime, null);
                        } else {
                            tryDecodeSmallImg2(mGroupIds, 2, subType, "发作业",
                                    content, "", false, false, 0, 0, 0, null, null);
                        }
                    }
                }
            });
        } else {
            mTitleView.changeRightButtonTextColor(getResourceColor(R.color.blue1));
            mTitleView.setRightButtonOnClickListener(null);
        }
    }

    /**
     * Runs once mGroupId is set; every branch ends with stopLoading, closing the indicator
     * loadClassData opened.
     */
    private void loadSubData() {
        AppService.getInstance().getTopicSubjectListAsync(mGroupId, new IAsyncCallback<ApiDataResult<TopicSubjectList>>() {
            @Override
            public void onError(ErrorInfo error) {
                ToastyUtil.showError("数据错误：" + error.error.getMessage());
                stopLoading();
            }

            @Override
            public void onComplete(ApiDataResult<TopicSubjectList> result) {
                // Missing data or a non-zero result code leaves no subject: the title reads as no
                // homework and subType falls back to 0.
                if (result == null || result.data == null) {
                    mTitleView.setTitle("暂无作业");
                    subType = 0;
                    stopLoading();
                    return;
                }
                if (result.resultCode != 0) {
                    mTitleView.setTitle("暂无作业");
                    subType = 0;
                    stopLoading();
                    return;
                }
                mSubjectList = result.data;
                mSubLists.clear();
                // Prefers the subject whose title matches the one saved on the last send,
                // otherwise the first. Example: titles [A, B, C] with B saved pick B; with D saved
                // they pick A. If several titles match, the later one wins because the loop keeps
                // overwriting.
                String lastSub = UserConfig.getCurrentUserInstance().getLastHomework();
                if (mSubjectList.topicSubjects != null) {
                    for (int i = 0; i < mSubjectList.topicSubjects.size(); i++) {
                        mSubLists.add(mSubjectList.topicSubjects.get(i).title);
                        if (mSubjectList.topicSubjects.get(i).title.equals(lastSub)) {
                            mCurrentSubject = mSubjectList.topicSubjects.get(i);
                        }
                    }
                }
                if (mCurrentSubject == null && mSubjectList.topicSubjects != null) {
                    if (mSubjectList.topicSubjects.size() != 0) {
                        mCurrentSubject = mSubjectList.topicSubjects.get(0);
                    }
                }
                if (mCurrentSubject != null) {
                    mTitleView.setTitle(String.format(Locale.CHINA, ResourceHelper.getString(R.string.homework_icon),
                            mCurrentSubject.title));
                    subType = mCurrentSubject.value;
                } else {
                    mTitleView.setTitle("暂无作业");
                    subType = 0;
                }
                stopLoading();
            }
        });
    }

    @Override
    protected void sendTopicSuccess(long topicId) {
        EventBus.getDefault().post(new SendCircleEvent(1));
        EventBus.getDefault().post(new SendTopicSuccessEvent(1));
        if (!isFinishing()) stopLoading();

        long sgId = RuntimeConfig.getInstance().getLastSelectedGroup().gid;
        if (mGroupIds.contains(sgId)) {
            setResult(RESULT_OK);
        }
        finish();
    }

    /**
     * The SMS settings screen only opens while the SMS box is checked, and it receives the current
     * send time under sms_time with request code 101.
     */
    @OnClick({R.id.send_homework_sms, R.id.send_topic_pics, R.id.send_topic_photo, R.id.send_topic_video, R.id.send_topic_voice})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_homework_sms:
                if (mSmsCheckBox.isChecked()) {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("sms_time", msgSendTime);
                    IntentUtil.newIntentForResult(this, SmsSettingActivity.class, 101, params);
                } else {
                    ToastyUtil.showWarning("若要使用短信发送，请选中短信设置!");
                }
                break;
            case R.id.send_topic_photo:
                takePicture(this);
                break;
            case R.id.send_topic_pics:
                photoClick(this);
                break;
            case R.id.send_topic_video:
                videoClick();
                break;
            case R.id.send_topic_voice:
                voiceClick(1, false);
                break;
            default:
                break;
        }
    }

    @Override
    protected void startRecordVoice() {
        // Reuses the voice path with the same first argument as the voice button, but true as the
        // second.
        voiceClick(1, true);
    }

    // 处理短信设置和班级选择的返回结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SMS settings reply is recognised by result code 101: its sms extra becomes the label
        // before getDataFromSms reads the rest. The picker reply replaces mGroupIds with the
        // returned list, which the class checkbox listeners then edit.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 101 && data != null) {
            String sign = data.getExtras().getString("sms");
            mSmsBackText.setText(sign);
            getDataFromSms(data);
        }
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_SELECT_GROUP) {
            mGroupIds = (List<Long>) data.getSerializableExtra("select_group_ids");
            String names = data.getStringExtra("select_group_name");
            mSelectGroupTv.setText(names);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here, so leaving by that key always goes through the quit
        // dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showQuitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @OnClick(R.id.send_homework_class)
    public void onSelectGroupClick() {
        // Hands over the current targets so the picker can show them; the cast relies on mGroupIds
        // being a Serializable list, such as the ArrayList made in init.
        Intent intent = new Intent(this, SelectGroupListActivity.class);
        intent.putExtra("select_group_ids", (Serializable) mGroupIds);
        intent.putExtra("select_need_school", false);
        startActivityForResult(intent, REQUEST_CODE_SELECT_GROUP);
    }


}
