/*
 * Runs the messaging features through their real activities against the server's IM side, which
 * can keep offline packets, send packets to the app and push notices. Other parties are modelled
 * by Member, an IMClient subclass signed in under its own session that records every chat packet
 * it receives. Tests wait with idleIm on conditions over screen adapters, the local recent-contact
 * table read by stored(), or the server's state. Long-lived screens are destroyed at the end so
 * their late work cannot land in the next test. Several tests first wait for a seeded
 * public-account post to be stored.
 */
package com.welnoto.ischool.im;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ChatActivity;
import com.welnoto.ischool.activity.ChatGroupDetailInfoActivity;
import com.welnoto.ischool.activity.ContactActivity;
import com.welnoto.ischool.activity.ContactListActivity;
import com.welnoto.ischool.activity.EditGroupNameActivity;
import com.welnoto.ischool.activity.RecentMessageActivity;
import com.welnoto.ischool.activity.SchoolActivity;
import com.welnoto.ischool.activity.ServiceListActivity;
import com.welnoto.ischool.activity.UserDetailActivity;
import com.welnoto.ischool.adapter.ChatListAdapter;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.db.DataSyncService;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.im.core.model.MessagePacket;
import com.welnoto.ischool.im.core.model.PacketHeader;
import com.welnoto.ischool.im.core.netty.IMClient;
import com.welnoto.ischool.im.core.netty.MessageSendListener;
import com.welnoto.ischool.im.model.ChatGroup;
import com.welnoto.ischool.im.model.ChatMessage;
import com.welnoto.ischool.im.model.GroupChatMessage;
import com.welnoto.ischool.im.model.RecentContact;
import com.welnoto.ischool.im.model.SXIMMessage;
import com.welnoto.ischool.im.model.ShouxinerMessage;
import com.welnoto.ischool.model.ConfigInfo;
import com.welnoto.ischool.model.ContactUser;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.receiver.MIPushReceiver;
import com.welnoto.ischool.scheme.SchemeParserManager;
import com.welnoto.ischool.start.ShadowMicrophone;
import com.welnoto.ischool.start.Start;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.util.NotificationUtil;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.netty.channel.ChannelHandlerContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat jobs through their screens, with 李老师 (202) answering through the IM stand-in.
 */
@Config(shadows = ShadowMicrophone.class)
public class ChatJobsTest extends ImTestBase {

    @Test
    public void privateTextReachesThePeerAndHisAnswerStaysInTheChat() throws Exception {
        // The scheme route starts the chat from the application context; started() catches that
        // intent so the real screen can be built from it.
        SchemeParserManager.showScheme(RuntimeEnvironment.getApplication(), "ischool://page/im-privacy-chat?id=" + LI_UID);
        ActivityController<ChatActivity> screen = Robolectric.buildActivity(ChatActivity.class, started()).setup();
        ChatActivity chat = screen.get();
        ((EditText) chat.findViewById(R.id.input_edittext)).setText("明天开家长会");
        // The sent text becomes the adapter's first row, and its local state turns to sent once
        // the client reports success.
        chat.findViewById(R.id.send_message_btn).performClick();
        final List<?> messages = adapter(chat).mChatMessages;
        idleIm("the send", new Condition() {
            @Override
            public boolean holds() {
                return ((ChatMessage) messages.get(0)).localStats == ChatMessage.LOCAL_STATE_SENDED;
            }
        });
        // 李老师 is not connected: the server keeps the text for him, after the school's post
        List<SXIMMessage> kept = server.im.takeOffline(LI_UID);
        // Only the last item in the list taken for LI_UID is this text.
        assertEquals("明天开家长会", ((ChatMessage) kept.get(kept.size() - 1)).msg);
        idleIm("the recent chat", new Condition() {
            @Override
            public boolean holds() {
                // Sending also creates a recent-contact row in the local database, and its contact
                // name is checked once the row exists.
                return stored(LI_UID) != null;
            }
        });
        assertEquals("李老师", stored(LI_UID).contactName);

        // A packet from LI_UID to WANG_UID arrives on the open chat, which appends it as the
        // second row.
        server.im.send(LI_UID, text(WANG_UID, "好的，收到"));
        idleIm("the answer", new Condition() {
            @Override
            public boolean holds() {
                return messages.size() == 2;
            }
        });
        screen.pause().stop().destroy();
        // Destroying the screen and building a new one with chat type 0 shows that both texts were
        // stored locally; the new adapter loads them in the order they were sent.
        screen = Robolectric.buildActivity(ChatActivity.class, chatWith(LI_UID, "0")).setup();
        final List<?> stored = adapter(screen.get()).mChatMessages;
        idleIm("the stored chat", new Condition() {
            @Override
            public boolean holds() {
                return stored.size() == 2;
            }
        });
        assertEquals("明天开家长会", ((ChatMessage) stored.get(0)).getContent());
        assertEquals("好的，收到", ((ChatMessage) stored.get(1)).getContent());
        screen.pause().stop().destroy();
    }

    @Test
    public void groupTextReachesEveryOtherMemberAndIsAcknowledged() throws Exception {
        // Only the two other members are passed; the creator is not in the list.
        List<ChatGroup.ChatGroupMember> members = new ArrayList<>();
        for (long uid : new long[]{202, 401}) {
            ChatGroup.ChatGroupMember member = new ChatGroup.ChatGroupMember();
            member.uid = uid;
            members.add(member);
        }
        Reply<ApiDataResult<ChatGroup>> created = new Reply<>();
        AppService.getInstance().createGroupChatAsync("三(1)班家校群", "", members, created);
        String gid = String.valueOf(created.get().data.gid);
        // Each Member connects as its own user, so the server has two live recipients for the
        // group text.
        final Member li = new Member(202);
        final Member parent = new Member(401);

        // the server's acknowledgement may come before the app has noted the packet as sent
        final List<Integer> acks = new CopyOnWriteArrayList<>();
        // The app's listener is kept and wrapped: each callback is forwarded unchanged, and
        // acknowledgements are recorded on the way through.
        final MessageSendListener app = service().mSendListener;
        service().mImClient.setMessageSendListener(new MessageSendListener() {
            @Override
            public void onMessageSendSuccess(int messageId) {
                app.onMessageSendSuccess(messageId);
            }

            @Override
            public void onMessageSendFailed(int messageId) {
                app.onMessageSendFailed(messageId);
            }

            @Override
            public void onMessageAckReceived(int messageId) {
                acks.add(messageId);
                app.onMessageAckReceived(messageId);
            }
        });
        // Chat type "2" opens the group chat for the new gid.
        ActivityController<ChatActivity> screen = Robolectric.buildActivity(ChatActivity.class, chatWith(gid, "2")).setup();
        ChatActivity chat = screen.get();
        ((EditText) chat.findViewById(R.id.input_edittext)).setText("明天春游，请带水壶");
        chat.findViewById(R.id.send_message_btn).performClick();
        final List<?> messages = adapter(chat).mChatMessages;
        idleIm("the members' texts and the acknowledgement", new Condition() {
            @Override
            public boolean holds() {
                // All four must hold at once: each member got one packet, the app marked its copy
                // as sent, and exactly one acknowledgement arrived.
                return li.received.size() == 1 && parent.received.size() == 1
                        && ((ChatMessage) messages.get(0)).localStats == ChatMessage.LOCAL_STATE_SENDED
                        && acks.size() == 1;
            }
        });
        for (Member member : new Member[]{li, parent}) {
            GroupChatMessage text = (GroupChatMessage) member.received.get(0);
            assertEquals("明天春游，请带水壶", text.getContent());
            // Group packets carry the sender's uid as from and the group id, not a member's id, as
            // to.
            assertEquals(WANG_UID, text.from);
            assertEquals(gid, text.to);
            // Each member holds an open connection, so it is destroyed once it has been checked.
            member.destroy();
        }
        screen.pause().stop().destroy();
    }

    @Test
    public void heldVoiceReachesThePeerWithItsRecordingAndLength() throws Exception {
        final Member li = new Member(202);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ActivityController<ChatActivity> screen = Robolectric.buildActivity(ChatActivity.class, chatWith(LI_UID, "0")).setup();
        ChatActivity chat = screen.get();
        // The left button switches the input to hold-to-talk, which makes the voice view the one
        // that takes the touches below.
        chat.findViewById(R.id.left_btn).performClick();
        View voice = chat.findViewById(R.id.input_editvoice);
        // A down event at point (1,1) starts the hold; the up event below ends it.
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The hold is timed by the wall clock, and idleIm keeps waiting until 2.5 seconds have
        // passed.
        final long release = System.currentTimeMillis() + 2500;
        idleIm("a hold of two and a half seconds", new Condition() {
            @Override
            public boolean holds() {
                return System.currentTimeMillis() >= release;
            }
        });
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        idleIm("the voice message", new Condition() {
            @Override
            public boolean holds() {
                return li.received.size() == 1;
            }
        });
        ChatMessage.MediaContent content = (ChatMessage.MediaContent) ((ChatMessage) li.received.get(0)).getContent();
        // The duration is kept in whole seconds, so a 2.5-second hold is reported as 2.
        assertEquals(2, content.duration);
        byte[] amr;
        // AttachHelper turns the message's url into the address of the AMR file, which is read in
        // full with URL.openStream.
        try (InputStream in = new URL(AttachHelper.getAmrUrl(content.url)).openStream()) {
            amr = in.readAllBytes();
        }
        // The file starts with the six-byte AMR header, and the frames after it give the length.
        // For example, 2.5 seconds is 125 frames, and (4006 - 6) / 32 / 50 is 2 by integer
        // division, which matches the duration.
        assertEquals("#!AMR\n", new String(amr, 0, 6, "US-ASCII"));
        // 12.2 kbit/s frames of 32 bytes, 50 a second
        assertEquals(content.duration, (amr.length - 6) / 32 / 50);
        li.destroy();
        screen.pause().stop().destroy();
    }

    @Test
    public void groupMadeFromAPrivateChatIsRenamedAndLeft() throws Exception {
        User li = new User();
        li.uid = Long.parseLong(LI_UID);
        li.userName = "李老师";
        // EXTRA_CHAT_USER gives the screen the peer's profile as well as the id.
        Intent intent = chatWith(LI_UID, "0").putExtra(ChatActivity.EXTRA_CHAT_USER, li);
        ActivityController<ChatActivity> screen = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        ChatActivity chat = screen.get();
        // The title's right button starts two activities: the contact picker, for a result, and a
        // plain one. The plain one is taken off here, so the later wait sees only the group chat.
        chat.findViewById(R.id.titleview_right_parent).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        shadowOf(chat).getNextStartedActivity();
        assertEquals(ContactListActivity.class.getName(), pick.intent.getComponent().getClassName());
        User parent = new User();
        parent.uid = 401;
        ContactUser.SelectListUser picked = new ContactUser.SelectListUser();
        picked.users = new ArrayList<>(Collections.singletonList(parent));
        // The picker's answer is built by hand: RESULT_OK with one user, uid 401, under
        // select_data.
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("select_data", picked));
        final ShadowActivity shadow = shadowOf(chat);
        // The group is created on the server, and the chat opens the new group chat only after the
        // server answers, so the test waits for a started activity.
        idleIm("the group chat", new Condition() {
            @Override
            public boolean holds() {
                return shadow.peekNextStartedActivity() != null;
            }
        });
        Intent groupChat = shadow.getNextStartedActivity();
        assertEquals("2", groupChat.getStringExtra(ChatActivity.EXTRA_CHAT_TYPE));
        String gid = groupChat.getStringExtra(ChatActivity.EXTRA_CHAT_ID);
        ChatGroup group = group(gid);
        // Three members: the two from the private chat plus the one picked.
        assertEquals(3, group.members.size());
        screen.pause().stop().destroy();

        // The rename screen takes the group's id and current name as extras; tapping the right
        // title button submits the name and closes the screen.
        EditGroupNameActivity rename = Robolectric.buildActivity(EditGroupNameActivity.class,
                new Intent().putExtra("GroupId", group.gid).putExtra("GroupName", group.name)).setup().get();
        ((EditText) rename.findViewById(R.id.mEdt_Name)).setText("三年级家校群");
        rename.findViewById(R.id.titleview_right_parent).performClick();
        finished(rename);
        // The new name is read back from the server, not from the screen.
        assertEquals("三年级家校群", group(gid).name);

        final ChatGroupDetailInfoActivity detail = Robolectric.buildActivity(ChatGroupDetailInfoActivity.class,
                new Intent().putExtra("GroupID", gid)).setup().get();
        idleIm("the members", new Condition() {
            @Override
            public boolean holds() {
                // The member grid gets its adapter once the group's details have loaded, and only
                // then is the exit button used.
                return ((android.widget.GridView) detail.findViewById(R.id.mGV_DataList)).getAdapter() != null;
            }
        });
        detail.findViewById(R.id.mBtn_ExitAndDelete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ListView choices = (ListView) confirm.findViewById(R.id.select_dialog_list);
        // The first item of the select dialog is the one that confirms leaving.
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        finished(detail);
        // The result intent tells the caller that the user left, and group() returning null shows
        // the server no longer lists the user in the group.
        assertTrue(shadowOf(detail).getResultIntent().getBooleanExtra(ChatGroupDetailInfoActivity.EXTRA_DATA_EXIT, false));
        assertEquals(null, group(gid));
    }

    @Test
    public void cancelledMemberPickerLeavesTheAddCell() throws Exception {
        // The group is the creator plus one other member.
        ChatGroup.ChatGroupMember li = new ChatGroup.ChatGroupMember();
        li.uid = Long.parseLong(LI_UID);
        Reply<ApiDataResult<ChatGroup>> created = new Reply<>();
        AppService.getInstance().createGroupChatAsync("三(1)班家校群", "", Collections.singletonList(li), created);
        ChatGroupDetailInfoActivity detail = Robolectric.buildActivity(ChatGroupDetailInfoActivity.class,
                new Intent().putExtra("GroupID", String.valueOf(created.get().data.gid))).setup().get();
        final android.widget.GridView grid = (android.widget.GridView) detail.findViewById(R.id.mGV_DataList);
        idleIm("the members and the add cell", new Condition() {
            @Override
            public boolean holds() {
                // Three cells: the two members and the trailing add cell.
                return grid.getChildCount() == 3;
            }
        });
        grid.getChildAt(2).findViewById(R.id.mIv_HeadView).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(ContactListActivity.class.getName(), pick.intent.getComponent().getClassName());
        // A cancelled pick with no data must leave the grid as it was, with the add cell still
        // last.
        shadowOf(detail).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertEquals(3, grid.getAdapter().getCount());
        // The add cell is a User entry whose userName is AddButton.
        assertEquals("AddButton", ((User) grid.getAdapter().getItem(2)).userName);
    }

    @Test
    public void recentChatIsCountedOpenedAndDeleted() throws Exception {
        // Each text is sent and then awaited until it is the stored last message, so the two
        // arrive in order and both count as unread.
        for (final String text : new String[]{"在吗？", "家长会改到周五"}) {
            server.im.send(LI_UID, text(WANG_UID, text));
            idleIm("the text", new Condition() {
                @Override
                public boolean holds() {
                    RecentContact li = stored(LI_UID);
                    return li != null && text.equals(li.lastMessage);
                }
            });
        }
        ActivityController<RecentMessageActivity> screen = Robolectric.buildActivity(RecentMessageActivity.class).setup();
        RecentMessageActivity recent = screen.get();
        final ListView list = (ListView) recent.findViewById(R.id.messagelist);
        idleIm("the list", new Condition() {
            @Override
            public boolean holds() {
                return row(list, LI_UID) != null;
            }
        });
        // The unread count is two, one per text, and the last message is the newer text.
        assertEquals(2, row(list, LI_UID).newMessageCount);
        assertEquals("家长会改到周五", row(list, LI_UID).lastMessage);

        int position = position(list, LI_UID);
        // Clicking the row opens the chat with the contact's id and clears the stored unread
        // count, which the wait below checks.
        list.performItemClick(list.getChildAt(position), position, 0);
        Intent chat = shadowOf(recent).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(LI_UID, chat.getStringExtra(ChatActivity.EXTRA_CHAT_ID));
        idleIm("the texts read", new Condition() {
            @Override
            public boolean holds() {
                return stored(LI_UID).newMessageCount == 0;
            }
        });

        // A long press opens a menu dialog, and click() then taps the clickable ancestor of its
        // delete label.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, 0);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
        idleIm("the deletion", new Condition() {
            @Override
            public boolean holds() {
                // Both the list row and the stored contact must be gone.
                return row(list, LI_UID) == null && stored(LI_UID) == null;
            }
        });
        // its list's late reloads would otherwise land in the next test
        screen.pause().stop().destroy();
    }

    @Test
    public void textAfterTheLastChatIsDeletedShowsInTheRecentList() throws Exception {
        // The seeded post gives the recent list exactly one chat, account 9001, to delete.
        awaitPost();
        ActivityController<RecentMessageActivity> screen = Robolectric.buildActivity(RecentMessageActivity.class).setup();
        final ListView list = (ListView) screen.get().findViewById(R.id.messagelist);
        idleIm("the list", new Condition() {
            @Override
            public boolean holds() {
                return list.getAdapter().getCount() == 1 && row(list, "9001") != null;
            }
        });
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
        idleIm("the deletion", new Condition() {
            @Override
            public boolean holds() {
                return stored("9001") == null;
            }
        });
        // five seconds after it opened, the list reloads, finds no chat and hides itself
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        idleIm("the emptied list", new Condition() {
            @Override
            public boolean holds() {
                return list.getVisibility() == View.GONE;
            }
        });
        // A new text after the list was hidden must bring the list back, with the sender's row in
        // it.
        server.im.send(LI_UID, text(WANG_UID, "王老师，在吗？"));
        idleIm("the text", new Condition() {
            @Override
            public boolean holds() {
                return row(list, LI_UID) != null;
            }
        });
        assertEquals(View.VISIBLE, list.getVisibility());
        screen.pause().stop().destroy();
    }

    @Test
    public void publicAccountPostArrivesAndItsLinkOpens() throws Exception {
        awaitPost();
        // The post's sender is stored under its account id together with the account's display
        // name.
        assertEquals("自研实验小学", stored("9001").contactName);

        // The route to the account's message list starts ServiceListActivity from the application,
        // and started() catches that intent.
        SchemeParserManager.showScheme(RuntimeEnvironment.getApplication(), "ischool://page/im-pubaccount-msglist?id=9001");
        final ServiceListActivity page = Robolectric.buildActivity(ServiceListActivity.class, started()).setup().get();
        final RecyclerView posts = (RecyclerView) page.findViewById(R.id.service_list_recycler);
        idleIm("the posts", new Condition() {
            @Override
            public boolean holds() {
                return posts.getChildCount() == 1;
            }
        });
        assertEquals("本周一升旗仪式", ((TextView) posts.findViewById(R.id.item_service_List_title)).getText().toString());
        // Tapping the post opens its link; the start is recorded on the application, and the
        // target is SchoolActivity.
        posts.findViewById(R.id.item_service_list_layout_all).performClick();
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SchoolActivity.class.getName(), link.getComponent().getClassName());
    }

    @Test
    public void classContactOpensHisCardAndAChat() throws Exception {
        Reply<ApiDataResult<List<Group>>> groups = new Reply<>();
        AppService.getInstance().getGroupListAsync(groups);
        // Syncing the fetched groups against an empty previous list stores all of them in the
        // local database that the contacts screen reads.
        DataSyncService.syncForFull(new ArrayList<Group>(), groups.get().data, true, UserDbService.getCurrentUserInstance(), -1);
        final ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class).setup().get();
        idleIm("the classes", new Condition() {
            @Override
            public boolean holds() {
                return withText(contacts.getWindow().getDecorView(), "三(1)班 通讯录") != null;
            }
        });
        // The class entry starts that class's contact list with its gid under EXTRA_GID.
        click(contacts.getWindow().getDecorView(), "三(1)班 通讯录");
        Intent classList = shadowOf(contacts).getNextStartedActivity();
        assertEquals(1001, classList.getLongExtra(ContactListActivity.EXTRA_GID, 0));

        // The intent the contacts screen started is used to build the next screen, as Android
        // would.
        final ContactListActivity list = Robolectric.buildActivity(ContactListActivity.class, classList).setup().get();
        idleIm("the class's people", new Condition() {
            @Override
            public boolean holds() {
                return withText(list.getWindow().getDecorView(), "李老师") != null;
            }
        });
        assertNotNull(withText(list.getWindow().getDecorView(), "张小明爸爸"));
        click(list.getWindow().getDecorView(), "李老师");
        Intent card = shadowOf(list).getNextStartedActivity();
        assertEquals(UserDetailActivity.class.getName(), card.getComponent().getClassName());

        final UserDetailActivity detail = Robolectric.buildActivity(UserDetailActivity.class, card).setup().get();
        idleIm("his card", new Condition() {
            @Override
            public boolean holds() {
                return "李老师".contentEquals(((TextView) detail.findViewById(R.id.information_detail_name)).getText());
            }
        });
        // The card's button opens a private chat with the user's id and profile.
        detail.findViewById(R.id.service_detail_btn).performClick();
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(LI_UID, chat.getStringExtra(ChatActivity.EXTRA_CHAT_ID));
        assertEquals("李老师", ((User) chat.getSerializableExtra(ChatActivity.EXTRA_CHAT_USER)).userName);
    }

    @Test
    public void textInTheBackgroundIsNotifiedAndTheNotificationOpensTheChat() throws Exception {
        // its notification, shown under the same id, would otherwise replace the text's
        awaitPost();
        // The app is reported as in the background before the text arrives, which is the case this
        // test checks for a notification.
        Start.reportBackground();
        server.im.send(LI_UID, text(WANG_UID, "王老师，在吗？"));
        final android.app.NotificationManager manager = NotificationUtil.getNotificationManager();
        final Notification[] notification = new Notification[1];
        idleIm("the notification", new Condition() {
            @Override
            public boolean holds() {
                // Notifications are matched on their text extra, formatted as the sender's name, a
                // colon, a space, then the text.
                return (notification[0] = notified(manager, Notification.EXTRA_TEXT, "李老师: 王老师，在吗？")) != null;
            }
        });

        // The notification's intent opens the recent list, which at once starts the chat with the
        // sender as chat type 0.
        Intent tapped = shadowOf(notification[0].contentIntent).getSavedIntent();
        ActivityController<RecentMessageActivity> recent = Robolectric.buildActivity(RecentMessageActivity.class, tapped).setup();
        Intent chat = shadowOf(recent.get()).getNextStartedActivity();
        assertEquals(LI_UID, chat.getStringExtra(ChatActivity.EXTRA_CHAT_ID));
        assertEquals("0", chat.getStringExtra(ChatActivity.EXTRA_CHAT_TYPE));
        recent.pause().stop().destroy();
    }

    @Test
    public void vendorPushTokenIsReportedAndANoticeOpensItsPage() throws Exception {
        // App registered MiPush as it started; the home reports the registration id after login
        MIPushReceiver.setToken();
        // The token reaches the server only after login, so the wait polls the server's token map
        // for the user's uid.
        idleIm("the push token", new Condition() {
            @Override
            public boolean holds() {
                return server.state.pushTokens.containsKey(Long.valueOf(WANG_UID));
            }
        });
        // The stored value is a fixed prefix, a space, and a 36-character id of hex digits and
        // dashes.
        assertTrue(server.state.pushTokens.get(Long.valueOf(WANG_UID)).matches("mipush [0-9a-f-]{36}"));

        ShouxinerMessage notice = new ShouxinerMessage();
        notice.title = "学校通知";
        notice.msg = "请查看最近的聊天";
        notice.uri = "ischool://page/im-recent-chat";
        // The notice is pushed to WANG_UID only, and its uri decides which page the notification
        // opens.
        server.im.push(notice, Collections.singletonList(WANG_UID));
        final android.app.NotificationManager manager = NotificationUtil.getNotificationManager();
        final Notification[] notification = new Notification[1];
        idleIm("the notice", new Condition() {
            @Override
            public boolean holds() {
                return (notification[0] = notified(manager, Notification.EXTRA_TITLE, "学校通知")) != null;
            }
        });
        // The notification's intent targets the recent-chat page that the uri names.
        Intent page = shadowOf(notification[0].contentIntent).getSavedIntent();
        assertEquals(RecentMessageActivity.class.getName(), page.getComponent().getClassName());
    }

    /**
     * Another member's phone: the app's IM client, signed in with his own session, keeping the
     * chat packets it gets.
     */
    private class Member extends IMClient {
        /**
         * Written from the client's network thread and read by test conditions, so a copy-on-write
         * list is used.
         */
        final List<SXIMMessage> received = new CopyOnWriteArrayList<>();

        Member(long uid) throws Exception {
            // The shared interface config is borrowed: its suid is swapped for a session
            // registered to this uid, used for the login, and then put back.
            ConfigInfo config = AppService.getInstance().getInterfaceConfig();
            String wang = config.suid;
            config.suid = "phone-" + uid;
            // The session has to be known to the server before login so that it maps to this
            // member's uid.
            server.state.sessions.put(config.suid, uid);
            final CountDownLatch done = new CountDownLatch(1);
            loginToServerAsync("127.0.0.1", config.imServerPort, new AsyncCallbackWrapper<Void>() {
                @Override
                public void onComplete(Void value) {
                    done.countDown();
                }
            });
            // Login is awaited for up to 20 seconds, so the member is connected before the test
            // sends anything.
            assertTrue(done.await(20, TimeUnit.SECONDS));
            // Restoring the suid keeps the app's own client on its original session.
            config.suid = wang;
            assertTrue(isLogined());
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, PacketHeader packet) throws Exception {
            // Chat packets are decoded and kept; every other packet goes on to IMClient's own
            // handling.
            if (packet instanceof MessagePacket) {
                received.add(CodecHelper.convertPacketToMsg((MessagePacket) packet));
            } else {
                super.channelRead0(ctx, packet);
            }
        }
    }

    /** The seeded post, which reached 王老师 over IM when he connected. */
    private void awaitPost() {
        // Done once account 9001 has a recent-contact row.
        idleIm("the post", new Condition() {
            @Override
            public boolean holds() {
                return stored("9001") != null;
            }
        });
    }

    /** The page that a route opened from the application. */
    private Intent started() {
        final Intent[] started = new Intent[1];
        idleIm("the route's page", new Condition() {
            @Override
            public boolean holds() {
                // Each getNextStartedActivity call consumes one intent, so the condition keeps the
                // first one that is not null.
                return (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;
            }
        });
        return started[0];
    }

    /**
     * Returns the first posted notification whose extra under the key equals the text, or null.
     */
    private static Notification notified(android.app.NotificationManager manager, String key, String text) {
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (text.contentEquals(notification.extras.getCharSequence(key))) {
                return notification;
            }
        }
        return null;
    }

    private static Intent chatWith(String id, String type) {
        // These tests use chat type "0" for private chats and "2" for groups.
        return new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra(ChatActivity.EXTRA_CHAT_ID, id).putExtra(ChatActivity.EXTRA_CHAT_TYPE, type);
    }

    private static ChatListAdapter adapter(ChatActivity chat) {
        return (ChatListAdapter) ((ListView) chat.findViewById(R.id.chat_meassage_list)).getAdapter();
    }

    /** The chat group as the server has it now, or null when 王老师 is not in it. */
    private static ChatGroup group(String gid) {
        Reply<ApiDataResult<List<ChatGroup>>> groups = new Reply<>();
        // The groups come from the server, so the result reflects renames and leaving.
        AppService.getInstance().getGroupsAsync(groups);
        for (ChatGroup group : groups.get().data) {
            if (String.valueOf(group.gid).equals(gid)) {
                return group;
            }
        }
        return null;
    }

    private void finished(final Activity activity) {
        idleIm("the screen to close", new Condition() {
            @Override
            public boolean holds() {
                return activity.isFinishing();
            }
        });
    }

    private static RecentContact row(ListView list, String contactId) {
        // Looks the contact up in the adapter's data, not the visible children, and returns null
        // when the list has no row for that id.
        int position = position(list, contactId);
        return position < 0 ? null : (RecentContact) list.getAdapter().getItem(position);
    }

    private static int position(ListView list, String contactId) {
        // A linear scan of the adapter that returns -1 when the id is absent.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (contactId.equals(((RecentContact) list.getAdapter().getItem(i)).contactId)) {
                return i;
            }
        }
        return -1;
    }

    private static RecentContact stored(String contactId) {
        Reply<RecentContact> contact = new Reply<>();
        // Reads the local table rather than the list, so the result shows what was stored or
        // deleted.
        UserDbService.getCurrentUserInstance().getRecentContactByContactIdAsync(contactId, contact);
        return contact.get();
    }



    /** Taps the text's nearest clickable view. */
    private static void click(View root, String text) {
        View view = withText(root, text);
        // Climbs from the view that shows the text to the first ancestor with a click listener,
        // because the text view itself may not be clickable.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }
}
