/*
 * Keeps the single application object in a static field set by onCreate, so getInstance and
 * getAppContext return null before then. The class also runs tasks on the main thread, tracks the
 * activities that register through addActivity and removeActivity, and holds a flag for the launch
 * ad page.
 */
package com.welnoto.ischool;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用基类：保存全局的应用实例，并提供主线程调度
 */
public class ApplicationBase extends Application {

    private static ApplicationBase mInstance;
    private static final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * 开屏广告的H5页面是否已经打开
     */
    private boolean mShowAdH5;

    /**
     * 已打开的页面
     */
    private final List<Activity> mActivities = new ArrayList<>();

    public static ApplicationBase getInstance() {
        return mInstance;
    }

    public static Context getAppContext() {
        return mInstance;
    }

    /**
     * 在主线程上执行；已在主线程时直接执行
     */
    public static void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs before this method returns; from any other thread
        // it is queued and this method returns at once.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public void addActivity(Activity activity) {
        // Activities must add and remove themselves. Adding one twice keeps two entries, and each
        // remove drops one.
        mActivities.add(activity);
    }

    public void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    /**
     * 关闭全部已打开的页面
     */
    public void removeAllActivity() {
        // A copy of the list is finished so that removeActivity calls during the loop cannot
        // disturb it. The clear then empties the list even for activities that are not yet
        // destroyed.
        for (Activity activity : new ArrayList<>(mActivities)) {
            activity.finish();
        }
        mActivities.clear();
    }

    public boolean isShowAdH5() {
        return mShowAdH5;
    }

    public void setShowAdH5(boolean showAdH5) {
        mShowAdH5 = showAdH5;
    }
}
