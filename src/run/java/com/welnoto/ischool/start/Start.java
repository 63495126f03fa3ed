package com.welnoto.ischool.start;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.os.Process;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnoto.ischool.mvp.module.login.NewLoginActivity;
import com.welnoto.ischool.standin.ApiServer;
import com.welnoto.ischool.util.DeployHelper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the stand-in servers on loopback, points the app at them, starts App and the
 * launcher activity in a Robolectric sandbox, and takes commands on standard input (see HELP).
 * The app's storage is kept between starts in target/start-data; delete it for a new install.
 */
public class Start {
    static final String HELP = "commands: show | type <id> <text> | click <id or text> | key <id> <ENTER, BACK.. or keyboard action SEND, DONE, GO, SEARCH> | hold <id> <ms> | back | wait <ms> | png <file> | quit";

    /**
     * Answers, as ActivityManager does, that the app runs in front with the given activity on top.
     */
    public static void reportRunning(ComponentName top) {
        ShadowActivityManager am = shadowOf((ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE));
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                RuntimeEnvironment.getApplication().getPackageName(), Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        am.setProcesses(Collections.singletonList(process));
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = top;
        am.setTasks(Collections.singletonList(task));
    }

    public static void main(String[] args) {
        JUnitCore.runClasses(Session.class);
        System.exit(0);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(application = StartApp.class)
    public static class Session {
        private final Deque<ActivityController<? extends Activity>> mStack = new ArrayDeque<>();
        private int mToasts;

        @Test
        public void run() throws Exception {
            ApiServer api = new ApiServer();
            api.start();
            System.out.println("API stand-in " + api.getBaseUrl());
            DeployHelper.setAPI(api.getBaseUrl());
            DeployHelper.setATT(api.getBaseUrl());
            DeployHelper.setAPP(api.getBaseUrl());
            DeployHelper.setDomain("127.0.0.1");
            // The stand-in serves no sound: Robolectric's player plays the recorded class's for its length.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(api.getBaseUrl() + "/media/replay-1002.mp3"),
                    new ShadowMediaPlayer.MediaInfo(180000, 500));
            launch(new Intent(RuntimeEnvironment.getApplication(), NewLoginActivity.class));
            System.out.println(HELP);
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
            String line;
            while ((line = in.readLine()) != null) {
                String[] cmd = line.trim().split("\\s+", 3);
                try {
                    if (cmd[0].equals("quit")) {
                        break;
                    } else if (cmd[0].equals("show")) {
                        show();
                    } else if (cmd[0].equals("type")) {
                        EditText edit = (EditText) find(cmd[1]);
                        edit.setText(cmd.length > 2 ? cmd[2] : "");
                    } else if (cmd[0].equals("click")) {
                        String key = line.trim().substring("click".length()).trim();
                        WebView web = webView(root());
                        String href = web == null ? null : links(web).get(key);
                        if (href != null) {
                            // a tap on a link: the page's client decides, else the page goes there
                            if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, href)) {
                                web.loadUrl(href);
                            }
                        } else {
                            View view = find(key);
                            if (!view.hasOnClickListeners() && view.getParent() instanceof AdapterView) {
                                AdapterView<?> list = (AdapterView<?>) view.getParent();
                                int position = list.getPositionForView(view);
                                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                            } else if (!view.performClick()) {
                                view.callOnClick();
                            }
                        }
                    } else if (cmd[0].equals("key")) {
                        View view = find(cmd[1]);
                        int action = Arrays.asList("", "", "GO", "SEARCH", "SEND", "NEXT", "DONE").indexOf(cmd[2]);
                        if (action > 0) {
                            ((TextView) view).onEditorAction(action);
                        } else {
                            int code = KeyEvent.keyCodeFromString("KEYCODE_" + cmd[2]);
                            view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                            view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                        }
                    } else if (cmd[0].equals("hold")) {
                        View view = find(cmd[1]);
                        long down = SystemClock.uptimeMillis();
                        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
                        pass(Long.parseLong(cmd[2]));
                        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
                    } else if (cmd[0].equals("back")) {
                        Dialog dialog = topDialog();
                        if (dialog != null) {
                            dialog.onBackPressed();
                        } else if (topPopup() != null) {
                            topPopup().dismiss();
                        } else {
                            top().onBackPressed();
                        }
                    } else if (cmd[0].equals("wait")) {
                        pass(Long.parseLong(cmd[1]));
                    } else if (cmd[0].equals("png")) {
                        png(cmd[1]);
                    } else {
                        System.out.println(HELP);
                    }
                    settle();
                    System.out.println("ok: " + top().getClass().getSimpleName());
                } catch (Throwable e) {
                    System.out.println("error: " + e);
                }
            }
            ((StartApp) RuntimeEnvironment.getApplication()).save();
            api.stop();
        }

        private Activity top() {
            return mStack.peek().get();
        }

        private void launch(Intent intent) throws ClassNotFoundException {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, delivered(intent));
            if (!mStack.isEmpty()) {
                mStack.peek().pause().stop();
            }
            mStack.push(controller);
            controller.setup().windowFocusChanged(true);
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
                parcel.setDataPosition(0);
                Intent copy = Intent.CREATOR.createFromParcel(parcel);
                copy.setExtrasClassLoader(Start.class.getClassLoader());
                return copy;
            } finally {
                parcel.recycle();
            }
        }

        /**
         * Lets the given time pass, on the main looper's clock and for the app's background work.
         */
        private void pass(long ms) throws Exception {
            long end = System.currentTimeMillis() + ms;
            do {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                followActivities();
            } while (System.currentTimeMillis() < end);
        }

        private void settle() throws Exception {
            pass(300);
        }

        /**
         * Does the host's part: starts the activities and services that the app started, and
         * finishes the ones that finished, handing results back.
         */
        private void followActivities() throws Exception {
            ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
            Intent service;
            while ((service = app.getNextStartedService()) != null) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
                Robolectric.buildService(cls, service).create().startCommand(0, 1);
            }
            for (int guard = 0; guard < 10; guard++) {
                Activity top = top();
                ShadowActivity shadow = shadowOf(top);
                // A start is recorded both by the activity and by the application.
                ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
                Intent started = app.getNextStartedActivity();
                if (next != null) {
                    started = next.intent;
                }
                if (started != null && started.getComponent() != null) {
                    launch(started);
                    continue;
                }
                if (started != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.getAction())) {
                    grant(top, started);
                    continue;
                }
                if (started != null && MediaStore.ACTION_IMAGE_CAPTURE.equals(started.getAction())) {
                    photograph(top, started);
                    continue;
                }
                if (started != null) {
                    System.out.println("(outside the app: " + started + ")");
                }
                if (top.isFinishing() && mStack.size() > 1) {
                    ActivityController<? extends Activity> done = mStack.pop();
                    Activity below = top();
                    if (shadow.getResultIntent() != null || shadow.getResultCode() != Activity.RESULT_CANCELED) {
                        shadowOf(below).receiveResult(top.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
                    }
                    done.pause().stop().destroy();
                    mStack.peek().restart().resume().windowFocusChanged(true);
                    reportRunning(top().getComponentName());
                    continue;
                }
                break;
            }
        }

        /**
         * The dialog that the top activity shows, if any.
         */
        private Dialog topDialog() {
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

        private static Context activityOf(Context context) {
            while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            return context;
        }

        /**
         * Answers a permission request as a person who allows it.
         */
        private void grant(Activity activity, Intent request) {
            String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
            int[] results = new int[names.length];
            Intent answer = new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
            shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);
            System.out.println("(permissions allowed: " + String.join(", ", names) + ")");
        }

        /**
         * Answers a camera request as a person who takes a photo: a plain picture in the file asked for.
         */
        private void photograph(Activity activity, Intent request) throws Exception {
            Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.rgb(70, 130, 180));
            try (FileOutputStream out = new FileOutputStream(output.getPath())) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent());
            System.out.println("(photo taken: " + output.getPath() + ")");
        }

        private View root() {
            Dialog dialog = topDialog();
            PopupWindow popup = topPopup();
            return dialog != null ? dialog.getWindow().getDecorView()
                    : popup != null ? popup.getContentView().getRootView() : top().getWindow().getDecorView();
        }

        private View find(String key) {
            View root = root();
            int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(key, "id",
                    RuntimeEnvironment.getApplication().getPackageName());
            View view = id != 0 ? root.findViewById(id) : null;
            if (view == null) {
                view = findByText(root, key);
            }
            if (view == null) {
                throw new IllegalArgumentException("no view " + key);
            }
            return view;
        }

        private View findByText(View view, String text) {
            if (view.getVisibility() != View.VISIBLE) {
                return null;
            }
            if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
                return clickable(view);
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    View found = findByText(group.getChildAt(i), text);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }

        private static View clickable(View view) {
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.isClickable() || v.hasOnClickListeners() || v.getParent() instanceof AdapterView) {
                    return v;
                }
            }
            return view;
        }

        private void show() {
            System.out.println("screen: " + top().getClass().getName()
                    + (root() != top().getWindow().getDecorView() ? " (dialog on top)" : ""));
            dump(root(), 1);
            if (ShadowToast.shownToastCount() > mToasts) {
                System.out.println("toast: " + (ShadowToast.getTextOfLatestToast() != null
                        ? ShadowToast.getTextOfLatestToast() : ""));
                if (ShadowToast.getTextOfLatestToast() == null && ShadowToast.getLatestToast().getView() != null) {
                    dump(ShadowToast.getLatestToast().getView(), 1);
                }
            }
            mToasts = ShadowToast.shownToastCount();
            WebView web = webView(root());
            if (web != null) {
                try {
                    for (Map.Entry<String, String> link : links(web).entrySet()) {
                        System.out.println("  link \"" + link.getKey() + "\" " + link.getValue());
                    }
                } catch (Exception e) {
                    System.out.println("  (page not read: " + e + ")");
                }
            }
        }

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
        private Map<String, String> links(WebView web) throws Exception {
            Map<String, String> links = new LinkedHashMap<>();
            String url = shadowOf(web).getLastLoadedUrl();
            if (url == null || !url.startsWith("http")) {
                return links;
            }
            try (InputStream in = new URL(url).openStream()) {
                Matcher m = Pattern.compile("<a href=\"([^\"]*)\">([^<]*)</a>").matcher(new String(in.readAllBytes(), "UTF-8"));
                while (m.find()) {
                    links.put(m.group(2), m.group(1).replace("&amp;", "&"));
                }
            }
            return links;
        }

        private void dump(View view, int depth) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            String name = view.getId() != View.NO_ID && view.getId() > 0
                    ? idName(view.getId()) : null;
            CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
            if (name != null || (text != null && text.length() > 0)) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < depth; i++) {
                    sb.append("  ");
                }
                sb.append(name != null ? name : "-").append(' ').append(view.getClass().getSimpleName());
                if (text != null && text.length() > 0) {
                    sb.append(" \"").append(text.toString().replace('\n', ' ')).append('"');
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
                return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
            } catch (Exception e) {
                return null;
            }
        }

        private void png(String file) throws Exception {
            View root = root();
            int width = 1080;
            int height = 1920;
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("wrote " + file);
        }
    }
}
