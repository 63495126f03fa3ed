/*
 * Screen that edits a name either for the signed-in user or, when the launching intent carries a
 * nonzero EDIT_NAME_UID, for a child, whose name is shown read-only with no save button. init
 * reads the intent extras, sets isFromChild and sets up the field, title and tip text. saveName
 * checks the trimmed input, shows a loading indicator and calls the matching AppService async
 * method. On a zero result code, the new name goes back to the caller as the "name" extra with
 * RESULT_OK and the activity finishes. The pending request handle is kept so cancelAsyncTask can
 * cancel it.
 */
package com.welnoto.ischool.mvp.module.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.biz.UserManager;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.IAsyncResult;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.TextUtil;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：编辑修改姓名的activity
 */
public class EditNameActivity extends ActivityBase {

    @BindView(R.id.titleView)
    TitleView mTitleView;
    @BindView(R.id.tv_tips)
    TextView mTvTips;
    @BindView(R.id.edit_username)
    EditText mEditUsername;

    /**
     * Handle of the request started by saveName, kept so cancelAsyncTask can cancel it and
     * replaced on each save.
     */
    IAsyncResult mIAsyncResult;

    /**
     * Child uid from the intent; 0 means the user is editing their own name.
     */
    private long mUid;
    /**
     * Set only when mUid is nonzero; it picks the read-only display, the title, the tip text and
     * which save request is sent.
     */
    private boolean isFromChild;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_edit_nick_name;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        String name = getIntent().getStringExtra("name");

        // A missing extra yields 0, so editing one's own name is the default.
        mUid = getIntent().getLongExtra("EDIT_NAME_UID", 0);
        if (mUid != 0) {
            isFromChild = true;
        }
        mTitleView.setLeftButtonAsFinish(this);
        // With an empty or absent name the field is left as laid out in both modes.
        if (TextUtils.isEmpty(name) == false) {
            if (isFromChild) {
                // 孩子姓名，固定不可编辑
                mEditUsername.setHint(name);
                // The child name is shown as a hint, not as text, and clearing focus plus
                // disabling touch focus keeps the field from being edited.
                mEditUsername.clearFocus();
                mEditUsername.setEnabled(false);
                mEditUsername.setFocusableInTouchMode(false);
                mEditUsername.setClickable(false);
            } else {
                mEditUsername.setText(name);
                // Puts the cursor after the last character, e.g. at position 3 for a 3-character
                // name.
                mEditUsername.setSelection(name.length());
            }
        }

        if (isFromChild) {
            mTitleView.setTitle("修改孩子姓名");
            mTvTips.setText(ResourceHelper
                    .getString(R.string.edit_nick_name_chiled));
        } else {
            mTitleView.setTitle("修改姓名");
            mTvTips.setText(ResourceHelper.getString(R.string.edit_nick_name));
            // The tip text is set but hidden; INVISIBLE still keeps its space in the layout.
            mTvTips.setVisibility(View.INVISIBLE);
            // Only the self-edit mode gets a save button, and it is wired to saveName.
            mTitleView.setRightButtonText("保存");
            mTitleView.setRightButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveName();
                }
            });
        }

    }

    // 保存姓名（自己或孩子）
    private void saveName() {
        // Trimmed so leading and trailing spaces do not count toward the length limit.
        final String name = mEditUsername.getText().toString().trim();
        if (!TextUtil.isChinese(name)) {
            ToastyUtil.showError(ResourceHelper.getString(R.string.edit_name_activity_toast_chinese_name));
            return;
        }
        // Accepts 2 to 8 characters after trimming: a 1-character or a 9-character name is
        // rejected with the length toast.
        if (name.length() < 2 || name.length() > 8) {
            ToastyUtil.showError(ResourceHelper.getString(R.string.edit_name_activity_toast_name_length));
            return;
        }
        if (TextUtils.isEmpty(name)) {
            ToastyUtil.showError(ResourceHelper.getString(R.string.edit_name_empty));
            return;
        }

        // Each callback below calls stopLoading first, so the indicator is cleared on success,
        // failure and error alike.
        showLoading(this);

        if (isFromChild) {
            mIAsyncResult = AppService.getInstance().setChildInfoAsync(mUid, name, null, new IAsyncCallback<ApiResult>() {

                @Override
                public void onError(ErrorInfo error) {
                    stopLoading();
                    ToastyUtil.showError("更新孩子姓名失败：" + error.error.getMessage());
                }

                @Override
                public void onComplete(ApiResult data) {
                    stopLoading();
                    // A null result only stops the loading indicator: no toast is shown and the
                    // screen stays open.
                    if (data != null) {
                        // resultCode 0 means success; any other code shows resultMsg in the error
                        // toast.
                        if (data.resultCode == 0) {
                            Intent intent = new Intent();
                            intent.putExtra("name", name);
                            // The caller reads the new name from the "name" extra of this
                            // RESULT_OK intent.
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            ToastyUtil.showError("更新孩子姓名失败！" + data.resultMsg);
                        }
                    }
                }

            });
        } else {
            mIAsyncResult = AppService.getInstance().setRealNameAsync(name, new IAsyncCallback<ApiResult>() {
                @Override
                public void onComplete(ApiResult data) {
                    stopLoading();
                    // On success the cached current-user name is updated locally before the result
                    // is returned.
                    if (data.resultCode == 0) {
                        // 设置用户姓名成功
                        AppService.getInstance().getCurrentUser().userName = name;

                        Intent intent = new Intent();
                        intent.putExtra("name", name);
                        setResult(RESULT_OK, intent);

                        // Asks for the current user's record to be refreshed by uid; finish is
                        // called without waiting for that refresh.
                        List<Long> uids = new ArrayList<>();
                        uids.add(AppService.getInstance().getCurrentUser().uid);
                        UserManager.updateUsersByUidsAsync(null, uids);
                        finish();
                    } else {
                        ToastyUtil.showError("修改姓名失败," + data.resultMsg);
                    }
                }

                @Override
                public void onError(ErrorInfo error) {
                    stopLoading();
                    ToastyUtil.showError("修改姓名失败：" + error.error.getMessage());
                }
            });
        }
    }

    @Override
    protected void cancelAsyncTask() {
        // Runs the base class cancellation first, then cancels the name request if one was
        // started.
        super.cancelAsyncTask();
        if (mIAsyncResult != null) {
            mIAsyncResult.cancel();
        }
    }
}
