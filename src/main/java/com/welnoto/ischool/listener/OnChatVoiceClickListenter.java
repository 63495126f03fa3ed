/*
 * Plays a chat voice message when its row is clicked, downloading the AMR audio first when no
 * local copy exists, and marks the message read in memory and in the database. The static
 * isPlaying and playingUrl are shared by every instance, so a click on any row stops whatever
 * these listeners started, and a click on the clip already playing only stops it. The same object
 * is the MediaPlayerUtil callback: change updates the row's time label, and onFinished restores
 * the duration label and may ask the adapter to play the next unread voice. The row's viewholder
 * is looked up by position at each step rather than kept.
 */
package com.welnoto.ischool.listener;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.welnoto.ischool.adapter.ChatListAdapter;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.im.model.ChatMessage;
import com.welnoto.ischool.net.volley.DataDownloader;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.util.DeviceHelper;
import com.welnoto.ischool.util.LocalStorageHelper;
import com.welnoto.ischool.util.multimedia.MediaPlayerUtil;

import java.io.File;

/**
 * 语音点击监听
 */
public class OnChatVoiceClickListenter implements View.OnClickListener, MediaPlayerUtil.IPlayerListener {
	private ChatListAdapter.Viewholder  mViewholder;
	private ChatListAdapter             mChatListAdapter;
	private MediaPlayerUtil             mPlayer           = null;
	/**
	 * Static, so one flag covers every instance: it tells whether a clip started by any of these
	 * listeners is playing.
	 */
	private static boolean              isPlaying         = false;
	/**
	 * Path last handed to the player; onClick compares it with this message's path to tell a
	 * second click on the same clip (stop only) from a click on another clip (stop, then play this
	 * one).
	 */
	public static String             playingUrl = "";
	private ListView mListView;
	private ChatMessage mChatMessage;
	private ChatMessage.MediaContent content;
	private int mPosition;
	private Activity mActivity;
	public OnChatVoiceClickListenter(Activity activity,ChatMessage chatMessage,ListView listView,int position,ChatListAdapter chatListAdapter) {
		mActivity = activity;
		mChatMessage = chatMessage;
		mListView = listView;
		mPosition = position;
		mChatListAdapter = chatListAdapter;
		mPlayer = MediaPlayerUtil.getInstance();
		// The constructor requires the message content to be a MediaContent, since the cast runs
		// here and every later step reads this field.
		content = (ChatMessage.MediaContent)mChatMessage.getContent();
	}
	
	@Override
	public void onClick(View v) {
		mViewholder = (ChatListAdapter.Viewholder) mChatListAdapter.getViewByPosition(mPosition, mListView).getTag();

		if(DeviceHelper.isFastDoubleClick()){
			return;
		}
		
		// Playback is stopped before anything else, and the flag is cleared before stop so that
		// onFinished, if it runs, sees no active playback and does not move on to the next unread
		// voice.
		if(isPlaying){
			isPlaying = false;
			mPlayer.stop();
			// Same file as the one playing: this click acted as a stop toggle, so it returns
			// without replaying.
			if (playingUrl.equals(content.filePath)) {
				return;
			}
		}
		
		// With a local copy, playback starts at once and the unread marker and read state are
		// updated after it.
		if (content.hasLocalCache()) {
			play();

			mViewholder = (ChatListAdapter.Viewholder) mChatListAdapter.getViewByPosition(mPosition, mListView).getTag();
			if(mViewholder != null){
				mViewholder.mChar_read.setVisibility(View.GONE);
			}
			mChatMessage.setContent(content, 2, false);
			mChatMessage.isReaded = true;
			// The database write is asynchronous with a null callback, so its outcome is not seen
			// here.
			UserDbService.getCurrentUserInstance().updateChatMessageContentReadedAsync(mChatMessage,null);
		} else {
			// Without a local copy, the AMR is downloaded into a new file made for the sender, and
			// marking read and playing wait for the completion callback.
			final File file = LocalStorageHelper.createChatAudioFile(mChatMessage.from);
			if (file == null) {
				Toast.makeText(mActivity, "error", Toast.LENGTH_SHORT).show();
				return;
			}

			DataDownloader.downloadFileAsync(AttachHelper.getAmrUrl(content.url), file,new AsyncCallbackWrapper<Void>() {
				@Override
				public void onComplete(Void result) {
					// Stores where the download landed; play() below reads this path, and
					// playingUrl will match it on the next click.
					content.filePath = file.getPath();
					mViewholder = (ChatListAdapter.Viewholder) mChatListAdapter.getViewByPosition(mPosition, mListView).getTag();
					if(mViewholder != null){
						mViewholder.mChar_read.setVisibility(View.GONE);
					}
					// The content is written back before the save so the stored record carries the
					// new filePath.
					mChatMessage.setContent(content, 2, false);
					mChatMessage.isReaded = true;
					UserDbService.getCurrentUserInstance().updateChatMessageContentReadedAsync(mChatMessage,null);
					play();
				}
			});
			
		}
	}
	
	private void play()
	{
		// Flag and path are set before the player starts, so a click arriving during playback
		// finds them.
		isPlaying = true;
		playingUrl = content.filePath;
		mPlayer.play(content.filePath, this,content.duration);
	}

	@Override
	public void change(long currentPosition) {
		mViewholder = (ChatListAdapter.Viewholder) mChatListAdapter.getViewByPosition(mPosition, mListView).getTag();

		if(mViewholder != null){
			mViewholder.mChar_voice_time.setText(currentPosition + "\"");
		}
	}
	
	@Override
	public void onFinished(MediaPlayer mp) {
		// If isPlaying is already false, a click stopped this clip; only a clip that ended on its
		// own goes on to the next unread voice.
		boolean wasPlayerPause = !isPlaying;
		isPlaying = false;
		mViewholder = (ChatListAdapter.Viewholder) mChatListAdapter.getViewByPosition(mPosition, mListView).getTag();
		if(mViewholder != null){
			mViewholder.mChar_voice_time.setText(content.duration + "\"");
		}
		if (!wasPlayerPause) {
			mChatListAdapter.playNextUnreadVoice(mPosition,mListView);
		}
	}

	@Override
	public void error() {
		// Only shows a toast; isPlaying and playingUrl are left as they were.
		Toast.makeText(mActivity, "playError", Toast.LENGTH_SHORT).show();
	}
	
}
