/*
 * A static gate in front of system notifications for new messages. The enabled state changes only
 * through a local broadcast: setNotifyEnable sends it and the NotifyReceiver registered by
 * initialize stores it. The notify methods check that state, and they usually post only while the
 * app is in the background. The exception is the first chat or service notification, which is
 * shown even in the foreground.
 */
package com.welnoto.ischool.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.welnoto.ischool.App;
import com.welnoto.ischool.model.ServiceChatMessage;
import com.welnoto.ischool.util.AppRunState;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.NotificationUtil;

/**
 * 负责管理系统通知相关事务
 */
public class NotificationManager {
	
	/**
	 * 1 means enabled and any other value disabled; it starts enabled.
	 */
	private static int mState = 1;
	private static final String BROADCAST_ACTION_NOTIFY = "com.welnoto.ischool.im.NotificationManager.notify";
	private static final String EXTRA_STATE = "state";
	private static BroadcastReceiver mNotifyReceiver;
	/**
	 * Shared by notifyChatNewMessage and notifyServiceNewMessage, so whichever of them runs first
	 * uses up the single foreground notification.
	 */
	private static boolean isFirstIn = true;

	public static void setNotifyEnable(Context context,boolean enabled){
		Intent intent = new Intent(BROADCAST_ACTION_NOTIFY);
		// true is sent as 1 and false as 0.
		intent.putExtra(EXTRA_STATE,enabled?1:0);
		BroadcastUtil.getLocalBroadcastInstance(context).sendBroadcast(intent);
	}
	public static void initialize(Context ac) {
		LocalBroadcastManager bm = BroadcastUtil.getLocalBroadcastInstance(ac);
		try {
			// The previous receiver is unregistered first, so calling initialize again from each
			// service onCreate does not stack duplicate receivers.
			if (mNotifyReceiver != null) {
				bm.unregisterReceiver(mNotifyReceiver);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		mNotifyReceiver = new NotifyReceiver();
		bm.registerReceiver(mNotifyReceiver,new IntentFilter(BROADCAST_ACTION_NOTIFY));
	}

	/**
	 * 判断是否设置了启用通知消息
	 */
	public static boolean isEnabledNotify() {
		return mState==1?true:false;
	}

	public static void notifyNewMessage(int accountId, String name) {
		Context ctx = App.getAppContext();

		//是否设置了启用通知消息
		if (isEnabledNotify()) {
			//应用处于后台时才通知
			if(AppRunState.isBackground(ctx)) {
				// Posts only when notifications are enabled and the app is in the background.
				NotificationUtil.notify((int) accountId, null, name);
			}
		}
	}

	public static void notifyChatNewMessage(int accountId, String name, String text, String icon,String msg) {
		Context ctx = App.getAppContext();
		if(isEnabledNotify()) {

			// 第一次进来，即使在前台也进行一次消息提示
			if(isFirstIn){
				// Cleared before notifying, so later calls fall through to the background check.
				isFirstIn = false;
				NotificationUtil.notify((int) accountId, null, name, text, icon, msg);
			} else {
				if(AppRunState.isBackground(ctx)) {
					NotificationUtil.notify((int) accountId, null, name, text, icon, msg);
				}
			}
		}
	}

	public static void notifyServiceNewMessage(int accountId, String name,long accountUid, String text, String icon,ServiceChatMessage.Message msg) {
		Context ctx = App.getAppContext();
		if(isEnabledNotify()) {
			// 第一次进来，即使在前台也进行一次消息提示
			if(isFirstIn){
				isFirstIn = false;
				NotificationUtil.notify((int) accountId, null, name, accountUid, text, icon, msg);
			} else {
				if(AppRunState.isBackground(ctx)) {
					NotificationUtil.notify((int) accountId, null, name, accountUid, text, icon, msg);
				}
			}

		}
	}

	public static void notifyShouxinerMessage(String name, String text, String icon) {
		if(isEnabledNotify()) {
			// This notification checks only the enabled state and ignores whether the app is in
			// the foreground or background.
			NotificationUtil.notifyShouxiner(6, null, name, text, icon);
		}
	}

	private static class NotifyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without the extra defaults to 1 and so enables notifications.
			mState = intent.getIntExtra(EXTRA_STATE,1);
		}

	}

}
