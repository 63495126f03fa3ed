/*
 * Plays a recorded video from metadata.src and keeps other modules in step through EventBus.
 * initModule starts playback at once, registers for play, pause, seek, stop and restore-position
 * events, posts HasPlayerEvent, and starts a 100 ms loop that posts the current position as a
 * TimerMessageEvent. Each control method takes isSendMsg: the controller passes true so the action
 * is posted as a message, while the handlers for incoming messages pass false so a received action
 * is not posted again. destroyModule ends the loop, unregisters and stops playback.
 */
package com.welnoto.ischool.interactive.module;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;

import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.interactive.model.Metadata;
import com.welnoto.ischool.interactive.model.message.PauseMessageEvent;
import com.welnoto.ischool.interactive.model.message.PlayMessageEvent;
import com.welnoto.ischool.interactive.model.message.SeekMessageEvent;
import com.welnoto.ischool.interactive.model.message.StopMessageEvent;
import com.welnoto.ischool.interactive.model.message.TimerMessageEvent;
import com.welnoto.ischool.interactive.model.message.inner.HasPlayerEvent;
import com.welnoto.ischool.interactive.model.message.inner.RestorePositionEvent;
import com.welnoto.ischool.interactive.model.message.inner.SendRestoreImgMsgEvent;

import io.vov.vitamio.widget.VideoView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The recorded video of a class (metadata.src). Like AudioPlayBackView it is the replay's clock:
 * it posts its position every 100 ms, tells the user's play, pause, seek and stop on its
 * controller to the other modules, and follows theirs.
 */
public class VideoPlayBackView extends VideoView implements Module, MediaPlayer.OnPreparedListener {

    public ModuleCore mModuleCore = null;
    public String mStyle = "";
    public boolean mCanChangeStyle;
    public double mVideoHeightScale;

    private VideoPlayBackController mController;
    private float mAspectRatio = 16f / 9f;
    /**
     * Position in ms waiting for the next onPrepared; 0 means none, so a restore to position 0 is
     * never applied.
     */
    private long mRestorePos = 0;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // ~mType is the bitwise complement of the type, for example ~8192 = -8193 (every bit
            // except this module's own); the play, pause, seek and stop messages below use the
            // same pair.
            EventBus.getDefault().post(new TimerMessageEvent(~mModuleCore.mType, mModuleCore.mType, 0L, getCurrentPosition()));
            // Reposting keeps the loop running until destroyModule clears the handler; ticks
            // continue while paused, repeating the same position.
            sendEmptyMessageDelayed(0, 100);
        }
    };

    public VideoPlayBackView(Context context) {
        super(context);
    }

    public VideoPlayBackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initModule(ActivityBase activity, Metadata metadata) {
        initModule(metadata);
    }

    @Override
    public void initModule(Metadata metadata) {
        mModuleCore = new ModuleCore(8192L, metadata.message_filter);
        mStyle = metadata.style;
        mCanChangeStyle = metadata.canChangeStyle;
        mVideoHeightScale = metadata.videoHeightScale;
        setOnPreparedListener(this);
        // Playback starts before registration, but preparing finishes later in onPrepared, which
        // is where a stored restore position is applied.
        setVideoPath(metadata.src);
        start();
        // Registration comes before HasPlayerEvent is posted, so any RestorePositionEvent posted
        // after this point reaches onRestorePos.
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new HasPlayerEvent());
        mHandler.sendEmptyMessage(0);
    }

    @Override
    public void destroyModule() {
        EventBus.getDefault().unregister(this);
        // Clears every pending tick before stopping, so no TimerMessageEvent is posted for a
        // stopped player.
        mHandler.removeCallbacksAndMessages(null);
        stopPlayback();
        if (mController != null) {
            mController.hide();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp.getVideoWidth() > 0 && mp.getVideoHeight() > 0) {
            mAspectRatio = (float) mp.getVideoWidth() / mp.getVideoHeight();
        }
        // The saved position is cleared before seeking, so a later prepare does not jump there
        // again; the seek is posted as a message, and SendRestoreImgMsgEvent carries the same
        // position.
        if (mRestorePos > 0) {
            long pos = mRestorePos;
            mRestorePos = 0;
            seekTo(pos, true);
            EventBus.getDefault().post(new SendRestoreImgMsgEvent(pos));
        }
    }

    public void start(boolean isSendMsg) {
        start();
        if (isSendMsg) {
            // The position is read after start, so the message carries the point where playback
            // resumes.
            EventBus.getDefault().post(new PlayMessageEvent(~mModuleCore.mType, mModuleCore.mType, getCurrentPosition()));
        }
    }

    public void pause(boolean isSendMsg) {
        pause();
        if (isSendMsg) {
            EventBus.getDefault().post(new PauseMessageEvent(~mModuleCore.mType, mModuleCore.mType, getCurrentPosition()));
        }
    }

    public void seekTo(long pos, boolean isSendMsg) {
        // VideoView.seekTo takes int milliseconds, so pos is narrowed; values above
        // Integer.MAX_VALUE ms (about 24.8 days) would wrap. The message carries pos in both
        // position fields.
        seekTo((int) pos);
        if (isSendMsg) {
            EventBus.getDefault().post(new SeekMessageEvent(~mModuleCore.mType, mModuleCore.mType, pos, pos));
        }
    }

    /**
     * Stops and goes back to the start.
     */
    public void stop(boolean isSendMsg) {
        // Pauses and rewinds to 0 instead of calling stopPlayback, so the player stays open and
        // start can resume without reopening the source.
        pause();
        seekTo(0);
        if (isSendMsg) {
            EventBus.getDefault().post(new StopMessageEvent(~mModuleCore.mType, mModuleCore.mType, 0));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void playVideo(PlayMessageEvent message) {
        // isSendMsg is false, so a received play is applied without being posted again; the pause,
        // seek and stop handlers below do the same.
        if (Filter.canProcess(message, mModuleCore)) {
            start(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void pauseVideo(PauseMessageEvent message) {
        if (Filter.canProcess(message, mModuleCore)) {
            pause(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void seekVideo(SeekMessageEvent message) {
        if (Filter.canProcess(message, mModuleCore)) {
            seekTo(message.pos, false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void stopVideo(StopMessageEvent message) {
        if (Filter.canProcess(message, mModuleCore)) {
            stop(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRestorePos(RestorePositionEvent event) {
        // Only stored; it takes effect at the next onPrepared, so one that arrives after the video
        // is already prepared waits for a later prepare.
        mRestorePos = event.mPosition;
    }

    public boolean canChange() {
        return mCanChangeStyle;
    }

    public void setMediaController(VideoPlayBackController controller) {
        mController = controller;
    }

    public void toggleMediaControlsVisiblity() {
        if (mController == null) {
            return;
        }
        if (mController.isShowing()) {
            mController.hide();
        } else {
            mController.show();
        }
    }

    public void hideContorller() {
        if (mController != null) {
            mController.hide();
        }
    }

    /**
     * Width over height of the video, 16:9 until it is known.
     */
    public float getVideoAspectRatio() {
        return mAspectRatio;
    }

    public static int getViewHeight() {
        return 0;
    }
}
