/*
 * Lets the user award an honor to chosen children in the last selected group and publish it as a
 * topic. On start it opens the child picker. A picker result with code 100 stores the child ids
 * and, if no honor is chosen yet, chains to the honor picker. Each picker result calls
 * checkCanSend, which arms the title's right button only when children and a nonzero honor id
 * exist. Tapping it builds an id string and body text for the base class's tryDecodeSmallImg2.
 * sendTopicSuccess then posts two EventBus events and finishes with RESULT_OK, while both back
 * paths go through a quit dialog.
 */
package com.welnoto.ischool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welnoto.ischool.R;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.event.SendCircleEvent;
import com.welnoto.ischool.event.SendTopicSuccessEvent;
import com.welnoto.ischool.util.GlideUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.view.AlertDialog;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.TitleView;
import com.welnoto.ischool.view.photolayout.BGASortableNinePhotoLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SendHonorActivity extends SendTopicBaseActivity {

    /**
     * Request codes passed to the two picker activities and matched again in onActivityResult to
     * tell their results apart.
     */
    public static final int REQUEST_CODE_HONOR = 4352;
    public static final int REQUEST_CODE_PERSON = 4096;

    @BindView(R.id.send_honor_title)
    TitleView mTitleView;

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    @BindView(R.id.send_honor_img)
    RelativeLayout mRlHonorImg;

    @BindView(R.id.send_honor_content)
    TextView mTvHonorContent;

    @BindView(R.id.send_honor_icon)
    ImageView mIvHonorIcon;

    @BindView(R.id.send_honor_person_layout)
    RelativeLayout mRlHonorPerson;

    @BindView(R.id.send_honor_person)
    TextView mTvHonorPerson;

    @BindView(R.id.send_honor_photos)
    BGASortableNinePhotoLayout mPhotoLayout;

    @BindView(R.id.send_topic_voice)
    IconTextView mIconVoice;

    /**
     * Zero means no honor is chosen. That keeps the send button disabled, and after persons are
     * picked it triggers the honor picker.
     */
    private long mHonorId;
    private String mHonorContent;
    private String mHonorIconUrl;

    /**
     * Replaced wholesale by each child-picker result and may become null if that extra is absent;
     * checkCanSend treats null like an empty list.
     */
    private List<Long> mChildIds;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_send_honor;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Voice input is hidden on this screen.
        mIconVoice.setVisibility(View.GONE);

        mChildIds = new ArrayList<>();

        initData(mPhotoLayout,this);

        mTitleView.setTitle(ResourceHelper.getString(R.string.send_honor_title));
        mTitleView.setLeftButtonText(getResourceString(R.string.icon_back));
        mTitleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQuitDialog();
            }
        });
        mTitleView.setRightButtonText("发布");
        mTitleView.changeRightButtonTextColor(getResourceColor(R.color.blue1));
        // The button starts blue with no listener, the same inert state checkCanSend restores
        // whenever the selection is incomplete.
        mTitleView.setRightButtonOnClickListener(null);
        // Recipients are chosen first, with the still-empty id list passed to the picker.
        choosePerson();
    }

    @Override
    protected void sendTopicSuccess(long topicId) {
        EventBus.getDefault().post(new SendCircleEvent(0));
        EventBus.getDefault().post(new SendTopicSuccessEvent(0));
        // stopLoading is skipped when the activity is already finishing.
        if (!isFinishing()){
            stopLoading();
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_PERSON:
                // Only result code 100 is taken as a confirmed choice; any other code leaves the
                // current selection untouched.
                if (resultCode != 100) {
                    return;
                }
                // child_data is the label shown to the user, while the "map" extra carries the id
                // list; an empty label keeps the previous text.
                String list = data.getStringExtra("child_data");
                mChildIds = (List<Long>) data.getSerializableExtra("map");
                if (!TextUtils.isEmpty(list)) {
                    mTvHonorPerson.setText(list);
                }
                // Chains to the honor picker only while no honor is set, so re-picking persons
                // later does not reopen it.
                if (mHonorId == 0) {
                    chooseHonor();
                }
                checkCanSend();
                break;
            case REQUEST_CODE_HONOR:
                if (resultCode != 100) {
                    return;
                }

                // A missing id extra yields 0, which keeps sending disabled.
                mHonorId = data.getLongExtra("result_honor_id", 0);
                mHonorContent = data.getStringExtra("result_honor_content");
                mHonorIconUrl = data.getStringExtra("result_honor_url");

                mTvHonorContent.setText(mHonorContent);
                GlideUtil.setRawImage(mHonorIconUrl, mIvHonorIcon);
                checkCanSend();
                break;
            default:
                break;
        }
    }

    /**
     * The positive button finishes the activity and drops the edit; the negative button's handler
     * does nothing.
     */
    private void showQuitDialog(){
        AlertDialog quitDialog = new AlertDialog(this).builder();
        quitDialog.setTitle(ResourceHelper.getString(R.string.warnning))
                .setMsg(ResourceHelper.getString(R.string.quit_edit_warnning))
                .setPositiveButton("确认退出",new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .setNegativeButton("取消",new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .show();
    }

    /**
     * 选择接收荣誉的人
     */
    private void choosePerson() {
        // The current mChildIds are handed to the picker together with the group's name and gid.
        ContactListActivity.startSelectChild(SendHonorActivity.this,
                RuntimeConfig.getInstance().getLastSelectedGroup().nickName,
                REQUEST_CODE_PERSON,
                RuntimeConfig.getInstance().getLastSelectedGroup().gid,
                mChildIds);
    }

    /**
     * 选择荣誉
     */
    private void chooseHonor() {
        ChooseHonorActivity.startSelectHonor(SendHonorActivity.this, mHonorId, REQUEST_CODE_HONOR);
    }

    /**
     * 检查是否可发布
     */
    private void checkCanSend() {
        // Incomplete input: restore the inert blue button so a tap does nothing.
        if (mChildIds == null || mChildIds.size() == 0 || mHonorId == 0) {
            mTitleView.changeRightButtonTextColor(getResourceColor(R.color.blue1));
            mTitleView.setRightButtonOnClickListener(null);
            return;
        }
        // The content is captured when the listener is installed; each later picker result calls
        // this again and replaces the listener. A null content becomes the text "null".
        final String content = String.valueOf(mHonorContent);
        mTitleView.changeRightButtonTextColor(getResourceColor(R.color.white1));
        mTitleView.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Proceeds only while isClicked is true and clears it at once, so a repeated tap
                // is ignored.
                if(SendHonorActivity.this.isClicked){
                    SendHonorActivity.this.isClicked = false;
                }else {
                    return;
                }
                List<Long> topicGroups = new ArrayList<>();
                topicGroups.add(RuntimeConfig.getInstance().getLastSelectedGroup().gid);
                StringBuilder str = new StringBuilder();
                // Ids 12 and 34 give "12,34,", and the trailing comma is then removed to give
                // "12,34". The list is non-empty because of the check above.
                for (Long id : mChildIds) {
                    str.append(id + ",");
                }
                str.deleteCharAt(str.length() - 1);
                StringBuilder body = new StringBuilder();
                // The content is read as "type:name". If the type equals honor_type1 or
                // honor_type2, the matching prefix plus "\"name\"!    " starts the body. Any other
                // type, or text with no colon, adds nothing, and text after a second colon is
                // ignored.
                String[] honorParts = content.split(":");
                if (honorParts != null) {
                    if(honorParts.length>=2){
                        if(honorParts[0].equals(ResourceHelper.getString(R.string.honor_type1))){
                            body.append(ResourceHelper.getString(R.string.honor_create_1_prefix));
                            body.append("\"");
                            body.append(honorParts[1]);
                            body.append("\"");
                            body.append("!    ");
                        }else if(honorParts[0].equals(ResourceHelper.getString(R.string.honor_type2))){
                            body.append(ResourceHelper.getString(R.string.honor_create_2_prefix));
                            body.append("\"");
                            body.append(honorParts[1]);
                            body.append("\"");
                            body.append("!    ");
                        }
                    }
                }
                // The user's typed text follows the honor sentence.
                body.append(mEditText.getText());

                // The group list holds only the last selected group's gid, and the joined child
                // ids and mHonorId are sent with the body.
                tryDecodeSmallImg2(topicGroups, 4, 1, "发圈子", body.toString(), str.toString()
                        , false, false, 0, mHonorId, 0, null, null);
            }
        });
    }

    /**
     * Photo, camera and video taps go to base-class handlers; the honor and person rows reopen
     * their pickers.
     */
    @OnClick({R.id.send_topic_pics, R.id.send_topic_photo
            , R.id.send_honor_img, R.id.send_honor_person_layout,R.id.send_topic_video})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.send_topic_pics:
                SendHonorActivity.this.photoClick(this);
                break;
            case R.id.send_topic_photo:
                SendHonorActivity.this.takePicture(this);
                break;
            case R.id.send_honor_img:
                chooseHonor();
                break;
            case R.id.send_honor_person_layout:
                choosePerson();
                break;
            case R.id.send_topic_video:
                videoClick();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            // Returning true consumes the back key, so leaving always goes through the
            // confirmation dialog; other keys fall through to super.
            case KeyEvent.KEYCODE_BACK:
                showQuitDialog();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
