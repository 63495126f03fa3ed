package com.welnoto.ischool.im;

import android.os.Looper;

import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.im.core.IMConfig;
import com.welnoto.ischool.im.core.model.MessagePacket;
import com.welnoto.ischool.im.core.model.PacketHeader;
import com.welnoto.ischool.im.core.netty.ConnectionListener;
import com.welnoto.ischool.im.core.netty.IMClient;
import com.welnoto.ischool.im.core.netty.MessageSendListener;
import com.welnoto.ischool.im.model.ChatMessage;
import com.welnoto.ischool.im.model.GroupChatMessage;
import com.welnoto.ischool.im.model.PrivateChatMessage;
import com.welnoto.ischool.model.ConfigInfo;
import com.welnoto.ischool.standin.ImServer;
import com.welnoto.ischool.util.DeployHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import io.netty.channel.ChannelHandlerContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's IM client against the IM stand-in. Each client authenticates with the session key that
 * the login reply would have put in AppService's interface config.
 */
@RunWith(RobolectricTestRunner.class)
public class IMClientTest {
    private final Map<String, Long> mSessions = new HashMap<>();
    private final Map<String, Collection<String>> mGroups = new HashMap<>();
    private ImServer mServer;
    private int mPort;
    private volatile boolean mFrozen;

    @Before
    public void setUp() throws Exception {
        mSessions.put("key-1", 1L);
        mSessions.put("key-2", 2L);
        mSessions.put("key-3", 3L);
        mServer = new ImServer(mSessions, mGroups);
        mPort = mServer.start();
        // the offline-message request after a first login goes to a closed local port
        DeployHelper.setAPI("http://127.0.0.1:9");
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void textReachesTheAddresseeAndIsAcknowledged() throws Exception {
        Peer teacher = new Peer("key-1", mPort);
        Peer parent = new Peer("key-2", mPort);

        PrivateChatMessage message = new PrivateChatMessage();
        message.from = "1";
        message.to = "2";
        message.sid = IMConfig.getMessageSId();
        message.setContent("明天带作业本", ChatMessage.CONTENT_TYPE_TEXT, false);
        MessagePacket packet = CodecHelper.convertMsgToPacket(message);
        teacher.send(packet);

        PrivateChatMessage received = (PrivateChatMessage) CodecHelper.convertPacketToMsg(parent.next());
        assertEquals("明天带作业本", received.msg);
        assertEquals("1", received.from);
        assertEquals(message.sid, received.sid);
        assertEquals(Integer.valueOf(packet.getMessageId()), teacher.acks.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void groupMessageReachesEveryOtherMember() throws Exception {
        mGroups.put("500", Arrays.asList("1", "2", "3"));
        Peer teacher = new Peer("key-1", mPort);
        Peer second = new Peer("key-2", mPort);
        Peer third = new Peer("key-3", mPort);

        GroupChatMessage message = new GroupChatMessage();
        message.from = "1";
        message.to = "500";
        message.sid = IMConfig.getMessageSId();
        message.setContent("家长会改到周五", ChatMessage.CONTENT_TYPE_TEXT, false);
        teacher.send(CodecHelper.convertMsgToPacket(message));

        for (Peer member : new Peer[]{second, third}) {
            GroupChatMessage received = (GroupChatMessage) CodecHelper.convertPacketToMsg(member.next());
            assertEquals("家长会改到周五", received.msg);
            assertEquals("500", received.to);
        }
    }

    @Test
    public void heartbeatNoticesALostConnection() throws Exception {
        Peer teacher = new Peer("key-1", silentProxy());
        mFrozen = true;
        // three unanswered heartbeats, 10 s after the last packet and then every 11 s, close the link
        for (int i = 0; i < 6 && teacher.closed.getCount() > 0; i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if ("NettyClient HeartBeat Thread".equals(looper.getThread().getName()) && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
            // room for an answer to the heartbeat, which would start the count again
            Thread.sleep(1000);
        }
        assertTrue(teacher.closed.await(10, TimeUnit.SECONDS));
        assertFalse(teacher.isLogined());
    }

    /** Relays both ways; once frozen, what the server sends is lost, as on a dead link. */
    private int silentProxy() throws IOException {
        final ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Socket client = listener.accept();
                    Socket server = new Socket(InetAddress.getLoopbackAddress(), mPort);
                    pipe(client.getInputStream(), server.getOutputStream(), false);
                    pipe(server.getInputStream(), client.getOutputStream(), true);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }).start();
        return listener.getLocalPort();
    }

    private void pipe(final InputStream in, final OutputStream out, final boolean freezable) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[4096];
                try {
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        if (!freezable || !mFrozen) {
                            out.write(buffer, 0, n);
                            out.flush();
                        }
                    }
                } catch (IOException e) {
                    // the link is gone
                }
            }
        }).start();
    }

    private static class Peer extends IMClient implements ConnectionListener, MessageSendListener {
        final BlockingQueue<MessagePacket> messages = new LinkedBlockingQueue<>();
        final BlockingQueue<Integer> acks = new LinkedBlockingQueue<>();
        final CountDownLatch closed = new CountDownLatch(1);

        Peer(String sessionKey, int port) throws Exception {
            setConnectionListener(this);
            setMessageSendListener(this);
            ConfigInfo config = new ConfigInfo();
            config.suid = sessionKey;
            Field field = AppService.class.getDeclaredField("mInterfaceConfig");
            field.setAccessible(true);
            field.set(AppService.getInstance(), config);
            final CountDownLatch done = new CountDownLatch(1);
            loginToServerAsync("127.0.0.1", port, new AsyncCallbackWrapper<Void>() {
                @Override
                public void onComplete(Void value) {
                    done.countDown();
                }
            });
            assertTrue(done.await(20, TimeUnit.SECONDS));
            assertTrue(isLogined());
        }

        MessagePacket next() throws InterruptedException {
            MessagePacket packet = messages.poll(10, TimeUnit.SECONDS);
            assertNotNull(packet);
            return packet;
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, PacketHeader packet) throws Exception {
            if (packet instanceof MessagePacket) {
                messages.add((MessagePacket) packet);
            }
            super.channelRead0(ctx, packet);
        }

        @Override
        public void connectionClosed() {
            closed.countDown();
        }

        @Override
        public void onMessageAckReceived(int messageId) {
            acks.add(messageId);
        }

        @Override
        public void connected() {
        }

        @Override
        public void authenticated() {
        }

        @Override
        public void authenticationFailed() {
        }

        @Override
        public void connectionFailed(Exception e) {
        }

        @Override
        public void onMessageSendSuccess(int messageId) {
        }

        @Override
        public void onMessageSendFailed(int messageId) {
        }
    }
}
