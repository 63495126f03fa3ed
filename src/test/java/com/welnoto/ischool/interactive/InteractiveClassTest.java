package com.welnoto.ischool.interactive;

import android.content.Intent;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.InteractiveClassActivity;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.interactive.model.Metadata;
import com.welnoto.ischool.interactive.model.message.ChatMessageEvent;
import com.welnoto.ischool.interactive.model.message.Handwriting64MessageEvent;
import com.welnoto.ischool.interactive.model.message.MessageEvent;
import com.welnoto.ischool.interactive.model.message.SeekMessageEvent;
import com.welnoto.ischool.interactive.model.message.SlideMessageEvent;
import com.welnoto.ischool.interactive.model.message.StartMessageEvent;
import com.welnoto.ischool.interactive.model.message.inner.HasPlayerEvent;
import com.welnoto.ischool.interactive.module.ReplayModule;
import com.welnoto.ischool.scheme.CommandArgument;
import com.welnoto.ischool.standin.ApiServer;
import com.welnoto.ischool.util.DeployHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An interactive class against the stand-in: its recorded message stream reaching the modules,
 * a replay seek, and a class made for a newer client.
 */
@RunWith(RobolectricTestRunner.class)
public class InteractiveClassTest {
    private ApiServer mServer;
    private ReplayModule mReplay;
    private final Recorder mRecorder = new Recorder();

    public static class Recorder {
        public final List<MessageEvent> events = new ArrayList<>();

        /**
         * Only what came from the class's stream.
         */
        @Subscribe
        public void onMessage(MessageEvent event) {
            if (event.sender == 0) {
                events.add(event);
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        mServer = new ApiServer();
        mServer.start();
        DeployHelper.setAPI(mServer.getBaseUrl());
        DeployHelper.setATT(mServer.getBaseUrl());
        final ApiResult[] login = new ApiResult[1];
        AppService.getInstance().loginAsync("13800000001", "Wang2024abc", true, new Callback<ApiResult>() {
            @Override
            public void onComplete(ApiResult result) {
                login[0] = result;
            }
        });
        await(login);
        assertEquals(0, login[0].resultCode);
        EventBus.getDefault().register(mRecorder);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(mRecorder);
        if (mReplay != null) {
            mReplay.destroyModule();
        }
        mServer.stop();
    }

    @Test
    public void recordedMessagesReachTheModulesInOrder() throws Exception {
        startReplay(false);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7));

        List<MessageEvent> events = mRecorder.events;
        assertTrue(events.size() >= 3);
        assertTrue(((SlideMessageEvent) events.get(0)).src.endsWith("/media/poem1.png"));
        assertEquals("先读第一首《静夜思》", ((ChatMessageEvent) events.get(1)).content);
        assertFalse(((Handwriting64MessageEvent) events.get(2)).image.isEmpty());
    }

    @Test
    public void seekShowsTheSlideOfThatMoment() throws Exception {
        startReplay(true);

        EventBus.getDefault().post(new SeekMessageEvent(~32768L, 32768L, 35000, 35000));
        assertEquals("/media/poem2.png", lastSlide());
        assertEquals("第二首《春晓》", ((ChatMessageEvent) mRecorder.events.get(mRecorder.events.size() - 2)).content);

        EventBus.getDefault().post(new SeekMessageEvent(~32768L, 32768L, 10000, 10000));
        assertEquals("/media/poem1.png", lastSlide());
    }

    @Test
    public void classForANewerClientIsRefused() throws Exception {
        CommandArgument arg = new CommandArgument(Collections.singletonMap("id", "c-new-1003"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InteractiveClassActivity.class)
                .putExtra("command_argument", arg);
        final InteractiveClassActivity activity = Robolectric.buildActivity(InteractiveClassActivity.class, intent)
                .setup().get();
        activity.onWindowFocusChanged(true);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals(activity.getString(R.string.interactive_class_low_version), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The replay module of the recorded class, started as the class screen starts its modules; with
     * a player, the replay follows the player's time.
     */
    private void startReplay(boolean withPlayer) throws Exception {
        final List<?>[] modules = new List<?>[1];
        AppService.getInstance().getInteractiveMetadataAsync("c-replay-1002", new Callback<ApiDataResult<List<Metadata>>>() {
            @Override
            public void onComplete(ApiDataResult<List<Metadata>> result) {
                modules[0] = result.data;
            }
        });
        await(modules);
        for (Object metadata : modules[0]) {
            if (((Metadata) metadata).type == 8) {
                mReplay = new ReplayModule();
                mReplay.initModule((Metadata) metadata);
            }
        }
        if (withPlayer) {
            EventBus.getDefault().post(new HasPlayerEvent());
        }
        EventBus.getDefault().post(new StartMessageEvent(-1, 1, 0, 0));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !mRecorder.events.isEmpty();
            }
        });
    }

    private String lastSlide() {
        for (int i = mRecorder.events.size() - 1; i >= 0; i--) {
            if (mRecorder.events.get(i) instanceof SlideMessageEvent) {
                String src = ((SlideMessageEvent) mRecorder.events.get(i)).src;
                return src.substring(mServer.getBaseUrl().length());
            }
        }
        return null;
    }

    private static void await(final Object[] box) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return box[0] != null;
            }
        });
    }

    /**
     * Runs the main looper until the condition holds: replies arrive from Volley's threads through
     * it.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    private abstract static class Callback<T> implements IAsyncCallback<T> {
        @Override
        public void onError(ErrorInfo errorInfo) {
            throw new AssertionError("request failed");
        }
    }
}
