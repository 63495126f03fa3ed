package com.welnoto.ischool.im;

import android.content.Intent;
import android.os.Looper;

import com.welnoto.ischool.StandInTest;
import com.welnoto.ischool.im.model.ChatMessage;
import com.welnoto.ischool.im.model.PrivateChatMessage;
import com.welnoto.ischool.util.ContactsHelper;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import static org.robolectric.Shadows.shadowOf;

/**
 * 王老师 logged in, his contacts synced and the IM service connected to the stand-in, as the home
 * screen leaves the app. The services that the app starts are handed to the one running service,
 * as Android does.
 */
public abstract class ImTestBase extends StandInTest {
    protected static final String WANG_UID = "201";
    protected static final String LI_UID = "202";

    /**
     * Null until the first start intent is drained in idleIm; after that, this one instance takes
     * every start.
     */
    private ServiceController<NettyPushService> mService;

    @Before
    public void connect() {
        login(WANG, WANG_PASSWORD);
        final Reply<Void> contacts = new Reply<>();
        ContactsHelper.syncContacts(contacts);
        // Contacts are synced before the IM service starts.
        contacts.get();
        NettyPushService.start(RuntimeEnvironment.getApplication());
        idleIm("the IM login", new Condition() {
            @Override
            public boolean holds() {
                // The null check is needed because the service exists only after its start intent
                // has been drained.
                return mService != null && mService.get().mImClient.isLogined();
            }
        });
    }

    /** The running IM service. */
    protected NettyPushService service() {
        return mService.get();
    }

    @After
    public void disconnect() {
        NettyPushService.stop(RuntimeEnvironment.getApplication());
        // Destroyed directly, since the test built the service itself.
        mService.destroy();
    }

    /**
     * Lets the looper and its clock run (screens lay out, delayed work runs), delivering the app's
     * service starts, until the condition holds.
     */
    protected void idleIm(String what, final Condition condition) {
        idleUntil(what, new Condition() {
            @Override
            public boolean holds() {
                // Each check moves the clock 20 ms, so delayed work falls due as the polling goes
                // on.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
                Intent intent;
                while ((intent = app.getNextStartedService()) != null) {
                    // The first intent creates the service, and later ones go to the same
                    // instance, as Android does with a running service.
                    if (mService == null) {
                        mService = Robolectric.buildService(NettyPushService.class, intent).create();
                    }
                    // Every start uses flags 0 and start id 1.
                    mService.withIntent(intent).startCommand(0, 1);
                }
                return condition.holds();
            }
        });
    }

    /**
     * A text from another user, relayed by the IM stand-in as if he had sent it.
     */
    protected static PrivateChatMessage text(String to, String text) {
        PrivateChatMessage message = new PrivateChatMessage();
        message.to = to;
        // Each message takes a fresh sid.
        message.sid = com.welnoto.ischool.im.core.IMConfig.getMessageSId();
        message.setContent(text, ChatMessage.CONTENT_TYPE_TEXT, false);
        return message;
    }
}
