/*
 * A lazily created singleton owns at most one MediaPlayer and one listener at a time. play stops
 * the previous clip, prepares the new one asynchronously, starts it when prepared and begins a
 * once-a-second tick on the main thread. Completion, stop and errors all end in stop, which
 * cancels the tick, releases the player and notifies the listener once. The static methods request
 * or give up transient audio focus for the music stream, apart from playback.
 */
package com.welnoto.ischool.util.multimedia;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.welnoto.ischool.util.Utils;

import java.io.IOException;

/**
 * The one player of the app's voice clips. While a clip plays, the listener gets the seconds left
 * once a second; it gets onFinished when the clip ends or is stopped.
 */
public class MediaPlayerUtil {

    public interface IPlayerListener {
        void change(long time);

        void error();

        void onFinished(MediaPlayer mp);
    }

    private static MediaPlayerUtil sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer mPlayer;
    private IPlayerListener mListener;
    /**
     * The clip length in seconds as the caller gave it, not read from the player.
     */
    private long mDuration;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mPlayer != null && mListener != null) {
                // Position is in milliseconds and integer division turns it into seconds. For
                // example, duration 10 at 3400 ms reports 10 - 3 = 7; the clamp keeps a too-short
                // duration from going negative.
                mListener.change(Math.max(0, mDuration - mPlayer.getCurrentPosition() / 1000));
                // The tick reschedules itself until stop clears mPlayer and mListener.
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * synchronized, so two threads cannot each create an instance.
     */
    public static synchronized MediaPlayerUtil getInstance() {
        if (sInstance == null) {
            sInstance = new MediaPlayerUtil();
        }
        return sInstance;
    }

    /**
     * Plays the clip at path (a file or url), stopping any clip still playing; duration is the
     * clip's length in seconds.
     */
    public void play(String path, IPlayerListener listener, long duration) {
        // Stopping first sends onFinished to the previous listener before the new one is stored.
        stop();
        mListener = listener;
        mDuration = duration;
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                // The tick starts only after preparation, so nothing is reported while a url is
                // still loading.
                mHandler.post(mTick);
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stop();
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                fail();
                // Returning true marks the error as handled, so the completion listener is not
                // also called.
                return true;
            }
        });
        try {
            mPlayer.setDataSource(path);
            mPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // A bad path fails here at once, so the listener gets onFinished and then error.
            fail();
        }
    }

    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    public void stop() {
        mHandler.removeCallbacks(mTick);
        if (mPlayer == null) {
            return;
        }
        // The fields are cleared before release and the callback, so a listener calling play or
        // stop from onFinished finds no old player and cannot be finished twice.
        MediaPlayer player = mPlayer;
        IPlayerListener listener = mListener;
        mPlayer = null;
        mListener = null;
        player.release();
        if (listener != null) {
            // The player passed here has already been released.
            listener.onFinished(player);
        }
    }

    private void fail() {
        // The listener is saved first because stop clears it; error is sent after onFinished.
        IPlayerListener listener = mListener;
        stop();
        if (listener != null) {
            listener.error();
        }
    }

    /**
     * Asks other apps' music to pause, e.g. while a voice message is recorded.
     */
    public static void pauseMusicPlaying() {
        // A null listener means the app is not told when focus changes or is lost.
        getAudioManager().requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    public static void resumeMusicPlaying() {
        getAudioManager().abandonAudioFocus(null);
    }

    private static AudioManager getAudioManager() {
        return (AudioManager) Utils.getContext().getSystemService(Context.AUDIO_SERVICE);
    }
}
