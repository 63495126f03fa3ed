/*
 * Runs the login sequence for a LoginContract.View. loginAsync calls the remote login and, on
 * success, stores the credentials. It then either shows an update dialog or fetches the group
 * list, merges it with the groups kept locally, and asks the view to choose the next screen.
 * Navigation waits for two events: the end of the 3-second TimeCount started by subscribe, and the
 * view's call to checkActivatedNotice. Whichever of the two comes second calls
 * jumpActivatedNotice. unSubscribe cancels the pending request and the timer.
 */
package com.welnoto.ischool.mvp.module.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;

import com.tencent.bugly.crashreport.CrashReport;
import com.welnoto.ischool.App;
import com.welnoto.ischool.activity.LoginActivity;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.IAsyncResult;
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.db.DataSyncService;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.model.LoginUser;
import com.welnoto.ischool.util.ContactsHelper;
import com.welnoto.ischool.util.StringUtils;
import com.welnoto.ischool.util.TimeUtils;
import com.welnoto.ischool.util.ToastyUtil;

import java.util.ArrayList;
import java.util.List;

public class LoginPresenter implements LoginContract.Presenter {

    /**
     * Holds the latest request, login or group list; each new request overwrites it, so
     * unSubscribe cancels only the most recent one.
     */
    private IAsyncResult mIAsyncResult;
    private LoginContract.View mView;

    LoginPresenter(LoginContract.View view) {
        mView = view;
    }

    @Override
    public void subscribe() {
        // Sets a minimum wait before navigation. Only onFinish acts; onTick does nothing. If
        // subscribe is never called, canJump never becomes true and checkActivatedNotice never
        // navigates.
        mTimeCount = new TimeCount(3000, 1000);
        mTimeCount.start();
    }

    @Override
    public void unSubscribe() {
        if (mIAsyncResult != null) {
            mIAsyncResult.cancel();
            mIAsyncResult = null;
        }
        if (mTimeCount != null) {
            mTimeCount.cancel();
            mTimeCount = null;
        }
    }

    @Override
    public void loginAsync(final String username, String password) {
        // Kept so that TimeCount.onFinish, which gets no arguments, can still navigate for this
        // user.
        mUsername = username;
        mView.showLoading();
        mIAsyncResult = AppService.getInstance().loginAsync(
                username,
                password,
                AppConfig.getInstance().getUserIsFirstLogin(username),
                new IAsyncCallback<ApiResult>() {
                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        mView.hideLoading();
                        mView.showError("登录失败：" + errorInfo.error.getMessage());
                    }

                    @Override
                    public void onComplete(ApiResult result) {
                        if (result != null) {
                            // A non-zero resultCode is a server-side rejection. It goes to
                            // loginError rather than showError, so the view also drops its
                            // auto-login state.
                            if (result.resultCode != 0) {
                                mView.loginError("登录失败：" + result.resultMsg);
                                return;
                            }
                            CrashReport.setUserId(username);
                            if (!RuntimeConfig.getInstance().getAfterLoginInited()) {
                                RuntimeConfig.getInstance().setAfterLoginInited(true);
                            }
                            ContactsHelper.syncContacts(null);
                            LoginActivity.getUserProfile();
                            AppConfig appConfig = AppConfig.getInstance();
                            appConfig.setLastLoginUserName(username);
                            // Storing the password lets the view's autoLogin send it again on the
                            // next launch.
                            appConfig.setLastLoginUserPwd(password);
                            appConfig.save();

                            LoginUser loginUser = AppService.getInstance().getCurrentUser();
                            // Only recorded here; jumpActivatedNotice reads it later to decide
                            // between the notice screen and home.
                            activatedNotice = StringUtils.isWeakPwd(username, password);
                            // When an upgrade exists, the group fetch is put off. The view's
                            // update dialog calls getGroupListAsync only when it is cancelled.
                            if (loginUser.update != null && loginUser.update.hasUpgrade()) {
                                mView.showUpdateDialog(username);
                            } else {
                                getGroupListAsync(username);
                            }
                        } else {
                            mView.showError("登录失败,未知错误！");
                        }
                    }
                });
    }

    /**
     * Navigation always goes ahead. A failed request only shows a warning, and a null result or
     * null data skips the local group sync.
     */
    public void getGroupListAsync(final String username) {
        mIAsyncResult = AppService.getInstance().getGroupListAsync(new IAsyncCallback<ApiDataResult<List<Group>>>() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                ToastyUtil.showWarning("没有获取到组数据");
                mView.check2WhichActivity(username);
            }

            @Override
            public void onComplete(ApiDataResult<List<Group>> result) {
                if (result != null && result.data != null) {
                    saveGroupList(result.data, username);
                } else {
                    mView.check2WhichActivity(username);
                }
            }
        });
    }

    /**
     * Merges the downloaded groups into the local store with syncForFull. When there is no
     * current-user database, or reading local groups fails, an empty list stands in for the local
     * side. Every branch ends with check2WhichActivity.
     */
    private void saveGroupList(final List<Group> data, final String username) {
        UserDbService dbService = UserDbService.getCurrentUserInstance();
        if (dbService != null) {
            dbService.getGroupListAsync(new IAsyncCallback<List<Group>>() {
                @Override
                public void onError(ErrorInfo errorInfo) {
                    DataSyncService.syncForFull(new ArrayList<Group>(), data, true,
                            UserDbService.getCurrentUserInstance(), -1);
                    mView.check2WhichActivity(username);
                }

                @Override
                public void onComplete(List<Group> result) {
                    DataSyncService.syncForFull(result, data, true,
                            UserDbService.getCurrentUserInstance(), -1);

                    mView.check2WhichActivity(username);
                }
            });
        } else {
            DataSyncService.syncForFull(new ArrayList<Group>(), data, true,
                    UserDbService.getCurrentUserInstance(), -1);

            mView.check2WhichActivity(username);
        }
    }

    private TimeCount mTimeCount;
    private boolean activatedNotice = false;
    /**
     * Set when the timer finishes before login has completed; checkActivatedNotice then navigates
     * at once.
     */
    private boolean canJump = false;
    /**
     * Set when login has completed; if the timer ends later, onFinish navigates.
     */
    private boolean loginFinish = false;
    private String mUsername;

    /**
     * Called by the view once the group step ends. If the timer already finished, it cancels the
     * timer and navigates now; otherwise it only marks login as done and leaves navigation to
     * TimeCount.onFinish.
     */
    void checkActivatedNotice(String username) {
        loginFinish = true;
        if (canJump) {
            if (null != mTimeCount) {
                mTimeCount.cancel();
            }
            jumpActivatedNotice(username);
        }
    }

    /**
     * Non-weak passwords always go home. For weak ones, the time the notice was last shown is
     * stored per username in the IS_DAY_FIRST_LOGIN preferences and defaults to 0 when nothing is
     * stored. The notice appears only when TimeUtils.is7DaysLater accepts the stored and current
     * times.
     */
    private void jumpActivatedNotice(String username) {
        if (activatedNotice) {
            SharedPreferences sharedPreferences = App.getInstance().getSharedPreferences("IS_DAY_FIRST_LOGIN", Context.MODE_PRIVATE);
            long lastTime = sharedPreferences.getLong(username, 0);
            long currentTime = System.currentTimeMillis();

            if (!TimeUtils.is7DaysLater(lastTime, currentTime)) {
                mView.toHomeActivity();
            } else {
                // The time is written only when the notice is shown, so the interval is measured
                // from the last time it was shown.
                sharedPreferences.edit().putLong(username, currentTime).apply();
                mView.toNoticeActivity();
            }
        } else {
            mView.toHomeActivity();
        }
    }


    /**
     * 定义一个倒计时的内部类
     */
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Runs once, 3000 ms after subscribe, unless unSubscribe or checkActivatedNotice cancels
         * it first.
         */
        @Override
        public void onFinish() {//计时完毕时触发
            if (loginFinish) {
                jumpActivatedNotice(mUsername);
            } else {
                canJump = true;
            }
        }

        /**
         * Nothing happens per second; only the end of the countdown matters.
         */
        @Override
        public void onTick(long millisUntilFinished) {
        }
    }
}
