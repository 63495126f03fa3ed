/*
 * Hosts a web page, loaded from the launching Intent's URL, in a SchoolWebView, and acts as its
 * native container. Through this container the page can show, hide or retitle the title bar, close
 * the screen, play live or on-demand video, and open file choosers. A chooser request from the
 * chrome client is held in mFilePathCallback (array form) or mUploadMessage (single-Uri form). A
 * choice dialog then routes to the camera, the Matisse gallery or video recording, and
 * onActivityResult answers the pending callback and clears it. A receiver registered in init and
 * unregistered in onDestroy records a login result that decides where the back action navigates.
 */
package com.welnoto.ischool.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.welnoto.ischool.App;
import com.welnoto.ischool.R;
import com.welnoto.ischool.common.IAsyncComplete;
import com.welnoto.ischool.model.ServiceChatMessage;
import com.welnoto.ischool.mvp.module.home.HomeActivity;
import com.welnoto.ischool.scheme.FunctionResult;
import com.welnoto.ischool.scheme.IWebViewContainer;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.JPEGSizeFilter;
import com.welnoto.ischool.util.KeyboardUtils;
import com.welnoto.ischool.util.PhotoUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.view.AlertDialog;
import com.welnoto.ischool.view.SelectDialog;
import com.welnoto.ischool.view.ShareDialog;
import com.welnoto.ischool.view.TitleView;
import com.welnoto.ischool.webview.SchoolWebView;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.VideoView;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Implements IWebViewContainer so the web view can drive the title bar, closing and video
 * playback. It is the OnClickListener only for the share button, and the DownloadListener for
 * downloads the page starts.
 */
public class WebViewActivity extends ActivityBase implements IWebViewContainer, View.OnClickListener, DownloadListener {
    public static final String TAG = "WebViewActivity";
    @BindView(R.id.statusbar)
    View mStatusBar;
    @BindView(R.id.web_title)
    TitleView mTitle;
    @BindView(R.id.webview)
    SchoolWebView mWebview;
    @BindView(R.id.animation_layout)
    RelativeLayout mLoadingLayout;
    /**
     * Passed to mWebview.clean in onDestroy; it is looked up by id in bindViews rather than
     * injected.
     */
    private RelativeLayout mWebviewparent;
    /**
     * Holds at most one fullscreen custom view at a time; it is visible only while xCustomView is
     * non-null.
     */
    private FrameLayout video_fullView;// 全屏时视频加载view
    /**
     * A non-null value means fullscreen video is active; onShowCustomView and onHideCustomView
     * both branch on it.
     */
    private View xCustomView;
    /**
     * Paired with xCustomView and invoked when fullscreen ends, so the engine learns the view was
     * removed.
     */
    private IX5WebChromeClient.CustomViewCallback xCustomViewCallback;
    /**
     * Read from the Intent; the literal text "null" is turned into an empty string in setTitle.
     */
    private String title;
    private String mUrl;
    private ProgressDialog waitdialog = null;
    /**
     * Optional share payload from the "share_data" extra; it gates the share button and is handed
     * to ShareDialog.
     */
    private ServiceChatMessage.Message message;
    /**
     * Vitamio player used by playLiveVideo; onDestroy stops its playback when it was found in the
     * layout.
     */
    VideoView mLiveVideoView = null;
    /**
     * Both flags are written only by mReceiver; while loginSuccess is false, clickBack just
     * finishes, and isToHome (default true) picks HomeActivity over ActivatedNoticeActivity.
     */
    private boolean loginSuccess = false;
    private boolean isToHome = true;

    /**
     * Extra keys for the launching Intent; init reads the title and URL keys.
     */
    public static final String WEBVIEW_TITLE = "title";
    public static final String WEBVIEW_URL = "url";
    public static final String WEBVIEW_SHARE = "share";

    /**
     * Upper bound passed to Matisse.maxSelectable when picking photos, so at most 9 images by
     * default.
     */
    protected int maxImgCount = 9;
    /**
     * Assigned only by takePicture from PhotoUtil.camera in this class, and returned to the page
     * when request code 50 comes back.
     */
    protected Uri tempUri;
    /**
     * Single-Uri chooser callback from the openFileChooser overloads; at most one is pending, and
     * a newer request first answers the old one with null.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Array chooser callback from onShowFileChooser; every result branch checks it before
     * mUploadMessage, so it wins when both are set.
     */
    public  ValueCallback<Uri[]> mFilePathCallback;
    public String cmdSeq;
    public IAsyncComplete<FunctionResult> mLastPublishTopicCallback = null;

    /**
     * Created in init; every permission-gated chooser action subscribes through it.
     */
    protected RxPermissions rxPermissions;
    /**
     * Picture and video selections from Matisse share one branch of onActivityResult, while 102 is
     * the recording screen's result.
     */
    private static final int REQUEST_CODE_CHOOSE_PICTURE = 100;
    private static final int REQUEST_CODE_CHOOSE_VIDEO = 101;
    private static final int REQUEST_CODE_VIDEO_RECORDING = 102;

    @Override
    protected void beforeInit() {
        super.beforeInit();
        // Runs before init, so Vitamio is checked before the VideoView is looked up; the boolean
        // it returns is ignored.
        Vitamio.isInitialized(getApplicationContext());
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Needs the activity instance and must exist before any chooser dialog can request
        // permissions.
        rxPermissions = new RxPermissions(this);

        Intent intent = getIntent();
        title = intent.getStringExtra(WEBVIEW_TITLE);
        mUrl = intent.getStringExtra(WEBVIEW_URL);
        // May be null when the caller sent no share data; bindViews then adds no share button.
        message = (ServiceChatMessage.Message) intent.getSerializableExtra("share_data");

        // Runs after the extras are read, because it opens mUrl and decides on the share button
        // from message.
        this.bindViews();
        this.setTitle();
        // Uses the same action string mReceiver checks; onDestroy unregisters it.
        registerReceiver(mReceiver, new IntentFilter("com.welnoto.ischool.mvp.module.login.NewLoginActivity.AD_CLICK_ACTION"));

        getWindow().setFormat(PixelFormat.TRANSLUCENT);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // The web view and its JavaScript timers are resumed together, matching the pair paused in
        // onPause.
        mWebview.onResume();
        mWebview.resumeTimers();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWebview.onPause();
        mWebview.pauseTimers();
    }

    /**
     * Example: title null or "null" becomes empty, so the default view_title string is shown; any
     * other text is used as is.
     */
    private void setTitle() {
        if (!TextUtils.isEmpty(title) && title.equals("null")) {
            title = "";
        }
        mTitle.setTitle(TextUtils.isEmpty(title) ? ResourceHelper.getString(R.string.view_title, false) : title);
        mTitle.setLeftButtonText(getResourceString(R.string.icon_back));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title bar's back button and the system back key share clickBack, so both
                // apply the same login navigation.
                clickBack();
            }
        });
    }

    private void clickBack() {
        // Clears the app-wide ad page flag before leaving, whether or not a login was reported.
        App.getInstance().setShowAdH5(false);
        if (loginSuccess) {
            if (isToHome) {
                IntentUtil.newIntent(this, HomeActivity.class);
            } else {
                IntentUtil.newIntent(this, ActivatedNoticeActivity.class);
            }
        }

        // Runs on every path, so the web view's own history is never walked back.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Overrides the default so back never navigates inside the page and always leaves through
        // clickBack.
        clickBack();
    }

    private void bindViews() {
        // On Lollipop and later the status bar placeholder is sized to the real status bar height,
        // which keeps content below the bar while translucentStatusBar returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The cast requires the placeholder's layout params to be LinearLayout params; other
            // parent types would throw ClassCastException.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mStatusBar.getLayoutParams();
            params.height = ScreenUtil.getStatusBarHeight(this);
            mStatusBar.setLayoutParams(params);
        }

        mWebviewparent = (RelativeLayout) findViewById(R.id.webviewparent);
        video_fullView = (FrameLayout) findViewById(R.id.video_fullView);
        mLiveVideoView = (VideoView) findViewById(R.id.surface_view);

        mWebview.setActivity(this);
        mWebview.openUrl(this, mUrl);
        mWebview.setWebViewContainer(this);
        mWebview.setDownloadListener(this);

        // The share button appears only when share data exists and allows forwarding; otherwise
        // onClick is never wired.
        if (message != null && message.canForward) {
            mTitle.setRightButtonText(ResourceHelper.getString(R.string.icon_fenxiang));
            mTitle.setRightButtonTextSize(25);
            mTitle.setRightButtonOnClickListener(this);
        }

        // Chrome client installed after openUrl; from here on it drives the loading overlay,
        // title, fullscreen video and file choosers.
        mWebview.setWebChromeClient(new MyWebChromeClient());
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_webview;
    }

    @Override
    protected boolean translucentStatusBar() {
        return true;
    }

    /**
     * Chrome client for the web engine; all of its handlers act on this activity's fields and
     * views.
     */
    private class MyWebChromeClient extends WebChromeClient{
        @Override
        public void onProgressChanged(WebView webView, int i) {
            super.onProgressChanged(webView, i);
            Log.i(TAG, "onProgressChanged: " + i);
            // Example: progress 45 hides the web view and shows mLoadingLayout; only exactly 100
            // reveals the page, so a load that stops short stays hidden.
            if (i == 100) {
                mWebview.setVisibility(View.VISIBLE);
                mLoadingLayout.setVisibility(View.GONE);
            } else {
                mWebview.setVisibility(View.GONE);
                mLoadingLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
            // Forces landscape before the video view is attached; onHideCustomView restores
            // portrait.
            WebViewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            mWebview.setVisibility(View.INVISIBLE);// 如果一个视图不想显示，又想他占有空间效果上则用这个
            // 如果已经存在视频则隐藏加载视图
            if (xCustomView != null) {
                // A second fullscreen request while one is shown is refused at once through its
                // own callback, and the existing view stays.
                customViewCallback.onCustomViewHidden();
            } else {
                video_fullView.addView(view);// 将视频播放镶嵌到父布局上
                xCustomView = view;
                xCustomViewCallback = customViewCallback;
                video_fullView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onHideCustomView() {
            // Without an active custom view there is nothing to remove, so orientation and
            // visibility are left alone.
            if (xCustomView == null) {
                return;
            }
            WebViewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            xCustomView.setVisibility(View.GONE);
            video_fullView.removeView(xCustomView);
            // Cleared before the callback runs, so a show request made during the callback is
            // treated as new.
            xCustomView = null;
            video_fullView.setVisibility(View.GONE);
            xCustomViewCallback.onCustomViewHidden();
            mWebview.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public void onReceivedTitle(WebView webView, String s) {
            super.onReceivedTitle(webView, s);
            // Each title the page reports replaces the Intent title or the default;
            // setTitleBarText can override it later.
            mTitle.setTitle(s);
        }

        @TargetApi(21)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
            Log.i("Walker", "onShowFileChooser");
            if (fileChooserParams.getAcceptTypes().length > 0) {
                if (mFilePathCallback != null) {
                    // Answers the earlier request with null so that page is not left waiting
                    // before its callback is replaced.
                    mFilePathCallback.onReceiveValue(null);
                }

                mFilePathCallback = valueCallback;
                if (fileChooserParams.getAcceptTypes()[0].contains("image")) {
                    photoClick(WebViewActivity.this);
                } else {
                    videoClick();
                }
            }
            // Returning true tells the engine this activity will deliver the result through
            // valueCallback.
            return true;
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            // The capture hint is dropped; the choice rests on the accept type alone.
            openFileChooser(valueCallback, acceptType);
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
            }
            mUploadMessage = valueCallback;
            // Example: "image/jpeg" contains "image" and opens the photo dialog; "video/mp4" opens
            // the video dialog.
            if (acceptType.contains("image")) {
                photoClick(WebViewActivity.this);
            } else {
                videoClick();
            }
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            // This overload passes an empty accept type, so it always opens the video dialog.
            openFileChooser(valueCallback, "");
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in init; the web view is then cleaned against its parent and
        // live playback is stopped before super runs.
        unregisterReceiver(mReceiver);
        mWebview.clean(mWebviewparent);
        if (mLiveVideoView != null) {
            mLiveVideoView.stopPlayback();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the share button uses this listener, so any click opens ShareDialog with the share
        // payload.
        new ShareDialog(this, message).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera result: RESULT_OK returns tempUri (as a one-element array or a single Uri), and
        // any other result returns null; the answered callback is then cleared.
        if (requestCode == 50) {
            if (mFilePathCallback != null) {

                Uri[] result = resultCode == RESULT_OK ? new Uri[]{tempUri} : null;
                mFilePathCallback.onReceiveValue(result);
                mFilePathCallback = null;

            } else if (mUploadMessage != null) {

                Uri result = resultCode == RESULT_OK ? tempUri : null;
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
        }else if(requestCode == REQUEST_CODE_CHOOSE_PICTURE || requestCode == REQUEST_CODE_CHOOSE_VIDEO){

            // Example: three photos picked give the array callback all three URIs, while the
            // single-Uri callback gets only the first; a cancel gives null to either.
            if (mFilePathCallback != null) {
                Uri[] array = null;
                if(resultCode == RESULT_OK) {
                    List<Uri> selectedUris = Matisse.obtainResult(data);
                    if (selectedUris != null) {
                        array = selectedUris.toArray(new Uri[selectedUris.size()]);
                    }
                }

                mFilePathCallback.onReceiveValue(array);
                mFilePathCallback = null;
            } else if (mUploadMessage != null) {

                Uri result = null;

                if(resultCode == RESULT_OK) {
                    List<Uri> obtainResult = Matisse.obtainResult(data);
                    // An empty or missing selection leaves the result null, which still answers
                    // and clears the callback.
                    if(obtainResult != null && obtainResult.size()>0) {
                        result = obtainResult.get(0);
                    }
                }
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }

        } else if (requestCode == REQUEST_CODE_VIDEO_RECORDING) {//录制视频
            // This reads data before checking resultCode. A missing Intent, as on cancel, is
            // treated as no result.
            Bundle bundle = data != null ? data.getExtras() : null;
            // Only media_type 1 with a "files_uri" extra counts as a recorded video; any other
            // bundle, or none, answers with null.
            if (bundle != null && bundle.getInt("media_type", 0) == 1) {
                if (mFilePathCallback != null) {
                    // Even with the right bundle, a result code other than RESULT_OK sends null.
                    Uri[] result = resultCode == Activity.RESULT_OK ? new Uri[]{(Uri) bundle.get("files_uri")} : null;
                    mFilePathCallback.onReceiveValue(result);
                    mFilePathCallback = null;
                } else if (mUploadMessage != null) {
                    Uri result = resultCode == Activity.RESULT_OK ? (Uri) bundle.get("files_uri") : null;
                    mUploadMessage.onReceiveValue(result);
                    mUploadMessage = null;
                }
            } else {
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                    mFilePathCallback = null;
                } else if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                }
            }
        } else {
            // Request codes not handled above belong to the web view and are forwarded unchanged.
            mWebview.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void setTitleBarVisible(String cmd, Boolean isVisible, IAsyncComplete<FunctionResult> callback) {
        // isVisible is unboxed here, so a null Boolean would throw before the callback is reached.
        if (isVisible) {
            mTitle.setVisibility(View.VISIBLE);
        } else {
            mTitle.setVisibility(View.GONE);
        }
        // Success is reported synchronously after the visibility change.
        callback.onComplete(new FunctionResult(0, ""));
    }

    @Override
    public void setTitleBarVisibleV2(String cmd, Boolean isVisible, IAsyncComplete<FunctionResult> callback) {
        // Unlike setTitleBarVisible, this also shows or hides the status bar placeholder, letting
        // the page draw under the system bar.
        if (isVisible) {
            mTitle.setVisibility(View.VISIBLE);
            mStatusBar.setVisibility(View.VISIBLE);
        } else {
            mTitle.setVisibility(View.GONE);
            mStatusBar.setVisibility(View.GONE);
        }
        callback.onComplete(new FunctionResult(0, ""));
    }

    @Override
    public void setTitleBarText(String cmd, String title, IAsyncComplete<FunctionResult> callback) {
        // Replaces any title set from the Intent or by onReceivedTitle until the page reports a
        // new one.
        mTitle.setTitle(title);
        callback.onComplete(new FunctionResult(0));
    }

    @Override
    public void close(String cmd) {
        // Finishes directly, skipping clickBack, so the ad flag is not cleared and no login
        // navigation happens.
        finish();
    }

    @Override
    public void onDownloadStart(String url, String userAgent,
                                String contentDisposition, String mimetype, long contentLength) {
        // Only the URL is used; the type and length are ignored and the download is left to
        // whatever app handles ACTION_VIEW for it.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // With no app that can view the URI, startActivity throws ActivityNotFoundException.
        startActivity(intent);
    }

    protected void photoClick(final Activity activity) {
        List<String> itemList = new ArrayList<>();
        itemList.add(ResourceHelper.getString(R.string.take_photos));
        itemList.add(ResourceHelper.getString(R.string.choose_photos));

        showDialog((parent, view, position, id) -> {
            // Position 0 is the camera and 1 is the album, matching the order items were added
            // above.
            switch (position) {
                case 0:
                    takePicture(activity);
                    break;
                case 1:
                    selectPhotoFromAlbum();
                    break;
            }
        }, v -> {
            // Cancelling the dialog answers both kinds of pending callback with null so the page's
            // chooser request ends.
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
                mFilePathCallback = null;
            }
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }

        }, itemList);
    }

    public void showWarningDialog(String message) {
        // Cancelable alert whose positive button has an empty handler; it is used for permission
        // denials.
        AlertDialog dlg = new AlertDialog(this).builder().setCancelable(true);
        dlg.setTitle("提示")
                .setMsg(message)
                .setPositiveButton("好的", v -> {

                });
        dlg.show();
    }

    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener,
                                    SelectDialog.SelectDialogCancelListener cacelListener, List<String> names) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle,
                listener,cacelListener, names);
        // The dialog is always built but shown only when canUpdateUI allows; unshown, neither
        // listener runs and the pending callback waits until the next chooser request replaces it.
        if (canUpdateUI()) {
            dialog.show();
        }
        return dialog;
    }

    protected void takePicture(final Activity activity) {

        // On grant, PhotoUtil.camera yields the URI kept in tempUri, which the code-50 branch
        // returns; on denial only a warning is shown and the pending callback is left as is.
        rxPermissions.request(Manifest.permission.CAMERA)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(@NonNull Boolean granted) throws Exception {
                        if (granted) {
                            Log.d("picture", "Thread is:" + Thread.currentThread().getName());
                            tempUri = PhotoUtil.camera(activity);
                        } else {
                            showWarningDialog("调用系统相机失败，请前往设置允许应用打开相机！");
                        }
                    }
                });
    }

    protected void selectPhotoFromAlbum() {

        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(@NonNull Boolean granted) throws Exception {
                        if (granted) {
                            // The soft keyboard is hidden before the gallery screen opens.
                            KeyboardUtils.hideSoftInput(WebViewActivity.this);
                            Matisse.from(WebViewActivity.this)
                                    .choose(EnumSet.of(MimeType.JPEG, MimeType.PNG))
                                    .countable(true)
                                    .capture(true)
                                    .addFilter(new JPEGSizeFilter(10*1024*1024))
                                    .captureStrategy(new CaptureStrategy(true, "com.mzxztech.ziyanshuyuanteacher.provider"))
                                    .maxSelectable(maxImgCount)
                                    .imageEngine(new GlideEngine())
                                    .forResult(REQUEST_CODE_CHOOSE_VIDEO);
                        } else {
                            showWarningDialog("选择照片失败，请前往设置允许应用打开存储！");
                        }
                    }
                });
    }

    public void videoClick() {

        List<String> itemList = new ArrayList<>();
        // Position 0 starts recording and position 1 opens the video gallery; the cancel listener
        // clears pending callbacks like photoClick's.
        itemList.add(ResourceHelper.getString(R.string.take_videos));
        itemList.add(ResourceHelper.getString(R.string.choose_photos));

        showDialog((parent, view, position, id) -> {
            switch (position) {
                case 0:
                    getVideoByRecoding();
                    break;
                case 1:
                    getVideoFromAlbum();
                    break;
            }
        }, v -> {
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
                mFilePathCallback = null;
            }
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }

        }, itemList);


    }

    private void getVideoByRecoding() {

        // RxPermissions emits one boolean for the whole request, which is true only if both camera
        // and audio are granted.
        rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(@NonNull Boolean granted) throws Exception {
                        if (granted) {
                            // Recording returns under REQUEST_CODE_VIDEO_RECORDING, where the
                            // media_type and files_uri extras are read.
                            CameraActivity.startOnlyVideo(WebViewActivity.this, REQUEST_CODE_VIDEO_RECORDING);
                        } else {
                            showWarningDialog("无法录像，请前往设置允许应用打开相机和录音！");
                        }
                    }
                });
    }

    private void getVideoFromAlbum() {

        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(@NonNull Boolean granted) throws Exception {
                        if (granted) {
                            KeyboardUtils.hideSoftInput(WebViewActivity.this);

                            // Any video MIME type, at most one file, with no size filter or
                            // capture, so the single-Uri callback loses nothing.
                            Matisse.from(WebViewActivity.this)
                                    .choose(MimeType.ofVideo())
                                    .countable(true)
                                    .maxSelectable(1)
                                    .imageEngine(new GlideEngine())
                                    .forResult(REQUEST_CODE_CHOOSE_VIDEO);
                        } else {
                            showWarningDialog("选择照片失败，请前往设置允许应用打开存储！");
                        }
                    }
                });
    }

    @Override
    public void playLiveVideo(String functionName, String url, IAsyncComplete<FunctionResult> callback) {
        // Shows the player and sets its source before sizing it in the layout.
        mLiveVideoView.setVisibility(View.VISIBLE);
        mLiveVideoView.setVideoURI(Uri.parse(url));
        int ScreenWidth = ScreenUtil.getScreenWidth(this);
        RelativeLayout.LayoutParams vlp = (RelativeLayout.LayoutParams) mLiveVideoView.getLayoutParams();
        // Example for a width of 1080: width is 324, height 243, and topMargin is 1080/320 = 3 by
        // integer division, times 50 plus 2, giving 152.
        vlp.width = (int) (ScreenWidth * 0.3);
        vlp.height = (int) (vlp.width * 0.75);
        vlp.topMargin = ScreenWidth / 320 * 50 + 2;
        mLiveVideoView.setLayoutParams(vlp);
        mLiveVideoView.requestFocus();
        // Speed and layout mode are set only once the player reports it is prepared.
        mLiveVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setPlaybackSpeed(1.0f);
                mLiveVideoView.setVideoLayout(5, 0);
            }
        });
        // Completes immediately with code 0, before the video is prepared, so it signals only that
        // playback was requested.
        callback.onComplete(new FunctionResult(0));
    }

    @Override
    public void playVOB(String functionName, String url, IAsyncComplete<FunctionResult> callback) {
        // The URL is converted by AttachHelper.getMp4Url before an external player is launched;
        // completion is reported right away.
        IntentUtil.playVideo(this, AttachHelper.getMp4Url(url));
        callback.onComplete(new FunctionResult(0));
    }

    /**
     * Handles permission requests made through ActivityCompat with codes 5 to 11, which are
     * separate from the RxPermissions flows above.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @android.support.annotation.NonNull String[] permissions, @android.support.annotation.NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first grant result is checked; an empty array or a denial falls through to
        // cleanCallback.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 5: {
                    if (mWebview != null) {
                        mWebview.scanGraphicCode();
                    }
                    break;
                }
                case 6: {
                    if (mWebview != null) {
                        mWebview.selectPic();
                    }
                    break;
                }
                // Code 7 asks for CAMERA under code 8 if it is still missing, and code 8's grant
                // then runs capturePic.
                case 7:
                    // 需要动态申请CAMERA权限时
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        // 申请CAMERA权限
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.CAMERA},
                                8);
                    } else if (mWebview != null) {
                        mWebview.capturePic();
                    }
                    break;
                case 8:
                    if (mWebview != null) {
                        mWebview.capturePic();
                    }
                    break;
                // Chain for recording: 9 requests CAMERA as 10, 10 requests RECORD_AUDIO as 11,
                // and 11 starts recVideo. Example: with the camera granted and audio missing, 9
                // goes straight to requesting 11.
                case 9:
                    // 需要动态申请CAMERA权限时
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        // 申请CAMERA权限
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.CAMERA},
                                10);
                    } else if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.RECORD_AUDIO)
                            != PackageManager.PERMISSION_GRANTED) {
                        // 申请RECORD_AUDIO权限
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.RECORD_AUDIO},
                                11);
                    } else {
                        if (mWebview != null) {
                            mWebview.recVideo();
                        }
                    }
                    break;
                case 10:
                    // 需要动态申请RECORD_AUDIO权限时
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.RECORD_AUDIO)
                            != PackageManager.PERMISSION_GRANTED) {
                        // 申请RECORD_AUDIO权限
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.RECORD_AUDIO},
                                11);
                    } else {
                        if (mWebview != null) {
                            mWebview.recVideo();
                        }
                    }
                    break;
                case 11:
                    if (mWebview != null) {
                        mWebview.recVideo();
                    }
                    break;

            }
        } else {
            if (mWebview != null) {
                // On denial the web view clears its own pending callback.
                mWebview.cleanCallback();
            }
        }
    }


    /**
     * Listens for the login broadcast; the flags it sets take effect only on the next clickBack.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "com.welnoto.ischool.mvp.module.login.NewLoginActivity.AD_CLICK_ACTION")) {
                loginSuccess = true;
                // A missing extra defaults to true, so a login leads back to HomeActivity unless
                // the sender asks otherwise.
                isToHome = intent.getBooleanExtra("com.welnoto.ischool.mvp.module.login.NewLoginActivity.IS_TO_HOME", true);
            }
        }
    };
}
