package com.welnoto.ischool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;

import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.config.UserConfig;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.standin.ApiServer;
import com.welnoto.ischool.util.DeployHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

/**
 * Runs the stand-in servers and points the app's AppService at them, as the start does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
    public static final String WANG = "13800000001";
    public static final String WANG_PASSWORD = "Wang2024abc";
    public static final String LI = "13800000002";
    public static final String LI_PASSWORD = "Li2024abc";
    public static final String ZHOU = "13800000003";
    public static final String ZHOU_PASSWORD = "Zhou2024abc";

    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        // Each test is a new install, but library statics outlive a test: ButterKnife's gate that
        // takes one click per frame (reopened by a main-looper task that a test may not have
        // run), and FileProvider's folders, which are the last test's app folders.
        Field clicks = DebouncingOnClickListener.class.getDeclaredField("enabled");
        clicks.setAccessible(true);
        clicks.setBoolean(null, true);
        Field folders = FileProvider.class.getDeclaredField("sCache");
        folders.setAccessible(true);
        ((Map<?, ?>) folders.get(null)).clear();
        server = new ApiServer();
        server.start();
        DeployHelper.setAPI(server.getBaseUrl());
        DeployHelper.setATT(server.getBaseUrl());
        AppService.resetInstance();
        // The app's own singletons too: the last test's logged-in user, its saved login (which
        // the login screen would log in with), its database and settings.
        ReflectionHelpers.setStaticField(AppConfig.class, "mInstance", null);
        UserConfig.resetInstance();
        RuntimeConfig.resetInstance();
        UserDbService.resetInstance();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static void login(String mobile, String password) {
        Reply<ApiResult> login = new Reply<>();
        AppService.getInstance().loginAsync(mobile, password, false, login);
        assertEquals(0, login.get().resultCode);
    }

    /**
     * Scrolls the list to its end and pulls the given view (the list, or the layout around it) up,
     * as a person loads more.
     */
    protected static void pullUpAtTheEnd(RecyclerView list, View pulled) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int[] move : new int[][] {{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 300},
                {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}}) {
            pulled.dispatchTouchEvent(MotionEvent.obtain(0, 0, move[0], 100, move[1], 0));
        }
    }

    /**
     * The text view under the given one that shows the text, or null.
     */
    protected static TextView withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Lets the main looper run until a toast has shown the text; another toast (LeakCanary's, or
     * a late reply's) may have come after it.
     */
    public static void awaitToast(final String text) {
        idleUntil("the message " + text, new Condition() {
            @Override
            public boolean holds() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    /**
     * Lets the main looper run, then on until the condition holds, or fails after 10 s.
     */
    public static void idleUntil(String what, Condition condition) {
        long end = System.currentTimeMillis() + 10000;
        // Runs what the app posted (a reply may reach the stand-in before the app has handled it).
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.holds()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public interface Condition {
        boolean holds();
    }

    /**
     * An AppService reply, which arrives on the main looper.
     */
    public static class Reply<T> implements IAsyncCallback<T> {
        private T mResult;
        public ErrorInfo error;
        private boolean mDone;

        @Override
        public void onComplete(T result) {
            mResult = result;
            mDone = true;
        }

        @Override
        public void onError(ErrorInfo errorInfo) {
            error = errorInfo;
            mDone = true;
        }

        /**
         * The result; fails if the call failed.
         */
        public T get() {
            idleUntil("a reply", new Condition() {
                @Override
                public boolean holds() {
                    return mDone;
                }
            });
            if (error != null) {
                throw new AssertionError("request failed", error.error);
            }
            return mResult;
        }
    }
}
