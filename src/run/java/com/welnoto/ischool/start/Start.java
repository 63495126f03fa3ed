package com.welnoto.ischool.start;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.ContentProvider;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the stand-in servers on loopback, points the app at them, starts App and the
 * launcher activity in a Robolectric sandbox, and takes commands on standard input (see HELP).
 * The app's storage is kept between starts in target/start-data; delete it for a new install.
 */
public class Start {
    static final String HELP = "commands: show | type <id> <text> | click <id or text> | back | wait <ms> | png <file>"
            + " | link <url> (a tap on a link of the web page) | pick <file> (the file chosen in an outside app) | quit";

    public static void main(String[] args) {
        JUnitCore.runClasses(Session.class);
        System.exit(0);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(application = StartApp.class)
    public static class Session {
        private final Deque<ActivityController<? extends Activity>> mStack = new ArrayDeque<>();
        private final Map<WebView, String> mLoaded = new WeakHashMap<>();
        private final Set<Activity> mForResult = new HashSet<>();
        private Activity mOutsideFor;
        private ShadowActivity.IntentForResult mOutside;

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
                        View view = tapped(find(line.trim().substring("click".length()).trim()));
                        if (!clickItem(view) && !view.performClick()) {
                            view.callOnClick();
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
                    } else if (cmd[0].equals("png")) {
                        png(cmd[1]);
                    } else if (cmd[0].equals("link")) {
                        follow(line.trim().substring("link".length()).trim());
                    } else if (cmd[0].equals("pick")) {
                        pick(new File(cmd[1]));
                    } else {
                        System.out.println(HELP);
                    }
                    int toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size();
                    settle();
                    List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
                    for (Toast toast : shown.subList(Math.min(toasts, shown.size()), shown.size())) {
                        TextView text = find(toast.getView(), TextView.class);
                        System.out.println("toast: " + (text != null ? text.getText() : ReflectionHelpers.getField(shadowOf(toast), "text")));
                    }
                    System.out.println("ok: " + top().getClass().getSimpleName());
                } catch (Throwable e) {
                    e.printStackTrace();
                    System.out.println("error: " + e);
                }
            }
            ((StartApp) RuntimeEnvironment.getApplication()).save();
            api.stop();
        }

        /**
         * Creates the content providers that the manifest declares, as Android does when the app starts.
         */
        @SuppressWarnings("unchecked")
        private void createProviders() throws Exception {
            Context app = RuntimeEnvironment.getApplication();
            ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers;
            for (ProviderInfo provider : providers) {
                Robolectric.buildContentProvider((Class<? extends ContentProvider>) Class.forName(provider.name)).create(provider);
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
            } while (System.currentTimeMillis() < end);
        }

        private void settle() throws Exception {
            pass(300);
            loadPages(root());
            pass(300);
        }

        /**
         * Does the web engine's part for each page that a web view was sent to: it loads.
         */
        private void loadPages(View view) {
            if (view instanceof WebView) {
                WebView web = (WebView) view;
                String url = shadowOf(web).getLastLoadedUrl();
                if (url != null && !url.equals(mLoaded.get(web))) {
                    mLoaded.put(web, url);
                    shadowOf(web).performSuccessfulPageLoadClientCallbacks();
                    if (shadowOf(web).getWebChromeClient() != null) {
                        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
                    }
                }
            } else if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    loadPages(group.getChildAt(i));
                }
            }
        }

        /**
         * A tap on a link of the page on screen: the page's client may take it over, or the page goes there.
         */
        private void follow(String url) {
            WebView web = find(root(), WebView.class);
            WebViewClient client = shadowOf(web).getWebViewClient();
            if (client == null || !client.shouldOverrideUrlLoading(web, url)) {
                web.loadUrl(url);
            }
        }

        /**
         * Answers the last request to an outside app with the chosen file: a gallery or file chooser
         * returns it; a camera writes it where it was asked to.
         */
        private void pick(File file) throws Exception {
            if (mOutside == null) {
                throw new IllegalStateException("no outside app is waiting for a choice");
            }
            Uri output = mOutside.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            if (output != null) {
                try (java.io.OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output)) {
                    out.write(java.nio.file.Files.readAllBytes(file.toPath()));
                }
            }
            Intent data = new Intent().setData(Uri.fromFile(file.getAbsoluteFile()));
            shadowOf(mOutsideFor).receiveResult(mOutside.intent, Activity.RESULT_OK, data);
            mOutside = null;
        }

        private static <T extends View> T find(View view, Class<T> cls) {
            if (cls.isInstance(view)) {
                return cls.cast(view);
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    T found = find(group.getChildAt(i), cls);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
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
                    if (next != null) {
                        mForResult.add(top());
                    }
                    continue;
                }
                if (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.getAction())) {
                    grant(top, next);
                    continue;
                }
                if (started != null) {
                    System.out.println("(outside the app: " + started + ")");
                    if (next != null) {
                        mOutsideFor = top;
                        mOutside = next;
                    }
                }
                if (top.isFinishing() && mStack.size() > 1) {
                    ActivityController<? extends Activity> done = mStack.pop();
                    Activity below = top();
                    if (mForResult.remove(top)) {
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
        private void grant(Activity activity, ShadowActivity.IntentForResult request) {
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
            shadowOf(activity).internalCallDispatchActivityResult(ReflectionHelpers.<String>getField(asker, "target"),
                    request.requestCode, Activity.RESULT_OK, answer);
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

        /**
         * A tap on a row of a list: the list reports the item click.
         */
        private static boolean clickItem(View view) {
            if (!(view.getParent() instanceof AdapterView)) {
                return false;
            }
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            return list.performItemClick(view, position, list.getItemIdAtPosition(position));
        }

        /**
         * The view that a tap on the given one reaches: itself, or the first clickable view inside it.
         */
        private static View tapped(View view) {
            if (view.isClickable() || view.hasOnClickListeners() || !(view instanceof ViewGroup)) {
                return view;
            }
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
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
            if (name != null || (text != null && text.length() > 0) || view instanceof WebView) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < depth; i++) {
                    sb.append("  ");
                }
                sb.append(name != null ? name : "-").append(' ').append(view.getClass().getSimpleName());
                if (text != null && text.length() > 0) {
                    sb.append(" \"").append(text.toString().replace('\n', ' ')).append('"');
                }
                if (view instanceof WebView) {
                    sb.append(" page: ").append(shadowOf((WebView) view).getLastLoadedUrl());
                    String js = shadowOf((WebView) view).getLastEvaluatedJavascript();
                    if (js != null) {
                        sb.append(" last script: ").append(js);
                    }
                }
                System.out.println(sb);
                if (view instanceof WebView) {
                    links(shadowOf((WebView) view).getLastLoadedUrl(), sb.toString().replaceAll("\\S.*", "  "));
                }
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    dump(group.getChildAt(i), depth + 1);
                }
            }
        }

        /**
         * What a person sees of a page of the stand-in server: its links, which `link` follows.
         */
        private static void links(String url, String indent) {
            if (url == null || !url.startsWith("http://127.0.0.1")) {
                return;
            }
            try (java.io.InputStream in = new java.net.URL(url).openStream()) {
                String html = new String(in.readAllBytes(), "UTF-8");
                Matcher m = Pattern.compile("<a href=\"([^\"]*)\"[^>]*>(.*?)</a>").matcher(html);
                while (m.find()) {
                    System.out.println(indent + "link \"" + m.group(2) + "\" " + m.group(1).replace("&amp;", "&"));
                }
            } catch (Exception e) {
                System.out.println(indent + "(page not loaded: " + e + ")");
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
