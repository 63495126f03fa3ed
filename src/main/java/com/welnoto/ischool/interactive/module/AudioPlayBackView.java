/*
 * Shows an audio playback bar (play/pause icon, seek bar, elapsed and total time) and hands all
 * playback work to the AudioPlayBackSurfaceView inside its inflated layout. initModule builds the
 * ModuleCore from the metadata, sets up the surface view, registers on the EventBus and posts
 * HasPlayerEvent. Play, pause, seek and stop events that pass Filter.canProcess are applied with
 * isSendMsg false, while taps and drags in this view pass true. A Handler runs two
 * self-rescheduling loops, one that refreshes the bar and labels about once a second and one that
 * posts a TimerMessageEvent every 100 ms. destroyModule unregisters, cancels both loops and
 * releases the player.
 */
package com.welnoto.ischool.interactive.module;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.interactive.model.Metadata;
import com.welnoto.ischool.interactive.model.message.PauseMessageEvent;
import com.welnoto.ischool.interactive.model.message.PlayMessageEvent;
import com.welnoto.ischool.interactive.model.message.SeekMessageEvent;
import com.welnoto.ischool.interactive.model.message.StopMessageEvent;
import com.welnoto.ischool.interactive.model.message.TimerMessageEvent;
import com.welnoto.ischool.interactive.model.message.inner.HasPlayerEvent;
import com.welnoto.ischool.interactive.model.message.inner.RestorePositionEvent;
import com.welnoto.ischool.interactive.model.message.inner.ShowTitleBarEvent;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.UnitUtil;
import com.welnoto.ischool.view.IconTextView;

import io.vov.vitamio.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AudioPlayBackView extends RelativeLayout implements Module {
    public ModuleCore mModuleCore = null;
    private Context mContext;
    private View mRoot;

    private TextView mCurrentTime;
    private TextView mEndTime;

    private SeekBar mProgress;
    private IconTextView mPauseButton;

    public AudioPlayBackSurfaceView mSurfaceView;

    public int mDurationI;
    public String mSrc;
    public int mBuffer;

    public Activity mActivity;


    public AudioPlayBackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;

        // Fetched before initView because the seek listener uses it to mute and unmute the music
        // stream while the user drags.
        mAM = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        initView();
    }

    public AudioPlayBackView(Context context) {
        super(context);
        this.mContext = context;

        mAM = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        initView();
    }

    private void initView() {
        // Inflated with no parent and then added below, so this RelativeLayout becomes the root's
        // parent.
        mRoot = LayoutInflater.from(mContext).inflate(ResourceHelper.getLayoutId(R.layout.view_audio_playback_controller), null);
        bindViews(mRoot);
        addView(mRoot);

        // Makes the hardware volume keys adjust the music stream while this activity is in front.
        if (mContext instanceof Activity)
            ((Activity) mContext).setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Starts both Handler loops. Each handled message queues the next one of its kind.
        mHandler.sendEmptyMessage(UPDATE_PROGRESS);
        mHandler.sendEmptyMessage(UPDATE_TIMER);
    }

    private void bindViews(View v) {
        mPauseButton = (IconTextView) v.findViewById(R.id.mediacontroller_play_pause);
        if (mPauseButton != null) {
            mPauseButton.requestFocus();
            mPauseButton.setOnClickListener(mPauseListener);
        }

        mProgress = (SeekBar) v.findViewById(R.id.mediacontroller_seekbar);
        if (mProgress != null) {
            if (mProgress instanceof SeekBar) {
                SeekBar seeker = mProgress;
                seeker.setOnSeekBarChangeListener(mSeekListener);
            }
            // Bar values are thousandths of the duration. Progress, drag and buffer math below all
            // scale by 1000.
            mProgress.setMax(1000);
        }

        mEndTime = (TextView) v.findViewById(R.id.mediacontroller_time_total);
        mCurrentTime = (TextView) v.findViewById(R.id.mediacontroller_time_current);

        mSurfaceView = (AudioPlayBackSurfaceView) v.findViewById(R.id.surface_view);
    }

    @Override
    public void initModule(ActivityBase actStuAudioPlayBack, Metadata metadata) {
        mActivity = actStuAudioPlayBack;
        initModule(metadata);
    }

    @Override
    public void initModule(Metadata metadata) {
        // Both EventBus-driven subscribers and the timer loop read this core, so it must exist
        // before register is called. Subscribers ignore events while it is still null.
        mModuleCore = new ModuleCore(32768L, metadata.message_filter);
        mDurationI = metadata.duration;
        mSrc = metadata.src;
        mBuffer = metadata.buffer;

        setVisibility(VISIBLE);
        mSurfaceView.setModuleInfo(mModuleCore, mSrc, mBuffer, this);
        mSurfaceView.initAudio();
        // EventBus rejects a second register of the same object, so initModule must not run twice
        // without destroyModule in between.
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new HasPlayerEvent());
    }

    @Override
    public void destroyModule() {
        // Unregistering first stops remote play, pause, seek and stop events from reaching a
        // player that is about to be released.
        EventBus.getDefault().unregister(this);

        mHandler.removeMessages(UPDATE_PROGRESS);
        mHandler.removeMessages(UPDATE_TIMER);
        release(true);
    }

    public static int getViewHeight() {
        // Fixed bar height of 36 dp, converted to pixels.
        return UnitUtil.dip2px(36.0F);
    }

    private void updatePausePlay() {
        if (mRoot == null || mPauseButton == null)
            return;

        if (isPlaying()) {
            mPauseButton.setText(ResourceHelper.getString(R.string.icon_pause));
        } else {
            mPauseButton.setText(ResourceHelper.getString(R.string.icon_play));
        }
    }

    private void doPauseResume() {
        if (isPlaying()) {
            // User actions pass true to the surface view. Remote events in the subscribers below
            // pass false.
            pause(true);
        } else {
            // Resets the flag that setProgress checks before reading the position.
            isClear = false;
            start(true);
        }
        updatePausePlay();
    }

    private boolean mDragging;
    private AudioManager mAM;

    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar bar) {
            mDragging = true;
            mHandler.removeMessages(UPDATE_PROGRESS);
            // Mutes the music stream during the drag. onStopTrackingTouch unmutes it after the
            // seek.
            mAM.setStreamMute(AudioManager.STREAM_MUSIC, true);
        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (!fromuser) {
                return;
            }

            // Shows the position the drag would reach without seeking yet. For example, a duration
            // of 200000 and progress 250 gives 50000.
            long newposition = (getDuration() * progress) / 1000L;
            String time = StringUtils.generateTime(newposition);
            if (mCurrentTime != null) {
                mCurrentTime.setText(time);
            }
        }

        public void onStopTrackingTouch(SeekBar bar) {
            // The seek happens only once, on release, using the same thousandths conversion as
            // onProgressChanged.
            seekTo((getDuration() * bar.getProgress()) / 1000L, true);
            // Clears any queued refresh before queuing one, so only one progress chain stays
            // alive.
            mHandler.removeMessages(UPDATE_PROGRESS);
            mAM.setStreamMute(AudioManager.STREAM_MUSIC, false);
            mDragging = false;
            mHandler.sendEmptyMessageDelayed(UPDATE_PROGRESS, 1000L);
        }
    };


    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            long pos;
            switch (msg.what) {
                case UPDATE_PROGRESS:
                    pos = setProgress();
                    Log.e("ZC", "update progress: " + pos);
                    msg = obtainMessage(UPDATE_PROGRESS);
                    // Aligns the next refresh to the next whole second of playback. For example,
                    // pos 2300 waits 700 ms.
                    sendMessageDelayed(msg, 1000 - (pos % 1000));
                    updatePausePlay();
                    break;
                case UPDATE_TIMER:
                    Log.e("ZC", "update pos: " + getCurrentPosition());
                    // broadcast the current playback position every 100 ms
                    long from = ~mModuleCore.mType;
                    TimerMessageEvent position = new TimerMessageEvent(from & ~0L, mModuleCore.mType, 0L, getCurrentPosition());
                    EventBus.getDefault().post(position);
                    sendMessageDelayed(obtainMessage(UPDATE_TIMER), 100);
                    break;
            }
        }
    };

    private View.OnClickListener mPauseListener = new View.OnClickListener() {
        public void onClick(View v) {
            doPauseResume();
        }
    };

    private static final int UPDATE_PROGRESS = 1;
    private static final int UPDATE_TIMER = 2;

    private long setProgress() {
        // Leaves the bar alone while the user drags. Returning 0 makes the caller wait a full 1000
        // ms.
        if (mDragging) {
            return 0;
        }
        long position = getCurrentPosition();
        if (!isClear)
            position = getCurrentPosition();
        long duration = getDuration();
        if (mProgress != null) {
            // getDuration is -1 with no surface view and can be 0 before media loads. Both skip
            // the division. Example: position 45000 of 180000 sets the bar to 250.
            if (duration > 0) {
                long pos = 1000L * position / duration;
                io.vov.vitamio.utils.Log.e("position: " + position);
                io.vov.vitamio.utils.Log.e("bar position: " + pos);
                mProgress.setProgress((int) pos);
            }
            int percent = getBufferPercentage();
            // Buffer percentage 0 to 100 is scaled by 10 to fit the bar's 0 to 1000 range.
            mProgress.setSecondaryProgress(percent * 10);
        }

        if (mEndTime != null)
            mEndTime.setText(StringUtils.generateTime(duration));
        if (mCurrentTime != null)
            mCurrentTime.setText(StringUtils.generateTime(position));

        io.vov.vitamio.utils.Log.e("setProgress duration: " + duration);
        // The returned position drives the second-aligned delay in the Handler.
        return position;
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (mPauseButton != null) {
            mPauseButton.setEnabled(enabled);
        }
        if (mProgress != null) {
            mProgress.setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

    /**
     * MAIN delivery runs these handlers on the UI thread, where the surface view and widgets are
     * touched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void playVideo(PlayMessageEvent message) {
        if (mModuleCore == null || !Filter.canProcess(message, mModuleCore))
            return;
        start(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void pauseVideo(PauseMessageEvent message) {
        if (mModuleCore == null || !Filter.canProcess(message, mModuleCore))
            return;
        pause(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void seekVideo(SeekMessageEvent message) {
        if (mModuleCore == null || !Filter.canProcess(message, mModuleCore))
            return;
        seekTo(message.pos, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void stopVideo(StopMessageEvent message) {
        if (mModuleCore == null || !Filter.canProcess(message, mModuleCore))
            return;
        stop(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRestorePos(RestorePositionEvent event) {
        if (mSurfaceView != null) {
            // Logs the old restore position before it is overwritten with the event's value.
            io.vov.vitamio.utils.Log.e("onRestorePos: " + mSurfaceView.mRestorePos);
            mSurfaceView.mRestorePos = event.mPosition;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Touches in the top fifth of the screen ask for the title bar. The event still goes
        // through normal interception. mActivity is set only by the two-argument initModule.
        if (ev.getRawY() >= 0 && ev.getRawY() < ScreenUtil.getScreenHeight(mActivity) / 5) {
            EventBus.getDefault().post(new ShowTitleBarEvent());
        }
        return super.onInterceptTouchEvent(ev);
    }

    private boolean isClear = false;

    /**
     * Read by doPauseResume and setProgress, and reset to false when the user resumes playback.
     */
    public void setClear(boolean isClear) {
        this.isClear = isClear;
    }

    public void setProgres(int progres) {
        mProgress.setProgress(progres);
    }

    /**
     * Each control method below does nothing when the surface view is absent. Query methods return
     * -1, 0 or false instead.
     */
    public void start(boolean isSendMsg) {
        if (mSurfaceView != null) {
            mSurfaceView.start(isSendMsg);
        }
    }

    public void pause(boolean isSendMsg) {
        if (mSurfaceView != null) {
            mSurfaceView.pause(isSendMsg);
        }
    }

    public void seekTo(long pos, boolean isSendMsg) {
        if (mSurfaceView != null) {
            mSurfaceView.seekTo(pos, isSendMsg);
            if (pos == getDuration()) {
                io.vov.vitamio.utils.Log.e("should finish");
            }
        }
        io.vov.vitamio.utils.Log.e("pos : " + pos);
        io.vov.vitamio.utils.Log.e("duration : " + getDuration());
    }

    public void stop(boolean isSendMsg) {
        if (mSurfaceView != null) {
            mSurfaceView.stop(isSendMsg);
        }
    }

    public long getDuration() {
        if (mSurfaceView != null) {
            return mSurfaceView.getDuration();
        }
        return -1;
    }

    public long getCurrentPosition() {
        if (mSurfaceView != null) {
            return mSurfaceView.getCurrentPosition();
        }
        return 0;
    }

    public int getBufferPercentage() {
        if (mSurfaceView != null) {
            return mSurfaceView.getBufferPercentage();
        }
        return 0;
    }

    public boolean isPlaying() {
        if (mSurfaceView != null) {
            return mSurfaceView.isPlaying();
        }
        return false;
    }

    private void release(boolean isSendMsg) {
        if (mSurfaceView != null) {
            mSurfaceView.release(isSendMsg);
        }
    }

    /**
     * UPDATE_TIMER is always cancelled. The progress loop is cancelled only when removeProgress is
     * false.
     */
    public void removeTimerMsg(boolean removeProgress) {
        if (mHandler != null) {
            if (!removeProgress)
                mHandler.removeMessages(UPDATE_PROGRESS);
            mHandler.removeMessages(UPDATE_TIMER);
        }
    }

    /**
     * Handler does not merge duplicates, so calling this while either loop is still queued runs
     * that loop twice as often.
     */
    public void startTimerMsg() {
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(UPDATE_PROGRESS, 500);
            mHandler.sendEmptyMessageDelayed(UPDATE_TIMER, 500);
        }
    }
}
