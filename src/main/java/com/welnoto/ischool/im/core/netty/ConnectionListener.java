/*
 * Callbacks for IM connection state: connect, authentication outcome, close and failure.
 */
package com.welnoto.ischool.im.core.netty;

/**
 * IM连接状态监听
 */
public interface ConnectionListener {

    void connected();

    void authenticated();

    void authenticationFailed();

    void connectionClosed();

    void connectionFailed(Exception e);
}
