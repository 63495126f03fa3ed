/*
 * Logs each lifecycle callback under the subclass's simple name, inflates the subclass's layout,
 * binds views with ButterKnife and then calls the subclass's init. It also turns
 * setUserVisibleHint and resume/pause into visibility callbacks. The first true hint goes to
 * initPrepare and the first false hint goes to onFirstUserInVisible. Later hints go to
 * onUserVisible or onUserInvisible. Resource lookups are passed to ResourceHelper, and a Loading
 * dialog is shown and dismissed, with stopLoading reaching the dialog kept in mDialog.
 */
package com.welnoto.ischool.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.orhanobut.logger.Logger;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.view.Loading;

public abstract class FragmentBase extends Fragment {
    /**
     * Skips the first onResume, so the initial display does not report onUserVisible.
     */
    private boolean isFirstResume = true;
    /**
     * One-shot flags: only the first true and the first false hint take the "first" paths, and
     * every later hint takes the plain visible/invisible callbacks.
     */
    private boolean isFirstVisible = true;
    private boolean isFirstInVisible = true;
    private boolean isPrepared;
    private Unbinder unbinder;
    private Dialog mDialog;

    @Override
    public void onAttach(Activity activity) {
        Logger.t(getClass().getSimpleName()).i("onAttach");
        super.onAttach(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Logger.t(getClass().getSimpleName()).i("onCreate");
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.t(getClass().getSimpleName()).i("onCreateView");
        // beforeInit runs before inflation, so a subclass can prepare state ahead of its layout;
        // it does nothing here.
        beforeInit();
        // A zero ID falls back to Fragment's default, which gives no view; any other ID is passed
        // through ResourceHelper.getLayoutId before inflating.
        if (getContentViewLayoutID() != 0) {
            return inflater.inflate(getLayoutId(getContentViewLayoutID()), container, false);
        } else {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Logger.t(getClass().getSimpleName()).i("onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // Binding comes before init so that @BindView fields are already set when the subclass
        // initialises; the Unbinder is kept for onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        init(savedInstanceState);
    }

    protected void beforeInit() {

    }

    @Override
    public void onStart() {
        Logger.t(getClass().getSimpleName()).i("oStart");
        super.onStart();
    }

    @Override
    public void onResume() {
        Logger.t(getClass().getSimpleName()).i("onResume");
        super.onResume();
        if (isFirstResume) {
            isFirstResume = false;
            return;
        }
        // Later resumes report onUserVisible only while the visible hint is true, for example when
        // coming back to the tab that is on screen.
        if (getUserVisibleHint()) {
            onUserVisible();
        }
    }

    @Override
    public void onPause() {
        Logger.t(getClass().getSimpleName()).i("onPause");
        super.onPause();
        // Runs on every pause, including the first, whenever the hint is true.
        if (getUserVisibleHint()) {
            onUserInvisible();
        }
    }

    @Override
    public void onStop() {
        Logger.t(getClass().getSimpleName()).i("onStop");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        Logger.t(getClass().getSimpleName()).i("onDestoryView");
        super.onDestroyView();
        // Releases the ButterKnife bindings made in onViewCreated when the view goes away.
        unbinder.unbind();
    }

    @Override
    public void onDetach() {
        Logger.t(getClass().getSimpleName()).i("onDetach");
        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Logger.t(getClass().getSimpleName()).i("onHiddenCHanged hidden = " + hidden);
        super.onHiddenChanged(hidden);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Worked sequence: hints true, false, true call initPrepare, then onFirstUserInVisible,
        // then onUserVisible.
        if (isVisibleToUser) {
            if (isFirstVisible) {
                isFirstVisible = false;
                initPrepare();
            } else {
                onUserVisible();
            }
        } else {
            if (isFirstInVisible) {
                isFirstInVisible = false;
                onFirstUserInVisible();
            } else {
                onUserInvisible();
            }
        }
    }

    /**
     * If isPrepared is already set, this calls onFirstUserVisible; otherwise it only sets the flag
     * and calls nothing.
     */
    private synchronized void initPrepare() {
        if (isPrepared) {
            onFirstUserVisible();
        } else {
            isPrepared = true;
        }
    }

    /**
     * Layout resource for onCreateView; zero means inflate nothing.
     */
    protected abstract int getContentViewLayoutID();

    protected abstract void init(Bundle savedInstanceState);

    protected abstract void onFirstUserVisible();

    protected abstract void onFirstUserInVisible();

    protected abstract void onUserVisible();

    protected abstract void onUserInvisible();

    /**
     * Empty here; subclasses can override both overloads to react to a new message count.
     */
    public void updateNewMessageCount(){

    }

    public void updateNewMessageCount(int newMessageCount){

    }

    public String getResourceString(int resourceId) {
        return ResourceHelper.getString(resourceId);
    }

    public String getResourceString(int resourceId, Object... args) {
        return ResourceHelper.getString(resourceId, args);
    }

    public int getResourceColor(int resourceId) {
        return ResourceHelper.getColor(resourceId);
    }

    public Drawable getResourceDrawable(int resourceId) {
        return ResourceHelper.getDrawable(resourceId);
    }

    public int getLayoutId(int resourceId) {
        return ResourceHelper.getLayoutId(resourceId);
    }

    /**
     * The dialog from this overload is not stored in mDialog, so stopLoading does not dismiss it;
     * the other two overloads replace mDialog.
     */
    public void showLoading(Context context, String msg, Loading.onReturnListener listener) {
        Loading loading = new Loading();
        loading.showLoading(context, msg, listener, "logo");
    }

    public void showLoading(Context context, String msg) {
        Loading loading = new Loading();
        mDialog = loading.showLoading(context, msg, null, "logo");
    }

    public void showLoading(Context context) {
        Loading loading = new Loading();
        mDialog = loading.showLoading(context, null, null, "logo");
    }

    /**
     * Dismisses the dialog most recently stored by the one- or two-argument showLoading, using a
     * fresh Loading helper.
     */
    public void stopLoading() {
        Loading loading = new Loading();
        loading.dialogDismiss(mDialog);
    }

}
