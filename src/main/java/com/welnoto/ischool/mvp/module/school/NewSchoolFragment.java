package com.welnoto.ischool.mvp.module.school;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;

import butterknife.BindView;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.welnoto.ischool.NewMessageReceiver;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.RecentMessageActivity;
import com.welnoto.ischool.common.IAsyncComplete;
import com.welnoto.ischool.fragment.FragmentBase;
import com.welnoto.ischool.scheme.FunctionResult;
import com.welnoto.ischool.scheme.IWebViewContainer;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.DeployHelper;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.view.Loading;
import com.welnoto.ischool.view.NestedWebView;
import com.welnoto.ischool.view.TitleView;

/**
 * School home tab showing a web page in a NestedWebView, with a title bar whose left button shows
 * the unread message count.
 */
public class NewSchoolFragment extends FragmentBase implements IWebViewContainer {

    private static final String TAG = "NewSchoolFragment";

    //首页地址
    private static final String HOME_URI = DeployHelper.getAPI() + "/webview/webview_login/xuetang/index/xuetang";
    private static final String SEARCH_URI = "https://www.school-portal.example/webview/webview_login/xuetang/index/xuetang?page=search";

    @BindView(R.id.new_school_layout)
    CoordinatorLayout mCoordinatorLayout;
    @BindView(R.id.new_school_title)
    TitleView mTitleView;
    @BindView(R.id.new_school_nestedWebView)
    NestedWebView mWebView;

    private Dialog mDialog;
    private NewMessageReceiver mMessageReceiver;
    /**
     * Set to false by the first page load that reaches 100 percent, so the loading dialog is
     * dismissed only once.
     */
    private boolean isFirstload = true;

    @Override
    protected void onUserVisible() {

    }

    @Override
    protected void onUserInvisible() {

    }

    @Override
    protected void onFirstUserVisible() {

    }

    @Override
    protected void onFirstUserInVisible() {

    }

    @Override
    protected void init(Bundle savedInstanceState) {
        //注册消息接收器
        mMessageReceiver = new NewMessageReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        // Both actions go to the same receiver, which calls back into updateNewMessageCount.
        intentFilter.addAction("com.welnoto.ischoo.activity.messageactivity.new_msg");
        intentFilter.addAction("com.welnoto.ischool.im.PushEvent.UpdateTabNewCount");
        BroadcastUtil.getLocalBroadcastInstance().registerReceiver(mMessageReceiver, intentFilter);

        // The status bar height is only handed to the title view on Lollipop and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int statusBarHeight = ScreenUtil.getStatusBarHeight(getActivity());
            mTitleView.setStatusBarHeight(statusBarHeight);
        }
        mTitleView.setTitle("学堂");
        mTitleView.setLeftButtonText(getResourceString(R.string.icon_main_message));
        mTitleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentUtil.newIntent(getActivity(), RecentMessageActivity.class);
            }
        });

        mWebView.setActivity(getActivity());
        // The URL is opened before the chrome client is set, so progress reported before that
        // point does not reach MyWebChromeClient.
        mWebView.openUrl(HOME_URI);
        mWebView.setWebViewContainer(this);

        mDialog = new Loading().showLoading(getActivity(), null, null, "logo");

        //网页加载进度
        mWebView.setWebChromeClient(new MyWebChromeClient());
        // Asks for the current unread count right after the receiver is registered, so the result
        // can reach this fragment.
        RecentMessageActivity.updateMessageNewCount();
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_new_school;
    }

    @Override
    public void playVOB(String s, String s1, IAsyncComplete<FunctionResult> iAsyncComplete) {

    }

    @Override
    public void playLiveVideo(String s, String s1, IAsyncComplete<FunctionResult> iAsyncComplete) {

    }

    @Override
    public void updateNewMessageCount(int total) {
        if (mTitleView != null) {
            // A count of zero or less resets the text to 0 and hides the badge.
            if (total > 0) {
                mTitleView.setLeftItemVisible(true);
                mTitleView.setLeftNumText(String.valueOf(total));
            } else {
                mTitleView.setLeftNumText(String.valueOf(0));
                mTitleView.setLeftItemVisible(false);
            }
        }
    }

    @Override
    public void updateNewMessageCount() {
        if (mTitleView != null) {
            // Adds one to whatever number the title view shows now, for a single new message.
            int num = mTitleView.getLeftNum() + 1;
            mTitleView.setLeftNumText(String.valueOf(num));
            mTitleView.setLeftItemVisible(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // WebView timers are process-wide, so pausing in onPause and resuming here also affects
        // other web views.
        mWebView.onResume();
        mWebView.resumeTimers();
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebView.onPause();
        mWebView.pauseTimers();
    }

    @Override
    public void onDestroyView() {
        // Detaches the web view from its parent before destroying it, and both happen before
        // super.onDestroyView.
        mCoordinatorLayout.removeView(mWebView);
        mWebView.destroy();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {

        // Unregisters in onDestroy rather than onDestroyView, matching registration in init.
        if (mMessageReceiver != null) {
            BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(mMessageReceiver);
        }

        super.onDestroy();
    }

    @Override
    public void close(String s) {

    }

    @Override
    public void setTitleBarText(String cmdSeq, String title, IAsyncComplete<FunctionResult> iAsyncComplete) {

        // Uses the second argument as the title; the first is ignored.
        mTitleView.setTitle(title);

        FunctionResult functionResult = new FunctionResult(0);
        // Reports result code 0 back to the page once the title is set.
        iAsyncComplete.onComplete(functionResult);
    }

    @Override
    public void setTitleBarVisibleV2(String s, Boolean aBoolean, IAsyncComplete<FunctionResult> iAsyncComplete) {
        setTitleBarVisible(s, aBoolean, iAsyncComplete);
    }

    @Override
    public void setTitleBarVisible(String s, Boolean aBoolean, IAsyncComplete<FunctionResult> iAsyncComplete) {
        // A null aBoolean throws when unboxed here.
        if (aBoolean) {
            mTitleView.setVisibility(View.VISIBLE);
        } else {
            mTitleView.setVisibility(View.GONE);
        }

        FunctionResult functionResult = new FunctionResult(0, "");
        iAsyncComplete.onComplete(functionResult);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mWebView.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 自定义WebChromeClient：首次加载完成后关闭加载框，并同步网页标题
     */
    private class MyWebChromeClient extends WebChromeClient{

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (newProgress == 100 && isFirstload){
                isFirstload = false;
                if (mDialog != null){
                    mDialog.dismiss();
                }
            }
        }

        /**
         * Every page title received replaces the title bar text.
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            mTitleView.setTitle(title);
        }
    }
}
