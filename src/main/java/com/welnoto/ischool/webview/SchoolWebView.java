/*
 * Bridges web pages and native features: the WebViewClient hands scheme URLs to an ISchoolParser
 * with this view as its ISchoolFunction implementation, and each bridge method answers the page
 * through an IAsyncComplete callback carrying a FunctionResult. Requests that wait on another
 * activity, a permission prompt or a WeChat broadcast park their callback in
 * mLastFunctionCallback, and onActivityResult, a broadcast receiver or an upload callback later
 * completes it and resets it to null. setActivity must be called before those requests, and the
 * host must forward activity results to onActivityResult. The class also copies native cookies
 * into the web engine and tears the view down through clean.
 */
package com.welnoto.ischool.webview;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.dtr.zxing.activity.CaptureActivity;
import com.google.gson.Gson;
import com.nanchen.compresshelper.CompressHelper;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.vincent.videocompressor.VideoCompress;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.welnoto.ischool.App;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.activity.CameraActivity;
import com.welnoto.ischool.activity.SendCircleActivity;
import com.welnoto.ischool.activity.SendTopicBaseActivity;
import com.welnoto.ischool.activity.ShareActivity;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.api.UploadAttachResult;
import com.welnoto.ischool.common.CachedThreadPool;
import com.welnoto.ischool.common.CrashReportException;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.IAsyncComplete;
import com.welnoto.ischool.common.LongitudeLatitude;
import com.welnoto.ischool.common.ProjectVersion;
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.config.UserConfig;
import com.welnoto.ischool.model.ChildRadar;
import com.welnoto.ischool.model.ChildSemesterInfo;
import com.welnoto.ischool.model.ImageItem;
import com.welnoto.ischool.model.SSOModel;
import com.welnoto.ischool.model.ServiceChatMessage;
import com.welnoto.ischool.mvp.module.mychild.list.MyChildListActivity;
import com.welnoto.ischool.mvp.module.voice_homework.VoiceHomeworkActivity;
import com.welnoto.ischool.pay.PayResult;
import com.welnoto.ischool.scheme.FunctionResult;
import com.welnoto.ischool.scheme.ISchoolFunction;
import com.welnoto.ischool.scheme.ISchoolParser;
import com.welnoto.ischool.scheme.ISchoolUtil;
import com.welnoto.ischool.scheme.IWebViewContainer;
import com.welnoto.ischool.scheme.SchemeParserManager;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.DeployHelper;
import com.welnoto.ischool.util.DownloadFile;
import com.welnoto.ischool.util.FileHelper;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.JPEGSizeFilter;
import com.welnoto.ischool.util.LocalStorageHelper;
import com.welnoto.ischool.util.LogUtils;
import com.welnoto.ischool.util.OSUtil;
import com.welnoto.ischool.util.PhotoUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.TextUtil;
import com.welnoto.ischool.util.WXShareUtil;
import com.welnoto.ischool.util.compresimage.BitmapCompresUtil;
import com.welnoto.ischool.util.compresimage.LowMemoryException;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result codes are plain ints with no shared constant. In the code below, 0 means success, 3 marks
 * local failures such as a missing intent extra or a JSON parse error, 2 mostly marks upload,
 * network or payment failures, 4 marks a call refused because of the current page URL, and 100
 * goes with the user-cancel message in the activity-result branches. Payment paths also use 101
 * and 102, and installApp and getChildsImpress use 1 for rejected input.
 */
public class SchoolWebView extends WebView implements ISchoolFunction {
    public static final String TAG = "SchoolWebView";

    /**
     * Actions of the two local broadcasts heard by the receivers registered in onFinishInflate;
     * each broadcast is read for an int errCode extra and a String errStr extra.
     */
    public static final String ACTION_WXPAY_RESULT = "com.welnoto.ischool.webview.ShouxinerWebView.wxpay_result";
    public static final String ACTION_WXSHARE_RESULT = "com.welnoto.ischool.webview.ShouxinerWebView.wxshare_result";

    /**
     * Message code that getLocate posts to mUIHandler after it has already answered the page.
     */
    private static final int MSG_WHAT_GET_LOCATION = 3;

    /**
     * Context given to the constructor; used for the WeChat API, scheme opening through
     * SchemeParserManager and toasts, while pickers and cameras use mParentActivity instead.
     */
    private Context mContext;

    // 是否在等待红包支付结果
    private boolean mWaitingRedPackPayResult = false;

    /**
     * Activity that starts every result-returning screen and owns the permission prompts; it stays
     * null until setActivity, so bridge calls that launch screens depend on setActivity having run
     * first.
     */
    private Activity mParentActivity;
    /**
     * Target for title bar, close and video playback requests. When it is null those calls return
     * without doing anything, and their complete callback is not invoked.
     */
    private IWebViewContainer mWebViewContainer;
    /**
     * Single slot for the callback of the one request waiting on another activity, a permission
     * grant, an upload or a WeChat broadcast. Whoever completes it sets it back to null, and
     * storing a newer request overwrites the slot.
     */
    private IAsyncComplete<FunctionResult> mLastFunctionCallback;

    /**
     * Request codes handed to startActivityForResult and Matisse.forResult; onActivityResult
     * dispatches on them, so each must stay distinct from the others and from the permission codes
     * below, which occupy 5 through 11.
     */
    public static final int REQUEST_CODE_PUBLISH_TOPIC = 1;
    public static final int REQUEST_CODE_SCAN_GRAPHIC_CODE = 2;
    public static final int REQUEST_CODE_REC_VIDEO_CODE = 3;
    public static final int REQUEST_CODE_SHARE_CIRCLE_CODE = 4;
    public static final int REQUEST_CODE_SHOW_REDPACK = 12;
    public static final int REQUEST_CODE_CHOOSE_CHILD = 13;
    public static final int REQUEST_CODE_CHOOSE_PHOTO = 14;
    public static final int REQUEST_CODE_TAKE_PHOTO = 15;
    public static final int REQUEST_CODE_CAPTURE_VIDEO_CODE = 16;
    public static final int REQUEST_CODE_CHOOSE_VIDEO_CODE = 17;
    public static final int REQUEST_CODE_RECORD_VOICE_CODE = 18;

    /**
     * Permission request codes in the same numeric space as the request codes above.
     * PERMISSION_REQUEST_CAMERA_SCAN is passed to ActivityCompat.requestPermissions by
     * scanGraphicCode, and the no-argument scanGraphicCode is the entry to call once that grant
     * arrives.
     */
    public static final int PERMISSION_REQUEST_CAMERA_SCAN = 5;
    public static final int PERMISSION_REQUEST_STORAGE = 6;
    public static final int PERMISSION_REQUEST_CAP_1 = 7;
    public static final int PERMISSION_REQUEST_CAP_2 = 8;
    public static final int PERMISSION_REQUEST_REC_1 = 9;
    public static final int PERMISSION_REQUEST_REC_2 = 10;
    public static final int PERMISSION_REQUEST_REC_3 = 11;

    /**
     * Limits saved between a bridge call and its asynchronous permission result: mMaxCount feeds
     * Matisse.maxSelectable in selectPic, and mMaxDuration is passed to
     * CameraActivity.startOnlyVideo by both video recorders. cleanCallback resets both to 0.
     */
    private int mMaxCount;
    private int mMaxDuration;
    /**
     * Created in setActivity, so it is null before that call and every permission-gated bridge
     * method depends on setActivity having run.
     */
    private RxPermissions rxPermissions;
    private Dialog mDialog;
    /**
     * Photo compressor for gallery picks, built in setActivity and used synchronously inside
     * onActivityResult.
     */
    private CompressHelper mCompressor;
    /**
     * Camera output URI returned by PhotoUtil.camera in capturePic; the REQUEST_CODE_TAKE_PHOTO
     * branch reads it and clears it once it finds a non-empty file.
     */
    private Uri mPicUri;

    /**
     * Headers sent only with the load started by openUrl. Channel-Type is
     * DeployHelper.getChannel() turned into a String by concatenation with an empty string, and it
     * is computed once when the view instance is created.
     */
    private Map<String, String> mCustomHeaders = new HashMap<String, String>() {{
        put("Channel-Type", "" + com.welnoto.ischool.util.DeployHelper.getChannel());
    }};

    /**
     * Called by UpLoadFilesAsyncTask with the server's JSON data only when the upload reports
     * resultCode 0; failure paths complete the pending callback inside the task instead.
     */
    interface onSendFileFinishListener {
        void onFinish(JSONObject object);
    }

    /**
     * initView runs before mContext is assigned, so nothing reachable from initView may read
     * mContext; setCookie receives context as an argument for the same reason.
     */
    public SchoolWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView();
        setCookie(context);
        this.mContext = context;
    }

    /**
     * Chains to the three-argument constructor through the two-argument one with null attributes,
     * so the settings, client and cookies are applied the same way as for an inflated view.
     */
    public SchoolWebView(Context context) {
        this(context, null);
        this.mContext = context;
    }

    /**
     * Uses the platform webViewStyle attribute as the default style, as a layout-inflated WebView
     * would get.
     */
    public SchoolWebView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    /**
     * Can be set at any time, because each delegating bridge method checks the container for null
     * at the moment it is called.
     */
    public void setWebViewContainer(IWebViewContainer container) {
        mWebViewContainer = container;
    }

    /**
     * Creates rxPermissions and the compressor bound to the given activity; call it before any
     * bridge method that requests a permission or starts a screen. Compressed photos are limited
     * to 1040 by 1040 pixels, encoded as JPEG at quality 80 and written to the shared Pictures
     * directory.
     */
    public void setActivity(Activity activity) {
        mParentActivity = activity;
        rxPermissions = new RxPermissions(mParentActivity);
        mCompressor = new CompressHelper.Builder(mParentActivity)
                .setMaxHeight(1040.0f)
                .setMaxWidth(1040.0f)
                .setQuality(80)
                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                .setDestinationDirectoryPath(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES).getAbsolutePath())
                .build();
    }

    // 是否首次加载
    private boolean isFistload = true;

    /**
     * Configures engine settings, the user agent and the WebViewClient once per instance; it runs
     * inside the three-argument constructor right after super, when field initializers such as
     * mCustomHeaders and the receivers already exist.
     */
    private void initView() {
        isFistload = true;
        //支持javascript
        this.getSettings().setJavaScriptEnabled(true);
        // 支持 viewport 设置
        try {
            // Wrapped in a catch of Throwable, so even an Error thrown by this setting is printed
            // and the remaining settings are still applied.
            this.getSettings().setUseWideViewPort(true);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        this.getSettings().setPluginState(WebSettings.PluginState.ON);
        this.getSettings().setDomStorageEnabled(true);
        this.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Database storage is switched on only from API 19 upward; older devices keep the
            // engine default.
            this.getSettings().setDatabaseEnabled(true);
        }

        // 以兼容模式加载http和https混合的页面
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Uses the platform android.webkit constant rather than the X5 one; compatibility mode
            // lets an https page load some http subresources while the engine still blocks others.
            this.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // 8 * 1024 * 1024 = 8,388,608 bytes of application cache, kept under the app's internal
        // cache directory set just below.
        this.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
        final String cacheDirPath = App.getAppContext().getCacheDir()
                .getAbsolutePath();
        this.getSettings().setAppCachePath(cacheDirPath);
        this.getSettings().setAllowFileAccess(true);
        this.getSettings().setLoadWithOverviewMode(true);
        this.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        this.getSettings().setAppCacheEnabled(true);

        // The engine's default user agent is read first so the app suffix is appended to it rather
        // than replacing it.
        String userAgent = getSettings().getUserAgentString();
        String projectVer = "";

        // The flags are tested in order and the first true one wins; with no flag true, projectVer
        // stays an empty string and projectName stays unknown, which still yields a well-formed
        // suffix.
        if (ProjectVersion.isParent()) {
            projectVer = "parent";
        } else if (ProjectVersion.isTeacher()) {
            projectVer = "teacher";
        } else if (ProjectVersion.isMaster()) {
            projectVer = "master";
        }

        String projectName = "unknown";

        if (ProjectVersion.isISCHOOL()) {
            projectName = "ischool";
        } else if (ProjectVersion.isCMHSCHOOL()) {
            projectName = "andedu";
        } else if (ProjectVersion.isZYSCHOOL()) {
            projectName = "zysy";
        }

        // 在默认UA后追加应用名、版本、角色和系统版本
        String newUserAgent = String.format("%s %s-android-%s (%s/%s)",
                userAgent,
                projectName,
                com.welnoto.ischool.common.Environment.getPackageVersionName(),
                projectVer,
                Build.VERSION.RELEASE);
        // With product ischool and role parent the result reads '<default UA>
        // ischool-android-<versionName> (parent/<Android release>)', with the package version name
        // and Build.VERSION.RELEASE filled in.
        getSettings().setUserAgentString(newUserAgent);
        // Pins text zoom at 100 percent, so the system font size setting does not rescale page
        // text.
        getSettings().setTextZoom(100);

        // 滚动条覆盖在内容之上
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // Each callback logs, forwards to webViewClientCallback when one is set, and then applies
        // its own handling. The forward happens before the scheme check, so the observer sees
        // every URL, including ones this client consumes, and its return value is ignored.
        setWebViewClient(new WebViewClient() {
            // 拦截 iSchool 协议与电话链接
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e(TAG, "shouldOverrideUrlLoading: " + url);
                if (webViewClientCallback != null) {
                    webViewClientCallback.shouldOverrideUrlLoading(view, url);
                }

                // A new ISchoolParser is created for every scheme URL, with this view as the
                // implementation of the requested function; returning true stops the WebView from
                // trying to load the scheme URL as a page.
                if (ISchoolUtil.isSchool(url)) {
                    // 协议处理
                    ISchoolParser parser = ISchoolParser.Factory.newInstance();
                    parser.setFunctionImpl(SchoolWebView.this);
                    parser.execute(url);

                    return true;
                } else if (!TextUtils.isEmpty(url) && url.startsWith("tel:")) {
                    IntentUtil.call(getContext(), url.substring(4, url.length()));
                    return true;
                }

                // Any other URL falls back to the superclass answer and is loaded by the WebView
                // itself.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {
                super.onReceivedError(webView, i, s, s1);
                // Only the second string argument is logged; all four arguments are forwarded
                // unchanged.
                Log.e(TAG, "onReceivedError: " + s);

                if (webViewClientCallback != null) {
                    webViewClientCallback.onReceivedError(webView, i, s, s1);
                }
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                Log.e(TAG, "onPageFinished: " + s);

                if (webViewClientCallback != null) {
                    webViewClientCallback.onPageFinished(webView, s);
                }
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                Log.e(TAG, "onPageStarted: " + s);

                if (webViewClientCallback != null) {
                    webViewClientCallback.onPageStarted(webView, s, bitmap);
                }
            }

            @Override
            public void onLoadResource(WebView webView, String s) {
                super.onLoadResource(webView, s);
                Log.e(TAG, "onLoadResource: " + s);

                if (webViewClientCallback != null) {
                    webViewClientCallback.onLoadResource(webView, s);
                }
            }
        });
    }

    /**
     * Optional observer of page events. Set it before openUrl, otherwise onPageStarted for the
     * first load is missed.
     */
    private IWebViewClientCallback webViewClientCallback;

    public void setWebViewClientCallback(IWebViewClientCallback webViewClientCallback) {
        this.webViewClientCallback = webViewClientCallback;
    }

    @Override
    protected void onFinishInflate() {
        // Registration happens only here, and only layout inflation calls onFinishInflate, so a
        // view constructed in code does not register the pay and share receivers through this
        // path.
        super.onFinishInflate();

        BroadcastUtil.getLocalBroadcastInstance().registerReceiver(
                mWxPayMsgReceive,
                new IntentFilter(ACTION_WXPAY_RESULT));

        BroadcastUtil.getLocalBroadcastInstance().registerReceiver(
                mWxShareMsgReceiver,
                new IntentFilter(ACTION_WXSHARE_RESULT));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Both receivers are unregistered here, and a view reattached later is not registered
        // again, because onFinishInflate does not run a second time.
        super.onDetachedFromWindow();

        BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(mWxPayMsgReceive);
        BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(mWxShareMsgReceiver);
    }

    /**
     * Last URL passed to openUrl.
     */
    private String mUrl;
    /**
     * Installs a fresh default WebChromeClient on every call, replacing any chrome client set
     * earlier. The channel header goes only with this initial request; links followed inside the
     * page are loaded without mCustomHeaders.
     */
    public void openUrl(String url) {
        mUrl = url;

        setWebChromeClient(new WebChromeClient());

        // 附带渠道 header
        loadUrl(url, mCustomHeaders);
    }

    public void openUrl(ActivityBase activityBase, String url) {
        openUrl(url);
    }

    /**
     * Copies every cookie from AppService's HTTP cookie store into the web engine's cookie manager
     * so page requests carry the same cookies as native API calls. Each cookie is written under
     * DeployHelper.getDomain() with a leading-dot Domain attribute, a Max-Age of 360000 seconds
     * (100 hours) and path root, whatever domain it came from.
     */
    private void setCookie(Context context) {

        // sync all the cookies in the httpclient with the webview
        List<HttpCookie> cookies = AppService.getInstance().getCookieStore().getCookies();

        // createInstance runs before the getInstance call at the end, because the sync manager
        // must exist before getInstance is called.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Cookies named NIRVANA on a domain starting with classlist are not copied; the null
        // checks let cookies without a name or domain fall through and be copied like any other.
        for (int i = 0; i < cookies.size(); i++) {
            // skip nirvana cookie
            if (cookies.get(i).getName() != null
                    && cookies.get(i).getDomain() != null
                    && cookies.get(i).getDomain().startsWith("classlist")
                    && cookies.get(i).getName().equals("NIRVANA")) {
                continue;
            }

            final String domain = DeployHelper.getDomain();
            Log.e(TAG, "setCookie: 当前domain:" + domain);
            // The cookie's own toString is followed by fixed attributes; for domain example.com
            // the appended part is ';Max-Age=360000;Domain=.example.com;Path = /'.
            String sCookieValue = cookies.get(i) + ";Max-Age=360000;Domain=." + domain + ";Path = /" ;
            cookieManager.setCookie(domain, sCookieValue);
        }
        // Flushes the copied cookies so they apply to the first page load started afterwards.
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Tears the view down in two stages: history is cleared and the view hidden at once, then
     * after the zoom-controls timeout the view is removed from the given parent and destroyed. It
     * reads mParentActivity, so setActivity must have been called, and the view must not be used
     * afterwards.
     */
    public void clean(final RelativeLayout mWebviewparent) {
        clearHistory(mParentActivity);
        setVisibility(View.GONE);
        long ctime = ViewConfiguration.getZoomControlsTimeout();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                destroyWebView(mParentActivity, mWebviewparent);
            }
        }, ctime);
    }
    /**
     * Runs the WebView's own clearHistory on the given activity's UI thread; the parameter shadows
     * the field of the same name.
     */
    void clearHistory(Activity mParentActivity) {
        mParentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SchoolWebView.this.clearHistory();
            }
        });
    }
    /**
     * Removes the view from its parent on the calling thread, then queues stopLoading, child
     * removal, drawing cache release and destroy on the UI thread in that order, so loading stops
     * before the engine is freed. Exceptions raised while removing the view are printed and
     * swallowed.
     */
    private void destroyWebView(final Activity mParentActivity, final RelativeLayout mWebviewparent) {
        try {
            mWebviewparent.removeView(this);

            mParentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SchoolWebView.this.stopLoading();
                    SchoolWebView.this.removeAllViews();
                    SchoolWebView.this.destroyDrawingCache();
                    SchoolWebView.this.destroy();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches on requestCode only while a callback is pending; a result that arrives with
     * nothing pending, or with a code not listed here, is dropped. Every branch completes the
     * pending callback once and clears it, either directly or later from an upload; the video
     * branches hand that duty to compressVideo and uploadVideo.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mLastFunctionCallback != null) {
            if (requestCode == REQUEST_CODE_PUBLISH_TOPIC) {
                FunctionResult result;

                // The activity result code is not consulted here: missing data gives 3, and a
                // topic id of 0 or less, including the 0 default for an absent extra, turns the
                // prepared success into code 2 with a failure message.
                if (data != null) {
                    long topicId = data.getLongExtra("extra_topic_id", 0);

                    result = new FunctionResult(0, null);
                    if (topicId > 0) {
                        result.setArg("topicId", topicId);
                    } else {
                        result.setResultCode(2);
                        result.setResultMsg("发布失败");
                    }
                } else {
                    result = new FunctionResult(3, "操作失败");
                }

                mLastFunctionCallback.onComplete(result);
                mLastFunctionCallback = null;
            } else if (requestCode == REQUEST_CODE_SCAN_GRAPHIC_CODE) {
                FunctionResult result;

                // RESULT_OK with extras returns the decoded text under content, which is null if
                // the result extra is absent; cancelling returns 100 without a message.
                if (resultCode == Activity.RESULT_OK) {
                    Bundle b = null;
                    if (data != null) {
                        b = data.getExtras();
                    }

                    if (b != null) {
                        String codeContent = b.getString("result");

                        result = new FunctionResult(0);
                        result.setArg("content", codeContent);
                    } else {
                        // 扫码失败
                        result = new FunctionResult(3, "操作失败");
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    result = new FunctionResult(100);
                } else {
                    // 错误
                    result = new FunctionResult(3, "操作失败");
                }

                mLastFunctionCallback.onComplete(result);
                mLastFunctionCallback = null;
            } else if (requestCode == REQUEST_CODE_REC_VIDEO_CODE) {
                // The recorder returns its output path in files_path. The video is compressed and
                // uploaded with urlFormat true, so the page receives only the uploaded URL rather
                // than the full attachment info.
                if (resultCode == Activity.RESULT_OK) {
                    Bundle b = null;
                    if (data != null) {
                        b = data.getExtras();
                    }

                    if (b != null) {
                        String filePath = (String) b.get("files_path");
                        File video = new File(filePath);

                        LocalStorageHelper.createTempFile(".mp4").getAbsolutePath();
                        compressVideo(video.getAbsolutePath(), true);
                    } else {
                        FunctionResult result = new FunctionResult(3, "操作失败");
                        mLastFunctionCallback.onComplete(result);
                        mLastFunctionCallback = null;
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    FunctionResult result = new FunctionResult(100, "用户取消操作");
                    mLastFunctionCallback.onComplete(result);
                    mLastFunctionCallback = null;
                } else {
                    FunctionResult result = new FunctionResult(3, "操作失败");
                    mLastFunctionCallback.onComplete(result);
                    mLastFunctionCallback = null;
                }
            } else if (requestCode == REQUEST_CODE_CAPTURE_VIDEO_CODE) {
                // Same flow as a recorded video, but urlFormat false makes uploadVideo return the
                // server's full attachment JSON under attachInfo.
                if (resultCode == Activity.RESULT_OK) {
                    Bundle b = null;
                    if (data != null) {
                        b = data.getExtras();
                    }

                    if (b != null) {
                        String filePath = (String) b.get("files_path");
                        File video = new File(filePath);

                        compressVideo(video.getAbsolutePath(), false);
                    } else {
                        FunctionResult result = new FunctionResult(3, "操作失败");
                        mLastFunctionCallback.onComplete(result);
                        mLastFunctionCallback = null;
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    FunctionResult result = new FunctionResult(100, "用户取消操作");
                    mLastFunctionCallback.onComplete(result);
                    mLastFunctionCallback = null;
                } else {
                    FunctionResult result = new FunctionResult(3, "操作失败");
                    mLastFunctionCallback.onComplete(result);
                    mLastFunctionCallback = null;
                }
            } else if (requestCode == REQUEST_CODE_CHOOSE_VIDEO_CODE) {
                // Matisse returns local paths; selectVideo allows one item, so only the first path
                // is used, and an empty list gets a retry message with code 3.
                if (resultCode == Activity.RESULT_OK) {
                    List<String> filePaths = null;

                    if (data != null) {
                        filePaths = Matisse.obtainPathResult(data);
                    }

                    if (filePaths != null) {
                        File file = null;

                        if (filePaths.size() > 0) {
                            file = new File(filePaths.get(0));
                        }

                        if (file != null) {
                            compressVideo(file.getAbsolutePath(), false);
                        } else {
                            FunctionResult result = new FunctionResult(3, "视频获取失败，请重试！");
                            mLastFunctionCallback.onComplete(result);
                            mLastFunctionCallback = null;
                        }
                    } else {
                        FunctionResult result = new FunctionResult(3, "操作失败");
                        mLastFunctionCallback.onComplete(result);
                        mLastFunctionCallback = null;
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    FunctionResult result = new FunctionResult(100, "用户取消操作");
                    mLastFunctionCallback.onComplete(result);
                    mLastFunctionCallback = null;
                } else {
                    FunctionResult result = new FunctionResult(3, "操作失败");
                    mLastFunctionCallback.onComplete(result);
                    mLastFunctionCallback = null;
                }
            } else if (requestCode == REQUEST_CODE_CHOOSE_PHOTO) {
                // Each picked image is compressed synchronously on the calling thread; failures
                // are counted and skipped, so the upload goes ahead with whatever succeeded. For
                // example 5 picks with 2 failures upload 3 files and log the count 2, while 5
                // failures of 5 end with code 3 asking for a retry.
                if (resultCode == Activity.RESULT_OK) {

                    List<String> photos = null;

                    if (data != null) {
                        photos = Matisse.obtainPathResult(data);
                    }

                    if (photos != null) {
                        List<File> files = new ArrayList<>();
                        int failCount = 0;
                        for (int i = 0; i < photos.size(); i++) {
                            String path = photos.get(i);
                            File f = new File(path);
                            try {
                                File output = mCompressor.compressToFile(f);
                                // Sizes before and after compression are logged with the 0-based
                                // index i, through SendTopicBaseActivity's readable-size helper.
                                LogUtils.a(TAG, String.format(Locale.CHINA, "第%d张，压缩前Size : %s", i, SendTopicBaseActivity.getReadableFileSize(f.length())));
                                LogUtils.a(TAG, String.format(Locale.CHINA, "第%d张，压缩后Size : %s", i, SendTopicBaseActivity.getReadableFileSize(output.length())));
                                files.add(output);
                            } catch (Exception e) {
                                ++failCount;
                                e.printStackTrace();
                            }
                        }

                        if (failCount != 0) {
                            LogUtils.a(TAG, String.format(Locale.CHINA, "%d张图片压缩失败", failCount));
                        }


                        if (files.size() > 0) {
                            // All compressed files go up in one request with the fixed arguments
                            // open and project; on success result.data is passed to the page
                            // unchanged under list.
                            AppService.getInstance().uploadAttachForSchoolAsync(files, "open", "project", new IAsyncCallback<ApiDataResult<JSONObject>>() {
                                @Override
                                public void onError(ErrorInfo errorInfo) {
                                    FunctionResult result = new FunctionResult(2, "上传照片失败");
                                    mLastFunctionCallback.onComplete(result);
                                    mLastFunctionCallback = null;
                                }

                                @Override
                                public void onComplete(ApiDataResult<JSONObject> result) {
                                    if (result.resultCode != 0) {
                                        FunctionResult r = new FunctionResult(2, "图片上传失败：" + result.resultMsg);
                                        mLastFunctionCallback.onComplete(r);
                                        mLastFunctionCallback = null;
                                    } else {
                                        FunctionResult r = new FunctionResult(0, null);
                                        r.setArg("list", result.data);
                                        mLastFunctionCallback.onComplete(r);
                                        mLastFunctionCallback = null;
                                    }
                                }
                            });

                        } else {
                            FunctionResult result = new FunctionResult(3, "图片压缩失败，请重试！");
                            mLastFunctionCallback.onComplete(result);
                            mLastFunctionCallback = null;
                        }
                    } else {
                        FunctionResult result = new FunctionResult(3, "操作失败");
                        mLastFunctionCallback.onComplete(result);
                        mLastFunctionCallback = null;
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    FunctionResult result = new FunctionResult(100, "用户取消操作");
                    mLastFunctionCallback.onComplete(result);
                    mLastFunctionCallback = null;
                } else {
                    FunctionResult result = new FunctionResult(3, "操作失败");
                    mLastFunctionCallback.onComplete(result);
                    mLastFunctionCallback = null;
                }

            } else if (requestCode == REQUEST_CODE_TAKE_PHOTO) {
                // The photo location comes from mPicUri stored by capturePic.
                // getImageUrlFromActivityResult turns it into a path; a missing path, or a file
                // whose length is 0 (which includes a file that does not exist), is reported as
                // code 3 with its own message.
                if (resultCode == Activity.RESULT_OK) {
                    if (mPicUri != null) {
                        String picPath = PhotoUtil.getImageUrlFromActivityResult(mParentActivity, mPicUri);
                        if (!TextUtils.isEmpty(picPath)) {
                            File file = new File(picPath);
                            if (file.length() > 0) {
                                ImageItem item = new ImageItem();
                                item.ImageId = "newid";
                                item.PhotoPath = picPath;
                                List<ImageItem> list = new ArrayList<>();
                                list.add(item);
                                mPicUri = null;
                                // Resizing runs on a background thread inside
                                // UpLoadFilesAsyncTask; the listener only runs after a successful
                                // upload, and the task completes the callback itself on every
                                // failure path.
                                UpLoadFilesAsyncTask task = new UpLoadFilesAsyncTask(new onSendFileFinishListener() {
                                    @Override
                                    public void onFinish(JSONObject object) {
                                        FunctionResult result = new FunctionResult(0, null);
                                        result.setArg("attachInfo", object);
                                        mLastFunctionCallback.onComplete(result);
                                        mLastFunctionCallback = null;
                                    }
                                });
                                task.execute(list);
                            } else {
                                FunctionResult result = new FunctionResult(3, "操作失败:图片size为0");
                                mLastFunctionCallback.onComplete(result);
                                mLastFunctionCallback = null;
                            }
                        } else {
                            FunctionResult result = new FunctionResult(3, "操作失败:无法获取图片URL");
                            mLastFunctionCallback.onComplete(result);
                            mLastFunctionCallback = null;
                        }
                    } else {
                        FunctionResult result = new FunctionResult(3, "操作失败:无法获取图片URI");
                        mLastFunctionCallback.onComplete(result);
                        mLastFunctionCallback = null;
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    FunctionResult result = new FunctionResult(100, "用户取消操作");
                    mLastFunctionCallback.onComplete(result);
                    mLastFunctionCallback = null;
                } else {
                    FunctionResult result = new FunctionResult(3, "操作失败");
                    mLastFunctionCallback.onComplete(result);
                    mLastFunctionCallback = null;
                }
            } else if (requestCode == REQUEST_CODE_RECORD_VOICE_CODE) {
                // An extras bundle that is absent is reported as a user cancel with code 100. The
                // recorder hands back a File under the key below, and the upload's rawInfo string
                // is parsed into the attachInfo JSON object.
                if (resultCode == Activity.RESULT_OK) {
                    Bundle b = data.getExtras();
                    if (b == null) {
                        FunctionResult result = new FunctionResult(100, "用户取消操作");
                        mLastFunctionCallback.onComplete(result);
                        mLastFunctionCallback = null;
                        return;
                    }

                    File audioFile = (File) b.getSerializable("com.welnoto.ischool.mvp.module.voice_homework.VoiceHomeworkActivity.RESULT_AUDIO");

                    AppService.getInstance().uploadAttachAsync(audioFile, new IAsyncCallback<ApiDataResult<UploadAttachResult>>() {
                        @Override
                        public void onError(ErrorInfo errorInfo) {
                            FunctionResult result = new FunctionResult(2, "网络错误：请稍后重试");
                            mLastFunctionCallback.onComplete(result);
                            mLastFunctionCallback = null;
                        }

                        @Override
                        public void onComplete(ApiDataResult<UploadAttachResult> result) {
                            try {
                                if (result != null && result.data != null && result.data.success) {
                                    FunctionResult r = new FunctionResult(0);
                                    r.setArg("attachInfo", new JSONObject(result.data.rawInfo));
                                    mLastFunctionCallback.onComplete(r);
                                    mLastFunctionCallback = null;
                                } else {
                                    FunctionResult r = new FunctionResult(2, "网络错误：上传失败");
                                    mLastFunctionCallback.onComplete(r);
                                    mLastFunctionCallback = null;
                                }
                            } catch (JSONException e) {
                                FunctionResult r = new FunctionResult(3, "操作失败：JSON解析失败");
                                mLastFunctionCallback.onComplete(r);
                                mLastFunctionCallback = null;
                            }
                        }
                    });
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    FunctionResult result = new FunctionResult(100, "用户取消操作");
                    mLastFunctionCallback.onComplete(result);
                    mLastFunctionCallback = null;
                } else {
                    FunctionResult result = new FunctionResult(3, "操作失败");
                    mLastFunctionCallback.onComplete(result);
                    mLastFunctionCallback = null;
                }

            } else if (requestCode == REQUEST_CODE_SHARE_CIRCLE_CODE) {
                // ShareActivity returns no data; only its result code is mapped, OK to 0 and
                // cancel to 100.
                if (resultCode == Activity.RESULT_OK) {
                    FunctionResult result = new FunctionResult(0, null);
                    mLastFunctionCallback.onComplete(result);
                    mLastFunctionCallback = null;
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    FunctionResult result = new FunctionResult(100, "用户取消操作");
                    mLastFunctionCallback.onComplete(result);
                    mLastFunctionCallback = null;
                } else {
                    FunctionResult result = new FunctionResult(3, "操作失败");
                    mLastFunctionCallback.onComplete(result);
                    mLastFunctionCallback = null;
                }
            } else if (requestCode == REQUEST_CODE_CHOOSE_CHILD) {
                // The chosen child's uid returns under extra_uid; if that extra is absent the page
                // receives -1 with code 0.
                if (resultCode == Activity.RESULT_OK) {
                    long uid = data.getLongExtra("extra_uid", -1);
                    FunctionResult result = new FunctionResult(0);
                    result.setArg("uid", uid);
                    mLastFunctionCallback.onComplete(result);
                    mLastFunctionCallback = null;
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    FunctionResult result = new FunctionResult(100, "用户取消操作");
                    mLastFunctionCallback.onComplete(result);
                    mLastFunctionCallback = null;
                } else {
                    FunctionResult result = new FunctionResult(3, "操作失败");
                    mLastFunctionCallback.onComplete(result);
                    mLastFunctionCallback = null;
                }
            }
        }
    }

    /**
     * Kept so that a second installApp call while the dialog is visible is ignored; each button
     * resets it to null after dismissing.
     */
    private AlertDialog noticeDialog;

    /**
     * Asks the user before downloading an APK from url. The dialog is not cancelable, and its key
     * listener also consumes the search key, so only the two buttons close it.
     */
    public void showNoticeDialog(final String url) {
        if (noticeDialog != null && noticeDialog.isShowing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setIcon(R.drawable.ic_launcher)
                .setTitle(
                        ResourceHelper
                                .getString(R.string.download_dialog_title))
                .setMessage(
                        ResourceHelper
                                .getString(R.string.download_dialog_toast));
        builder.setPositiveButton(
                ResourceHelper.getString(R.string.download_dialog_confirm),
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 需要外部存储才能下载
                        int mss = FileHelper.hasExternalStorage();

                        // The download goes ahead only when FileHelper.hasExternalStorage returns
                        // 2; any other value returns from the click with no message, and the
                        // dialog stays on screen.
                        if (mss != 2) {
                            return;
                        }

                        // The APK is written to a new temp file with the .apk suffix, whose path
                        // is handed to DownloadFile together with the url.
                        File a = LocalStorageHelper.createTempFile(".apk");
                        String path = a.getPath();
                        if (a != null) {
                            new DownloadFile(mParentActivity, path)
                                    .showDownloadDiaglog(url);
                            dialog.dismiss();
                            noticeDialog = null;
                        } else {
                            Toast.makeText(getContext(), "error",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        builder.setNegativeButton(
                ResourceHelper.getString(R.string.alert_dialog_cancel),
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        noticeDialog = null;
                    }
                });
        noticeDialog = builder.create();
        noticeDialog.setCancelable(false);
        noticeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                } else {
                    return false; // 默认返回 false
                }
            }
        });
        noticeDialog.show();
    }

    /**
     * Title bar, close and playback calls are forwarded with the same arguments; the container is
     * then in charge of invoking complete.
     */
    @Override
    public void setTitleBarVisible(String cmdSeq, Boolean visible, IAsyncComplete<FunctionResult> complete) {
        if (mWebViewContainer != null) {
            mWebViewContainer.setTitleBarVisible(cmdSeq, visible, complete);
        }
    }

    @Override
    public void setTitleBarVisibleV2(String cmdSeq, Boolean visible, IAsyncComplete<FunctionResult> complete) {
        if (mWebViewContainer != null) {
            mWebViewContainer.setTitleBarVisibleV2(cmdSeq, visible, complete);
        }
    }

    @Override
    public void setTitleBarText(String cmdSeq, String title, IAsyncComplete<FunctionResult> complete) {
        if (mWebViewContainer != null) {
            mWebViewContainer.setTitleBarText(cmdSeq, title, complete);
        }
    }

    @Override
    public void close(String cmdSeq) {
        if (mWebViewContainer != null) {
            mWebViewContainer.close(cmdSeq);
        }
    }

    @Override
    public void playLiveVideo(String cmdSeq, String url, IAsyncComplete<FunctionResult> complete) {
        if (mWebViewContainer != null) {
            mWebViewContainer.playLiveVideo(cmdSeq, url, complete);
        }
    }

    @Override
    public void playVOB(String cmdSeq, String url, IAsyncComplete<FunctionResult> complete) {
        if (mWebViewContainer != null) {
            mWebViewContainer.playVOB(cmdSeq, url, complete);
        }
    }

    /**
     * Answers synchronously from the last location cached in AppConfig. With no cached location it
     * still reports code 0 with longitude and latitude both 0. MSG_WHAT_GET_LOCATION is posted
     * only after the page has its answer.
     */
    @Override
    public void getLocate(String cmdSeq, IAsyncComplete<FunctionResult> complete) {

        LongitudeLatitude lonlat = AppConfig.getInstance().getLocation();

        FunctionResult result = new FunctionResult(0, null);
        if (lonlat != null) {
            result.setArg("longitude", lonlat.longitude);
            result.setArg("latitude", lonlat.latitude);
        } else {
            result.setArg("longitude", 0);
            result.setArg("latitude", 0);
        }
        complete.onComplete(result);

        mUIHandler.sendEmptyMessage(MSG_WHAT_GET_LOCATION);
    }

    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
     * constructs the view, which for a view is normally the main thread.
     */
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            int msgWhat = msg.what;
        }
    };

    /**
     * Only runTimes 4 launches SendCircleActivity; any other value returns without invoking
     * callback. picSwitch 1 turns image display on. The callback is stored before Long.parseLong
     * runs, so an activityId that is not a decimal long throws with the callback already parked.
     */
    @Override
    public void publishTopic(String cmdSeq, String activityId, String
            activityName, String activityContent, int runTimes, int picSwitch, IAsyncComplete<FunctionResult>
                                     callback) {
        boolean showImg = (picSwitch == 1);

        if (runTimes == 4) {
            // 发表到班级圈
            mLastFunctionCallback = callback;

            Intent intent = new Intent(mParentActivity, SendCircleActivity.class);
            intent.putExtra("extra_activity_id", Long.parseLong(activityId));
            intent.putExtra("extra_activity_content", activityContent);
            intent.putExtra("extra_show_img", showImg);

            mParentActivity.startActivityForResult(intent, REQUEST_CODE_PUBLISH_TOPIC);
        }
    }

    /**
     * A width or height of 0 or more is taken as pixels, -2 maps to WRAP_CONTENT, and any other
     * negative value, including -1, leaves that dimension unchanged. For example width 300 and
     * height -2 give 300 pixels wide and wrap-content high. getLayoutParams is null until the view
     * has layout params, so call this once the view is in a layout.
     */
    @Override
    public void setWebViewSize(String cmdSeq, int width, int height, IAsyncComplete<FunctionResult> complete) {
        ViewGroup.LayoutParams params = getLayoutParams();

        if (width >= 0) {
            params.width = width;
        } else if (width == -2){
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        if (height >= 0) {
            params.height = height;
        } else if (height == -2) {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        setLayoutParams(params);

        FunctionResult result = new FunctionResult(0, null);
        complete.onComplete(result);
    }

    /**
     * Success is reported immediately after showScheme returns, without waiting for whatever the
     * scheme opens.
     */
    @Override
    public void open(String cmdSeq, String url, IAsyncComplete<FunctionResult> complete) {
        SchemeParserManager.showScheme(mContext, url);

        FunctionResult result = new FunctionResult(0);
        complete.onComplete(result);
    }

    // 仅处理本域名下的下载地址
    @Override
    public void installApp(String cmdSeq, String url, IAsyncComplete<FunctionResult> complete) {
        FunctionResult result = new FunctionResult(0, null);
        if(TextUtil.isiSchoolDomainUrl(url))
        {
            showNoticeDialog(url);
        }else
        {
            result.setResultCode(1);
            result.setResultMsg("非法请求！");
        }
        complete.onComplete(result);
    }

    /**
     * Channel 1 runs the Alipay SDK on a pooled thread and maps its status, channel 2 sends a
     * WeChat PayReq and waits for the local pay broadcast, and any other channel fails at once
     * with code 2. Every channelParams entry is first written to the debug log.
     */
    @Override
    public void submitPayOrder(String cmdSeq, int channelId, final Map<String, String> channelParams, final IAsyncComplete<FunctionResult> callback) {

        StringBuilder s = new StringBuilder();
        s.append("submitPayOrder: cmdSeq=" + cmdSeq + ", channelId=" + channelId);

        for (Map.Entry<String, String> e : channelParams.entrySet()) {
            s.append(", " + e.getKey() + "=" + e.getValue());
        }

        Log.d("i-school", s.toString());

        if (channelId == 1) {
            // 支付宝
            CachedThreadPool.getInstance().execute(new AsyncTask<Void, Void, FunctionResult>() {
                @Override
                protected FunctionResult doInBackground(Void... params) {

                    try {
                        // 必须异步调用
                        PayTask alipay = new PayTask(mParentActivity);
                        // payInfo is the order string supplied by the page and passed through
                        // unchanged; true asks the SDK to show its loading indicator.
                        Map<String, String> result = alipay.payV2(channelParams.get("payInfo"), true);
                        PayResult payResult = new PayResult(result);

                        // Status mapping: 9000 gives 0, 8000 gives 100, 6001 gives 101, 4000 gives
                        // 102 with the memo, and any other status gives 2 with status, result and
                        // memo joined into the message, e.g. 'resultStatus=5000, resultInfo=...,
                        // memo=...'. Any exception becomes code 3 with its message.
                        String payResultStatus = payResult.getResultStatus();

                        // "9000"代表支付成功
                        if (TextUtils.equals(payResultStatus, "9000")) {
                            return new FunctionResult(0, "支付成功");
                        } else {
                            // "8000"代表支付结果确认中, "6001"代表用户中途取消, "4000"代表支付失败
                            if (TextUtils.equals(payResultStatus, "8000")) {
                                return new FunctionResult(100, null);
                            } else if (TextUtils.equals(payResultStatus, "6001")) {
                                return new FunctionResult(101, "操作已取消");
                            } else if (TextUtils.equals(payResultStatus, "4000")) {
                                return new FunctionResult(102, payResult.getMemo());
                            } else {
                                // 其他状态均视为支付失败
                                return new FunctionResult(
                                        2, "resultStatus=" + payResultStatus + ", resultInfo=" + payResult.getResult() + ", memo=" + payResult.getMemo());
                            }
                        }
                    } catch (Exception e) {
                        return new FunctionResult(3, e.getMessage());
                    }
                }

                @Override
                protected void onPostExecute(FunctionResult result) {
                    callback.onComplete(result);
                }
            }, new Void[0]);

        } else if (channelId == 2) {
            // 微信支付
            IWXAPI wxAPI = WXAPIFactory.createWXAPI(mContext, null);
            // WeChat not being installed is reported as 102 without parking the callback, so no
            // broadcast is awaited.
            if (!wxAPI.isWXAppInstalled()) {
                // 判断是否安装微信
                callback.onComplete(new FunctionResult(102));
                return;
            }

            // The request fields are copied straight from the channelParams keys appid, partnerid,
            // prepayid, package, noncestr and timestamp; req.sign takes the sign value as given,
            // and any key that is absent leaves its field null.
            PayReq req = new PayReq();

            req.appId = channelParams.get("appid");
            req.partnerId = channelParams.get("partnerid");
            req.prepayId = channelParams.get("prepayid");
            req.packageValue = channelParams.get("package");
            req.nonceStr = channelParams.get("noncestr");
            req.timeStamp = channelParams.get("timestamp");

            List<BasicNameValuePair> signParams = new LinkedList<BasicNameValuePair>();
            signParams.add(new BasicNameValuePair("appid", req.appId));
            signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
            signParams.add(new BasicNameValuePair("package", req.packageValue));
            signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
            signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
            signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));

            req.sign = channelParams.get("sign");
            // 在支付之前，先将应用注册到微信
            wxAPI.registerApp(channelParams.get("appid"));

            // The callback is parked before sendReq so that mWxPayMsgReceive can complete it when
            // the pay broadcast arrives; a false return from sendReq completes it here with code
            // 3.
            mLastFunctionCallback = callback;
            if (!wxAPI.sendReq(req)) {
                callback.onComplete(new FunctionResult(3, "操作失败！"));
            }
        } else {
            callback.onComplete(new FunctionResult(2, "不支持的操作"));
        }
    }

    @Override
    public void execJavascript(String javascript) {
        // A null script is ignored. evaluateJavascript is used from API 19 and loadUrl below that,
        // and the javascript: prefix is kept on both paths; a NullPointerException thrown by the
        // engine is swallowed.
        if (javascript != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    this.evaluateJavascript("javascript:" + javascript, null);
                } else {
                    loadUrl("javascript:" + javascript);
                }
            } catch (NullPointerException ignore) {
            }
        }
    }

    /**
     * Stores the callback first, so that the no-argument scanGraphicCode, run here or after a
     * camera grant, can be completed from onActivityResult. Without permission it only requests
     * CAMERA with PERMISSION_REQUEST_CAMERA_SCAN and returns, and the callback stays pending until
     * scanGraphicCode() or cleanCallback runs.
     */
    @Override
    public void scanGraphicCode(String cmdSeq, IAsyncComplete<FunctionResult> callback) {
        this.mLastFunctionCallback = callback;

        if (ContextCompat.checkSelfPermission(mParentActivity,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(mParentActivity,
                    new String[]{Manifest.permission.CAMERA},
                    PERMISSION_REQUEST_CAMERA_SCAN);

            return;
        } else {
            // Permission has already been granted
            scanGraphicCode();
        }
    }

    /**
     * The capture screen returns its decoded text in the result extra, which the
     * REQUEST_CODE_SCAN_GRAPHIC_CODE branch reads.
     */
    public void scanGraphicCode() {
        Intent intent = new Intent(mParentActivity, CaptureActivity.class);
        mParentActivity.startActivityForResult(intent, REQUEST_CODE_SCAN_GRAPHIC_CODE);
    }

    /**
     * Copies the top-level keys of the stored profile JSON into result args one by one, so nested
     * objects stay JSONObject values; e.g. '{"uid":7,"name":"a"}' yields args uid 7 and name a.
     * Invalid JSON fails in the JSONObject constructor, so code 3 comes back with no args.
     */
    @Override
    public void getSelfInfo(String cmdSeq, IAsyncComplete<FunctionResult> complete) {
        // 传递已经拿到的登录数据
        FunctionResult result = new FunctionResult(0, null);

        if (UserConfig.getCurrentUserInstance() != null
                && UserConfig.getCurrentUserInstance().getUserProfile() != null) {

            String userProfileJson = UserConfig.getCurrentUserInstance().getUserProfile();

            try {
                JSONObject userProfile = new JSONObject(userProfileJson);

                for (Iterator<String> iter = userProfile.keys(); iter.hasNext(); ) {
                    String key = iter.next();
                    result.setArg(key, userProfile.get(key));
                }
            } catch (JSONException e) {
                result.setResultCode(3);
                result.setResultMsg("解析用户个人信息失败");
            }
        } else {
            result.setResultCode(3);
            result.setResultMsg("未获取到用户个人信息");
        }

        complete.onComplete(result);
    }

    @Override
    public void shareToMM(String cmdSeq, int scene, int type, String url, String title, String summary, String image, String content, IAsyncComplete<FunctionResult> callback) {

        // The same callback is parked for mWxShareMsgReceiver and also passed to wechatShare.
        mLastFunctionCallback = callback;

        WXShareUtil wxShareUtil = WXShareUtil.getInstance(mContext);

        wxShareUtil.wechatShare(App.getAppContext(), scene, title, summary, url, image, type, content, callback);
    }

    /**
     * Answers synchronously with OSUtil.getDeviceId() under deviceId and code 0.
     */
    @Override
    public void getDeviceId(String cmdSeq, IAsyncComplete<FunctionResult> complete) {
        FunctionResult result = new FunctionResult(0, null);
        result.setArg("deviceId", OSUtil.getDeviceId());
        complete.onComplete(result);
    }

    /**
     * Builds a chat message flagged isShareCircle and hands it to ShareActivity; lastId becomes
     * the message id as a decimal string, so 42 becomes "42". The result is mapped under
     * REQUEST_CODE_SHARE_CIRCLE_CODE.
     */
    @Override
    public void shareToCircle(String cmdSeq, String url, String title, String summary, String image, int type, long lastId, IAsyncComplete<FunctionResult> callback) {
        mLastFunctionCallback = callback;
        // 分享到班级圈
        ServiceChatMessage.Message sharedMsg = new ServiceChatMessage.Message();

        sharedMsg.mid = lastId + "";
        sharedMsg.url = url;
        sharedMsg.title = title;
        sharedMsg.image = image;
        sharedMsg.summary = summary;
        sharedMsg.type = type;
        sharedMsg.isShareCircle = true;

        Intent intent = new Intent(mParentActivity, ShareActivity.class);
        intent.putExtra("share_data", sharedMsg);
        mParentActivity.startActivityForResult(intent, REQUEST_CODE_SHARE_CIRCLE_CODE);
    }

    @Override
    public void getSemesterList(String cmdSeq, IAsyncComplete<FunctionResult> callback) {
        final FunctionResult functionResult = new FunctionResult(0, null);
        // getUrl is the URL of the page currently shown, so any page not loaded from a file: URL,
        // including every http or https page, gets code 4 and no request is made.
        if (getUrl() == null || !getUrl().startsWith("file:"))
        {
            functionResult.setResultCode(4);
            functionResult.setResultMsg("调用未授权");
            callback.onComplete(functionResult);
            return;
        }

        // On success the list is serialized with Gson and reparsed into a JSONArray under childs;
        // a server error, null data or a conversion error each give code 3.
        AppService.getInstance().getSemesterListAsync(new IAsyncCallback<ApiDataResult<List<ChildSemesterInfo>>>() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                functionResult.setResultCode(3);
                functionResult.setResultMsg("获取网络数据失败");
                callback.onComplete(functionResult);
            }

            @Override
            public void onComplete(ApiDataResult<List<ChildSemesterInfo>> apiDataResult) {
                if (apiDataResult.resultCode != 0)
                {
                    functionResult.setResultCode(3);
                    functionResult.setResultMsg(apiDataResult.resultMsg);
                }
                else if (apiDataResult.data == null)
                {
                    functionResult.setResultCode(3);
                    functionResult.setResultMsg("网络数据为空");
                }
                else
                {
                    try {
                        Gson gson = new Gson();
                        String jsonString = gson.toJson(apiDataResult.data);
                        JSONArray result = new JSONArray(jsonString);
                        functionResult.setArg("childs",result);
                    } catch (JSONException e) {
                        functionResult.setResultCode(3);
                        functionResult.setResultMsg("数据转换失败");
                    }
                }
                callback.onComplete(functionResult);
            }
        });
    }

    @Override
    public void getChildsImpress(String cmdSeq, int userId, String formatTime, IAsyncComplete<FunctionResult> callback){
        final FunctionResult functionResult = new FunctionResult(0, null);

        // Same file: URL gate as getSemesterList; after it, userId -1 or an empty formatTime gives
        // code 1 before any request is sent.
        if (getUrl() == null || !getUrl().startsWith("file:"))
        {
            functionResult.setResultCode(4);
            functionResult.setResultMsg("调用未授权");
            callback.onComplete(functionResult);
            return;
        }

        if (userId == -1 || TextUtils.isEmpty(formatTime)) {
            functionResult.setResultCode(1);
            functionResult.setResultMsg("存在非法参数");
            callback.onComplete(functionResult);
            return;
        }

        AppService.getInstance().getChildsImpressAsync(userId, formatTime, new IAsyncCallback<ApiDataResult<ChildRadar>>() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                functionResult.setResultCode(3);
                functionResult.setResultMsg("获取网络数据失败");
                callback.onComplete(functionResult);
            }

            @Override
            public void onComplete(ApiDataResult<ChildRadar> apiDataResult) {
                if (apiDataResult.resultCode != 0)
                {
                    functionResult.setResultCode(3);
                    functionResult.setResultMsg(apiDataResult.resultMsg);
                }
                else if (apiDataResult.data == null)
                {
                    functionResult.setResultCode(3);
                    functionResult.setResultMsg("网络数据为空");
                }
                else
                {
                    try {
                        Gson gson = new Gson();

                        // childInfo becomes a JSONObject and both impression lists become
                        // JSONArrays, each through a Gson round trip, so field names are those of
                        // the Gson model classes.
                        String json = gson.toJson(apiDataResult.data.childInfo);
                        JSONObject childInfoJson = new JSONObject(json);
                        json = gson.toJson(apiDataResult.data.impressions1);
                        JSONArray impressions1Json = new JSONArray(json);
                        json = gson.toJson(apiDataResult.data.impressions2);
                        JSONArray impressions2Json = new JSONArray(json);

                        // Renames icon to avatar and userName to username. If a field is absent,
                        // remove returns null and put with a null value stores nothing, so the new
                        // key is simply missing from childInfo.
                        Object icon = childInfoJson.remove("icon");
                        Object userName = childInfoJson.remove("userName");
                        childInfoJson.put("avatar", icon);
                        childInfoJson.put("username", userName);

                        functionResult.setArg("childInfo", childInfoJson);
                        functionResult.setArg("impressions1", impressions1Json);
                        functionResult.setArg("impressions2", impressions2Json);
                    } catch (JSONException e) {
                        functionResult.setResultCode(3);
                        functionResult.setResultMsg("数据转换失败");
                    }
                }
                callback.onComplete(functionResult);
            }
        });
    }

    /**
     * Callback and duration are stored before the prompt because the grant arrives asynchronously.
     * RxPermissions emits true only when every requested permission is granted, so both CAMERA and
     * RECORD_AUDIO are needed; otherwise code 3 is returned.
     */
    @Override
    public void recVideo(String cmdSeq, int maxDuration, IAsyncComplete<FunctionResult> callback) {
        this.mLastFunctionCallback = callback;

        this.mMaxDuration = maxDuration;
        rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) { // Always true pre-M
                            recVideo();
                        } else {
                            FunctionResult result = new FunctionResult(3, "无权限");
                            mLastFunctionCallback.onComplete(result);
                            mLastFunctionCallback = null;
                        }
                    }
                });
    }

    /**
     * Starts the video-only recorder with mMaxDuration; the outcome returns under
     * REQUEST_CODE_REC_VIDEO_CODE.
     */
    public void recVideo() {
        CameraActivity.startOnlyVideo(mParentActivity, REQUEST_CODE_REC_VIDEO_CODE, this.mMaxDuration);
    }

    /**
     * Only CAMERA is requested here; on grant, capturePic() starts the camera and records where
     * the photo will be written.
     */
    @Override
    public void capturePic(String cmdSeq, final IAsyncComplete<FunctionResult> callback) {
        this.mLastFunctionCallback = callback;
        rxPermissions.request(Manifest.permission.CAMERA)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) { // Always true pre-M
                            capturePic();
                        } else {
                            FunctionResult result = new FunctionResult(3, "无权限");
                            mLastFunctionCallback.onComplete(result);
                            mLastFunctionCallback = null;
                        }
                    }
                });

    }

    /**
     * The URI returned by PhotoUtil.camera is the only record of the photo's location, and the
     * REQUEST_CODE_TAKE_PHOTO branch depends on it.
     */
    public void capturePic() {
        mPicUri = PhotoUtil.camera(mParentActivity, REQUEST_CODE_TAKE_PHOTO);
    }

    /**
     * max is stored as a count in mMaxCount for Matisse.maxSelectable; write-storage permission
     * gates the gallery.
     */
    @Override
    public void selectPic(String cmdSeq, int max, final IAsyncComplete<FunctionResult> callback) {
        this.mLastFunctionCallback = callback;
        this.mMaxCount = max;
        rxPermissions.request(
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) { // Always true pre-M
                            selectPic();
                        } else {
                            FunctionResult result = new FunctionResult(3, "无权限");
                            mLastFunctionCallback.onComplete(result);
                            mLastFunctionCallback = null;
                        }
                    }
                });
    }

    /**
     * Offers JPEG and PNG only, gives JPEGSizeFilter 10 * 1024 * 1024 = 10,485,760 bytes, and
     * capture(true) adds a camera entry whose file is shared through the given provider authority.
     * Matisse starts the picker from mParentActivity, so its result reaches onActivityResult under
     * REQUEST_CODE_CHOOSE_PHOTO.
     */
    public void selectPic() {
        Matisse.from(mParentActivity).choose(EnumSet.of(MimeType.JPEG, MimeType.PNG))
                .countable(true)
                .capture(true)
                .addFilter(new JPEGSizeFilter(10 * 1024 * 1024))
                .captureStrategy(new CaptureStrategy(true, "com.mzxztech.ziyanshuyuanteacher.provider"))
                .maxSelectable(mMaxCount)
                .imageEngine(new GlideEngine())
                .forResult(REQUEST_CODE_CHOOSE_PHOTO);
    }

    /**
     * Here max is a recording duration stored in mMaxDuration, unlike selectPic where max is a
     * count.
     */
    @Override
    public void captureVideo(String cmdSeq, int max, final IAsyncComplete<FunctionResult> callback) {
        this.mLastFunctionCallback = callback;
        this.mMaxDuration = max;

        rxPermissions.request(
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) { // Always true pre-M
                            captureVideo();
                        } else {
                            FunctionResult result = new FunctionResult(3, "无权限");
                            mLastFunctionCallback.onComplete(result);
                            mLastFunctionCallback = null;
                        }
                    }
                });
    }

    /**
     * Uses the same recorder as recVideo but with REQUEST_CODE_CAPTURE_VIDEO_CODE, so the upload
     * returns attachInfo instead of a bare URL.
     */
    public void captureVideo() {
        CameraActivity.startOnlyVideo(mParentActivity, REQUEST_CODE_CAPTURE_VIDEO_CODE, this.mMaxDuration);
    }

    @Override
    public void selectVideo(String cmdSeq, IAsyncComplete<FunctionResult> callback) {

        this.mLastFunctionCallback = callback;

        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) { // Always true pre-M
                            selectVideo();
                        } else {
                            FunctionResult result = new FunctionResult(3, "无权限");
                            mLastFunctionCallback.onComplete(result);
                            mLastFunctionCallback = null;
                        }
                    }
                });
    }

    /**
     * Any video MIME type, at most one item; the path returns under
     * REQUEST_CODE_CHOOSE_VIDEO_CODE.
     */
    public void selectVideo() {
        Matisse.from(mParentActivity).choose(MimeType.ofVideo())
                .countable(true)
                .capture(true)
                .captureStrategy(new CaptureStrategy(true, "com.mzxztech.ziyanshuyuanteacher.provider"))
                .maxSelectable(1)
                .imageEngine(new GlideEngine())
                .forResult(REQUEST_CODE_CHOOSE_VIDEO_CODE);
    }

    /**
     * type goes unchanged into the type extra of VoiceHomeworkActivity; the recorded file comes
     * back under REQUEST_CODE_RECORD_VOICE_CODE.
     */
    @Override
    public void recordVoice(String cmdSeq, final int type, final IAsyncComplete<FunctionResult> callback) {

        this.mLastFunctionCallback = callback;

        rxPermissions.request(Manifest.permission.RECORD_AUDIO)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            Intent intent = new Intent(mParentActivity, VoiceHomeworkActivity.class);
                            intent.putExtra("type", type);
                            mParentActivity.startActivityForResult(intent, REQUEST_CODE_RECORD_VOICE_CODE);
                        } else {
                            FunctionResult result = new FunctionResult(3, "无权限");
                            mLastFunctionCallback.onComplete(result);
                            mLastFunctionCallback = null;
                        }
                    }
                });
    }

    @Override
    public void playMedia(final String cmdSeq, String url, int type, String name, String platform, IAsyncComplete<FunctionResult> complete) {

    }

    /**
     * Sends token to the server. On success a toast appears and the page gets code 0 with no args;
     * a server error passes its resultMsg on with code 3, and a request error gives code 3 with a
     * bind-failure message.
     */
    @Override
    public void bindTv(final String cmdSeq, String token, final IAsyncComplete<FunctionResult> callback) {
        final FunctionResult functionResult = new FunctionResult(0, null);
        AppService.getInstance().bindTvAsync(token, new IAsyncCallback<ApiResult>() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                functionResult.setResultCode(3);
                functionResult.setResultMsg("账号绑定失败");
                callback.onComplete(functionResult);
            }

            @Override
            public void onComplete(ApiResult apiDataResult) {
                if (apiDataResult.resultCode != 0)
                {
                    functionResult.setResultCode(3);
                    functionResult.setResultMsg(apiDataResult.resultMsg);
                }
                else
                {
                    Toast.makeText(mContext,"账号绑定成功",Toast.LENGTH_SHORT).show();
                }
                callback.onComplete(functionResult);
            }
        });
    }

    /**
     * uid goes to MyChildListActivity as extra_uid, and the chosen uid returns under the same key.
     */
    @Override
    public void chooseChild(final String cmdSeq, long uid, final IAsyncComplete<FunctionResult> callback) {

        this.mLastFunctionCallback = callback;

        Intent intent = new Intent(mParentActivity, MyChildListActivity.class);
        intent.putExtra("extra_uid", uid);
        mParentActivity.startActivityForResult(intent, REQUEST_CODE_CHOOSE_CHILD);
    }

    /**
     * Reads the last selected group id from the current user config and answers synchronously.
     */
    @Override
    public void chooseGroup(String cmdSeq, IAsyncComplete<FunctionResult> complete) {
        FunctionResult result = new FunctionResult(0, null);
        result.setArg("groupId", UserConfig.getCurrentUserInstance().getLastSelectedGroupId());
        complete.onComplete(result);
    }

    @Override
    public void getSSOToken(final String cmdSeq, final IAsyncComplete<FunctionResult> callback) {
        final FunctionResult functionResult = new FunctionResult(0, null);
        // Because && binds tighter than ||, the refusal reads: URL null, or (not accepted by
        // isiSchoolDomainUrl and host different from the API host). So a page on the API host
        // passes even when isiSchoolDomainUrl rejects it.
        if (getUrl() == null || !TextUtil.isiSchoolDomainUrl(getUrl())
                && !TextUtils.equals(Uri.parse(getUrl()).getHost(), Uri.parse(DeployHelper.getAPI()).getHost())) {
            functionResult.setResultCode(4);
            functionResult.setResultMsg("调用未授权");
            callback.onComplete(functionResult);
            return;
        }
        AppService.getInstance().getSSOTokenAsync(new IAsyncCallback<ApiDataResult<SSOModel>>() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                functionResult.setResultCode(3);
                functionResult.setResultMsg("账号绑定失败");
                callback.onComplete(functionResult);
            }

            @Override
            public void onComplete(ApiDataResult<SSOModel> apiDataResult) {
                if (apiDataResult.resultCode != 0)
                {
                    functionResult.setResultCode(3);
                    functionResult.setResultMsg(apiDataResult.resultMsg);
                }
                else
                {
                    // On success only the token field of the response is handed to the page.
                    functionResult.setArg("token",apiDataResult.data.token);
                }
                callback.onComplete(functionResult);
            }
        });
    }

    /**
     * Reads the last selected school id from the current user config and answers synchronously.
     */
    @Override
    public void chooseSchool(String cmdSeq, IAsyncComplete<FunctionResult> complete) {
        FunctionResult result = new FunctionResult(0, null);
        result.setArg("schoolId", UserConfig.getCurrentUserInstance().getLastSelectedSchoolId());
        complete.onComplete(result);
    }

    @Override
    public void showRedpack(String cmdSeq, int channelId, int redpackId, String redpackExt, IAsyncComplete<FunctionResult> callback) {

    }

    /**
     * Completes any pending request with code 100 and the user-cancel message, then resets the
     * stored limits. Call it whenever no result can arrive any more, so the page is not left
     * waiting.
     */
    public void cleanCallback() {
        if (mLastFunctionCallback != null) {
            FunctionResult result = new FunctionResult(100, "用户取消操作");
            mLastFunctionCallback.onComplete(result);
            mLastFunctionCallback = null;
        }
        mMaxCount = 0;
        mMaxDuration = 0;
    }

    /**
     * Maps errCode 0 to code 0, -2 to 101, and any other value, including -1 for a missing extra,
     * to code 2 with errCode and errStr in the message. It acts only while a callback is pending
     * and no red-pack payment is awaited.
     */
    private BroadcastReceiver mWxPayMsgReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mLastFunctionCallback != null && !mWaitingRedPackPayResult) {
                int errCode = intent.getIntExtra("errCode", -1);
                String errStr = intent.getStringExtra("errStr");
                if (errCode == 0) {
                    mLastFunctionCallback.onComplete(new FunctionResult(0));
                } else if (errCode == -2) {
                    mLastFunctionCallback.onComplete(new FunctionResult(101));
                } else {
                    mLastFunctionCallback.onComplete(new FunctionResult(2, "errCode=" + errCode + ", errStr=" + errStr));
                }

                mLastFunctionCallback = null;
            }
        }
    };

    /**
     * Same errCode mapping as the pay receiver, without the red-pack check.
     */
    private BroadcastReceiver mWxShareMsgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (mLastFunctionCallback != null) {
                int errCode = intent.getIntExtra("errCode", -1);
                String errStr = intent.getStringExtra("errStr");
                if (errCode == 0) {
                    mLastFunctionCallback.onComplete(new FunctionResult(0));
                } else if (errCode == -2) {
                    mLastFunctionCallback.onComplete(new FunctionResult(101));
                } else {
                    mLastFunctionCallback.onComplete(new FunctionResult(2, "errCode=" + errCode + ", errStr=" + errStr));
                }

                mLastFunctionCallback = null;
            }
        }
    };

    // 压缩失败时上传原视频
    private void compressVideo(String path, final boolean urlFormat) {

        // A fresh .mp4 temp file receives the compressed output; the listener then calls
        // uploadVideo exactly once, with the compressed file on success or the source file on
        // failure.
        String destPath = LocalStorageHelper.createTempFile(".mp4").getAbsolutePath();

        VideoCompress.compressVideoMedium(path, destPath, new VideoCompress.CompressListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess() {
                uploadVideo(new File(destPath), urlFormat);
            }

            @Override
            public void onFail() {
                uploadVideo(new File(path), urlFormat);
            }

            @Override
            public void onProgress(float percent) {
            }
        });
    }

    /**
     * urlFormat chooses the shape of the answer: true returns only result.data.url under url,
     * false parses result.data.rawInfo into attachInfo. A null result, null data or a false
     * success flag each give code 2, and a rawInfo that is not valid JSON gives code 3.
     */
    private void uploadVideo(File file, final boolean urlFormat) {
        AppService.getInstance().uploadAttachAsync(file, new IAsyncCallback<ApiDataResult<UploadAttachResult>>() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                FunctionResult result = new FunctionResult(2, "网络错误：请稍后重试");
                mLastFunctionCallback.onComplete(result);
                mLastFunctionCallback = null;
            }

            @Override
            public void onComplete(ApiDataResult<UploadAttachResult> result) {
                try {
                    if (result != null && result.data != null && result.data.success) {
                        FunctionResult p = new FunctionResult(0);
                        if (urlFormat) {
                            p.setArg("url", result.data.url);
                        } else {
                            p.setArg("attachInfo", new JSONObject(result.data.rawInfo));
                        }
                        mLastFunctionCallback.onComplete(p);
                        mLastFunctionCallback = null;
                    } else {
                        FunctionResult p = new FunctionResult(2, "网络错误：上传失败");
                        mLastFunctionCallback.onComplete(p);
                        mLastFunctionCallback = null;
                    }
                } catch (JSONException e) {
                    FunctionResult f = new FunctionResult(3, "操作失败：JSON解析失败");
                    mLastFunctionCallback.onComplete(f);
                    mLastFunctionCallback = null;
                }
            }
        });
    }

    /**
     * Resizes images off the main thread with BitmapCompresUtil, then uploads the resized files in
     * one request and deletes them afterwards, after a request error and after any server response
     * alike.
     */
    class UpLoadFilesAsyncTask extends AsyncTask<List<ImageItem>, Void, List<File>> {

        private onSendFileFinishListener finishListener;

        public UpLoadFilesAsyncTask(onSendFileFinishListener onSendFileFinishListener) {
            this.finishListener = onSendFileFinishListener;
        }

        @Override
        protected List<File> doInBackground(List<ImageItem>... params) {
            List<File> files = new ArrayList<>();
            try {
                if (params[0] != null) {
                    BitmapCompresUtil bitmapCompresUtil = new BitmapCompresUtil(mParentActivity);
                    for (ImageItem imageItem : params[0]) {
                        File file;
                        String path = bitmapCompresUtil.reSizeBitmap2File(imageItem.PhotoPath, mParentActivity);
                        if (path != null) {
                            file = new File(path);
                        } else {
                            file = null;
                        }

                        if (file != null) {
                            files.add(file);
                        } else {
                            CrashReport.postCatchedException(new CrashReportException("File is null, path: " + path));
                            files = null;
                            return files;
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                CrashReport.postCatchedException(new CrashReportException("FileNotFoundException", e));
                files = null;
            } catch (IOException e) {
                e.printStackTrace();
                CrashReport.postCatchedException(new CrashReportException("IOException", e));
                files = null;
            } catch (LowMemoryException e) {
                e.printStackTrace();
                CrashReport.postCatchedException(new CrashReportException("LowMemoryException", e));
                files = null;
            }
            return files;
        }

        @Override
        protected void onPostExecute(final List<File> files) {
            super.onPostExecute(files);

            if (files == null) {
                Toast.makeText(mParentActivity, "提示：由于设备限制，请减少图片数量，多次上传", Toast.LENGTH_SHORT).show();
                FunctionResult result = new FunctionResult(2, "图片压缩失败");
                mLastFunctionCallback.onComplete(result);
                mLastFunctionCallback = null;
                return;
            }

            AppService.getInstance().uploadAttachForSchoolAsync(files, "open", "project", new IAsyncCallback<ApiDataResult<JSONObject>>() {
                @Override
                public void onError(ErrorInfo errorInfo) {
                    Toast.makeText(mParentActivity, "上传附件失败", Toast.LENGTH_SHORT).show();

                    FunctionResult result = new FunctionResult(2, "图片上传失败");
                    mLastFunctionCallback.onComplete(result);
                    mLastFunctionCallback = null;

                    for (File file : files) {
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }

                @Override
                public void onComplete(ApiDataResult<JSONObject> result) {
                    if (result.resultCode != 0) {
                        Toast.makeText(mParentActivity, "上传附件失败", Toast.LENGTH_SHORT).show();

                        FunctionResult r = new FunctionResult(2, "图片上传失败：" + result.resultMsg);
                        mLastFunctionCallback.onComplete(r);
                        mLastFunctionCallback = null;
                    } else {
                        // Success hands result.data to the listener, which completes the pending
                        // callback with attachInfo; the failure branch above completes it here.
                        finishListener.onFinish(result.data);
                    }

                    for (File file : files) {
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
            });
        }
    }
}
