/*
 * Sets up process-wide services when the application starts and turns service-layer failures into
 * user-facing reactions. attachBaseContext installs MultiDex. onCreate then starts leak watching,
 * crash reporting, the X5 web kernel, image picker defaults, the table of scheme names to
 * activities, a default pull-to-refresh header and push registration. The static
 * appServiceErrorListener is handed to AppService and maps each Throwable to a toast, a re-login
 * attempt or a browser launch. Two static timestamps, shared by all calls of that listener, keep
 * the re-login and browser paths from firing more than once per 10 seconds.
 */
package com.welnoto.ischool;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.huawei.android.hms.agent.HMSAgent;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.view.CropImageView;
import com.scwang.smartrefresh.header.PhoenixHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebView;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.welnoto.ischool.activity.CampusWeClassActivity;
import com.welnoto.ischool.activity.ChatActivity;
import com.welnoto.ischool.activity.ChildScoreActivity;
import com.welnoto.ischool.activity.CircleDetailActivity;
import com.welnoto.ischool.activity.ContactActivity;
import com.welnoto.ischool.activity.InteractiveClassActivity;
import com.welnoto.ischool.activity.InteractiveClassActivityForTV;
import com.welnoto.ischool.activity.LaunchNativePageActivity;
import com.welnoto.ischool.activity.MyHomePageActivity;
import com.welnoto.ischool.activity.MyQAActivity;
import com.welnoto.ischool.activity.PlayLiveVideoActivity;
import com.welnoto.ischool.activity.QACommunityActivity;
import com.welnoto.ischool.activity.QADetailActivity;
import com.welnoto.ischool.activity.QAQuestionActivity;
import com.welnoto.ischool.activity.RecentMessageActivity;
import com.welnoto.ischool.activity.ScanQRCodeActivity;
import com.welnoto.ischool.activity.SchoolActivity;
import com.welnoto.ischool.activity.ScoreDetailsActivity;
import com.welnoto.ischool.activity.ServiceListActivity;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.biz.StateManager;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.GlideImageLoader;
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.mvp.module.attendance.manage.AttendanceManageActivity;
import com.welnoto.ischool.mvp.module.circle.NewCircleBaseActivity;
import com.welnoto.ischool.mvp.module.congestion_check.CongestionCheckActivity;
import com.welnoto.ischool.mvp.module.honor.HonorActivity;
import com.welnoto.ischool.mvp.module.ischool.safeMoment.SafeMomentActivity;
import com.welnoto.ischool.mvp.module.learn_bag.LearnBagHomeActivity;
import com.welnoto.ischool.mvp.module.leavemsg.MyChildActivity;
import com.welnoto.ischool.mvp.module.login.NewLoginActivity;
import com.welnoto.ischool.mvp.module.schoolmanage.home.SchoolManageActivity;
import com.welnoto.ischool.mvp.module.score.ScoreActivity;
import com.welnoto.ischool.mvp.module.signed.SignedActivity;
import com.welnoto.ischool.net.volley.HttpServiceClient;
import com.welnoto.ischool.scheme.ISchoolPage;
import com.welnoto.ischool.util.CrashUtils;
import com.welnoto.ischool.util.NetWorkUtil;
import com.welnoto.ischool.util.OSUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.util.Utils;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class App extends ApplicationBase {

    public static final String TAG = App.class.getName();

    /**
     * Casts the application context to App, so a context whose application is another class makes
     * this throw ClassCastException. The watcher stays null until onCreate has run
     * LeakCanary.install.
     */
    public static RefWatcher getRefWatcher(Context context) {
        App application = (App) context.getApplicationContext();
        return application.mRefWatcher;
    }

    private RefWatcher mRefWatcher;

    /**
     * MultiDex.install must follow super.attachBaseContext, which supplies the base context it
     * needs. It runs before onCreate, so classes in secondary dex files resolve by the time the
     * setup below touches them.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mRefWatcher = LeakCanary.install(this);

        ResourceHelper.init(this);
        initBugly();
        initX5Kernel();
        initImagePicker();

        // Utils.init must come before initIschoolScheme, which is passed Utils.getContext(). It
        // must also come before the error listener, whose network branch calls Utils.getContext().
        Utils.init(this);
        CrashUtils.getInstance().init();
        initIschoolScheme(Utils.getContext());

        // From here on, AppService reports its failures to appServiceErrorListener below, which
        // picks a toast, a re-login or a browser launch by error type.
        AppService.getInstance().setErrorListener(appServiceErrorListener);
        UncaughtExceptionHandlerImpl.getInstance().init(this, false, true, 0L);

        // Every SmartRefreshLayout without a header of its own gets a PhoenixHeader, and the
        // layout's header height is set to 100 each time one is created.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            @NonNull
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                layout.setHeaderHeight(100);
                return new PhoenixHeader(context);
            }
        });

        initPushService();
    }

    // Ischool协议
    private void initIschoolScheme(Context context) {
        // Maps scheme page names to the activities that show them, and the int given with each
        // name (1 or 2) is passed to registerPage unchanged. One activity can serve several names,
        // as ChatActivity does for group and private chat. The entries after the chat block pass
        // getAppContext() rather than the context argument.
        ISchoolPage ischoolPage = ISchoolPage.Factory.getInstance();
        // 主题详情
        ischoolPage.registerPage(context, "topic-detail", 1, CircleDetailActivity.class);
        // 个人主页
        ischoolPage.registerPage(context, "user-home", 1, MyHomePageActivity.class);
        // 智慧问答
        ischoolPage.registerPage(context, "asks-home", 2, QACommunityActivity.class);
        // 个人问答主页
        ischoolPage.registerPage(context, "user-wenwen-home", 1, MyQAActivity.class);
        // 问题详情
        ischoolPage.registerPage(context, "asks-question-detail", 1, QADetailActivity.class);
        // 创建问题
        ischoolPage.registerPage(context, "asks-question-creater", 1, QAQuestionActivity.class);
        // 学生成绩主页
        ischoolPage.registerPage(context, "student-score-home", 1, ChildScoreActivity.class);
        // 考勤详情
        ischoolPage.registerPage(context, "signin-list", 1, SignedActivity.class);
        // 成绩单
        ischoolPage.registerPage(context, "score-list", 1, ScoreActivity.class);
        // 荣誉档案
        ischoolPage.registerPage(context, "honor-list", 1, HonorActivity.class);
        // 点对点聊天
        ischoolPage.registerPage(context, "im-group-chat", 1, ChatActivity.class);
        ischoolPage.registerPage(context, "im-privacy-chat", 1, ChatActivity.class);

        //公众号聊天详情
        ischoolPage.registerPage(context, "im-pubaccount-msglist", 1, ServiceListActivity.class);

        // 上课监听
        ischoolPage.registerPage(getAppContext(), "microcourse-roomV2", 1, InteractiveClassActivity.class);

        // 课堂访问
        ischoolPage.registerPage(getAppContext(), "bindCourse", 1, InteractiveClassActivityForTV.class);

        // 扫一扫
        ischoolPage.registerPage(getAppContext(), "scanGraphicCode", 1, ScanQRCodeActivity.class);

        // 考勤详情
        ischoolPage.registerPage(getAppContext(), "checkingin-detail", 2, AttendanceManageActivity.class);

        // 校园风采首页
        ischoolPage.registerPage(getAppContext(), "school-home", 1, SchoolActivity.class);

        // 校园课堂首页
        ischoolPage.registerPage(getAppContext(), "school-microcourse", 2, CampusWeClassActivity.class);

        // 校园安全
        ischoolPage.registerPage(getAppContext(), "school-security", 1, SafeMomentActivity.class);

        // 直播回放
        ischoolPage.registerPage(getAppContext(), "live-video", 1, PlayLiveVideoActivity.class);

        // 成绩统计列表
        ischoolPage.registerPage(getAppContext(), "score-detail", 1, ScoreDetailsActivity.class);

        // 教师办公室
        ischoolPage.registerPage(getAppContext(), "school-ethos", 1, SchoolManageActivity.class);

        // 拥堵查询
        ischoolPage.registerPage(getAppContext(), "congestion-check", 1, CongestionCheckActivity.class);

        // 私聊列表首页
        ischoolPage.registerPage(getAppContext(), "im-recent-chat", 1, RecentMessageActivity.class);

        // 通讯录
        ischoolPage.registerPage(getAppContext(),"im-contact", 1, ContactActivity.class);

        // 话题列表
        ischoolPage.registerPage(getAppContext(),"topic-list", 1, NewCircleBaseActivity.class);

        // 跳转到APP指定页面
        ischoolPage.registerPage(getAppContext(),"open-native-page", 1, LaunchNativePageActivity.class);

        // 成长书包列表
        ischoolPage.registerPage(getAppContext(),"cmh-study-list", 1, LearnBagHomeActivity.class);
        // 家长留言列表
        ischoolPage.registerPage(getAppContext(), "leave_message", 1,MyChildActivity.class);
    }

    // 腾讯Bugly
    private void initBugly() {
        final Context appContext = getApplicationContext();
        CrashReport.UserStrategy userStrategy = new CrashReport.UserStrategy(appContext);
        // Bugly calls these hooks while it handles a crash. The first adds the X5 web kernel's
        // crash message under the key x5crashInfo, and the second attaches a fixed byte payload.
        userStrategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public synchronized Map<String, String> onCrashHandleStart(
                    int i, String s, String s1, String s2
            ) {
                LinkedHashMap<String, String> map = new LinkedHashMap<>();
                String x5CrashInfo = WebView.getCrashExtraMessage(appContext);
                map.put("x5crashInfo", x5CrashInfo);
                return map;
            }

            @Override
            public synchronized byte[] onCrashHandleStart2GetExtraDatas(
                    int i, String s, String s1, String s2
            ) {
                // getBytes with a charset name declares UnsupportedEncodingException, so the call
                // needs a catch even though UTF-8 is always present; null is returned in that
                // case.
                try {
                    return "Extra data.".getBytes("UTF-8");
                } catch (Exception e) {
                    return null;
                }
            }
        });
        CrashReport.initCrashReport(appContext, userStrategy);

        // Crash reports are tagged with the last logged-in user name only when one is stored, so
        // an empty or null name leaves the reporter's user id untouched.
        String currentUserName = AppConfig.getInstance().getLastLoginUserName();
        if (!TextUtils.isEmpty(currentUserName)) {
            CrashReport.setUserId(currentUserName);
        }
    }

    private void initX5Kernel() {
        // Neither X5 callback changes app state; the view callback only logs whether
        // initialisation finished.
        QbSdk.initX5Environment(getApplicationContext(), new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
            }

            @Override
            public void onViewInitFinished(boolean finished) {
                Log.d("X5", " onViewInitFinished is " + finished);
            }
        });
    }

    private void initImagePicker() {
        // Configures the shared ImagePicker singleton once, so every picker screen uses Glide
        // loading, a camera entry, at most 9 selections and a rectangular crop.
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());

        imagePicker.setShowCamera(true);//显示拍照按钮
        imagePicker.setCrop(true);//允许裁剪（单选才有效）
        imagePicker.setSaveRectangle(true); //是否按矩形区域保存
        imagePicker.setSelectLimit(9);//选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);
        // The crop frame is 800 by 800 and the saved file is 1000 by 1000 pixels, so the output
        // size does not follow the frame size.
        imagePicker.setFocusWidth(800);
        imagePicker.setFocusHeight(800);
        imagePicker.setOutPutX(1000);//保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000); //保存文件的高度。单位像素
    }

    /**
     * Static, so it holds no reference to an App instance; it reads and writes the static
     * timestamps declared near the end of the class.
     */
    private static IErrorListener appServiceErrorListener = new IErrorListener() {
        @Override
        public void onError(Throwable ex) {
            String errMsg = null;

            // NetworkException carries the Volley error as its cause. The Volley response, when
            // there is one, supplies the timing and status code shown in the messages, and -1 is
            // shown when there is none.
            if(ex instanceof NetworkException){
                Throwable innerEx = ex.getCause();
                NetworkResponse networkResponse = null;

                if(innerEx instanceof VolleyError){
                    networkResponse = ((VolleyError)innerEx).networkResponse;
                }

                // Timeout messages show whole seconds: a networkTimeMs of 15000 prints 15, and
                // integer division drops fractions, so 999 prints 0.
                if(innerEx instanceof TimeoutError) {
                    errMsg = String.format("请求超时(%s)，请稍后重试！",
                            networkResponse != null ? networkResponse.networkTimeMs / 1000 : -1);
                }else if(innerEx instanceof NetworkError){
                    errMsg = !NetWorkUtil.isNetworkConnected(Utils.getContext())
                            ? "当前网络不可用，请检查网络连接！":"网络权限被禁用，请授予应用访问网络的权限！";
                }else if(innerEx instanceof ServerError) {
                    errMsg = String.format("服务器内部错误(%s)，请稍后重试！",
                            networkResponse != null ? networkResponse.statusCode : -1);
                }else if (networkResponse != null
                     && (networkResponse.statusCode == 403 || networkResponse.statusCode == 401)) {

                    long currTs = new Date().getTime();

                    // mLastOpenLoginViewTs starts at 0, so the first 401 always passes. After one
                    // at time t, later ones are ignored until more than 10000 ms have passed: t+4
                    // s is dropped and t+11 s triggers again.
                    if(currTs - mLastOpenLoginViewTs > 10 * 1000) {
                        mLastOpenLoginViewTs = currTs;

                        // Captured before the async call, so the callback decides by the state at
                        // error time; the login screen opens only if auto-login fails and the app
                        // was in the foreground.
                        final boolean isBack = StateManager.isBackground();

                        AppService.getInstance().autoLoginByLastUserAsync(isBack, new AsyncCallbackWrapper<ApiResult>() {
                            @Override
                            public void onComplete(ApiResult ret) {
                                if(ret.resultCode != 0 && !isBack){
                                    // The intent is started from the application context, which is
                                    // not an activity, so FLAG_ACTIVITY_NEW_TASK is required for
                                    // startActivity.
                                    Intent intent = new Intent(ApplicationBase.getAppContext(), NewLoginActivity.class);
                                    intent.putExtra("com.welnoto.ischool.mvp.module.login.NewLoginActivity.IS_FIRST_IN", false);
                                    // 必须加上!!!!!!
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    ApplicationBase.getAppContext().startActivity(intent);

                                    // Toast failures are printed and swallowed, so the callback
                                    // never throws after the login screen has been started.
                                    try {
                                        Toast.makeText(ApplicationBase.getAppContext(), "登陆超时，请稍后重试！", Toast.LENGTH_LONG).show();
                                    } catch (Throwable ignored) {
                                        ignored.printStackTrace();
                                    }
                                }
                            }
                        });
                    }

                    return;
                }else {
                    errMsg = String.format("网络错误(%s)，请稍后重试！",
                            networkResponse != null? networkResponse.statusCode : -1);
                }
            }else if(ex instanceof InvalidDataException){
                boolean isHtml = false;

                // Only a HttpServiceClient.ParseErrorEx cause can mark the body as HTML; any other
                // cause keeps isHtml false and yields the data error message.
                if(ex.getCause() instanceof HttpServiceClient.ParseErrorEx)
                    isHtml = ((HttpServiceClient.ParseErrorEx)ex.getCause()).isHtml();

                // An HTML body where data was expected is read as a network that needs sign-in
                // through a browser. The message is toasted every time, but the browser opens only
                // in the foreground and at most once per 10 seconds, tracked by
                // mLastOpenWebviewTs.
                if(isHtml) {
                    errMsg = "您的网络环境可能需要授权，已为您自动打开浏览器";
                    long currTs = new Date().getTime();
                    if(!StateManager.isBackground() && currTs - mLastOpenWebviewTs > 10 * 1000) {
                        mLastOpenWebviewTs = currTs;

                        try {
                            // NEW_TASK is needed because startActivity is called on the
                            // application context. An ACTION_VIEW with an https URI lets the
                            // system pick a browser, and a failure to start one is printed and
                            // ignored.
                            Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse("https://www.school-portal.example");
                            intent.setData(content_url);

                            App.getAppContext().startActivity(intent);
                        } catch (Throwable ignored) {
                            ignored.printStackTrace();
                        }
                    }
                } else
                    errMsg = "数据错误: " + ex.getMessage();
            } else {
                // Any other Throwable is shown with its class name and message through toString.
                errMsg = "AppError: " + ex.toString();
            }

            if (errMsg != null) {
                // A failure to show the toast is printed and dropped, so the listener never throws
                // back into AppService.
                try {
                    ToastyUtil.showError(errMsg);
                } catch (Throwable ignored) {
                    ignored.printStackTrace();
                }
            }
        }
    };

    private void initPushService() {
        // 判断是否为HwPush版本
        if (OSUtil.isEmUi()) {
            HMSAgent.init(this);
        } else {
            // Application.onCreate runs in every process of the app, so MiPush registration and
            // its logger are limited to the default process.
            String processName = OSUtil.getProcessName(this, android.os.Process.myPid());

            if (OSUtil.isDefaultProcess(processName)) {
                MiPushClient.registerPush(this, BuildConfig.XM_PUSH_APP_ID,
                        BuildConfig.XM_PUSH_APP_KEY);

                // Routes MiPush log output to logcat under IMPushLogger. setTag is ignored, so the
                // tag never changes, and errors log only the throwable's message, not its stack.
                Logger.setLogger(this, new LoggerInterface() {
                    private String TAG = "IMPushLogger";

                    @Override
                    public void setTag(String tag) {

                    }

                    @Override
                    public void log(String content) {
                        Log.d(TAG, content);
                    }

                    @Override
                    public void log(String content, Throwable t) {
                        Log.e(TAG, content + " error message: " + t.getMessage());
                    }
                });
            }
        }

    }

    /**
     * Shared by all calls of appServiceErrorListener, each holds the epoch millisecond time of the
     * last browser launch or re-login attempt; the starting 0 lets the first event through.
     */
    private static long mLastOpenWebviewTs = 0;
    private static long mLastOpenLoginViewTs = 0;


    /**
     * HMSAgent.destroy is called even when initPushService took the MiPush branch and never
     * initialised HMS.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        HMSAgent.destroy();
    }

}
