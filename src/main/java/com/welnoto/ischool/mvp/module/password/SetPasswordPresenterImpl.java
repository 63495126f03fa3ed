/*
 * Drives the two-step SMS password reset for a SetPasswordView. getSms asks the server for a reset
 * SMS and passes the returned SMS id to the view. setPassword checks the new password locally and
 * only then sends the SMS id, the code and the password. Both methods store their request handle
 * in one shared field so unSubscribe can cancel it. Each callback branch reaches the view as a
 * success or as a formatted failure message.
 */
package com.welnoto.ischool.mvp.module.password;

import android.text.TextUtils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.IAsyncResult;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.TextUtil;

/**
 * Asks the server to send a reset SMS, then resets the password with the SMS id and code. The new
 * password follows the rules of EditPasswordActivity: 6 to 18 letters or digits, typed twice.
 */
public class SetPasswordPresenterImpl implements SetPasswordContract.SetPasswordPresenter {
    private SetPasswordContract.SetPasswordView mView;
    /**
     * Holds only the latest request, since each call overwrites it. unSubscribe therefore cancels
     * the most recent one; a getSms still running when setPassword starts is no longer reachable
     * here.
     */
    private IAsyncResult mIAsyncResult;

    public SetPasswordPresenterImpl(SetPasswordContract.SetPasswordView view) {
        mView = view;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {
        if (mIAsyncResult != null) {
            mIAsyncResult.cancel();
        }
    }

    @Override
    public void getSms(String mobile) {
        mIAsyncResult = AppService.getInstance().getResetPasswordSmsAsync(mobile, new IAsyncCallback<ApiDataResult<String>>() {
            @Override
            public void onError(ErrorInfo error) {
                // The failure resource is filled with the exception's message. A network error and
                // a server rejection therefore share one wording.
                mView.setSmsIdFail(ResourceHelper.getString(R.string.reset_password_get_identifyingcode_failure,
                        error.error.getMessage()));
            }

            @Override
            public void onComplete(ApiDataResult<String> result) {
                // Both a zero result code and a non-empty SMS id are needed. A zero code with
                // empty or null data is reported as a failure carrying the server's resultMsg.
                if (result.resultCode == 0 && !TextUtils.isEmpty(result.data)) {
                    mView.setSmsIdSuccess(result.data);
                } else {
                    mView.setSmsIdFail(ResourceHelper.getString(R.string.reset_password_get_identifyingcode_failure,
                            result.resultMsg));
                }
            }
        });
    }

    @Override
    public void setPassword(String smsId, String code, final String password, String confirmPassword) {
        // Checks run in a fixed order, and the first failure returns without any request: length
        // below 6, then length above 18, then any character that is not a letter or digit, then a
        // confirmation mismatch. For example, "ab1" fails as too short, and "abc123!" fails on
        // format. "abc123" confirmed as "abc124" fails only at the last check.
        if (password.length() < 6) {
            mView.setPwdFail(ResourceHelper.getString(R.string.edit_pwd_too_short));
            return;
        }
        if (password.length() > 18) {
            mView.setPwdFail(ResourceHelper.getString(R.string.edit_pwd_too_long));
            return;
        }
        if (!TextUtil.isLetterOrDigitOnly(password)) {
            mView.setPwdFail(ResourceHelper.getString(R.string.edit_pwd_bad_format));
            return;
        }
        if (!password.equals(confirmPassword)) {
            mView.setPwdFail(ResourceHelper.getString(R.string.edit_diff_new_pwd));
            return;
        }
        mIAsyncResult = AppService.getInstance().resetPasswordAsync(smsId, code, password, new IAsyncCallback<ApiResult>() {
            @Override
            public void onError(ErrorInfo error) {
                mView.setPwdFail(ResourceHelper.getString(R.string.reset_password_failure, error.error.getMessage()));
            }

            @Override
            public void onComplete(ApiResult result) {
                if (result.resultCode == 0) {
                    // The plain new password is handed to the view, so the caller can keep a
                    // stored login password in step.
                    mView.setPwdSuccess(password);
                } else {
                    mView.setPwdFail(ResourceHelper.getString(R.string.reset_password_failure, result.resultMsg));
                }
            }
        });
    }
}
