/*
 * Entry point for incoming IM messages, both online packets and offline packs: each is decoded
 * into a message object and dispatched by type. Chat messages first resolve their users and group,
 * then are stored in the current user's database. After that PushEvents are broadcast, and a
 * notification is shown unless the message is one's own or its session is registered in
 * ChatManager. Publish, group-update and read-receipt messages fetch or update data and send their
 * own events. Offline batches can call preProcessPacket first to load users and groups in bulk.
 */
package com.welnoto.ischool.im;

import android.util.Log;

import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.biz.ChatGroupManager;
import com.welnoto.ischool.biz.PublishAccountManager;
import com.welnoto.ischool.biz.UserManager;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.im.core.model.MessagePacket;
import com.welnoto.ischool.im.model.ChatGroup;
import com.welnoto.ischool.im.model.GroupChatMessage;
import com.welnoto.ischool.im.model.GroupUpdateMessage;
import com.welnoto.ischool.im.model.IMPack;
import com.welnoto.ischool.im.model.PrivateChatMessage;
import com.welnoto.ischool.im.model.PublishAccount;
import com.welnoto.ischool.im.model.PublishMessage;
import com.welnoto.ischool.im.model.ReadMessage;
import com.welnoto.ischool.im.model.SXIMMessage;
import com.welnoto.ischool.im.model.ShouxinerMessage;
import com.welnoto.ischool.model.LoginUser;
import com.welnoto.ischool.model.ServiceChatMessage;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.util.NotificationUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 处理收到的IM消息（在线推送和离线消息）：存入数据库、更新最近联系人、发出PushEvent并通知
 */
public class SXPacketListener {
    private static final String TAG = "Netty: " + SXPacketListener.class.getSimpleName();
    /** 消息状态：已读 */
    private static final int STATS_READED = 1;
    /**
     * Single shared instance, created on first use inside the synchronized getInstance.
     */
    private static SXPacketListener mInstance;

    public static synchronized SXPacketListener getInstance() {
        if (mInstance == null) {
            mInstance = new SXPacketListener();
        }
        return mInstance;
    }

    public void processPacket(MessagePacket packet) {
        // Exceptions thrown while decoding, or during the synchronous part of dispatch, are logged
        // and the packet is dropped.
        try {
            processMessage(CodecHelper.convertPacketToMsg(packet));
        } catch (Exception e) {
            Log.e(TAG, "解析数据包失败:" + e.toString());
        }
    }

    public void processPacket(IMPack pack) {
        try {
            // Offline packs are decoded from their data bytes and target.
            processMessage(SXIMMessage.unpack(pack.data, pack.target));
        } catch (Exception e) {
            Log.e(TAG, "解析离线消息失败:" + e.toString());
        }
    }

    /**
     * 处理离线消息前，先一次取回其中本地没有的用户和版本更新了的讨论组
     */
    public void preProcessPacket(List<IMPack> packs, final IAsyncCallback<Void> callback) {
        final List<Long> uids = new ArrayList<>();
        final List<ChatGroup> groups = new ArrayList<>();
        // Each pack is decoded here and again later in processPacket. A pack that fails to decode
        // is logged and skipped, so the rest are still collected.
        for (IMPack pack : packs) {
            try {
                SXIMMessage msg = SXIMMessage.unpack(pack.data, pack.target);
                if (msg instanceof PrivateChatMessage) {
                    // Both sides of a private message are collected, one's own uid included, and
                    // duplicates are not removed.
                    uids.add(Long.valueOf(((PrivateChatMessage) msg).from));
                    uids.add(Long.valueOf(((PrivateChatMessage) msg).to));
                } else if (msg instanceof GroupChatMessage) {
                    GroupChatMessage gMsg = (GroupChatMessage) msg;
                    uids.add(Long.valueOf(gMsg.from));
                    // Only gid and version are set, the pair the group lookup below is keyed by.
                    ChatGroup group = new ChatGroup();
                    group.gid = Long.parseLong(gMsg.to);
                    group.version = (int) gMsg.gver;
                    groups.add(group);
                }
            } catch (Exception e) {
                Log.e(TAG, "解析离线消息失败:" + e.toString());
            }
        }
        // Groups are requested only after the user lookup finishes. The callback completes with
        // null once both are done, whatever they returned.
        UserManager.safeGetUsersByUidsSync(new AsyncCallbackWrapper<User[]>() {
            @Override
            public void onComplete(User[] users) {
                ChatGroupManager.safeGetChatGroupsByGidsAndGversAsync(new AsyncCallbackWrapper<ChatGroup[]>() {
                    @Override
                    public void onComplete(ChatGroup[] chatGroups) {
                        callback.onComplete(null);
                    }
                }, groups);
            }
        }, uids);
    }

    private void processMessage(SXIMMessage msg) {
        LoginUser loginUser = AppService.getInstance().getCurrentUser();
        // With no logged-in user or no user database, the message is dropped silently.
        if (loginUser == null || UserDbService.getCurrentUserInstance() == null) {
            return;
        }
        // The uid is compared as a string against the message's from field.
        String myUid = String.valueOf(loginUser.uid);
        // Dispatch is by runtime class; a message matching none of the branches is ignored.
        if (msg instanceof PrivateChatMessage) {
            processPrivateMessage((PrivateChatMessage) msg, myUid);
        } else if (msg instanceof GroupChatMessage) {
            processGroupMessage((GroupChatMessage) msg, myUid);
        } else if (msg instanceof PublishMessage) {
            processPublishMessage((PublishMessage) msg);
        } else if (msg instanceof ShouxinerMessage) {
            ShouxinerMessage sMsg = (ShouxinerMessage) msg;
            NotificationManager.notifyShouxinerMessage(sMsg.title, sMsg.msg, sMsg.uri);
        } else if (msg instanceof GroupUpdateMessage) {
            processGroupUpdateMessage();
        } else if (msg instanceof ReadMessage) {
            processReadMessage((ReadMessage) msg);
        }
    }

    /**
     * 自己发出的消息回到本机时只补上服务器的id和时间；其他设备发出的作为已发送消息存入
     */
    private void processPrivateMessage(final PrivateChatMessage msg, String myUid) {
        final boolean isSend = myUid.equals(msg.from);
        final UserDbService udb = UserDbService.getCurrentUserInstance();
        // A message with one's own uid whose sid is already stored is this device's echo. Only the
        // server id and timestamp are written, and no event or notification follows.
        if (isSend && udb.getUMSGBySid(msg.sid) != null) {
            udb.updateUMSG(msg.sid, msg.id, msg.ts, null);
            return;
        }
        UserManager.safeGetUsersByUidsAsync(new AsyncCallbackWrapper<User[]>() {
            @Override
            public void onComplete(User[] users) {
                // users[0] and users[1] follow the argument order (from, then to) given at the end
                // of this call.
                msg.fromUser = users[0];
                msg.toUser = users[1];
                // The session is keyed by the other party: the recipient for one's own messages,
                // the sender otherwise.
                final String sessionId = isSend ? msg.to : msg.from;
                final boolean isChatting = ChatManager.isChatting(sessionId);
                // The third argument is false while the session is registered as open.
                udb.insertUMSGAsync(msg, isSend, !isChatting, new AsyncCallbackWrapper<Void>() {
                    @Override
                    public void onComplete(Void aVoid) {
                        // Events are sent from the insert's completion callback, after the write.
                        PushEvent.sendPushEvent(PushEvent.ACTION_MSG_PRIVATE_CHAT, msg);
                        PushEvent.sendPushEvent(PushEvent.ACTION_MSG_MAIN_PAGE_UPDATE, null);
                        // Only incoming messages whose session is not registered in ChatManager
                        // produce a notification. The sender's name falls back to the raw uid when
                        // the user is unknown.
                        if (!isSend && !isChatting) {
                            String name = msg.fromUser != null ? msg.fromUser.userName : msg.from;
                            NotificationManager.notifyChatNewMessage(NotificationUtil.NOTIFY_ID_NEW_MESSAGE,
                                    name + ": " + MessageHelper.getImMessageText(msg), sessionId, name, "0");
                        }
                    }
                });
            }
        }, Long.valueOf(msg.from), Long.valueOf(msg.to));
    }

    private void processGroupMessage(final GroupChatMessage msg, String myUid) {
        final boolean isSend = myUid.equals(msg.from);
        final UserDbService udb = UserDbService.getCurrentUserInstance();
        if (isSend && udb.getGMSGBySid(msg.sid) != null) {
            udb.updateGMSG(msg.sid, msg.id, msg.ts, null);
            return;
        }
        ChatGroupManager.safeGetChatGroupByGidAndGverAsync(new AsyncCallbackWrapper<ChatGroup>() {
            @Override
            public void onComplete(final ChatGroup group) {
                // A resolved group with gid <= 0 ends processing, so the message is neither stored
                // nor announced.
                if (group.gid <= 0) {
                    return;
                }
                msg.group = group;
                UserManager.safeGetUserByUidAsync(Long.valueOf(msg.from), new AsyncCallbackWrapper<User>() {
                    @Override
                    public void onComplete(User user) {
                        msg.fromUser = user;
                        // Group sessions are keyed by gid, which is the message's to field.
                        final boolean isChatting = ChatManager.isChatting(msg.to);
                        udb.insertGMSGAsync(msg, isSend, !isChatting, new AsyncCallbackWrapper<Void>() {
                            @Override
                            public void onComplete(Void aVoid) {
                                PushEvent.sendPushEvent(PushEvent.ACTION_MSG_GROUP_CHAT, msg);
                                PushEvent.sendPushEvent(PushEvent.ACTION_MSG_MAIN_PAGE_UPDATE, null);
                                if (!isSend && !isChatting) {
                                    String name = msg.fromUser != null ? msg.fromUser.userName : msg.from;
                                    // Unlike private chat, the notification title is the group's
                                    // name and the type string is "2" rather than "0".
                                    NotificationManager.notifyChatNewMessage(NotificationUtil.NOTIFY_ID_NEW_MESSAGE,
                                            name + ": " + MessageHelper.getImMessageText(msg), msg.to, group.name, "2");
                                }
                            }
                        });
                    }
                });
            }
        }, Long.parseLong(msg.to), msg.gver);
    }

    /**
     * 公众号消息只带公众号和消息id：先取公众号信息，内容取公众号的最新一条消息
     */
    private void processPublishMessage(final PublishMessage msg) {
        // The pushed record is stored at once, before and regardless of the fetches below.
        UserDbService.getCurrentUserInstance().insertPMSGAsync(msg, null);
        final long pid = Long.parseLong(msg.from);
        PublishAccountManager.safeGetPublishAccountByPidAsync(pid, new AsyncCallbackWrapper<PublishAccount>() {
            @Override
            public void onComplete(final PublishAccount account) {
                // Content comes from the server's message list for this account, and only the
                // first entry is used.
                AppService.getInstance().getServiceMessageListAsync(pid, 1, new AsyncCallbackWrapper<ApiDataResult<List<ServiceChatMessage>>>() {
                    @Override
                    public void onComplete(ApiDataResult<List<ServiceChatMessage>> result) {
                        // A missing account, a failed call or an empty list ends here without
                        // events; the pushed record stays stored.
                        if (account == null || result.resultCode != 0 || result.data == null || result.data.size() == 0) {
                            return;
                        }
                        final ServiceChatMessage message = result.data.get(0);
                        // The sender is built from the account: pid as uid, plus name, and logo as
                        // icon.
                        User user = new User();
                        user.uid = account.pid;
                        user.userName = account.name;
                        user.icon = account.logo;
                        message.fromUser = user;
                        // The pushed message's id is passed along with the fetched content.
                        UserDbService.getCurrentUserInstance().insertRealPMSGAsync(message, false, true, msg.id, new AsyncCallbackWrapper<Void>() {
                            @Override
                            public void onComplete(Void aVoid) {
                                PushEvent.sendPushEvent(PushEvent.ACTION_MSG_PUBLISH_CHAT, message);
                                PushEvent.sendPushEvent(PushEvent.ACTION_MSG_MAIN_PAGE_UPDATE, null);
                                // The notification needs at least one entry in messageList and
                                // passes the first one.
                                if (message.messageList != null && message.messageList.size() > 0) {
                                    NotificationManager.notifyServiceNewMessage(NotificationUtil.NOTIFY_ID_NEW_MESSAGE,
                                            MessageHelper.getImMessageText(message), pid, account.name, account.logo,
                                            message.messageList.get(0));
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 讨论组有变化：按服务器的版本号更新本地讨论组
     */
    private void processGroupUpdateMessage() {
        // Nothing in the update message is used here; the full group list is fetched and handed to
        // the version-keyed lookup.
        AppService.getInstance().getGroupsAsync(new AsyncCallbackWrapper<ApiDataResult<List<ChatGroup>>>() {
            @Override
            public void onComplete(ApiDataResult<List<ChatGroup>> result) {
                // On a failed call nothing is refreshed and no event is sent.
                if (result.resultCode != 0 || result.data == null) {
                    return;
                }
                ChatGroupManager.safeGetChatGroupsByGidsAndGversAsync(new AsyncCallbackWrapper<ChatGroup[]>() {
                    @Override
                    public void onComplete(ChatGroup[] chatGroups) {
                        PushEvent.sendPushEvent(PushEvent.ACTION_MSG_UPDATE_UI, null);
                    }
                }, result.data);
            }
        });
    }

    /**
     * 已读回执（本人在任一设备上读过的消息）
     */
    private void processReadMessage(ReadMessage msg) {
        UserDbService udb = UserDbService.getCurrentUserInstance();
        // Each id is marked read in the private, group and publish message tables alike, since
        // nothing here says which kind it is.
        for (long id : msg.id) {
            udb.updateUMSG(id, STATS_READED, null);
            udb.updateGMSG(id, STATS_READED, null);
            udb.updatePMSG(id, STATS_READED, null);
        }
        // One main-page update is sent after the loop, even when the id list is empty.
        PushEvent.sendPushEvent(PushEvent.ACTION_MSG_MAIN_PAGE_UPDATE, null);
    }
}
