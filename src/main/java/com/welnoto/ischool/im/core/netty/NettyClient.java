/*
 * Keeps one TCP connection to the IM server over Netty, acting both as the client API and as the
 * last inbound handler in the channel pipeline. connect blocks while one of three executor threads
 * opens the channel. When the channel becomes active, login sends a handshake control packet. A
 * handshaked reply triggers auth, and an authed reply marks the client logged in and may fetch
 * offline sessions. Every outbound packet goes through send on the executor, and each inbound
 * packet resets a heartbeat timer on its own HandlerThread, which closes the session after three
 * heartbeats pass with nothing received.
 */
package com.welnoto.ischool.im.core.netty;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.welnoto.ischool.App;
import com.welnoto.ischool.IErrorListener;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.Environment;
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.im.SXPacketListener;
import com.welnoto.ischool.im.core.SXIMTimeout;
import com.welnoto.ischool.im.core.filter.SXIMDecoder;
import com.welnoto.ischool.im.core.filter.SXIMEncoder;
import com.welnoto.ischool.im.core.model.CtrlPacket;
import com.welnoto.ischool.im.core.model.HeartBeatPacket;
import com.welnoto.ischool.im.core.model.MessagePacket;
import com.welnoto.ischool.im.core.model.MsgAckPacket;
import com.welnoto.ischool.im.core.model.PacketHeader;
import com.welnoto.ischool.im.model.IMPack;
import com.welnoto.ischool.util.DeployHelper;
import com.welnoto.ischool.util.DeviceHelper;
import com.welnoto.ischool.util.OSUtil;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Marked sharable because the same instance is added to the pipeline of every channel the
 * bootstrap creates.
 */
@ChannelHandler.Sharable
public class NettyClient extends SimpleChannelInboundHandler<PacketHeader> {
    private final static String TAG = "NettyClient";
    ConnectionListener mConnectionListener;
    IErrorListener mErrorListener;
    MessageSendListener mSendListener;
    /**
     * Set true only by an authed control packet with session.start equal to "1". It is cleared on
     * any failure or disconnect.
     */
    protected boolean mIsLogined = false;
    /**
     * Set on auth error "1" and consumed by channelInactive, so authenticationFailed is reported
     * once instead of connectionClosed.
     */
    protected boolean mIsAuthFailed = false;
    /**
     * The current channel. It is null after closeSession, and channelActive replaces it with each
     * newly active channel.
     */
    private Channel mChannel =null;
    HandlerThread mHeartBeatThread = null;
    Handler mHeartBeatHandler = null;
    /**
     * Heartbeats sent since the last inbound packet. It is guarded by mKeepCntLock, because
     * channelRead0 and the heartbeat thread both touch it.
     */
    private int mKeepCnt = 0;
    private Object mKeepCntLock = new Object();
    /**
     * Runs every connection attempt and every send, so writes never block the caller or the Netty
     * event loop.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(3);
    /**
     * With no inbound traffic, the first heartbeat goes out 10 s after the last packet and the
     * next ones 11 s apart. The third, at 10+11+11 = 32 s, closes the session.
     */
    private static final int KEEP_IDLE = 10 * 1000; // 10 seconds
    private static final int KEEP_INTVL = KEEP_IDLE + 1000;
    private static final int KEEP_CNT = 3;
    SXPacketListener mPacketListener;
    /**
     * The bootstrap and event loop group are built once and reused for every reconnect until
     * destroy shuts the group down.
     */
    private Bootstrap mBootstrap = new Bootstrap();
    private EventLoopGroup mLoopGroup = new NioEventLoopGroup();


    public NettyClient(){
        mBootstrap.group(mLoopGroup);
        mBootstrap.channel(NioSocketChannel.class);
        mBootstrap.option(ChannelOption.SO_REUSEADDR, true);
        mBootstrap.option(ChannelOption.TCP_NODELAY, true);
        mBootstrap.option(ChannelOption.SO_KEEPALIVE, true);
        // A connect attempt that takes longer than 15 s fails, which makes sync() in
        // syncConnection throw.
        mBootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 15000);

        mBootstrap.handler(new ChannelInitializer<SocketChannel>() {
            @Override
            protected void initChannel(SocketChannel socketChannel) throws Exception {
                final ChannelPipeline pipeline = socketChannel.pipeline();
                pipeline.addLast(new SXIMDecoder());
                pipeline.addLast(new SXIMEncoder());
                pipeline.addLast(NettyClient.this);
            }
        });
        mPacketListener = SXPacketListener.getInstance();
        // The heartbeat thread starts here and lives until destroy quits it.
        mHeartBeatThread = new HandlerThread("NettyClient HeartBeat Thread");
        mHeartBeatThread.start();
        mHeartBeatHandler = new HeartBeatHandler(mHeartBeatThread.getLooper());
    }

    public void setErrorListener(IErrorListener listener){
        mErrorListener = listener;
    }

    /**
     * When there is no network, or after destroy, no attempt is made and the client is simply
     * marked not logged in.
     */
    public void connect(final String host, final int port){
               if(DeviceHelper.networkConnected() && !executor.isShutdown()){
                   final Future<?> future = executor.submit(new Runnable() {
                       public void run() {
                           syncConnection(host, port);
                       }
                   });
                   // get() blocks the caller until syncConnection finishes, so connect returns
                   // only after the attempt ends. An exception while waiting triggers a recursive
                   // retry.
                   try {
                       if(future.get() != null) {
                           connect(host, port);
                       }
                   }catch (Exception e){
                       connect(host, port);
                       e.printStackTrace();
                   }
               } else {
                   mIsLogined = false;
               }
    }

    /**
     * Synchronized so overlapping attempts run one at a time. An already active channel is kept,
     * and any stale one is closed first. sync() blocks until the connection succeeds or fails, and
     * a failure marks the client logged out and notifies connectionFailed.
     */
    private synchronized void syncConnection(String host, int port) {
        try {
            if(isConnected()) return;
            closeSession();
            mChannel = mBootstrap.connect(new InetSocketAddress(host, port)).sync().channel();
        }catch (Exception e){
            mIsLogined = false;

            Log.w(TAG, "******************IM连接服务器失败  " + host + ":" + port);
            Log.w(TAG, "******************IM连接服务器失败,exception: " + e.toString());
            if (mConnectionListener != null) {
                mConnectionListener.connectionFailed(e);
            }
        }
    }


    public void send(final PacketHeader packet){
        if(executor.isShutdown())
            return;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Control packets (type 1) are dropped once logged in, so login and auth requests
                // go out only during the handshake.
                if(packet.getType() == 1 && isLogined())
                    return;
                if (isConnected()) {
                    // Waits up to 10 s for the write. Only message packets (type 2) report success
                    // or failure to the send listener, keyed by their message id.
                    if (!mChannel.writeAndFlush(packet).awaitUninterruptibly(10 * 1000)){
                        Log.d(TAG, "Message 发送失败");
                        if(mSendListener !=null && packet.getType() == 2)
                            mSendListener.onMessageSendFailed(((MessagePacket)packet).getMessageId());
                    }else {
                        Log.d(TAG, "Message 发送成功");
                        if(mSendListener !=null && packet.getType() == 2)
                            mSendListener.onMessageSendSuccess(((MessagePacket)packet).getMessageId());
                    }

                } else{
                    Log.d(TAG, "Message 发送失败: Bad channel");
                    if(mSendListener !=null && packet.getType() == 2)
                        mSendListener.onMessageSendFailed(((MessagePacket)packet).getMessageId());
                }
            }
        });
    }

    /**
     * Closes the channel, stops Netty, drops pending heartbeats, ends the heartbeat thread, then
     * stops the executor. After this, connect and send do nothing.
     */
    public void destroy(){
        closeSession();
        mLoopGroup.shutdownGracefully();
        mHeartBeatHandler.removeCallbacksAndMessages(null);
        mHeartBeatThread.quit();
        executor.shutdown();
    }

    public boolean isConnected(){
        return mChannel != null &&mChannel.isActive();
    }
    public boolean isLogined(){
        return mIsLogined;
    }
    public void closeSession(){
        if(mChannel != null) {
            mChannel.close();
            mChannel = null;
        }
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        Log.d(TAG,"******************IM连接服务器成功:" + ctx.channel().localAddress());
        if(mConnectionListener != null) {
            mConnectionListener.connected();
        }
        mChannel = ctx.channel();
        login();
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        Log.d(TAG,"******************IM与服务器断开连接:" + ctx.channel().localAddress());
        mIsLogined = false;
        if(mChannel == null){
            if (mConnectionListener != null) {
                if(mIsAuthFailed){
                    mIsAuthFailed = false;
                    mConnectionListener.authenticationFailed();
                }
                else
                    mConnectionListener.connectionClosed();
            }
        }
        else if(mChannel.id().asLongText().equals(ctx.channel().id().asLongText())){
            if (mConnectionListener != null) {
               if(mIsAuthFailed){
                   mIsAuthFailed = false;
                   mConnectionListener.authenticationFailed();
               }
               else
                   mConnectionListener.connectionClosed();
            }
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext channelHandlerContext, Throwable throwable) throws Exception {
        Log.d(TAG, "******************IM产生异常：" + throwable.toString());
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, PacketHeader packetHeader) throws Exception {
        Log.d(TAG, "IM receive message");
        if(packetHeader.getType() == 1){
            parseCtrlPacket((CtrlPacket)packetHeader);
        }
        else if(packetHeader.getType() == 2){
            MessagePacket m = (MessagePacket) packetHeader;
                // The ack is queued before the message is processed, so the server gets it even if
                // processing fails.
                response(m.getMessageId());
                mPacketListener.processPacket(m);
        }else if (packetHeader.getType() == 3){
            if(mSendListener != null) {
                mSendListener.onMessageAckReceived( ( (MsgAckPacket)packetHeader).getMessageId());
            }
        }
        // Any inbound packet counts as proof of life. Pending heartbeats are cancelled and the
        // countdown restarts from zero with a 10 s delay.
        mHeartBeatHandler.removeCallbacksAndMessages(null);
        //心跳
        synchronized (mKeepCntLock) {
            mKeepCnt = 0;
            mHeartBeatHandler.sendEmptyMessageDelayed(0, KEEP_IDLE);
        }
    }

    protected void parseCtrlPacket(CtrlPacket packet){
        // Error "2" saves a flag that stops the push service and closes without reporting an auth
        // failure. Error "1" closes after flagging an auth failure.
        if(packet.containsKey("error.errno")){
                if(packet.get("error.errno").equals("2")) {
                    AppConfig config = AppConfig.getInstance();
                    config.setNettyPushServiceStop(true);
                    config.save();
                    closeSession();
                    return;
                }
            if(packet.get("error.errno").equals("1")) {
                mIsAuthFailed = true;
                closeSession();
                return;
            }
        }
        // This is the second stage of the handshake: the server has accepted the stream, so the
        // credentials are sent next.
        if(packet.getCTRLType() == "CTRL_TYPE_HANDSHAKED"){
            if (packet.get("stream.start").equals("1")){
                auth();
                Log.d(TAG,"Netty Auth1 success");
            }
            else {
                mIsLogined = false;
                closeSession();
                Log.d(TAG,"Netty Auth1 failed");
            }
        }else if(packet.getCTRLType() == "CTRL_TYPE_AUTHED"){
                if(packet.get("session.start").equals("1")){
                    mIsLogined = true;
                    if (mConnectionListener != null) {
                        mConnectionListener.authenticated();
                    }
                    Log.d(TAG,"Netty Auth2 success");
                    SXIMTimeout.cleanCounter();
                    if(packet.get("session.exists.previous").equals("0")) {
                        //第一次连接，获取offline 消息
                        getSessionList();
                    }
                }
                else {
                    mIsLogined = false;
                    closeSession();
                    Log.d(TAG,"Netty Auth2 failed");
                }
        }
    }

    /**
     * The first handshake step. It declares protocol options, with no TLS or zlib, plus the client
     * platform, channel and version. It is sent through send, which lets it pass because the
     * client is not yet logged in.
     */
    private void login(){
        CtrlPacket ctrlPacket = new CtrlPacket();
        ctrlPacket.put("stream.start", "1");
        ctrlPacket.put("stream.version", "1");
        ctrlPacket.put("session.client.streams", "1");
        ctrlPacket.put("stream.filter.tls", "0");
        ctrlPacket.put("stream.filter.zlib", "0");
        ctrlPacket.put("session.client.sw_type", AppService.getInstance().getAppPlatform());
        ctrlPacket.put("session.client.sw_type_sub", "" + DeployHelper.getChannel());
        ctrlPacket.put("session.client.sw_version", Environment.getPackageVersionName());
        ctrlPacket.put("session.packet.multi_stream", "0");
        ctrlPacket.put("session.packet.out_of_order", "0");
        ctrlPacket.put("session.message.multi_packet", "1");
        send(ctrlPacket);
    }

    /**
     * The second handshake step, sent after a handshaked reply. It carries the auth key, device
     * id, serializer choice and the heartbeat count that HeartBeatHandler persisted.
     */
    private void auth(){
        CtrlPacket ctrlPacket = new CtrlPacket();
        ctrlPacket.put("session.auth.key", AppService.getInstance().getInterfaceConfig().suid);
        ctrlPacket.put("session.client.deviceid", OSUtil.getDeviceId());
        ctrlPacket.put("session.message.serializer","msgpack");
        ctrlPacket.put("info.android.pid", android.os.Process.myPid() + "");
        ctrlPacket.put("info.android.tid", android.os.Process.myTid() + "");
        ctrlPacket.put("info.heartbeat.count", AppConfig.getInstance().getHeartBeatCount() + "");
        ctrlPacket.put("info.device.name", Build.MANUFACTURER + ":" + Build.MODEL);
        send(ctrlPacket);
    }

    /**
     * Acknowledges a received message by echoing its id back to the server.
     */
    private void response(int messageId){
        MsgAckPacket packet = new MsgAckPacket();
        packet.setMessageId(messageId);
        send(packet);
    }

    private void heartBeat(){
        HeartBeatPacket packet = new HeartBeatPacket();
        packet.setHeartbeatId(0);
        send(packet);
    }

    public void setConnectionListener(ConnectionListener connectionListener) {
        mConnectionListener = connectionListener;
    }

    public void setMessageSendListener(MessageSendListener sendListener) {
        mSendListener = sendListener;
    }

    /**
     * The listener is always invoked on the main thread, whichever thread raised the error.
     */
    protected void raiseErrorListener(Throwable ex){
        if(mErrorListener != null){
            final Throwable  ex2 = ex;
            App.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    mErrorListener.onError(ex2);
                }
            });
        }
    }

    /**
     * Requests offline packs through AppService. Nothing happens unless the result code is 0 and
     * the list is non-empty. The whole list goes through preProcessPacket first, then each pack is
     * processed in order in the callback.
     */
    public void getSessionList(){
        AppService.getInstance().getSessionsAsync( new AsyncCallbackWrapper<ApiDataResult<List<IMPack> >>(){

            @Override
            public void onComplete(final ApiDataResult<List<IMPack>> packs) {
                try {
                    if (packs.resultCode == 0 && packs.data != null && packs.data.size() > 0) {
                        mPacketListener.preProcessPacket(packs.data, new AsyncCallbackWrapper<Void>() {
                            @Override
                            public void onComplete(Void aVoid) {
                                try {
                                    for (IMPack pack : packs.data) {
                                        mPacketListener.processPacket(pack);
                                    }
                                } catch (Exception e2) {
                                    // Failures while processing the packs reach the error
                                    // listener, while failures in the outer callback are only
                                    // logged.
                                    Log.e(TAG, "Process offline msg error: " + e2.toString());
                                    raiseErrorListener(e2);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Parse getSession msg error: " + e.toString());
                }
            }
        });
    }

    /**
     * Runs on the heartbeat thread, driven by empty messages that channelRead0 and handleMessage
     * itself schedule.
     */
    private class HeartBeatHandler extends Handler {


        public HeartBeatHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Holds the same lock as channelRead0, so a counter reset and a heartbeat increment
            // never interleave.
            synchronized (mKeepCntLock) {
                Log.d(TAG, "Send heart beat");
                heartBeat();
                mKeepCnt++;
                // The count is saved after every beat and later sent in auth as
                // info.heartbeat.count.
                AppConfig config = AppConfig.getInstance();
                config.setHeartBeatCount(mKeepCnt);
                config.save();
                // After counts 1 and 2 another beat is scheduled 11 s later, while count 3 closes
                // the session and schedules nothing more.
                if(mKeepCnt < KEEP_CNT)
                    mHeartBeatHandler.sendEmptyMessageDelayed(0, KEEP_INTVL);
                else{
                    // too many unanswered heartbeats: drop the connection
                    closeSession();
                }
            }
        }
    }

}
