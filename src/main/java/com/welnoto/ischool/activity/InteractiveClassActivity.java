/*
 * Builds an interactive class screen at run time from a list of Metadata records fetched for one
 * id. When the window first gains focus, getMetadata loads the records, genModuleHeight turns each
 * record's height string into pixels, and createModule builds one module per record, stacking the
 * visible ones top to bottom in mRootView by chaining each view below the previous one. Rotation
 * switches between setPortrait and setLandscapeLayout, while a sensor listener and the rotate/back
 * icons share the mIsLand and mClick flags to decide who controls orientation. EventBus events,
 * received only between onResume and onPause, tie the modules to keyboard, title-bar and
 * video-size changes.
 */
package com.welnoto.ischool.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.androidadvance.topsnackbar.TSnackbar;
import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.interactive.model.Metadata;
import com.welnoto.ischool.interactive.model.message.StartMessageEvent;
import com.welnoto.ischool.interactive.model.message.TimerMessageEvent;
import com.welnoto.ischool.interactive.model.message.inner.ChangeLiveVideoSizeEvent;
import com.welnoto.ischool.interactive.model.message.inner.ChangePlaybackVideoSizeEvent;
import com.welnoto.ischool.interactive.model.message.inner.HideAttachEvent;
import com.welnoto.ischool.interactive.model.message.inner.RestorePositionEvent;
import com.welnoto.ischool.interactive.model.message.inner.SIMHideEvent;
import com.welnoto.ischool.interactive.model.message.inner.SIMShowEvent;
import com.welnoto.ischool.interactive.model.message.inner.SendRestoreImgMsgEvent;
import com.welnoto.ischool.interactive.model.message.inner.ShowAttachEvent;
import com.welnoto.ischool.interactive.model.message.inner.ShowTitleBarEvent;
import com.welnoto.ischool.interactive.module.AdvView;
import com.welnoto.ischool.interactive.module.AudioLiveView;
import com.welnoto.ischool.interactive.module.AudioPlayBackView;
import com.welnoto.ischool.interactive.module.ChatListView;
import com.welnoto.ischool.interactive.module.ChatView;
import com.welnoto.ischool.interactive.module.DetailView;
import com.welnoto.ischool.interactive.module.InteractiveModule;
import com.welnoto.ischool.interactive.module.LegacyChatView;
import com.welnoto.ischool.interactive.module.LegacySlideView;
import com.welnoto.ischool.interactive.module.Module;
import com.welnoto.ischool.interactive.module.MonitorView;
import com.welnoto.ischool.interactive.module.PlatformModule;
import com.welnoto.ischool.interactive.module.RedpackModule;
import com.welnoto.ischool.interactive.module.ReplayModule;
import com.welnoto.ischool.interactive.module.SendVoiceDialog;
import com.welnoto.ischool.interactive.module.SlideView;
import com.welnoto.ischool.interactive.module.SysMsgModule;
import com.welnoto.ischool.interactive.module.TitleBarView;
import com.welnoto.ischool.interactive.module.VideoLiveController;
import com.welnoto.ischool.interactive.module.VideoLiveView;
import com.welnoto.ischool.interactive.module.VideoPlayBackController;
import com.welnoto.ischool.interactive.module.VideoPlayBackView;
import com.welnoto.ischool.interactive.module.WebviewModule;
import com.welnoto.ischool.model.ServiceChatMessage;
import com.welnoto.ischool.scheme.CommandArgument;
import com.welnoto.ischool.scheme.SchemeParserManager;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.SoftInputMethodUtil;
import com.welnoto.ischool.util.UnitUtil;
import com.welnoto.ischool.util.multimedia.MediaPlayerUtil;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.ShareDialog;

import io.vov.vitamio.Vitamio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as ChatView's voice-recording listener and as the shared touch and click listener for the
 * root layout, both video views and the edge, rotate and back icons, so onTouch and onClick tell
 * their callers apart by view type or by fixed view id.
 */
public class InteractiveClassActivity extends ActivityBase implements ChatView.SendVoiceListenter, View.OnTouchListener, View.OnClickListener {
    /**
     * Highest Metadata.version that a type 1 record may declare; createModule shows the
     * low-version message and finishes the activity when a record declares a larger value.
     */
    private static final int CREATOR_VERSION = 201608;
    /**
     * Permission request codes checked in onRequestPermissionsResult: a grant under code 1 chains
     * to a camera request under code 2 when the camera is not yet granted, code 2 opens capture on
     * the chat view, and code 3 opens the picture chooser.
     */
    public static final int PERMISSION_REQUEST_1 = 1;
    public static final int PERMISSION_REQUEST_2 = 2;
    public static final int PERMISSION_REQUEST_3 = 3;

    @BindView(R.id.root_view)
    RelativeLayout mRootView;
    @BindView(R.id.scroll_view)
    ScrollView mScrollView;

    /**
     * Record id taken from the "id" argument of the command_argument extra; it keys the metadata
     * request and is copied into the share message as its mid.
     */
    private String mUUID;
    private String mTitle;
    /**
     * When true, ShowTitleBarEvent is ignored and the snackbar title never pops up.
     */
    private boolean mFixedTitle;
    /**
     * Scheme URL opened by onExit when the user leaves from portrait via back or the snackbar back
     * button; empty or null means nothing is opened.
     */
    private String mOnExitUrl;
    /**
     * Set when a type 4096 (VideoLiveView) or type 16384 (AudioLiveView) record is built;
     * createModule resends a restored image URI only when this is true.
     */
    private boolean mHasLiveModule = false;
    /**
     * onWindowFocusChanged runs on every focus gain, so this flag limits the metadata fetch to the
     * first one.
     */
    private boolean mInited = false;
    private List<Metadata> mMetadatas;
    private SlideView mSlideView = null;
    private LegacySlideView mLegacySlideView = null;
    private ChatView mChatView = null;
    private LegacyChatView mLegacyChatView = null;
    private VideoLiveView mVideoLiveView = null;
    private VideoPlayBackView mVideoPlaybackView = null;
    private InteractiveModule mInteractiveModule = null;
    private WebviewModule mWebviewModule = null;
    private RedpackModule mRedpackModule = null;
    private ImageView mVoice;
    /**
     * Every module built, including those with no view, in metadata order; rotation walks it to
     * hide or show views and onDestroy calls destroyModule on each entry.
     */
    private List<Module> mModuleList = null;
    /**
     * Pixel heights for the records that own a view, in metadata order. createModule reads it with
     * a counter that advances for exactly the same record types genModuleHeight appends for, so
     * both lists stay aligned.
     */
    private List<Integer> mModuleHeights = null;
    private LinearLayout mVoice_layout;

    /**
     * Edge tabs for the two video windows: hideSurfaceView shows one after a window is flung off
     * screen and onClick hides it again while bringing the window back. Live and playback keep
     * separate pairs because either video can be hidden independently.
     */
    private IconTextView mLeftLiveIcon = null;
    private IconTextView mRightLiveIcon = null;
    private IconTextView mLeftPlaybackIcon = null;
    private IconTextView mRightPlaybackIcon = null;

    /**
     * The rotate icon is visible in portrait and asks for landscape; the back icon is visible in
     * landscape and asks for portrait. Both are created only when mRotateButtonY is not -1, so
     * code touching them checks for null.
     */
    private IconTextView mRotateIcon = null;
    private IconTextView mBackIcon = null;
    /**
     * Rotate icon top margin as a fraction of the screen width, taken from the type 1 record; -1
     * turns rotation off.
     */
    private double mRotateButtonY;
    private String mShare_title;
    private String mShare_content;
    private String mShare_image;
    private String mShare_url;
    private boolean mShare_enable;
    private int mShare_ciclr_type;

    /**
     * Portrait slide heights saved by genModuleHeight; setPortrait writes them back after
     * landscape has stretched the slides to the full screen.
     */
    private int mSlideViewHeight = 0;

    private int mLegacySlideViewHeight = 0;

    /**
     * Height of the content area, read on every window focus gain; genModuleHeight gives what the
     * fixed-height modules leave of it to the auto-height module.
     */
    private int mParentHeight = 0;

    /**
     * Portrait height of the legacy chat view; onSIMShow may shrink the view above the keyboard
     * and onSIMHide restores this value.
     */
    private int mLegacyChatListViewHeight = 0;

    /**
     * True when the legacy chat record's height is "*", so mLegacyChatListViewHeight receives the
     * computed leftover instead of -1.
     */
    private boolean mIsLegacyChatListAutoHeight = false;

    /**
     * Id of the view last added to the vertical stack; 0 means none yet, so the next view aligns
     * to the parent top instead of being placed below an anchor.
     */
    private int mCurrentViewId = 0;
    /**
     * Fixed ids let onClick dispatch with a switch on v.getId(); they sit below VIEW_ID_BEGIN so
     * generated ids cannot collide with them.
     */
    private final int LEFT_LIVE_ICON_ID = 0x7f00010;
    private final int RIGHT_LIVE_ICON_ID = 0x7f00011;
    private final int LEFT_PLAYBACK_ICON_ID = 0x7f00012;
    private final int RIGHT_PLAYBACK_ICON_ID = 0x7f00013;
    private final int ROTATE_ICON_ID = 0x7f00014;
    private final int BACK_ICON_ID = 0x7f00015;
    //viewid起始值
    private static final int VIEW_ID_BEGIN = 0x7f00020;
    /**
     * The video views get fixed ids so the edge icons can name them in ALIGN_BOTTOM rules before
     * and after the video is added, and so setPortrait can restore those rules.
     */
    private int mVideoLiveViewId = 0x7f00016;
    private int mVideoPlaybackViewId = 0x7f00017;
    private int mViewId = VIEW_ID_BEGIN;
    /**
     * Anchors saved when a video or slide was stacked below, or bottom-aligned with, an earlier
     * view. Landscape removes those rules and setPortrait adds them back; 0 means the view was at
     * the parent top and gets ALIGN_PARENT_TOP instead.
     */
    private int mVideoLiveBelowID = 0;
    private int mVideoPlaybackBelowID = 0;
    private int mVideoLiveBottomID = 0;
    private int mVideoPlaybackBottomID = 0;
    private int mSlideBelowID = 0;
    private int mLegacySlideBelowID = 0;
    /**
     * Portrait Y of the type 256 chat view: the fixed heights above it, plus the leftover height
     * when an auto-height module lies above. onSIMHide moves the chat view back here after
     * onSIMShow lifted it above the keyboard.
     */
    private float mChatViewY = 0;


    private VideoLiveController mLiveVideoController;
    private VideoPlayBackController mPlaybackVideoController;
    /**
     * Created on demand by the voice callbacks and set back to null by hidePopup, so each
     * recording gets a fresh dialog.
     */
    private SendVoiceDialog mSendVoiceDialog = null;
    /**
     * Fling thresholds for the small video windows: more than 20 px of horizontal travel and any
     * non-zero horizontal speed.
     */
    private int verticalMinDistance = 20;
    private int minVelocity = 0;

    /**
     * mIsLand is the orientation last requested; mClick says the last change came from the rotate
     * icon, back icon or back key; mClickLand or mClickPort is false while the device has not yet
     * been physically turned to match that request. MyOrientationListener reads all four.
     */
    private boolean mIsLand = false;
    private boolean mClick = false;
    private boolean mClickLand = true;
    private boolean mClickPort = true;

    // 旋转
    private OrientationEventListener mOrientationListener; //屏幕方向改变监听器

    /**
     * Side each small video window is docked on. Both start on the right because the video views
     * are created with ALIGN_PARENT_RIGHT and a zero right margin.
     */
    private static final int VIDEO_VIEW_POS_LEFT = 0;
    private static final int VIDEO_VIEW_POS_RIGHT = 1;
    private int mVideoLiveViewPos = VIDEO_VIEW_POS_RIGHT;
    private int mVideoPlaybackViewPos = VIDEO_VIEW_POS_RIGHT;

    @Override
    protected void beforeInit() {
        super.beforeInit();
        // 判断是否初始化成功
        Vitamio.isInitialized(getApplicationContext());
    }

    @Override
    protected void init(Bundle savedStateInstance) {
        // Reads back the pending image URI and playback position stored by onSaveInstanceState;
        // createModule consumes them once the modules exist.
        if (savedStateInstance != null) {
            mTempUri = savedStateInstance.getParcelable("tempuri");
            mPrePos = savedStateInstance.getLong("pos");
        }

        CommandArgument arg = (CommandArgument) getIntent().getSerializableExtra("command_argument");
        if (arg != null) {
            mUUID = arg.getArg("id", "");
        }
        // An empty or missing id ends the activity; finish() does not return, so the gesture
        // detectors below are still created.
        if (TextUtils.isEmpty(mUUID)) {
            finish();
        }

        // Each video view gets its own detector so gesture state from one never mixes with the
        // other; onTouch routes by view type.
        mLiveGestureDetector = new GestureDetector(this, mVideoLiveGestureListener);
        mLiveGestureDetector.setIsLongpressEnabled(true);

        mPlaybackGestureDetector = new GestureDetector(this, mVideoPlaybackGestureListener);
        mPlaybackGestureDetector.setIsLongpressEnabled(true);
    }

    //屏幕状态改变更新 UI
    public void onConfigurationChanged(Configuration newConfig) {
        // Rotation arrives here; the soft keyboard is hidden first because landscape hides the
        // chat inputs that own it. mIsLand then mirrors the real orientation so
        // MyOrientationListener compares sensor readings against it.
        super.onConfigurationChanged(newConfig);
        View view = getCurrentFocus();
        if (view != null) {
            SoftInputMethodUtil.HideSoftInput(view.getWindowToken());
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setLandscapeLayout();
            mIsLand = true;
        } else {
            setPortrait();
            mIsLand = false;
        }
    }

    /**
     * Reworks the stacked portrait layout for landscape; a null module list, as before the
     * metadata loads, is walked as empty. Chat, chat list, detail, legacy chat, advert, audio
     * playback and title bar views are hidden; slides fill the screen; each video window moves to
     * the parent bottom keeping its style. The interactive and redpack modules are told, root
     * touches stop showing the title bar, the back icon replaces the rotate icon and the status
     * bar is hidden.
     */
    private void setLandscapeLayout() {
        // hide unnecesary views
        for (Module module : mModuleList != null ? mModuleList : new ArrayList<Module>()) {
            if (module instanceof ChatListView ||
                    module instanceof ChatView ||
                    module instanceof DetailView ||
                    module instanceof LegacyChatView ||
                    module instanceof AdvView ||
                    module instanceof AudioPlayBackView ||
                    module instanceof TitleBarView) {
                ((View) module).setVisibility(View.GONE);
            }
        }
        // Dropping BELOW and adding ALIGN_PARENT_TOP lets the stretched slide start at y = 0; a
        // slide that was already at the top needs no rule change.
        if (mLegacySlideView != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mLegacySlideView.getLayoutParams();
            lp.height = ScreenUtil.getScreenHeight(this);
            lp.width = ScreenUtil.getScreenWidth(this);
            if (mLegacySlideBelowID != 0) {
                lp.addRule(RelativeLayout.BELOW, 0);
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }
            mLegacySlideView.setLayoutParams(lp);
            // If either video cannot change style, the slide is raised over it and a listener
            // returning true swallows every touch on it; the back icon is then raised above the
            // slide so it can still be tapped.
            if ((mVideoLiveView != null && !mVideoLiveView.canChange()) ||
                    (mVideoPlaybackView != null && !mVideoPlaybackView.canChange())) {
                mLegacySlideView.bringToFront();
                mLegacySlideView.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
                if (mBackIcon != null) {
                    mBackIcon.bringToFront();
                }
            }
        }
        if (mSlideView != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mSlideView.getLayoutParams();
            lp.height = ScreenUtil.getScreenHeight(this);
            lp.width = ScreenUtil.getScreenWidth(this);
            if (mSlideBelowID != 0) {
                lp.addRule(RelativeLayout.BELOW, 0);
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }
            mSlideView.setLayoutParams(lp);
            if ((mVideoLiveView != null && !mVideoLiveView.canChange()) ||
                    (mVideoPlaybackView != null && !mVideoPlaybackView.canChange())) {
                mSlideView.bringToFront();
                mSlideView.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
                if (mBackIcon != null) {
                    mBackIcon.bringToFront();
                }
            }
        }

        // Every vertical anchor is removed and the window sits on the parent bottom. A small
        // window is 30% of the screen width, e.g. 1920 gives 576, and its height is width divided
        // by getVideoAspectRatio(), or width times mVideoHeightScale when that scale is non-zero;
        // fullscreen fills the whole screen.
        if (mVideoLiveView != null) {
            int screenWidth = ScreenUtil.getScreenWidth(this);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mVideoLiveView.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            lp.addRule(RelativeLayout.BELOW, 0);
            lp.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
            if (mVideoLiveView.mStyle.equals("small")) {
                lp.width = (int) (screenWidth * 0.3);
                if (mVideoLiveView.mVideoHeightScale == 0) {
                    lp.height = (int) (lp.width / mVideoLiveView.getVideoAspectRatio());
                } else {
                    lp.height = (int) (lp.width * mVideoLiveView.mVideoHeightScale);
                }
            } else if (mVideoLiveView.mStyle.equals("fullscreen")) {
                lp.width = screenWidth;
                lp.height = ScreenUtil.getScreenHeight(this);
            }

            // A zero right margin is the right-docked position and is left as it is. Otherwise the
            // margin is recomputed for the new width: a left-docked window gets screenWidth -
            // width (1920 - 576 = 1344); with an edge icon showing it becomes -width or
            // screenWidth, values that put the window past the right or left edge.
            if (lp.rightMargin != 0) {
                if (mVideoLiveViewPos == VIDEO_VIEW_POS_LEFT) {
                    if (mLeftLiveIcon.getVisibility() == View.VISIBLE) {
                        lp.rightMargin = 0 - lp.width;
                    } else {
                        lp.rightMargin = screenWidth - lp.width;
                    }
                } else {
                    if (mRightLiveIcon.getVisibility() == View.VISIBLE) {
                        lp.rightMargin = screenWidth;
                    } else {
                        lp.rightMargin = 0;
                    }
                }
            }
            mVideoLiveView.setLayoutParams(lp);

            // The edge icons follow the video to the parent bottom and take its height, with a
            // width of 20% of that height, e.g. 324 gives 64.
            RelativeLayout.LayoutParams leftLayoutParams = (RelativeLayout.LayoutParams) mLeftLiveIcon.getLayoutParams();
            leftLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
            leftLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            leftLayoutParams.height = lp.height;
            leftLayoutParams.width = (int) (leftLayoutParams.height * 0.2);
            mLeftLiveIcon.setLayoutParams(leftLayoutParams);
            RelativeLayout.LayoutParams rightLayoutParams = (RelativeLayout.LayoutParams) mRightLiveIcon.getLayoutParams();
            rightLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
            rightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rightLayoutParams.height = lp.height;
            rightLayoutParams.width = (int) (rightLayoutParams.height * 0.2);
            mRightLiveIcon.setLayoutParams(rightLayoutParams);
        }

        if (mVideoPlaybackView != null) {
            int screenWidth = ScreenUtil.getScreenWidth(this);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mVideoPlaybackView.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            lp.addRule(RelativeLayout.BELOW, 0);
            lp.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
            if (mVideoPlaybackView.mStyle.equals("small")) {
                lp.width = (int) (screenWidth * 0.3);
                if (mVideoPlaybackView.mVideoHeightScale == 0) {
                    lp.height = (int) (lp.width / mVideoPlaybackView.getVideoAspectRatio());
                } else {
                    lp.height = (int) (lp.width * mVideoPlaybackView.mVideoHeightScale);
                }
            } else if (mVideoPlaybackView.mStyle.equals("fullscreen")) {
                lp.width = screenWidth;
                lp.height = ScreenUtil.getScreenHeight(this);
            }

            if (lp.rightMargin != 0) {
                if (mVideoPlaybackViewPos == VIDEO_VIEW_POS_LEFT) {
                    if (mLeftPlaybackIcon.getVisibility() == View.VISIBLE) {
                        lp.rightMargin = 0 - lp.width;
                    } else {
                        lp.rightMargin = screenWidth - lp.width;
                    }
                } else {
                    if (mRightPlaybackIcon.getVisibility() == View.VISIBLE) {
                        lp.rightMargin = screenWidth;
                    } else {
                        lp.rightMargin = 0;
                    }
                }
            }
            mVideoPlaybackView.setLayoutParams(lp);
            RelativeLayout.LayoutParams leftLayoutParams = (RelativeLayout.LayoutParams) mLeftPlaybackIcon.getLayoutParams();
            leftLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
            leftLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            leftLayoutParams.height = lp.height;
            leftLayoutParams.width = (int) (leftLayoutParams.height * 0.2);
            mLeftPlaybackIcon.setLayoutParams(leftLayoutParams);
            RelativeLayout.LayoutParams rightLayoutParams = (RelativeLayout.LayoutParams) mRightPlaybackIcon.getLayoutParams();
            rightLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
            rightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rightLayoutParams.height = lp.height;
            rightLayoutParams.width = (int) (rightLayoutParams.height * 0.2);
            mRightPlaybackIcon.setLayoutParams(rightLayoutParams);
        }

        // Modules with no view of their own get the orientation change through these calls.
        if (mInteractiveModule != null) {
            mInteractiveModule.onScreenLandspace();
        }
        if (mRedpackModule != null) {
            mRedpackModule.onScreenLandspace();
        }

        // With the root listener removed, taps near the top no longer post ShowTitleBarEvent while
        // in landscape.
        mRootView.setOnTouchListener(null);
        if (mBackIcon != null) {
            mBackIcon.setVisibility(View.VISIBLE);
        }
        if (mRotateIcon != null) {
            mRotateIcon.setVisibility(View.GONE);
        }

        fullScreen();
    }

    /**
     * Undoes setLandscapeLayout: shows the views hidden there, returns slides to their saved
     * portrait heights and below-anchors, and re-anchors each video below, or bottom-aligned with,
     * the view recorded at creation, else at the parent top. Edge icons are re-aligned to the
     * video's bottom, root touches again show the title bar, the rotate icon replaces the back
     * icon and the status bar returns.
     */
    private void setPortrait() {
        // show modules
        for (Module module : mModuleList != null ? mModuleList : new ArrayList<Module>()) {
            if (module instanceof ChatListView ||
                    module instanceof ChatView ||
                    module instanceof DetailView ||
                    module instanceof LegacyChatView ||
                    module instanceof AdvView ||
                    module instanceof AudioPlayBackView ||
                    module instanceof TitleBarView) {
                ((View) module).setVisibility(View.VISIBLE);
            }
        }
        if (mLegacySlideView != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mLegacySlideView.getLayoutParams();
            lp.height = mLegacySlideViewHeight;
            lp.width = ScreenUtil.getScreenWidth(this);
            if (mLegacySlideBelowID != 0) {
                lp.addRule(RelativeLayout.BELOW, mLegacySlideBelowID);
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            }
            mLegacySlideView.setLayoutParams(lp);
            // Removes the touch-swallowing listener landscape may have installed on the slide.
            mLegacySlideView.setOnTouchListener(null);
        }
        if (mSlideView != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mSlideView.getLayoutParams();
            lp.height = mSlideViewHeight;
            lp.width = ScreenUtil.getScreenWidth(this);
            if (mSlideBelowID != 0) {
                lp.addRule(RelativeLayout.BELOW, mSlideBelowID);
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            }
            mSlideView.setLayoutParams(lp);
            mSlideView.setOnTouchListener(null);
        }

        if (mVideoLiveView != null) {
            int screenWidth = ScreenUtil.getScreenWidth(this);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mVideoLiveView.getLayoutParams();
            // BELOW wins over ALIGN_BOTTOM when both were recorded; only one is ever recorded at
            // creation, depending on the record's canChangeStyle.
            if (mVideoLiveBelowID != 0) {
                lp.addRule(RelativeLayout.BELOW, mVideoLiveBelowID);
            } else if (mVideoLiveBottomID != 0) {
                lp.addRule(RelativeLayout.ALIGN_BOTTOM, mVideoLiveBottomID);
            } else {
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            // In portrait a fullscreen video spans the screen width with a height derived from the
            // aspect ratio or scale, instead of the full screen height used in landscape.
            if (mVideoLiveView.mStyle.equals("small")) {
                lp.width = (int) (screenWidth * 0.3);
                if (mVideoLiveView.mVideoHeightScale == 0) {
                    lp.height = (int) (lp.width / mVideoLiveView.getVideoAspectRatio());
                } else {
                    lp.height = (int) (lp.width * mVideoLiveView.mVideoHeightScale);
                }
            } else if (mVideoLiveView.mStyle.equals("fullscreen")) {
                lp.width = screenWidth;
                if (mVideoLiveView.mVideoHeightScale == 0) {
                    lp.height = (int) (lp.width / mVideoLiveView.getVideoAspectRatio());
                } else {
                    lp.height = (int) (lp.width * mVideoLiveView.mVideoHeightScale);
                }
            }

            // Same margin rule as landscape, recomputed against the portrait screen width.
            if (lp.rightMargin != 0) {
                if (mVideoLiveViewPos == VIDEO_VIEW_POS_LEFT) {
                    if (mLeftLiveIcon.getVisibility() == View.VISIBLE) {
                        lp.rightMargin = 0 - lp.width;
                    } else {
                        lp.rightMargin = screenWidth - lp.width;
                    }
                } else {
                    if (mRightLiveIcon.getVisibility() == View.VISIBLE) {
                        lp.rightMargin = screenWidth;
                    } else {
                        lp.rightMargin = 0;
                    }
                }
            }
            mVideoLiveView.setLayoutParams(lp);

            // ALIGN_PARENT_BOTTOM from landscape is cleared before ALIGN_BOTTOM is set, otherwise
            // both rules would apply and stretch the icon.
            RelativeLayout.LayoutParams leftLayoutParams = (RelativeLayout.LayoutParams) mLeftLiveIcon.getLayoutParams();
            leftLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            leftLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, mVideoLiveViewId);
            leftLayoutParams.height = lp.height;
            leftLayoutParams.width = (int) (leftLayoutParams.height * 0.2);
            mLeftLiveIcon.setLayoutParams(leftLayoutParams);

            RelativeLayout.LayoutParams rightLayoutParams = (RelativeLayout.LayoutParams) mRightLiveIcon.getLayoutParams();
            rightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            rightLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, mVideoLiveViewId);
            rightLayoutParams.height = lp.height;
            rightLayoutParams.width = (int) (rightLayoutParams.height * 0.2);
            mRightLiveIcon.setLayoutParams(rightLayoutParams);
        }

        if (mVideoPlaybackView != null) {
            int screenWidth = ScreenUtil.getScreenWidth(this);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mVideoPlaybackView.getLayoutParams();
            if (mVideoPlaybackBelowID != 0) {
                lp.addRule(RelativeLayout.BELOW, mVideoPlaybackBelowID);
            } else if (mVideoPlaybackBottomID != 0) {
                lp.addRule(RelativeLayout.ALIGN_BOTTOM, mVideoPlaybackBottomID);
            } else {
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            if (mVideoPlaybackView.mStyle.equals("small")) {
                lp.width = (int) (screenWidth * 0.3);
                if (mVideoPlaybackView.mVideoHeightScale == 0) {
                    lp.height = (int) (lp.width / mVideoPlaybackView.getVideoAspectRatio());
                } else {
                    lp.height = (int) (lp.width * mVideoPlaybackView.mVideoHeightScale);
                }
            } else if (mVideoPlaybackView.mStyle.equals("fullscreen")) {
                lp.width = screenWidth;
                if (mVideoPlaybackView.mVideoHeightScale == 0) {
                    lp.height = (int) (lp.width / mVideoPlaybackView.getVideoAspectRatio());
                } else {
                    lp.height = (int) (lp.width * mVideoPlaybackView.mVideoHeightScale);
                }
            }

            if (lp.rightMargin != 0) {
                if (mVideoPlaybackViewPos == VIDEO_VIEW_POS_LEFT) {
                    if (mLeftPlaybackIcon.getVisibility() == View.VISIBLE) {
                        lp.rightMargin = 0 - lp.width;
                    } else {
                        lp.rightMargin = screenWidth - lp.width;
                    }
                } else {
                    if (mRightPlaybackIcon.getVisibility() == View.VISIBLE) {
                        lp.rightMargin = screenWidth;
                    } else {
                        lp.rightMargin = 0;
                    }
                }
            }
            mVideoPlaybackView.setLayoutParams(lp);

            RelativeLayout.LayoutParams leftLayoutParams = (RelativeLayout.LayoutParams) mLeftPlaybackIcon.getLayoutParams();
            leftLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            leftLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, mVideoPlaybackViewId);
            leftLayoutParams.height = lp.height;
            leftLayoutParams.width = (int) (leftLayoutParams.height * 0.2);
            mLeftPlaybackIcon.setLayoutParams(leftLayoutParams);
            RelativeLayout.LayoutParams rightLayoutParams = (RelativeLayout.LayoutParams) mRightPlaybackIcon.getLayoutParams();
            rightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            rightLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, mVideoPlaybackViewId);
            rightLayoutParams.height = lp.height;
            rightLayoutParams.width = (int) (rightLayoutParams.height * 0.2);
            mRightPlaybackIcon.setLayoutParams(rightLayoutParams);
        }

        if (mInteractiveModule != null) {
            mInteractiveModule.onScreenPortrait();
        }
        if (mRedpackModule != null) {
            mRedpackModule.onScreenPortrait();
        }
        mRootView.setOnTouchListener(InteractiveClassActivity.this);
        if (mBackIcon != null) {
            mBackIcon.setVisibility(View.GONE);
        }
        if (mRotateIcon != null) {
            mRotateIcon.setVisibility(View.VISIBLE);
        }

        quitFullScreen();
    }

    /**
     * Fetches the module records for mUUID. A non-zero resultCode shows the server message and
     * finishes; a null or empty list shows a fixed message and finishes; otherwise fresh module
     * and height lists are created and createModule builds the screen. A request error only shows
     * a message and leaves the activity open with no modules.
     */
    private void getMetadata() {
        AppService.getInstance().getInteractiveMetadataAsync(mUUID, new AsyncCallbackWrapper<ApiDataResult<List<Metadata>>>() {
            @Override
            public void onComplete(ApiDataResult<List<Metadata>> apiDataResult) {
                super.onComplete(apiDataResult);
                if (apiDataResult.resultCode != 0) {
                    Toast.makeText(InteractiveClassActivity.this, apiDataResult.resultMsg, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    if (apiDataResult.data == null || apiDataResult.data.size() == 0) {
                        Toast.makeText(InteractiveClassActivity.this, "获取学堂信息失败", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        mMetadatas = apiDataResult.data;
                        // New lists are required before createModule because genModuleHeight
                        // appends to mModuleHeights and createModule appends to mModuleList.
                        mModuleList = new ArrayList<>();
                        mModuleHeights = new ArrayList<>();

                        createModule();
                    }
                }
            }

            @Override
            public void onError(IAsyncCallback.ErrorInfo errorInfo) {
                Toast.makeText(InteractiveClassActivity.this, "获取学堂信息失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The content height is known only after the window has been laid out, so the height is read
     * and the first fetch starts when focus arrives. mParentHeight is re-read on each later focus
     * gain, while mInited keeps the fetch to one.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            mParentHeight = getAreaHeight(this);
            if (!mInited) {
                getMetadata();
                mInited = true;
            }
        }
    }

    /**
     * Returns the height of the android.R.id.content view's drawing rectangle, the area the
     * stacked modules share.
     */
    private int getAreaHeight(Activity act) {
        Rect outRect = new Rect();
        View v = act.getWindow().findViewById(android.R.id.content);
        v.getDrawingRect(outRect);
        return outRect.height();
    }

    /**
     * Builds modules in metadata order. Type 1 supplies title, share, rotation and exit settings;
     * view types take the next height from mModuleHeights, stack below mCurrentViewId and become
     * the next anchor; types 4, 8, 16, 65536, 131072 and 0x100000 create modules without views.
     * Afterwards rotation icons, touch handling and a keyboard watcher are installed, the start
     * event is posted and any saved position and image are replayed. Unknown types are skipped.
     */
    private void createModule() {
        genModuleHeight();
        int i = 0;
        for (Metadata metadata : mMetadatas) {
            // A record newer than CREATOR_VERSION cannot be built, so the activity quits; the
            // return keeps the remaining records, and the listeners below, from being set up.
            if (1 == metadata.type) {
                if (metadata.version > CREATOR_VERSION) {
                    Toast.makeText(this, getString(R.string.interactive_class_low_version), Toast.LENGTH_LONG).show();
                    finish();
                    return;
                } else {
                    mTitle = metadata.title;
                    mShare_enable = metadata.share_enable;
                    mShare_title = metadata.share_title;
                    mShare_content = metadata.share_content;
                    mShare_image = metadata.share_image;
                    mShare_url = metadata.share_url;
                    mShare_ciclr_type = metadata.share_circle_type;
                    mRotateButtonY = metadata.rotateButtonY;
                    mFixedTitle = metadata.fixedTitle;
                    mOnExitUrl = metadata.onExit;
                }
                // A rotateButtonY of -1 turns rotation off. The orientation listener is stopped
                // and the screen is locked to portrait. No rotate or back icon is created further
                // down.
                if (mRotateButtonY == -1) {
                    if (mOrientationListener != null) {
                        mOrientationListener.disable();
                    }
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            } else if (2 == metadata.type) {
                // Stacking pattern shared by most view types: full width, height from the list at
                // index i, first view at the parent top, later ones below the current anchor, then
                // a generated id becomes the anchor for the next view.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mModuleHeights.get(i).intValue());
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                if (mCurrentViewId == 0) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else {
                    lp.addRule(RelativeLayout.BELOW, mCurrentViewId);
                }
                MonitorView view = new MonitorView(this);
                view.setLayoutParams(lp);
                view.setBackgroundColor(getResources().getColor(R.color.black));
                view.setTextColor(getResources().getColor(R.color.green1));
                view.setTextSize(14);
                view.setGravity(Gravity.CENTER);
                view.setMovementMethod(ScrollingMovementMethod.getInstance());
                view.initModule(this, metadata);
                mCurrentViewId = genViewId();
                view.setId(mCurrentViewId);
                mRootView.addView(view);
                mModuleList.add(view);

                i++;
            } else if (4 == metadata.type) {
                PlatformModule module = new PlatformModule();
                module.initModule(this, metadata);
                mModuleList.add(module);
            } else if (8 == metadata.type) {
                ReplayModule module = new ReplayModule();
                module.initModule(this, metadata);
                mModuleList.add(module);
            } else if (16 == metadata.type) {
                SysMsgModule module = new SysMsgModule();
                module.initModule(this, metadata);
                mModuleList.add(module);
            } else if (32 == metadata.type) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mModuleHeights.get(i).intValue());
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                if (mCurrentViewId == 0) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else {
                    lp.addRule(RelativeLayout.BELOW, mCurrentViewId);
                    // Remembers the anchor so setPortrait can put the slide back under it after
                    // landscape removed the rule.
                    mSlideBelowID = mCurrentViewId;
                }
                SlideView view = new SlideView(this);
                view.setLayoutParams(lp);
                view.setScaleType(ImageView.ScaleType.FIT_XY);
                view.initModule(this, metadata);
                mCurrentViewId = genViewId();
                view.setId(mCurrentViewId);
                mRootView.addView(view);
                mModuleList.add(view);

                mSlideView = view;

                i++;
            } else if (64 == metadata.type) {
                // The legacy slide is sized to the exact screen width and centred rather than
                // using MATCH_PARENT, and it is also told its height through setViewHeight.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ScreenUtil.getScreenWidth(this), mModuleHeights.get(i).intValue());
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
                if (mCurrentViewId == 0) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else {
                    lp.addRule(RelativeLayout.BELOW, mCurrentViewId);
                    mLegacySlideBelowID = mCurrentViewId;
                }
                LegacySlideView view = new LegacySlideView(this);
                view.setLayoutParams(lp);
                view.initModule(this, metadata);
                view.setViewHeight(mModuleHeights.get(i));
                mCurrentViewId = genViewId();
                view.setId(mCurrentViewId);
                mRootView.addView(view);
                mModuleList.add(view);

                mLegacySlideView = view;

                i++;
            } else if (128 == metadata.type) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mModuleHeights.get(i).intValue());
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                if (mCurrentViewId == 0) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else {
                    lp.addRule(RelativeLayout.BELOW, mCurrentViewId);
                }
                ChatListView view = new ChatListView(this);
                view.setLayoutParams(lp);
                view.setCacheColorHint(0);
                view.setSelector(R.color.transparent);
                view.setDivider(null);
                view.setScrollContainer(true);
                view.setPadding(0, UnitUtil.dip2px(10), 0, UnitUtil.dip2px(10));
                view.setStackFromBottom(true);
                view.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                view.setBackgroundColor(getResources().getColor(R.color.main_bg_color));
                view.initModule(this, metadata);
                mCurrentViewId = genViewId();
                view.setId(mCurrentViewId);
                mRootView.addView(view);
                mModuleList.add(view);

                // Touching the chat list closes the attachment panel and both video controllers.
                // Until the finger lifts, the outer ScrollView is told not to intercept, so the
                // list scrolls by itself; returning false lets the list handle the event normally.
                view.setTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        EventBus.getDefault().post(new HideAttachEvent());
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            mScrollView.requestDisallowInterceptTouchEvent(false);
                        } else {
                            mScrollView.requestDisallowInterceptTouchEvent(true);
                        }
                        if (mVideoPlaybackView != null) {
                            mVideoPlaybackView.hideContorller();
                        }
                        if (mVideoLiveView != null) {
                            mVideoLiveView.hideContorller();
                        }
                        return false;
                    }
                });

                i++;
            } else if (256 == metadata.type) {
                // The chat input wraps its content, so its entry in mModuleHeights does not size
                // it, but i still advances to keep later indices aligned.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                if (mCurrentViewId == 0) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else {
                    lp.addRule(RelativeLayout.BELOW, mCurrentViewId);
                }
                ChatView view = new ChatView(this);
                view.setLayoutParams(lp);
                view.initModule(this, metadata);
                view.setSendVoiceListenter(this);
                mCurrentViewId = genViewId();
                view.setId(mCurrentViewId);
                mRootView.addView(view);
                mModuleList.add(view);

                mChatView = view;

                // ADJUST_PAN keeps the window size when the keyboard opens; onSIMShow moves the
                // chat view itself instead of relying on a resize.
                InteractiveClassActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                mChatView.setScrollView(mScrollView);

                i++;
            } else if (512 == metadata.type) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mModuleHeights.get(i).intValue());
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                if (mCurrentViewId == 0) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else {
                    lp.addRule(RelativeLayout.BELOW, mCurrentViewId);
                }
                DetailView view = new DetailView(this);
                view.setLayoutParams(lp);
                view.initModule(this, metadata);
                mCurrentViewId = genViewId();
                view.setId(mCurrentViewId);
                mRootView.addView(view);
                mModuleList.add(view);

                i++;
            } else if (1024 == metadata.type) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mModuleHeights.get(i).intValue());
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                if (mCurrentViewId == 0) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else {
                    lp.addRule(RelativeLayout.BELOW, mCurrentViewId);
                }
                LegacyChatView view = new LegacyChatView(this);
                view.setLayoutParams(lp);
                view.initModule(this, metadata);
                mCurrentViewId = genViewId();
                view.setId(mCurrentViewId);
                mRootView.addView(view);
                mModuleList.add(view);

                mLegacyChatView = view;

                // The legacy chat uses ADJUST_RESIZE instead, and onSIMShow shrinks its height
                // when it would reach past the visible area.
                InteractiveClassActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                i++;

                view.setTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            mScrollView.requestDisallowInterceptTouchEvent(false);
                        } else {
                            mScrollView.requestDisallowInterceptTouchEvent(true);
                        }
                        if (mVideoPlaybackView != null) {
                            mVideoPlaybackView.hideContorller();
                        }
                        if (mVideoLiveView != null) {
                            mVideoLiveView.hideContorller();
                        }
                        return false;
                    }
                });
            } else if (2048 == metadata.type) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mModuleHeights.get(i).intValue());
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                if (mCurrentViewId == 0) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else {
                    lp.addRule(RelativeLayout.BELOW, mCurrentViewId);
                }
                AdvView view = new AdvView(this);
                view.setLayoutParams(lp);
                view.setScaleType(ImageView.ScaleType.FIT_XY);
                view.initModule(this, metadata);
                mCurrentViewId = genViewId();
                view.setId(mCurrentViewId);
                mRootView.addView(view);
                mModuleList.add(view);

                i++;
            } else if (4096 == metadata.type) {
                // Width comes from the style: 30% of the screen width for small (1080 gives 324)
                // and full width for fullscreen; any other style leaves width 0. A zero height is
                // replaced by width times videoHeightScale, e.g. 1080 × 0.5625 = 607, and written
                // back into the list.
                mHasLiveModule = true;
                int videoWidth = 0;
                if (metadata.style.equals("small")) {
                    videoWidth = (int) (ScreenUtil.getScreenWidth(this) * 0.3);
                } else if (metadata.style.equals("fullscreen")) {
                    videoWidth = ScreenUtil.getScreenWidth(this);
                }
                if (mModuleHeights.get(i).intValue() == 0) {
                    mModuleHeights.set(i, (int) (videoWidth * metadata.videoHeightScale));
                }
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(videoWidth, mModuleHeights.get(i).intValue());
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                if (mCurrentViewId == 0) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else {
                    // A style-changeable video is bottom-aligned with the previous view, so it
                    // overlays that view's lower right corner, while a fixed one is stacked below
                    // it; the anchor used is saved for setPortrait.
                    if (metadata.canChangeStyle) {
                        lp.addRule(RelativeLayout.ALIGN_BOTTOM, mCurrentViewId);
                        mVideoLiveBottomID = mCurrentViewId;
                    } else {
                        lp.addRule(RelativeLayout.BELOW, mCurrentViewId);
                        mVideoLiveBelowID = mCurrentViewId;
                    }
                }
                VideoLiveView view = new VideoLiveView(this);
                view.setLayoutParams(lp);
                view.initModule(this, metadata);
                // onTouch forwards this view's events to the live detector. Being long-clickable
                // makes the view consume ACTION_DOWN, so the rest of the gesture keeps arriving
                // and flings can be detected although onDown returns false.
                view.setOnTouchListener(this);
                view.setLongClickable(true);
                view.setId(mVideoLiveViewId);
                // The fixed video id, not a generated one, becomes the anchor for the next stacked
                // view.
                mCurrentViewId = mVideoLiveViewId;
                mLiveVideoController = new VideoLiveController(this);
                view.setMediaController(mLiveVideoController);
                mLiveVideoController.setAnchorView(view);
                mRootView.addView(view);
                mModuleList.add(view);

                mVideoLiveView = view;
                mVideoLiveView.setBackgroundColor(getResources().getColor(R.color.transparent));

                // The edge icons start hidden and align with the video's bottom; hideSurfaceView
                // sizes and shows one after the window is flung away, and onClick hides it again.
                RelativeLayout.LayoutParams leftIconParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                leftIconParams.addRule(RelativeLayout.ALIGN_BOTTOM, mVideoLiveViewId);
                leftIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                mLeftLiveIcon = new IconTextView(this);
                mLeftLiveIcon.setLayoutParams(leftIconParams);

                mLeftLiveIcon.setBackgroundResource(R.drawable.video_hide_left);
                mLeftLiveIcon.setGravity(Gravity.CENTER);
                mLeftLiveIcon.setText(getString(R.string.icon_arrowBright));
                mLeftLiveIcon.setTextColor(getResources().getColor(R.color.white1));
                mLeftLiveIcon.setTextSize(22);
                mLeftLiveIcon.setVisibility(View.GONE);
                mLeftLiveIcon.setId(LEFT_LIVE_ICON_ID);

                RelativeLayout.LayoutParams rightIconParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                rightIconParams.addRule(RelativeLayout.ALIGN_BOTTOM, mVideoLiveViewId);
                rightIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                mRightLiveIcon = new IconTextView(this);
                mRightLiveIcon.setLayoutParams(rightIconParams);

                mRightLiveIcon.setBackgroundResource(R.drawable.video_hide_right);
                mRightLiveIcon.setGravity(Gravity.CENTER);
                mRightLiveIcon.setText(getString(R.string.icon_arrowBleft));
                mRightLiveIcon.setTextColor(getResources().getColor(R.color.white1));
                mRightLiveIcon.setTextSize(22);
                mRightLiveIcon.setVisibility(View.GONE);
                mRightLiveIcon.setId(RIGHT_LIVE_ICON_ID);

                mRootView.addView(mLeftLiveIcon);
                mRootView.addView(mRightLiveIcon);

                mLeftLiveIcon.setOnClickListener(this);
                mRightLiveIcon.setOnClickListener(this);

                i++;
            } else if (8192 == metadata.type) {
                int videoWidth = 0;
                if (metadata.style.equals("small")) {
                    videoWidth = (int) (ScreenUtil.getScreenWidth(this) * 0.3);
                } else if (metadata.style.equals("fullscreen")) {
                    videoWidth = ScreenUtil.getScreenWidth(this);
                }
                if (mModuleHeights.get(i).intValue() == 0) {
                    mModuleHeights.set(i, (int) (videoWidth * metadata.videoHeightScale));
                }
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(videoWidth, mModuleHeights.get(i).intValue());
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                if (mCurrentViewId == 0) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else {
                    if (metadata.canChangeStyle) {
                        lp.addRule(RelativeLayout.ALIGN_BOTTOM, mCurrentViewId);
                        mVideoPlaybackBottomID = mCurrentViewId;
                    } else {
                        lp.addRule(RelativeLayout.BELOW, mCurrentViewId);
                        mVideoPlaybackBelowID = mCurrentViewId;
                    }
                }
                VideoPlayBackView view = new VideoPlayBackView(this);
                view.setLayoutParams(lp);
                view.initModule(this, metadata);
                view.setOnTouchListener(this);
                view.setLongClickable(true);
                view.setId(mVideoPlaybackViewId);
                mCurrentViewId = mVideoPlaybackViewId;
                mPlaybackVideoController = new VideoPlayBackController(this);
                view.setMediaController(mPlaybackVideoController);
                mPlaybackVideoController.setAnchorView(view);
                mRootView.addView(view);
                mModuleList.add(view);
                mVideoPlaybackView = view;
                mVideoPlaybackView.setBackgroundColor(getResources().getColor(R.color.transparent));

                RelativeLayout.LayoutParams leftIconParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                leftIconParams.addRule(RelativeLayout.ALIGN_BOTTOM, mVideoPlaybackViewId);
                leftIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                mLeftPlaybackIcon = new IconTextView(this);
                mLeftPlaybackIcon.setLayoutParams(leftIconParams);

                mLeftPlaybackIcon.setBackgroundResource(R.drawable.video_hide_left);
                mLeftPlaybackIcon.setGravity(Gravity.CENTER);
                mLeftPlaybackIcon.setText(getString(R.string.icon_arrowBleft));
                mLeftPlaybackIcon.setTextColor(getResources().getColor(R.color.white1));
                mLeftPlaybackIcon.setTextSize(22);
                mLeftPlaybackIcon.setVisibility(View.GONE);
                mLeftPlaybackIcon.setId(LEFT_PLAYBACK_ICON_ID);

                RelativeLayout.LayoutParams rightIconParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                rightIconParams.addRule(RelativeLayout.ALIGN_BOTTOM, mVideoPlaybackViewId);
                rightIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                mRightPlaybackIcon = new IconTextView(this);
                mRightPlaybackIcon.setLayoutParams(rightIconParams);

                mRightPlaybackIcon.setBackgroundResource(R.drawable.video_hide_right);
                mRightPlaybackIcon.setGravity(Gravity.CENTER);
                mRightPlaybackIcon.setText(getString(R.string.icon_arrowBright));
                mRightPlaybackIcon.setTextColor(getResources().getColor(R.color.white1));
                mRightPlaybackIcon.setTextSize(22);
                mRightPlaybackIcon.setVisibility(View.GONE);
                mRightPlaybackIcon.setId(RIGHT_PLAYBACK_ICON_ID);

                mRootView.addView(mLeftPlaybackIcon);
                mRootView.addView(mRightPlaybackIcon);

                mLeftPlaybackIcon.setOnClickListener(this);
                mRightPlaybackIcon.setOnClickListener(this);

                i++;
            } else if (16384 == metadata.type) {
                // Live audio has no visible part: a 1 px high, full-width view with no position
                // rules, which RelativeLayout places at the top-left, and it never becomes an
                // anchor.
                mHasLiveModule = true;
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                AudioLiveView view = new AudioLiveView(this);
                view.setLayoutParams(lp);
                view.initModule(this, metadata);
                mRootView.addView(view);
                mModuleList.add(view);

                i++;
            } else if (32768 == metadata.type) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mModuleHeights.get(i).intValue());
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                if (mCurrentViewId == 0) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else {
                    lp.addRule(RelativeLayout.BELOW, mCurrentViewId);
                }
                AudioPlayBackView view = new AudioPlayBackView(this);
                view.setLayoutParams(lp);
                view.initModule(this, metadata);
                mCurrentViewId = genViewId();
                view.setId(mCurrentViewId);
                mRootView.addView(view);
                mModuleList.add(view);

                i++;
            } else if (65536 == metadata.type) {
                InteractiveModule module = new InteractiveModule();
                module.initModule(this, metadata);
                mModuleList.add(module);
                mInteractiveModule = module;
            } else if (131072 == metadata.type) {
                WebviewModule module = new WebviewModule();
                module.initModule(this, metadata);
                mModuleList.add(module);
                mWebviewModule = module;
            } else if (262144 == metadata.type) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mModuleHeights.get(i).intValue());
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                if (mCurrentViewId == 0) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else {
                    lp.addRule(RelativeLayout.BELOW, mCurrentViewId);
                }
                TitleBarView view = new TitleBarView(this);
                view.setLayoutParams(lp);
                view.initModule(this, metadata);
                mCurrentViewId = genViewId();
                view.setId(mCurrentViewId);
                mRootView.addView(view);
                mModuleList.add(view);
                i++;
            } else if (0x100000 == metadata.type) {
                RedpackModule module = new RedpackModule();
                module.initModule(this, metadata);
                mModuleList.add(module);
                mRedpackModule = module;
            }
        }

        // Rotation controls exist only when rotation is on. The rotate icon's top margin is
        // mRotateButtonY times the screen width, e.g. 0.1 × 1080 = 108 px; the back icon starts
        // hidden and appears only in landscape.
        if (mRotateButtonY != -1) {
            RelativeLayout.LayoutParams rotateIconParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rotateIconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            rotateIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rotateIconParams.rightMargin = UnitUtil.dip2px(14);
            rotateIconParams.topMargin = (int) (mRotateButtonY * ScreenUtil.getScreenWidth(this));
            mRotateIcon = new IconTextView(this);
            mRotateIcon.setLayoutParams(rotateIconParams);

            mRotateIcon.setGravity(Gravity.CENTER);
            mRotateIcon.setText(getString(R.string.icon_zoomin));
            mRotateIcon.setTextColor(getResources().getColor(R.color.srs_text));
            mRotateIcon.setTextSize(26);
            mRotateIcon.setId(ROTATE_ICON_ID);

            mRotateIcon.setOnClickListener(this);

            RelativeLayout.LayoutParams backIconParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            backIconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            backIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            backIconParams.leftMargin = UnitUtil.dip2px(14);
            backIconParams.topMargin = UnitUtil.dip2px(12);
            mBackIcon = new IconTextView(this);
            mBackIcon.setLayoutParams(backIconParams);

            mBackIcon.setGravity(Gravity.CENTER);
            mBackIcon.setText(getString(R.string.icon_arrowBleft));
            mBackIcon.setTextColor(getResources().getColor(R.color.black));
            mBackIcon.setTextSize(22);
            mBackIcon.setId(BACK_ICON_ID);
            mBackIcon.setVisibility(View.GONE);
            mBackIcon.setOnClickListener(this);

            mRootView.addView(mRotateIcon);
            mRootView.addView(mBackIcon);
        }

        // Root touches near the top of the screen show the title bar; see onTouch.
        mRootView.setOnTouchListener(InteractiveClassActivity.this);

        // Runs on every layout pass, so SIMShowEvent or SIMHideEvent is posted each time, not only
        // when the keyboard state changes; while the keyboard is open focus is moved to the chat
        // input.
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        if (keyboardShown(mRootView.getRootView())) {
                            EventBus.getDefault().post(new HideAttachEvent());
                            EventBus.getDefault().post(new SIMShowEvent());
                            if (mChatView != null) {
                                mChatView.requestFocus();
                            }

                        } else {
                            EventBus.getDefault().post(new SIMHideEvent());
                        }
                    }
                });

        // Any touch on the scroll area closes the attachment panel and both video controllers;
        // returning false keeps normal scrolling.
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                EventBus.getDefault().post(new HideAttachEvent());
                if (mVideoPlaybackView != null) {
                    mVideoPlaybackView.hideContorller();
                }
                if (mVideoLiveView != null) {
                    mVideoLiveView.hideContorller();
                }
                return false;
            }
        });

        // Posted after every module has been built, so modules created above can receive it.
        EventBus.getDefault().post(new StartMessageEvent(-1, 1, 0, 0));
        // A playback position saved before recreation (-1 means none) is replayed once the modules
        // exist.
        if (mPrePos != -1) {
            EventBus.getDefault().post(new RestorePositionEvent(mPrePos));
        }

        // A pending image URI saved before recreation is sent through the chat view only when a
        // live module exists, and is cleared either way so it is sent at most once here; mPrePos
        // goes back to -1 once consumed.
        if (mHasLiveModule && mTempUri != null) {
            if (mChatView != null) {
                mChatView.setTempUri(mTempUri);
                mChatView.sendImageMsg(mPrePos);
            }
            mTempUri = null;
        }
        mPrePos = -1;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sendRestoreImgMsg(SendRestoreImgMsgEvent event) {
        if (mTempUri != null) {
            if (mChatView != null) {
                mChatView.setTempUri(mTempUri);
                mChatView.sendImageMsg(event.mPosition);
            }
            mTempUri = null;
        }
    }

    /**
     * Lets each module release its resources; nothing runs when the metadata never loaded and the
     * list is still null.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (mModuleList != null) {
            for (Module module : mModuleList) {
                module.destroyModule();
            }
        }
    }

    /**
     * Converts a height string: text containing "*" gives MATCH_PARENT (-1), text containing "@"
     * gives WRAP_CONTENT (-2), anything else is read as a fraction of the screen width, e.g.
     * "0.5625" at 1080 px gives 607. Text that is not a number makes Double.parseDouble throw.
     */
    private int getViewHeight(String strHeight, int defaultScale) {
        int viewHeight = -1;
        if (strHeight.contains("*")) {
            viewHeight = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (strHeight.contains("@")) {
            viewHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            double rate = Double.parseDouble(strHeight);
            viewHeight = (int) (ScreenUtil.getScreenWidth(this) * rate);
        }
        return viewHeight;
    }

    /**
     * For each view type, -1 marks the auto-height module, -2 becomes the view class's own
     * getViewHeight(), and every other value joins the fixed total; after the loop the auto-height
     * entry gets mParentHeight minus that total. Example at 1080 px wide: heights "0.1", "0.5625",
     * "*" and "0.2" give 108 + 607 + 216 = 931 fixed, so a parent of 1800 leaves 869 for the "*"
     * module.
     */
    private void genModuleHeight() {
        int scale = 0;
        int autoHeightIndex = -1;
        int noneNegOneHeight = 0;
        boolean addChatView = false;
        for (int i = 0; i < mMetadatas.size(); i++) {
            Metadata metaData = mMetadatas.get(i);
            int height = getViewHeight(metaData.height, -1);
            if (2 == metaData.type) {
                if (height == -1) {
                    // Only the last "*" record keeps this index; an earlier "*" stays -1, which
                    // RelativeLayout reads as MATCH_PARENT.
                    autoHeightIndex = mModuleHeights.size();
                } else if (height == -2) {
                    height = MonitorView.getViewHeight();
                    noneNegOneHeight += height;
                } else {
                    noneNegOneHeight += height;
                }
                mModuleHeights.add(new Integer(height));
            } else if (32 == metaData.type) {
                if (height == -1) {
                    autoHeightIndex = mModuleHeights.size();
                } else if (height == -2) {
                    height = SlideView.getViewHeight();
                    noneNegOneHeight += height;
                } else {
                    noneNegOneHeight += height;
                }
                mModuleHeights.add(new Integer(height));
                // Saved for setPortrait; for "*" this stays -1 because only the list entry
                // receives the leftover.
                mSlideViewHeight = height;
            } else if (64 == metaData.type) {
                if (height == -1) {
                    autoHeightIndex = mModuleHeights.size();
                } else if (height == -2) {
                    height = LegacySlideView.getViewHeight();
                    noneNegOneHeight += height;
                } else {
                    noneNegOneHeight += height;
                }
                mModuleHeights.add(new Integer(height));
                mLegacySlideViewHeight = height;
            } else if (128 == metaData.type) {
                if (height == -1) {
                    autoHeightIndex = mModuleHeights.size();
                } else if (height == -2) {
                    height = ChatListView.getViewHeight();
                    noneNegOneHeight += height;
                } else {
                    noneNegOneHeight += height;
                }
                mModuleHeights.add(new Integer(height));
            } else if (256 == metaData.type) {
                // The chat view's Y is the fixed height above it; when an auto-height module lies
                // above, its leftover is added after the loop through addChatView.
                if (autoHeightIndex != -1) {
                    addChatView = true;
                }
                mChatViewY = noneNegOneHeight;
                if (height == -1) {
                    autoHeightIndex = mModuleHeights.size();
                } else if (height == -2) {
                    height = ChatView.getViewHeight();
                    noneNegOneHeight += height;
                } else {
                    noneNegOneHeight += height;
                }
                mModuleHeights.add(new Integer(height));
            } else if (512 == metaData.type) {
                if (height == -1) {
                    autoHeightIndex = mModuleHeights.size();
                } else if (height == -2) {
                    height = DetailView.getViewHeight();
                    noneNegOneHeight += height;
                } else {
                    noneNegOneHeight += height;
                }
                mModuleHeights.add(new Integer(height));
            } else if (1024 == metaData.type) {
                if (height == -1) {
                    autoHeightIndex = mModuleHeights.size();
                    // Lets the leftover computed after the loop also become the legacy chat's
                    // saved portrait height.
                    mIsLegacyChatListAutoHeight = true;
                } else if (height == -2) {
                    height = LegacyChatView.getViewHeight();
                    noneNegOneHeight += height;
                } else {
                    noneNegOneHeight += height;
                }
                mModuleHeights.add(new Integer(height));
                mLegacyChatListViewHeight = height;
            } else if (2048 == metaData.type) {
                if (height == -1) {
                    autoHeightIndex = mModuleHeights.size();
                } else if (height == -2) {
                    height = AdvView.getViewHeight();
                    noneNegOneHeight += height;
                } else {
                    noneNegOneHeight += height;
                }
                mModuleHeights.add(new Integer(height));
            } else if (4096 == metaData.type) {
                int width = 0;
                if (metaData.style.equals("small")) {
                    width = (int) (ScreenUtil.getScreenWidth(this) * 0.3);
                } else if (metaData.style.equals("fullscreen")) {
                    width = ViewGroup.LayoutParams.MATCH_PARENT;
                }

                // Video records are converted again at this point; a height of "0" yields 0, which
                // createModule replaces with width times videoHeightScale.
                height = getViewHeight(metaData.height, width);
                if (height == -1) {
                    autoHeightIndex = mModuleHeights.size();
                } else if (height == -2) {
                    height = VideoLiveView.getViewHeight();
                    noneNegOneHeight += height;
                } else {
                    noneNegOneHeight += height;
                }
                mModuleHeights.add(new Integer(height));
            } else if (8192 == metaData.type) {
                int width = 0;
                if (metaData.style.equals("small")) {
                    width = (int) (ScreenUtil.getScreenWidth(this) * 0.3);
                } else if (metaData.style.equals("fullscreen")) {
                    width = ViewGroup.LayoutParams.MATCH_PARENT;
                }

                height = getViewHeight(metaData.height, width);
                if (height == -1) {
                    autoHeightIndex = mModuleHeights.size();
                } else if (height == -2) {
                    height = VideoPlayBackView.getViewHeight();
                    noneNegOneHeight += height;
                } else {
                    noneNegOneHeight += height;
                }
                mModuleHeights.add(new Integer(height));
            } else if (16384 == metaData.type) {
                if (height == -1) {
                    autoHeightIndex = mModuleHeights.size();
                } else if (height == -2) {
                    height = AudioLiveView.getViewHeight();
                    noneNegOneHeight += height;
                } else {
                    noneNegOneHeight += height;
                }
                mModuleHeights.add(new Integer(height));
            } else if (32768 == metaData.type) {
                if (height == -1) {
                    autoHeightIndex = mModuleHeights.size();
                } else if (height == -2) {
                    height = AudioPlayBackView.getViewHeight();
                    noneNegOneHeight += height;
                } else {
                    noneNegOneHeight += height;
                }
                mModuleHeights.add(new Integer(height));
            } else if (262144 == metaData.type) {
                if (height == -1) {
                    autoHeightIndex = mModuleHeights.size();
                } else if (height == -2) {
                    height = TitleBarView.getViewHeight();
                    noneNegOneHeight += height;
                } else {
                    noneNegOneHeight += height;
                }
                mModuleHeights.add(new Integer(height));
            }
        }
        // The leftover can be negative when the fixed heights exceed the parent height; it is
        // stored as is. Without any auto-height module scale stays 0.
        if (autoHeightIndex != -1) {
            scale = mParentHeight - noneNegOneHeight;
            mModuleHeights.set(autoHeightIndex, scale);
        }
        if (mIsLegacyChatListAutoHeight) {
            mLegacyChatListViewHeight = scale;
        }
        // Example: a 108 px title and 607 px video, then a "*" list, then a chat view of 216 px;
        // the list gets 1800 - 931 = 869, so mChatViewY = 715 + 869 = 1584.
        if (addChatView) {
            mChatViewY = mChatViewY + scale;
        }
    }

    protected void onResume() {
        super.onResume();
        if (mWebviewModule != null) {
            mWebviewModule.onFinish();
        }
        EventBus.getDefault().register(this);
        // 监听屏幕方向
        if (mRotateButtonY != -1) {
            // The orientation listener starts only when rotation is on; onPause disables it again.
            startListener();
        }
    }

    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        // 销毁方向监听器
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
    }

    /**
     * 当界面不可见时停止播放声音
     */
    @Override
    protected void onStop() {
        // MediaPlayerUtil is a shared player, so it is stopped only when it exists and is playing.
        super.onStop();
        MediaPlayerUtil mediaPlayerUtil = MediaPlayerUtil.getInstance();
        if (mediaPlayerUtil != null && mediaPlayerUtil.isPlaying()) {
            mediaPlayerUtil.stop();
        }
    }

    /**
     * Each voice callback shows its state on the dialog, creating and showing the dialog first
     * when none exists, so the callbacks may arrive in any order.
     */
    @Override
    public void showWantToCancelPopup() {
     if(mSendVoiceDialog != null) {
         mSendVoiceDialog.showWantToCancelPopup();
     }else {
         mSendVoiceDialog = new SendVoiceDialog(this);
         mSendVoiceDialog.show();
         mSendVoiceDialog.showWantToCancelPopup();
     }
    }

    @Override
    public void showRecordingPopup() {
        if(mSendVoiceDialog != null) {
            mSendVoiceDialog.showRecordingPopup();
        }else {
            mSendVoiceDialog = new SendVoiceDialog(this);
            mSendVoiceDialog.show();
            mSendVoiceDialog.showRecordingPopup();
        }
    }

    /**
     * Dismisses the dialog and drops it so the next recording callback creates a fresh one.
     */
    @Override
    public void hidePopup() {
        if(mSendVoiceDialog != null) {
            mSendVoiceDialog.dismiss();
            mSendVoiceDialog = null;
        }else {
            mSendVoiceDialog = new SendVoiceDialog(this);
            mSendVoiceDialog.dismiss();
            mSendVoiceDialog = null;
        }
    }

    /**
     * Passes the recording level to the dialog, creating it first if needed.
     */
    @Override
    public void updateVoiceLevel(int level) {
        if(mSendVoiceDialog != null) {
            mSendVoiceDialog.updateVoiceLevel(level);
        }else {
            mSendVoiceDialog = new SendVoiceDialog(this);
            mSendVoiceDialog.show();
            mSendVoiceDialog.updateVoiceLevel(level);
        }
    }

    @Override
    public void showTooShortPopup() {
        if(mSendVoiceDialog != null) {
            mSendVoiceDialog.showTooShortPopup();
        }else {
            mSendVoiceDialog = new SendVoiceDialog(this);
            mSendVoiceDialog.show();
            mSendVoiceDialog.showTooShortPopup();
        }
    }

    private void addSendVoiceDialog() {
    }

    private GestureDetector mLiveGestureDetector;
    private GestureDetector mPlaybackGestureDetector;
    /**
     * On the root layout, an ACTION_DOWN in the top fifth of the screen (below 384 px on a 1920 px
     * screen) posts ShowTitleBarEvent, and false is returned so children still get the touch. The
     * live view feeds the live detector; any other view, which can only be the playback view,
     * feeds the playback detector, and the detector's result is returned.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(v instanceof RelativeLayout){
            if(event.getAction() == MotionEvent.ACTION_DOWN && event.getRawY() >= 0 && event.getRawY() < ScreenUtil.getScreenHeight(this)/5){
                EventBus.getDefault().post(new ShowTitleBarEvent());
            }
            return false;
        } else if (v instanceof VideoLiveView) {
            return mLiveGestureDetector.onTouchEvent(event);
        } else {
            return mPlaybackGestureDetector.onTouchEvent(event);
        }
    }

    /**
     * Gestures on the live video window: a single tap enlarges a small, style-changeable window
     * and toggles the controls; a horizontal fling moves a small window between screen edges or
     * hides it.
     */
    private GestureDetector.OnGestureListener mVideoLiveGestureListener = new GestureDetector.OnGestureListener()
    {
        @Override
        public boolean onDown(MotionEvent e)
        {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e)
        {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            // Small to fullscreen: full width and zero margin, with the screen height in landscape
            // or a width-derived height in portrait. ChangeLiveVideoSizeEvent performs the reverse
            // change.
            if (mVideoLiveView.mCanChangeStyle) {
                if(mVideoLiveView.mStyle.equals("small")) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mVideoLiveView.getLayoutParams();
                    if (getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_LANDSCAPE) {
                        lp.height = ScreenUtil.getScreenHeight(InteractiveClassActivity.this);
                    } else {
                        if (mVideoLiveView.mVideoHeightScale == 0) {
                            lp.height = (int) (ScreenUtil.getScreenWidth(InteractiveClassActivity.this) / mVideoLiveView.getVideoAspectRatio());
                        } else {
                            lp.height = (int) (ScreenUtil.getScreenWidth(InteractiveClassActivity.this) * mVideoLiveView.mVideoHeightScale);
                        }
                    }
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    lp.rightMargin = 0;
                    mVideoLiveView.setLayoutParams(lp);
                    mVideoLiveView.mStyle = "fullscreen";
                } else if (mVideoLiveView.mStyle.equals("fullscreen")) {
                }
            }

            mVideoLiveView.toggleMediaControlsVisiblity();
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e)
        {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            // Fling rules for a small window, with screen 1080 and window 324: leftward from the
            // right edge slides it by -756 to the left edge; leftward again from the left edge
            // hides it past the left edge. Rightward mirrors this. Fullscreen windows ignore
            // flings.
            if (mVideoLiveView.mStyle.equals("small")) {
                if (e1.getX() - e2.getX() > verticalMinDistance
                        && Math.abs(velocityX) > minVelocity) {
                    if (mVideoLiveViewPos == VIDEO_VIEW_POS_RIGHT) {
                        mVideoLiveViewPos = VIDEO_VIEW_POS_LEFT;
                        slideSurfaceView(mVideoLiveView,0, -(ScreenUtil.getScreenWidth(InteractiveClassActivity.this) - mVideoLiveView.getWidth()));
                    } else {
                        hideSurfaceView(mVideoLiveView, 0, -mVideoLiveView.getWidth(), true);
                    }
                } else if (e2.getX() - e1.getX() > verticalMinDistance
                        && Math.abs(velocityX) > minVelocity) {
                    if (mVideoLiveViewPos == VIDEO_VIEW_POS_LEFT) {
                        mVideoLiveViewPos = VIDEO_VIEW_POS_RIGHT;
                        slideSurfaceView(mVideoLiveView, 0, ScreenUtil.getScreenWidth(InteractiveClassActivity.this) - mVideoLiveView.getWidth());
                    } else {
                        hideSurfaceView(mVideoLiveView, 0, mVideoLiveView.getWidth(), true);
                    }
                }
            }
            return false;
        }
    };

    /**
     * Same gesture rules for the playback window; hides pass false so the playback edge icons are
     * used.
     */
    private GestureDetector.OnGestureListener mVideoPlaybackGestureListener = new GestureDetector.OnGestureListener()
    {
        @Override
        public boolean onDown(MotionEvent e)
        {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e)
        {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            // Small to fullscreen for playback; ChangePlaybackVideoSizeEvent performs the reverse
            // change.
            if (mVideoPlaybackView.mCanChangeStyle) {
                if(mVideoPlaybackView.mStyle.equals("small")) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mVideoPlaybackView.getLayoutParams();
                    if (getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_LANDSCAPE) {
                        lp.height = ScreenUtil.getScreenHeight(InteractiveClassActivity.this);
                    } else {
                        if (mVideoPlaybackView.mVideoHeightScale == 0) {
                            lp.height = (int) (ScreenUtil.getScreenWidth(InteractiveClassActivity.this)/ mVideoPlaybackView.getVideoAspectRatio());
                        } else {
                            lp.height = (int) (ScreenUtil.getScreenWidth(InteractiveClassActivity.this) * mVideoPlaybackView.mVideoHeightScale);
                        }
                    }
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    lp.rightMargin = 0;
                    mVideoPlaybackView.setLayoutParams(lp);
                    mVideoPlaybackView.mStyle = "fullscreen";
                } else if (mVideoPlaybackView.mStyle.equals("fullscreen")) {
                }
            }
            mVideoPlaybackView.toggleMediaControlsVisiblity();
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e)
        {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            // Same edge logic as the live window, tracked in mVideoPlaybackViewPos.
            if (mVideoPlaybackView.mStyle.equals("small")) {
                if (e1.getX() - e2.getX() > verticalMinDistance
                        && Math.abs(velocityX) > minVelocity) {
                    if (mVideoPlaybackViewPos == VIDEO_VIEW_POS_RIGHT) {
                        mVideoPlaybackViewPos = VIDEO_VIEW_POS_LEFT;
                        slideSurfaceView(mVideoPlaybackView,0, -(ScreenUtil.getScreenWidth(InteractiveClassActivity.this) - mVideoPlaybackView.getWidth()));
                    } else {
                        hideSurfaceView(mVideoPlaybackView, 0, -mVideoPlaybackView.getWidth(), false);
                    }
                } else if (e2.getX() - e1.getX() > verticalMinDistance
                        && Math.abs(velocityX) > minVelocity) {
                    if (mVideoPlaybackViewPos == VIDEO_VIEW_POS_LEFT) {
                        mVideoPlaybackViewPos = VIDEO_VIEW_POS_RIGHT;
                        slideSurfaceView(mVideoPlaybackView,0, ScreenUtil.getScreenWidth(InteractiveClassActivity.this) - mVideoPlaybackView.getWidth());
                    } else {
                        hideSurfaceView(mVideoPlaybackView, 0, mVideoPlaybackView.getWidth(), false);
                    }
                }

            }
            return false;
        }
    };

    // 开启方向监听器，控制屏幕旋转
    private final void startListener() {
        // One listener is reused across resumes; onPause disables it and onResume enables it
        // again.
        if (mOrientationListener == null) {
            mOrientationListener = new MyOrientationListener(this);
        }
        mOrientationListener.enable();
    }

    // 实现监听器类，通过图标的点击事件来处理旋转的两种情况
    class MyOrientationListener extends OrientationEventListener {

        /**
         * Follows the device sensor but yields to a pending rotate, back-icon or back-key request
         * until the device is turned to match it.
         */
        public MyOrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // 0–30 and 330 upward count as portrait, 50–130 and 230–310 as landscape; readings in
            // the gaps, and -1 for a flat device, change nothing, so the screen does not flip back
            // and forth near a boundary.
            if (((orientation >= 0) && (orientation <= 30)) || (orientation >= 330)) {
                // After the back icon or back key asked for portrait (mClickPort false), portrait
                // readings are what clear the request. Trace: tap rotate while upright, landscape
                // is forced and mClickLand is false, so upright readings are skipped; turn the
                // phone sideways and the landscape branch clears mClick, handing control back to
                // the sensor.
                if (mClick) {
                    if (!mIsLand || mClickLand) {
                        mClickPort = true;
                        mClick = false;
                        mIsLand = false;
                    }
                } else if (mIsLand) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    mIsLand = false;
                    mClick = false;
                }
            } else if ((((orientation >= 230) && (orientation <= 310))) || (orientation >= 50) && (orientation <= 130)) {
                // The mirror case: a pending portrait request holds until a landscape reading
                // arrives with mIsLand or mClickPort true, then mClick is cleared.
                if (mClick) {
                    if (mIsLand || mClickPort) {
                        mClickLand = true;
                        mClick = false;
                        mIsLand = true;
                    }
                } else if (!mIsLand) {
                    // 230–310 maps to SCREEN_ORIENTATION_LANDSCAPE and 50–130 to
                    // SCREEN_ORIENTATION_REVERSE_LANDSCAPE.
                    if ((orientation >= 230) && (orientation <= 310)) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    }
                    mIsLand = true;
                    mClick = false;
                }
            }
        }
    }

    /**
     * Shows mTitle in a short top snackbar. When its view is a LinearLayout, a back button is
     * inserted before the text and a share button appended after it; back runs onExit and
     * finishes, share opens ShareDialog with the share fields from the type 1 record. Otherwise
     * only the text appears.
     */
    private void showTitleView() {
        TSnackbar snackbar = TSnackbar.make(mRootView, mTitle, TSnackbar.LENGTH_SHORT);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(getResources().getColor(R.color.transparent_background));
        TextView title = (TextView) snackbarView.findViewById(com.androidadvance.topsnackbar.R.id.snackbar_text);
        title.setTextColor(getResources().getColor(R.color.white1));
        title.setTextSize(19);
        title.setGravity(Gravity.CENTER);
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        if (snackbarView instanceof LinearLayout) {
            LinearLayout linearLayout = (LinearLayout) snackbarView;
            Button leftButton = new Button(this);
            LinearLayout.LayoutParams leftLayoutParams = new LinearLayout.LayoutParams(UnitUtil.dip2px(25), UnitUtil.dip2px(25));
            leftLayoutParams.gravity = Gravity.START | Gravity.CENTER;
            leftLayoutParams.leftMargin = 28;
            leftButton.setLayoutParams(leftLayoutParams);
            leftButton.setBackgroundResource(R.drawable.back_icon);
            leftButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    onExit();
                    finish();
                }
            });
            linearLayout.addView(leftButton, 0);

            Button rightButton = new Button(this);
            LinearLayout.LayoutParams rightLayoutParams = new LinearLayout.LayoutParams(UnitUtil.dip2px(25), UnitUtil.dip2px(25));
            rightLayoutParams.gravity = Gravity.END | Gravity.CENTER;
            rightLayoutParams.rightMargin = 28;
            rightButton.setLayoutParams(rightLayoutParams);
            rightButton.setBackgroundResource(R.drawable.forward_icon);
            if (mShare_enable) {
                rightButton.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the button's space in the row, so the title's position does not
                // change with mShare_enable.
                rightButton.setVisibility(View.INVISIBLE);
            }
            rightButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ServiceChatMessage.Message msg = new ServiceChatMessage.Message();
                    msg.mid = mUUID;
                    msg.url = mShare_url;
                    msg.title = mShare_title;
                    msg.image = mShare_image;
                    msg.summary= mShare_content;
                    msg.type = mShare_ciclr_type;
                    msg.isShareCircle = true;
                    new ShareDialog(InteractiveClassActivity.this, msg).show();
                }
            });
            // Index -1 appends the button after the snackbar text.
            linearLayout.addView(rightButton, -1);
        }
        snackbar.show();
    }

    /**
     * Keyboard opened in portrait: both video controllers and the rotate icon are hidden, the chat
     * view is moved above the keyboard and the legacy chat shrinks to fit. Landscape is ignored
     * because these views are hidden there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSIMShow(SIMShowEvent event) {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (mVideoPlaybackView != null) {
                mVideoPlaybackView.hideContorller();
            }
            if (mVideoLiveView != null) {
                mVideoLiveView.hideContorller();
            }
            if (mRotateIcon != null) {
                mRotateIcon.setVisibility(View.GONE);
            }

            Log.e("Walker", "Show sim");
            if (mChatView != null) {
                mChatView.setX(0);
                Rect rectangle = new Rect();
                mRootView.getWindowVisibleDisplayFrame(rectangle);

                int scrollHeight = mScrollView.getHeight();
                int y;

                // Y is measured from the bottom of the visible frame. If the chat view's layout Y
                // lies beyond the scroll view height, y = bottom - 40% of the chat height + the
                // overflow; otherwise y = bottom - 1.5 × chat height, e.g. bottom 1000 and height
                // 150 give 775.
                if (mChatViewY > scrollHeight) {
                    y =  rectangle.bottom - (int)(ChatView.getViewHeight() * 0.4) + (int) (mChatViewY - scrollHeight);
                } else {
                    y =  (rectangle.bottom - ChatView.getViewHeight()) - (int)(ChatView.getViewHeight() * 0.5);
                }

                mChatView.setY(y);
            }
            if (mLegacyChatView != null) {
                Rect rectangle = new Rect();
                mRootView.getWindowVisibleDisplayFrame(rectangle);
                // The legacy chat shrinks only when its portrait height exceeds the visible bottom
                // minus 40% of 55 dp, which is 66 px at density 3.
                int height = rectangle.bottom - (int) (UnitUtil.dip2px(55) * 0.4);
                if (mLegacyChatListViewHeight > height) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mLegacyChatView.getLayoutParams();
                    lp.height = height;
                    mLegacyChatView.setLayoutParams(lp);
                }
            }
        }
    }

    /**
     * Keyboard closed in portrait: restores the rotate icon, puts the chat view back at mChatViewY
     * and returns the legacy chat to its saved height.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSIMHide(SIMHideEvent event) {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (mRotateIcon != null) {
                mRotateIcon.setVisibility(View.VISIBLE);
            }
            Log.e("Walker", "Hide sim");

            if (mChatView != null) {
                mChatView.setX(0);
                mChatView.setY(mChatViewY);
            }
            if (mLegacyChatView != null) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mLegacyChatView.getLayoutParams();
                lp.height = mLegacyChatListViewHeight;
                mLegacyChatView.setLayoutParams(lp);
            }
        }
    }

    /**
     * Scrolls to the bottom 500 ms later. The Handler binds to the main looper because this
     * subscriber runs on the main thread, and the delay lets the attachment panel be laid out
     * before scrolling.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAttachShow(ShowAttachEvent event) {
        if (mScrollView != null) {
            Handler handler = new Handler() {
                @Override
                public void handleMessage (Message msg) {
                    mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            };

            handler.sendEmptyMessageDelayed(0, 500);
        }
    }

    /**
     * Shrinks a fullscreen live window back to small: 30% of the screen width, height from aspect
     * ratio or scale, and a margin for its docked side, 0 on the right or screenWidth - width on
     * the left (1080 - 324 = 756). A small window is left unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeLiveVideoSize(ChangeLiveVideoSizeEvent event) {
        if (mVideoLiveView != null) {
            if(mVideoLiveView.mStyle.equals("fullscreen")) {
                Log.e("vitamio", "change to small");

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mVideoLiveView.getLayoutParams();

                lp.width = (int) (ScreenUtil.getScreenWidth(InteractiveClassActivity.this) * 0.3);
                if (mVideoLiveView.mVideoHeightScale == 0) {
                    lp.height = (int) (lp.width / mVideoLiveView.getVideoAspectRatio());
                } else {
                    lp.height = (int) (lp.width * mVideoLiveView.mVideoHeightScale);
                }
                if (mVideoLiveViewPos == VIDEO_VIEW_POS_LEFT) {
                    lp.rightMargin = ScreenUtil.getScreenWidth(InteractiveClassActivity.this) - lp.width;
                } else {
                    lp.rightMargin = 0;
                }
                mVideoLiveView.setLayoutParams(lp);

                mVideoLiveView.mStyle = "small";
            }
        }
    }

    /**
     * Same shrink for the playback window, using mVideoPlaybackViewPos for the docked side.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangePlaybackVideoSize(ChangePlaybackVideoSizeEvent event) {
        if (mVideoPlaybackView != null) {
            if(mVideoPlaybackView.mStyle.equals("fullscreen")) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mVideoPlaybackView.getLayoutParams();

                lp.width =  (int)(ScreenUtil.getScreenWidth(InteractiveClassActivity.this)* 0.3);
                if (mVideoPlaybackView.mVideoHeightScale == 0) {
                    lp.height = (int)(lp.width / mVideoPlaybackView.getVideoAspectRatio());
                } else {
                    lp.height = (int)(lp.width  * mVideoPlaybackView.mVideoHeightScale);
                }
                if (mVideoPlaybackViewPos == VIDEO_VIEW_POS_LEFT) {
                    lp.rightMargin = ScreenUtil.getScreenWidth(InteractiveClassActivity.this) - lp.width;
                } else {
                    lp.rightMargin = 0;
                }
                mVideoPlaybackView.setLayoutParams(lp);

                mVideoPlaybackView.mStyle = "small";
            }
        }
    }

    /**
     * A fixed title suppresses the popup snackbar title.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowTitleBar(ShowTitleBarEvent event){
        if(!mFixedTitle) {
            showTitleView();
        }
    }

    /**
     * Treats the keyboard as open when the visible frame's bottom sits more than 100 dp above the
     * root's bottom, i.e. more than 300 px at density 3, which is larger than a status or
     * navigation bar.
     */
    private boolean keyboardShown(View rootView) {

        final int softKeyboardHeight = 100;
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
        int heightDiff = rootView.getBottom() - r.bottom;

        return heightDiff > softKeyboardHeight * dm.density;
    }

    /**
     * Slides a video window horizontally over 500 ms by shifting it frame by frame, then fixes its
     * final place in the layout params so the next layout pass does not snap it back.
     */
    private void slideSurfaceView(final SurfaceView view, int start, int end){
        ValueAnimator animator = ValueAnimator.ofFloat(start, end);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            float preDx = 0;
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                // offsetLeftAndRight is relative, so each frame applies only the change since the
                // previous frame; animated values 0, 100 and 250 shift the view by 100 and then
                // 150.
                int dx = value.intValue() - (int) preDx;
                view.offsetLeftAndRight(dx);
                preDx = value;
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A non-positive end docks the view at x = 0, otherwise at screenWidth - width;
                // the view is laid out there directly, and its right margin is rewritten so later
                // layouts keep it, screenWidth - width for end values of 1 or less and 0
                // otherwise.
                int left;
                if (end <= 0) {
                    left = 0;
                } else {
                    left = ScreenUtil.getScreenWidth(InteractiveClassActivity.this) - view.getWidth();
                }
                int top = view.getTop();
                int right = left + view.getWidth();
                int bottom = top + view.getHeight();
                view.clearAnimation();
                view.layout(left, top, right, bottom);

                if (end <= VIDEO_VIEW_POS_RIGHT) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    lp.rightMargin = ScreenUtil.getScreenWidth(InteractiveClassActivity.this) - view.getWidth();
                    view.setLayoutParams(lp);
                } else {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    lp.rightMargin = 0;
                    view.setLayoutParams(lp);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

        });

        animator.start();
    }

    /**
     * Pushes a small video window off screen with a 500 ms overshooting slide, then parks it by
     * margin and slides in the matching edge icon; isLive chooses between the live and playback
     * icons.
     */
    private void hideSurfaceView(final SurfaceView view, int start, int end, final boolean isLive){
        ValueAnimator animator = ValueAnimator.ofFloat(start, end);
        animator.setInterpolator(new OvershootInterpolator());
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            float preDx = 0;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                int dx = value.intValue() - (int) preDx;
                view.offsetLeftAndRight(dx);
                preDx = value;
            }
        });

        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.clearAnimation();
                // A leftward hide sets rightMargin to screenWidth, placing the window wholly past
                // the left edge, and shows the left icon, sized to the window height with 20% of
                // it as width, sliding in from one icon width to the left.
                if (end <= 0) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    lp.rightMargin = ScreenUtil.getScreenWidth(InteractiveClassActivity.this);
                    view.setLayoutParams(lp);

                    if (isLive) {
                        //left
                        RelativeLayout.LayoutParams leftLayoutParams = (RelativeLayout.LayoutParams) mLeftLiveIcon.getLayoutParams();
                        leftLayoutParams.height = view.getHeight();
                        leftLayoutParams.width = (int) (leftLayoutParams.height * 0.2);
                        mLeftLiveIcon.setLayoutParams(leftLayoutParams);
                        mLeftLiveIcon.setText(getString(R.string.icon_arrowBright));
                        mLeftLiveIcon.setVisibility(View.VISIBLE);
                        slideView(mLeftLiveIcon, -leftLayoutParams.width, 0);
                    } else {
                        //left
                        RelativeLayout.LayoutParams leftLayoutParams = (RelativeLayout.LayoutParams) mLeftPlaybackIcon.getLayoutParams();
                        leftLayoutParams.height = view.getHeight();
                        leftLayoutParams.width = (int) (leftLayoutParams.height * 0.2);
                        mLeftPlaybackIcon.setLayoutParams(leftLayoutParams);
                        mLeftPlaybackIcon.setText(getString(R.string.icon_arrowBright));
                        mLeftPlaybackIcon.setVisibility(View.VISIBLE);
                        slideView(mLeftPlaybackIcon, -leftLayoutParams.width, 0);
                    }
                } else {
                    // A rightward hide uses -width to push the window past the right edge and
                    // shows the right icon, sliding in from one icon width to the right.
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    lp.rightMargin = 0 - view.getWidth();
                    view.setLayoutParams(lp);

                    if (isLive) {
                        //right
                        RelativeLayout.LayoutParams rightLayoutParams = (RelativeLayout.LayoutParams) mRightLiveIcon.getLayoutParams();
                        rightLayoutParams.height = view.getHeight();
                        rightLayoutParams.width = (int) (rightLayoutParams.height * 0.2);
                        mRightLiveIcon.setLayoutParams(rightLayoutParams);
                        mRightLiveIcon.setVisibility(View.VISIBLE);
                        slideView(mRightLiveIcon, rightLayoutParams.width, 0);
                    } else {
                        //right
                        RelativeLayout.LayoutParams rightLayoutParams = (RelativeLayout.LayoutParams) mRightPlaybackIcon.getLayoutParams();
                        rightLayoutParams.height = view.getHeight();
                        rightLayoutParams.width = (int) (rightLayoutParams.height * 0.2);
                        mRightPlaybackIcon.setLayoutParams(rightLayoutParams);
                        mRightPlaybackIcon.setVisibility(View.VISIBLE);
                        slideView(mRightPlaybackIcon, rightLayoutParams.width, 0);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animator.start();
    }

    /**
     * Plays a one-second TranslateAnimation from nFromXDelta to nToXDelta; the edge icons start
     * one icon width off screen and end at their layout position.
     */
    private void slideView(final View view, int nFromXDelta, int nToXDelta){
        TranslateAnimation animation = new TranslateAnimation(nFromXDelta, nToXDelta, 0f ,0f );
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(1000);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }

    /**
     * Dispatches on the fixed ids. A left icon tap hides the icon and docks the video at the left
     * with margin screenWidth - 30% of the width (1080 - 324 = 756); a right icon tap docks it at
     * the right with margin 0. The rotate and back icons request an orientation and set mClick so
     * the sensor listener waits for the device to match.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case LEFT_LIVE_ICON_ID:
                mLeftLiveIcon.setVisibility(View.GONE);
                RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) mVideoLiveView.getLayoutParams();
                llp.rightMargin = (int) (ScreenUtil.getScreenWidth(this) - ScreenUtil.getScreenWidth(this) * 0.3);
                mVideoLiveView.setLayoutParams(llp);
                break;
            case RIGHT_LIVE_ICON_ID:
                mRightLiveIcon.setVisibility(View.GONE);
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mVideoLiveView.getLayoutParams();
                rlp.rightMargin = 0;
                mVideoLiveView.setLayoutParams(rlp);
                break;
            case LEFT_PLAYBACK_ICON_ID:
                mLeftPlaybackIcon.setVisibility(View.GONE);
                RelativeLayout.LayoutParams lpback = (RelativeLayout.LayoutParams) mVideoPlaybackView.getLayoutParams();
                lpback.rightMargin = (int) (ScreenUtil.getScreenWidth(this) - ScreenUtil.getScreenWidth(this) * 0.3);
                mVideoPlaybackView.setLayoutParams(lpback);
                break;
            case RIGHT_PLAYBACK_ICON_ID:
                mRightPlaybackIcon.setVisibility(View.GONE);
                RelativeLayout.LayoutParams rlpback = (RelativeLayout.LayoutParams) mVideoPlaybackView.getLayoutParams();
                rlpback.rightMargin = 0;
                mVideoPlaybackView.setLayoutParams(rlpback);
                break;
            case ROTATE_ICON_ID:
                mClick = true;
                // 屏幕方向是纵向的
                if (!mIsLand) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    mIsLand = true;
                    // Marks that the device has not yet been turned to landscape, so
                    // MyOrientationListener keeps upright readings from undoing this request.
                    mClickLand = false;
                }
                break;
            case BACK_ICON_ID:
                mClick = true;
                // 如果是横屏，则直接翻转竖屏
                if (mIsLand) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    mIsLand = false;
                    // Marks that the device has not yet been turned upright, so sideways readings
                    // cannot force landscape back.
                    mClickPort = false;
                }
                break;
        }
    }

    /**
     * Setting FLAG_FULLSCREEN hides the status bar while in landscape; quitFullScreen reverses it.
     */
    private void fullScreen() {
        //取消状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void quitFullScreen() {
        //清除全屏
        final WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // The flag is cleared from a copy of the attributes and written back, and
        // FLAG_LAYOUT_NO_LIMITS is cleared too, so content again lays out below the status bar.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * Layout that holds mRootView inside mScrollView.
     */
    protected int getContentViewLayoutID() {
        return (R.layout.activity_interactive_class);
    }

    /**
     * Returns the current id and then advances it, so each stacked view gets a distinct id
     * starting at VIEW_ID_BEGIN.
     */
    private int genViewId() {
        return mViewId++;
    }

    /**
     * State kept across recreation: a pending image URI, the restored playback position (-1 for
     * none) and the latest position from TimerMessageEvent, which onSaveInstanceState stores.
     */
    private Uri mTempUri = null;
    private long mPrePos = -1;
    private long mCurPos = -1;

    /**
     * Results for the chat view: code 50 returns early when cancelled; code 60 hands the returned
     * data URI, or null, to the chat view. After either code, and any other, a URI the chat view
     * holds is sent as an image message.
     */
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 50:
                if (resultCode == Activity.RESULT_CANCELED) {
                    return;
                }
                break;
            case 60:
                Uri uri = null;
                if (data != null && data.getData() != null) {
                    uri = data.getData();
                }
                if (mChatView != null) {
                    mChatView.setTempUri(uri);
                }
                break;
        }
        if (mChatView != null && mChatView.getTempUri() != null) {
            mChatView.sendImageMsg();
        }
    }

    /**
     * Keeps the latest playback position so it can be saved if the activity is recreated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdatePos(TimerMessageEvent event) {
        mCurPos = event.pos;
    }

    /**
     * Saves the chat view's pending image URI and the last playback position under the keys that
     * init and onRestoreInstanceState read.
     */
    protected void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            if (mChatView != null) {
                outState.putParcelable("tempuri", mChatView.getTempUri());
            }
            outState.putLong("pos", mCurPos);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Reads the same values again; the chat view, if it already exists, receives the URI directly.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            mTempUri = savedInstanceState.getParcelable("tempuri");
            mPrePos = savedInstanceState.getLong("pos");
        }
        if (mChatView != null) {
            mChatView.setTempUri(mTempUri);
        }
    }

    /**
     * In landscape, back returns to portrait and marks a pending portrait request like the back
     * icon; only in portrait does it run onExit and leave.
     */
    public void onBackPressed() {
        mClick = true;
        // 如果是横屏，则直接翻转竖屏
        if (mIsLand) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mIsLand = false;
            mClickPort = false;
        } else {
            onExit();
            super.onBackPressed();
        }
    }

    /**
     * Only the first grant result is checked, and nothing happens on denial. A grant for code 1
     * still needs the camera, so it asks again under code 2 when the camera is missing and
     * otherwise opens capture directly.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case PERMISSION_REQUEST_1:
                    if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, PERMISSION_REQUEST_2);
                    } else {
                        if (mChatView != null) {
                            mChatView.chooseCap();
                        }
                    }
                    break;
                case PERMISSION_REQUEST_2:
                    if (mChatView != null) {
                        mChatView.chooseCap();
                    }
                    break;
                case PERMISSION_REQUEST_3:
                    if (mChatView != null) {
                        mChatView.choosePic();
                    }
                    break;
            }
        }
    }

    /**
     * Opens the exit scheme from the type 1 record, if one was given, passing a map with an empty
     * title.
     */
    private void onExit() {
        if (!TextUtils.isEmpty(mOnExitUrl)) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("title", "");
            SchemeParserManager.showScheme(this, mOnExitUrl, map);
        }
    }
}
