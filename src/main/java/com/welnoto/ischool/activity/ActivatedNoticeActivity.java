/*
 * Offers to change the login password or go on to the home screen. Changing opens the password
 * screen for a result, and a successful result stores the returned password for automatic login
 * before going home. The later button and back go home directly.
 */
package com.welnoto.ischool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.welnoto.ischool.R;
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.mvp.module.home.HomeActivity;
import com.welnoto.ischool.mvp.module.password.SetPasswordActivity;
import com.welnoto.ischool.util.IntentUtil;

/**
 * 弱密码提醒：登录密码过于简单时提示修改，可立即修改或暂不修改直接进入首页
 */
public class ActivatedNoticeActivity extends ActivityBase {
    private static final int REQUEST_SET_PASSWORD = 1;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_activated_notice;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        findViewById(R.id.btn_change_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last login user name and the INIT source are passed to the password screen.
                SetPasswordActivity.Companion.startForResult(ActivatedNoticeActivity.this, REQUEST_SET_PASSWORD,
                        AppConfig.getInstance().getLastLoginUserName(), SetPasswordActivity.Source.INIT);
            }
        });
        findViewById(R.id.btn_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toHomeActivity();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as a cancel, keeps this screen open.
        if (requestCode == REQUEST_SET_PASSWORD && resultCode == RESULT_OK) {
            // 自动登录使用新密码
            String password = data == null ? null : data.getStringExtra(SetPasswordActivity.EXTRA_PWD);
            // An empty or missing password leaves the stored one unchanged, but the user still
            // goes home.
            if (!TextUtils.isEmpty(password)) {
                AppConfig.getInstance().setLastLoginUserPwd(password);
                AppConfig.getInstance().save();
            }
            toHomeActivity();
        }
    }

    /**
     * Back does not return to the previous screen; it goes home the same way the later button
     * does.
     */
    @Override
    public void onBackPressed() {
        toHomeActivity();
    }

    private void toHomeActivity() {
        IntentUtil.newIntent(this, HomeActivity.class);
        // Finishing removes this notice so that pressing back from home does not return here.
        finish();
    }
}
