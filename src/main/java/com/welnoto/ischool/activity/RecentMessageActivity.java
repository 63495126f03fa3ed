/*
 * Hosts the recent-contacts list in a fragment and handles being opened with chat extras. onResume
 * checks the current intent: chat type "0" or "2" opens ChatActivity for a chat id, and type "1"
 * opens ServiceListActivity for a user. For any non-empty type it then reports that chat's unread
 * ids as read through the push service and resets the contact's new-message count to zero. onPause
 * strips the chat extras, so the next resume does not forward again. Once opened this way, leaving
 * by back or the title button first starts HomeActivity.
 */
package com.welnoto.ischool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.welnoto.ischool.App;
import com.welnoto.ischool.R;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.fragment.MessageFragment;
import com.welnoto.ischool.im.NettyPushService;
import com.welnoto.ischool.im.model.ReadMessage;
import com.welnoto.ischool.model.ServiceChatMessage;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.mvp.module.home.HomeActivity;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.NotificationUtil;
import com.welnoto.ischool.view.TitleView;

import java.util.List;

/*
* 最近联系人界面
* */
public class RecentMessageActivity extends ActivityBase {

    @BindView(R.id.message_title)
    TitleView mTitleView;

    @BindView(R.id.message_content)
    FrameLayout mFrameLayout;

    /**
     * Set in onResume when a chat type extra is present, and never cleared afterwards for this
     * instance.
     */
    private boolean mIsFromBackground = false;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_recent_message;
    }

    public static final int REQUEST_SHOW_CHAT_LIST = 4321;
    public static final int RESULT_SHOW_CHAT_LIST = 100;

    @Override
    protected void init(Bundle savedInstanceState) {
        mTitleView.setLeftButtonAsFinish(this);
        mTitleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsFromBackground) {
                    Intent intent = new Intent(RecentMessageActivity.this, HomeActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        });
        mTitleView.setTitle(getString(R.string.message_msg));
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.message_content, MessageFragment.newInstance())
                    .commit();
        }
    }

    /**
     * Action and extra key for the new-message-count broadcast that updateMessageNewCount sends.
     */
    public static final String BROADCAST_NEW_MSG = "com.welnoto.ischoo.activity.messageactivity.new_msg";
    public static final String EXTRA_NEW_MSG_COUNT = "com.welnoto.ischoo.activity.messageactivity.extra.new_msg_count";

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        if (intent != null) {

            intent.getIntExtra(NotificationUtil.EXTRA_CLASS_NAME, 0);

            String chatType = intent.getStringExtra("chat_type");
            String chatid = "";
            // With no chat type the screen is a plain list, and mIsFromBackground keeps its
            // current value.
            if (!TextUtils.isEmpty(chatType)) {
                mIsFromBackground = true;
                if (chatType.equals("0") || chatType.equals("2")) {
                    // chatid stays "" for an unknown type, or when type "1" has no user, and the
                    // database calls below then run with that empty id.
                    chatid = intent.getStringExtra("chatid");
                    String chatTitle = intent.getStringExtra("chat_title");
                    if (!TextUtils.isEmpty(chatid)) {
                        Intent innerIntent = new Intent(App.getAppContext(), ChatActivity.class);
                        innerIntent.putExtra("chatid", chatid);
                        innerIntent.putExtra("chat_title", chatTitle);
                        innerIntent.putExtra("chat_type", chatType);
                        startActivity(innerIntent);
                    }
                } else if (chatType.equals("1")) {
                    User user = (User) intent.getSerializableExtra("data");
                    ServiceChatMessage.Message message = (ServiceChatMessage.Message) intent.getSerializableExtra("message");
                    if (user != null) {
                        // The numeric uid becomes the chat id string, for example 42 gives "42".
                        chatid = user.uid + "";
                        Intent intent1 = new Intent(App.getAppContext(), ServiceListActivity.class);
                        intent1.putExtra("data", user);
                        intent1.putExtra("message", message);
                        startActivity(intent1);
                    }
                }
                // Integer.parseInt here throws NumberFormatException for a non-numeric type;
                // numeric types other than 0, 1 and 2 reach this call with an empty chat id.
                UserDbService.getCurrentUserInstance().getUnreadIdsSimpleAsync(Integer.parseInt(chatType), chatid, 0, new AsyncCallbackWrapper<List<Long>>() {
                    @Override
                    public void onComplete(List<Long> messageIds) {
                        // An empty or null id list sends nothing; otherwise the boxed ids are
                        // copied into a primitive array, so [5, 9] becomes {5, 9}.
                        if (messageIds != null && messageIds.size() != 0) {
                            ReadMessage readMessage = new ReadMessage();
                            readMessage.id = new long[messageIds.size()];
                            for (int i = 0; i < messageIds.size(); i++) {
                                readMessage.id[i] = messageIds.get(i).longValue();
                            }
                            NettyPushService.send(RecentMessageActivity.this, readMessage);
                        }
                    }
                });
                // The null callback means the result of resetting the count is not observed.
                UserDbService.getCurrentUserInstance().updateRecentContactNewMessageCountAsync(Integer.parseInt(chatType), chatid, 0, null);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Intent intent = getIntent();
        // Clearing chat_type is what stops onResume from forwarding again when the user comes
        // back, for example from ChatActivity.
        intent.removeExtra("chatid");
        intent.removeExtra("chat_title");
        intent.removeExtra("chat_type");
        intent.removeExtra("data");
        setIntent(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is only logged and not passed to setIntent, so onResume keeps reading the
        // intent that started or was last set on this activity.
        Log.e("Walker", "onNewIntent code: " + intent.getIntExtra(NotificationUtil.EXTRA_CLASS_NAME, 0));
    }

    @Override
    public void onBackPressed() {
        // HomeActivity is started before the normal back handling finishes this screen, so the
        // home screen is shown after it closes.
        if (mIsFromBackground) {
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
        }
        super.onBackPressed();
    }

    /**
     * Static and callable from anywhere. It does nothing when there is no current user database
     * service, and sends no broadcast when the count comes back null.
     */
    public static void updateMessageNewCount() {
        UserDbService userDbService = UserDbService.getCurrentUserInstance();
        if (userDbService != null) {
            userDbService.getNewMessageCountAsync(new AsyncCallbackWrapper<Integer>() {
                @Override
                public void onComplete(Integer newCount) {
                    if (newCount != null) {
                        Intent intent = new Intent(RecentMessageActivity.BROADCAST_NEW_MSG);
                        intent.putExtra(RecentMessageActivity.EXTRA_NEW_MSG_COUNT, newCount);
                        BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
                    }
                }
            });
        }
    }
}
