/*
 * Plays a live stream from metadata.src in a VideoView, started and stopped either by class
 * start/stop messages or by a VideoLiveController through the MediaPlayerController interface.
 * initModule has to run first: it builds the ModuleCore that Filter.canProcess checks, copies the
 * layout settings and registers with EventBus, and destroyModule undoes the registration and stops
 * playback. Events arrive on the main thread and call the same play and stop methods the
 * controller uses. The aspect ratio is updated once the player is prepared and reports a nonzero
 * size.
 */
package com.welnoto.ischool.interactive.module;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;

import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.interactive.model.Metadata;
import com.welnoto.ischool.interactive.model.message.StartMessageEvent;
import com.welnoto.ischool.interactive.model.message.StopMessageEvent;

import io.vov.vitamio.widget.VideoView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The teacher's live video (metadata.src). It plays from the class's start message to its stop
 * message, or as the user starts and stops it on its controller. mStyle ("small" or
 * "fullscreen"), mCanChangeStyle and mVideoHeightScale drive the screen's layout of it.
 */
public class VideoLiveView extends VideoView implements Module, VideoLiveController.MediaPlayerController {

    public ModuleCore mModuleCore = null;
    public String mStyle = "";
    public boolean mCanChangeStyle;
    public double mVideoHeightScale;

    private String mSrc;
    private VideoLiveController mController;
    /**
     * Replaced in onPrepared; for example, a 640x480 stream gives 640 / 480 = 1.333, and a
     * 1280x720 one gives 1.777, which is the default again.
     */
    private float mAspectRatio = 16f / 9f;

    public VideoLiveView(Context context) {
        super(context);
    }

    public VideoLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initModule(ActivityBase activity, Metadata metadata) {
        initModule(metadata);
    }

    @Override
    public void initModule(Metadata metadata) {
        // Pairs this module's type 4096 with the filter from metadata; onStart and onStop pass
        // this core to Filter.canProcess before acting.
        mModuleCore = new ModuleCore(4096L, metadata.message_filter);
        mSrc = metadata.src;
        mStyle = metadata.style;
        mCanChangeStyle = metadata.canChangeStyle;
        mVideoHeightScale = metadata.videoHeightScale;
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Both sizes must be positive: a zero height would make this float division
                // Infinity or NaN, so in that case the previous ratio is kept.
                if (mp.getVideoWidth() > 0 && mp.getVideoHeight() > 0) {
                    mAspectRatio = (float) mp.getVideoWidth() / mp.getVideoHeight();
                }
            }
        });
        // Registered last, so no start or stop event can reach the handlers before mModuleCore and
        // mSrc are set.
        EventBus.getDefault().register(this);
    }

    @Override
    public void destroyModule() {
        // Unregistering before stopping means no start event can reopen the stream once teardown
        // has begun.
        EventBus.getDefault().unregister(this);
        stopPlayback();
        if (mController != null) {
            mController.hide();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStart(StartMessageEvent event) {
        if (Filter.canProcess(event, mModuleCore)) {
            play();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStop(StopMessageEvent event) {
        if (Filter.canProcess(event, mModuleCore)) {
            stop();
        }
    }

    @Override
    public void play() {
        // The path is set again on every play, so each start reopens the source rather than
        // resuming; the controller is enabled only once playback has been requested.
        setVideoPath(mSrc);
        start();
        if (mController != null) {
            mController.setEnabled(true);
        }
    }

    @Override
    public void stop() {
        stopPlayback();
    }

    @Override
    public boolean canChange() {
        return mCanChangeStyle;
    }

    /**
     * Links both ways, so the controller's buttons call play and stop on this view; passing null
     * throws NullPointerException on the next line.
     */
    public void setMediaController(VideoLiveController controller) {
        mController = controller;
        mController.setMediaPlayer(this);
    }

    /**
     * Does nothing until setMediaController has been called.
     */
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
