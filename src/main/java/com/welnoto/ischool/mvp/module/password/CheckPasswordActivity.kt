/*
 * Checks the user's current password before a change. The title bar's next button, hidden at
 * first, sends the typed text to the server, and a zero result code opens SetPasswordActivity for
 * the SMS step. When that screen returns RESULT_OK with a new password, the password is written to
 * the current user and to the saved login config, and this screen closes. The request code ties
 * the result to the SMS screen.
 */
package com.welnoto.ischool.mvp.module.password

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText

import com.welnoto.ischool.R
import com.welnoto.ischool.activity.ActivityBase
import com.welnoto.ischool.api.ApiResult
import com.welnoto.ischool.api.AppService
import com.welnoto.ischool.common.IAsyncCallback
import com.welnoto.ischool.config.AppConfig
import com.welnoto.ischool.util.ToastyUtil
import com.welnoto.ischool.view.TitleView

import org.jetbrains.anko.sdk27.coroutines.textChangedListener
import org.jetbrains.anko.startActivity

/**
 * 修改密码第一步：验证当前密码，通过后用短信验证码设置新密码
 */
class CheckPasswordActivity : ActivityBase() {

    companion object {

        /**
         * Matched in onActivityResult; results arriving with any other request code are ignored.
         */
        private const val REQUEST_SET_PASSWORD = 1

        fun start(activity: Activity) {
            activity.startActivity<CheckPasswordActivity>()
        }

    }

    /**
     * Resolved lazily on first access, so the lookup runs once init is under way rather than at
     * construction, when the activity has no views yet.
     */
    private val pwdEdit by lazy {
        findViewById<EditText>(R.id.check_pwd_edit)
    }

    override fun getContentViewLayoutID() = R.layout.activity_check_password

    override fun init(savedInstanceState: Bundle?) {
        val titleBar = findViewById<TitleView>(R.id.titleBar)
        titleBar.setLeftButtonAsFinish(this)
        titleBar.setTitle(R.string.set_password_change_title)
        titleBar.setRightButtonText(getString(R.string.check_password_next))
        titleBar.setRightButtonOnClickListener { checkPassword() }
        // The next button starts hidden. The watcher attached below is handed this activity along
        // with the field's text changes.
        titleBar.setRightButtonTextVisibility(View.INVISIBLE)
        pwdEdit.textChangedListener(PasswordInputWatcher(this))
    }

    /**
     * The old password sent alone is only checked by setUserInfo, nothing is changed.
     */
    private fun checkPassword() {
        // Both callbacks call stopLoading, so the indicator shown here is closed whichever way the
        // request ends.
        showLoading(this)
        // The typed password goes out with null as the second argument, and a result code of 0
        // counts as correct. A nonzero code shows the server's resultMsg as an error toast, while
        // a failed request shows the fixed bind_moblie_toast4 string instead.
        AppService.getInstance().setPasswordAsync(pwdEdit.text.toString(), null, object : IAsyncCallback<ApiResult> {
            override fun onComplete(result: ApiResult) {
                stopLoading()
                if (result.resultCode == 0) {
                    // The mobile passed on is the current user's, or an empty string when it is
                    // null, together with Source.CHANGE.
                    SetPasswordActivity.startForResult(this@CheckPasswordActivity, REQUEST_SET_PASSWORD,
                            AppService.getInstance().currentUser.mobile ?: "", SetPasswordActivity.Source.CHANGE)
                } else {
                    ToastyUtil.showError(result.resultMsg)
                }
            }

            override fun onError(errorInfo: IAsyncCallback.ErrorInfo) {
                stopLoading()
                ToastyUtil.showError(getString(R.string.bind_moblie_toast4))
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_SET_PASSWORD || resultCode != Activity.RESULT_OK) return
        // The saved login password follows the new one, so the next automatic login still works.
        val password = data?.getStringExtra(SetPasswordActivity.EXTRA_PWD) ?: return
        // A missing extra returns just above and leaves the screen open. Otherwise the in-memory
        // user, the stored last-login password and the config are all updated. save() writes the
        // config out before finish() returns to the caller.
        AppService.getInstance().currentUser.password = password
        AppConfig.getInstance().setLastLoginUserPwd(password)
        AppConfig.getInstance().save()
        finish()
    }

}
