/*
 * Shows the registration entry (name, avatar, student number, card number) for one of the user's
 * children and saves the edits through IschoolSetPresenter. The presenter loads the entries and
 * reports back through the View methods here: setInfoData shows the first entry, and
 * sendInfoSuccess or sendInfoFailed report the save. Tapping the avatar opens the photo picker.
 * The picked image is uploaded at once, but its URL is only kept in mImageUrl until Save sends it
 * with the other fields. When there are two or more children, tapping the name switches between
 * them.
 */
package com.welnoto.ischool.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.api.UploadAttachResult;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.model.IschoolRegInfo;
import com.welnoto.ischool.mvp.module.oldbindcard.IschoolSetContract;
import com.welnoto.ischool.mvp.module.oldbindcard.IschoolSetPresenter;
import com.welnoto.ischool.util.GlideUtil;
import com.welnoto.ischool.util.PhotoUtil;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.TitleView;

import java.io.File;
import java.util.List;

/**
 * 平安校园登记：为孩子登记头像、学号和卡号
 */
public class IschoolSettingActivity extends ActivityBase implements IschoolSetContract.View {
    /**
     * Only activity results with this request code are treated as a picked avatar image.
     */
    private static final int REQUEST_ALBUM = 60;

    private TextView mTextName;
    private ImageView mImageAvatar;
    private EditText mEditStuNum;
    private EditText mEditCardNum;

    private IschoolSetPresenter mPresenter;
    /**
     * Entries for each child, as given to setInfoData; switchChild chooses among them by index.
     */
    private List<IschoolRegInfo> mInfos;
    /**
     * The entry on screen. It stays null until data arrives, and while it is null Save does
     * nothing.
     */
    private IschoolRegInfo mCurrentInfo;
    /**
     * A newly uploaded avatar; empty keeps the registered one.
     */
    private String mImageUrl = "";

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_ischool_setting;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        TitleView titleView = (TitleView) findViewById(R.id.titleView);
        mTextName = (TextView) findViewById(R.id.ischool_set_name);
        mImageAvatar = (ImageView) findViewById(R.id.ischool_set_avatar);
        mEditStuNum = (EditText) findViewById(R.id.ischool_set_stu_num);
        mEditCardNum = (EditText) findViewById(R.id.ischool_set_card_num);

        titleView.setLeftButtonAsFinish(this);
        titleView.setTitle("平安校园登记");
        titleView.setRightButtonText("保存");
        titleView.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the current child's uid and sid with the trimmed student and card numbers.
                if (mCurrentInfo != null) {
                    mPresenter.setRegisterAvatar(mCurrentInfo.uid, mCurrentInfo.sid, mImageUrl,
                            mEditStuNum.getText().toString().trim(), mEditCardNum.getText().toString().trim());
                }
            }
        });
        mImageAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoUtil.getIconFromPhoto(IschoolSettingActivity.this);
            }
        });
        mTextName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchChild();
            }
        });

        // The presenter gets this activity as its view, and the loaded entries come back through
        // setInfoData.
        mPresenter = new IschoolSetPresenter(this);
        mPresenter.loadRegisterData();
    }

    private void switchChild() {
        // With no data or only one child there is nothing to switch to, so tapping the name is
        // ignored.
        if (mInfos == null || mInfos.size() < 2) {
            return;
        }
        // The dialog rows follow the order of mInfos, so the tapped index picks the matching
        // entry.
        String[] names = new String[mInfos.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = mInfos.get(i).username;
        }
        new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showInfo(mInfos.get(which));
            }
        }).show();
    }

    private void showInfo(IschoolRegInfo info) {
        mCurrentInfo = info;
        // Drops any avatar uploaded for the previous child, so it isn't saved against the newly
        // shown one.
        mImageUrl = "";
        mTextName.setText(info.username);
        GlideUtil.setAvatar(info.image, mImageAvatar);
        mEditStuNum.setText(info.stuNum);
        mEditCardNum.setText(info.cardnum);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes and cancelled picks, where the intent or its URI is null.
        if (requestCode != REQUEST_ALBUM || data == null || data.getData() == null) {
            return;
        }
        // Turns the picked content URI into a file path. An empty path stops here without a
        // message.
        String path = PhotoUtil.getImageUrlFromActivityResult(this, data.getData());
        if (TextUtils.isEmpty(path)) {
            return;
        }
        showLoadDialog();
        // The upload starts right after the pick. Its result only replaces the shown avatar and
        // mImageUrl; nothing is registered until Save.
        AppService.getInstance().uploadAttachAsync(new File(path), new IAsyncCallback<ApiDataResult<UploadAttachResult>>() {
            @Override
            public void onError(ErrorInfo error) {
                hideLoadDialog();
                ToastyUtil.showError("上传头像失败：" + error.error.getMessage());
            }

            @Override
            public void onComplete(ApiDataResult<UploadAttachResult> result) {
                hideLoadDialog();
                // A null result or payload counts as a failure and leaves the earlier mImageUrl
                // unchanged.
                if (result == null || result.data == null) {
                    ToastyUtil.showError("上传头像失败！");
                    return;
                }
                mImageUrl = result.data.url;
                GlideUtil.setAvatar(mImageUrl, mImageAvatar);
            }
        });
    }

    @Override
    public void showLoadDialog() {
        showLoading(this);
    }

    @Override
    public void hideLoadDialog() {
        stopLoading();
    }

    @Override
    public void setInfoData(List<IschoolRegInfo> infos) {
        mInfos = infos;
        // Expects at least one entry and starts on the first.
        showInfo(infos.get(0));
    }

    @Override
    public void sendInfoSuccess() {
        ToastyUtil.showSuccess("登记成功！");
        // The page closes after a successful save.
        finish();
    }

    @Override
    public void sendInfoFailed(String message) {
        ToastyUtil.showError(message);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the presenter's work once the activity is destroyed.
        mPresenter.unSubscribe();
    }
}
