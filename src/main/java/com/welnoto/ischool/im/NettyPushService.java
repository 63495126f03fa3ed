/*
 * A started Android service that holds one IM socket client and runs work through it in order.
 * Login and logout requests wait in a control queue and run one at a time, and outgoing packets
 * wait in a send queue and go out one at a time. The static start, stop, send and resume methods
 * turn requests into intents, which onStartCommand routes to execCommand or execSendMsgCommand. A
 * login first makes sure of the HTTP session and then connects to the address from the interface
 * config. Completion callbacks clear the busy flags and pull the next item, while dropped
 * connections, failed authentication and network changes schedule a delayed re-login through
 * mHandler.
 */
package com.welnoto.ischool.im;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.CrashReportException;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.im.core.SXIMTimeout;
import com.welnoto.ischool.im.core.model.MessagePacket;
import com.welnoto.ischool.im.core.netty.ConnectionListener;
import com.welnoto.ischool.im.core.netty.IMClient;
import com.welnoto.ischool.im.core.netty.MessageSendListener;
import com.welnoto.ischool.im.model.ChatMessage;
import com.welnoto.ischool.im.model.SXIMMessage;
import com.welnoto.ischool.model.ConfigInfo;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.DeviceHelper;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

/**
 * 消息推送服务
 * 基于Netty的IM长连接，负责登陆/注销IM以及排队发送消息
 */
public class NettyPushService extends Service {
	private static final String TAG=NettyPushService.class.getSimpleName();
	/**
	 * Intent actions addressed to this service; onStartCommand compares the incoming action
	 * against each of them.
	 */
	private static final String COMMAND_CONNECT = "com.welnoto.ischool.service.NettyPushService.connect";
	private static final String COMMAND_DISCONNECT = "com.welnoto.ischool.service.NettyPushService.disconnect";
	private static final String COMMAND_SEND_MSG = "com.welnoto.ischool.service.NettyPushService.send_message";
	
	/** 执行发送操作完成后发送此广播 */
	public static final String ACTION_SEND_MSG_FINISHED = "com.welnoto.ischool.service.NettyPushService.action.send_msg_finished";
	/** 是否发送成功 **/
	public static final String EXTRA_SUCCESS = "com.welnoto.ischool.service.NettyPushService.extra.success";
	/**
	 * Carries the ChatMessage decoded from the packet, together with EXTRA_SUCCESS.
	 */
	public static final String EXTRA_MSG = "com.welnoto.ischool.service.NettyPushService.extra.message";

	/**
	 * Values stored in mCtlCommandQueue and matched in execCommand.
	 */
	private static final int QUEUE_COMMAND_LOGIN = 1;
	private static final int QUEUE_COMMAND_LOGOUT = 2;
	
	// 上次使用SUID尝试登陆时如果认证失败，表示存储的值已过期，需要更新SUID并重新尝试登陆。
	boolean mNeedUpdateSUID = false;
	
	/**
	 * True from the moment login or logout begins real work until onCommandComplete; while it is
	 * true, execCommand only enqueues. The network receiver reads it outside the queue lock.
	 */
	volatile boolean mIsCtlCommanding = false;
	/**
	 * True while one packet is in flight. execSendMsgCommand sets it and either send listener
	 * callback clears it, so only one packet is sent before a result comes back.
	 */
	volatile boolean mIsSendCommanding = false;
	
	/** 等待执行的控制命令（登陆/注销） */
	Queue<Integer> mCtlCommandQueue = new LinkedList<>();

	/** 等待发送的IM队列 */
	Queue<MessagePacket> mWaitingMsgQueue = new LinkedList<>();
	/** 已发出、等待发送结果的IM消息 */
	HashMap<Integer, MessagePacket> mSendedMsgMap = new HashMap<>();
	/** 发送成功等待ACK的IM消息 */
	HashMap<Integer, MessagePacket> mWaitAckMsgMap = new HashMap<>();
	
	/**
	 * Created in onCreate: mAppService handles the HTTP session and mImClient the IM socket.
	 */
	AppService mAppService;
	IMClient mImClient;
	
	/** 发送消息结果广播接收器 */
	SendMsgReceiver mSendMsgReceiver = new SendMsgReceiver();
	
	/**
	 * 由{@link #reLoginDelay()}延时触发，执行重新登录命令
	 */
	Handler mHandler = new Handler() {
		// Every message reaching this handler queues a login; reLoginDelay posts message 0.
		public void handleMessage(Message msg) {
			Log.i(TAG, "发送重新登录IM命令");
			execCommand(QUEUE_COMMAND_LOGIN);
		}
	};
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "NettyPushService onCreate");
		mAppService = AppService.getInstance();  //IM http
		mImClient = new IMClient();  //IM socket

		// The listeners are attached before any login can run, so connection events and send
		// results reach this service.
		mImClient.setConnectionListener(mConnectionListener);
		mImClient.setMessageSendListener(mSendListener);
		
		/*
		 *   注册广播接收器 用于监控网络状态变化
		 */
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		registerReceiver(mNetworkStateReceiver, filter);

		/*
		 * 注册广播接收器 接收到发送操作完成后的广播
		 */
		BroadcastUtil.getLocalBroadcastInstance(this).registerReceiver(mSendMsgReceiver, new IntentFilter(ACTION_SEND_MSG_FINISHED));

		/*
		 *   初始化通知管理
		 */
		NotificationManager.initialize(this);		
	}
	
	/**
	 * The persisted stop flag is cleared and saved before the intent is sent, so resume and the
	 * connection listeners treat the service as wanted; COMMAND_CONNECT then queues a login.
	 */
	public static synchronized void start(Context ctx) {
		AppConfig appconf = AppConfig.getInstance();
		appconf.setNettyPushServiceStop(false);
		appconf.save();
		Intent intent = new Intent(ctx, NettyPushService.class);
		intent.setAction(COMMAND_CONNECT);
		ctx.startService(intent);
	}
	
	/**
	 * The stop flag is saved as true before stopService, so the resume call in onDestroy sees it
	 * and does not restart the service.
	 */
	public static synchronized void stop(Context ctx) {
		AppConfig appconf = AppConfig.getInstance();
		appconf.setNettyPushServiceStop(true);
		appconf.save();
		Intent intent = new Intent(ctx, NettyPushService.class);
		intent.setAction(COMMAND_DISCONNECT);
		ctx.stopService(intent);
	}
	
	/**
	 * The message is encoded in the caller's thread and travels as the serializable extra
	 * "packet", which onStartCommand reads back.
	 */
	public static synchronized void send(Context ctx, SXIMMessage msg) {
		MessagePacket p = CodecHelper.convertMsgToPacket(msg);
		Intent intent = new Intent(ctx, NettyPushService.class);
		intent.setAction(COMMAND_SEND_MSG);
		intent.putExtra("packet", p);
		ctx.startService(intent);
	}
	
	
	/**
	 * Restarts the service only when the persisted flag shows it was not stopped on purpose; any
	 * error from start is reported to the crash reporter instead of being thrown.
	 */
	public static synchronized void resume(Context context) {
		Log.i(TAG, "NettyPushService on resume...");
		if (!AppConfig.getInstance().getNettyPushServiceStop()) {
			Log.i(TAG, "Netty服务可能意外终止，正在恢复...");
			try {
				start(context);
			} catch (Throwable e) {
				e.printStackTrace();
				CrashReport.postCatchedException(new CrashReportException(e));
			}
		}
	}
	
	@Override
	public void onDestroy() {
		Log.d(TAG, "NettyPushService onDestory");
		unregisterReceiver(mNetworkStateReceiver);
		BroadcastUtil.getLocalBroadcastInstance(this).unregisterReceiver(mSendMsgReceiver);
		// Pending delayed re-logins are dropped so none fires after the client is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		mImClient.destroy();
		
		// 用于检测非主动终止行为
		resume(this);
		
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY restarts can deliver a null intent, which is ignored here.
		if (intent != null) {
			String action = intent.getAction();
			Log.d(TAG, "NettyPushService onStartCommand: action=" + action);
			if (COMMAND_CONNECT.equals(action)) {
				execCommand(QUEUE_COMMAND_LOGIN);
			} else if (COMMAND_DISCONNECT.equals(action)) {
				execCommand(QUEUE_COMMAND_LOGOUT);
			} else if (COMMAND_SEND_MSG.equals(action)) {
				// 当发送消息时，检测是否处于登陆中
				if (DeviceHelper.networkConnected()) {
					// When the network is up, a send resets the timeout counter and, if not logged
					// in, replaces any pending re-login with a fresh delayed one.
					SXIMTimeout.cleanCounter();
					if (!mImClient.isLogined()) {
						mHandler.removeCallbacksAndMessages(null);
						reLoginDelay();
					}
				}
								
				// The packet is queued whether or not the client is logged in.
				MessagePacket packet = (MessagePacket)intent.getSerializableExtra("packet");
				if (packet != null) {
					execSendMsgCommand(packet);
				}
			}
		}
		
		return Service.START_STICKY;
	}

	/**
	 * If already logged in it returns without setting mIsCtlCommanding, so the flag stays false
	 * and later queued commands can still run.
	 */
	private synchronized void login() {
		Log.d(TAG, "NettyPushService Login...");
		if (!mImClient.isLogined()) {
			mIsCtlCommanding = true;
			Log.d(TAG, "正在登陆IM...");
			final Runnable loginRunnable = new Runnable() {
				
				@Override
				public void run() {
					ConfigInfo config = mAppService.getInterfaceConfig();
					// When no config is available, a hard-coded fallback address and port are
					// used.
					String ip = config != null?config.imServerIp:"192.168.11.215";
					int port = config != null?config.imServerPort:2016;
					mImClient.loginToServerAsync(ip, port, new IAsyncCallback<Void>() {
						@Override
						public void onError(ErrorInfo errinfo) {
							Log.i(TAG, "IM登录错误：" + errinfo.error.toString());
							// Every exit path ends in onCommandComplete; a path that skipped it
							// would leave the control queue blocked forever.
							onCommandComplete();
						}
						@Override
						public void onComplete(Void value) {
							// 请检查是否真的登录成功
							if (mImClient.isLogined()) {
								Log.i(TAG, "IM登录成功");
							}
							Log.e(TAG,"mCtlCommandQueue Siz: "+mCtlCommandQueue.size());
							// onComplete is also reached when the login did not take effect, which
							// is why isLogined is checked above; the queue is released either way.
							onCommandComplete();
						}
					});
				}
			};
			
			// 如果已登陆HTTP服务器
			if (mAppService.isLogined() && !mNeedUpdateSUID) {
				// Connects straight away only when the HTTP session exists and the last IM
				// authentication did not mark the SUID as stale; otherwise it auto-logs in first,
				// and resultCode 0 counts as success.
				loginRunnable.run();
			} else {
				// 尝试自动登陆到HTTP服务器
				mAppService.autoLoginByLastUserAsync(true, new AsyncCallbackWrapper<ApiResult>() {
					@Override
					public void onComplete(ApiResult apiResult) {
						if (apiResult.resultCode == 0) {
							loginRunnable.run();
						} else {
							onCommandComplete();
							Log.e(TAG, "登陆IM失败，原因：自动登陆到HTTP服务器失败，resultCode=" + apiResult.resultCode);
						}
					}
					@Override
					public void onError(ErrorInfo errinfo) {
						onCommandComplete();
						super.onError(errinfo);
					}  
				});
			}
			

		}
	}
	
	/**
	 * Does nothing when not logged in, and in that case leaves mIsCtlCommanding untouched.
	 */
	private synchronized void logout() {
		Log.d(TAG, "NettyPushService Logout...");
		if (mImClient.isLogined()) {
			mIsCtlCommanding = true;
			Log.i(TAG, "正在注销IM...");
			mImClient.logoutAsync(new IAsyncCallback<Void>() {
				@Override
				public void onError(ErrorInfo errinfo) {
					onCommandComplete();
				}
				@Override
				public void onComplete(Void value) {
					onCommandComplete();
				}
			});
		}
	}

	/**
	 * 被动重新登陆IM
	 */
	private void reLoginDelay() {
		// 按当前超时值延时（秒）后再发起登录
		long timeoutValue = SXIMTimeout.getTimeoutValue() + 1L;
		// The delay is the current timeout value plus one second; a timeout of 5 gives
		// sendEmptyMessageDelayed(0, 6000).
		Log.i(TAG, "正在重新登陆IM..." + "等待:" + timeoutValue + "s");
		// Queued login and logout commands are discarded, so only the delayed login runs; a
		// command already in progress is not affected.
		mCtlCommandQueue.clear();
		mHandler.sendEmptyMessageDelayed(0, timeoutValue * 1000L);
	}
	
	private void execCommand(Integer itemCommand) {
		// A null argument only tries to start the next queued command, and polling happens only
		// when no control command is running.
		synchronized (mCtlCommandQueue) {
			if (itemCommand != null) {
				mCtlCommandQueue.offer(itemCommand);
			}
			
			Integer command = null;
			if (!mIsCtlCommanding) {
				command = mCtlCommandQueue.poll();
			}
			
			if (command != null) {
				// The Integer unboxes here, so == compares values.
				if (command == QUEUE_COMMAND_LOGIN) {
					login();
				} else if (command == QUEUE_COMMAND_LOGOUT) {
					logout();
				}
			}
		}
	}
	
	private void onCommandComplete() {
		// Locks the same monitor as execCommand; Java monitors are reentrant, so the nested call
		// does not deadlock.
		synchronized (mCtlCommandQueue) {
			// 表示登陆/注销操作完成
			mIsCtlCommanding = false;
			// 继续执行其他登陆/注销命令
			execCommand(null);
		}
	}
	
	/**
	 * The same pattern as execCommand, but for packets.
	 */
	private void execSendMsgCommand(MessagePacket packet) {
		synchronized (mWaitingMsgQueue) {
			if (packet != null) {
				mWaitingMsgQueue.offer(packet);
			}
			
			MessagePacket p = null;
			if (!mIsSendCommanding) {
				p = mWaitingMsgQueue.poll();
			}

			if (p != null) {
				mIsSendCommanding = true;
				// The packet is keyed by messageId before sending so the send listener can find
				// it; a repeated id replaces the earlier entry.
				mSendedMsgMap.put(p.getMessageId(), p);
				mImClient.send(p);
			}
		}
	}
	
	private void onSendMsgCommandComplete() {
		synchronized (mWaitingMsgQueue) {
			mIsSendCommanding = false;
			execSendMsgCommand(null);
		}
	}

	private BroadcastReceiver mNetworkStateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Resets the timeout counter whenever the network returns. It schedules a re-login
			// only if the service was not stopped, the client is logged out, the network is up and
			// no login or logout is running.
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				boolean connected = DeviceHelper.networkConnected();
				// 当连接恢复后，清理计数器统计，以免连接恢复过程产生超时
				if (connected) {
					SXIMTimeout.cleanCounter();
				}
				if (!AppConfig.getInstance().getNettyPushServiceStop() && !mImClient.isLogined() &&
						connected && !mIsCtlCommanding) {
					reLoginDelay();
				}
			}
		}
		
	};
	
	ConnectionListener mConnectionListener = new ConnectionListener() {

		@Override
		public void authenticated() {
			// Clearing the flag lets the next login skip HTTP auto-login when the session exists.
			mNeedUpdateSUID = false;
		}

		@Override
		public void authenticationFailed() {
			// Setting the flag forces the next login through HTTP auto-login to refresh the SUID
			// first.
			mNeedUpdateSUID = true;
			if (!AppConfig.getInstance().getNettyPushServiceStop() && !mImClient.isLogined() && DeviceHelper.networkConnected()) {
				reLoginDelay();
			}
		}

		@Override
		public void connectionClosed() {
			if (!AppConfig.getInstance().getNettyPushServiceStop() && !mImClient.isLogined() && DeviceHelper.networkConnected()) {
				reLoginDelay();
			}
		}

		@Override
		public void connected() {
		}

		@Override
		public void connectionFailed(Exception e) {
			// Re-login is attempted only while the service is meant to run, the client is logged
			// out and the network is up.
			if (!AppConfig.getInstance().getNettyPushServiceStop()) {
				if (!mImClient.isLogined() && DeviceHelper.networkConnected()) {
					reLoginDelay();
				}
				
			}
		}
		
	};
	
	MessageSendListener mSendListener = new MessageSendListener() {
		@Override
		public void onMessageSendSuccess(int messageId) {
			// The send queue is released first so the next packet goes out; this packet then moves
			// to the ack-waiting map.
			onSendMsgCommandComplete();
			MessagePacket p = mSendedMsgMap.remove(messageId);
			mWaitAckMsgMap.put(messageId, p);
			
			try {
				SXIMMessage msg = CodecHelper.convertPacketToMsg(p);
				// Only packets whose decoded target is 1 or 2 are cast to ChatMessage and
				// broadcast; other targets produce no broadcast.
				if (msg.target == 1 || msg.target == 2) {
					ChatMessage chat = (ChatMessage)msg;
					Intent intent = new Intent(ACTION_SEND_MSG_FINISHED);
					intent.putExtra(EXTRA_SUCCESS, true);
					intent.putExtra(EXTRA_MSG, chat);
					BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
				}
				
			} catch (Exception e) {
				// A decode failure is only logged; the packet stays in mWaitAckMsgMap.
				Log.e(TAG, "解析数据包失败:" + e.toString());
			}

		}

		@Override
		public void onMessageSendFailed(int messageId) {
			onSendMsgCommandComplete();
			// The failed packet is removed and not re-queued; decode errors in this path are
			// ignored without a log.
			MessagePacket p = mSendedMsgMap.remove(messageId);
			try {
				SXIMMessage msg = CodecHelper.convertPacketToMsg(p);
				if (msg.target == 1 || msg.target == 2) {
					ChatMessage chat = (ChatMessage)msg;
					Intent intent = new Intent(ACTION_SEND_MSG_FINISHED);
					intent.putExtra(EXTRA_SUCCESS, false);
					intent.putExtra(EXTRA_MSG, chat);
					BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
				}
			} catch (Exception e) {
			}

		}

		@Override
		public void onMessageAckReceived(int messageId) {
			// The ack removes the packet, which ends its tracking in this service.
			mWaitAckMsgMap.remove(messageId);
		}
		
	};
	
	@Override
	@Nullable
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is driven only through startService intents.
		return null;
	}

}
