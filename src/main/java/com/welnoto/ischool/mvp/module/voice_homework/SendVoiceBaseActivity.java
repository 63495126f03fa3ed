/*
 * Shared base for topic-sending screens that attach one voice recording. It plays the clip through
 * the shared MediaPlayerUtil instance and offers a bottom dialog to record again, delete or
 * cancel. It keeps the voice icon, audio panel and play/stop image in step with playback.
 * Subclasses supply startRecordVoice. showAudioLayout turns an "mm:ss" string into timeStr and
 * audioTime in seconds, which play passes to the player. As the player's listener, the class gets
 * progress, error and finish callbacks, and playback is stopped in onStop.
 */
package com.welnoto.ischool.mvp.module.voice_homework;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.SendTopicBaseActivity;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.util.multimedia.MediaPlayerUtil;
import com.welnoto.ischool.view.IconTextView;

import java.util.Locale;

public abstract class SendVoiceBaseActivity extends SendTopicBaseActivity implements MediaPlayerUtil.IPlayerListener {
    /**
     * Taken from MediaPlayerUtil.getInstance() in the constructor, so playback state belongs to
     * that instance.
     */
    protected MediaPlayerUtil mPlayer;
    /**
     * Recording length as shown, e.g. "01:05", put back on the time label when playback finishes.
     */
    protected String timeStr;
    /**
     * Recording length in seconds, derived from timeStr; reset to 0 when the recording is deleted.
     */
    protected int audioTime;
    private static final String TAG = "SendVoiceBaseActivity";

    @BindView(R.id.send_topic_voice)
    protected IconTextView mIconVoice;
    @BindView(R.id.layout_voice)
    protected RelativeLayout mLayoutAudio;
    @BindView(R.id.btn_voice_play)
    protected ImageView mBtnVoicePlay;
    @BindView(R.id.tv_time)
    protected TextView mTvTime;

    public SendVoiceBaseActivity() {
        mPlayer = MediaPlayerUtil.getInstance();
    }

    @OnClick({R.id.btn_voice_play, R.id.iv_record})
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.iv_record:
                showSelectDialog();
                break;
            case R.id.btn_voice_play:
                // The play button toggles: while playing it stops and resets the image; otherwise
                // it shows the stop image and plays the file with audioTime as the length.
                if (mPlayer.isPlaying()) {
                    resetAudio();
                } else {
                    mBtnVoicePlay.setImageResource(R.mipmap.voice_homework_stop);
                    mPlayer.play(mAudioFile.getAbsolutePath(), this, audioTime);
                }
                break;
        }
    }

    /**
     * 弹出选择对话框
     */
    protected void showSelectDialog() {
        final Dialog dialog = new Dialog(this, R.style.select_voice_style);
        View contentView = getLayoutInflater().inflate(R.layout.send_voice_dialog, null);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        // Without a window the dialog is never shown.
        if (window == null) return;
        window.setWindowAnimations(R.style.main_menu_animstyle); //添加动画
        window.setGravity(Gravity.BOTTOM); //可以设置显示的位置
        WindowManager.LayoutParams lp = window.getAttributes();
        // Full-width panel at the bottom, as tall as its content.
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT; //设置宽度
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT; //设置高度
        window.setAttributes(lp);
        //开始录音
        contentView.findViewById(R.id.btn_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mBtnVoicePlay.setImageResource(R.mipmap.voice_homework_play);
                // Playback is stopped before a new recording starts.
                if (mPlayer != null) mPlayer.stop();
                startRecordVoice();
            }
        });
        //删除对应的录音
        contentView.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Deleting stops playback, clears the file, length and text, hides the panel and
                // re-enables the voice icon.
                resetAudio();
                mAudioFile = null;
                audioTime = 0;
                timeStr = null;
                mLayoutAudio.setVisibility(View.GONE);
                mIconVoice.setTextColor(getResourceColor(R.color.send_topic_black));
                mIconVoice.setClickable(true);

                // Recording is allowed again only when no images are selected and isShowImage is
                // false.
                couldRecording(selImageList.size() == 0 && !isShowImage);
            }
        });
        //取消对话框
        contentView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 开始录制音频
     */
    protected abstract void startRecordVoice();


    @Override
    public void change(long time) {
        Log.e(TAG, "change: " + time);
        // 更新播放时间
        if (time >= 0) {
            mTvTime.setText(String.format(Locale.getDefault(), "%02d:%02d",
                    time / 60, time % 60));
        }
    }

    @Override
    public void error() {
        ToastyUtil.showError("语音播放错误！");
    }

    @Override
    public void onFinished(MediaPlayer mp) {
        // Restores the full length that change replaced with playback progress.
        mTvTime.setText(timeStr);
        mBtnVoicePlay.setImageResource(R.mipmap.voice_homework_play);
    }

    @Override
    protected void showAudioLayout(String str) {
        // Does nothing when no audio file is set.
        if(mAudioFile != null){
            // Once a recording exists, recording and the voice icon are disabled, so only one clip
            // is attached.
            couldRecording(false);
            mIconVoice.setTextColor(getResourceColor(R.color.gray3));
            mIconVoice.setClickable(false);
            timeStr = str;
            // Expects "mm:ss": characters 0–1 are minutes and everything from index 3 on is
            // seconds, e.g. "01:05" gives 1*60+5 = 65; a malformed string can throw here.
            String time1 = str.substring(0, 2);
            String time2 = str.substring(3);
            audioTime = Integer.valueOf(time1) * 60 + Integer.valueOf(time2);
            mLayoutAudio.setVisibility(View.VISIBLE);
            mTvTime.setText(str);
        }
    }

    @Override
    protected void videoShowCheck() {
        super.videoShowCheck();
        // The voice icon is enabled only while no video is visible.
        if (mVideoView.getVisibility()!=View.VISIBLE){
            mIconVoice.setTextColor(getResourceColor(R.color.send_topic_black));
            mIconVoice.setClickable(true);
        }else {
            mIconVoice.setTextColor(getResourceColor(R.color.gray3));
            mIconVoice.setClickable(false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops playback when the screen is no longer visible.
        resetAudio();
    }

    /**
     * Always resets the play image, but stops the player only if it is playing.
     */
    protected void resetAudio() {
        mBtnVoicePlay.setImageResource(R.mipmap.voice_homework_play);
        if (mPlayer!= null && mPlayer.isPlaying()) mPlayer.stop();
    }
}
