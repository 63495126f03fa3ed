/*
 * Shows the current user's recent conversations in a pull-to-refresh list and keeps that list
 * current from local push broadcasts. getData loads the recent-contact list asynchronously from
 * UserDbService, drops the user's own entry, puts the result into the adapter and installs the
 * click and long-click listeners. Pull-to-refresh, one handler message sent 5 seconds after
 * registration, and the chat-action and UpdateUI broadcasts all trigger getData. Private, group
 * and service message broadcasts instead build a RecentContact and move it to the top through
 * addNewData. newInstance returns one static instance, which onDestroy clears together with the
 * receiver.
 */
package com.welnoto.ischool.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import butterknife.BindView;

import com.scwang.smartrefresh.header.PhoenixHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.welnoto.ischool.App;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ChatActivity;
import com.welnoto.ischool.activity.RecentMessageActivity;
import com.welnoto.ischool.activity.ServiceListActivity;
import com.welnoto.ischool.adapter.MessageListAdapter;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.biz.ChatGroupManager;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.im.MessageHelper;
import com.welnoto.ischool.im.NettyPushService;
import com.welnoto.ischool.im.model.ChatGroup;
import com.welnoto.ischool.im.model.GroupChatMessage;
import com.welnoto.ischool.im.model.PrivateChatMessage;
import com.welnoto.ischool.im.model.ReadMessage;
import com.welnoto.ischool.im.model.RecentContact;
import com.welnoto.ischool.model.LoginUser;
import com.welnoto.ischool.model.ServiceChatMessage;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.view.AlertDialog;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.SwipeListView;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends FragmentBase implements OnRefreshListener {
    public static String EXTRA_LASTMESSAGE = "lastmsg";
    public static String EXTRA_LASTTIME = "lasttime";
    public static final int RESULT_SHOW_CHAT_LIST = 100;
    public MessageListAdapter listAdapter;
    @BindView(R.id.messagelist)
    SwipeListView messagelist;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.emptyView)
    ListEmptyView mEmptyView;
    /**
     * Static instance returned by newInstance; onDestroy sets it to null, so the next call creates
     * a new fragment.
     */
    private static MessageFragment messageFragment;
    /**
     * Non-null only between startReceiver and unregisterReceiver; startReceiver checks it so the
     * receiver is not registered twice.
     */
    private MessageListReceiver messageListReceiver;
    /**
     * Holder of the most recently clicked row, read from the row view's tag.
     */
    private MessageListAdapter.Viewholder viewholder;

    public static MessageFragment newInstance() {
        if (messageFragment == null) {
            messageFragment = new MessageFragment();
        }
        return messageFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates fragment_message directly and finds the three views by hand. The base class's
        // onViewCreated still binds the same IDs with ButterKnife and then calls init.
        View fragment_view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_message, container, false);
        mEmptyView = (ListEmptyView) fragment_view.findViewById(R.id.emptyView);
        messagelist = (SwipeListView) fragment_view.findViewById(R.id.messagelist);
        mRefreshLayout = (SmartRefreshLayout) fragment_view.findViewById(R.id.refreshLayout);
        return fragment_view;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_message;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Row swiping is off. Only pull-to-refresh is active, load-more is disabled and the
        // content is blocked while a refresh runs.
        messagelist.setEnableSwipe(false);
        mRefreshLayout.setRefreshHeader(new PhoenixHeader(getActivity()));
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setPrimaryColorsId(R.color.blue);
        mRefreshLayout.setDisableContentWhenLoading(true);

        // The adapter starts with an empty list, which getData replaces once the database answers.
        listAdapter = new MessageListAdapter(getActivity(), new ArrayList<RecentContact>(), messagelist);
        listAdapter.setRightWidth(messagelist.getRightViewWidth());
        messagelist.setAdapter(listAdapter);

        // The receiver is registered before the first load. Pushes that arrive during that load go
        // through addNewData, and getData's result then replaces the whole list.
        startReceiver();
        // autoRefresh shows the refresh header and calls onRefresh, which runs getData.
        mRefreshLayout.autoRefresh();
    }

    /**
     * The visibility callbacks from FragmentBase need no action here; refreshes and broadcasts
     * keep the list current.
     */
    @Override
    protected void onFirstUserVisible() {

    }

    @Override
    protected void onFirstUserInVisible() {

    }

    @Override
    protected void onUserVisible() {

    }

    @Override
    protected void onUserInvisible() {

    }

    /**
     * Registers the receiver for five actions on the app's local broadcast instance, and also
     * schedules one extra getData run 5000 ms later through mUpdateHandler.
     */
    public void startReceiver() {
        if (messageListReceiver == null) {
            messageListReceiver = new MessageListReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.welnoto.ischool.im.PushEvent.PrivateChatMessage");
            intentFilter.addAction("com.welnoto.ischool.im.PushEvent.GroupChatMessage");
            intentFilter.addAction("com.welnoto.ischool.im.PushEvent.PublishChatMessage");
            // This action uses a different package prefix from the other four, so senders must use
            // exactly this string.
            intentFilter.addAction("com.idtechinfo.shouxiner.activity.ChatActivity.chat_action");
            intentFilter.addAction("com.welnoto.ischool.im.PushEvent.UpdateUI");
            BroadcastUtil.getLocalBroadcastInstance().registerReceiver(messageListReceiver, intentFilter);
            mUpdateHandler.sendEmptyMessageDelayed(0, 5000);
        }
    }

    /**
     * Reloads with getData for any message it receives; the no-argument Handler runs on the looper
     * of the thread that creates the fragment.
     */
    private Handler mUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            getData();
        }
    };

    /**
     * Does nothing when there is no current user database. Otherwise both callbacks check that the
     * activity still exists before they touch any views.
     */
    private void getData() {
        if (UserDbService.getCurrentUserInstance() != null) {

            UserDbService.getCurrentUserInstance().getRecentContactListAsync(new IAsyncCallback<List<RecentContact>>() {
                @Override
                public void onComplete(List<RecentContact> result) {
                    // The callback can arrive after the fragment has left its activity; returning
                    // here stops it from touching views or starting activities.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    if (mRefreshLayout != null && !getActivity().isFinishing()) {
                        // Ends the pull-to-refresh animation whether or not the data changed.
                        mRefreshLayout.finishRefresh();
                    }
                    LoginUser loginUser = AppService.getInstance().getCurrentUser();
                    List<RecentContact> newData = new ArrayList<>();
                    // An empty list shows the empty view and hides the list; the adapter is still
                    // cleared and the listeners set. A null result skips this and clears the list.
                    if (result != null && result.size() == 0) {
                        mEmptyView.setEmptyView(ListEmptyView.Status.EMPTY);
                        mEmptyView.setEmptyText("没有更多消息");
                        messagelist.setVisibility(View.GONE);
                    } else {
                        messagelist.setVisibility(View.VISIBLE);
                        mEmptyView.setEmptyView(ListEmptyView.Status.GONE);
                    }
                    if (result != null) {
                        for (RecentContact recentContact : result) {
                            // Drops the entry keyed by the user's own uid as a string; for
                            // example, uid 42 removes contactId "42".
                            if (!recentContact.contactId.equals("" + loginUser.uid)) {
                                newData.add(recentContact);
                            }
                        }
                    }
                    if (listAdapter != null) {
                        // The filtered copy replaces the adapter's list. The listeners below read
                        // listAdapter.mRecentContacts when a row is tapped, so they see the list
                        // as it is at that moment.
                        listAdapter.mRecentContacts = newData;
                        listAdapter.notifyDataSetChanged();
                    }
                    if (messagelist != null) {
                        // Each load installs a new listener, which replaces the previous one.
                        messagelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // contactType 1, the type the PublishChatMessage branch assigns,
                                // opens ServiceListActivity with a User built from the row; every
                                // other type opens ChatActivity.
                                if (listAdapter.mRecentContacts.get(position).contactType == 1) {
                                    try {
                                        Intent intent = new Intent(App.getAppContext(), ServiceListActivity.class);
                                        User user = new User();
                                        user.userName = listAdapter.mRecentContacts.get(position).contactName;
                                        // contactId must parse as a long; if it does not, the
                                        // stack trace is printed and no activity starts.
                                        user.uid = Long.parseLong(listAdapter.mRecentContacts.get(position).contactId);
                                        user.icon = listAdapter.mRecentContacts.get(position).icon;
                                        intent.putExtra("data", user);
                                        getActivity().startActivity(intent);
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    Intent intent = new Intent(App.getAppContext(), ChatActivity.class);
                                    intent.putExtra("chatid", listAdapter.mRecentContacts.get(position).contactId);
                                    intent.putExtra("chat_title", listAdapter.mRecentContacts.get(position).contactName);
                                    // chat_type is sent as a string, for example "2" for a group
                                    // row.
                                    intent.putExtra("chat_type", listAdapter.mRecentContacts.get(position).contactType+"");
                                    getActivity().startActivity(intent);
                                }
                                //设置未读消息为已读
                                UserDbService.getCurrentUserInstance().getUnreadIdsSimpleAsync(
                                        listAdapter.mRecentContacts.get(position).contactType,
                                        listAdapter.mRecentContacts.get(position).contactId,
                                        listAdapter.mRecentContacts.get(position).newMessageCount,
                                        new AsyncCallbackWrapper<List<Long>>() {
                                            @Override
                                            public void onComplete(List<Long> result) {
                                                // With no unread ids there is nothing to report.
                                                if (result == null || result.size() == 0) {
                                                    return;
                                                }
                                                ReadMessage readMessage = new ReadMessage();
                                                // Copies the boxed ids into the primitive array that
                                                // ReadMessage carries, so [7, 9] becomes id = {7,
                                                // 9}, and then sends it through NettyPushService.
                                                readMessage.id = new long[result.size()];
                                                for (int i = 0; i < result.size(); i++) {
                                                    readMessage.id[i] = result.get(i);
                                                }
                                                NettyPushService.send(getActivity(), readMessage);
                                            }
                                        });

                                // Clears the badge on the tapped row at once instead of waiting
                                // for the database update below.
                                viewholder = (MessageListAdapter.Viewholder) view.getTag();
                                viewholder.mNew_msg_count.setText("0");
                                viewholder.mNew_msg_count.setVisibility(View.GONE);
                                // The in-memory count is zeroed as well, so the next
                                // notifyDataSetChanged does not bring the badge back. The stored
                                // count is then set to 0, and
                                // RecentMessageActivity.updateMessageNewCount runs once that write
                                // completes.
                                listAdapter.mRecentContacts.get(position).newMessageCount = 0;
                                UserDbService.getCurrentUserInstance().updateRecentContactNewMessageCountAsync(
                                        listAdapter.mRecentContacts.get(position).contactType, listAdapter.mRecentContacts.get(position).contactId, 0,
                                        new AsyncCallbackWrapper<Void>() {
                                            @Override
                                            public void onComplete(Void r) {
                                                RecentMessageActivity.updateMessageNewCount();
                                            }
                                        });
                            }
                        });

                        messagelist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                            @Override
                            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                                // The contact is captured now, because the list may have changed
                                // by the time the dialog button is pressed.
                                final RecentContact recentContact = listAdapter.mRecentContacts.get(position);
                                new AlertDialog(getActivity()).builder()
                                        .setMsg("确认删除该消息吗？")
                                        .setPositiveButton("删除", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Deletes the session through AppService, removes it
                                                // from the local database asynchronously, and
                                                // removes it from the adapter list at once, so the
                                                // row disappears before the database write finishes.
                                                AppService.getInstance().deleteSession(recentContact.contactId, recentContact.lastMsgId, null);
                                                UserDbService.getCurrentUserInstance().deleteRecentContactAsync(recentContact.contactType, recentContact.contactId,
                                                        new AsyncCallbackWrapper<Void>() {
                                                            @Override
                                                            public void onComplete(Void result) {
                                                                RecentMessageActivity.updateMessageNewCount();
                                                            }
                                                        });
                                                listAdapter.mRecentContacts.remove(recentContact);
                                                listAdapter.notifyDataSetChanged();
                                            }
                                        }).setNegativeButton("取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                }).show();
                                // Returning true consumes the long press, so no click is delivered
                                // for it as well.
                                return true;
                            }
                        });
                    }
                }

                @Override
                public void onError(IAsyncCallback.ErrorInfo errorInfo) {
                    // On failure only the refresh animation stops, and the list keeps the data it
                    // already had.
                    if (mRefreshLayout != null && getActivity() != null && !getActivity().isFinishing()) {
                        mRefreshLayout.finishRefresh();
                    }
                }
            });
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Every pull reloads the full list from the database.
        getData();
    }

    /**
     * Message broadcasts update the adapter list in place, while the chat-action and UpdateUI
     * broadcasts reload it from the database.
     */
    class MessageListReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.i("Walker", "onReceive : " + action);
            if ("com.welnoto.ischool.im.PushEvent.PrivateChatMessage".equals(action)) {
                final LoginUser loginUser = AppService.getInstance().getCurrentUser();

                RecentContact contact = new RecentContact();
                // The pushed message arrives as a Serializable extra under "extra_data".
                PrivateChatMessage message = (PrivateChatMessage) intent.getSerializableExtra("extra_data");
                if (message.fromUser != null) {
                    contact.contactName = message.fromUser.userName;
                    contact.icon = message.fromUser.icon;
                }
                // The row is keyed on the sender by default. When the sender is the current user,
                // the recipient's id, name and icon are used instead, so user 42 sending to 57
                // yields contact "57".
                contact.contactId = message.from;
                contact.contactType = 0;
                // Push timestamps are in seconds and are stored in milliseconds, so 1500 becomes
                // 1500000.
                contact.lastContactedTime = message.ts * 1000L;
                contact.lastMessage = MessageHelper.getImMessageText(message);
                if (loginUser == null) {
                    return;
                }
                if (contact.contactId.equals("" + loginUser.uid)) {
                    contact.contactName = message.toUser.userName;
                    contact.icon = message.toUser.icon;
                    contact.contactId = message.to;
                }
                // The user's own messages still move the row to the top, but they do not raise its
                // unread count.
                addNewData(message.from.equals(String.valueOf(loginUser.uid)), contact);
            } else if ("com.welnoto.ischool.im.PushEvent.GroupChatMessage".equals(action)) {
                final LoginUser loginUser = AppService.getInstance().getCurrentUser();

                if (loginUser == null) {
                    return;
                }
                final GroupChatMessage discussGroupChatMessage = (GroupChatMessage) intent.getSerializableExtra("extra_data");
                // Looks up the group by the message's to field, parsed as a long, together with
                // the group version; when no group is found, the message is dropped.
                ChatGroupManager.safeGetChatGroupByGidAndGverAsync(new AsyncCallbackWrapper<ChatGroup>() {
                    @Override
                    public void onComplete(ChatGroup group) {
                        if (group == null) {
                            return;
                        }
                        RecentContact contact = new RecentContact();
                        contact.contactName = group.name;
                        contact.icon = group.image;
                        contact.contactId = group.gid + "";
                        contact.contactType = 2;
                        contact.lastContactedTime = discussGroupChatMessage.ts * 1000L;
                        contact.lastMessage = MessageHelper.getImMessageText(discussGroupChatMessage);
                        if (discussGroupChatMessage.fromUser != null) {
                            if (discussGroupChatMessage.fromUser.uid != loginUser.uid) {
                                // Messages from other members get the sender's name as a prefix,
                                // for example "Ann: hello".
                                contact.lastMessage = discussGroupChatMessage.fromUser.userName + ": " + contact.lastMessage;
                            }
                        }

                        boolean isOwnMessage = discussGroupChatMessage.from.equals(String.valueOf(loginUser.uid));
                        Log.e("Walker", "Add group message, session id: " + discussGroupChatMessage.to);
                        addNewData(isOwnMessage, contact);
                    }
                }, Long.valueOf(discussGroupChatMessage.to), discussGroupChatMessage.gver);
            } else if ("com.welnoto.ischool.im.PushEvent.PublishChatMessage".equals(action)) {

                // Service pushes are always passed as messages from others, so each one raises the
                // unread count.
                RecentContact contact = new RecentContact();
                ServiceChatMessage chatMessage = (ServiceChatMessage) intent.getSerializableExtra("extra_data");
                if (chatMessage.fromUser != null) {
                    contact.contactName = chatMessage.fromUser.userName;
                    contact.icon = chatMessage.fromUser.icon;
                }
                contact.contactId = chatMessage.fromUserId + "";
                contact.contactType = 1;

                contact.lastContactedTime = chatMessage.createTime * 1000L;
                contact.lastMessage = MessageHelper.getImMessageText(chatMessage);
                addNewData(false, contact);
            } else if ("com.idtechinfo.shouxiner.activity.ChatActivity.chat_action".equals(action)) {
                // Both of these actions reload the whole list from the database.
                getData();
            } else if ("com.welnoto.ischool.im.PushEvent.UpdateUI".equals(action)) {
                getData();
            }
        }

        /**
         * Matches rows by contactId only, ignoring contactType. On a match, the new entry keeps
         * the old row's database id, the old row is removed and the new entry goes to index 0; a
         * message from someone else sets its count to the old count plus one, so 3 becomes 4.
         * Without a match, the entry is inserted at the top with count 1, or with its count left
         * unset for the user's own messages.
         */
        private void addNewData(boolean isOwnMessage, RecentContact newData) {
            RecentContact foundSession = null;
            for (int i = 0; i < listAdapter.mRecentContacts.size(); i++) {
                RecentContact oldData = listAdapter.mRecentContacts.get(i);
                if (oldData.contactId.equals(newData.contactId)) {
                    foundSession = oldData;
                    break;
                }
            }
            if (foundSession != null) {
                newData.id = foundSession.id;
                if (!isOwnMessage) {
                    newData.newMessageCount = foundSession.newMessageCount + 1;
                }
                listAdapter.mRecentContacts.remove(foundSession);
                listAdapter.mRecentContacts.add(0, newData);
            } else {
                if (!isOwnMessage) {
                    newData.newMessageCount = 1;
                }
                listAdapter.mRecentContacts.add(0, newData);
            }
            listAdapter.notifyDataSetChanged();
            // Adding any row makes the list non-empty, so the empty view is hidden and the list
            // shown.
            if (messagelist != null && mEmptyView != null) {
                messagelist.setVisibility(View.VISIBLE);
                mEmptyView.setEmptyView(ListEmptyView.Status.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver and drops the adapter and the static instance, so the next
        // newInstance call creates a fresh fragment.
        unregisterReceiver();
        listAdapter = null;
        messageFragment = null;
    }


    public void unregisterReceiver() {
        // Clearing the field lets a later startReceiver call register a new receiver.
        BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(messageListReceiver);
        messageListReceiver = null;
    }

}
