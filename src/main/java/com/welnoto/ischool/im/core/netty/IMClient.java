/*
 * NettyClient subclass that connects and then blocks a background thread until login succeeds, the
 * connection drops or fifteen seconds pass. Control packets and channel loss wake the waiting
 * thread through a shared lock.
 */
package com.welnoto.ischool.im.core.netty;

import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.im.core.model.CtrlPacket;

import io.netty.channel.ChannelHandlerContext;

/**
 * IM客户端：在后台线程连接服务器，握手和认证结束（或连接断开）后回调
 */
public class IMClient extends NettyClient {
    private static final int LOGIN_TIMEOUT = 15 * 1000;
    private final Object mLoginLock = new Object();

    public void loginToServerAsync(final String host, final int port, final IAsyncCallback<Void> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                connect(host, port);
                synchronized (mLoginLock) {
                    long end = System.currentTimeMillis() + LOGIN_TIMEOUT;
                    long wait;
                    // The loop rechecks the state after every wakeup. The positive remaining-time
                    // test keeps wait() from being called with 0, which would block without limit.
                    while (isConnected() && !isLogined() && (wait = end - System.currentTimeMillis()) > 0) {
                        try {
                            mLoginLock.wait(wait);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                }
                // The callback carries no result and fires whether or not login succeeded.
                callback.onComplete(null);
            }
        }, "IMClient login").start();
    }

    public void logoutAsync(IAsyncCallback<Void> callback) {
        closeSession();
        callback.onComplete(null);
    }

    @Override
    protected void parseCtrlPacket(CtrlPacket packet) {
        super.parseCtrlPacket(packet);
        notifyLogin();
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        notifyLogin();
    }

    private void notifyLogin() {
        synchronized (mLoginLock) {
            mLoginLock.notifyAll();
        }
    }
}
