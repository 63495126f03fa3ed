/*
 * Changes the user's password. The title bar's right button checks the three fields locally, then
 * sends the old and new passwords to the service. isFromActivate, read from the intent in
 * beforeInit, picks what happens on success. In the activation flow the stored login password is
 * updated and the home screen opens; otherwise the new password goes back to the caller as a
 * result. A failed check or a rejected result shows an error toast and keeps the screen open,
 * while a request error closes it.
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
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.model.LoginUser;
import com.welnoto.ischool.mvp.module.home.HomeActivity;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.TextUtil;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.TitleView;

public class EditPasswordActivity extends ActivityBase {
    public static final int EXTRA_CODE = 120;
    public static final String EXTRA_DATA = "Password";
    /**
     * Key of a boolean extra; true selects the activation-flow success path.
     */
    public static final String IS_FORM_ACTIVATED = "com.welnoto.ischool.activity.EditPasswordActivity.IS_FORM_ACTIVATED";



    @BindView(com.mzxztech.ziyanshuyuanteacher.R.id.titleBar)
    TitleView titleBar;
    @BindView(R.id.et_edit_oldpwd)
    EditText etEditOldpwd;
    @BindView(R.id.et_edit_nwepwd)
    EditText etEditNwepwd;
    @BindView(R.id.et_edit_morepwd)
    EditText etEditMorepwd;

    /**
     * Stays false when there is no intent or no extra, which selects the path that returns a
     * result.
     */
    private boolean isFromActivate=false;

    @Override
    protected void beforeInit() {
        super.beforeInit();

        Intent intent=getIntent();
        if(intent!=null){
            isFromActivate =intent.getBooleanExtra(IS_FORM_ACTIVATED,false);
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle();
    }

    private void setTitle(){
        titleBar.setTitle(R.string.modify_password);
        titleBar.setLeftButtonText(getResourceString(R.string.icon_back));
        titleBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setRightButtonText(getResourceString(R.string.modify));
        titleBar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPwd();
            }
        });
    }


    /**
     * Checks run in order and stop at the first failure. Each field must be non-empty, the new
     * password must be 6 to 18 characters and contain only letters or digits, and it must equal
     * the confirmation. For example, "abc12" fails on length, "abc_123" fails on format, and
     * "abc123" with "abc124" fails on match.
     */
    private void setPwd(){
        String oldPwd = etEditOldpwd.getText().toString();
        final String newPwd = etEditNwepwd.getText().toString();
        String confirmPwd = etEditMorepwd.getText().toString();
        if(TextUtils.isEmpty(oldPwd)){
            ToastyUtil.showError(ResourceHelper.getString(R.string.edit_old_pwd_empty));
            return;
        }
        if(TextUtils.isEmpty(newPwd)){
            ToastyUtil.showError(ResourceHelper.getString(R.string.edit_new_pwd_empty));
            return;
        }
        if(TextUtils.isEmpty(confirmPwd)){
            ToastyUtil.showError(ResourceHelper.getString(R.string.edit_confirm_pwd_empty));
            return;
        }
        if(newPwd.length()<6){
            ToastyUtil.showError(ResourceHelper.getString(R.string.edit_pwd_too_short));
            return;
        }
        if(newPwd.length()>18){
            ToastyUtil.showError(ResourceHelper.getString(R.string.edit_pwd_too_long));
            return;
        }
        if(!TextUtil.isLetterOrDigitOnly(newPwd)){
            ToastyUtil.showError(ResourceHelper.getString(R.string.edit_pwd_bad_format));
            return;
        }



        if(!newPwd.equals(confirmPwd)){
            ToastyUtil.showError(ResourceHelper.getString(R.string.edit_diff_new_pwd));
            return;
        }

        // Both callbacks stop this indicator.
        showLoading(this);
        AppService.getInstance().setPasswordAsync(oldPwd, newPwd, new IAsyncCallback<ApiResult>() {
            @Override
            public void onComplete(ApiResult apiResult) {
                stopLoading();
                if (apiResult.resultCode == 0) {
                   // In activation mode, the in-memory user and the saved last-login password both
                   // get the new value, so the stored credentials match it. With no current user
                   // nothing is saved, but the home screen still opens.
                   if(isFromActivate){

                       final LoginUser currentUser = AppService.getInstance().getCurrentUser();
                       if (currentUser != null) {
                           currentUser.password = newPwd;
                           AppConfig.getInstance().setLastLoginUserPwd(newPwd);
                           AppConfig.getInstance().save();
                       }

                       // Opens the home screen and closes this one instead of returning a result.
                       IntentUtil.newIntent(EditPasswordActivity.this, HomeActivity.class);
                       finish();

                   }else{
                       // The caller receives the new password under EXTRA_DATA along with
                       // RESULT_OK.
                       Intent intent=new Intent();
                       intent.putExtra(EXTRA_DATA,newPwd);
                       setResult(Activity.RESULT_OK,intent);
                       finish();
                   }

                } else {
                    ToastyUtil.showError(apiResult.resultMsg);
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                // Unlike a rejected result, a request error closes the screen after showing the
                // toast.
                stopLoading();
                ToastyUtil.showError(ResourceHelper.getString(R.string.bind_moblie_toast4));
                finish();
            }
        });

    }




    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_edit_password;
    }
}
