package com.welnoto.ischool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;

import butterknife.BindView;

import com.welnoto.ischool.App;
import com.welnoto.ischool.R;
import com.welnoto.ischool.adapter.MyPagerAdapter;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.fragment.ContactsFragment;
import com.welnoto.ischool.fragment.MessageFragment;
import com.welnoto.ischool.model.ServiceChatMessage;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.mvp.module.home.HomeActivity;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.NotificationUtil;
import com.welnoto.ischool.view.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the message and contacts tabs and, when opened from a notification, forwards straight to
 * the chat or service screen named in the extras.
 */
public class MessageActivity extends ActivityBase {

	@BindView(R.id.msg_title) TitleView mTitleView;
	@BindView(R.id.msg_tab) TabLayout mTabLayout;
	@BindView(R.id.msg_viewPager) ViewPager mViewPager;

	private List<String> mTitles;
	private List<Fragment> mFragments;

	public static final String BROADCAST_NEW_MSG = "com.welnoto.ischoo.activity.messageactivity.new_msg";
	public static final String EXTRA_NEW_MSG_COUNT = "com.welnoto.ischoo.activity.messageactivity.extra.new_msg_count";

	private boolean mIsFromBackground = false;//判断是否由notification点击进入

	public static final int REQUEST_SHOW_CHAT_LIST = 4321;
	public static final int RESULT_SHOW_CHAT_LIST = 100;

	@Override protected int getContentViewLayoutID() {
		return R.layout.activity_message;
	}

	@Override protected void init(Bundle savedInstanceState) {
		mTitleView.setLeftButtonAsFinish(this);

		mTitles = new ArrayList<>();
		mTitles.add("消息");
		mTitles.add("联系人");

		mFragments = new ArrayList<>();
		mFragments.add(MessageFragment.newInstance());
		mFragments.add(ContactsFragment.newInstance());

		mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), mTitles, mFragments));
		mTabLayout.setupWithViewPager(mViewPager);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, so the extras are removed in onPause; otherwise returning here
		// would open the same chat again.
		Intent intent = getIntent();
		if (intent != null) {
			intent.getIntExtra(NotificationUtil.EXTRA_CLASS_NAME, 0);
			String type = intent.getStringExtra("chat_type");
			if (!TextUtils.isEmpty(type)) {
				mIsFromBackground = true;
				// "0" and "2" open ChatActivity with the chat id; "1" opens ServiceListActivity
				// with the user and message.
				if (type.equals("0") || type.equals("2")) {//群聊 个人聊天跳转
					String chatId = intent.getStringExtra("chatid");
					String title = intent.getStringExtra("chat_title");
					if (!TextUtils.isEmpty(chatId)) {
						Intent intentChat = new Intent(App.getAppContext(), ChatActivity.class);
						intentChat.putExtra("chatid", chatId);
						intentChat.putExtra("chat_title", title);
						intentChat.putExtra("chat_type", type);
						startActivity(intentChat);
					}
				} else if (type.equals("1")) {//服务号消息跳转
					User user = (User) intent.getSerializableExtra("data");
					ServiceChatMessage.Message message = (ServiceChatMessage.Message) intent.getSerializableExtra("message");
					if (user != null) {
						Intent intentService = new Intent(App.getAppContext(), ServiceListActivity.class);
						intentService.putExtra("data", user);
						intentService.putExtra("message", message);
						startActivity(intentService);
					}
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Intent intent = getIntent();
		// "message" is not removed, but it is only read together with "data", which is.
		intent.removeExtra("chatid");
		intent.removeExtra("chat_title");
		intent.removeExtra("chat_type");
		intent.removeExtra("data");
		setIntent(intent);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		int code = intent.getIntExtra(NotificationUtil.EXTRA_CLASS_NAME, 0);
		Log.e("Tracer", "onNewIntent code: " + code);
	}

	@Override public void onBackPressed() {
		// Coming from a notification there may be nothing beneath this screen, so the home screen is
		// started before finishing.
		if (mIsFromBackground) {//当点击notification进入该界面时，返回到home界面
			Intent intent = new Intent(this, HomeActivity.class);
			startActivity(intent);
		}
		super.onBackPressed();
	}

	/**
	 * Reads the unread count and sends it as a local broadcast; nothing is sent without a current
	 * user or with a null count.
	 */
	public static void updateMessageNewCount() {
		UserDbService userDbService = UserDbService.getCurrentUserInstance();
		if (userDbService != null) {
			userDbService.getNewMessageCountAsync(new AsyncCallbackWrapper<Integer>() {
				@Override
				public void onComplete(Integer count) {
					if (count != null) {
						Intent intent = new Intent(BROADCAST_NEW_MSG);
						intent.putExtra(EXTRA_NEW_MSG_COUNT, count);
						BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
					}
				}
			});
		}
	}
}
