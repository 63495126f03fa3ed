package com.welnoto.ischool.start;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welnoto.ischool.mvp.module.login.NewLoginActivity;
import com.welnoto.ischool.standin.ApiServer;
import com.welnoto.ischool.util.DeployHelper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the stand-in servers on loopback, points the app at them, starts App and the
 * launcher activity in a Robolectric sandbox, and takes commands on standard input (see HELP).
 * The app's storage is kept between starts in target/start-data; delete it for a new install.
 */
public class Start {
    static final String HELP = "commands: show | type <id> <text> | click <id or text> | back | wait <ms> | answer <image file> | png <file> | quit";

    public static void main(String[] args) {
        for (Failure failure : JUnitCore.runClasses(Session.class).getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(0);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(application = StartApp.class)
    public static class Session {
        private final Deque<ActivityController<? extends Activity>> mStack = new ArrayDeque<>();

        @Test
        public void run() throws Exception {
            ApiServer api = new ApiServer();
            api.start();
            System.out.println("API stand-in " + api.getBaseUrl());
            DeployHelper.setAPI(api.getBaseUrl());
            DeployHelper.setATT(api.getBaseUrl());
            DeployHelper.setAPP(api.getBaseUrl());
            DeployHelper.setDomain("127.0.0.1");
            createProviders();
            // Storage with room to spare, as on a phone.
            ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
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
                        View view = find(line.trim().substring("click".length()).trim());
                        if (!view.performClick() && !itemClick(view)) {
                            view.callOnClick();
                        }
                    } else if (cmd[0].equals("back")) {
                        Dialog dialog = topDialog();
                        if (dialog != null) {
                            dialog.onBackPressed();
                        } else {
                            // The back key, as the device sends it: the activity's key handling sees it first.
                            top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                            top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                        }
                    } else if (cmd[0].equals("wait")) {
                        pass(Long.parseLong(cmd[1]));
                    } else if (cmd[0].equals("answer")) {
                        answer(cmd[1]);
                    } else if (cmd[0].equals("png")) {
                        png(cmd[1]);
                    } else {
                        System.out.println(HELP);
                    }
                    settle();
                    toasts();
                    System.out.println("ok: " + top().getClass().getSimpleName());
                } catch (Throwable e) {
                    System.out.println("error: " + e);
                }
            }
            ((StartApp) RuntimeEnvironment.getApplication()).save();
            api.stop();
        }

        /**
         * A tap on a list row: the list's item listener gets it.
         */
        private static boolean itemClick(View view) {
            for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
                if (v.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) v.getParent();
                    int position = list.getPositionForView(v);
                    return list.performItemClick(v, position, list.getItemIdAtPosition(position));
                }
            }
            return false;
        }

        private int mShownToasts;

        /**
         * Prints the toasts shown since the last command.
         */
        private void toasts() {
            List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
            for (; mShownToasts < shown.size(); mShownToasts++) {
                View view = shown.get(mShownToasts).getView();
                System.out.println("toast: " + (view != null ? texts(view) : ""));
            }
        }

        private static String texts(View view) {
            if (view instanceof TextView) {
                return ((TextView) view).getText().toString();
            }
            StringBuilder sb = new StringBuilder();
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    sb.append(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
            return sb.toString();
        }

        /**
         * Creates the content providers of the manifest, as Android does when it starts the app.
         */
        @SuppressWarnings("unchecked")
        private void createProviders() throws Exception {
            Context app = RuntimeEnvironment.getApplication();
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
            for (ProviderInfo provider : info.providers) {
                Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
            }
        }

        private Activity top() {
            return mStack.peek().get();
        }

        private void launch(Intent intent) throws ClassNotFoundException {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            if (!mStack.isEmpty()) {
                mStack.peek().pause().stop();
            }
            mStack.push(controller);
            controller.setup();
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
                frame();
            } while (System.currentTimeMillis() < end);
        }

        private Bitmap mFrame;

        /**
         * Draws the screen as the device does each frame: what moves while it is drawn (a drawer
         * sliding open) moves on.
         */
        private void frame() {
            View root = root();
            if (root.getWidth() == 0 || root.getHeight() == 0) {
                return;
            }
            if (mFrame == null || mFrame.getWidth() != root.getWidth() || mFrame.getHeight() != root.getHeight()) {
                mFrame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            }
            root.draw(new Canvas(mFrame));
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
                if (started != null) {
                    mAsker = top;
                    mAsked = started;
                    System.out.println("(outside the app: " + started + ")");
                }
                if (top.isFinishing() && mStack.size() > 1) {
                    ActivityController<? extends Activity> done = mStack.pop();
                    Activity below = top();
                    if (shadow.getResultIntent() != null || shadow.getResultCode() != Activity.RESULT_CANCELED) {
                        shadowOf(below).receiveResult(top.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
                    }
                    done.pause().stop().destroy();
                    mStack.peek().restart().resume();
                    continue;
                }
                break;
            }
        }

        private Activity mAsker;
        private Intent mAsked;

        /**
         * Answers the last request that went outside the app (camera, album, crop) with an image
         * file: written where the request asked for it, or else handed back as the picked item.
         */
        private void answer(String file) throws Exception {
            Uri output = mAsked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            Intent data = new Intent();
            if (output != null) {
                try (OutputStream out = mAsker.getContentResolver().openOutputStream(output)) {
                    Files.copy(Paths.get(file), out);
                }
            } else {
                data.setData(Uri.fromFile(new File(file)));
            }
            shadowOf(mAsker).receiveResult(mAsked, Activity.RESULT_OK, data);
        }

        /**
         * The dialog that the top activity shows, if any.
         */
        private Dialog topDialog() {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog == null || !dialog.isShowing() || dialog.getWindow() == null) {
                return null;
            }
            Context context = dialog.getContext();
            while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            return context == top() ? dialog : null;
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

        private View root() {
            Dialog dialog = topDialog();
            return dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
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
