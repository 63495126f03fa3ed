// Stand-in for the school's IM server: a Netty TCP relay speaking the app's own SXIM framing and packets.
package com.welnoto.ischool.standin;

import com.welnoto.ischool.im.CodecHelper;
import com.welnoto.ischool.im.core.filter.SXIMDecoder;
import com.welnoto.ischool.im.core.filter.SXIMEncoder;
import com.welnoto.ischool.im.core.model.CtrlPacket;
import com.welnoto.ischool.im.core.model.HeartBeatPacket;
import com.welnoto.ischool.im.core.model.MessagePacket;
import com.welnoto.ischool.im.core.model.MsgAckPacket;
import com.welnoto.ischool.im.core.model.PacketHeader;
import com.welnoto.ischool.im.model.ChatMessage;
import com.welnoto.ischool.im.model.IMMessage;
import com.welnoto.ischool.im.model.IMPack;
import com.welnoto.ischool.im.model.SXIMMessage;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.util.AttributeKey;

/**
 * Handshake (stream.version 1, else error.errno 2), auth by session key (unknown key: error.errno 1),
 * heartbeat echo, and chat packets stamped with an id and time, delivered to every live connection of
 * the addressee (a group's members) and of the sender, then acknowledged to the sender. Packets for
 * users who are not connected wait for /sxim/getSessions, or for their next connection of a known device.
 * Messages that the server pushes (public accounts' posts, school notices) go the same way.
 */
public class ImServer {
    private static final AttributeKey<String> USER = AttributeKey.valueOf("user");

    private final Map<String, Long> mUsers;
    private final Map<String, ? extends Collection<String>> mGroups;
    private final Map<String, List<Channel>> mOnline = new ConcurrentHashMap<>();
    private final Map<String, List<SXIMMessage>> mOffline = new ConcurrentHashMap<>();
    private final Set<String> mDevices = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /** From the clock, so that ids stay unique across starts of the stand-in while the app keeps its storage. */
    private final AtomicLong mMessageIds = new AtomicLong(System.currentTimeMillis());
    private EventLoopGroup mLoopGroup;
    private Channel mServerChannel;

    /**
     * @param users  session key (the login's suid) to user id
     * @param groups chat group id to the user ids of its members
     */
    public ImServer(Map<String, Long> users, Map<String, ? extends Collection<String>> groups) {
        mUsers = users;
        mGroups = groups;
    }

    /** Listens on a free loopback port and returns it. */
    public int start() throws InterruptedException {
        mLoopGroup = new NioEventLoopGroup();
        final Relay relay = new Relay();
        mServerChannel = new ServerBootstrap().group(mLoopGroup).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel channel) {
                        channel.pipeline().addLast(new SXIMDecoder(), new SXIMEncoder(), relay);
                    }
                })
                .bind("127.0.0.1", 0).sync().channel();
        return ((InetSocketAddress) mServerChannel.localAddress()).getPort();
    }

    public void stop() {
        mServerChannel.close();
        mLoopGroup.shutdownGracefully();
    }

    public boolean isGroup(String id) {
        return mGroups.containsKey(id);
    }

    /** The messages kept for a user while offline; they are handed over once. */
    public List<SXIMMessage> takeOffline(String uid) {
        List<SXIMMessage> messages = mOffline.remove(uid);
        return messages != null ? messages : new ArrayList<SXIMMessage>();
    }

    /** Drops the kept messages of one conversation: a peer's user id or a group id. */
    public void deleteSession(String uid, String session) {
        List<SXIMMessage> messages = mOffline.get(uid);
        if (messages != null) {
            for (SXIMMessage message : messages) {
                IMMessage im = (IMMessage) message;
                if (session.equals(im.from) || message instanceof ChatMessage && session.equals(((ChatMessage) message).to)) {
                    messages.remove(message);
                }
            }
        }
    }

    @ChannelHandler.Sharable
    private class Relay extends SimpleChannelInboundHandler<PacketHeader> {

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, PacketHeader packet) throws Exception {
            String uid = ctx.channel().attr(USER).get();
            if (packet instanceof CtrlPacket) {
                control(ctx.channel(), (CtrlPacket) packet);
            } else if (packet instanceof HeartBeatPacket) {
                ctx.writeAndFlush(packet);
            } else if (packet instanceof MessagePacket && uid != null
                    && send(uid, CodecHelper.convertPacketToMsg((MessagePacket) packet))) {
                MsgAckPacket ack = new MsgAckPacket();
                ack.setMessageId(((MessagePacket) packet).getMessageId());
                ctx.writeAndFlush(ack);
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            String uid = ctx.channel().attr(USER).get();
            if (uid != null) {
                mOnline.get(uid).remove(ctx.channel());
            }
        }
    }

    private void control(Channel channel, CtrlPacket packet) {
        CtrlPacket reply = new CtrlPacket();
        if (packet.containsKey("stream.start")) {
            if ("1".equals(packet.get("stream.version"))) {
                reply.put("stream.start", "1");
            } else {
                reply.put("error.errno", "2");
            }
        } else if (packet.containsKey("session.auth.key")) {
            Long userId = mUsers.get(packet.get("session.auth.key"));
            String uid = userId != null ? String.valueOf(userId) : null;
            if (uid == null) {
                reply.put("error.errno", "1");
            } else {
                boolean previous = !mDevices.add(uid + "/" + packet.get("session.client.deviceid"));
                channel.attr(USER).set(uid);
                mOnline.putIfAbsent(uid, new CopyOnWriteArrayList<Channel>());
                mOnline.get(uid).add(channel);
                reply.put("session.start", "1");
                reply.put("session.exists.previous", previous ? "1" : "0");
                channel.writeAndFlush(reply);
                if (previous) {
                    for (SXIMMessage message : takeOffline(uid)) {
                        channel.writeAndFlush(CodecHelper.convertMsgToPacket(message));
                    }
                }
                return;
            }
        }
        channel.writeAndFlush(reply);
    }

    /**
     * A chat message goes to its addressee (every member for a group) and back to the sender's
     * connections; anything else, such as a read receipt, only to the sender's own connections.
     * A group message from someone who is not a member is dropped and not acknowledged.
     * Also called for a user who is not connected, as the start's second user.
     */
    public boolean send(String from, SXIMMessage message) {
        Set<String> recipients = new LinkedHashSet<>();
        recipients.add(from);
        if (message instanceof ChatMessage) {
            ChatMessage chat = (ChatMessage) message;
            chat.from = from;
            chat.id = mMessageIds.incrementAndGet();
            chat.ts = System.currentTimeMillis() / 1000L;
            if (message.target == IMPack.TARGET_GMSG) {
                Collection<String> members = mGroups.get(chat.to);
                if (members == null || !members.contains(from)) {
                    return false;
                }
                recipients.addAll(members);
            } else {
                recipients.add(chat.to);
            }
        }
        deliver(message, recipients, from);
        return true;
    }

    /**
     * A message from the server itself (a public account's post, a school notice) to each
     * recipient, now or at his next connection.
     */
    public void push(SXIMMessage message, Collection<String> recipients) {
        if (message instanceof IMMessage) {
            ((IMMessage) message).id = mMessageIds.incrementAndGet();
            ((IMMessage) message).ts = System.currentTimeMillis() / 1000L;
        }
        deliver(message, recipients, null);
    }

    private void deliver(SXIMMessage message, Collection<String> recipients, String from) {
        MessagePacket out = CodecHelper.convertMsgToPacket(message);
        for (String uid : recipients) {
            List<Channel> channels = mOnline.get(uid);
            if (channels == null || channels.isEmpty()) {
                if (!uid.equals(from) && message instanceof IMMessage) {
                    mOffline.putIfAbsent(uid, new CopyOnWriteArrayList<SXIMMessage>());
                    mOffline.get(uid).add(message);
                }
            } else {
                for (Channel channel : channels) {
                    channel.writeAndFlush(out);
                }
            }
        }
    }
}
