/*
 * Login screen that acts as the view for LoginPresenter. init creates the presenter, starts its
 * timer and, on a first show, displays a splash dialog, opening the guide when the stored
 * introduce version is below 73. It then tries to log in with stored credentials. Manual and
 * automatic login both request phone-state and storage permissions through RxPermissions and call
 * loginAsync only when they are granted. Presenter callbacks drive the loading indicators and the
 * navigation, after which the activity finishes. In ad-H5 mode a broadcast replaces the direct
 * start of the next screen.
 */
package com.welnoto.ischool.mvp.module.login;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.welnoto.ischool.App;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivatedNoticeActivity;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.activity.GuideActivity;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.biz.StateManager;
import com.welnoto.ischool.common.ProjectVersion;
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.model.LoginUser;
import com.welnoto.ischool.mvp.module.home.HomeActivity;
import com.welnoto.ischool.mvp.module.password.SetPasswordActivity;
import com.welnoto.ischool.util.DownloadFile;
import com.welnoto.ischool.util.IMMLeaks;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.StatusBarHelper;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.util.UpdateUtil;
import com.welnoto.ischool.util.Utils;
import com.welnoto.ischool.util.ViewUtil;
import com.welnoto.ischool.view.IndexDialog;

import io.reactivex.functions.Consumer;

public class NewLoginActivity extends ActivityBase implements LoginContract.View {
    @BindView(R.id.edit_username)
    EditText mEditUsername;
    @BindView(R.id.edit_password)
    EditText mEditPassword;
    /**
     * Shown only during auto-login, from showLoading. hideLoading closes it after a one-second
     * delay.
     */
    private IndexDialog mIndexDialog;

    /**
     * Request code for the app-details settings page; when that page returns, permissions are
     * requested again.
     */
    private static final int REQUEST_CODE = 1024;
    public static final String IS_FIRST_IN = "com.welnoto.ischool.mvp.module.login.NewLoginActivity.IS_FIRST_IN";
    public static final String IS_TO_HOME = "com.welnoto.ischool.mvp.module.login.NewLoginActivity.IS_TO_HOME";
    /**
     * Sent instead of starting the next screen when isShowAdH5 is true. IS_TO_HOME is true for the
     * home screen and false for the notice screen.
     */
    public static final String AD_CLICK_ACTION = "com.welnoto.ischool.mvp.module.login.NewLoginActivity.AD_CLICK_ACTION";

    private LoginPresenter mPresenter;
    /**
     * Defaults to true, so an intent without IS_FIRST_IN still shows the splash.
     */
    private boolean isFirstShow = true;
    /**
     * True only while a login with stored credentials runs; loginError and cancelAsyncTask clear
     * it. It decides whether mIndexDialog is shown and closed.
     */
    private boolean isAutoLogin = false;

    private boolean canLogin = false;
    private IndexDialog splashDialog;
    /**
     * Used as the request code for SetPasswordActivity; 0x3e9 is 1001.
     */
    public static final int RESULT_CODE_RESET_PASSWORD = 0x000003e9;
    /**
     * Request code for GuideActivity; onActivityResult matches it as the literal 100.
     */
    public static final int EXTRA_CODE_START_GUIDE_RESULT = 100;

    @Override
    protected int getContentViewLayoutID() {
        return ResourceHelper.getLayoutId(R.layout.activity_login_new, false);
    }

    @Override
    protected void beforeInit() {
        super.beforeInit();
        // Cleared again in onDestroy.
        StateManager.setLoginViewVisibled(true);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        Utils.hide9Tips();
        // The presenter must exist and be subscribed before autoLogin at the end of init, because
        // startLogin calls it.
        mPresenter = new LoginPresenter(this);
        mPresenter.subscribe();
        mIndexDialog = new IndexDialog(this);
        setTag();
        Intent intent = getIntent();
        if (intent != null) {
            isFirstShow = intent.getBooleanExtra(IS_FIRST_IN, true);
        }

        if (!RuntimeConfig.getInstance().getBeforeLoginInited()) {
            RuntimeConfig.getInstance().setBeforeLoginInited(true);
        }
        if (isFirstShow) {
            splashDialog = new IndexDialog(this);
            splashDialog.show();
            // Closes itself after 3000 ms unless showLoading closes it sooner.
            splashDialog.delayDismiss(3000);
            AppConfig appConfig = AppConfig.getInstance();
            // Below 73 the guide opens after 2 seconds, and its result, not the splash closing,
            // triggers the permission request.
            if (appConfig.getLastIntroduceVersionCode() < 73) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        IntentUtil.newIntentForResult(NewLoginActivity.this, GuideActivity.class, EXTRA_CODE_START_GUIDE_RESULT);
                    }
                }, 2000);
            } else {
                // Otherwise permissions are requested as soon as the splash closes.
                splashDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        checkPermission();
                    }
                });
            }
        }
        // Runs on every init; on the guide path it runs again when the guide returns.
        autoLogin();
    }

    /**
     * Fills in the stored username even when no password is stored, but starts a login only when
     * both are present. An empty username leaves both fields untouched.
     */
    private void autoLogin() {
        String username = AppConfig.getInstance().getLastLoginUserName();
        if (TextUtils.isEmpty(username)) {
            return;
        }
        mEditUsername.setText(username);
        ViewUtil.setCursorLocation(mEditUsername);

        String userPwd = AppConfig.getInstance().getLastLoginUserPwd();
        if (TextUtils.isEmpty(userPwd)) {
            return;
        }
        mEditPassword.setText(userPwd);
        ViewUtil.setCursorLocation(mEditPassword);

        // Set before startLogin so that showLoading knows to show mIndexDialog.
        isAutoLogin = true;
        startLogin(username,userPwd);
    }

    @SuppressLint("CheckResult")
    private void checkPermission() {
        RxPermissions rxPermission = new RxPermissions(this);
        rxPermission.request(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) throws Exception {
                canLogin = granted;
                if (!canLogin) {
                    showWarningDialogBase("必须赋予存储和电话权限，否则无法登录！");
                }
            }
        });
    }

    @Override
    protected void clickOK() {
        super.clickOK();
        Intent localIntent = new Intent(
                "android.settings.APPLICATION_DETAILS_SETTINGS");
        localIntent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivityForResult(localIntent, REQUEST_CODE);
    }

    @SuppressLint("CheckResult")
    private void startLogin(final String username, final String password) {
        RxPermissions rxPermission = new RxPermissions(this);
        rxPermission.request(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) throws Exception {
                canLogin = granted;
                if (canLogin) {
                    mPresenter.loginAsync(username, password);
                } else {
                    showWarningDialogBase("必须允许访问手机相关权限，否则无法登陆！");
                }
            }
        });
    }

    @Override
    protected int setStatusBarColor() {
        //小米
        StatusBarHelper.MIUISetStatusBarLightMode(this.getWindow(), true);
        //魅族
        StatusBarHelper.FlymeSetStatusBarLightMode(this.getWindow(), true);
        //android6.0+系统
        StatusBarHelper.SetStatusBarLightMode6(this);
        // Status-bar icons are set to light mode for MIUI, Flyme and Android 6.0+ before the
        // background colour is returned.
        return getResourceColor(R.color.main_bg_color);
    }

    @OnClick({R.id.btn_forgot_pwd, R.id.btn_login})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_forgot_pwd:
                // The username field's current text, untrimmed, is sent to the reset flow as the
                // phone number.
                String currentPhone = mEditUsername.getText().toString();
                SetPasswordActivity.Companion.startForResult(this, RESULT_CODE_RESET_PASSWORD, currentPhone
                        , SetPasswordActivity.Source.FORGET);
                break;
            case R.id.btn_login: {
                login();
            }
            break;
            default: {

            }
            break;
        }
    }

    private void login() {
        // Both values are trimmed. Empty input is refused, and so is a username longer than 20
        // characters: a 21-digit entry fails here and never reaches the permission step.
        String username = mEditUsername.getText().toString().trim();
        String password = mEditPassword.getText().toString().trim();

        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            showError("喂喂，帐号密码没输完就想进去？");
            return;
        }
        if (username.length() > 20) {
            showError("请输入正确的账号或手机号码");
            return;
        }

        startLogin(username, password);
    }

    @Override
    public void showLoading() {
        // Closes the splash early so it does not cover the loading indicator. mIndexDialog appears
        // only for auto-login with permission granted.
        showLoading(this);
        if (null != splashDialog && splashDialog.isShowing()) {
            splashDialog.dismiss();
        }
        if (isAutoLogin && canLogin) {
            mIndexDialog.show();
        }
    }

    @Override
    protected void cancelAsyncTask() {
        super.cancelAsyncTask();
        if (mPresenter != null) {
            mPresenter.unSubscribe();
        }
        isAutoLogin = false;
    }

    @Override
    public void loginError(String errorMsg) {
        ToastyUtil.showError(errorMsg);
        hideLoading();
        isAutoLogin = false;
    }

    @Override
    public void hideLoading() {
        stopLoading();
        if (isAutoLogin && null != mIndexDialog && mIndexDialog.isShowing()) {
            mIndexDialog.delayDismiss(1000);
        }
    }

    @Override
    public void showError(String errorMsg) {
        ToastyUtil.showError(errorMsg);
    }

    @Override
    public void showUpdateDialog(final String username) {
        LoginUser loginUser = AppService.getInstance().getCurrentUser();
        UpdateUtil.showUpDateDialog(loginUser.update, this, false, new DownloadFile.CancelListenter() {
            @Override
            public void cancel() {
                mPresenter.getGroupListAsync(username);
            }
        });
    }

    @Override
    public void toHomeActivity() {
        if (!App.getInstance().isShowAdH5()) {
            IntentUtil.newIntent(this, HomeActivity.class);
        } else {
            sendSuccessBroadcast(true);
        }
        hideLoading();
        mIndexDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        finish();
    }

    /**
     * Broadcasts AD_CLICK_ACTION with IS_TO_HOME telling the receiver which screen was chosen.
     */
    private void sendSuccessBroadcast(boolean isToHomeActivity) {
        Intent intent = new Intent();
        intent.setAction(AD_CLICK_ACTION);
        intent.putExtra(IS_TO_HOME, isToHomeActivity);
        sendBroadcast(intent);
    }

    @Override
    public void toNoticeActivity() {
        if (!App.getInstance().isShowAdH5()) {
            IntentUtil.newIntent(this, ActivatedNoticeActivity.class);
        } else {
            sendSuccessBroadcast(false);
        }
        hideLoading();
        mIndexDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        finish();
    }

    @Override
    public void check2WhichActivity(String username) {
        mPresenter.checkActivatedNotice(username);
    }

    @Override
    protected void onDestroy() {
        UpdateUtil.dismissUpDateDialog();
        if (null != mIndexDialog && mIndexDialog.isShowing()) {
            mIndexDialog.dismiss();
        }
        if (mPresenter != null) {
            mPresenter.unSubscribe();
            mPresenter = null;
        }
        IMMLeaks.fixFocusedViewLeak(App.getInstance());
        StateManager.setLoginViewVisibled(false);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // From settings, permissions are requested again; after the guide, permissions are
        // requested and auto-login is retried; after a password reset, the form is updated.
        switch (requestCode) {
            case REQUEST_CODE:
                checkPermission();
                break;
            case 100:
                checkPermission();
                autoLogin();
                break;
            case RESULT_CODE_RESET_PASSWORD: {
                // Only a successful reset that returns data fills in the returned mobile number
                // and moves focus to the password field.
                if (resultCode == SetPasswordActivity.RESULT_OK & data != null) {
                    String mobile = data.getStringExtra("set_password.mobile");
                    if (!TextUtils.isEmpty(mobile)) {
                        mEditUsername.setText(mobile);
                    }
                    mEditPassword.setFocusable(true);
                    mEditPassword.setFocusableInTouchMode(true);
                    mEditPassword.requestFocus();
                }
            }
            break;
            default:
                break;
        }
    }

    private void setTag() {
        // Only CMHSCHOOL or ZYSCHOOL builds label the role. A build that is neither teacher nor
        // parent leaves the tag view as the layout defines it.
        if (ProjectVersion.isCMHSCHOOL() || ProjectVersion.isZYSCHOOL()) {
            TextView tagTv = findViewById(R.id.tag);
            if (ProjectVersion.isTeacher()) {
                tagTv.setText("教师");
                tagTv.setBackground(getResourceDrawable(R.drawable.tag_teacher_bg));
            } else if (ProjectVersion.isParent()) {
                tagTv.setText("家长");
                tagTv.setBackground(getResourceDrawable(R.drawable.tag_parent_bg));
            }
        }
    }
}
