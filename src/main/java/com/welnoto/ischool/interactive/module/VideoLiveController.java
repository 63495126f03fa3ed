/*
 * Overlay controller for a live video player, with a play/stop toggle and a button that posts
 * ChangeLiveVideoSizeEvent. Built in code, it shows its layout in a floating PopupWindow placed
 * over an anchor view. Inflated from XML, it is its own root and shows by toggling its visibility.
 * The player is reached only through the MediaPlayerController interface. show and hide track
 * mShowing and notify the optional listeners, and a Handler hides the controller after a timeout
 * that each touch or click restarts.
 */
package com.welnoto.ischool.interactive.module;

import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.welnoto.ischool.R;
import com.welnoto.ischool.interactive.model.message.inner.ChangeLiveVideoSizeEvent;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.UnitUtil;
import com.welnoto.ischool.view.IconTextView;

import io.vov.vitamio.utils.Log;
import io.vov.vitamio.widget.MediaController;

import org.greenrobot.eventbus.EventBus;

public class VideoLiveController extends FrameLayout {
    private Context mContext;
    private PopupWindow mWindow;
    private View mRoot;
    /**
     * Set through setMediaPlayer; updatePlayStop and doPlayStop call it directly to read and
     * toggle the playing state.
     */
    private MediaPlayerController mPlayer;
    private MediaController.OnHiddenListener mHiddenListener;
    private MediaController.OnShownListener mShownListener;
    private boolean mShowing;
    /**
     * True when built from XML; then the controller itself is the root view and no PopupWindow is
     * used.
     */
    private boolean mFromXml = false;

    private IconTextView mStopButton;
    private IconTextView mChangeSizeBtn;
    private AudioManager mAM;
    /**
     * Auto-hide delay in milliseconds used by show(), touches and button clicks.
     */
    private static final int sDefaultTimeout = 3000;
    private static final int FADE_OUT = 1;
    private View mAnchor;
    private int mAnimStyle;

    /**
     * Bound to the looper of the thread that constructs the view; a FADE_OUT message calls hide().
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FADE_OUT:
                    hide();
                    break;
            }
        }
    };

    public VideoLiveController(Context context) {
        super(context);
        // mFromXml is still false here and initController always returns true, so this constructor
        // always creates the floating window.
        if (!mFromXml && initController(context))
            initFloatingWindow();
    }

    public VideoLiveController(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In XML mode the controller is its own root, and its child views are bound in
        // onFinishInflate once inflation has added them.
        mRoot = this;
        mFromXml = true;
        initController(context);
    }

    private boolean initController(Context context) {
        mContext = context;
        mAM = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        return true;
    }

    @Override
    public void onFinishInflate() {
        if (mRoot != null)
            initControllerView(mRoot);
    }

    private void initFloatingWindow() {
        mWindow = new PopupWindow(mContext);
        mWindow.setFocusable(false);
        mWindow.setBackgroundDrawable(null);
        mWindow.setOutsideTouchable(true);
        // Default popup animation, replaceable through setAnimationStyle before the next show.
        mAnimStyle = android.R.style.Animation;
    }

    public void setAnchorView(View view) {
        mAnchor = view;

        // In code mode the layout is inflated into this view, which then becomes the popup's
        // content, filling the width.
        if (!mFromXml) {
            removeAllViews();
            mRoot = makeControllerView();
            mWindow.setContentView(mRoot);
            mWindow.setWidth(LayoutParams.MATCH_PARENT);
            mWindow.setHeight(LayoutParams.WRAP_CONTENT);
        }
        initControllerView(mRoot);
    }

    protected View makeControllerView() {
        // Inflating with this as root attaches the layout's children to this view and returns this
        // view.
        return ((LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(ResourceHelper.getLayoutId(R.layout.view_video_live_controller), this);
    }

    private void initControllerView(View v) {
        mStopButton = (IconTextView) v.findViewById(R.id.mediacontroller_play_pause);
        mStopButton.setVisibility(View.GONE);
        mChangeSizeBtn = (IconTextView) v.findViewById(R.id.mediacontroller_change_size);
        if (mStopButton != null) {
            mStopButton.requestFocus();
            mStopButton.setOnClickListener(mStopListener);
        }

        if (mChangeSizeBtn != null) {
            mChangeSizeBtn.setOnClickListener(mChangeSizeListener);
        }

        // The size button is shown only if the player allows resizing; with no player its
        // visibility is left as the layout sets it.
        if (mPlayer != null) {
            if (mPlayer.canChange()) {
                mChangeSizeBtn.setVisibility(View.VISIBLE);
            } else {
                mChangeSizeBtn.setVisibility(View.GONE);
            }
        }
    }

    public void setMediaPlayer(MediaPlayerController player) {
        mPlayer = player;
        updatePlayStop();
    }

    public void show() {
        show(sDefaultTimeout);
    }

    /**
     * Change the animation style resource for this controller.
     * <p/>
     * <p/>
     * If the controller is showing, calling this method will take effect only
     * the next time the controller is shown.
     *
     * @param animationStyle anim style to use when the controller appears and disappears.
     *                       Set to -1 for the default animation, 0 for no animation, or
     *                       a resource identifier for an explicit animation.
     */
    public void setAnimationStyle(int animationStyle) {
        mAnimStyle = animationStyle;
    }

    /**
     * Show the controller on screen. It will go away automatically after
     * {@code timeout} milliseconds of inactivity.
     *
     * @param timeout The timeout in milliseconds. Use 0 to show the controller
     *                until hide() is called.
     */
    public void show(int timeout) {
        // Shows only when hidden and the anchor is attached to a window, since the popup is placed
        // using the anchor's window token.
        if (!mShowing && mAnchor != null && mAnchor.getWindowToken() != null) {
            if (mStopButton != null)
                mStopButton.requestFocus();

            if (mFromXml) {
                setVisibility(View.VISIBLE);
            } else {
                int[] location = new int[2];
                mAnchor.getLocationOnScreen(location);
                Rect anchorRect = new Rect(location[0], location[1], location[0] + mAnchor.getWidth(), location[1] + mAnchor.getHeight());
                mWindow.setAnimationStyle(mAnimStyle);
                // The popup's top edge sits 36dp above the anchor's bottom edge: an anchor at
                // y=100 with height 200 at density 2 gives 300 - 72 = 228.
                mWindow.showAtLocation(mAnchor, Gravity.NO_GRAVITY, anchorRect.left, anchorRect.bottom - UnitUtil.dip2px(36));
            }
            mShowing = true;
            if (mShownListener != null)
                mShownListener.onShown();
        }
        updatePlayStop();
        if (timeout != 0) {
            // Removing the pending FADE_OUT first restarts the countdown: a touch at 2000 ms
            // cancels the hide due at 3000 ms and schedules one at 5000 ms.
            mHandler.removeMessages(FADE_OUT);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(FADE_OUT), timeout);
        }
    }

    public boolean isShowing() {
        return mShowing;
    }


    /**
     * Remove the controller from the screen.
     */
    public void hide() {
        // Does nothing until an anchor has been set.
        if (mAnchor == null)
            return;

        if (mShowing) {
            // Dismissing a popup that is already detached throws IllegalArgumentException; it is
            // logged, and the state below is reset anyway.
            try {
                if (mFromXml)
                    setVisibility(View.GONE);
                else
                    mWindow.dismiss();
            } catch (IllegalArgumentException ex) {
                Log.d("MediaController already removed");
            }
            mShowing = false;
            if (mHiddenListener != null)
                mHiddenListener.onHidden();
        }
    }

    public void setOnShownListener(MediaController.OnShownListener l) {
        mShownListener = l;
    }

    public void setOnHiddenListener(MediaController.OnHiddenListener l) {
        mHiddenListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch on the controller keeps it visible for another default timeout and consumes
        // the event.
        show(sDefaultTimeout);
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        show(sDefaultTimeout);
        // Trackball events also restart the timeout but are not consumed.
        return false;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Enabling shows the play/stop button and disabling hides it, in addition to setting its
        // enabled state.
        if (mStopButton != null) {
            if (enabled)
                mStopButton.setVisibility(View.VISIBLE);
            else
                mStopButton.setVisibility(View.GONE);
            mStopButton.setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }


    private View.OnClickListener mStopListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Toggles playback, then restarts the auto-hide timer so the controller stays up after
            // the click.
            doPlayStop();
            show(sDefaultTimeout);
        }
    };

    private void updatePlayStop() {

        if (mRoot == null || mStopButton == null)
            return;
        // The label shows the stop icon while playing and the play icon otherwise.
        if (mPlayer.isPlaying()) {
            mStopButton.setText(ResourceHelper.getString(R.string.icon_stop));
        } else {
            mStopButton.setText(ResourceHelper.getString(R.string.icon_play));
        }
    }

    private void doPlayStop() {
        if (mPlayer.isPlaying()) {
            mPlayer.stop();
        } else {
            mPlayer.play();
        }
        updatePlayStop();
    }

    private View.OnClickListener mChangeSizeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The controller only posts the event; subscribers to ChangeLiveVideoSizeEvent carry
            // out the resize.
            EventBus.getDefault().post(new ChangeLiveVideoSizeEvent());
        }
    };


    /**
     * Player side of the controller: play and stop drive the toggle, isPlaying picks its label,
     * and canChange decides whether the size button is shown.
     */
    public interface MediaPlayerController {

        void play();

        void stop();

        boolean isPlaying();

        boolean canChange();
    }

}
