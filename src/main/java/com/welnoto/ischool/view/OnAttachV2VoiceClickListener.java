/*
 * Toggles playback of one audio attachment when its view is tapped, and first downloads the audio
 * to a per-user file if it is not cached yet. onClick stops any clip already playing and returns
 * if that clip was this one. Otherwise play() starts the shared player with this listener as its
 * callback, starts the button animation and keeps the screen on. The player then reports elapsed
 * time through change() and the end through onFinished(), which restore the label, the icon and
 * the screen flag. The static isPlaying and playingUrl fields are shared by every instance.
 */
package com.welnoto.ischool.view;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.welnoto.ischool.R;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.model.AttachV2;
import com.welnoto.ischool.model.LoginUser;
import com.welnoto.ischool.net.volley.DataDownloader;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.util.DeviceHelper;
import com.welnoto.ischool.util.LocalStorageHelper;
import com.welnoto.ischool.util.multimedia.MediaPlayerUtil;

import java.io.File;

public class OnAttachV2VoiceClickListener implements View.OnClickListener, MediaPlayerUtil.IPlayerListener {
    private MediaPlayerUtil mPlayer;
    private AttachV2.Audio mAudio;
    /**
     * Static, so a tap on any attachment can stop a clip that was started from another one.
     */
    private static boolean isPlaying = false;
    public static String playingUrl = "";

    private Activity mActivity;
    private AttachLayout mAttachLayout;

    public OnAttachV2VoiceClickListener(Activity act, AttachV2.Audio audio, AttachLayout mAttachLayout) {
        this.mActivity = act;
        this.mAudio = audio;
        this.mPlayer = MediaPlayerUtil.getInstance();
        this.mAttachLayout = mAttachLayout;
    }

    @Override
    public void onClick(View v) {
        if(DeviceHelper.isFastDoubleClick()) return; // 针对双击做过滤

        if (isPlaying) {
            isPlaying = false;
            mPlayer.stop();
            stopAnim();
            // Compared against the local path stored in play(): a tap on the same clip only stops
            // it, while a tap on another clip stops the current one and falls through to start
            // this one.
            if (playingUrl.equals(mAudio.filePath)) { // 停止正在播放的音乐
                return;
            }
        }

        if (mAudio.hasLocalCache()) {
            play();
        } else {
            final File file = LocalStorageHelper.createChatAudioFile(AppService.getInstance().getCurrentUser().uid);
            if (file == null) {
                Toast.makeText(mActivity, "error", Toast.LENGTH_SHORT).show();
                return;
            }
            DataDownloader.downloadFileAsync(AttachHelper.getAmrUrl(mAudio.url), file, new AsyncCallbackWrapper<Void>() {
                @Override
                public void onComplete(Void object) {
                    // The downloaded file's path is stored before play() reads filePath.
                    mAudio.filePath = file.getPath();
                    play();
                }
            });
        }
    }

    private void play() {
        isPlaying = true;
        // Recorded before starting, so a later onClick can tell which clip is running.
        playingUrl = mAudio.filePath;
        mPlayer.play(mAudio.filePath, this, mAudio.duration);
        startAnim();
        mActivity.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AttachLayout.onPlay();
    }

    @Override
    public void change(long time) {
        if(mAttachLayout != null) {
            mAttachLayout.mAudioDurationTv.setText(genDurationString(time));
        }
    }

    @Override
    public void error() {
        Toast.makeText(mActivity, "playError", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFinished(MediaPlayer mp) {
        isPlaying = false;
        if(mAttachLayout != null) {
            if (!TextUtils.isEmpty(playingUrl)) {
                mAttachLayout.mAudioDurationTv.setText(genDurationString(mAudio.duration));
            }
            stopAnim();
        }
        mActivity.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AttachLayout.onFinish();
    }

    // 声音时长
    private String genDurationString(long duration) {
        // Duration is treated as seconds: 75 gives 1'15", 60 gives 1', and 0 gives 0".
        long duraMinutes = duration / 60;
        long duraSeconds = duration % 60;
        String timeString = "";
        if (duraMinutes != 0L)
            timeString += duraMinutes + "'";
        if (duraSeconds != 0L || duraMinutes == 0L)
            timeString += duraSeconds + "\"";
        return timeString;
    }

    private void startAnim() {
        if(mAttachLayout != null) {
            mAttachLayout.mAudioBtnPlay.setBackgroundResource(R.drawable.play_expert_anim);
            // The background must be set first, because the cast depends on getBackground
            // returning the animation drawable that was just assigned.
            AnimationDrawable anim = (AnimationDrawable) mAttachLayout.mAudioBtnPlay.getBackground();
            anim.start();
        }
    }

    private void stopAnim() {
        if(mAttachLayout != null) {
            // Replacing the background with a static icon removes the running animation drawable
            // from view.
            mAttachLayout.mAudioBtnPlay.setBackgroundResource(R.mipmap.expert_voice_answer_icon_3);
        }
    }
}
