/*
 * Renames a group chat. It prefills the current name from the intent, selects it and opens the
 * keyboard. The title bar's right button then validates the text and sends it with
 * setGroupChatAsync under a loading indicator. On a zero result code the updated ChatGroup goes
 * back to the caller under EXTRA_GROUP with RESULT_OK; otherwise a toast shows the server message
 * and the screen stays open.
 */
package com.welnoto.ischool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.im.model.ChatGroup;
import com.welnoto.ischool.view.TitleView;

import java.util.Timer;
import java.util.TimerTask;

public class EditGroupNameActivity extends ActivityBase implements View.OnClickListener {

    @BindView(R.id.mTitleBar)
    TitleView mTitleBar;
    @BindView(R.id.mEdt_Name)
    EditText mMEdt_Name;

    /**
     * Intent keys: the incoming name and id, and the outgoing ChatGroup result.
     */
    public static final String EXTRA_NAME = "GroupName";
    public static final String EXTRA_GROUP = "Group";
    public static final String EXTRA_GID = "GroupId";

    private String mStr_GroupName;
    private long mLong_GroupId;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_edit_name;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle();
        mStr_GroupName = this.getIntent().getStringExtra(EXTRA_NAME);
        // Defaults to -1 when the caller gives no id, and that value is sent as it is.
        mLong_GroupId = this.getIntent().getLongExtra(EXTRA_GID, -1);
        if (!TextUtils.isEmpty(mStr_GroupName)){
            mMEdt_Name.setText(mStr_GroupName);
            // Selecting the whole prefilled name lets the first keystroke replace it.
            Selection.selectAll(mMEdt_Name.getText());
            // Only when a name was prefilled, a Timer task asks for the keyboard 500 ms later.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    InputMethodManager inputMethodManager =
                            (InputMethodManager)mMEdt_Name.getContext().getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(mMEdt_Name, 0);
                }
            }, 500);
        }
    }

    /**
     * Reached from the title bar's right button, registered in setTitle.
     */
    @Override
    public void onClick(View v) {
        final String name = mMEdt_Name.getText().toString();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, R.string.edit_group_name_empty, Toast.LENGTH_SHORT).show();
            return;
        }

        // Accepts 1 to 16 characters, so a 17-character name is rejected here without a request.
        if(name.length() < 1 || name.length() > 16){
            Toast.makeText(this, R.string.edit_group_name_error, Toast.LENGTH_SHORT).show();
            return;
        }

        // Both callbacks call stopLoading first, so the indicator closes on success, failure and
        // error.
        showLoading(this);
        AppService.getInstance().setGroupChatAsync(mLong_GroupId, name, "", new IAsyncCallback<ApiDataResult<ChatGroup>>() {
            @Override
            public void onError(ErrorInfo errorinfo) {
                stopLoading();
                Toast.makeText(EditGroupNameActivity.this, getString(R.string.bind_moblie_toast4), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(ApiDataResult<ChatGroup> result) {
                stopLoading();
                Intent intent = new Intent();
                // Only a zero result code returns data and finishes; any other code keeps the
                // screen open for another try.
                if (result.resultCode == 0){
                    intent.putExtra(EXTRA_GROUP, result.data);
                    EditGroupNameActivity.this.setResult(RESULT_OK, intent);
                    finish();
                }else {
                    Toast.makeText(EditGroupNameActivity.this, result.resultMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Also makes the activity the right button's click listener, which is the only route to
     * onClick.
     */
    private void setTitle() {
        mTitleBar.setTitle(R.string.edit_group_name);
        mTitleBar.setLeftButtonAsFinish(this);
        mTitleBar.setRightButtonText("确定");
        mTitleBar.setRightButtonOnClickListener(this);
    }
}
