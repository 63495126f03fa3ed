/*
 * Checks that the IM client drops a connection whose server side has gone silent, judged only by
 * its heartbeat. After login, the test puts a loopback relay between the client and the IM port,
 * and then sets mFrozen. From then on, bytes from the server are read but thrown away, so
 * heartbeat replies never arrive. The test moves the Robolectric clock on in 11 s steps and drains
 * the heartbeat thread's looper. It stops once the Peer's closed latch fires, and then expects the
 * client to be logged out.
 */
package com.welnoto.ischool.im;

import android.os.Looper;

import com.welnoto.ischool.StandInTest;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.im.core.netty.ConnectionListener;
import com.welnoto.ischool.im.core.netty.IMClient;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's IM client against the IM stand-in, with the session key of 王老师's login.
 */
public class IMClientTest extends StandInTest {
    /**
     * Read from the interface config once logged in; the relay thread uses it to open its own
     * connection to the IM server.
     */
    private int mPort;
    /**
     * Written on the test thread and read by the pipe threads, hence volatile.
     */
    private volatile boolean mFrozen;

    @Before
    public void logIn() {
        login(WANG, WANG_PASSWORD);
        mPort = AppService.getInstance().getInterfaceConfig().imServerPort;
    }

    @Test
    public void heartbeatNoticesALostConnection() throws Exception {
        // The Peer connects to the relay's port rather than the IM port. The freeze comes only
        // after its constructor has seen a completed login.
        Peer teacher = new Peer(silentProxy());
        // Only the server-to-client pipe is freezable, so the client's heartbeats still reach the
        // server but no answer comes back.
        mFrozen = true;
        // three unanswered heartbeats, 10 s after the last packet and then every 11 s, close the link
        for (int i = 0; i < 6 && teacher.closed.getCount() > 0; i++) {
            // Six rounds of 11 s give 66 s of simulated time at most; the loop ends early once the
            // latch is at zero.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                // Only a live looper whose thread has the heartbeat thread's name is idled, which
                // runs its delayed tasks that are now due.
                if ("NettyClient HeartBeat Thread".equals(looper.getThread().getName()) && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
            // room for an answer to the heartbeat, which would start the count again
            Thread.sleep(1000);
        }
        // Closing happens on the client's own threads, so this waits up to 10 real seconds for
        // connectionClosed.
        assertTrue(teacher.closed.await(10, TimeUnit.SECONDS));
        assertFalse(teacher.isLogined());
    }

    /** Relays both ways; once frozen, what the server sends is lost, as on a dead link. */
    private int silentProxy() throws IOException {
        // Port 0 picks a free port, with a backlog of 1 on loopback only; the relay accepts
        // exactly one client.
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
                    // Thrown on the relay thread, so it ends that thread and does not reach the
                    // test thread.
                    throw new IllegalStateException(e);
                }
            }
        }).start();
        // Returned while accept is still pending; the socket is already bound, so the client's
        // connect is queued.
        return listener.getLocalPort();
    }

    private void pipe(final InputStream in, final OutputStream out, final boolean freezable) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[4096];
                try {
                    // The loop stops at end of stream, when read returns -1, or when a read fails.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        // Frozen bytes are still read, so the sender is never blocked, but they
                        // are not written on.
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

    private static class Peer extends IMClient implements ConnectionListener {
        final CountDownLatch closed = new CountDownLatch(1);

        Peer(int port) throws Exception {
            // Registered before login, so that every later close is reported to this latch.
            setConnectionListener(this);
            final CountDownLatch done = new CountDownLatch(1);
            loginToServerAsync("127.0.0.1", port, new AsyncCallbackWrapper<Void>() {
                @Override
                public void onComplete(Void value) {
                    done.countDown();
                }
            });
            // Waits up to 20 real seconds for the callback, and then also checks the client's
            // login state.
            assertTrue(done.await(20, TimeUnit.SECONDS));
            assertTrue(isLogined());
        }

        @Override
        public void connectionClosed() {
            // Only the first close matters; counting down past zero has no effect.
            closed.countDown();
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
    }
}
