/*
 * Screen for composing a class circle post from text, photos or video and an optional activity tag
 * picked in ActTagActivity. The tag name is written as a prefix at the start of the text, colored
 * yellow and followed by two tabs. A TextWatcher compares the text before and after each edit to
 * notice when that prefix is deleted, which drops the color and the activity id. Publish is
 * enabled only while text remains after the prefix is removed and the rest is trimmed. Publishing
 * either uploads compressed images and creates the topic in uploadFileSuccess, or creates it
 * directly; sendTopicSuccess then posts an event and closes.
 */
package com.welnoto.ischool.mvp.module.sendTopic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActTagActivity;
import com.welnoto.ischool.api.UploadAttachResult;
import com.welnoto.ischool.config.UserConfig;
import com.welnoto.ischool.event.SendCircleEvent;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.KeyboardUtils;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.TitleView;
import com.welnoto.ischool.view.photolayout.BGASortableNinePhotoLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class NewSendCircleActivity extends NewSendTopicBaseActivity {

    private static final String TAG = "SendCircleActivity";

    @BindView(R.id.send_topic_title)
    TitleView mTitleView;

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    @BindView(R.id.send_circle_photos)
    BGASortableNinePhotoLayout mPhotoLayout;

    @BindView(R.id.send_topic_tag)
    IconTextView mIconTag;

    /**
     * Intent extras read in praiseIntent; a nonzero id together with non-empty content fixes the
     * activity for this post.
     */
    public static final String EXTRA_ACTIVITY_ID = "extra_activity_id";
    public static final String EXTRA_ACTIVITY_CONTENT = "extra_activity_content";
    public static final String EXTRA_SHOW_IMG = "extra_show_img";

    /**
     * Request code for opening ActTagActivity, checked again in onActivityResult.
     */
    public static final int EXTRA_CODE_ACTIVITYS_REQUEST = 205;
    public static final String EXTRA_TOPIC_ID = "extra_topic_id";
    private long mActivityID = 0;
    /**
     * True when opened with an activity; it keeps the tag control locked, makes afterTextChanged
     * pass false to couldRecording and makes sendTopicSuccess return a result.
     */
    private boolean isFromIschool = false;
    private long groupId;
    /**
     * Target group list for the post, holding only the group last selected by the current user.
     */
    private List<Long> mLongList;
    private Editable mEditable;
    private String mActivityName;
    private String nowToolName; //现在的那个工具Name  --> 文案
    private long nowToolId; //现在的那个工具id
    /**
     * Name picked most recently in the tag picker; hasToolsString and getNoToolsContent compare
     * the text against it, and it stays null until a pick.
     */
    private String toolChange;  //现在EditText的那个工具，没有值为null
    private String toolChangeBefore;//之前的那个工具

    /**
     * With both an activity id and a name, it locks and greys the tag control and shows the name
     * only as a hint, not as a text prefix.
     */
    private void praiseIntent() {
        Intent lastIntent = getIntent();
        mActivityID = lastIntent.getLongExtra(EXTRA_ACTIVITY_ID, 0);
        mActivityName = lastIntent.getStringExtra(EXTRA_ACTIVITY_CONTENT);
        isShowImage = lastIntent.getBooleanExtra(EXTRA_SHOW_IMG, false);
        if (mActivityID != 0 && !TextUtils.isEmpty(mActivityName)) {
            isFromIschool = true;
            mIconTag.setClickable(false);
            mIconTag.setTextColor(getResourceColor(R.color.gray3));
            mEditText.setHint(mActivityName);
        }
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_send_topic;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        praiseIntent();
        initData(mPhotoLayout, this);
        mEditable = mEditText.getEditableText();
        groupId = UserConfig.getCurrentUserInstance().getLastSelectedGroupId();
        mLongList = new ArrayList<>();
        mLongList.add(groupId);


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
        // Publish starts disabled; checkHasContent enables it once text other than the tag prefix
        // is typed.
        mTitleView.setRightButtonOnClickListener(null);
        // The edit text's tag stores a Boolean telling whether the prefix is styled; it is set
        // before the watcher is added because every read unboxes it.
        mEditText.setTag(false);
        mEditText.addTextChangedListener(new TextWatcher() {
            private boolean hasToolBefore = false;


            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Recorded before the edit so afterTextChanged can tell whether this edit removed
                // the prefix.
                hasToolBefore = hasToolsString();//移除前
                checkHasContent();
            }


            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                //已经把标签干掉了，那么就删除所有绑定的，
                boolean nowhasTool = hasToolsString();  //移除后
                // Prefix present before but gone after means the user deleted into it, so styling
                // and activity id are dropped; otherwise the prefix may still need styling.
                if (hasToolBefore && !nowhasTool) {
                    checkToolHasGone();
                } else {
                    editInputTools(nowhasTool);
                }
                // Without a prefix and without a launching activity, the tag name is forgotten and
                // couldRecording gets true; in all other cases it gets false.
                if (!nowhasTool && !isFromIschool) {
                    nowToolName = null;
                    couldRecording(true);
                } else {
                    couldRecording(false);
                }

                checkHasContent();
            }
        });
    }


    /**
     * 根据 是否有用户工具  这个字符串 去判断用户是否编辑过此部分
     * 来判断是否需要改变标签颜色
     * @param hasTool       用户有没有工具名字
     */
    @Override
    protected void editInputTools(boolean hasTool) {
        String editString = mEditText.getText().toString();
        // A text starting with toolChange while the edit-text tag is still false means a freshly
        // written prefix that has not yet been colored.
        boolean hasToolName = toolChange != null && editString.startsWith(toolChange);//写的东西里有工具名字
        boolean toolUserEdit = (boolean) mEditText.getTag();    //是否使用了工具
        if (hasTool && !toolUserEdit && hasToolName) {
            nowToolName = toolChange;
            setTools2EditTextByInput(nowToolName);
        }

    }

    /**
     * 设置工具字符串
     */
    private void setTools2EditTextByInput(String str) {
        Editable editable = mEditText.getEditableText();
        int yellowColor = getResourceColor(R.color.yellow);
        // Colors the first str.length() characters; with EXCLUSIVE_EXCLUSIVE, text typed at either
        // edge of the prefix does not take the color.
        editable.setSpan(new ForegroundColorSpan(yellowColor), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Set before the insert below, because that insert re-enters the TextWatcher and the
        // nested editInputTools must see the prefix as already styled.
        mEditText.setTag(true);
        //标签后面插入分隔符
        int index = mEditText.getText().toString().indexOf("\t\t");
        // For prefix "Hike" and text "Hikefun" the index is -1, so two tabs go in at 4, giving
        // "Hike\t\tfun"; in "Hike\t\tfun" the index is 4, not past the prefix, so nothing is
        // added.
        if (index == -1 || index > str.length()) {
            editable.insert(str.length(), "\t\t");
        }

    }

    /**
     * 如果用删除了标签，无法改变 ,此处代表用户删除了所有标签
     */
    private void checkToolHasGone() {
        boolean toolTag = (boolean) mEditText.getTag();
        Editable editable = mEditText.getEditableText();
        // Only a styled prefix gets repainted black over the whole remaining text, and the flag is
        // reset so a later pick can style again.
        if (toolTag) {
            int color = getResourceColor(R.color.black);
            editable.setSpan(new ForegroundColorSpan(color), 0, mEditText.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mEditText.setTag(false);
        }
        // Cleared whether or not styling existed, so a post sent from now on carries activity id
        // 0.
        mActivityID = 0;
        mActivityName = null;
    }


    private void checkHasContent() {
        String stringNoTools = getNoToolsContent();
        // For tag "Hike" and text "Hike\t\t", the rest after the prefix trims to empty, so publish
        // stays disabled until real text follows.
        int length = stringNoTools.length();
        changeTitleRight(length != 0);
    }


    /**
     * 获取未包含工具的字符串
     */
    private String getNoToolsContent() {
        String contentString = mEditText.getText().toString();
        if (hasToolsString()) { //如果包含，就删除第一个并且去除空格
            if (toolChange != null) {
                // hasToolsString guarantees toolChange is the prefix, so it is cut off literally.
                contentString = contentString.substring(toolChange.length());
            }
        }
        // trim also strips the tab separator, since it removes every leading and trailing
        // character up to space.
        contentString = contentString.trim();
        return contentString;
    }


    /**
     * 当改变之后，标题栏的右边的title的点击事件也就要改变了
     */
    private   void changeTitleRight(boolean status) {
        if (status) {
            mTitleView.changeRightButtonTextColor(getResourceColor(R.color.white1));
            mTitleView.setRightButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isClicked blocks a second submit; it is set back to true here only when a
                    // required image is missing.
                    if (isClicked) {
                        isClicked = false;
                        if (isShowImage) {
                            if (mImagePaths.size() == 0) {
                                ToastyUtil.showWarning("本活动必需有图片，没有图片将不能显示在活动中!");
                                isClicked = true;
                                return;
                            }
                        }
                        if (mImagePaths.size() > 0) {
                            // Images are compressed and uploaded first; the topic itself is
                            // created in uploadFileSuccess with the upload results.
                            presenter.sendTopicAttach(presenter.compressImage(mImagePaths));
                        } else {
                            // Without images the topic is created at once with no attachment
                            // results, using the text without the prefix and the current activity
                            // id.
                            presenter.createTopicAsync(mLongList, 4, 0, "发圈子", getNoToolsContent(), null, "", false, false, mActivityID, 0L, 0, null, null);
                        }
                    }
                }
            });
        } else {
            mTitleView.changeRightButtonTextColor(getResourceColor(R.color.blue1));
            // Removing the listener is what actually disables publish; the color only signals it.
            mTitleView.setRightButtonOnClickListener(null);
        }
    }

    @Override
    protected boolean hasToolsString() {
        String editString = mEditText.getText().toString();
        // True only while toolChange is set and the text begins with it; deleting any character of
        // the prefix makes it false.
        return toolChange != null && editString.contains(toolChange) && editString.startsWith(toolChange);
    }

    @Override
    public void uploadFileSuccess(UploadAttachResult[] result) {
        // Second half of the image path started by the publish listener: the same arguments as the
        // image-free call plus the upload results.
        presenter.createTopicAsync(mLongList, 4, 0, "发圈子", getNoToolsContent(), result, "", false, false, mActivityID, 0L, 0, null, null);
    }


    @OnClick({R.id.send_topic_pics, R.id.send_topic_photo, R.id.send_topic_tag, R.id.send_topic_video})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_topic_tag:
                IntentUtil.newIntentForResult(NewSendCircleActivity.this, ActTagActivity.class, EXTRA_CODE_ACTIVITYS_REQUEST);
                break;
            case R.id.send_topic_photo:
                photoClick();
                break;
            case R.id.send_topic_pics:
                photoClick();
                break;
            case R.id.send_topic_video:
                videoClick();
                break;
        }
    }


    private void setTools2EditText(String tText) {
        // Picking a tag different from the one in the text clears the styled flag so the old
        // prefix gets replaced.
        if (nowToolName != null) {
            if (!tText.equals(nowToolName)) {
                mEditText.setTag(false);
            }
        }
        boolean status = (boolean) mEditText.getTag();
        boolean hasToolsString = hasToolsString();
        // Rewrites only when the prefix is unstyled or missing, so picking the same styled tag
        // again changes nothing.
        if (!status || !hasToolsString) { //没有添加过标签
            Editable editable = mEditText.getEditableText();
            if (nowToolName != null) {   //已经不是第一次添加了  全部替换
                // With nowToolName "Hike", text "Hike\t\tfun" and pick "Run", characters 0 to 4
                // become "Run", giving "Run\t\tfun"; the watcher then finds the new prefix
                // unstyled and colors it.
                editable.replace(0,nowToolName.length(),tText);
            } else {
                editable.insert(0, tText);   //第一次添加的 标签
            }
            nowToolName = tText;
        }
        toolChangeBefore = toolChange;


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EXTRA_CODE_ACTIVITYS_REQUEST) {
            // Only an OK result with extras changes the tag; a cancel leaves the text and activity
            // id as they were.
            if (data != null && data.getExtras() != null) {
                if (resultCode == Activity.RESULT_OK) {
                    mActivityID = 0;
                    mActivityName = null;
                    KeyboardUtils.showSoftInput(mEditText);
                    // The picker returns the name under "n" and the id under "i"; an absent id
                    // becomes 0.
                    mActivityName = data.getStringExtra("n");
                    mActivityID = data.getLongExtra("i", 0);
                    // Updated before setTools2EditText, because hasToolsString and the watcher
                    // fired by its edit compare against the new name.
                    toolChange = mActivityName;
                    setTools2EditText(mActivityName);
                }
            }
        }
    }


    @Override
    protected void videoShowCheck() {
        super.videoShowCheck();
        // Picking a tag is allowed only while no video is shown.
        if (mVideoView.getVisibility()!= View.VISIBLE){
            mIconTag.setTextColor(getResourceColor(R.color.black));
            mIconTag.setClickable(true);
        }else {
            mIconTag.setTextColor(getResourceColor(R.color.gray3));
            mIconTag.setClickable(false);
        }
    }

    @Override
    protected void sendTopicSuccess(long topicId) {
        EventBus.getDefault().post(new SendCircleEvent(0));
        if (!isFinishing()) {
            stopLoading();
        }
        // Only a screen opened for an activity returns the new topic id to its caller.
        if (isFromIschool) {
            Intent dataIntent = new Intent();
            dataIntent.putExtra(EXTRA_TOPIC_ID, topicId);
            setResult(RESULT_OK, dataIntent);
        }
        finish();
    }

}
