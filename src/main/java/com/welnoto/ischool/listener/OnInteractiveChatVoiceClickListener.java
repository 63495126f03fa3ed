/*
 * Plays the voice clip of an interactive chat event when its row is clicked, downloading the AMR
 * first when there is no local copy, and marks the event read in memory only. Its static isPlaying
 * and playingUrl belong to this class alone, separate from the other chat listener's, and are
 * shared by all of its instances, so a click on any row stops what another instance started. The
 * same object receives player callbacks: change shows the elapsed position and onFinished restores
 * the duration label, then may hand off to the adapter to play the next unread voice.
 */
package com.welnoto.ischool.listener;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.interactive.model.message.ChatMessageEvent;
import com.welnoto.ischool.interactive.module.ChatListView;
import com.welnoto.ischool.net.volley.DataDownloader;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.util.DeviceHelper;
import com.welnoto.ischool.util.LocalStorageHelper;
import com.welnoto.ischool.util.multimedia.MediaPlayerUtil;

import java.io.File;

/**
 * 声音点击监听
 */
public class OnInteractiveChatVoiceClickListener implements View.OnClickListener, MediaPlayerUtil.IPlayerListener {
	private ChatListView.ChatListAdapter.Viewholder mViewholder;
	private ChatListView.ChatListAdapter             mChatListAdapter;
	private MediaPlayerUtil                          mPlayer   = null;
	/**
	 * One flag for all instances of this class; a click on any row consults it to stop the current
	 * clip first.
	 */
	private static boolean                           isPlaying = false;
	/**
	 * Path last handed to the player, compared with this event's filePath to turn a second click
	 * on the same clip into a stop.
	 */
	public static String                             playingUrl = "";

	private ListView mListView;
	private ChatMessageEvent mChatMessage;
	private int mPosition;
	private Activity mActivity;
	
	public OnInteractiveChatVoiceClickListener(Activity activity, ChatMessageEvent chatMessage, ListView listView, int position, ChatListView.ChatListAdapter chatListAdapter) {
		mActivity = activity;
		mChatMessage = chatMessage;
		mListView = listView;
		mPosition = position;
		mChatListAdapter = chatListAdapter;
		mPlayer = MediaPlayerUtil.getInstance();
	}
	
	@Override
	public void onClick(View v) {
		mViewholder = (ChatListView.ChatListAdapter.Viewholder) mChatListAdapter.getViewByPosition(mPosition, mListView).getTag();

		if(DeviceHelper.isFastDoubleClick()){
			return;
		}
		
		// The flag is cleared before stop so that onFinished, if triggered, treats the end as a
		// user stop and does not auto-advance.
		if(isPlaying){
			isPlaying = false;
			mPlayer.stop();
			// Same clip already playing: this click only stops it.
			if (playingUrl.equals(mChatMessage.filePath)) {
				return;
			}
		}
		
		// Local copy present: play immediately, then hide the unread marker and set the read flag
		// on the event.
		if (mChatMessage.hasLocalCache()) {
			play();

			mViewholder = (ChatListView.ChatListAdapter.Viewholder) mChatListAdapter.getViewByPosition(mPosition, mListView).getTag();
			if(mViewholder != null){
				mViewholder.mChar_read.setVisibility(View.GONE);
			}
			mChatMessage.isReaded = true;
		} else {
			// No local copy: a new file is made for the sender and the AMR is downloaded into it;
			// read state and playback follow in the completion callback.
			final File file = LocalStorageHelper.createChatAudioFile(mChatMessage.from);
			if (file == null) {
				// The file could not be created, so nothing is downloaded or played.
				Toast.makeText(mActivity, "error", Toast.LENGTH_SHORT).show();
				return;
			}

			DataDownloader.downloadFileAsync(AttachHelper.getAmrUrl(mChatMessage.url), file,new AsyncCallbackWrapper<Void>() {
				@Override
				public void onComplete(Void result) {
					// play() reads this path, and later clicks compare playingUrl with it.
					mChatMessage.filePath = file.getPath();
					mViewholder = (ChatListView.ChatListAdapter.Viewholder) mChatListAdapter.getViewByPosition(mPosition, mListView).getTag();
					if(mViewholder != null){
						mViewholder.mChar_read.setVisibility(View.GONE);
					}
					mChatMessage.isReaded = true;
					play();
				}
			});
		}
	}
	
	private void play()
	{
		// Flag and path are set before playback so a click during playback finds them.
		isPlaying = true;
		playingUrl = mChatMessage.filePath;
		mPlayer.play(mChatMessage.filePath, this, mChatMessage.duration);
	}

	@Override
	public void change(long currentPosition) {
		mViewholder = (ChatListView.ChatListAdapter.Viewholder) mChatListAdapter.getViewByPosition(mPosition, mListView).getTag();

		if(mViewholder != null){
			// The position is shown followed by a double-quote mark, e.g. 3 becomes 3".
			mViewholder.mChar_voice_time.setText(currentPosition + "\"");
		}
	}
	
	@Override
	public void onFinished(MediaPlayer mp) {
		// False here means a click already stopped the clip, so the next unread voice is not
		// started.
		boolean wasPlayerPause = !isPlaying;
		isPlaying = false;
		mViewholder = (ChatListView.ChatListAdapter.Viewholder) mChatListAdapter.getViewByPosition(mPosition, mListView).getTag();
		if(mViewholder != null){
			mViewholder.mChar_voice_time.setText(mChatMessage.duration + "\"");
		}
		if (!wasPlayerPause) {
			mChatListAdapter.playNextUnreadVoice(mPosition,mListView);
		}
	}

	@Override
	public void error() {
		Toast.makeText(mActivity, "playError", Toast.LENGTH_SHORT).show();
	}
	
}
