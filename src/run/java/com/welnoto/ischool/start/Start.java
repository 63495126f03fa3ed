/*
 * Runs the app interactively in a Robolectric sandbox. main runs Session through JUnit. Session's
 * only test starts ApiServer and DomainHosts, points DeployHelper at them, launches the login
 * activity, and then reads one command per input line. Session plays the device's part itself: it
 * keeps its own stack of ActivityControllers, starts the activities and services the app asked
 * for, finishes activities and returns their results, answers permission and camera requests, and
 * reports foreground or background state through ShadowActivityManager. After each command, settle
 * lets time pass and runs the load callbacks of a newly loaded page; errors are printed and the
 * loop goes on.
 */
package com.welnoto.ischool.start;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RenderNode;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.Process;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.welnoto.ischool.im.core.IMConfig;
import com.welnoto.ischool.im.model.ChatMessage;
import com.welnoto.ischool.im.model.GroupChatMessage;
import com.welnoto.ischool.im.model.PrivateChatMessage;
import com.welnoto.ischool.mvp.module.login.NewLoginActivity;
import com.welnoto.ischool.standin.ApiServer;
import com.welnoto.ischool.standin.DomainHosts;
import com.welnoto.ischool.util.DeployHelper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.WeakHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the stand-in servers on loopback, points the app at them, starts App and the
 * launcher activity in a Robolectric sandbox, and takes commands on standard input (see HELP).
 * The app's storage is kept between starts in target/start-data; delete it for a new install.
 */
public class Start {
    /**
     * Printed at the start and for any unknown command. Most commands are split into at most three
     * fields, so type's text keeps its spaces; click, long and im take more of the line
     * themselves.
     */
    static final String HELP = "commands: show | type <id> <text> | click <id or text>[#n] | long <id or text>[#n] | key <id> <ENTER, BACK.. or keyboard action SEND, DONE, GO, SEARCH>"
            + " | hold <id> <ms> | swipe <pager id> | back | wait <ms> | png <file> | pick <file> (the file chosen in an outside app)"
            + " | im <from uid> <to uid or chat group id> <text> (another user's message)"
            + " | home (the app goes to the background) | reopen | notifications | notification <n> (taps it) | quit";

    /**
     * Answers, as ActivityManager does, that the app runs in front with the given activity on top.
     */
    public static void reportRunning(ComponentName top) {
        // Only topActivity is filled in; the single task goes on the same shadow whose process
        // list reportProcess has just replaced.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = top;
        reportProcess(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND).setTasks(Collections.singletonList(task));
    }

    /**
     * Answers, as ActivityManager does, that the app's process runs in the background.
     */
    public static void reportBackground() {
        // Only the process entry changes; a task list set earlier stays on the shadow.
        reportProcess(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
    }

    private static ShadowActivityManager reportProcess(int importance) {
        ShadowActivityManager am = shadowOf((ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE));
        // A single entry for this package and pid, so a check of the app's own importance sees the
        // given value.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                RuntimeEnvironment.getApplication().getPackageName(), Process.myPid(), null);
        process.importance = importance;
        am.setProcesses(Collections.singletonList(process));
        return am;
    }

    public static void main(String[] args) {
        // Running Session as a JUnit test lets Robolectric's runner build the sandbox; failures
        // are printed rather than thrown.
        for (Failure failure : JUnitCore.runClasses(Session.class).getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exits with code 0 even after failures, which show only as printed traces.
        System.exit(0);
    }

    /**
     * Native graphics make views really draw, which frame and png rely on. The screen is 360×640dp
     * at xxhdpi, and ShadowMicrophone replaces the MediaRecorder shadow.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(application = StartApp.class, qualifiers = "w360dp-h640dp-xxhdpi", shadows = ShadowMicrophone.class)
    public static class Session {
        /**
         * The activity stack, top first: push adds on top and peek returns the top, as with
         * ArrayDeque used as a stack.
         */
        private final Deque<ActivityController<? extends Activity>> mStack = new ArrayDeque<>();
        /**
         * How many toasts show has already printed, so each show prints only new ones.
         */
        private int mToasts;
        /**
         * The URL whose load callbacks last ran for each web view, so settle fires them once per
         * new URL; weak keys let views of closed pages go.
         */
        private final Map<WebView, String> mLoaded = new WeakHashMap<>();
        /** The activities started for a result, each with the one that started it. */
        private final Map<Activity, Activity> mForResult = new HashMap<>();
        /**
         * The activity waiting for an outside app's answer, with its request; both are kept until
         * pick answers them.
         */
        private Activity mOutsideFor;
        private ShadowActivity.IntentForResult mOutside;
        /** The running services, one of each class, as Android keeps them. */
        private final Map<String, ServiceController<? extends Service>> mServices = new HashMap<>();
        /**
         * False between home and reopen; during that time launch skips pausing the top activity,
         * which home has already paused and stopped.
         */
        private boolean mForeground = true;

        @Test
        public void run() throws Exception {
            ApiServer api = new ApiServer();
            api.start();
            System.out.println("API stand-in " + api.getBaseUrl());
            // All three base addresses point at the one ApiServer.
            DeployHelper.setAPI(api.getBaseUrl());
            DeployHelper.setATT(api.getBaseUrl());
            DeployHelper.setAPP(api.getBaseUrl());
            DeployHelper.setDomain(ApiServer.DOMAIN);
            // DomainHosts is built from the server and the domain set just above, so the domain
            // must be set first.
            DomainHosts hosts = new DomainHosts(api, DeployHelper.getDomain());
            hosts.start();
            // The device's storage has room (4 GB free).
            ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
            // The stand-in serves no sound: Robolectric's player plays the recorded class's for its length.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(api.getBaseUrl() + "/media/replay-1002.mp3"),
                    new ShadowMediaPlayer.MediaInfo(180000, 500));
            // Lets recordings that ShadowMicrophone wrote play for their recorded length.
            ShadowMicrophone.playRecordings();
            // Providers are created before the first activity, as Android does when the app
            // process starts.
            createProviders();
            launch(new Intent(RuntimeEnvironment.getApplication(), NewLoginActivity.class));
            System.out.println(HELP);
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
            String line;
            while ((line = in.readLine()) != null) {
                // At most three fields: "type edit_name hello world" gives type, edit_name and
                // "hello world". An empty line gives cmd[0] as "", which falls through to printing
                // HELP.
                String[] cmd = line.trim().split("\\s+", 3);
                try {
                    if (cmd[0].equals("quit")) {
                        break;
                    } else if (cmd[0].equals("show")) {
                        show();
                    } else if (cmd[0].equals("type")) {
                        EditText edit = (EditText) find(cmd[1]);
                        // type without any text clears the field.
                        edit.setText(cmd.length > 2 ? cmd[2] : "");
                    } else if (cmd[0].equals("click")) {
                        // click keeps the whole rest of the line, so texts with spaces can be
                        // clicked.
                        String key = line.trim().substring("click".length()).trim();
                        WebView web = webView(root());
                        // Link texts of a shown web page are tried first; a view is looked up only
                        // when the key is not a link text.
                        String href = web == null ? null : links(html(web)).get(key);
                        if (href != null) {
                            // a tap on a link: the page's client decides, else the page goes there
                            if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, href)) {
                                web.loadUrl(href);
                            }
                        } else {
                            View found = find(key);
                            // a text is tapped where it shows: on a list's row that is the row's own
                            // tap, not one on a button inside the row (a swipe row's hidden delete)
                            View view = reachable(found, clickable(key.replaceAll("#\\d+$", "").equals(idName(found.getId())) ? tapped(found) : found), key);
                            // A view with its own listener is clicked directly, without trying
                            // listItem. Otherwise a list row goes to its AdapterView first, and
                            // only a non-row, or a row the list did not handle, falls back to
                            // performClick and then callOnClick.
                            if ((view.hasOnClickListeners() || !listItem(view, false)) && !view.performClick()) {
                                view.callOnClick();
                            }
                        }
                    } else if (cmd[0].equals("key")) {
                        View view = find(cmd[1]);
                        // Each index in this list is the IME action value: GO 2, SEARCH 3, SEND 4,
                        // NEXT 5, DONE 6. The two blanks fill 0 and 1, so any other word gives -1
                        // or 0 and is read as a key name.
                        int action = Arrays.asList("", "", "GO", "SEARCH", "SEND", "NEXT", "DONE").indexOf(cmd[2]);
                        if (action > 0) {
                            ((TextView) view).onEditorAction(action);
                        } else {
                            // ENTER becomes KEYCODE_ENTER; a down event and then an up event, as a
                            // key press sends.
                            int code = KeyEvent.keyCodeFromString("KEYCODE_" + cmd[2]);
                            view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                            view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                        }
                    } else if (cmd[0].equals("hold")) {
                        View view = find(cmd[1]);
                        reachable(view, view, cmd[1]);
                        // Down and up share one down time and land at the view's centre. pass lets
                        // real time and the looper move between them, so long-press timeouts fire
                        // as they would under a finger.
                        long down = SystemClock.uptimeMillis();
                        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
                        pass(Long.parseLong(cmd[2]));
                        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
                    } else if (cmd[0].equals("swipe")) {
                        ViewPager pager = (ViewPager) find(cmd[1]);
                        // Moves the pager one page forward only.
                        pager.setCurrentItem(pager.getCurrentItem() + 1);
                    } else if (cmd[0].equals("long")) {
                        String key = line.trim().substring("long".length()).trim();
                        View view = find(key);
                        reachable(view, view, key);
                        // A list row's long press goes to the list's item long-click listener;
                        // other views, and rows no listener took, get performLongClick.
                        if (!listItem(view, true)) {
                            view.performLongClick();
                        }
                    } else if (cmd[0].equals("back")) {
                        // Back goes to a shown dialog first, then to a popup, then to the
                        // activity.
                        Dialog dialog = topDialog();
                        if (dialog != null) {
                            dialog.onBackPressed();
                        } else if (topPopup() != null) {
                            topPopup().dismiss();
                        } else {
                            // The back key, as the device sends it: the activity's key handling sees it first.
                            top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                            top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                        }
                    } else if (cmd[0].equals("wait")) {
                        pass(Long.parseLong(cmd[1]));
                    } else if (cmd[0].equals("im")) {
                        // Split into four fields so the message text keeps its spaces: im, from,
                        // to, text.
                        String[] im = line.trim().split("\\s+", 4);
                        // Group or private message depending on whether api.im knows the target as
                        // a group; send reports whether the sender may post there.
                        ChatMessage message = api.im.isGroup(im[2]) ? new GroupChatMessage() : new PrivateChatMessage();
                        message.to = im[2];
                        message.sid = IMConfig.getMessageSId();
                        message.setContent(im[3], ChatMessage.CONTENT_TYPE_TEXT, false);
                        System.out.println(api.im.send(im[1], message) ? "(sent)" : "(not a member)");
                    } else if (cmd[0].equals("home")) {
                        // Only the top activity is paused and stopped; clearing mForeground keeps
                        // launch from pausing it a second time.
                        mStack.peek().pause().stop();
                        mForeground = false;
                        reportBackground();
                    } else if (cmd[0].equals("reopen")) {
                        mForeground = true;
                        // Restart and then resume, the order an activity follows when it comes
                        // back after being stopped.
                        mStack.peek().restart().resume();
                        reportRunning(top().getComponentName());
                    } else if (cmd[0].equals("notifications")) {
                        List<Notification> list = notifications();
                        for (int i = 0; i < list.size(); i++) {
                            Bundle extras = list.get(i).extras;
                            System.out.println((i + 1) + ": " + extras.getCharSequence(Notification.EXTRA_TITLE)
                                    + " | " + extras.getCharSequence(Notification.EXTRA_TEXT));
                        }
                    } else if (cmd[0].equals("notification")) {
                        // Numbers are the ones notifications prints, starting at 1, so n picks
                        // index n-1. An activity that sending the content intent starts is picked
                        // up by the settle below.
                        notifications().get(Integer.parseInt(cmd[1]) - 1).contentIntent.send();
                    } else if (cmd[0].equals("png")) {
                        png(cmd[1]);
                    } else if (cmd[0].equals("pick")) {
                        pick(new File(cmd[1]));
                    } else {
                        System.out.println(HELP);
                    }
                    // Every command, even an unknown one, ends by letting time pass, so started
                    // activities, services and page loads are followed before the top is printed.
                    settle();
                    System.out.println("ok: " + top().getClass().getSimpleName());
                } catch (Throwable e) {
                    System.out.println("error: " + e);
                }
            }
            ((StartApp) RuntimeEnvironment.getApplication()).save();
            // Reached on quit or at the end of input, after the app's storage has been saved.
            hosts.stop();
            api.stop();
        }

        /**
         * The top controller's activity. followActivities never removes the last entry, so after
         * the first launch the stack always has one.
         */
        private Activity top() {
            return mStack.peek().get();
        }

        private void launch(Intent intent) throws ClassNotFoundException {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, delivered(intent));
            // The previous top is paused and stopped only while the app is in front, because after
            // home it already is.
            if (!mStack.isEmpty() && mForeground) {
                mStack.peek().pause().stop();
            }
            mForeground = true;
            mStack.push(controller);
            // setup runs create, start, postCreate, resume and visible; window focus is then
            // given, as a shown window gets it.
            controller.setup().windowFocusChanged(true);
            // Keeps ActivityManager's answers in step with the new top.
            reportRunning(top().getComponentName());
        }

        /**
         * The intent as the started activity gets it: its extras copied through a parcel, as
         * between activities on a device, so that the two do not share objects.
         */
        private static Intent delivered(Intent intent) {
            Parcel parcel = Parcel.obtain();
            try {
                intent.writeToParcel(parcel, 0);
                // Rewinds before reading, since writing left the position at the end.
                parcel.setDataPosition(0);
                Intent copy = Intent.CREATOR.createFromParcel(parcel);
                // The copy's extras are unparcelled later with this loader, so the app's
                // Parcelable classes resolve.
                copy.setExtrasClassLoader(Start.class.getClassLoader());
                return copy;
            } finally {
                // Parcels come from a pool, so this one goes back whether or not copying threw.
                parcel.recycle();
            }
        }

        /**
         * Lets the given time pass, on the main looper's clock and for the app's background work.
         */
        private void pass(long ms) throws Exception {
            long start = System.currentTimeMillis();
            long passed = 0;
            // Real time and looper time move together in steps of about 20 ms; pass(300) sleeps
            // roughly 15 times, each time idling the looper by the real time passed since the
            // previous step.
            do {
                Thread.sleep(20);
                // Capped at ms, so the looper's total is exactly the time asked for even when a
                // sleep overruns.
                long now = Math.min(System.currentTimeMillis() - start, ms);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - passed));
                passed = now;
                // The host's part and a frame follow each step, so whatever started or began
                // animating in that step is picked up.
                followActivities();
                frame();
            } while (passed < ms);
        }

        /**
         * Reused between frames and recreated only when the root's size changes.
         */
        private Bitmap mFrame;

        /**
         * Draws the screen as the device does each frame: what moves while it is drawn (a drawer
         * sliding open) moves on.
         */
        private void frame() {
            View root = root();
            // A window not yet laid out has nothing to draw, and createBitmap rejects a zero size.
            if (root.getWidth() == 0 || root.getHeight() == 0) {
                return;
            }
            if (mFrame == null || mFrame.getWidth() != root.getWidth() || mFrame.getHeight() != root.getHeight()) {
                mFrame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            }
            root.draw(new Canvas(mFrame));
            endAnimations(root);
        }

        /**
         * Ends the render-node animations (a circular reveal) waiting for a render thread to take them
         * up: Robolectric's never does, so they would end only when their window goes. They end at the
         * next frame, as a window drawn without a render thread ends them (ViewRootImpl.performDraw).
         */
        private static void endAnimations(View view) {
            // mRenderNode is View's own field, read by reflection; the walk covers every child so
            // each view's animators end.
            ReflectionHelpers.<RenderNode>getField(view, "mRenderNode").endAllAnimators();
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                endAnimations(((ViewGroup) view).getChildAt(i));
            }
        }

        /**
         * Lets 300 ms pass. If the shown web view was sent to a URL whose callbacks have not run,
         * runs them, reports full progress, and lets another 300 ms pass for whatever the page's
         * clients started.
         */
        private void settle() throws Exception {
            pass(300);
            WebView web = webView(root());
            String url = web == null ? null : shadowOf(web).getLastLoadedUrl();
            if (url != null && !url.equals(mLoaded.get(web))) {
                // the web engine's part: the page it was sent to loads
                mLoaded.put(web, url);
                // Runs the client's callbacks as a successful load would.
                shadowOf(web).performSuccessfulPageLoadClientCallbacks();
                if (shadowOf(web).getWebChromeClient() != null) {
                    shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
                }
                pass(300);
            }
        }

        /**
         * Creates the content providers that the manifest declares, as Android does when the app starts.
         */
        @SuppressWarnings("unchecked")
        private void createProviders() throws Exception {
            Context app = RuntimeEnvironment.getApplication();
            // GET_PROVIDERS fills in providers, and GET_META_DATA adds their meta-data.
            ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers;
            for (ProviderInfo provider : providers) {
                // create(provider) passes the manifest entry along, so each provider gets its
                // declared info.
                Robolectric.buildContentProvider((Class<? extends ContentProvider>) Class.forName(provider.name)).create(provider);
            }
        }

        /**
         * Answers the last request to an outside app (a gallery, a file chooser, a crop) with the chosen file.
         */
        private void pick(File file) throws Exception {
            // Only one pending outside request is kept: the last one followActivities recorded.
            if (mOutside == null) {
                throw new IllegalStateException("no outside app is waiting for a choice");
            }
            // With EXTRA_OUTPUT, the file's bytes go to that URI and the result carries no data;
            // otherwise the result's data is the file's URI.
            Uri output = mOutside.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            Intent data = new Intent();
            if (output != null) {
                // a crop or a camera writes its image where it was asked to
                try (OutputStream out = mOutsideFor.getContentResolver().openOutputStream(output)) {
                    Files.copy(file.toPath(), out);
                }
            } else {
                data.setData(Uri.fromFile(file.getAbsoluteFile()));
            }
            shadowOf(mOutsideFor).receiveResult(mOutside.intent, Activity.RESULT_OK, data);
            // Cleared, so a second pick fails until another outside request arrives.
            mOutside = null;
        }

        /**
         * Does the host's part: starts the activities and services that the app started, and
         * finishes the ones that finished, handing results back.
         */
        private void followActivities() throws Exception {
            // Services come first. Each started intent creates its service once per class name and
            // then delivers a start command; each stopped one is destroyed and dropped.
            ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
            Intent service;
            while ((service = app.getNextStartedService()) != null) {
                ServiceController<? extends Service> running = mServices.get(service.getComponent().getClassName());
                if (running == null) {
                    @SuppressWarnings("unchecked")
                    Class<? extends Service> cls = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
                    running = Robolectric.buildService(cls, service).create();
                    mServices.put(service.getComponent().getClassName(), running);
                }
                // No flags and start id 1, on every start.
                running.withIntent(service).startCommand(0, 1);
            }
            while ((service = app.getNextStoppedService()) != null) {
                ServiceController<? extends Service> running = mServices.remove(service.getComponent().getClassName());
                if (running != null) {
                    running.destroy();
                }
            }
            // Up to 10 rounds, each handling one start or one finish, so short chains settle in
            // one step, such as an activity that starts another or finishes at once; anything
            // beyond waits for the next step.
            for (int guard = 0; guard < 10; guard++) {
                Activity top = top();
                ShadowActivity shadow = shadowOf(top);
                // A start is recorded both by the activity and by the application.
                ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
                // Reading both records takes the same start off each; the for-result entry is used
                // when present, because it carries the request code.
                Intent started = app.getNextStartedActivity();
                if (next != null) {
                    started = next.intent;
                }
                if (started != null && started.getComponent() != null) {
                    launch(started);
                    if (next != null) {
                        // The new top remembers the activity that started it for a result, so the
                        // result can go back when it finishes.
                        mForResult.put(top(), top);
                    }
                    continue;
                }
                // Without a component, a permission request goes to grant; here started is next's
                // intent.
                if (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.getAction())) {
                    grant(top, next);
                    continue;
                }
                // A camera request is answered at once, whether or not a result was asked for.
                if (started != null && MediaStore.ACTION_IMAGE_CAPTURE.equals(started.getAction())) {
                    photograph(top, started);
                    continue;
                }
                // Any other start leaves the app. It is printed, and when a result is awaited it
                // is kept for pick.
                if (started != null) {
                    System.out.println("(outside the app: " + started + ")");
                    if (next != null) {
                        mOutsideFor = top;
                        mOutside = next;
                    }
                }
                // a finished activity leaves the stack, on top or below it
                ActivityController<? extends Activity> done = null;
                // Searches from the top down. Nothing is removed while only one activity remains,
                // so a lone finishing activity stays on the stack.
                for (ActivityController<? extends Activity> each : mStack) {
                    if (each.get().isFinishing() && mStack.size() > 1) {
                        done = each;
                        break;
                    }
                }
                if (done != null) {
                    mStack.remove(done);
                    Activity caller = mForResult.remove(done.get());
                    // The result goes back only to a caller that still exists, with the finished
                    // activity's intent, result code and result data.
                    if (caller != null && !caller.isDestroyed()) {
                        ShadowActivity finished = shadowOf(done.get());
                        shadowOf(caller).receiveResult(done.get().getIntent(), finished.getResultCode(), finished.getResultIntent());
                    }
                    // An activity below the top only needs destroying. The top is also paused and
                    // stopped, and the one under it comes back to the front.
                    if (done.get() != top) {
                        done.destroy();
                        continue;
                    }
                    done.pause().stop().destroy();
                    mStack.peek().restart().resume().windowFocusChanged(true);
                    reportRunning(top().getComponentName());
                    continue;
                }
                // Nothing left to start or finish in this step.
                break;
            }
        }

        /**
         * The dialog that the top activity shows, if any.
         */
        private Dialog topDialog() {
            // Only the latest dialog is looked at. It counts only when it is showing, has a
            // window, and belongs to the top activity.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog == null || !dialog.isShowing() || dialog.getWindow() == null) {
                return null;
            }
            return activityOf(dialog.getContext()) == top() ? dialog : null;
        }

        /**
         * The popup window that the top activity shows, if any.
         */
        private PopupWindow topPopup() {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            if (popup == null || !popup.isShowing() || popup.getContentView() == null) {
                return null;
            }
            return activityOf(popup.getContentView().getContext()) == top() ? popup : null;
        }

        /**
         * Unwraps ContextWrappers, such as a dialog's themed wrapper, until it reaches an Activity
         * or a context that is not a wrapper.
         */
        private static Context activityOf(Context context) {
            while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            return context;
        }

        /**
         * Answers a permission request as a person who allows it, under the request's own code: like
         * requests that are pending together are told apart only by it.
         */
        private void grant(Activity activity, ShadowActivity.IntentForResult request) {
            // Every requested permission is granted in the application and reported as granted:
            // the results array is all zeros, which is PERMISSION_GRANTED.
            String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
            int[] results = new int[names.length];
            Intent answer = new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
            // Requests for the same permissions share one entry in Robolectric's record of who asked:
            // each is answered with its own request code, as Android answers them.
            Object asker = ReflectionHelpers.callInstanceMethod(Shadow.extract(ShadowInstrumentation.getInstrumentation()),
                    "getTargetAndRequestCodeForIntent", ReflectionHelpers.ClassParameter.from(Intent.class, request.intent));
            // Dispatches to the target that Robolectric recorded for this intent, under the
            // request's own code.
            shadowOf(activity).internalCallDispatchActivityResult(ReflectionHelpers.<String>getField(asker, "target"),
                    request.requestCode, Activity.RESULT_OK, answer);
            System.out.println("(permissions allowed: " + String.join(", ", names) + ")");
        }

        /**
         * Answers a camera request as a person who takes a photo: a plain picture in the file asked for.
         */
        private void photograph(Activity activity, Intent request) throws Exception {
            // The request must carry EXTRA_OUTPUT, because the picture is written there.
            Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // A 640×480 single-colour picture, saved as JPEG at quality 90.
            Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.rgb(70, 130, 180));
            try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // The result intent is empty, because the picture is already at the requested output.
            shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent());
            System.out.println("(photo taken: " + output.getPath() + ")");
        }

        /**
         * The list notifications numbers from 1 and that notification indexes into.
         */
        private List<Notification> notifications() {
            NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            return shadowOf(manager).getAllNotifications();
        }

        /**
         * The window commands act on: a dialog shown by the top activity, else its popup, else the
         * activity's own window.
         */
        private View root() {
            Dialog dialog = topDialog();
            PopupWindow popup = topPopup();
            return dialog != null ? dialog.getWindow().getDecorView()
                    : popup != null ? popup.getContentView().getRootView() : top().getWindow().getDecorView();
        }

        /**
         * The view with this id name, or else the visible text's clickable view; "key#n" takes the
         * n-th of several (a list's rows).
         */
        private View find(String key) {
            // "Save#2" finds the second view with the text Save. A tail that is not a number
            // leaves the key whole, and hash > 0 keeps a leading # as part of the key.
            int nth = 1;
            int hash = key.lastIndexOf('#');
            if (hash > 0 && key.substring(hash + 1).matches("\\d+")) {
                nth = Integer.parseInt(key.substring(hash + 1));
                key = key.substring(0, hash);
            }
            // getIdentifier returns 0 for an unknown name, which then tries the platform's ids.
            int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(key, "id",
                    RuntimeEnvironment.getApplication().getPackageName());
            if (id == 0) {
                // the platform's own views (a picker dialog's button1), as show names them
                id = RuntimeEnvironment.getApplication().getResources().getIdentifier(key, "id", "android");
            }
            List<View> found = new ArrayList<>();
            // Id matches are gathered first; texts are tried only when no view has the id. An id
            // of 0 matches nothing in collect.
            collect(root(), id, null, found);
            if (found.isEmpty()) {
                collect(root(), 0, key, found);
            }
            // Too few matches gives an error naming the key and, after the first, the index asked
            // for.
            if (found.size() < nth) {
                throw new IllegalArgumentException("no view " + key + (nth > 1 ? " #" + nth : ""));
            }
            return found.get(nth - 1);
        }

        private void collect(View view, int id, String text, List<View> found) {
            // Id matches include hidden views, because the visibility check below applies only
            // when searching by text; a text search skips whole hidden subtrees.
            if (id != 0 && view.getId() == id) {
                found.add(view);
            }
            if (text != null) {
                if (view.getVisibility() != View.VISIBLE) {
                    return;
                }
                // Whole-text, exact match; what is collected is the clickable view around the
                // text.
                if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
                    found.add(clickable(view));
                }
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    collect(group.getChildAt(i), id, text, found);
                }
            }
        }

        /**
         * The view that a tap on the given one reaches: itself, or the first clickable view inside it
         * (else, through clickable(), the clickable view around it).
         */
        private static View tapped(View view) {
            // A view that takes taps itself, or any non-group, is its own target.
            if (view.isClickable() || view.hasOnClickListeners() || !(view instanceof ViewGroup)) {
                return view;
            }
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Visible children are tried in order; the first that is, or holds, a clickable
                // view wins, else the group itself.
                if (group.getChildAt(i).getVisibility() == View.VISIBLE) {
                    View inner = tapped(group.getChildAt(i));
                    if (inner.isClickable() || inner.hasOnClickListeners()) {
                        return inner;
                    }
                }
            }
            return view;
        }

        private static View clickable(View view) {
            // Walks up the parents to the first view that takes taps or is a row of an
            // AdapterView; if there is none, returns the view itself.
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.isClickable() || v.hasOnClickListeners() || v.getParent() instanceof AdapterView) {
                    return v;
                }
            }
            return view;
        }

        /**
         * The view that takes a tap on the named one, when a finger can reach it: the named view is
         * shown on the screen, and the one that takes the tap is enabled.
         */
        private static View reachable(View named, View view, String key) {
            // isShown needs the view and all its parents visible; the named view must be shown,
            // and the view taking the tap must be enabled.
            if (!named.isShown()) {
                throw new IllegalStateException(key + " is not shown: a finger can't reach it");
            }
            if (!view.isEnabled()) {
                throw new IllegalStateException(key + " is disabled: it takes no tap");
            }
            return view;
        }

        /**
         * A tap or long press on a row of a list, as the list hands it to its item listeners.
         */
        private static boolean listItem(View view, boolean longPress) {
            if (!(view.getParent() instanceof AdapterView)) {
                return false;
            }
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            // The row's adapter position, and the adapter's id for it, as a real tap on the row
            // would pass them.
            int position = list.getPositionForView(view);
            long id = list.getItemIdAtPosition(position);
            // A long press counts as handled only when a listener exists and returns true.
            if (longPress) {
                return list.getOnItemLongClickListener() != null
                        && list.getOnItemLongClickListener().onItemLongClick(list, view, position, id);
            }
            // performItemClick returns false when the list has no item click listener, which sends
            // the caller on to performClick.
            return list.performItemClick(view, position, id);
        }

        private void show() {
            // Names the screen and marks when a dialog or popup window is the root being dumped.
            System.out.println("screen: " + top().getClass().getName()
                    + (root() != top().getWindow().getDecorView() ? " (dialog on top)" : ""));
            dump(root(), 1);
            List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
            // Only toasts shown since the last show. A toast without text has its own view dumped
            // instead.
            for (Toast toast : toasts.subList(mToasts, toasts.size())) {
                // The toast's text is kept on its shadow, read by reflection.
                String text = ReflectionHelpers.getField(Shadow.extract(toast), "text");
                System.out.println("toast: " + (text != null ? text : ""));
                if (text == null && toast.getView() != null) {
                    dump(toast.getView(), 1);
                }
            }
            mToasts = toasts.size();
            WebView web = webView(root());
            if (web != null) {
                System.out.println("  page " + shadowOf(web).getLastLoadedUrl()
                        + (shadowOf(web).getLastEvaluatedJavascript() != null ? ", last script " + shadowOf(web).getLastEvaluatedJavascript() : ""));
                try {
                    String html = html(web);
                    // Rough page text: drops the head, scripts and tags, then collapses
                    // whitespace; "<p>Hi <b>you</b></p>" gives "Hi you".
                    String text = html.replaceAll("(?s)<head>.*</head>|<script.*?</script>|<[^>]*>", " ").replaceAll("\\s+", " ").trim();
                    if (!text.isEmpty()) {
                        System.out.println("  text \"" + text + "\"");
                    }
                    for (Map.Entry<String, String> link : links(html).entrySet()) {
                        System.out.println("  link \"" + link.getKey() + "\" " + link.getValue());
                    }
                } catch (Exception e) {
                    System.out.println("  (page not read: " + e + ")");
                }
            }
        }

        /**
         * Depth first, the first visible WebView. Hidden subtrees are skipped, so a web view under
         * a hidden tab is not found.
         */
        private WebView webView(View view) {
            if (view.getVisibility() != View.VISIBLE) {
                return null;
            }
            if (view instanceof WebView) {
                return (WebView) view;
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
            return null;
        }

        /**
         * The links of the page a web view shows, by their text: Robolectric draws no page, so the
         * page is read from its server as a person reads it.
         */
        private Map<String, String> links(String html) {
            Map<String, String> links = new LinkedHashMap<>();
            // Matches only anchors written exactly as <a href="…">text</a>, with no other
            // attributes or nested tags. A later link with the same text replaces the earlier URL
            // but keeps its place in the map.
            Matcher m = Pattern.compile("<a href=\"([^\"]*)\">([^<]*)</a>").matcher(html);
            while (m.find()) {
                links.put(m.group(2), m.group(1).replace("&amp;", "&"));
            }
            return links;
        }

        /**
         * The page a web view shows, read from its server; empty for a page not on the stand-ins.
         */
        private String html(WebView web) throws Exception {
            String url = shadowOf(web).getLastLoadedUrl();
            if (url == null || !url.startsWith("http://localhost")) {
                return "";
            }
            // the web engine sends the cookies that the app gave it
            URLConnection connection = new URL(url).openConnection();
            // The cookies the app set through the SDK's CookieManager for this URL go with the
            // request.
            String cookie = com.tencent.smtt.sdk.CookieManager.getInstance().getCookie(url);
            if (cookie != null) {
                connection.setRequestProperty("Cookie", cookie);
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), "UTF-8");
            }
        }

        private void dump(View view, int depth) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            // getId() > 0 also skips negative generated ids; idName gives null for ids without a
            // resource name.
            String name = view.getId() != View.NO_ID && view.getId() > 0
                    ? idName(view.getId()) : null;
            CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
            // Only views with a name or text are printed, but the children of unprinted views are
            // still walked, one level deeper.
            if (name != null || (text != null && text.length() > 0)) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < depth; i++) {
                    sb.append("  ");
                }
                sb.append(name != null ? name : "-").append(' ').append(view.getClass().getSimpleName());
                if (text != null && text.length() > 0) {
                    sb.append(" \"").append(text.toString().replace('\n', ' ')).append('"');
                }
                // Checked state shows for checkboxes, radio buttons and other Checkable views.
                if (view instanceof Checkable && ((Checkable) view).isChecked()) {
                    sb.append(" (checked)");
                }
                System.out.println(sb);
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    dump(group.getChildAt(i), depth + 1);
                }
            }
        }

        private static String idName(int id) {
            try {
                // getResourceEntryName throws for ids that are not in the resources; that becomes
                // null.
                return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Draws the top activity and, dimmed over it, its dialog in the dialog window's size.
         */
        private void png(String file) throws Exception {
            // 1080×1920 is the sandbox's 360×640dp screen at xxhdpi, three pixels per dp.
            int width = 1080;
            int height = 1920;
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            View screen = top().getWindow().getDecorView();
            // The activity window is measured and laid out again at the full bitmap size before
            // drawing.
            screen.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, width, height);
            screen.draw(canvas);
            View dialog = root();
            if (dialog != screen) {
                // The dialog window's layout size decides the measure specs; the screen is then
                // dimmed with black at alpha 0x99, about 60%, and the dialog is centred on it.
                WindowManager.LayoutParams params = topDialog().getWindow().getAttributes();
                dialog.measure(spec(params.width, width), spec(params.height, height));
                dialog.layout(0, 0, dialog.getMeasuredWidth(), dialog.getMeasuredHeight());
                canvas.drawColor(0x99000000);
                canvas.translate((width - dialog.getMeasuredWidth()) / 2f, (height - dialog.getMeasuredHeight()) / 2f);
                dialog.draw(canvas);
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("wrote " + file);
        }

        /**
         * A positive size is exact; MATCH_PARENT takes the whole screen exactly; any other value
         * takes at most the screen. With a screen of 1080, -1 gives exactly 1080 and -2 gives at
         * most 1080.
         */
        private static int spec(int size, int screen) {
            return size > 0 ? View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(screen, size == ViewGroup.LayoutParams.MATCH_PARENT
                    ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST);
        }
    }
}
