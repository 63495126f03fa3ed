/*
 * Runs one conversation screen, either a one-to-one chat (type "0") or a group chat (type "2"),
 * chosen by the chat-type extra. init reads the extras, wires the title bar and keyboard, and
 * registers the local broadcast receivers. It then loads stored history asynchronously into the
 * shared ChatListAdapter. Outgoing text, image and voice messages are built by initMsgData and
 * handed to SendMessageHelper. SendReceiver later marks each one sent or failed by its sid, while
 * ChatReceiver appends incoming messages for the current sessionId and sends read receipts.
 * onDestroy reverses the registration and broadcasts the last message preview so the recent list
 * can refresh.
 */
package com.welnoto.ischool.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.adapter.ChatListAdapter;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.api.UploadAttachResult;
import com.welnoto.ischool.biz.UserManager;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.DiscussGroupHelper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.fragment.MessageFragment;
import com.welnoto.ischool.im.ChatManager;
import com.welnoto.ischool.im.MessageHelper;
import com.welnoto.ischool.im.NettyPushService;
import com.welnoto.ischool.im.SendMessageHelper;
import com.welnoto.ischool.im.core.IMConfig;
import com.welnoto.ischool.im.model.ChatGroup;
import com.welnoto.ischool.im.model.ChatMessage;
import com.welnoto.ischool.im.model.GroupChatMessage;
import com.welnoto.ischool.im.model.PrivateChatMessage;
import com.welnoto.ischool.im.model.ReadMessage;
import com.welnoto.ischool.media.AmrRecorder;
import com.welnoto.ischool.model.ContactUser;
import com.welnoto.ischool.model.LoginUser;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.LocalStorageHelper;
import com.welnoto.ischool.util.PhotoUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.multimedia.MediaPlayerUtil;
import com.welnoto.ischool.view.ChatKeyboardView;
import com.welnoto.ischool.view.SelectDialog;
import com.welnoto.ischool.view.TitleView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChatActivity extends ActivityBase implements
		View.OnClickListener, ChatKeyboardView.SendTextListenter,
		ChatKeyboardView.SendVoiceListenter {

    /**
     * Values 1 and 2 match the literals used for the storage and camera permission requests below;
     * the audio request uses 0.
     */
    private static final int PERMISSION_REQUEST_1 = 1;
    private static final int PERMISSION_REQUEST_2 = 2;

    @BindView(R.id.mTitleBar)
	TitleView mMTitleBar;
	@BindView(R.id.chat_meassage_list)
	ListView mChat_meassage_list;
	@BindView(R.id.chatkeyboard)
	ChatKeyboardView mChatkeyboard;
	@BindView(R.id.id_recorder_dialog_icon)
	ImageView mIcon;
	@BindView(R.id.id_recorder_dialog_label)
	TextView mLabel;
	@BindView(R.id.id_recorder_dialog_voice)
	ImageView mVoice;
	@BindView(R.id.voice_layout)
	LinearLayout mVoice_layout;
	private ChatListAdapter chatListAdapter;
	SendMessageHelper sendMessageHelper;

	/**
	 * Target file of the current voice recording: created on press, sent on completion, or deleted
	 * and cleared by deleteAudioFile.
	 */
	File audioFile;

	/**
	 * Image waiting to be sent after the camera or gallery returns; kept across recreation through
	 * onSaveInstanceState, onRestoreInstanceState and init.
	 */
	private Uri tempuri;

	public final static String EXTRA_CHAT_TITLE = "chat_title";
	public final static String EXTRA_CHAT_ID = "chatid";
	public final static String EXTRA_CHAT_USER = "chat_user";
	public final static String EXTRA_CHAT_TYPE = "chat_type";
	private Intent intent;
	private String sessionId;
	private String contantType;
	private User toUser;

	private static final String RECEIVER_ACTION = "com.welnoto.ischool.im.PushEvent";
	private static final String RECEIVER_ACTION_CHAT_PRIVATE = RECEIVER_ACTION
			+ ".PrivateChatMessage";
	private static final String RECEIVER_ACTION_CHAT_GROUP = RECEIVER_ACTION
			+ ".GroupChatMessage";
	private ChatReceiver chatReceiver;
	/**
	 * Action of the broadcast sent from onDestroy, carrying this chat's id, last message text and
	 * time.
	 */
	public static final String RECEIVER_CHATACTIVITY_ACTION = "com.idtechinfo.shouxiner.activity.ChatActivity.chat_action";
	/**
	 * Read once when the activity object is created; every outgoing message uses it as the sender.
	 */
	LoginUser loginUser = AppService.getInstance().getCurrentUser();
	AmrRecorder amrRecorder = null;
    private SendReceiver sendReceiver;

	private int position = -1;
	/**
	 * Set while the finger is in the cancel zone; onComplete checks it to discard the recording
	 * instead of sending it, then clears it.
	 */
	private boolean mCancelVoice;
	/**
	 *
	 * @param in
	 *            savedInstanceState 存储的数据
	 *
	 */
	@Override
	protected void init(Bundle in) {
		// Restores the pending image URI when the activity is rebuilt from saved state.
		if (in != null) {
			tempuri = in.getParcelable("tempuri");
		}
		getExtraIntent();
		bindViews();
		startReceiver();
		// For a private chat, sessionId must parse as a long, and contantType must be non-null
		// here because equals is called on it.
		if (contantType.equals("0")) {
			List<ChatMessage> messages = new ArrayList<>();
			chatListAdapter = new ChatListAdapter(this, messages, mChat_meassage_list);
			mChat_meassage_list.setAdapter(chatListAdapter);
			sendMessageHelper = new SendMessageHelper(this, mChat_meassage_list,
					chatListAdapter);
			// Loads stored history for this peer asynchronously; the adapter starts with an empty
			// list so the screen renders before the history arrives.
			UserDbService.getCurrentUserInstance().getUMSGListByUidAsync(
					Long.parseLong(sessionId),
					new IAsyncCallback<List<PrivateChatMessage>>() {

						@Override
						public void onComplete(
								List<PrivateChatMessage> mChatMessages) {
							if (mChatMessages != null && mChatMessages.size() > 0) {
								// The peer is whichever side of the first message is not the
								// logged-in user: if our uid equals toUser.uid, the peer is
								// fromUser. sessionId then becomes that peer's id string, or "0"
								// when the peer user is null.
								if(mChatMessages.get(0).toUser!=null)
								{
									if(loginUser.uid==mChatMessages.get(0).toUser.uid)
									{
										toUser = mChatMessages.get(0).fromUser;
										sessionId=mChatMessages.get(0).fromUser == null ? "0" : mChatMessages.get(0).from;
									}else {
										toUser = mChatMessages.get(0).toUser;
										sessionId=mChatMessages.get(0).toUser == null ? "0" : mChatMessages.get(0).to;
									}


								}
								// Replaces the adapter's list rather than appending to it, then
								// scrolls to the last row; for example, 20 messages select
								// position 19.
								chatListAdapter.mChatMessages = mChatMessages;
								chatListAdapter.notifyDataSetChanged();
								mChat_meassage_list
										.setSelection(chatListAdapter.getCount() - 1);
							}
						}

						@Override
						public void onError(ErrorInfo error) {
						}

					});

			// Uses sessionId as it stands now, before the history callback may rewrite it.
			List<Long> list = new ArrayList<Long>();
			list.add(Long.parseLong(sessionId));
			// Refreshes the peer's profile from the server. On success it updates the title, the
			// recent-contact name and icon, and the sender name and icon on each loaded message
			// from the peer.
			UserManager.updateUsersByUidsAsync(
					new AsyncCallbackWrapper<List<User>>() {
						@Override
						public void onComplete(List<User> users) {
							super.onComplete(users);
							if (users.size() > 0) {
								mMTitleBar.setTitle(users.get(0).userName);
								UserDbService.getCurrentUserInstance()
										.updateRecentContactNameIcon(0,
												Long.parseLong(sessionId),
												users.get(0).userName,
												users.get(0).icon, null);
								for (Object msg : chatListAdapter
										.mChatMessages) {
									if (msg instanceof PrivateChatMessage) {
										PrivateChatMessage pMsg = (PrivateChatMessage) msg;
										// Only messages whose from equals sessionId and that carry
										// a fromUser are rewritten, so our own outgoing messages
										// keep loginUser's details.
										if (pMsg.from.equals(sessionId)&&pMsg.fromUser!=null) {
											pMsg.fromUser.userName = users.get(0).userName;
											pMsg.fromUser.icon = users.get(0).icon;
										}
									}
								}
								chatListAdapter.notifyDataSetChanged();
							}
						}
					}, list);
		}
		// For a group chat, sessionId is the group id string and is passed to the database as is.
		if (contantType.equals("2")) {
			List<ChatMessage> messages = new ArrayList<>();
			chatListAdapter = new ChatListAdapter(this, messages, mChat_meassage_list);
			mChat_meassage_list.setAdapter(chatListAdapter);
			sendMessageHelper = new SendMessageHelper(this, mChat_meassage_list,
					chatListAdapter);
			UserDbService.getCurrentUserInstance().getGMSGListByGidAsync(
					sessionId, new IAsyncCallback<List<GroupChatMessage>>() {

						@Override
						public void onComplete(
								List<GroupChatMessage> mChatMessages) {
							if (mChatMessages != null && mChatMessages.size() > 0) {
								// Adopts the group id stored on the first message as the session
								// id.
								sessionId = mChatMessages.get(0).to;
								chatListAdapter.mChatMessages = mChatMessages;
								chatListAdapter.notifyDataSetChanged();
								mChat_meassage_list
										.setSelection(chatListAdapter.getCount() - 1);
							}
						}

						@Override
						public void onError(ErrorInfo error) {
						}

					});
		}
	}

	/**
	 * Pulls the session id, chat type and peer user from the launching intent; it must run before
	 * bindViews and startReceiver, which read these fields.
	 */
	private void getExtraIntent() {
		intent = getIntent();
		sessionId = intent.getStringExtra(EXTRA_CHAT_ID);
		contantType = intent.getStringExtra(EXTRA_CHAT_TYPE);
		toUser = (User) intent
				.getSerializableExtra(EXTRA_CHAT_USER);
	}

	private void bindViews() {
		mMTitleBar.setTitle(intent.getStringExtra(EXTRA_CHAT_TITLE));
		// In a private chat, the right button opens contact selection seeded with the peer and the
		// current user; the result returns as request 1001 and becomes a new group through
		// createGroup.
		if (contantType.equals("0")) {
			mMTitleBar.setLeftButtonAsFinish(this);
			mMTitleBar.setRightButtonText(getString(R.string.icon_addcontact));
			mMTitleBar.setRightButtonOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ContactUser.SelectListUser sltUsg = new ContactUser.SelectListUser();
					sltUsg.users = new ArrayList<>();
					sltUsg.users.add(toUser);
					sltUsg.users.add(loginUser);
					ContactListActivity.startSelect(
							ChatActivity.this, sltUsg,
							1001, 0L);
				}
			});
		} else if (contantType.equals("2")) {
			mMTitleBar.setLeftButtonAsFinish(this);
			mMTitleBar.setLeftButtonOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// In a group chat, the right button opens group details as request 1002, passing
			// GroupID and GroupName; the result can close this screen or rename the title.
			mMTitleBar.setRightButtonText(getString(R.string.icon_entered));
			mMTitleBar.setRightButtonTextSize(25);
            mMTitleBar.setFixRightButtonPadingTop();
			mMTitleBar.setRightButtonOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					HashMap<String, Object> paramsMap=new HashMap<>();
					paramsMap.put("GroupID",sessionId);
					paramsMap.put("GroupName",mMTitleBar.getTitle());
					IntentUtil.newIntent(ChatActivity.this,
							ChatGroupDetailInfoActivity.class, paramsMap,1002,true);
				}
			});
		}


		// The activity itself receives image-button clicks (onClick), text sends (onTextClick) and
		// voice press, move and release events.
		mChatkeyboard.setSendImageListenter(this);
		mChatkeyboard.setSendTextListenter(this);
		mChatkeyboard.setSendVoiceListenter(this);
	}

	/**
	 * Registers both receivers on the local broadcast manager and marks sessionId as the open chat
	 * in ChatManager; onDestroy undoes all three.
	 */
	private void startReceiver() {
		chatReceiver = new ChatReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(RECEIVER_ACTION_CHAT_PRIVATE);
		filter.addAction(RECEIVER_ACTION_CHAT_GROUP);
		BroadcastUtil.getLocalBroadcastInstance().registerReceiver(
				chatReceiver, filter);
		ChatManager.registerChat(sessionId);
        //发送消息接收器
        sendReceiver = new SendReceiver();
        IntentFilter sendFilter = new IntentFilter();
        sendFilter.addAction("com.welnoto.receiver.SendMsgReceiver.action.send_msg_finished");
        BroadcastUtil.getLocalBroadcastInstance().registerReceiver(sendReceiver, sendFilter);
	}

	/**
	 * Offers take photo (index 0) or choose from gallery (index 1); the chosen source returns
	 * through onActivityResult.
	 */
	private  void selectPicture() {
		List<String> list = new ArrayList<>();
		list.add(ResourceHelper.getString(R.string.take_photos));
		list.add(ResourceHelper.getString(R.string.choose_photos));
		showDialog(new SelectDialog.SelectDialogListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int i,
					long id) {
				switch (i) {
				case 0:
					// Keeps the camera output URI so onActivityResult can send it once the photo
					// is taken.
					tempuri=PhotoUtil.camera(ChatActivity.this);

					break;
				case 1:
					PhotoUtil.getIconFromPhoto(ChatActivity.this);
					break;
				default:
					break;
				}
			}
		}, list);
	}

	/**
	 * Appends one message and redraws the list; used for incoming pushes.
	 */
	private void updateChatListView(ChatMessage info) {
		chatListAdapter.mChatMessages.add(info);
		chatListAdapter.notifyDataSetChanged();
        mChat_meassage_list.setSelection(mChat_meassage_list.getBottom());
	}
    /**
     * Runs one second after a too-short recording to re-enable the voice button and hide the
     * popup.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            mChatkeyboard.enableVoiceButton(true);
            mVoice_layout.setVisibility(View.GONE);
        }
    };

	/**
	 * When the finger is released, hides the popup and stops the recorder; the recorder is dropped
	 * so the next press creates a fresh one.
	 */
	@Override
	public void onClickUp(View v) {
	    mVoice_layout.setVisibility(View.GONE);
        if (amrRecorder != null) {
            amrRecorder.stopRecord();
            amrRecorder = null;
        }
	}

	/**
	 * When the finger is pressed without RECORD_AUDIO permission, it only asks for it (request 0,
	 * which onRequestPermissionsResult ignores), so the user must press again after granting.
	 */
	@Override
	public void onClickDown(View v) {
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat
					.requestPermissions(
							ChatActivity.this,
							new String[] { Manifest.permission.RECORD_AUDIO },
							0);
		} else {

			// A null file abandons the recording with a short toast.
			audioFile = LocalStorageHelper.createChatAudioFile(loginUser.uid);
			if ( audioFile==null) {
				Toast.makeText(this, "error", Toast.LENGTH_SHORT).show();
				return;
			}
            // Other audio is paused while recording and resumed in both onError and onComplete.
            MediaPlayerUtil.pauseMusicPlaying();
            amrRecorder = new AmrRecorder();
            amrRecorder.startRecord(audioFile.getPath(), 60);
            amrRecorder.setRecorderListener(new AmrRecorder.RecorderListener() {

                @Override
                public void onVolumeLevelChanged(int level) {
                    updateVoiceLevel(level);
                }

                @Override
                public void onStart() {
                    showRecordingPopup();
                }

                @Override
                public void onError(String errorInfo) {
                    MediaPlayerUtil.resumeMusicPlaying();
                    mVoice_layout.setVisibility(View.GONE);
                }

                @Override
                public void onComplete(int duration  ) {
                    MediaPlayerUtil.resumeMusicPlaying();
                    // A duration of 1 or less counts as too short unless the user cancelled: the
                    // file is deleted and the voice button stays disabled until the handler fires
                    // 1000 ms later. For example, duration 1 with no cancel shows the too-short
                    // popup, while duration 3 is sent.
                    if(duration<=1&&!mCancelVoice){
                        mChatkeyboard.enableVoiceButton(false);
                        showTooShortPopup();
                        deleteAudioFile();
                        mHandler.sendEmptyMessageDelayed(0, 1000);
                    } else{
                        mVoice_layout.setVisibility(View.GONE);
                        // A cancelled recording is deleted whatever its length, and the flag is
                        // reset for the next press.
                        if (mCancelVoice) {
                            mCancelVoice=false;
                            deleteAudioFile();
                            return;
                        }
                        // Voice messages use content type 2; private ones also carry the peer user
                        // object.
                        if (contantType.equals("0")) {
                            PrivateChatMessage privateChatMessage = new PrivateChatMessage();
                            initMsgData("",privateChatMessage,2);
                            privateChatMessage.to=sessionId;
                            privateChatMessage.toUser=toUser;
                            sendMessageHelper.sendVoiceMessage(
                                    privateChatMessage, audioFile, duration);
                        } else if (contantType.equals("2")) {
                            GroupChatMessage groupChatMessage = new GroupChatMessage();
                            initMsgData("",groupChatMessage,2);
                            groupChatMessage.to=sessionId;
                            sendMessageHelper.sendVoiceMessage(
                                    groupChatMessage, audioFile, duration);
                        }
                    }
                }

                @Override
                public void onDurationChanged(int duration) {
                }
            });
		}

	}

	/**
	 * Switches between the cancel prompt and the recording prompt as the keyboard view reports the
	 * finger crossing the cancel boundary.
	 */
	@Override
	public void onMove(View v, boolean isCancle) {
		if(isCancle){
			mCancelVoice=true;
			showWantToCancelPopup();
		}else{
			mCancelVoice=false;
			showRecordingPopup();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first result is checked. If storage (1) is granted, it requests the camera (2)
		// when still needed, otherwise opens the picker; if the camera (2) is granted, it opens
		// the picker. Denials do nothing.
		if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			switch (requestCode) {
			case 1:
				if (ContextCompat.checkSelfPermission(this,
						Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(ChatActivity.this,
							new String[] { Manifest.permission.CAMERA }, 2);
				} else {
					selectPicture();
				}
				break;
			case 2:
				selectPicture();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * For the image button, asks for storage, then camera, one request at a time. The picker opens
	 * directly only when both are already held; otherwise onRequestPermissionsResult continues the
	 * chain.
	 */
	@Override
	public void onClick(View v) {
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat
					.requestPermissions(
							ChatActivity.this,
							new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
							1);
		} else if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(ChatActivity.this,
					new String[] { Manifest.permission.CAMERA }, 2);
		} else {
			selectPicture();
		}
	}

	@Override
	public void onTextClick(EditText editText) {
		// Blank or whitespace-only text is ignored and left in the editor; otherwise a type-0
		// message is sent and the editor is cleared.
		String text = editText.getText().toString();
		if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim()))
			return;
		if (contantType.equals("0")) {
			PrivateChatMessage privateChatMessage = new PrivateChatMessage();
			initMsgData(text,privateChatMessage,0);
			privateChatMessage.to=sessionId;
			privateChatMessage.toUser=toUser;

			sendMessageHelper.sendTextMessage(privateChatMessage);
		} else if(contantType.equals("2")) {
            GroupChatMessage groupChatMessage = new GroupChatMessage();
			initMsgData(text,groupChatMessage,0);
			groupChatMessage.to=sessionId;
            sendMessageHelper.sendTextMessage(groupChatMessage);
        }
		editText.setText("");
	}

	/**
	 * Picks the drawable named "v" followed by the level; for example, level 3 shows drawable v3.
	 */
	private void updateVoiceLevel(int level) {
		final int resId = getResources().getIdentifier("v" + level,
				"drawable", getPackageName());
		mVoice.setImageResource(resId);
	}

	/**
	 * The three popups share one layout and differ in icon, whether the level meter is visible,
	 * label text and label background.
	 */
	private void showRecordingPopup() {
		mVoice_layout.setVisibility(View.VISIBLE);
		mIcon.setVisibility(View.VISIBLE);
		mVoice.setVisibility(View.VISIBLE);
		mLabel.setVisibility(View.VISIBLE);

		mIcon.setImageResource(R.drawable.recorder);
		mLabel.setText(R.string.chat_voice_want_to_cancel_tip);
		mLabel.setBackgroundDrawable(null);
	}

	private void showWantToCancelPopup() {
		mVoice_layout.setVisibility(View.VISIBLE);
		mIcon.setVisibility(View.VISIBLE);
		mVoice.setVisibility(View.GONE);
		mLabel.setVisibility(View.VISIBLE);

		mIcon.setImageResource(R.drawable.cancel);
		mLabel.setText(R.string.chat_voice_want_to_cancel);
		mLabel.setBackgroundResource(R.drawable.btn_want_to_cancel);
	}

	private void showTooShortPopup() {
		mVoice_layout.setVisibility(View.VISIBLE);
		mIcon.setVisibility(View.VISIBLE);
		mVoice.setVisibility(View.GONE);
		mLabel.setVisibility(View.VISIBLE);

		mIcon.setImageResource(R.drawable.voice_to_short);
		mLabel.setText(R.string.chat_voice_too_short);
		mLabel.setBackgroundDrawable(null);
	}

	/**
	 * Delete failures are swallowed; audioFile is cleared either way so a later delete cannot
	 * touch the same file.
	 */
	private void deleteAudioFile() {
		try {
			if (audioFile != null && audioFile.exists()) {
				audioFile.delete();
			}
		} catch (Exception ex) {
		}
		audioFile = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 50 stops on cancel and otherwise falls through to send tempuri. Request 60 takes
		// the picked image's URI, clearing tempuri when none comes back. Requests 1001 and 1002
		// return early and never reach the image step.
		switch (requestCode) {
		case 50:
			if (resultCode == RESULT_CANCELED) {
				return;
			}
			break;
		case 60:
			if (data != null && data.getData() != null) {
				tempuri = data.getData();
			} else {
				tempuri = null;
			}
			break;
		case 1001:
			if (data != null) {
					// Creating a group from a private chat needs the peer; without one, a failure
					// toast is shown and nothing else happens.
					if (toUser==null) {
						Toast.makeText(this,
								getString(R.string.discussion_group_detail_info_activity_add_member_fail),
								Toast.LENGTH_SHORT).show();
						return;
					}
					ContactUser.SelectListUser selected = (ContactUser.SelectListUser) data
							.getSerializableExtra("select_data");
				createGroup(selected);
			}
			return;
		case 1002:
			if(data!=null){
				// Leaving the group closes this screen; a returned group name replaces the title.
				if(data.getBooleanExtra("ExitGroup",false))
				{
					finish();
				}
				if(data.getStringExtra("GroupName")!=null)
				{
					mMTitleBar
							.setTitle(data.getStringExtra("GroupName"));
				}
			}
			return;
		default:
			break;
		}
		// Image messages use content type 1 and are sent from the stored URI; the URI is not
		// cleared here.
		if (tempuri != null) {
				if (contantType.equals("0")) {
					PrivateChatMessage privateChatMessage = new PrivateChatMessage();
					initMsgData("", privateChatMessage,
							1);
					privateChatMessage.to = sessionId;
					privateChatMessage.toUser = toUser;
					sendMessageHelper.sendImageMessage(privateChatMessage,
							tempuri);
				} else if (contantType.equals("2")) {
					GroupChatMessage groupChatMessage = new GroupChatMessage();
					initMsgData("", groupChatMessage,
							1);
					groupChatMessage.to = sessionId;
					sendMessageHelper.sendImageMessage(groupChatMessage,
							tempuri);
				}
		}
	}

	/**
	 * Stops any playing audio once the screen is no longer visible.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// 停止播放音乐
		stopPlayer();
	}

	/**
	 * Unregisters the same receivers and session id that startReceiver registered; the recent-list
	 * update runs last.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(
				chatReceiver);
		ChatManager.unregisterChat(sessionId);
        BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(sendReceiver);
		sendReceiverUpRecent();
	}

	/**
	 * Builds the recent-list preview from the last message: text content for type 0, and
	 * MessageHelper's text for types 1 and 2. An empty history sends an empty text and time 0.
	 */
	private void sendReceiverUpRecent() {
		Intent intent = new Intent();
		intent.setAction(RECEIVER_CHATACTIVITY_ACTION);
		intent.putExtra(EXTRA_CHAT_ID, sessionId);
		String lastMessage = "";
		long lastTime = 0;
		if (chatListAdapter.mChatMessages.size() > 0) {
			ChatMessage msg = (ChatMessage) chatListAdapter.mChatMessages.get(
					chatListAdapter.mChatMessages.size() - 1);
			if (msg.contentType == 0) {
				lastMessage = (String) msg.getContent();
			} else if (msg.contentType == 1)
				lastMessage = MessageHelper.getImMessageText(msg);
			else if (msg.contentType == 2)
				lastMessage = MessageHelper.getImMessageText(msg);
			lastTime = msg.ts;
			// In group chats, a message from someone else is prefixed with the sender's name and a
			// colon; for example, sender name X and text "hi" give "X: hi".
			if (contantType.equals("2")&& msg.fromUser.uid != loginUser.uid) {
				lastMessage = msg.fromUser.userName
						+ ": " + lastMessage;
			}
		}
		intent.putExtra(MessageFragment.EXTRA_LASTMESSAGE, lastMessage);
		intent.putExtra(MessageFragment.EXTRA_LASTTIME, lastTime);
		BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
		// Resets this conversation's unread count to 0 in the database, with the chat type parsed
		// from the type string (0 or 2 here). It then asks the recent message screen to recount
		// its badge.
		UserDbService.getCurrentUserInstance()
				.updateRecentContactNewMessageCountAsync(
						Integer.parseInt(contantType), sessionId, 0,
						new AsyncCallbackWrapper<Void>() {
							@Override
							public void onComplete(Void aVoid) {
								RecentMessageActivity.updateMessageNewCount();

							}
						});
	}

	@Override
	protected int getContentViewLayoutID() {
		return R.layout.activity_chat;
	}

	/**
	 * Creates the option dialog but shows it only while canUpdateUI() allows; the dialog is
	 * returned either way.
	 */
	private SelectDialog showDialog(
			SelectDialog.SelectDialogListener itemlistener, List<String> dataUsg) {
		SelectDialog dialog = new SelectDialog(this,
				R.style.transparentFrameWindowStyle, itemlistener, dataUsg);

		if (canUpdateUI()) {
			dialog.show();
		}
		return dialog;
	}

	/**
	 * 
	 * @param data
	 *            消息
	 * @param <T>
	 *            消息类型
	 */
	private <T extends ChatMessage> void initMsgData(String content,T data,int contantType) {
		// The parameter shadows the field contantType and means the message content type here;
		// content is set only for text (type 0).
		if(contantType==0)
			data.setContent(content,contantType,false);
		data.from = "" + loginUser.uid;
		data.fromUser = loginUser;
		data.isReaded = true;
		// localStats 0 marks the message as pending until SendReceiver sets 1 for success or 2 for
		// failure.
		data.localStats = 0;
		data.stats = 2;
		// A fresh sid per message is the key SendReceiver uses to find the message again.
		data.sid = IMConfig.getMessageSId();
	}

	/**
	 * Turns a private chat into a group. It needs at least one selected user, then adds the
	 * current user and the peer, collects every member uid and names the group from the users.
	 * Icon generation, icon upload and group creation run as a chain of callbacks; a failure in
	 * either icon step still creates the group, with an empty icon URI.
	 */
	private void createGroup(ContactUser.SelectListUser selectUsers) {
		if (selectUsers.users.size() > 0) {
			selectUsers.users.add(loginUser);
			selectUsers.users.add(toUser);
			final List<ChatGroup.ChatGroupMember> groupMembers = new ArrayList<>();
			for (User user : selectUsers.users) {
				ChatGroup.ChatGroupMember igm = new ChatGroup.ChatGroupMember();
				igm.uid = user.uid;
				groupMembers.add(igm);
			}
			final String name = DiscussGroupHelper.generateName(selectUsers.users);

			AsyncCallbackWrapper<ApiDataResult<ChatGroup>> ct = new AsyncCallbackWrapper<ApiDataResult<ChatGroup>>() {
				@Override
				public void onComplete(
						ApiDataResult<ChatGroup> result) {
					// Success needs result code 0 and a group. The group is stored first, then its
					// members, and only then is this screen replaced.
					if (result.resultCode == 0 && result.data != null) {
						final ChatGroup group = result.data;
						UserDbService.getCurrentUserInstance().replaceModelAsync(
								new AsyncCallbackWrapper<Void>() {
									@Override
									public void onComplete(Void aVoid) {
										UserDbService.getCurrentUserInstance()
												.replaceModelAsync(
														new AsyncCallbackWrapper<Void>() {
															@Override
															public void onComplete(Void aVoid) {
																// Closes this private chat and opens a new
																// ChatActivity for the group, with type "2" and the
																// group id as chat id.
																finish();
																HashMap<String,Object> map=new HashMap<String, Object>();
																map.put(EXTRA_CHAT_TYPE,"2");
																map.put(EXTRA_CHAT_TITLE,group.name);
																map.put(EXTRA_CHAT_ID,""+group.gid);
																IntentUtil.newIntent(ChatActivity.this,ChatActivity.class,map);
															}
														},
														group.members
																.toArray(new ChatGroup.ChatGroupMember[group.members
																		.size()]));
									}
								}, group);
					} else {
						Toast.makeText(ChatActivity.this,
								getString(R.string.group_chat_create_failed),
								Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onError(ErrorInfo error) {
					Toast.makeText(ChatActivity.this,
							getString(R.string.group_chat_create_failed),
							Toast.LENGTH_SHORT).show();
				}
			};

			IAsyncCallback<File> iconCallback = new IAsyncCallback<File>() {
				@Override
				public void onComplete(final File icon) {
					AppService.getInstance().uploadGroupChatIconAsync(icon,
							new IAsyncCallback<ApiDataResult<UploadAttachResult>>() {
								@Override
								public void onComplete(
										ApiDataResult<UploadAttachResult> result) {
									// The generated icon file is deleted whether the upload
									// succeeds or fails.
									if (icon.exists()) {
										icon.delete();
									}
									// A successful call without data falls back to an empty path
									// passed to getAttachUri.
									String uri = AttachHelper
											.getAttachUri(result.data != null ? result.data.url : "");
									AppService.getInstance()
											.createGroupChatAsync(name, uri,
													groupMembers, ct);
								}

								@Override
								public void onError(ErrorInfo error) {
									if (icon.exists()) {
										icon.delete();
									}
									AppService.getInstance()
											.createGroupChatAsync(name, "",
													groupMembers, ct);
								}
							});
				}

				@Override
				public void onError(ErrorInfo error) {
					AppService.getInstance().createGroupChatAsync(name, "",
							groupMembers, ct);
				}
			};

			DiscussGroupHelper.generateIconAsync(selectUsers.users, iconCallback);
		}
	}

	/**
	 * Stops the shared media player only if it exists and is playing; called from onStop and when
	 * a call is ringing.
	 */
	private void stopPlayer() {
		MediaPlayerUtil player = MediaPlayerUtil.getInstance();
		// 停止播放
		if (player != null && player.isPlaying()) {
			player.stop();
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the pending image URI under the same key that init and onRestoreInstanceState read
		// back.
		if (outState != null) {
			outState.putParcelable("tempuri", tempuri);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			tempuri = savedInstanceState.getParcelable("tempuri");
		}
	}

    /**
     * On each touch down, hides the soft keyboard when an EditText has focus and the touch falls
     * outside it; the event is passed on in every case.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideKeyboard(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时则不能隐藏
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        // Edges count as outside because the comparisons are strict. For example, an EditText at
        // (0, 1000) sized 720 by 100 keeps the keyboard for a touch at y 1050 and hides it for a
        // touch at y 900.
        if ((v != null) && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击EditText的事件，忽略它。
                return false;
            } else {
                return true;
            }
        }
        // 如果焦点不是EditText则忽略这个事件。
        return false;
    }


	/**
	 * Receives pushed messages for both chat kinds and shows only those that belong to the open
	 * session.
	 */
	class ChatReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (RECEIVER_ACTION_CHAT_PRIVATE.equals(action)) {
				PrivateChatMessage data = (PrivateChatMessage) intent
						.getSerializableExtra("extra_data");
				// A private message belongs here if either end matches the session id.
				if (data.from.equals(sessionId) || data.to.equals(sessionId)) {
					updateChatListView(data);
					// Only messages from the peer trigger a receipt: unread ids for this session
					// are read and sent back in one ReadMessage, and no ids means no receipt.
					if (data.from.equals(sessionId)) {
						UserDbService.getCurrentUserInstance()
								.getUnreadIdsSimpleAsync(
										0,
										sessionId,
										1,
										new AsyncCallbackWrapper<List<Long>>() {
											@Override
											public void onComplete(
													List<Long> longs) {
												if (longs == null
														|| longs.size() == 0)
													return;

												ReadMessage msg = new ReadMessage();
												msg.id = new long[longs.size()];
												for (int i = 0; i < longs.size(); i++) {
													msg.id[i] = longs.get(i);
												}
												NettyPushService.send(
														ChatActivity.this, msg);
											}
										});
					}

				}
			} else if (RECEIVER_ACTION_CHAT_GROUP.equals(action)) {
				GroupChatMessage data = (GroupChatMessage) intent
						.getSerializableExtra("extra_data");
				if (data.to.equals(sessionId)) {
					updateChatListView(data);
					// In groups, receipts are sent for any message not from the current user.
					if (!data.from.equals(String.valueOf(loginUser.uid))) {
						UserDbService.getCurrentUserInstance()
								.getUnreadIdsSimpleAsync(
										2,
										sessionId,
										1,
										new AsyncCallbackWrapper<List<Long>>() {
											@Override
											public void onComplete(
													List<Long> longs) {
												if (longs == null
														|| longs.size() == 0)
													return;

												ReadMessage msg = new ReadMessage();
												msg.id = new long[longs.size()];
												for (int i = 0; i < longs.size(); i++) {
													msg.id[i] = longs.get(i);
												}
												NettyPushService.send(
														ChatActivity.this, msg);
											}
										});
					}
				}
			} else {
				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				if (tm.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
					stopPlayer();
				}
			}
		}
	}

	/**
	 * Matches a send result to a local message by sid, only when the result's session id equals
	 * this screen's, and redraws its status: 1 for success, 2 for failure.
	 */
	class SendReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if ("com.welnoto.receiver.SendMsgReceiver.action.send_msg_finished".equals(intent
                    .getAction())) {
                boolean isSuccess= intent.getBooleanExtra("com.welnoto.receiver.SendMsgReceiver.extra.success", false);
                long sid = intent.getLongExtra("com.welnoto.receiver.SendMsgReceiver.extra.sid", 0);
                String sessionId = intent
						.getStringExtra("com.welnoto.receiver.SendMsgReceiver.extra.sessionid");
				// The local sessionId shadows the field, so the field is reached through
				// ChatActivity.this.
				if ((ChatActivity.this.sessionId).equals(sessionId)) {
					for (int i = 0; i < chatListAdapter.mChatMessages.size(); i++) {
						ChatMessage msg = (ChatMessage) chatListAdapter.mChatMessages.get(i);
						// Stops at the first matching sid; a missing sid extra reads as 0.
						if (msg.sid == sid) {
							if(isSuccess) {
								msg.localStats = 1;
							}else {
								msg.localStats = 2;
							}
							chatListAdapter.notifyDataSetChanged();
							break;
						}
					}
				}
            }
        }
    }

}
