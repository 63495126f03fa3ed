/*
 * Forwards every broadcast it receives to one optional LogoutListener, so a screen can close
 * itself on logout; the intent's action is not inspected. Broadcasts that arrive before a listener
 * is set are ignored.
 */
package com.welnoto.ischool.mvp.module.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 退出登录广播（HomeActivity.LOGOUT_ACTION）：通知监听者关闭界面
 */
public class LogoutReceiver extends BroadcastReceiver {

    public interface LogoutListener {
        void logout();
    }

    private LogoutListener mLogoutListener;

    public void setLogoutListener(LogoutListener logoutListener) {
        mLogoutListener = logoutListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mLogoutListener != null) {
            mLogoutListener.logout();
        }
    }
}
