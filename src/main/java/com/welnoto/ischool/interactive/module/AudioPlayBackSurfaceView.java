/*
 * Wraps an Android MediaPlayer for a recorded class's sound. setModuleInfo stores the type and
 * source, and initAudio must follow it. initAudio creates the player and prepares it
 * asynchronously. onPrepared marks the player ready, restores a saved position and starts
 * playback. mPrepared gates the controls and position queries, so calls made before preparation,
 * after an error or after release do nothing or report 0. With isSendMsg true, each control posts
 * the matching message whose receiver is every type but this module's own (~mType).
 */
package com.welnoto.ischool.interactive.module;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;

import com.welnoto.ischool.interactive.model.message.PauseMessageEvent;
import com.welnoto.ischool.interactive.model.message.PlayMessageEvent;
import com.welnoto.ischool.interactive.model.message.SeekMessageEvent;
import com.welnoto.ischool.interactive.model.message.StopMessageEvent;
import com.welnoto.ischool.interactive.model.message.inner.SendRestoreImgMsgEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Plays a recorded class's sound for AudioPlayBackView. With isSendMsg a call is the user's own
 * and is told to the other modules as a play, pause, seek or stop message; without it the call
 * answers such a message and is not told again.
 */
public class AudioPlayBackSurfaceView extends SurfaceView implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener {
    private static final String TAG = "AudioPlayBack";

    /**
     * Where to start once the sound is ready, after the screen was recreated; 0 for the start.
     */
    public long mRestorePos = 0;

    private ModuleCore mModuleCore;
    private String mSrc;
    private MediaPlayer mPlayer;
    private boolean mPrepared = false;
    /**
     * Last percentage reported by the buffering callback; release does not reset it.
     */
    private int mBufferPercentage = 0;

    public AudioPlayBackSurfaceView(Context context) {
        super(context);
    }

    public AudioPlayBackSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * buffer is Vitamio's buffer size; Android's player buffers by itself.
     */
    public void setModuleInfo(ModuleCore moduleCore, String src, int buffer, AudioPlayBackView controller) {
        // The buffer size and controller arguments are not kept.
        mModuleCore = moduleCore;
        mSrc = src;
    }

    /**
     * Reads mSrc, so it must follow setModuleInfo. A failing source is only logged and mPrepared
     * stays false, so every control stays inert.
     */
    public void initAudio() {
        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnBufferingUpdateListener(this);
        mPlayer.setOnErrorListener(this);
        try {
            mPlayer.setDataSource(mSrc);
            mPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "cannot play " + mSrc, e);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mPrepared = true;
        // mRestorePos is cleared before seeking, so a later prepare starts from 0. For example,
        // with 90000 stored: seek to 90 s, post a seek message with 90000, post
        // SendRestoreImgMsgEvent(90000), then start.
        if (mRestorePos > 0) {
            long pos = mRestorePos;
            mRestorePos = 0;
            seekTo(pos, true);
            EventBus.getDefault().post(new SendRestoreImgMsgEvent(pos));
        }
        // false: playback started by preparation is not announced as a user's play.
        start(false);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        mBufferPercentage = percent;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "play error " + what + "," + extra + ": " + mSrc);
        // Returning true marks the error handled, so MediaPlayer does not go on to call a
        // completion listener. Clearing mPrepared makes the controls no-ops until initAudio runs
        // again.
        mPrepared = false;
        return true;
    }

    public void start(boolean isSendMsg) {
        if (!mPrepared) {
            return;
        }
        mPlayer.start();
        if (isSendMsg) {
            // ~mType sets every receiver bit except this module's own. For example, a type of
            // 0b100 gives a receiver of ...11111011, so this module never acts on its own message.
            EventBus.getDefault().post(new PlayMessageEvent(~mModuleCore.mType, mModuleCore.mType, getCurrentPosition()));
        }
    }

    public void pause(boolean isSendMsg) {
        // Only a playing player is paused, so two pauses in a row post one message.
        if (!isPlaying()) {
            return;
        }
        mPlayer.pause();
        if (isSendMsg) {
            EventBus.getDefault().post(new PauseMessageEvent(~mModuleCore.mType, mModuleCore.mType, getCurrentPosition()));
        }
    }

    public void seekTo(long pos, boolean isSendMsg) {
        if (!mPrepared) {
            return;
        }
        // The position is in milliseconds, narrowed to int as MediaPlayer.seekTo takes.
        mPlayer.seekTo((int) pos);
        if (isSendMsg) {
            // pos is passed for both of the message's last two arguments.
            EventBus.getDefault().post(new SeekMessageEvent(~mModuleCore.mType, mModuleCore.mType, pos, pos));
        }
    }

    /**
     * Stops and goes back to the start.
     */
    public void stop(boolean isSendMsg) {
        if (!mPrepared) {
            return;
        }
        // Pausing and seeking to 0 keeps the player prepared, so a later start plays from the
        // beginning without preparing again. The stop message reports position 0.
        mPlayer.pause();
        mPlayer.seekTo(0);
        if (isSendMsg) {
            EventBus.getDefault().post(new StopMessageEvent(~mModuleCore.mType, mModuleCore.mType, 0));
        }
    }

    public void release(boolean isSendMsg) {
        if (mPlayer == null) {
            return;
        }
        // The position is read before mPrepared is cleared, because getCurrentPosition returns 0
        // once unprepared. The stop message therefore carries where playback ended.
        long pos = getCurrentPosition();
        mPrepared = false;
        mPlayer.release();
        mPlayer = null;
        if (isSendMsg) {
            EventBus.getDefault().post(new StopMessageEvent(~mModuleCore.mType, mModuleCore.mType, pos));
        }
    }

    public long getDuration() {
        // Milliseconds, or 0 when the player is not prepared.
        return mPrepared ? mPlayer.getDuration() : 0;
    }

    public long getCurrentPosition() {
        return mPrepared ? mPlayer.getCurrentPosition() : 0;
    }

    public boolean isPlaying() {
        return mPrepared && mPlayer.isPlaying();
    }

    public int getBufferPercentage() {
        return mBufferPercentage;
    }
}
