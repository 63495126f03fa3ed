/*
 * Base class for the app's screens that fixes the setup order and provides shared helpers.
 * onCreate registers the activity with the App, tints the status bar, calls beforeInit, inflates
 * and binds the layout from getContentViewLayoutID and only then calls init, so subclasses can use
 * bound views inside init. The lifecycle hooks log each step, clear notifications on resume, tell
 * StateManager whether a page is in front and deregister the activity on destroy. It also holds
 * one loading dialog and one alert dialog per activity, a fast-click guard shared by all screens
 * and a two-press exit.
 */
package com.welnoto.ischool.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import butterknife.ButterKnife;

import com.lzy.imagepicker.view.SystemBarTintManager;
import com.orhanobut.logger.Logger;
import com.welnoto.ischool.App;
import com.welnoto.ischool.R;
import com.welnoto.ischool.biz.StateManager;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.AlertDialog;
import com.welnoto.ischool.view.Loading;

public abstract class ActivityBase extends AppCompatActivity {
    private App mApp;
    private ActivityBase mContext;

    private boolean isDestroyed = false;
    private long mExitTime = 0;

    @Override
    public void setContentView(int layoutResID) {
        // The layout id is first mapped through ResourceHelper.getLayoutId; ButterKnife.bind must
        // come after inflation because it looks the views up in the content that was just set.
        super.setContentView(getLayoutId(layoutResID));
        ButterKnife.bind(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // addActivity needs mApp, so it is fetched before registering.
        if (mApp == null) {
            mApp = (App) getApplication();
        }

        mContext = this;
        // Registration happens before super.onCreate; onDestroy removes the same instance again.
        addActivity();

        isDestroyed = false;

        Logger.t(this.getClass().getSimpleName()).i("onCreate");
        super.onCreate(savedInstanceState);

        // Both run before the layout is set, so bound view fields are still null inside
        // beforeInit.
        initSystemBarTint();
        beforeInit();

        // A subclass that returns 0 gets no content view and no ButterKnife binding.
        if (getContentViewLayoutID() != 0) {
            setContentView(getContentViewLayoutID());
        }
        init(savedInstanceState);
        //标识当前页面在前台
        StateManager.setBackground(false);
    }

    public void addActivity() {
        mApp.addActivity(mContext);
    }

    public void removeActivity() {
        mApp.removeActivity(mContext);
    }

    public void removeAllActivity() {
        mApp.removeAllActivity();
    }

    @Override
    protected void onStart() {
        Logger.t(this.getClass().getSimpleName()).i("onStart");
        super.onStart();
    }

    @Override
    protected void onResume() {
        Logger.t(this.getClass().getSimpleName()).i("onResume");
        //清除通知栏消息
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Whenever any screen comes to the front, every notification the app has posted is
        // cleared.
        nm.cancelAll();
        super.onResume();
    }

    @Override
    protected void onPause() {
        Logger.t(this.getClass().getSimpleName()).i("onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        Logger.t(this.getClass().getSimpleName()).i("onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Logger.t(this.getClass().getSimpleName()).i("onDestroy");
        super.onDestroy();
        // After super.onDestroy, StateManager is marked as background and this instance is removed
        // from the App's activity list.
        StateManager.setBackground(true);//标识当前页面在后台
        removeActivity();
    }

    protected void beforeInit() {
    }

    //返回页面内容布局文件资源ID
    protected abstract int getContentViewLayoutID();

    protected abstract void init(Bundle savedInstanceState);

    protected boolean translucentStatusBar() {
        return false;
    }

    /**
     * 初始化状态栏着色
     */
    protected void initSystemBarTint() {
        Window window = getWindow();
        // Translucent mode: on API 21+ the content is laid out under a transparent status bar; on
        // API 19–20 the translucent-status flag is used instead; below 19 nothing changes.
        if (translucentStatusBar()) {
            if (Build.VERSION.SDK_INT >= 21) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                View decorView = window.getDecorView();
                int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                decorView.setSystemUiVisibility(option);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else if (Build.VERSION.SDK_INT >= 19) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        } else {
            // Solid mode: the colour from setStatusBarColor is drawn directly on API 21+ and
            // through SystemBarTintManager on API 19–20.
            if (Build.VERSION.SDK_INT >= 21) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(setStatusBarColor());
            } else if (Build.VERSION.SDK_INT >= 19) {
                SystemBarTintManager tintManager = new SystemBarTintManager(this);
                tintManager.setStatusBarTintEnabled(true);
                tintManager.setStatusBarTintColor(setStatusBarColor());
            }
        }
    }

    /**
     * Default status bar colour; subclasses override this to change the tint.
     */
    protected int setStatusBarColor() {
        return getResourceColor(R.color.blue);
    }

    public int getColorPrimary() {
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        return typedValue.data;
    }

    public String getResourceString(int resId) {
        return ResourceHelper.getString(resId);
    }

    public String getResourceString(int resId, Object... formatArgs) {
        return ResourceHelper.getString(resId, formatArgs);
    }

    public int getResourceColor(int id) {
        return ResourceHelper.getColor(id);
    }

    public Drawable getResourceDrawable(int id) {
        return ResourceHelper.getDrawable(id);
    }

    public int getLayoutId(int resId) {
        return ResourceHelper.getLayoutId(resId);
    }

    @SuppressLint("NewApi")
    @Override
    public boolean isDestroyed() {
        // Before API 17 the framework method does not exist, so the local flag is returned
        // instead.
        if (Build.VERSION.SDK_INT < 17) {
            return isDestroyed;
        } else {
            return super.isDestroyed();
        }
    }

    /**
     * Activity 是否可以进行UI操作
     */
    public boolean canUpdateUI() {
        // False once the activity is finishing or destroyed; stopLoading checks it before touching
        // the dialog.
        return !(this.isFinishing() || this.isDestroyed());
    }

    /**
     * 防止对一个对象多次反复快速点击产生响应
     * 只允许点击完一次后再点击下一次，间隔在1s以内
     */
    private static long mLastClickTime;

    /**
     * The time is static, so the guard is shared by all activities. A rejected click does not
     * update it: clicks at 0, 600 and 1200 ms are accepted, rejected (600 < 1000) and accepted
     * (1200 - 0 >= 1000).
     */
    public synchronized static boolean isFastClick() {
        long nowTime = System.currentTimeMillis();
        if (nowTime - mLastClickTime < 1000) {
            return true;
        }
        mLastClickTime = nowTime;
        return false;
    }

    protected Dialog mLoadingDialog;

    /**
     * 加载等待框,并自定义返回
     */
    public void showLoading(Context context, String msg, Loading.onReturnListener listener) {
        Loading loading = new Loading();
        mLoadingDialog = loading.showLoading(context, msg, listener, "logo");
    }

    /**
     * 设置监听器
     */

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        // Applies to the most recently created loading dialog and does nothing if none has been
        // created yet.
        if (mLoadingDialog != null) {
            mLoadingDialog.setOnCancelListener(listener);
        }
    }

    /**
     * 加载等待框
     */
    public void showLoading(Context context, String msg) {
        Loading loading = new Loading();
        mLoadingDialog = loading.showLoading(context, msg, null, "logo");
    }

    /**
     * 加载等待框
     */
    public void showLoading(Context context) {
        Loading loading = new Loading();
        mLoadingDialog = loading.showLoading(context, null, null, "logo");

        // The dialog is only shown while this window's decor view is on screen; cancelling it
        // calls the cancelAsyncTask hook.
        if (getWindow().getDecorView().isShown()) {
            mLoadingDialog.show();
        }
        mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelAsyncTask();
            }
        });
    }

    /**
     * 关闭loading
     */
    public void stopLoading() {
        // Skipped once the activity is finishing or destroyed, so a late callback does not dismiss
        // a dialog on a dead window.
        if (canUpdateUI()) {
            Loading loading = new Loading();
            loading.dialogDismiss(mLoadingDialog);
        }
    }

    /**
     * 关闭异步任务
     */
    protected void cancelAsyncTask() {
        //扩展点
    }

    protected AlertDialog mAlertDialog;

    /**
     * 显示警告框
     */
    protected void showWarningDialogBase(String warningMessage) {
        // Any dialog still showing is dismissed before being replaced, so at most one warning is
        // visible at a time.
        if (mAlertDialog != null) {
            if (mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
            }
        }

        mAlertDialog = new AlertDialog(this).builder();
        mAlertDialog
                .setTitle(ResourceHelper.getString(R.string.warnning))
                .setMsg(warningMessage)
                .setPositiveButton("去授权", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickOK();
                    }
                }).show();
    }

    /**
     * The positive button lands here; subclasses can override it to act before or instead of
     * dismissing.
     */
    protected void clickOK() {
        if (mAlertDialog != null) {
            if (mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
            }
        }
    }

    /**
     * 退出程序,连点两次执行退出
     */
    protected void exitProgram() {
        // The first press shows a toast and records the time; a second press within 2000 ms (for
        // example at 1500 ms) closes every registered activity, while one at 2500 ms only shows
        // the toast again.
        if (System.currentTimeMillis() - mExitTime > 2000) {
            ToastyUtil.showWarning("再按一次退出程序！");
            mExitTime = System.currentTimeMillis();
        } else {
            removeAllActivity();
        }
    }
}
