/*
 * Provides the screen for composing and publishing a notice to one or more class groups. On
 * startup it loads the teacher's class list, preselects the first class, and shows each class as a
 * checkbox in a three-column grid. The publish button stays inactive until the text box has
 * non-blank content. Publishing passes mGroupIds, the text and mChildIds to tryDecodeSmallImg2.
 * mGroupIds can be edited by the checkboxes or replaced by a group picker, and mChildIds can be
 * replaced by NoticeEvent posts. On success it posts two EventBus events and finishes, and the
 * back key and back button both ask for confirmation before leaving.
 */
package com.welnoto.ischool.activity;

import android.app.Activity;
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
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.event.SendCircleEvent;
import com.welnoto.ischool.event.SendTopicSuccessEvent;
import com.welnoto.ischool.model.ClassListModel;
import com.welnoto.ischool.model.NoticeEvent;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SendNoticeActivity extends SendVoiceBaseActivity {
    @BindView(R.id.send_notice_title)
    TitleView mTitleView;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.send_notice_person)
    RelativeLayout mItemSelectPerson;
    @BindView(R.id.send_notice_sms_check)
    CheckBox mSmsCheckBox;
    @BindView(R.id.send_notice_sms_back)
    TextView mSmsBackText;
    @BindView(R.id.send_notify_class)
    RelativeLayout mClassLayout;
    @BindView(R.id.send_notify_recycler_class)
    RecyclerView mRecyclerClass;
    @BindView(R.id.send_notice_person_back)
    TextView mPersonBackText;
    @BindView(R.id.send_notice_photos)
    BGASortableNinePhotoLayout mPhotoLayout;
    @BindView(R.id.send_notice_sms)
    RelativeLayout mSMSLayout;
    @BindView(R.id.select_group)
    TextView mSelectGroupTv;
    /**
     * Request codes handed to startActivityForResult and matched again in onActivityResult; each
     * selects which branch reads the returned Intent.
     */
    public static final int REQUEST_SELECT = 111;
    public static final int REQUEST_CODE_SELECT_GROUP = 100;
    private BaseRecyclerAdapter<ClassListModel.ClassModel> mClassAdapter;
    /**
     * Backing list shared with mClassAdapter: it is cleared and refilled in place on load, so the
     * adapter sees the new rows after notifyDataSetChanged.
     */
    private List<ClassListModel.ClassModel> mClassList;
    public static final int REQUEST_SMS = 112;
    /**
     * Map from Long keys to Long lists that is sent with every publish; it starts empty in
     * beforeInit and is replaced wholesale by each non-null NoticeEvent payload.
     */
    private HashMap<Long, List<Long>> mChildIds;
    /**
     * Stays null until loadClassData gets a non-empty class list; the person picker row refuses to
     * open while it is null.
     */
    private ClassListModel mClassModels;
    /**
     * Target group ids for the notice. They are seeded with the first class, added to or removed
     * by the grid checkboxes, and replaced by the list from the group picker; publishing is
     * refused while it is empty.
     */
    private List<Long> mGroupIds;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_send_notice;
    }

    @Override
    protected void beforeInit() {
        super.beforeInit();
        // Created here rather than in init so that mChildIds is already non-null if a publish
        // happens before any NoticeEvent arrives.
        mChildIds = new HashMap<>();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mClassList = new ArrayList<>();
        initData(mPhotoLayout, this);
        mGroupIds = new ArrayList<>();
        loadClassData();
        mTitleView.setTitle("发通知");
        mTitleView.setLeftButtonText(getResourceString(R.string.icon_back));
        mTitleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showQuitDialog();
            }
        });
        mTitleView.setRightButtonText("发布");
        mTitleView.changeRightButtonTextColor(getResourceColor(R.color.blue1));
        // With a null listener the publish button does nothing until checkHasContent enables it.
        mTitleView.setRightButtonOnClickListener(null);
        mSMSLayout.setVisibility(View.GONE);
        mClassLayout.setVisibility(View.VISIBLE);
        mClassAdapter = new BaseRecyclerAdapter<ClassListModel.ClassModel>(this, mClassList, R.layout.layout_item_send_class) {
            @Override
            public void convert(BaseRecyclerHolder holder, final ClassListModel.ClassModel item, int position, boolean isScrolling) {
                holder.setText(R.id.send_class_check, item.className);
                holder.setCheckChangeListener(R.id.send_class_check, new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                        if (isCheck) {
                            // mGroupIds is a List<Long>, so the long groupId is boxed and
                            // remove(Object) is chosen rather than remove(int index). An id already
                            // in the list, such as the preselected first class, is not added again.
                            if (!mGroupIds.contains(item.groupId)) {
                                mGroupIds.add(item.groupId);
                            }
                        } else {
                            mGroupIds.remove(item.groupId);
                        }
                    }
                });
            }
        };
        // Three checkboxes per row, one per class from mClassList.
        mRecyclerClass.setLayoutManager(new GridLayoutManager(this, 3));
        mRecyclerClass.setAdapter(mClassAdapter);
        // Every edit re-runs checkHasContent, so the publish button is enabled or disabled as the
        // text changes.
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                checkHasContent();
            }
        });
        // This leaves mSmsCheckBox checked, so although the row is hidden just below, publishing
        // takes the branch that passes signType and msgSendTime.
        setSmsSetting();
        mSMSLayout.setVisibility(View.GONE);
    }


    /**
     * Checks the SMS box and builds its summary label from the stored sign type. Value 0 is send
     * immediately only, 1 adds a teacher signature, 2 adds a student signature, and 3 adds both,
     * so signType 3 gives "教师签名 学生签名 即时发送". Any other value leaves the label empty.
     */
    private void setSmsSetting() {
        mSmsCheckBox.setChecked(true);
        signType = AppConfig.getInstance().getSmsSignType();
        String result = "";
        switch (signType) {
            case 0:
                result = "即时发送";
                break;
            case 1:
                result = "教师签名 即时发送";
                break;
            case 2:
                result = "学生签名 即时发送";
                break;
            case 3:
                result = "教师签名 学生签名 即时发送";
                break;
            default:
                break;
        }
        mSmsBackText.setText(result);
    }


    /**
     * Shared by the title back button and the hardware back key. Only the confirm button finishes
     * the activity, and the cancel listener is empty, so cancelling just closes the dialog.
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
     * Shows a loading indicator and stops it on every path: network error, a null body or non-zero
     * resultCode, an empty class list, or success. Only success fills mClassList and mClassModels
     * and adds the first class's groupId to mGroupIds.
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
            public void onComplete(ApiDataResult<ClassListModel> data) {
                if (data == null || data.data == null || data.resultCode != 0) {
                    ToastyUtil.showWarning("获取用户教师身份班级列表信息失败！");
                } else {
                    if (data.data.classList == null || data.data.classList.size() == 0) {
                        ToastyUtil.showError("获取用户教师身份信息列表为空！");
                    } else {
                        mClassModels = data.data;
                        mClassList.clear();
                        mClassList.addAll(data.data.classList);
                        // the first class is preselected as target
                        mGroupIds.add(mClassList.get(0).groupId);
                        // The group label shows the first class's name to match the preselected
                        // id.
                        mSelectGroupTv.setText(mClassList.get(0).className);
                        mClassAdapter.notifyDataSetChanged();
                    }
                }
                stopLoading();
            }
        });
    }


    /**
     * Stores the text in content, which is later sent on publish. Trimming means text made only of
     * spaces or newlines keeps the button disabled.
     */
    private void checkHasContent() {
        content = mEditText.getText().toString();
        changeTitleRight(!TextUtils.isEmpty(content.trim()));
    }

    /**
     * Switches the publish button between active (white text, click handler) and inactive (blue
     * text, no handler).
     */
    private void changeTitleRight(boolean isEnable) {
        if (isEnable) {
            mTitleView.changeRightButtonTextColor(getResourceColor(R.color.white1));
            mTitleView.setRightButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This check runs before isClicked is touched, so a refused tap does not use
                    // up the one-shot flag.
                    if (mGroupIds.size() == 0) {
                        ToastyUtil.showError("获取教师身份列表信息为空，无法发送通知！");
                        return;
                    }
                    if (isClicked) {
                        // Clearing the flag makes further taps do nothing while it stays false, so
                        // one tap starts one send.
                        isClicked = false;
                        if (mSmsCheckBox.isChecked()) {
                            tryDecodeSmallImg2(mGroupIds, 1, 0, "发通知", content, "", false, false, 0, 0, signType, msgSendTime, mChildIds);
                        } else {
                            // Without SMS, the sign type is sent as 0 and the send time as null.
                            tryDecodeSmallImg2(mGroupIds, 1, 0, "发通知", content, "", false, false, 0, 0, 0, null, mChildIds);
                        }
                    }
                }
            });
        } else {
            mTitleView.changeRightButtonTextColor(getResourceColor(R.color.blue1));
            mTitleView.setRightButtonOnClickListener(null);
        }
    }

    @Override
    protected void sendTopicSuccess(long callbackGid) {
        EventBus.getDefault().post(new SendCircleEvent(2));
        EventBus.getDefault().post(new SendTopicSuccessEvent(2));
        // The loading indicator is only stopped while the activity is not already finishing.
        if (!isFinishing()) {
            stopLoading();
        }
        long gid = RuntimeConfig.getInstance().getLastSelectedGroup().gid;
        if (mGroupIds.contains(gid)) {
            setResult(Activity.RESULT_OK);
        }
        finish();
    }

    /**
     * Routes clicks for the media buttons, the SMS row and the person row. The bindings class
     * wires each of these views to this single method.
     */
    @OnClick({R.id.send_topic_pics, R.id.send_topic_photo, R.id.send_notice_sms, R.id.send_notice_person, R.id.send_topic_video,R.id.send_topic_voice})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.send_topic_pics:
                photoClick(this);
                break;
            case R.id.send_topic_video:
                videoClick();
                break;
            case R.id.send_topic_photo:
                takePicture(this);
                break;
            case R.id.send_notice_sms:
                HashMap<String, Object> map = new HashMap<>();
                // The current send time is passed under "sms_time" so the settings screen opens
                // with it.
                map.put("sms_time", msgSendTime);
                IntentUtil.newIntentForResult(this, SmsSettingActivity.class, REQUEST_SMS, map);
                break;
            case R.id.send_notice_person:
                // Opening the person picker needs the loaded class list, which is passed whole as
                // the "classlist" serializable extra.
                if (mClassModels == null) {
                    ToastyUtil.showError("没有班级数据，无法选择通知人员！");
                    return;
                }
                Intent intent = new Intent(this, SelectNoticePersonActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("classlist", mClassModels);
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_SELECT);
                break;
            case R.id.send_topic_voice:
                voiceClick(2,false);
                break;
            default:
                break;
        }
    }

    @Override
    protected void startRecordVoice() {
        // Same call as the voice button, but with the second argument true.
        voiceClick(2,true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_SELECT:
                if (resultCode != Activity.RESULT_OK || data == null) {
                    return;
                }
                String str = data.getExtras().getString("person");
                mPersonBackText.setText(str);
                break;
            case REQUEST_SMS:
                // The SMS screen's result counts only when resultCode is 101, not
                // Activity.RESULT_OK.
                if (resultCode != 101 || data == null) {
                    return;
                }
                String str2 = data.getExtras().getString("sms");
                mSmsBackText.setText(str2);
                // The summary text is shown first, then getDataFromSms reads the rest of the
                // returned Intent.
                getDataFromSms(data);
                break;
            case REQUEST_CODE_SELECT_GROUP:
                if (resultCode == Activity.RESULT_OK) {
                    // The list from the picker replaces mGroupIds. Later checkbox changes add to
                    // and remove from this new list, not the original one.
                    mGroupIds = (List<Long>) data.getSerializableExtra("select_group_ids");
                    String name = data.getStringExtra("select_group_name");
                    mSelectGroupTv.setText(name);
                }
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart can run many times in one lifetime, and EventBus throws if the same subscriber
        // registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NoticeEvent event) {
        if (event != null && event.getData() != null) {
            mChildIds = event.getData();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                showQuitDialog();
                // Returning true consumes the back key, so the activity only closes through the
                // confirm button in the dialog.
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the annotated fields and click methods on this activity, including
        // onSelectGroupClick for the class row.
        ButterKnife.bind(this);
    }

    @OnClick(R.id.send_notify_class)
    public void onSelectGroupClick() {
        Intent intent = new Intent(this, SelectGroupListActivity.class);
        intent.putExtra("select_group_ids", (Serializable) mGroupIds);
        intent.putExtra("select_need_school", false);
        startActivityForResult(intent, REQUEST_CODE_SELECT_GROUP);
    }
}
