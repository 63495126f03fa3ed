/*
 * Popup of playback controls for a VideoPlayBackView. setAnchorView must be called before show,
 * because it inflates the layout, wires the listeners and sets the popup's content. show places
 * the popup 36 dp above the bottom of the player, starts a once-per-second progress refresh and
 * schedules hiding after TIMEOUT; each later show pushes that deadline back. Play/pause and
 * seek-bar releases are sent to the player with isSendMsg true, so they are also posted as
 * messages, and the size button only posts a ChangePlaybackVideoSizeEvent on EventBus.
 */
package com.welnoto.ischool.interactive.module;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.interactive.model.message.inner.ChangePlaybackVideoSizeEvent;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.UnitUtil;
import com.welnoto.ischool.view.IconTextView;

import io.vov.vitamio.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Controls of the recorded video, in a popup over the video's lower edge: play/pause, the
 * progress bar with the times and the button that makes the video small again. They hide 3 s
 * after the last touch.
 */
public class VideoPlayBackController extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private static final int TIMEOUT = 3000;
    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;

    private PopupWindow mWindow;
    private VideoPlayBackView mPlayer;
    private IconTextView mPauseButton;
    private IconTextView mChangeSizeBtn;
    private SeekBar mProgress;
    private TextView mCurrentTime;
    private TextView mEndTime;
    private boolean mShowing;
    private boolean mDragging;

    /**
     * Runs on the thread that created the controller. FADE_OUT hides the popup; SHOW_PROGRESS
     * refreshes and reposts itself every 1000 ms while mShowing is true, so the loop ends by
     * itself on the first tick after hide.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == FADE_OUT) {
                hide();
            } else if (mShowing) {
                setProgress();
                sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);
            }
        }
    };

    public VideoPlayBackController(Context context) {
        super(context);
        // Not focusable, so the popup does not take focus away from the window beneath it.
        mWindow = new PopupWindow(context);
        mWindow.setFocusable(false);
        mWindow.setBackgroundDrawable(null);
        mWindow.setOutsideTouchable(true);
    }

    public void setAnchorView(VideoPlayBackView player) {
        mPlayer = player;
        // inflate attaches the layout to this FrameLayout, so clearing first lets setAnchorView
        // run again without stacking a second copy.
        removeAllViews();
        View root = LayoutInflater.from(getContext()).inflate(R.layout.view_video_playback_controller, this);
        mPauseButton = (IconTextView) root.findViewById(R.id.mediacontroller_play_pause);
        mChangeSizeBtn = (IconTextView) root.findViewById(R.id.mediacontroller_change_size);
        mProgress = (SeekBar) root.findViewById(R.id.mediacontroller_seekbar);
        mCurrentTime = (TextView) root.findViewById(R.id.mediacontroller_time_current);
        mEndTime = (TextView) root.findViewById(R.id.mediacontroller_time_total);
        mPauseButton.setOnClickListener(this);
        mChangeSizeBtn.setOnClickListener(this);
        // canChange is read only at this call, so the button's visibility is fixed when the anchor
        // is set.
        mChangeSizeBtn.setVisibility(player.canChange() ? VISIBLE : GONE);
        // The bar counts thousandths of the duration; for example, 90 s into a 360 s video is 1000
        // * 90000 / 360000 = 250.
        mProgress.setMax(1000);
        mProgress.setOnSeekBarChangeListener(this);
        mWindow.setContentView(this);
        mWindow.setWidth(LayoutParams.MATCH_PARENT);
        mWindow.setHeight(LayoutParams.WRAP_CONTENT);
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void show() {
        // The popup is shown only when the player is attached to a window (it has a window token);
        // otherwise show just refreshes the button and restarts the hide timer.
        if (!mShowing && mPlayer != null && mPlayer.getWindowToken() != null) {
            int[] location = new int[2];
            mPlayer.getLocationOnScreen(location);
            // Puts the popup's top 36 dp above the player's bottom; for example, a player at y 200
            // px that is 600 px tall, with 36 dp = 108 px at density 3, places it at y 692.
            mWindow.showAtLocation(mPlayer, Gravity.NO_GRAVITY, location[0],
                    location[1] + mPlayer.getHeight() - UnitUtil.dip2px(36));
            mShowing = true;
            mHandler.sendEmptyMessage(SHOW_PROGRESS);
        }
        updatePausePlay();
        // Removing the pending FADE_OUT first means only the latest show counts, so the controls
        // close 3 s after the last interaction rather than the first.
        mHandler.removeMessages(FADE_OUT);
        mHandler.sendEmptyMessageDelayed(FADE_OUT, TIMEOUT);
    }

    public void hide() {
        if (mShowing) {
            mWindow.dismiss();
            mShowing = false;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mediacontroller_play_pause) {
            // Toggles based on the player's current state; show then updates the icon and restarts
            // the hide timer.
            if (mPlayer.isPlaying()) {
                mPlayer.pause(true);
            } else {
                mPlayer.start(true);
            }
            show();
        } else if (v.getId() == R.id.mediacontroller_change_size) {
            EventBus.getDefault().post(new ChangePlaybackVideoSizeEvent());
        }
    }

    private void updatePausePlay() {
        if (mPauseButton != null) {
            mPauseButton.setText(ResourceHelper.getString(mPlayer.isPlaying() ? R.string.icon_pause : R.string.icon_play));
        }
    }

    private void setProgress() {
        // During a drag the periodic refresh leaves the bar and times alone, so they do not jump
        // back under the finger.
        if (mDragging) {
            return;
        }
        long position = mPlayer.getCurrentPosition();
        long duration = mPlayer.getDuration();
        // A duration of zero or less leaves the bar where it was and avoids division by zero;
        // Math.max below then shows the end time as 0.
        if (duration > 0) {
            mProgress.setProgress((int) (1000L * position / duration));
        }
        // The buffer percentage (0 to 100) is scaled by 10 to the bar's 0 to 1000 range; for
        // example, 45 becomes 450.
        mProgress.setSecondaryProgress(mPlayer.getBufferPercentage() * 10);
        mEndTime.setText(StringUtils.generateTime(Math.max(duration, 0)));
        mCurrentTime.setText(StringUtils.generateTime(position));
        updatePausePlay();
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        // Cancels the pending hide so the popup cannot close mid-drag; onStopTrackingTouch calls
        // show, which schedules it again.
        mDragging = true;
        mHandler.removeMessages(FADE_OUT);
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (fromUser) {
            // Only user drags update the label, previewing the target time without seeking; for
            // example, progress 500 on a 240000 ms video shows 120000 ms.
            mCurrentTime.setText(StringUtils.generateTime(mPlayer.getDuration() * progress / 1000L));
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        mDragging = false;
        // The seek happens once, on release, and the true flag also posts it as a
        // SeekMessageEvent.
        mPlayer.seekTo(mPlayer.getDuration() * bar.getProgress() / 1000L, true);
        show();
    }
}
