/*
 * Plays a live audio stream and shows nothing. At init it registers on the EventBus. A start
 * message addressed to its type creates a MediaPlayer and prepares it asynchronously, and playback
 * begins once it is prepared. A stop message or destroyModule releases the player. At most one
 * player is held at a time.
 */
package com.welnoto.ischool.interactive.module;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;

import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.interactive.model.Metadata;
import com.welnoto.ischool.interactive.model.message.StartMessageEvent;
import com.welnoto.ischool.interactive.model.message.StopMessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The teacher's live sound (metadata.src), heard from the class's start message to its stop
 * message. It shows nothing.
 */
public class AudioLiveView extends View implements Module, MediaPlayer.OnPreparedListener {
    private static final String TAG = "AudioLive";

    public ModuleCore mModuleCore = null;
    private String mSrc;
    private MediaPlayer mPlayer;

    public AudioLiveView(Context context) {
        super(context);
    }

    @Override
    public void initModule(ActivityBase activity, Metadata metadata) {
        initModule(metadata);
    }

    @Override
    public void initModule(Metadata metadata) {
        // 16384 is the type bit that start and stop messages must address to pass
        // Filter.canProcess.
        mModuleCore = new ModuleCore(16384L, metadata.message_filter);
        mSrc = metadata.src;
        EventBus.getDefault().register(this);
    }

    @Override
    public void destroyModule() {
        // Unregistering before releasing means no start message can build a new player after
        // destroy.
        EventBus.getDefault().unregister(this);
        stop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStart(StartMessageEvent event) {
        // A held player doubles as the "already started" flag, so a second start message is
        // ignored until a stop releases it.
        if (mPlayer != null || !Filter.canProcess(event, mModuleCore)) {
            return;
        }
        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setOnPreparedListener(this);
        // prepareAsync returns at once and onPrepared starts playback. If the source fails, the
        // error is only logged and the player stays held, so later start messages are ignored
        // until a stop message or destroy releases it.
        try {
            mPlayer.setDataSource(mSrc);
            mPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "cannot play " + mSrc, e);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStop(StopMessageEvent event) {
        if (Filter.canProcess(event, mModuleCore)) {
            stop();
        }
    }

    /**
     * Does nothing when no player is held. Nulling the field lets the next start message build a
     * fresh player.
     */
    private void stop() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    public static int getViewHeight() {
        return 0;
    }
}
