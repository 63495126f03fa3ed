/*
 * Screen for writing a class-circle post with text, images, video or voice and sending it to one
 * or more class groups. init reads the launch extras and loads the group list from the local user
 * database, falling back to the network. It also adds a text watcher that keeps a picked tag as a
 * coloured prefix of the text, decides whether recording is allowed, and turns the publish button
 * on only while text beyond the tag remains. A tag arrives from ActTagActivity through
 * onActivityResult, which sets toolChange and mActivityID. Groups are chosen by the in-page
 * checkboxes or by SelectGroupListActivity, and both edit mGroupIds. Publishing passes mGroupIds,
 * the tag-free text and mActivityID to tryDecodeSmallImg2, and sendTopicSuccess then posts events,
 * sets the result and finishes.
 */
package com.welnoto.ischool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.config.UserConfig;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.event.SendCircleEvent;
import com.welnoto.ischool.event.SendTopicSuccessEvent;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.mvp.module.voice_homework.SendVoiceBaseActivity;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.KeyboardUtils;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.AlertDialog;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.TitleView;
import com.welnoto.ischool.view.photolayout.BGASortableNinePhotoLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SendCircleActivity extends SendVoiceBaseActivity {

    private static final String TAG = "SendCircleActivity";
    public static final String EXTRA_SHOW_IMG = "extra_show_img";
    public static final String EXTRA_ACTIVITY_ID = "extra_activity_id";
    public static final String EXTRA_ACTIVITY_CONTENT = "extra_activity_content";
    public static final String EXTRA_TOPIC_ID = "extra_topic_id";
    public static final int REQUEST_CODE_SELECT_GROUP = 0x64;//100
    /**
     * Request code for the tag picker in ActTagActivity; onActivityResult matches on it, as it
     * does on REQUEST_CODE_SELECT_GROUP for the group picker.
     */
    public static final int EXTRA_CODE_ACTIVITYS_REQUEST = 0xCD;

    @BindView(R.id.send_topic_title)
    TitleView mTitleView;

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    @BindView(R.id.send_circle_photos)
    BGASortableNinePhotoLayout mPhotoLayout; // send_circle_photos

    @BindView(R.id.send_topic_tag)
    IconTextView mIconTag; // send_topic_tag

    @BindView(R.id.send_topic_recycler_class)
    RecyclerView mRecyclerClass;

    @BindView(R.id.select_group)
    TextView mSelectGroupTv;
    private long nowToolId;
    private List<Group> mClassList;
    /**
     * Tag text currently written at the start of the edit text; setTools2EditText replaces it in
     * place when a different tag is picked, and afterTextChanged sets it to null whenever
     * recording becomes allowed again.
     */
    private String nowToolName;
    private String toolChangeBefore;

    private BaseRecyclerAdapter<Group> mClassAdapter;
    /**
     * Tag text last returned by the tag picker; hasToolsString and getNoToolsContent test and cut
     * the text against it, so while it is null no tag is ever detected.
     */
    private String toolChange;
    private Editable mEditable;
    /**
     * Ids of the target groups. The list starts with the last selected group, the checkboxes edit
     * it, the group picker result replaces it as a whole, and publishing is refused while it is
     * empty.
     */
    private List<Long> mGroupIds;
    private long mGroupId;
    private String mActivityName;
    /**
     * Activity the post is linked to, 0 for none; it is passed to tryDecodeSmallImg2 and reset to
     * 0 when the tag is erased from the text.
     */
    private long mActivityID = 0l;
    /**
     * True when the screen was launched with both an activity id and a name; the tag button is
     * then locked, recording stays off, and sendTopicSuccess returns the topic id as the result.
     */
    private boolean isFromIschool = false;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_send_topic;
    }

    /**
     * Both a non-zero id and a non-empty name are needed to enter activity mode. For example, id 5
     * with an empty name keeps isFromIschool false, yet mActivityID stays 5 and is still sent with
     * the post.
     */
    private void praiseIntent() {
        Intent intent = getIntent();
        mActivityID = intent.getLongExtra(EXTRA_ACTIVITY_ID, 0l);
        mActivityName = intent.getStringExtra(EXTRA_ACTIVITY_CONTENT);
        //是否必须带图片
        isShowImage = intent.getBooleanExtra("extra_show_img", false);
        if (mActivityID != 0l && !TextUtils.isEmpty(mActivityName)) {
            isFromIschool = true;
            mIconTag.setClickable(false);
            mIconTag.setTextColor(getResourceColor(R.color.gray3));
            mEditText.setHint(mActivityName);
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Runs before the watcher is added, so isFromIschool is already set when afterTextChanged
        // first decides whether recording is allowed.
        praiseIntent();

        mClassList = new ArrayList<>();

        initData(mPhotoLayout, this);

        mEditable = mEditText.getEditableText();
        // The preselected target is the last selected group: its id comes from UserConfig and the
        // name shown in mSelectGroupTv comes from RuntimeConfig.
        mGroupId = UserConfig.getCurrentUserInstance().getLastSelectedGroupId();

        mGroupIds = new ArrayList<>();
        mGroupIds.add(mGroupId);
        mSelectGroupTv.setText(RuntimeConfig.getInstance().getLastSelectedGroup().nickName);


        mTitleView.setTitle("发班圈");
        mTitleView.setLeftButtonText(getResourceString(R.string.icon_back));
        mTitleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQuitDialog();
            }
        });
        mTitleView.setRightButtonText("发布");
        mTitleView.changeRightButtonTextColor(getResourceColor(R.color.blue1));
        // The publish button starts inert; changeTitleRight attaches a listener only once there is
        // content.
        mTitleView.setRightButtonOnClickListener(null);

        // Each group row is a checkbox labelled with the group's nickname, and toggling it adds or
        // removes that group's id in mGroupIds.
        mClassAdapter = new BaseRecyclerAdapter<Group>(this, mClassList, R.layout.layout_item_send_class) {
            @Override
            public void convert(BaseRecyclerHolder holder, final Group item, int position, boolean isScrolling) {
                holder.setText(R.id.send_class_check, item.nickName);
                holder.setCheckChangeListener(R.id.send_class_check, new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            // An id already in the list is not added again, so remove(Object)
                            // on uncheck drops it fully.
                            if (!mGroupIds.contains(item.gid)) {
                                mGroupIds.add(item.gid);
                            }
                        } else {
                            mGroupIds.remove(item.gid);
                        }
                    }
                });
            }
        };
        mRecyclerClass.setLayoutManager(new GridLayoutManager(this, 3));
        mRecyclerClass.setAdapter(mClassAdapter);
        // The adapter is attached first, so the notifyDataSetChanged call made when the
        // asynchronous load finishes redraws the grid.
        loadClassData();

        // The edit text's view tag holds a Boolean that means the tag prefix is currently
        // coloured. Every reader casts it to boolean, so it must be set before any text change
        // fires the watcher.
        mEditText.setTag(false);
        mEditText.addTextChangedListener(new TextWatcher() {
            // Whether the text started with the tag before this edit, so afterTextChanged can
            // detect the edit that erased it.
            private boolean hasToolBefore = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                hasToolBefore = hasToolsString();
                checkHasContent();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean hasTools = hasToolsString();
                // 先检查设置话题标签的操作
                if (hasToolBefore && !hasTools) {
                    checkToolHasGone();
                } else {
                    editInputTools(hasTools);
                }
                // 没有话题标签、不是从活动进入且还没有录音时才可以录音
                if (!hasTools && !isFromIschool && mAudioFile == null) {
                    nowToolName = null;
                    couldRecording(true);
                } else {
                    couldRecording(false);
                }

                checkHasContent(); // 是操作完成后检测的
            }
        });

    }


    /**
     * Only the confirm button finishes, so cancelling keeps the draft. Both the title back button
     * and the hardware back key open this dialog.
     */
    private void showQuitDialog() {
        new AlertDialog(SendCircleActivity.this).builder().
                setTitle(ResourceHelper.getString(R.string.warnning)).
                setMsg(ResourceHelper.getString(R.string.quit_edit_warnning)).
                setPositiveButton("确认退出", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).
                setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).
                show();
    }


    @Override
    protected void editInputTools(boolean hasTool) {
        // Colours the tag only when the text starts with toolChange while the flag is still false,
        // for example after the user types the tag text back in front of the rest.
        String text = mEditText.getText().toString();
        boolean startWithTool = toolChange != null && text.startsWith(toolChange);
        boolean hasToolSetted = (boolean) mEditText.getTag();

        if (hasTool && !hasToolSetted && startWithTool) {
            nowToolName = toolChange;
            setTools2EditTextByInput(nowToolName);
        }

    }


    /**
     * Colours the first str.length() characters yellow, sets the flag, and makes sure two tabs
     * separate the tag from the rest. For tag "abc" and text "abchi", indexOf returns -1, so the
     * tabs go in at index 3, giving "abc\t\thi". The insert fires the watcher again, but the flag
     * set just before makes editInputTools skip, so the call does not repeat.
     */
    private void setTools2EditTextByInput(String str) {
        Editable editable = mEditText.getEditableText();
        int color = getResourceColor(R.color.yellow);

        editable.setSpan(new ForegroundColorSpan(color), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mEditText.setTag(true);

        String text = mEditText.getText().toString();
        int i = text.indexOf("\t\t");
        if (i == -1 || i > str.length()){
            editable.insert(str.length(), "\t\t");
        }
    }

    /**
     * Runs after an edit erased the tag prefix. It recolours the whole text blue if the tag had
     * been coloured, clears the flag, and unlinks the activity. toolChange is kept, so typing the
     * tag text again colours it again, but mActivityID stays 0.
     */
    private void checkToolHasGone() {
        boolean hasToolSet = (boolean) mEditText.getTag();
        Editable editable = mEditText.getEditableText();
        if (hasToolSet) {
            editable.setSpan(new ForegroundColorSpan(getResourceColor(R.color.blue)), 0, mEditText.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mEditText.setTag(false);
        }
        mActivityID = 0l;
        mActivityName = null;

    }

    /**
     * Publishing is allowed only when text other than the tag and surrounding whitespace remains,
     * so text holding just the tag and its tabs counts as empty.
     */
    private void checkHasContent() {
        int length = getNoToolsContent().length();
        changeTitleRight(length != 0);
    }

    /**
     * Returns the text that is sent. For tag "abc" and text "abc\t\thi ", it cuts the prefix and
     * trims, giving "hi".
     */
    private String getNoToolsContent() {
        String text = mEditText.getText().toString();
        if (hasToolsString() && toolChange != null) {
            // The tag is a literal prefix of the text here, so it is cut off by length.
            text = text.substring(toolChange.length());
        }
        return text.trim();
    }

    /**
     * Attaches or detaches the publish listener on every call; the null listener is what makes the
     * button inert when there is no content.
     */
    private void changeTitleRight(boolean hasContent) {
        if (hasContent) {
            mTitleView.changeRightButtonTextColor(getResourceColor(R.color.white1));
            mTitleView.setRightButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isClicked, from the base class, blocks a second send. It stays set when no
                    // group is chosen, is cleared before the image check, and is restored only
                    // when that check refuses.
                    if (isClicked) {
                        if (mGroupIds.size() == 0) {
                            ToastyUtil.showError("请先选择需要发送到的班级！");
                            return;
                        }
                        isClicked = false;
                        if (isShowImage && selImageList.size() == 0) {
                            ToastyUtil.showWarning("本活动必需有图片，没有图片将不能显示在活动中!");
                            isClicked = true;
                            return;
                        }

                        // Sends to mGroupIds with the tag-free text and the linked activity id;
                        // sendTopicSuccess runs once the post succeeds.
                        tryDecodeSmallImg2(mGroupIds, 4, 0, "发圈子", getNoToolsContent(), "", false, false, mActivityID, 0, 0, null, null);
                    }
                }
            });
        } else {
            mTitleView.changeRightButtonTextColor(getResourceColor(R.color.blue1));
            mTitleView.setRightButtonOnClickListener(null);
        }
    }

    /**
     * Dispatches the media bar: the tag picker for a result, the camera, video, voice and picture
     * picking, all handled through base-class methods apart from the tag picker.
     */
    @OnClick({
            R.id.send_topic_pics,
            R.id.send_topic_photo,
            R.id.send_topic_tag,
            R.id.send_topic_video,
            R.id.send_topic_voice
    })
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.send_topic_tag:
                IntentUtil.newIntentForResult(this, ActTagActivity.class, EXTRA_CODE_ACTIVITYS_REQUEST);
                break;
            case R.id.send_topic_photo:
                takePicture(this);
                break;
            case R.id.send_topic_video:
                videoClick();
                break;
            case R.id.send_topic_voice:
                voiceClick(0, false);
                break;
            case R.id.send_topic_pics:
                photoClick(this);
                break;

        }
    }


    @Override
    protected void startRecordVoice() {
        // Recording started by the base class calls voiceClick with true, while the voice button
        // in onClick passes false.
        voiceClick(0, true);
    }

    /**
     * Tries the local user database first and falls back to getGroupListAsync when there is no
     * database service or it reports an error. Whichever path completes stops the loading
     * indicator, and a null or empty list leaves mClassList unchanged.
     */
    private void loadClassData() {
        showLoading(this);
        UserDbService userDbService = UserDbService.getCurrentUserInstance();
        if (userDbService != null) {
            userDbService.getGroupListAsync(new IAsyncCallback<List<Group>>() {
                @Override
                public void onError(IAsyncCallback.ErrorInfo errorInfo) {
                    getGroupListAsync();  // 当没有取到本地用户数据的时候直接网络获取
                }

                @Override
                public void onComplete(List<Group> group) {
                    stopLoading();
                    if (group != null && group.size() != 0) {
                        mClassList.clear();
                        mClassList.addAll(group);
                        mClassAdapter.notifyDataSetChanged();
                    }
                }
            });
        } else {
            getGroupListAsync();
        }
    }


    /**
     * Network fetch of the groups; it replaces mClassList only on a non-empty result and stops the
     * loading indicator on both success and error.
     */
    public void getGroupListAsync() {
        AppService.getInstance().getGroupListAsync(new AsyncCallbackWrapper<ApiDataResult<List<Group>>>() {
            @Override
            public void onComplete(ApiDataResult<List<Group>> listApiDataResult) {
                super.onComplete(listApiDataResult);
                stopLoading();
                if (listApiDataResult != null && listApiDataResult.data != null && listApiDataResult.data.size() != 0) {
                    mClassList.clear();
                    mClassList.addAll(listApiDataResult.data);
                    mClassAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(IAsyncCallback.ErrorInfo error) {
                stopLoading();
            }
        });
    }


    @Override
    protected boolean hasToolsString() {
        String text = mEditText.getText().toString();
        return toolChange != null && text.contains(toolChange) && text.startsWith(toolChange);
    }

    /**
     * 处理从话题标签中获得的值
     */
    private void setTools2EditText(String str) {
        if (nowToolName != null && !str.equals(nowToolName)) { // 上次用的不一样，这次需要重新设置
            mEditText.setTag(false);
        }
        boolean hasToolSet = (boolean) mEditText.getTag(); // 是否设置过标签
        boolean containsTool = hasToolsString();

        // Writes the tag when it is not yet coloured or not at the start. For example, switching
        // from "ab" to "xyz" in "ab\t\thi" gives "xyz\t\thi", and the watcher then colours the new
        // prefix. Picking the same tag again while it is present and coloured changes nothing.
        if (!hasToolSet|| !containsTool) {
            Editable editable = mEditText.getEditableText();
            if (nowToolName != null && editable.toString().startsWith(nowToolName)) {
                // Replaces the old tag in place, only while the text still starts with the old
                // tag; otherwise the new tag is inserted at the start.
                editable.replace(0, nowToolName.length(), str); // 之前已经设置过话题标签，这次换了一个新的标签
            } else {
                editable.insert(0, str);
            }
            nowToolName = str;

        }
        toolChangeBefore = toolChange;
    }

    /**
     * Handles both pickers. The tag result carries the name under "n" and the id under "i".
     * toolChange must be set before setTools2EditText runs, because hasToolsString inside it tests
     * against the new tag.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EXTRA_CODE_ACTIVITYS_REQUEST && data != null && data.getExtras() != null && resultCode == RESULT_OK) {
            mActivityID = 0l;
            mActivityName = null;
            KeyboardUtils.showSoftInput(mEditText);
            mActivityName = data.getStringExtra("n");
            mActivityID = data.getLongExtra("i", 0l);
            toolChange = mActivityName; // 标签替换
            setTools2EditText(mActivityName);

        }
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_SELECT_GROUP) {
            // Replaces the whole id list with the picker's choice, and later checkbox toggles then
            // edit this new list.
            mGroupIds = (List<Long>) data.getSerializableExtra("select_group_ids");
            String name = data.getStringExtra("select_group_name");
            mSelectGroupTv.setText(name);
        }
    }

    @Override
    protected void videoShowCheck() {
        super.videoShowCheck();
        if (mVideoView.getVisibility() != View.VISIBLE) {
            mIconTag.setTextColor(getResourceColor(R.color.send_topic_black));
            mIconTag.setClickable(true);
        } else {
            mIconTag.setTextColor(getResourceColor(R.color.gray3));
            mIconTag.setClickable(false);
        }
    }

    /**
     * 发帖完成回调
     */
    @Override
    protected void sendTopicSuccess(long tId) {
        // SendCircleEvent is posted in every case, while SendTopicSuccessEvent is posted only
        // outside activity mode.
        EventBus.getDefault().post(new SendCircleEvent(0));
        if (!isFinishing()) {
            stopLoading();
        }
        if (isFromIschool) { // 从活动进入时把话题 id 作为结果返回
            Intent resultIntent = new Intent();
            resultIntent.putExtra(EXTRA_TOPIC_ID, tId);
            setResult(RESULT_OK, resultIntent);
        } else {
            EventBus.getDefault().post(new SendTopicSuccessEvent(0));
        }

        // In normal mode the plain OK result is set only when the last selected group was among
        // the targets; for example, targets [3, 7] with last group 7 set it.
        Group lastSelectedGroup = RuntimeConfig.getInstance().getLastSelectedGroup();
        long gid = lastSelectedGroup.gid;

        // 不覆盖已带话题 id 的结果
        if (!isFromIschool && mGroupIds.contains(gid)) {
            setResult(RESULT_OK);
        }

        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showQuitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    @OnClick(R.id.send_topic_class)
    public void onSelectGroupClick() {
        Intent intent = new Intent(SendCircleActivity.this, SelectGroupListActivity.class);
        intent.putExtra("select_group_ids", (Serializable) mGroupIds);
        intent.putExtra("select_need_school", true);
        startActivityForResult(intent, REQUEST_CODE_SELECT_GROUP);
    }
}
