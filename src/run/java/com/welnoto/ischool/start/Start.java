package com.welnoto.ischool.start;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.welnoto.ischool.im.core.IMConfig;
import com.welnoto.ischool.im.model.ChatMessage;
import com.welnoto.ischool.im.model.GroupChatMessage;
import com.welnoto.ischool.im.model.PrivateChatMessage;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the stand-in servers on loopback, points the app at them, starts App and the
 * launcher activity in a Robolectric sandbox, and takes commands on standard input (see HELP).
 * The app's storage is kept between starts in target/start-data; delete it for a new install.
 */
public class Start {
    static final String HELP = "commands: show | type <id> <text> | click <id or text>[#n] | long <id or text>[#n] | back | wait <ms> | png <file>"
            + " | im <from uid> <to uid or chat group id> <text> (another user's message)"
            + " | home (the app goes to the background) | reopen | notifications | notification <n> (taps it) | quit";

    public static void main(String[] args) {
        JUnitCore.runClasses(Session.class);
        System.exit(0);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(application = StartApp.class)
    public static class Session {
        private final Deque<ActivityController<? extends Activity>> mStack = new ArrayDeque<>();
        /** The running services, one of each class, as Android keeps them. */
        private final Map<String, ServiceController<? extends Service>> mServices = new HashMap<>();
        private boolean mForeground = true;

        @Test
        public void run() throws Exception {
            ApiServer api = new ApiServer();
            api.start();
            System.out.println("API stand-in " + api.getBaseUrl());
            DeployHelper.setAPI(api.getBaseUrl());
            DeployHelper.setATT(api.getBaseUrl());
            DeployHelper.setAPP(api.getBaseUrl());
            DeployHelper.setDomain("127.0.0.1");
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
                        if (!view.performClick() && !listItem(view, false)) {
                            view.callOnClick();
                        }
                    } else if (cmd[0].equals("long")) {
                        View view = find(line.trim().substring("long".length()).trim());
                        if (!listItem(view, true)) {
                            view.performLongClick();
                        }
                    } else if (cmd[0].equals("back")) {
                        Dialog dialog = topDialog();
                        if (dialog != null) {
                            dialog.onBackPressed();
                        } else {
                            top().onBackPressed();
                        }
                    } else if (cmd[0].equals("wait")) {
                        pass(Long.parseLong(cmd[1]));
                    } else if (cmd[0].equals("im")) {
                        String[] im = line.trim().split("\\s+", 4);
                        ChatMessage message = api.im.isGroup(im[2]) ? new GroupChatMessage() : new PrivateChatMessage();
                        message.to = im[2];
                        message.sid = IMConfig.getMessageSId();
                        message.setContent(im[3], ChatMessage.CONTENT_TYPE_TEXT, false);
                        System.out.println(api.im.send(im[1], message) ? "(sent)" : "(not a member)");
                    } else if (cmd[0].equals("home")) {
                        mStack.peek().pause().stop();
                        foreground(false);
                    } else if (cmd[0].equals("reopen")) {
                        foreground(true);
                        mStack.peek().restart().resume();
                    } else if (cmd[0].equals("notifications")) {
                        List<Notification> list = notifications();
                        for (int i = 0; i < list.size(); i++) {
                            Bundle extras = list.get(i).extras;
                            System.out.println((i + 1) + ": " + extras.getCharSequence(Notification.EXTRA_TITLE)
                                    + " | " + extras.getCharSequence(Notification.EXTRA_TEXT));
                        }
                    } else if (cmd[0].equals("notification")) {
                        notifications().get(Integer.parseInt(cmd[1]) - 1).contentIntent.send();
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
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            if (!mStack.isEmpty() && mForeground) {
                mStack.peek().pause().stop();
            }
            foreground(true);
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
                ServiceController<? extends Service> running = mServices.get(service.getComponent().getClassName());
                if (running == null) {
                    @SuppressWarnings("unchecked")
                    Class<? extends Service> cls = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
                    running = Robolectric.buildService(cls, service).create();
                    mServices.put(service.getComponent().getClassName(), running);
                }
                running.withIntent(service).startCommand(0, 1);
            }
            while ((service = app.getNextStoppedService()) != null) {
                ServiceController<? extends Service> running = mServices.remove(service.getComponent().getClassName());
                if (running != null) {
                    running.destroy();
                }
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

        /**
         * Whether the app's process is in the foreground, as ActivityManager tells it.
         */
        private void foreground(boolean foreground) {
            mForeground = foreground;
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
            process.processName = RuntimeEnvironment.getApplication().getPackageName();
            process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
            ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            shadowOf(manager).setProcesses(Collections.singletonList(process));
        }

        private List<Notification> notifications() {
            NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            return shadowOf(manager).getAllNotifications();
        }

        private View root() {
            Dialog dialog = topDialog();
            return dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
        }

        /**
         * The view with this id name, or else the visible text's clickable view; "key#n" takes the
         * n-th of several (a list's rows).
         */
        private View find(String key) {
            int nth = 1;
            int hash = key.lastIndexOf('#');
            if (hash > 0 && key.substring(hash + 1).matches("\\d+")) {
                nth = Integer.parseInt(key.substring(hash + 1));
                key = key.substring(0, hash);
            }
            int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(key, "id",
                    RuntimeEnvironment.getApplication().getPackageName());
            List<View> found = new ArrayList<>();
            collect(root(), id, null, found);
            if (found.isEmpty()) {
                collect(root(), 0, key, found);
            }
            if (found.size() < nth) {
                throw new IllegalArgumentException("no view " + key + (nth > 1 ? " #" + nth : ""));
            }
            return found.get(nth - 1);
        }

        private void collect(View view, int id, String text, List<View> found) {
            if (id != 0 && view.getId() == id) {
                found.add(view);
            }
            if (text != null) {
                if (view.getVisibility() != View.VISIBLE) {
                    return;
                }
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

        private static View clickable(View view) {
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.isClickable() || v.hasOnClickListeners() || v.getParent() instanceof AdapterView) {
                    return v;
                }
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
            int position = list.getPositionForView(view);
            long id = list.getItemIdAtPosition(position);
            if (longPress) {
                return list.getOnItemLongClickListener() != null
                        && list.getOnItemLongClickListener().onItemLongClick(list, view, position, id);
            }
            return list.performItemClick(view, position, id);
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
