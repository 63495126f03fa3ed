/*
 * Lets a user reset a password by phone. The phone field is prefilled from the launching intent,
 * the code button requests an SMS code and starts a countdown, and the title bar's right button
 * validates the form and submits the reset. A successful SMS request stores the returned id in
 * smsId, which resetPassword sends along with the typed code and new password. The countdown runs
 * on a background thread that posts each remaining second to handler, which updates the button on
 * the main thread; timeFlag, cleared in onDestroy, ends that loop. On success the phone number and
 * new password go back to the caller through setResult.
 */
package com.welnoto.ischool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.Toasty;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.util.ViewUtil;
import com.welnoto.ischool.view.TitleView;

public class ResetPwdActivity extends ActivityBase {
    /**
     * These keys are used both to read the prefilled phone number in init and to return the phone
     * number and new password in the result intent.
     */
    public static final String EXTRA_DATA_MOBILE = "EXTRA_DATA_Mobile";
    public static final String EXTRA_DATA_PASSWORD = "EXTRA_DATA_Password";
    @BindView(R.id.reset_pwd_title)
    TitleView mTitleView;
    @BindView(R.id.reset_pwd_phone)
    EditText mEditPhone;
    @BindView(R.id.reset_pwd_vercode)
    EditText mEditCode;
    @BindView(R.id.reset_pwd_pwd1)
    EditText mEditPwd1;
    @BindView(R.id.reset_pwd_pwd2)
    EditText mEditPwd2;
    @BindView(R.id.reset_pwd_code)
    Button mBtnCode;
    private String mUsername;
    private String mPwd1;
    private String mPwd2;
    private String mVercode;
    /**
     * Set only when the SMS request returns resultCode 0, and sent with the reset call.
     */
    private String smsId;
    /**
     * The countdown thread checks this before each tick, so setting it false ends the loop early.
     */
    private Boolean timeFlag = true;

    private void showError(String msg) {
        Toasty.error(this, msg, Toast.LENGTH_SHORT, true).show();
    }

    @Override
    protected void init(Bundle savedInstanceState) {

        // When the caller passed a phone number, it is shown in the phone field so the user need
        // not retype it.
        mUsername = getIntent().getStringExtra(EXTRA_DATA_MOBILE);
        if (!TextUtils.isEmpty(mUsername)) {
            mEditPhone.setText(mUsername);
            ViewUtil.setCursorLocation(mEditPhone);
        }

        mTitleView.setTitle("重置密码");
        mTitleView.setLeftButtonAsFinish(this);
        mTitleView.setRightButtonText("确定");
        // The right title button acts as the submit button for the form.
        mTitleView.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPassword();
            }
        });
    }

    private void resetPassword() {

        // These are final so the async callback can put newPassword into the result intent.
        final String code = mEditCode.getText().toString();
        final String newPassword = mEditPwd1.getText().toString();

        if (smsId == null)
            smsId = "1";
        // The checks run in order and only the first failure is reported: length below 6,
        // mismatch, empty code, then length above 18. For example, a 5-character password fails
        // the first check even if the confirmation differs; both length checks show the same
        // message.
        if (mEditPwd1.getText().length() < 6) {
            // 新密码长度不能小于6
            ToastyUtil.showError(ResourceHelper.getString(R.string.reset_password_toast_newpassword));
        } else if (!mEditPwd1.getText().toString().equals(mEditPwd2.getText().toString())) {
            // 两次密码不匹配
            ToastyUtil.showError(ResourceHelper.getString(R.string.reset_password_toast_confirmpassword));
            // Selecting the first password means the user's next typing replaces it.
            mEditPwd1.selectAll();
            mEditPwd1.setFocusable(true);
        } else if (TextUtils.isEmpty(code)) {
            // 验证码不能为空
            ToastyUtil.showError(ResourceHelper.getString(R.string.reset_password_toast_identifyingcode));
        } else if (!TextUtils.isEmpty(mEditPwd1.getText().toString())
                && mEditPwd1.getText().toString().length() > 18) {
            // 新密码不能大于18
            ToastyUtil.showError(ResourceHelper.getString(R.string.reset_password_toast_newpassword));
        } else {
            showLoading(this);
            // The phone number is reread so the result carries what the field holds now; the reset
            // call itself sends only smsId, code and password.
            mUsername = mEditPhone.getText().toString();
            AppService.getInstance().resetPasswordAsync(smsId, code, newPassword, new IAsyncCallback<ApiResult>() {
                @Override
                public void onComplete(ApiResult res) {
                    stopLoading();
                    // resultCode 0 means success: RESULT_OK is set with phone and new password,
                    // the server message is shown in a success toast, and the screen closes.
                    if (res.resultCode == 0) {
                        Intent intent = new Intent();
                        intent.putExtra(EXTRA_DATA_MOBILE, mUsername);
                        intent.putExtra(EXTRA_DATA_PASSWORD, newPassword);
                        setResult(RESULT_OK, intent);
                        Toasty.info(ResetPwdActivity.this,
                                ResourceHelper.getString(R.string.reset_password_success, res.resultMsg),
                                Toast.LENGTH_SHORT, true).show();
                        finish();
                    } else {
                        // On failure the screen stays open and the server message is shown in the
                        // error toast.
                        Toasty.error(ResetPwdActivity.this,
                                ResourceHelper.getString(R.string.reset_password_failure, res.resultMsg),
                                Toast.LENGTH_SHORT, true).show();
                    }
                }

                @Override
                public void onError(ErrorInfo e) {
                    // A network error only hides the loading indicator; no message is shown.
                    stopLoading();
                }
            });
        }
    }

    @OnClick(R.id.reset_pwd_code)
    public void onClick() {

        // The trimmed number must be 1 to 20 characters. The button is disabled at once so further
        // taps send no more requests while one is pending.
        mUsername = mEditPhone.getText().toString().trim();
        if (!TextUtils.isEmpty(mUsername) && mUsername.length() <= 20) {
            mBtnCode.setEnabled(false);

            AppService.getInstance().getResetPasswordSmsAsync(mUsername, new IAsyncCallback<ApiDataResult<String>>() {
                @Override
                public void onComplete(final ApiDataResult<String> res) {
                    // The countdown starts after any completed response, success or not. Resetting
                    // timeFlag to true lets a new countdown run after an earlier one was stopped.
                    timeFlag = true;
                    mBtnCode.setEnabled(false);
                    mBtnCode.setBackgroundDrawable(ResourceHelper.getDrawable(R.drawable.btn_circle_gray_5));

                    new Thread() {
                        public void run() {
                            // Each message is sent after a one-second sleep, so the button shows
                            // 120 after one second and counts down to 1. Message 0, at about 121
                            // seconds, re-enables it.
                            for (int i = 120; i >= 0; i--) {
                                if (!timeFlag) {
                                    break;
                                }
                                try {
                                    Thread.sleep(1000);
                                    Message msg = Message.obtain();
                                    msg.what = i;
                                    handler.sendMessage(msg);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }.start();
                    if (res.resultCode == 0) {
                        smsId = res.data;
                        ToastyUtil.showInfo("获取验证码成功！");
                    } else {
                        Toasty.error(ResetPwdActivity.this,
                                ResourceHelper.getString(R.string.reset_password_get_identifyingcode_failure, res.resultMsg),
                                Toast.LENGTH_SHORT, true).show();
                    }
                }

                @Override
                public void onError(ErrorInfo e) {
                    // After a network error the button is restored at once so the user can retry
                    // without waiting out a countdown.
                    mBtnCode.setEnabled(true);
                    mBtnCode.setBackgroundDrawable(ResourceHelper.getDrawable(R.drawable.btn_circle_blue_5));
                }
            });
        } else {
            Toasty.error(this, "请输入正确的账号或手机号码", Toast.LENGTH_SHORT, true).show();
        }
    }

    /**
     * The handler uses the looper of the thread that constructs the activity, which is the main
     * thread, so handleMessage may update the button.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what is the number of seconds left. Positive values are shown in the button
            // text, and 0 restores the enabled state, the blue background and the original label.
            if (msg.what > 0) {
                mBtnCode.setText(ResourceHelper.getString(R.string.reset_password_get_identifyingcode_time, msg.what));
            } else {
                mBtnCode.setEnabled(true);
                mBtnCode.setBackgroundDrawable(ResourceHelper.getDrawable(R.drawable.btn_circle_blue_5));
                mBtnCode.setText(ResourceHelper.getString(R.string.reset_password_get_identifyingcode));
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown thread sees this at its next check, within about a second, and stops
        // posting messages.
        timeFlag = false;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_reset_pwd;
    }
}
