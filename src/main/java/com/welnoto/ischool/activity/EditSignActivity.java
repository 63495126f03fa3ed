/*
 * Edits the user's signature. The text arrives in the "Signature" extra and is shown with the
 * cursor at its end, and the save button sends it to the service. On success the in-memory user's
 * signature is updated and the text goes back to the caller with RESULT_OK. A rejected result
 * shows the server message and keeps the screen open; a request error shows the exception message
 * and closes it.
 */
package com.welnoto.ischool.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.TitleView;

public class EditSignActivity extends ActivityBase {
    /**
     * Kept as a field so the success callback can store and return the text that was sent, or its
     * placeholder.
     */
    String text;
    @BindView(com.mzxztech.ziyanshuyuanteacher.R.id.titleBar)
    TitleView titleBar;
    @BindView(R.id.mEdt_Signature)
    EditText mEdtSignature;

    @Override
    protected void init(Bundle savedInstanceState) {
        Intent intent = getIntent();
        String signature = intent.getStringExtra("Signature");
        if (!TextUtils.isEmpty(signature)) {
            mEdtSignature.setText(signature);
            // Places the cursor after the last character so that typing adds to the end of the
            // text.
            mEdtSignature.setSelection(signature.length());
        }


        titleBar.setTitle(R.string.edit_signature);
        titleBar.setLeftButtonText(getResourceString(R.string.icon_back));
        titleBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleBar.setRightButtonText(getResourceString(R.string.setting_save));
        titleBar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSign();
            }
        });

    }

    private void setSign() {
        text = mEdtSignature.getText().toString();
        // An empty field is sent as a single space, so the request never carries an empty string.
        if (TextUtils.isEmpty(text)) {
            text = " ";
        }

        showLoading(this);
        AppService.getInstance().setSignAsync(text, new IAsyncCallback<ApiResult>() {
            @Override
            public void onComplete(ApiResult apiResult) {
                stopLoading();
                if (apiResult.resultCode == 0) {
                    // After success, blank text (the single space or any whitespace-only input) is
                    // swapped for a localized placeholder. The user object and the result both get
                    // the placeholder, while the text that was sent stays unchanged.
                    if (TextUtils.isEmpty(text.trim())) {
                        text = ResourceHelper.getString(R.string.activity_personal_info_say_something);
                    }

                    AppService.getInstance().getCurrentUser().signature = text;
                    Intent intent = new Intent();
                    intent.putExtra("Signature",text);
                    setResult(Activity.RESULT_OK,intent);
                    finish();
                } else {
                    ToastyUtil.showError( "修改签名失败，" + apiResult.resultMsg);
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                ToastyUtil.showError("修改签名失败：" + errorInfo.error.getMessage());
                stopLoading();
                finish();
            }
        });
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_edit_signature;
    }

}
