/*
 * Builds an interactive class screen at runtime from module metadata supplied by the server, and
 * keeps its layout in step with device rotation, the soft keyboard and gestures on the video
 * windows. After the window first gains focus it measures the content area and fetches the course
 * info, then the metadata list. createModule then turns each metadata entry into either a view
 * stacked below the previous one or a module with no view, using the heights that genModuleHeight
 * precomputes. After that, orientation changes, EventBus events and the click and fling handlers
 * rearrange these views by rewriting their RelativeLayout parameters. The events are registered
 * only between onResume and onPause. These paths share several pieces of state: the side each
 * video is docked on, the orientation click flags, and a pending image Uri together with the
 * playback position saved across recreation.
 */
package com.welnoto.ischool.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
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
import android.view.Window;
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
import com.welnoto.ischool.interactive.module.P2PCourseInfo;
import com.welnoto.ischool.interactive.module.P2PModule;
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
import com.welnoto.ischool.scheme.CommandArgument;
import com.welnoto.ischool.scheme.SchemeParserManager;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.SoftInputMethodUtil;
import com.welnoto.ischool.util.UnitUtil;
import com.welnoto.ischool.util.multimedia.MediaPlayerUtil;
import com.welnoto.ischool.view.IconTextView;

import io.vov.vitamio.Vitamio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the chat view's send-voice listener and as the touch and click listener for the root
 * layout, the video views and the icons that createModule adds in code.
 */
public class InteractiveClassActivityForTV extends ActivityBase implements ChatView.SendVoiceListenter, View.OnTouchListener, View.OnClickListener {
  /**
   * Set when a live video or live audio module is built. createModule hands a restored image Uri
   * to the chat only when this is true; otherwise the Uri waits for a SendRestoreImgMsgEvent.
   */
  private boolean mHasLiveModule = false;

  /**
   * Makes onWindowFocusChanged fetch the course info and metadata once, even though focus returns
   * many times.
   */
  private boolean mInited = false;

  @BindView(R.id.root_view) RelativeLayout mRootView;
  @BindView(R.id.scroll_view) ScrollView mScrollView;

  /**
   * Direct references to the modules that other methods call by type. Each stays null when the
   * metadata has no entry of that type, and a later entry of the same type replaces the reference.
   */
  private SlideView mSlideView = null;
  private LegacySlideView mLegacySlideView = null;
  private ChatView mChatView = null;
  private LegacyChatView mLegacyChatView = null;
  private VideoLiveView mVideoLiveView = null;
  private VideoPlayBackView mVideoPlaybackView = null;
  private InteractiveModule mInteractiveModule = null;
  private WebviewModule mWebviewModule = null;
  private RedpackModule mRedpackModule = null;

  /**
   * Server metadata in display order. createModule and genModuleHeight both walk it in this order,
   * which keeps their height indexes aligned.
   */
  private List<Metadata> mMetadatas;

  /**
   * Holds every module created, with or without a view. It is used to toggle visibility on
   * rotation and to destroy all modules in onDestroy. It stays null until the metadata arrives,
   * which is why onConfigurationChanged checks it.
   */
  private List<Module> mModuleList = null;
  /**
   * Holds one height per visual module type, in metadata order, so its index (height_index in
   * createModule) is not an index into mModuleList. A value of -1 means MATCH_PARENT and -2 means
   * WRAP_CONTENT.
   */
  private List<Integer> mModuleHeights = null;

  private String mSlaveUUID;
  private String mMasterUUID;
  private String mUUID;

  /**
   * These icons are created in code by createModule. They are null until then, and the live or
   * playback pair exists only when that video module exists.
   */
  private IconTextView mLeftLiveIcon = null;
  private IconTextView mRightLiveIcon = null;
  private IconTextView mLeftPlaybackIcon = null;
  private IconTextView mRightPlaybackIcon = null;
  private IconTextView mRotateIcon = null;
  private IconTextView mBackIcon = null;

  /**
   * Portrait heights recorded by genModuleHeight, so setPortrait can restore the slides after
   * landscape forced them to full screen size.
   */
  private int mSlideViewHeight = 0;
  private int mLegacySlideViewHeight = 0;
  /**
   * Height of the window content area, measured in onWindowFocusChanged before genModuleHeight
   * uses it to size the auto-height module.
   */
  private int mParentHeight = 0;
  /**
   * Portrait height of the legacy chat view. onSIMShow shrinks the view for the keyboard and
   * onSIMHide restores this height.
   */
  private int mLegacyChatListViewHeight = 0;
  private boolean mIsLegacyChatListAutoHeight = false;
  /**
   * Id of the most recently stacked view. Each new view is placed BELOW it; 0 means nothing is
   * stacked yet, so the view aligns to the parent top instead.
   */
  private int mCurrentViewId = 0;

  private ImageView mVoice;
  private LinearLayout mVoice_layout;

  private TextView mLabel;

  private ImageView mIcon;

  private String mTitle;

  private boolean mShare_enable;
  private String mShare_title;
  private String mShare_content;
  private String mShare_image;
  private String mShare_url;
  private int mShare_ciclr_type;

  /**
   * Top offset of the rotate icon as a fraction of screen width. A value of -1 disables rotation
   * and locks portrait. The default of 0 is not -1, so onResume starts the orientation listener
   * before the config arrives.
   */
  private double mRotateButtonY;
  /**
   * When true, ShowTitleBarEvent no longer shows the snackbar title.
   */
  private boolean mFixedTitle;

  /**
   * A config entry whose version is above this value makes createModule close the screen with a
   * low-version message.
   */
  private static final int CREATOR_VERSION = 201608;

  /**
   * First id handed out by genViewId. It sits above the fixed ids 0x7F00010 to 0x7F00017, so
   * generated ids never collide with the icon and video ids.
   */
  private static final int VIEW_ID_BEGIN = 0x7F00020;

  /**
   * Fixed ids let onClick dispatch on v.getId() through a switch, which needs constant case
   * labels.
   */
  private final int LEFT_LIVE_ICON_ID = 0x7F00010;
  private final int RIGHT_LIVE_ICON_ID = 0x7F00011;
  private final int LEFT_PLAYBACK_ICON_ID = 0x7F00012;
  private final int RIGHT_PLAYBACK_ICON_ID = 0x7F00013;
  private final int ROTATE_ICON_ID = 0x7F00014;
  private final int BACK_ICON_ID = 0x7F00015;

  /**
   * The video views keep fixed ids so the edge icons and setPortrait can align to them with
   * ALIGN_BOTTOM.
   */
  private int mVideoLiveViewId = 0x7F00016;
  private int mVideoPlaybackViewId = 0x7F00017;

  /**
   * Next id for genViewId, incremented on each call.
   */
  private int mViewId = VIEW_ID_BEGIN;

  /**
   * Id of the view each video was placed BELOW or bottom-aligned with in createModule. setPortrait
   * re-adds the matching rule after landscape cleared it; 0 means the video was the first view.
   */
  private int mVideoLiveBelowID = 0;
  private int mVideoPlaybackBelowID = 0;
  private int mVideoLiveBottomID = 0;
  private int mVideoPlaybackBottomID = 0;

  /**
   * Id of the view each slide was placed BELOW. Landscape swaps that rule for ALIGN_PARENT_TOP and
   * portrait restores it; 0 means the slide came first and is already top-aligned.
   */
  private int mSlideBelowID = 0;
  private int mLegacySlideBelowID = 0;

  /**
   * Scheme URL from the config entry, opened by onExit when the user leaves through a back action.
   */
  private String mOnExitUrl;

  /**
   * Resting Y of the chat view inside the root layout, computed by genModuleHeight. onSIMHide
   * moves the chat back here, and onSIMShow uses it to work out how far the chat must shift.
   */
  private float mChatViewY = 0;

  /**
   * Created lazily by the voice popup methods and set to null by hidePopup, so the next recording
   * starts with a fresh dialog.
   */
  private SendVoiceDialog mSendVoiceDialog = null;

  private GestureDetector mLiveGestureDetector;
  private GestureDetector mPlaybackGestureDetector;

  /**
   * Minimum horizontal travel in pixels for a fling to count, and the speed it must exceed. With a
   * speed of 0, any nonzero horizontal velocity qualifies.
   */
  private int verticalMinDistance = 20;
  private int minVelocity = 0;

  /**
   * Created once by startListener, enabled in onResume when rotation is allowed, and disabled in
   * onPause.
   */
  private OrientationEventListener mOrientationListener;

  /**
   * mIsLand is the orientation this screen believes it is in. mClick marks that the last change
   * came from the rotate icon, the back icon or the back key. mClickLand and mClickPort go false
   * while such a requested change is not yet matched by the sensor; startListener reads all four.
   */
  private boolean mIsLand = false;
  private boolean mClick = false;
  private boolean mClickLand = true;
  private boolean mClickPort = true;

  /**
   * Media controllers, each anchored to its own video view in createModule.
   */
  private VideoLiveController mLiveVideoController;
  private VideoPlayBackController mPlaybackVideoController;

  /**
   * Side a small video is docked on. Both start at the right, matching the ALIGN_PARENT_RIGHT rule
   * that createModule gives the videos.
   */
  private static final int VIDEO_VIEW_POS_LEFT = 0;
  private static final int VIDEO_VIEW_POS_RIGHT = 1;

  private int mVideoLiveViewPos = VIDEO_VIEW_POS_RIGHT;
  private int mVideoPlaybackViewPos = VIDEO_VIEW_POS_RIGHT;

  /**
   * Gesture handling for the live video, fed by onTouch through mLiveGestureDetector. A tap
   * enlarges a small video; a horizontal fling moves it to the other side or hides it behind an
   * edge icon.
   */
  private GestureDetector.OnGestureListener mVideoLiveGestureListener = new GestureDetector.OnGestureListener() {

    @Override
    public boolean onDown(MotionEvent motionEvent) {
      return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
      // The window is enlarged only when the module allows style changes, but the media controls
      // are toggled on every tap.
      if(mVideoLiveView.mCanChangeStyle) {
        if (mVideoLiveView.mStyle.equals("small")){
          RelativeLayout.LayoutParams videoParam = (RelativeLayout.LayoutParams) mVideoLiveView.getLayoutParams();
          // Sets the height of the enlarged video. In landscape it is the full screen height. In
          // portrait with no height scale it is the width divided by the aspect ratio, e.g. 1080 /
          // 1.78 ≈ 606; otherwise it is the width times the scale.
          if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            videoParam.height = ScreenUtil.getScreenHeight(InteractiveClassActivityForTV.this);
          } else if (mVideoLiveView.mVideoHeightScale == 0){
            videoParam.height = (int) (ScreenUtil.getScreenWidth(InteractiveClassActivityForTV.this) / mVideoLiveView.getVideoAspectRatio());
          } else {
            videoParam.height = (int) (ScreenUtil.getScreenWidth(InteractiveClassActivityForTV.this) * mVideoLiveView.mVideoHeightScale);
          }
          videoParam.width = RelativeLayout.LayoutParams.MATCH_PARENT;
          // Clears any docking offset, so the enlarged view is not shifted sideways by an earlier
          // left docking.
          videoParam.rightMargin = 0;
          mVideoLiveView.setLayoutParams(videoParam);
          mVideoLiveView.mStyle = "fullscreen";
        } else if (mVideoLiveView.mStyle.equals("fullscreen")) {
        }
      }
      mVideoLiveView.toggleMediaControlsVisiblity();
      // Returns false after the tap; the long-clickable setting made in createModule keeps the
      // touch stream coming regardless.
      return false;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
      return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
      // Flings act only on the small window. A left fling with more than verticalMinDistance
      // pixels of travel moves a right-docked video to the left edge, or hides a left-docked one
      // past the left edge.
      if(mVideoLiveView.mStyle.equals("small")) {
        if (e1.getX() - e2.getX() > verticalMinDistance
            && Math.abs(velocityX) > minVelocity) {
          if (mVideoLiveViewPos == VIDEO_VIEW_POS_RIGHT) {
            mVideoLiveViewPos = VIDEO_VIEW_POS_LEFT;
            // Slides by the free space across the screen, e.g. 1080 - 324 = 756 pixels to the
            // left, and records the new side first.
            slideSurfaceView(mVideoLiveView, 0, -(ScreenUtil.getScreenWidth(InteractiveClassActivityForTV.this) - mVideoLiveView.getWidth()));
          } else {
            // The video is already on the left, so a further left fling hides it. When the
            // animation ends, the left edge icon appears.
            hideSurfaceView(mVideoLiveView, 0, -mVideoLiveView.getWidth(), true);
          }

        } else if (e2.getX() - e1.getX() > verticalMinDistance
            && Math.abs(velocityX) > minVelocity) {
          // Mirror case for a rightward fling: a left-docked video returns to the right edge, and
          // a right-docked one hides past the right edge.
          if (mVideoLiveViewPos == VIDEO_VIEW_POS_LEFT) {
            mVideoLiveViewPos = VIDEO_VIEW_POS_RIGHT;
            slideSurfaceView(mVideoLiveView, 0, ScreenUtil.getScreenWidth(InteractiveClassActivityForTV.this) - mVideoLiveView.getWidth());
          } else {
            hideSurfaceView(mVideoLiveView, 0, mVideoLiveView.getWidth(), true);
          }

        }
      }
      return false;
    }
  };

  /**
   * Same behavior as the live listener, for the playback video. It is driven by
   * mPlaybackGestureDetector and passes false to hideSurfaceView so the playback edge icons are
   * used.
   */
  private GestureDetector.OnGestureListener mVideoPlaybackGestureListener = new GestureDetector.OnGestureListener() {

    @Override
    public boolean onDown(MotionEvent motionEvent) {
      return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
      if(mVideoPlaybackView.mCanChangeStyle) {
        if(mVideoPlaybackView.mStyle.equals("small")){
          RelativeLayout.LayoutParams videoParam = (RelativeLayout.LayoutParams) mVideoPlaybackView.getLayoutParams();
          if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            videoParam.height = ScreenUtil.getScreenHeight(InteractiveClassActivityForTV.this);
          } else if (mVideoPlaybackView.mVideoHeightScale == 0){
            videoParam.height = (int) (ScreenUtil.getScreenWidth(InteractiveClassActivityForTV.this) / mVideoPlaybackView.getVideoAspectRatio());
          } else {
            videoParam.height = (int) (ScreenUtil.getScreenWidth(InteractiveClassActivityForTV.this) * mVideoPlaybackView.mVideoHeightScale);
          }
          videoParam.width = RelativeLayout.LayoutParams.MATCH_PARENT;
          videoParam.rightMargin = 0;
          mVideoPlaybackView.setLayoutParams(videoParam);
          mVideoPlaybackView.mStyle = "fullscreen";
        } else if(mVideoPlaybackView.mStyle.equals("fullscreen")) {
        }
      }
      mVideoPlaybackView.toggleMediaControlsVisiblity();
      return false;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
      return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
      if(mVideoPlaybackView.mStyle.equals("small")) {
        if (e1.getX() - e2.getX() > verticalMinDistance
            && Math.abs(velocityX) > minVelocity) {
          if (mVideoPlaybackViewPos == VIDEO_VIEW_POS_RIGHT) {
            mVideoPlaybackViewPos = VIDEO_VIEW_POS_LEFT;
            slideSurfaceView(mVideoPlaybackView, 0, -(ScreenUtil.getScreenWidth(InteractiveClassActivityForTV.this) - mVideoPlaybackView.getWidth()));
          } else {
            hideSurfaceView(mVideoPlaybackView, 0, -mVideoPlaybackView.getWidth(), false);
          }

        } else if (e2.getX() - e1.getX() > verticalMinDistance
            && Math.abs(velocityX) > minVelocity) {
          if (mVideoPlaybackViewPos == VIDEO_VIEW_POS_LEFT) {
            mVideoPlaybackViewPos = VIDEO_VIEW_POS_RIGHT;
            slideSurfaceView(mVideoPlaybackView, 0, ScreenUtil.getScreenWidth(InteractiveClassActivityForTV.this) - mVideoPlaybackView.getWidth());
          } else {
            hideSurfaceView(mVideoPlaybackView, 0, mVideoPlaybackView.getWidth(), false);
          }

        }
      }
      return false;
    }
  };

  /**
   * Pending chat image Uri and playback positions carried across recreation. mPrePos is the
   * position read from the saved bundle, consumed once in createModule and then reset. mCurPos
   * follows TimerMessageEvent and is the value that gets saved. A position of -1 means none.
   */
  private Uri mTempUri = null;
  private long mPrePos = -1;
  private long mCurPos = -1;

  @Override
  protected int getContentViewLayoutID() {
    return R.layout.activity_interactive_class;
  }

  @Override
  protected void beforeInit() {
    super.beforeInit();

    Vitamio.isInitialized(getApplicationContext());
  }

  @Override
  protected void init(Bundle savedInstanceState) {
    // Reads the pending Uri and position here as well as in onRestoreInstanceState. Both only
    // store them; createModule applies them once the chat exists.
    if(savedInstanceState != null) {
      mTempUri = savedInstanceState.getParcelable("tempuri");
      mPrePos = savedInstanceState.getLong("pos");
    }
    // The course uuid comes from the launching command argument; without it the screen closes.
    CommandArgument argument = (CommandArgument) getIntent().getSerializableExtra("command_argument");
    if (argument != null) {
      mMasterUUID = argument.getArg("uuid", "");
    }
    if (TextUtils.isEmpty(mMasterUUID)) {
      // finish does not return early, so the gesture detectors below are still created.
      finish();
    }
    // Long-press detection is left on, though both listeners leave onLongPress empty.
    mLiveGestureDetector = new GestureDetector(this, mVideoLiveGestureListener);
    mLiveGestureDetector.setIsLongpressEnabled(true);
    mPlaybackGestureDetector = new GestureDetector(this, mVideoPlaybackGestureListener);
    mPlaybackGestureDetector.setIsLongpressEnabled(true);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Closes the soft keyboard of the focused view before the layout is rebuilt for the new
    // orientation.
    View view = getCurrentFocus();
    if (view != null) {
      SoftInputMethodUtil.HideSoftInput(view.getWindowToken());
    }
    // The layout is rewritten only once modules exist. mIsLand is updated either way, so
    // startListener and the icons agree with the real orientation.
    if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
      if(mModuleList != null) {
        setLandscapeLayout();
      }
      mIsLand = true;
    } else{
      if(mModuleList != null) {
        setPortrait();
      }
      mIsLand = false;
    }
  }

  /**
   * Switches to the landscape arrangement: listed text and list modules are hidden, the slides
   * fill the screen, the videos move to the bottom and the window goes fullscreen. setPortrait
   * undoes each of these steps.
   */
  private void setLandscapeLayout() {
    for(Module module : mModuleList) {
      // These module types are hidden in landscape and shown again by setPortrait; the two type
      // lists must match. Each listed type is a View, so the cast holds.
      if(module instanceof ChatListView
          || module instanceof ChatView
          || module instanceof DetailView
          || module instanceof LegacyChatView
          || module instanceof AdvView
          || module instanceof AudioPlayBackView
          || module instanceof TitleBarView) {
        View view = (View) module;
        view.setVisibility(View.GONE);
      }
    }
    if(mLegacySlideView != null) {
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLegacySlideView.getLayoutParams();
      params.height = ScreenUtil.getScreenHeight(this);
      params.width = ScreenUtil.getScreenWidth(this);
      // A slide that was stacked below another view loses its BELOW rule and pins to the top so it
      // can cover the screen. Passing 0 to addRule removes a rule.
      if(mLegacySlideBelowID != 0){
        params.addRule(RelativeLayout.BELOW, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      }
      mLegacySlideView.setLayoutParams(params);
      // When either video has a fixed style, the slide is raised above it and its listener
      // swallows every touch, so nothing underneath responds. The back icon is raised again
      // afterwards so it stays tappable above the slide.
      if((mVideoLiveView != null && !mVideoLiveView.canChange()) ||
          (mVideoPlaybackView != null && !mVideoPlaybackView.canChange())){
        mLegacySlideView.bringToFront();
        mLegacySlideView.setOnTouchListener(new View.OnTouchListener() {
          @Override
          public boolean onTouch(View view, MotionEvent motionEvent) {
            return true;
          }
        });
        if(mBackIcon != null){
          mBackIcon.bringToFront();
        }
      }
    }
    if(mSlideView != null) {
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSlideView.getLayoutParams();
      params.height = ScreenUtil.getScreenHeight(this);
      params.width = ScreenUtil.getScreenWidth(this);
      if(mSlideBelowID != 0){
        params.addRule(RelativeLayout.BELOW, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      }
      mSlideView.setLayoutParams(params);
      if((mVideoLiveView != null && !mVideoLiveView.canChange()) ||
          (mVideoPlaybackView != null && !mVideoPlaybackView.canChange())){
        mSlideView.bringToFront();
        mSlideView.setOnTouchListener(new View.OnTouchListener() {
          @Override
          public boolean onTouch(View view, MotionEvent motionEvent) {
            return true;
          }
        });
        if(mBackIcon != null){
          mBackIcon.bringToFront();
        }
      }
    }
    if(mVideoLiveView != null) {
      int width = ScreenUtil.getScreenWidth(this);
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVideoLiveView.getLayoutParams();
      // In landscape the video pins to the parent bottom. The top, BELOW and bottom-alignment
      // rules from portrait are removed so they cannot conflict with it.
      params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
      params.addRule(RelativeLayout.BELOW, 0);
      params.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
      // A small video keeps 30% of the landscape width, e.g. 576 of 1920, with its height taken
      // from the aspect ratio or the height scale. A fullscreen video takes the whole screen.
      if(mVideoLiveView.mStyle.equals("small")){
        params.width = (int)(width * 0.3);
        if (mVideoLiveView.mVideoHeightScale == 0){
          params.height = (int) (params.width / mVideoLiveView.getVideoAspectRatio());
        } else {
          params.height = (int) (params.width * mVideoLiveView.mVideoHeightScale);
        }
      } else if (mVideoLiveView.mStyle.equals("fullscreen")){
        params.width = width;
        params.height = ScreenUtil.getScreenHeight(this);
      }
      // A right margin of 0 means docked right and visible, which needs no change. Any other
      // margin is recomputed against the new width; for example, docked left with no edge icon
      // showing gives 1920 - 576 = 1344.
      if(params.rightMargin != 0) {
        if(mVideoLiveViewPos == VIDEO_VIEW_POS_LEFT) {
          if(mLeftLiveIcon.getVisibility() == View.VISIBLE) {
            params.rightMargin = 0 - params.width;
          } else {
            params.rightMargin = width - params.width;
          }
        } else {
          if(mRightLiveIcon.getVisibility() == View.VISIBLE) {
            params.rightMargin = width;
          } else {
            params.rightMargin = 0;
          }
        }
      }
      mVideoLiveView.setLayoutParams(params);

      // The edge icons move to the parent bottom along with the video and take its height, with a
      // width of one fifth of that, e.g. 324 tall gives 64 wide.
      RelativeLayout.LayoutParams leftIconParams = (RelativeLayout.LayoutParams) mLeftLiveIcon.getLayoutParams();
      leftIconParams.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
      leftIconParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      leftIconParams.height = params.height;
      leftIconParams.width = (int)(leftIconParams.height * 0.2);
      mLeftLiveIcon.setLayoutParams(leftIconParams);

      RelativeLayout.LayoutParams rightIconParams = (RelativeLayout.LayoutParams) mRightLiveIcon.getLayoutParams();
      rightIconParams.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
      rightIconParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      rightIconParams.height = params.height;
      rightIconParams.width = (int)(rightIconParams.height * 0.2);
      mRightLiveIcon.setLayoutParams(rightIconParams);
    }

    // Same steps for the playback video and its icons.
    if(mVideoPlaybackView != null) {
      int width = ScreenUtil.getScreenWidth(this);
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVideoPlaybackView.getLayoutParams();
      params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
      params.addRule(RelativeLayout.BELOW, 0);
      params.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
      if(mVideoPlaybackView.mStyle.equals("small")){
        params.width = (int)(width * 0.3);
        if(mVideoPlaybackView.mVideoHeightScale == 0) {
          params.height = (int) (params.width / mVideoPlaybackView.getVideoAspectRatio());
        } else {
          params.height = (int) (params.width * mVideoPlaybackView.mVideoHeightScale);
        }
      } else if(mVideoPlaybackView.mStyle.equals("fullscreen")){
        params.width = width;
        params.height = ScreenUtil.getScreenHeight(this);
      }
      if(params.rightMargin != 0) {
        if(mVideoPlaybackViewPos == VIDEO_VIEW_POS_LEFT) {
          if(mLeftPlaybackIcon.getVisibility() == View.VISIBLE) {
            params.rightMargin = 0 - params.width;
          } else {
            params.rightMargin = width - params.width;
          }
        } else {
          if(mRightPlaybackIcon.getVisibility() == View.VISIBLE) {
            params.rightMargin = width;
          } else {
            params.rightMargin = 0;
          }
        }
      }
      mVideoPlaybackView.setLayoutParams(params);

      RelativeLayout.LayoutParams leftIconParams = (RelativeLayout.LayoutParams) mLeftPlaybackIcon.getLayoutParams();
      leftIconParams.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
      leftIconParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      leftIconParams.height = params.height;
      leftIconParams.width = (int)(leftIconParams.height * 0.2);
      mLeftPlaybackIcon.setLayoutParams(leftIconParams);

      RelativeLayout.LayoutParams rightIconParams = (RelativeLayout.LayoutParams) mRightPlaybackIcon.getLayoutParams();
      rightIconParams.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
      rightIconParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      rightIconParams.height = params.height;
      rightIconParams.width = (int)(rightIconParams.height * 0.2);
      mRightPlaybackIcon.setLayoutParams(rightIconParams);
    }
    if(mInteractiveModule != null) {
      mInteractiveModule.onScreenLandspace();
    }
    if(mRedpackModule != null) {
      mRedpackModule.onScreenLandspace();
    }
    // Removing the root touch listener stops the top-fifth touch from posting ShowTitleBarEvent in
    // landscape; setPortrait re-attaches it.
    mRootView.setOnTouchListener(null);
    // In landscape the back icon replaces the rotate icon. Both exist only when mRotateButtonY is
    // not -1.
    if(mBackIcon != null){
      mBackIcon.setVisibility(View.VISIBLE);
    }
    if(mRotateIcon != null) {
      mRotateIcon.setVisibility(View.GONE);
    }
    fullScreen();
  }

  /**
   * Reverses setLandscapeLayout, using the heights and anchor ids recorded while the modules were
   * built.
   */
  private void setPortrait(){
    for(Module module : mModuleList) {
      if(module instanceof ChatListView
          || module instanceof ChatView
          || module instanceof DetailView
          || module instanceof LegacyChatView
          || module instanceof AdvView
          || module instanceof AudioPlayBackView
          || module instanceof TitleBarView) {
        View view = (View) module;
        view.setVisibility(View.VISIBLE);
      }
    }
    // Slides return to their genModuleHeight heights, regain the BELOW rule they were created
    // with, and stop swallowing touches.
    if(mLegacySlideView != null) {
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLegacySlideView.getLayoutParams();
      params.height = mLegacySlideViewHeight;
      params.width = ScreenUtil.getScreenWidth(this);
      if(mLegacySlideBelowID != 0){
        params.addRule(RelativeLayout.BELOW, mLegacySlideBelowID);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
      }
      mLegacySlideView.setLayoutParams(params);
      mLegacySlideView.setOnTouchListener(null);
    }
    if(mSlideView != null) {
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSlideView.getLayoutParams();
      params.height = mSlideViewHeight;
      params.width = ScreenUtil.getScreenWidth(this);
      if(mSlideBelowID != 0){
        params.addRule(RelativeLayout.BELOW, mSlideBelowID);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
      }
      mSlideView.setLayoutParams(params);
      mSlideView.setOnTouchListener(null);
    }
    if(mVideoLiveView != null) {
      int width = ScreenUtil.getScreenWidth(this);
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVideoLiveView.getLayoutParams();
      // The portrait anchor is chosen in the same order createModule set it: BELOW, else
      // bottom-aligned with the earlier view, else the parent top, which landscape had removed.
      if(mVideoLiveBelowID != 0){
        params.addRule(RelativeLayout.BELOW, mVideoLiveBelowID);
      } else if(mVideoLiveBottomID != 0) {
        params.addRule(RelativeLayout.ALIGN_BOTTOM, mVideoLiveBottomID);
      } else {
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      }
      params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
      if(mVideoLiveView.mStyle.equals("small")){
        params.width = (int)(width * 0.3);
        if (mVideoLiveView.mVideoHeightScale == 0){
          params.height = (int) (params.width / mVideoLiveView.getVideoAspectRatio());
        } else {
          params.height = (int) (params.width * mVideoLiveView.mVideoHeightScale);
        }
      } else if(mVideoLiveView.mStyle.equals("fullscreen")){
        // Unlike landscape, a fullscreen video in portrait takes the screen width and derives its
        // height from the aspect ratio or scale, instead of filling the whole screen.
        params.width = width;
        if (mVideoLiveView.mVideoHeightScale == 0){
          params.height = (int) (params.width / mVideoLiveView.getVideoAspectRatio());
        } else {
          params.height = (int) (params.width * mVideoLiveView.mVideoHeightScale);
        }
      }
      if(params.rightMargin != 0) {
        if(mVideoLiveViewPos == VIDEO_VIEW_POS_LEFT) {
          if(mLeftLiveIcon.getVisibility() == View.VISIBLE) {
            params.rightMargin = 0 - params.width;
          } else {
            params.rightMargin = width - params.width;
          }
        } else {
          if(mRightLiveIcon.getVisibility() == View.VISIBLE) {
            params.rightMargin = width;
          } else {
            params.rightMargin = 0;
          }
        }
      }
      mVideoLiveView.setLayoutParams(params);

      // The icons go back to tracking the video's bottom edge through its fixed id, instead of the
      // parent bottom.
      RelativeLayout.LayoutParams leftIconParams = (RelativeLayout.LayoutParams) mLeftLiveIcon.getLayoutParams();
      leftIconParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
      leftIconParams.addRule(RelativeLayout.ALIGN_BOTTOM, mVideoLiveViewId);
      leftIconParams.height = params.height;
      leftIconParams.width = (int)(leftIconParams.height * 0.2);
      mLeftLiveIcon.setLayoutParams(leftIconParams);

      RelativeLayout.LayoutParams rightIconParams = (RelativeLayout.LayoutParams) mRightLiveIcon.getLayoutParams();
      rightIconParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
      rightIconParams.addRule(RelativeLayout.ALIGN_BOTTOM, mVideoLiveViewId);
      rightIconParams.height = params.height;
      rightIconParams.width = (int)(rightIconParams.height * 0.2);
      mRightLiveIcon.setLayoutParams(rightIconParams);
    }

    // Same restoration for the playback video and its icons.
    if(mVideoPlaybackView != null) {
      int width = ScreenUtil.getScreenWidth(this);
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVideoPlaybackView.getLayoutParams();
      if(mVideoPlaybackBelowID != 0){
        params.addRule(RelativeLayout.BELOW, mVideoPlaybackBelowID);
      } else if(mVideoPlaybackBottomID != 0) {
        params.addRule(RelativeLayout.ALIGN_BOTTOM, mVideoPlaybackBottomID);
      } else {
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      }
      params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
      if(mVideoPlaybackView.mStyle.equals("small")){
        params.width = (int) (width * 0.3);
        if (mVideoPlaybackView.mVideoHeightScale == 0){
          params.height = (int) (params.width / mVideoPlaybackView.getVideoAspectRatio());
        } else {
          params.height = (int) (params.width * mVideoPlaybackView.mVideoHeightScale);
        }
      } else if(mVideoPlaybackView.mStyle.equals("fullscreen")){
        params.width = width;
        if (mVideoPlaybackView.mVideoHeightScale == 0){
          params.height = (int) (params.width / mVideoPlaybackView.getVideoAspectRatio());
        } else {
          params.height = (int) (params.width * mVideoPlaybackView.mVideoHeightScale);
        }
      }
      if(params.rightMargin != 0) {
        if(mVideoPlaybackViewPos == VIDEO_VIEW_POS_LEFT) {
          if(mLeftPlaybackIcon.getVisibility() == View.VISIBLE) {
            params.rightMargin = 0 - params.width;
          } else {
            params.rightMargin = width - params.width;
          }
        } else {
          if(mRightPlaybackIcon.getVisibility() == View.VISIBLE) {
            params.rightMargin = width;
          } else {
            params.rightMargin = 0;
          }
        }
      }
      mVideoPlaybackView.setLayoutParams(params);
      RelativeLayout.LayoutParams leftIconParams = (RelativeLayout.LayoutParams) mLeftPlaybackIcon.getLayoutParams();
      leftIconParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
      leftIconParams.addRule(RelativeLayout.ALIGN_BOTTOM, mVideoPlaybackViewId);
      leftIconParams.height = params.height;
      leftIconParams.width = (int)(leftIconParams.height * 0.2);
      mLeftPlaybackIcon.setLayoutParams(leftIconParams);

      RelativeLayout.LayoutParams rightIconParams = (RelativeLayout.LayoutParams) mRightPlaybackIcon.getLayoutParams();
      rightIconParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
      rightIconParams.addRule(RelativeLayout.ALIGN_BOTTOM, mVideoPlaybackViewId);
      rightIconParams.height = params.height;
      rightIconParams.width = (int)(rightIconParams.height * 0.2);
      mRightPlaybackIcon.setLayoutParams(rightIconParams);
    }
    if(mInteractiveModule != null) {
      mInteractiveModule.onScreenPortrait();
    }
    if(mRedpackModule != null) {
      mRedpackModule.onScreenPortrait();
    }
    // Restores the root touch listener so a touch in the top fifth can bring up the title snackbar
    // again.
    mRootView.setOnTouchListener(this);
    if(mBackIcon != null){
      mBackIcon.setVisibility(View.GONE);
    }
    if(mRotateIcon != null) {
      mRotateIcon.setVisibility(View.VISIBLE);
    }
    quitFullScreen();
  }


  /**
   * First network step: resolves the launch uuid into master, slave and course ids, then chains to
   * getMetadata. A nonzero result code or missing data shows a message and closes the screen. A
   * transport error only shows a message and leaves the screen open with no modules.
   */
  private void getP2PInfo() {
    AppService.getInstance().getP2pMasterAsync(mMasterUUID, new AsyncCallbackWrapper<ApiDataResult<P2PCourseInfo>>() {
      @Override
      public void onComplete(ApiDataResult<P2PCourseInfo> result) {
        if (result.resultCode != 0) {
          Toast.makeText(InteractiveClassActivityForTV.this, result.resultMsg, Toast.LENGTH_SHORT).show();
          finish();

          return;
        }

        if (result.data == null) {
          Toast.makeText(InteractiveClassActivityForTV.this, "\u83b7\u53d6\u5b66\u5802\u4fe1\u606f\u5931\u8d25", Toast.LENGTH_SHORT).show();
          finish();

          return;
        }
        // These ids key the metadata request and the exitCourseAsync call in onDestroy.
        mMasterUUID = result.data.master_uuid;
        mSlaveUUID = result.data.slave_uuid;
        mUUID = result.data.id;
        getMetadata();
      }

      @Override
      public void onError(IAsyncCallback.ErrorInfo errorInfo) {
        Toast.makeText(InteractiveClassActivityForTV.this, "\u83b7\u53d6\u5b66\u5802\u4fe1\u606f\u5931\u8d25", Toast.LENGTH_SHORT).show();
      }
    });
  }

  /**
   * Second network step: loads the module metadata for the course. A nonzero code or an empty list
   * closes the screen; otherwise the lists are created fresh and createModule builds everything.
   */
  private void getMetadata() {
    AppService.getInstance().getInteractiveMetadataAsync(mUUID, mSlaveUUID, new AsyncCallbackWrapper<ApiDataResult<List<Metadata>>>() {
      @Override
      public void onComplete(ApiDataResult<List<Metadata>> result) {
        super.onComplete(result);

        if (result.resultCode != 0) {
          Toast.makeText(InteractiveClassActivityForTV.this, result.resultMsg, Toast.LENGTH_SHORT).show();
          finish();

          return;
        }

        if (result.data == null || result.data.size() == 0) {
          Toast.makeText(InteractiveClassActivityForTV.this, "\u83b7\u53d6\u5b66\u5802\u4fe1\u606f\u5931\u8d25", Toast.LENGTH_SHORT).show();
          finish();

          return;
        }

        mMetadatas = result.data;
        // The lists must exist before createModule, because genModuleHeight fills mModuleHeights
        // and every branch adds to mModuleList.
        mModuleList = new ArrayList<>();
        mModuleHeights = new ArrayList<>();

        createModule();
      }

      @Override
      public void onError(IAsyncCallback.ErrorInfo errorInfo) {
        Toast.makeText(InteractiveClassActivityForTV.this, "\u83b7\u53d6\u5b66\u5802\u4fe1\u606f\u5931\u8d25", Toast.LENGTH_SHORT).show();
      }
    });
  }

  /**
   * The content area is measured on every focus gain. The fetch chain starts only on the first
   * gain and after the measurement, so genModuleHeight later reads a measured height rather than
   * 0.
   */
  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);

    if (hasFocus) {
      mParentHeight = getAreaHeight(InteractiveClassActivityForTV.this);
      if (!mInited) {
        getP2PInfo();

        mInited = true;
      }
    }
  }

  /**
   * Returns the height of the content view's drawing rectangle, the space the stacked modules
   * share. For example, a 1920 pixel screen with a 75 pixel status bar gives about 1845.
   */
  private int getAreaHeight(Activity activity) {
    Rect rect = new Rect();
    Window window = activity.getWindow();
    View view = window.findViewById(Window.ID_ANDROID_CONTENT);
    view.getDrawingRect(rect);
    return rect.height();
  }

  /**
   * Turns each metadata entry into a module, in order. Visual modules take the next entry of
   * mModuleHeights through height_index and stack under mCurrentViewId; other modules are only
   * initialised and listed. Afterwards it adds the rotate and back icons, wires up keyboard and
   * scroll handling, posts the start event and applies any restored image or position.
   */
  private void createModule() {
    genModuleHeight();


    RelativeLayout.LayoutParams layoutParam;
    // create module
    int height_index = 0;
    for(Metadata metadata:mMetadatas) {
      // Type 1 is the configuration entry. It sets the title, share fields, rotate position, title
      // mode and exit URL, and closes the screen if its version is too new.
      if (1L == metadata.type) {
        // config
        if(metadata.version > CREATOR_VERSION) {
          Toast.makeText(InteractiveClassActivityForTV.this, getString(R.string.interactive_class_low_version), Toast.LENGTH_LONG).show();

          finish();
          return;
        }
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
        // A rotate position of -1 locks portrait and turns off the orientation listener that
        // onResume may already have started.
        if(mRotateButtonY == -1) {
          if(mOrientationListener != null) {
            mOrientationListener.disable();
          }
          setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

      } else if (2L == metadata.type) {
        layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mModuleHeights.get(height_index));
        height_index++;
        layoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);     // 父布局左侧

        // Stacking rule shared by the view branches: the first view aligns to the parent top and
        // each later one goes BELOW the previous id. mCurrentViewId then advances to the new view.
        if(mCurrentViewId == 0){
          layoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }else{
          layoutParam.addRule(RelativeLayout.BELOW, mCurrentViewId);
        }
        MonitorView monitorView = new MonitorView(InteractiveClassActivityForTV.this);
        monitorView.setLayoutParams(layoutParam);
        monitorView.setBackgroundColor(getResources().getColor(R.color.black));
        monitorView.setTextColor(getResources().getColor(R.color.green1));
        monitorView.setTextSize(14);
        monitorView.setGravity(Gravity.CENTER);
        monitorView.setMovementMethod(ScrollingMovementMethod.getInstance());
        monitorView.initModule(this, metadata);
        mCurrentViewId = genViewId();
        monitorView.setId(mCurrentViewId);
        mRootView.addView(monitorView);
        mModuleList.add(monitorView);
      } else if (4L == metadata.type) {
        PlatformModule platformModule = new PlatformModule();
        platformModule.initModule(this, metadata);
        mModuleList.add(platformModule);
      } else if (8L == metadata.type) {
        ReplayModule replayModule = new ReplayModule();
        replayModule.initModule(this, metadata);
        mModuleList.add(replayModule);
      } else if (16L == metadata.type) {
        SysMsgModule sysMsgModule = new SysMsgModule();
        sysMsgModule.initModule(this, metadata);
        mModuleList.add(sysMsgModule);
      } else if (32L == metadata.type) {
        // Besides stacking, the anchor id is kept in mSlideBelowID so rotation can swap the BELOW
        // rule out and back in.
        layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mModuleHeights.get(height_index));
        height_index++;
        layoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);     // 父布局左侧
        if(mCurrentViewId == 0){
          layoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }else{
          layoutParam.addRule(RelativeLayout.BELOW, mCurrentViewId);
          mSlideBelowID = mCurrentViewId;
        }
        SlideView slideView = new SlideView(InteractiveClassActivityForTV.this);
        slideView.setLayoutParams(layoutParam);
        slideView.setScaleType(ImageView.ScaleType.FIT_XY);
        slideView.initModule(this, metadata);
        mCurrentViewId = genViewId();
        slideView.setId(mCurrentViewId);
        mRootView.addView(slideView);
        mModuleList.add(slideView);
        mSlideView = slideView;
      } else if (64L == metadata.type) {
        // The legacy slide gets the screen width as a fixed number and is centered. setViewHeight
        // receives the height just used, read back at height_index - 1 because the index has
        // already moved on.
        layoutParam = new RelativeLayout.LayoutParams(ScreenUtil.getScreenWidth(this), mModuleHeights.get(height_index));
        height_index++;
        layoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        if(mCurrentViewId == 0){
          layoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }else{
          layoutParam.addRule(RelativeLayout.BELOW, mCurrentViewId);
          mLegacySlideBelowID = mCurrentViewId;
        }
        LegacySlideView legacySlideView = new LegacySlideView(InteractiveClassActivityForTV.this);
        legacySlideView.setLayoutParams(layoutParam);
        legacySlideView.initModule(this, metadata);
        legacySlideView.setViewHeight(mModuleHeights.get(height_index - 1));
        mCurrentViewId = genViewId();
        legacySlideView.setId(mCurrentViewId);
        mRootView.addView(legacySlideView);
        mModuleList.add(legacySlideView);
        mLegacySlideView = legacySlideView;
      } else if (128L == metadata.type) {
        layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mModuleHeights.get(height_index));
        height_index++;
        layoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);     // 父布局左侧
        if(mCurrentViewId == 0){
          layoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }else{
          layoutParam.addRule(RelativeLayout.BELOW, mCurrentViewId);
        }
        ChatListView listview = new ChatListView(InteractiveClassActivityForTV.this);
        listview.setLayoutParams(layoutParam);
        listview.setCacheColorHint(0);
        listview.setSelector(R.color.transparent);
        listview.setDivider(null);
        listview.setScrollContainer(true);
        listview.setPadding(0, UnitUtil.dip2px(10), 0, UnitUtil.dip2px(10));
        listview.setStackFromBottom(true);
        listview.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        listview.setBackgroundColor(getResources().getColor(R.color.main_bg_color));
        listview.initModule(this, metadata);
        mCurrentViewId = genViewId();
        listview.setId(mCurrentViewId);
        mRootView.addView(listview);
        mModuleList.add(listview);

        // While a finger is down on the list, the scroll view is told not to intercept, so the
        // list scrolls itself; lifting the finger hands scrolling back. A touch also closes
        // attachments and video controllers, and returning false lets the list handle the event.
        listview.setTouchListener(new View.OnTouchListener() {
          @Override
          public boolean onTouch(View v, MotionEvent event) {
            EventBus.getDefault().post(new HideAttachEvent());
            if(event.getAction() == MotionEvent.ACTION_UP){
              mScrollView.requestDisallowInterceptTouchEvent(false);
            } else {
              mScrollView.requestDisallowInterceptTouchEvent(true);
            }
            if(mVideoPlaybackView != null){
              mVideoPlaybackView.hideContorller();
            }
            if(mVideoLiveView != null){
              mVideoLiveView.hideContorller();
            }
            return false;
          }
        });

      } else if (256L == metadata.type) {
        // The chat consumes a height slot to keep height_index aligned with genModuleHeight, but
        // sizes itself with WRAP_CONTENT.
        height_index++;
        layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);     // 父布局左侧
        if(mCurrentViewId == 0){
          layoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }else{
          layoutParam.addRule(RelativeLayout.BELOW, mCurrentViewId);
        }
        ChatView chatView = new ChatView(InteractiveClassActivityForTV.this);
        chatView.setLayoutParams(layoutParam);
        chatView.initModule(this, metadata);
        // The chat's voice recording callbacks come back to this activity.
        chatView.setSendVoiceListenter(this);
        mCurrentViewId = genViewId();
        chatView.setId(mCurrentViewId);
        mRootView.addView(chatView);
        mModuleList.add(chatView);

        mChatView = chatView;
        // Pan mode keeps the window size when the keyboard opens; onSIMShow repositions the chat
        // view itself.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        mChatView.setScrollView(mScrollView);
      }else if(512L == metadata.type){
        layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mModuleHeights.get(height_index));
        height_index++;
        layoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);     // 父布局左侧
        if(mCurrentViewId == 0){
          layoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }else{
          layoutParam.addRule(RelativeLayout.BELOW, mCurrentViewId);
        }
        DetailView detailView = new DetailView(InteractiveClassActivityForTV.this);
        detailView.setLayoutParams(layoutParam);
        detailView.initModule(this, metadata);
        mCurrentViewId = genViewId();
        detailView.setId(mCurrentViewId);
        mRootView.addView(detailView);
        mModuleList.add(detailView);

      }else if(1024L == metadata.type){
        layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mModuleHeights.get(height_index));
        height_index++;
        layoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);     // 父布局左侧
        if(mCurrentViewId == 0){
          layoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }else{
          layoutParam.addRule(RelativeLayout.BELOW, mCurrentViewId);
        }
        LegacyChatView legacyChatView = new LegacyChatView(InteractiveClassActivityForTV.this);
        legacyChatView.setLayoutParams(layoutParam);
        legacyChatView.initModule(this, metadata);
        mCurrentViewId = genViewId();
        legacyChatView.setId(mCurrentViewId);
        mRootView.addView(legacyChatView);
        mModuleList.add(legacyChatView);

        mLegacyChatView = legacyChatView;
        // Resize mode, unlike the pan mode used for ChatView. onSIMShow additionally caps this
        // view's height.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |  WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Same scroll handoff as the chat list, but without posting HideAttachEvent.
        legacyChatView.setTouchListener(new View.OnTouchListener() {
          @Override
          public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_UP){
              mScrollView.requestDisallowInterceptTouchEvent(false);
            } else {
              mScrollView.requestDisallowInterceptTouchEvent(true);
            }
            if(mVideoPlaybackView != null){
              mVideoPlaybackView.hideContorller();
            }
            if(mVideoLiveView != null){
              mVideoLiveView.hideContorller();
            }
            return false;
          }
        });
      }else if(2048L == metadata.type){
        layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mModuleHeights.get(height_index));
        height_index++;
        layoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);     // 父布局左侧
        if(mCurrentViewId == 0){
          layoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }else{
          layoutParam.addRule(RelativeLayout.BELOW, mCurrentViewId);
        }
        AdvView advView = new AdvView(InteractiveClassActivityForTV.this);
        advView.setLayoutParams(layoutParam);
        advView.setScaleType(ImageView.ScaleType.FIT_XY);
        advView.initModule(this, metadata);
        mCurrentViewId = genViewId();
        advView.setId(mCurrentViewId);
        mRootView.addView(advView);
        mModuleList.add(advView);
      } else if (4096L == metadata.type) {
        // Records that a live module exists, which gates the restored image send at the end of
        // createModule.
        mHasLiveModule = true;
        int w;
        // Width by style: 30% of the screen for small, the full width for fullscreen, and 0 for
        // any other style.
        if (metadata.style.equals("small")) {
          w = (int) (ScreenUtil.getScreenWidth(this) * 0.3);
        } else if (metadata.style.equals("fullscreen")) {
          w = ScreenUtil.getScreenWidth(this);
        } else {
          w = 0;
        }
        // A height slot of 0 is replaced by width times videoHeightScale, e.g. 324 × 0.5625 = 182.
        // The result is written back so the list stays consistent.
        if(mModuleHeights.get(height_index) == 0) {
          mModuleHeights.set(height_index, (int) (w * metadata.videoHeightScale));
        }
        layoutParam = new RelativeLayout.LayoutParams(w, mModuleHeights.get(height_index));
        layoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        height_index++;
        // When style changes are allowed, the video is bottom-aligned with the previous view,
        // overlapping its lower right corner; otherwise it is stacked BELOW it. The anchor is
        // recorded for setPortrait.
        if(mCurrentViewId == 0){
          layoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }else{
          if (metadata.canChangeStyle) {
            layoutParam.addRule(RelativeLayout.ALIGN_BOTTOM, mCurrentViewId);
            mVideoLiveBottomID = mCurrentViewId;
          } else {
            layoutParam.addRule(RelativeLayout.BELOW, mCurrentViewId);
            mVideoLiveBelowID = mCurrentViewId;
          }
        }
        VideoLiveView videoliveView = new VideoLiveView(InteractiveClassActivityForTV.this);
        videoliveView.setLayoutParams(layoutParam);
        videoliveView.initModule(this, metadata);
        videoliveView.setOnTouchListener(this);
        // The detectors return false from onDown, so the view claims the touch stream through
        // long-clickability instead; that way later move and up events still reach onTouch and
        // taps and flings are recognised.
        videoliveView.setLongClickable(true);
        videoliveView.setId(mVideoLiveViewId);
        // Later views stack below the video through its fixed id.
        mCurrentViewId = mVideoLiveViewId;
        mLiveVideoController = new VideoLiveController(InteractiveClassActivityForTV.this);
        videoliveView.setMediaController(mLiveVideoController);
        mLiveVideoController.setAnchorView(videoliveView);
        mRootView.addView(videoliveView);
        mModuleList.add(videoliveView);
        mVideoLiveView = videoliveView;
        mVideoLiveView.setBackgroundColor(getResources().getColor(R.color.transparent));


        // The edge icons start hidden. hideSurfaceView shows the icon on the side the video left
        // through, and onClick hides it again and brings the video back.
        RelativeLayout.LayoutParams leftIconParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        leftIconParam.addRule(RelativeLayout.ALIGN_BOTTOM, mVideoLiveViewId);
        leftIconParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mLeftLiveIcon = new IconTextView(this);
        mLeftLiveIcon.setLayoutParams(leftIconParam);
        mLeftLiveIcon.setBackgroundResource(R.drawable.video_hide_left);
        mLeftLiveIcon.setGravity(Gravity.CENTER);
        mLeftLiveIcon.setText(getString(R.string.icon_arrowBright));
        mLeftLiveIcon.setTextColor(getResources().getColor(R.color.white1));
        mLeftLiveIcon.setTextSize(22);
        mLeftLiveIcon.setVisibility(View.GONE);
        mLeftLiveIcon.setId(LEFT_LIVE_ICON_ID);

        RelativeLayout.LayoutParams rightIconParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rightIconParam.addRule(RelativeLayout.ALIGN_BOTTOM, mVideoLiveViewId);
        rightIconParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mRightLiveIcon = new IconTextView(this);
        mRightLiveIcon.setLayoutParams(rightIconParam);
        mRightLiveIcon.setBackgroundResource(R.drawable.video_hide_right);
        mRightLiveIcon.setGravity(Gravity.CENTER);
        mRightLiveIcon.setText(getString(R.string.icon_arrowBleft));
        mRightLiveIcon.setTextColor(getResources().getColor(R.color.white1));
        mRightLiveIcon.setTextSize(22);
        mRightLiveIcon.setVisibility(View.GONE);
        mRightLiveIcon.setId(RIGHT_LIVE_ICON_ID);

        // The icons are added after the video, so the RelativeLayout draws them above it.
        mRootView.addView(mLeftLiveIcon);
        mRootView.addView(mRightLiveIcon);

        mLeftLiveIcon.setOnClickListener(this);
        mRightLiveIcon.setOnClickListener(this);
      } else if (16384L == metadata.type) {
        mHasLiveModule = true;
        // Live audio takes a 1 pixel, full-width view with no id and no stacking rule. It leaves
        // mCurrentViewId unchanged, so the next view stacks under the previous one.
        layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
        height_index++;
        AudioLiveView audioLiveView = new AudioLiveView(InteractiveClassActivityForTV.this);
        audioLiveView.setLayoutParams(layoutParam);
        audioLiveView.initModule(this, metadata);
        mRootView.addView(audioLiveView);
        mModuleList.add(audioLiveView);
      }else if(32768L == metadata.type){
        layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mModuleHeights.get(height_index));
        height_index++;
        layoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);     // 父布局左侧
        if(mCurrentViewId == 0){
          layoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }else{
          layoutParam.addRule(RelativeLayout.BELOW, mCurrentViewId);
        }
        AudioPlayBackView audioPlayBackView = new AudioPlayBackView(InteractiveClassActivityForTV.this);
        audioPlayBackView.setLayoutParams(layoutParam);
        audioPlayBackView.initModule(this, metadata);
        mCurrentViewId = genViewId();
        audioPlayBackView.setId(mCurrentViewId);
        mRootView.addView(audioPlayBackView);
        mModuleList.add(audioPlayBackView);
      } else if (8192L == metadata.type) {
        int w;
        if (metadata.style.equals("small")) {
          w = (int) (ScreenUtil.getScreenWidth(this) * 0.3);
        }else if (metadata.style.equals("fullscreen")) {
          w = ScreenUtil.getScreenWidth(this);
        } else {
          w = 0;
        }
        if (mModuleHeights.get(height_index) == 0) {
          mModuleHeights.set(height_index, (int) (w * metadata.videoHeightScale));
        }
        layoutParam = new RelativeLayout.LayoutParams(w, mModuleHeights.get(height_index));
        layoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        height_index++;
        if (mCurrentViewId == 0) {
          layoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
          if (metadata.canChangeStyle) {
            layoutParam.addRule(RelativeLayout.ALIGN_BOTTOM, mCurrentViewId);
            mVideoPlaybackBottomID = mCurrentViewId;
          } else {
            layoutParam.addRule(RelativeLayout.BELOW, mCurrentViewId);
            mVideoPlaybackBelowID = mCurrentViewId;
          }
        }

        VideoPlayBackView videoPlayBackView = new VideoPlayBackView(InteractiveClassActivityForTV.this);
        videoPlayBackView.setLayoutParams(layoutParam);
        videoPlayBackView.initModule(this, metadata);
        videoPlayBackView.setOnTouchListener(this);
        videoPlayBackView.setLongClickable(true);
        videoPlayBackView.setId(mVideoPlaybackViewId);
        mCurrentViewId = mVideoPlaybackViewId;
        mPlaybackVideoController = new VideoPlayBackController(InteractiveClassActivityForTV.this);
        videoPlayBackView.setMediaController(mPlaybackVideoController);
        mPlaybackVideoController.setAnchorView(videoPlayBackView);
        mRootView.addView(videoPlayBackView);
        mModuleList.add(videoPlayBackView);
        mVideoPlaybackView = videoPlayBackView;
        mVideoPlaybackView.setBackgroundColor(getResources().getColor(R.color.transparent));

        RelativeLayout.LayoutParams leftIconParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        leftIconParam.addRule(RelativeLayout.ALIGN_BOTTOM, mVideoPlaybackViewId);
        leftIconParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mLeftPlaybackIcon = new IconTextView(this);
        mLeftPlaybackIcon.setLayoutParams(leftIconParam);
        mLeftPlaybackIcon.setBackgroundResource(R.drawable.video_hide_left);
        mLeftPlaybackIcon.setGravity(Gravity.CENTER);
        mLeftPlaybackIcon.setText(getString(R.string.icon_arrowBleft));
        mLeftPlaybackIcon.setTextColor(getResources().getColor(R.color.white1));
        mLeftPlaybackIcon.setTextSize(22);
        mLeftPlaybackIcon.setVisibility(View.GONE);
        mLeftPlaybackIcon.setId(LEFT_PLAYBACK_ICON_ID);

        RelativeLayout.LayoutParams rightIconParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rightIconParam.addRule(RelativeLayout.ALIGN_BOTTOM, mVideoPlaybackViewId);
        rightIconParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mRightPlaybackIcon = new IconTextView(this);
        mRightPlaybackIcon.setLayoutParams(rightIconParam);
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

      } else if (65536L == metadata.type) {
        // Modules without views that are kept in fields receive orientation or resume callbacks
        // elsewhere in this class.
        InteractiveModule interactiveModule = new InteractiveModule();
        interactiveModule.initModule(this, metadata);
        mModuleList.add(interactiveModule);
        mInteractiveModule = interactiveModule;
      } else if(131072L == metadata.type) {
        WebviewModule webviewModule = new WebviewModule();
        webviewModule.initModule(this, metadata);
        mModuleList.add(webviewModule);
        mWebviewModule = webviewModule;
      } else if(262144L == metadata.type) {
        layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mModuleHeights.get(height_index));
        height_index++;
        layoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);     // 父布局左侧
        if (mCurrentViewId == 0) {
          layoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
          layoutParam.addRule(RelativeLayout.BELOW, mCurrentViewId);
        }
        TitleBarView titleBarView = new TitleBarView(this);
        titleBarView.setLayoutParams(layoutParam);
        titleBarView.initModule(this, metadata);
        mCurrentViewId = genViewId();
        titleBarView.setId(mCurrentViewId);
        mRootView.addView(titleBarView);
        mModuleList.add(titleBarView);
      } else if(524288L == metadata.type) {
        P2PModule p2pModule = new P2PModule();
        p2pModule.initModule(this, metadata);
        mModuleList.add(p2pModule);
      } else if(1048576L == metadata.type) {
        RedpackModule redpackModule = new RedpackModule();
        redpackModule.initModule(this, metadata);
        mModuleList.add(redpackModule);
        mRedpackModule = redpackModule;

      }


    }
    // The rotate icon sits at the top right, with its top margin a fraction of screen width, e.g.
    // 0.5 × 1080 = 540. The back icon starts hidden and appears only in landscape.
    if(mRotateButtonY != -1) {
      RelativeLayout.LayoutParams rotateIconParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      rotateIconParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      rotateIconParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      rotateIconParam.rightMargin = UnitUtil.dip2px(14);
      rotateIconParam.topMargin = (int)(mRotateButtonY * ScreenUtil.getScreenWidth(this));
      mRotateIcon = new IconTextView(this);
      mRotateIcon.setLayoutParams(rotateIconParam);
      mRotateIcon.setGravity(Gravity.CENTER);
      mRotateIcon.setText(getString(R.string.icon_zoomin));
      mRotateIcon.setTextColor(getResources().getColor(R.color.srs_text));
      mRotateIcon.setTextSize(26);
      mRotateIcon.setId(ROTATE_ICON_ID);
      mRotateIcon.setOnClickListener(this);

      RelativeLayout.LayoutParams backIconParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      backIconParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      backIconParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      backIconParam.leftMargin = UnitUtil.dip2px(14);
      backIconParam.topMargin = UnitUtil.dip2px(12);
      mBackIcon = new IconTextView(this);
      mBackIcon.setLayoutParams(backIconParam);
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
    // In portrait, a root touch in the top fifth of the screen posts ShowTitleBarEvent; see
    // onTouch.
    mRootView.setOnTouchListener(this);
    // Runs after every layout pass, so the keyboard show and hide events are posted again on each
    // pass while the state holds, not once per change.
    mRootView.getViewTreeObserver()
        .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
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
    // Any touch in the scroll area closes attachments and video controllers; returning false keeps
    // normal scrolling.
    mScrollView.setOnTouchListener(new View.OnTouchListener() {
      @Override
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
    // Posted once the modules exist; the arguments are fixed values.
    EventBus.getDefault().post(new StartMessageEvent(-1, 1, 0, 0));
    // A saved playback position is broadcast so modules can return to it.
    if (mPrePos != -1) {
      EventBus.getDefault().post(new RestorePositionEvent(mPrePos));
    }

    // With a live module present, the pending image is sent at once at the saved position; without
    // one it waits for SendRestoreImgMsgEvent. The Uri is cleared whenever this branch runs, even
    // if there is no chat view.
    if (mHasLiveModule && mTempUri != null) {
      if (mChatView != null) {
        mChatView.setTempUri(mTempUri);
        mChatView.sendImageMsg(mPrePos);
      }
      mTempUri = null;
    }
    // The saved position is used only once; later saves come from mCurPos.
    mPrePos = -1;
  }

  /**
   * Sends a pending image that createModule left in place, using the position carried by the
   * event.
   */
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
   * Destroys every module and tells the server the course was left. mUUID and mSlaveUUID are still
   * null if the info request never finished.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (mModuleList != null) {
      for (Module module : mModuleList) {
        module.destroyModule();
      }
    }
    AppService.getInstance().exitCourseAsync(mUUID, mSlaveUUID, new AsyncCallbackWrapper<>());
  }

  /**
   * Parses a metadata height string. A string containing "*" means MATCH_PARENT (-1) and one
   * containing "@" means WRAP_CONTENT (-2). Anything else is a fraction of screen width, e.g.
   * "0.5625" on a 1080 wide screen gives 607; a non-numeric string without either mark throws
   * NumberFormatException.
   */
  private int getViewHeight(String height, int height_parent) {
    int result;
    if (height.contains("*")) {
      result = ViewGroup.LayoutParams.MATCH_PARENT;
    } else if (height.contains("@")) {
      result = ViewGroup.LayoutParams.WRAP_CONTENT;
    } else {
      result = (int) (Double.parseDouble(height) * ScreenUtil.getScreenWidth(this));
    }
    return result;
  }

  /**
   * Precomputes one height per visual module in metadata order, the same order in which
   * createModule consumes them. Fixed heights are summed into fixHeight. A "*" module is
   * remembered by its index and later receives whatever the parent height leaves over.
   */
  private void genModuleHeight() {
    int restHeight = 0;
    int fixHeight = 0;
    int index = -1;

    boolean addChatView = false;

    int i;
    for (i = 0; i < mMetadatas.size(); i++) {
      Metadata metadata = mMetadatas.get(i);
      // Here -1 and -2 are MATCH_PARENT and WRAP_CONTENT from getViewHeight. WRAP_CONTENT is
      // replaced by the module class's own getViewHeight so it can be summed.
      int tempHeight = getViewHeight(metadata.height, -1);
      if (2L == metadata.type) {
        if (tempHeight == -1) {
          // ignore
          index = mModuleHeights.size();
        } else if (tempHeight == -2) {
          tempHeight = MonitorView.getViewHeight();
          fixHeight += tempHeight;
        } else {
          fixHeight += tempHeight;
        }
        // For the auto module, -1 stays in the list until it is overwritten below.
        mModuleHeights.add(new Integer(tempHeight));
      } else if (32L == metadata.type) {
        if (tempHeight == -1) {
          // ignore
          index = mModuleHeights.size();
        } else if (tempHeight == -2) {
          tempHeight = SlideView.getViewHeight();
          fixHeight += tempHeight;
        } else {
          fixHeight += tempHeight;
        }
        mModuleHeights.add(new Integer(tempHeight));
        mSlideViewHeight = tempHeight;
      } else if (64L == metadata.type) {
        if (tempHeight == -1) {
          // ignore
          index = mModuleHeights.size();
        } else if (tempHeight == -2) {
          tempHeight = LegacySlideView.getViewHeight();
          fixHeight += tempHeight;
        } else {
          fixHeight += tempHeight;
        }
        mModuleHeights.add(new Integer(tempHeight));
        mLegacySlideViewHeight = tempHeight;
      } else if (128L == metadata.type) {
        if (tempHeight == -1) {
          // ignore
          index = mModuleHeights.size();
        } else if (tempHeight == -2) {
          tempHeight = ChatListView.getViewHeight();
          fixHeight += tempHeight;
        } else {
          fixHeight += tempHeight;
        }
        mModuleHeights.add(new Integer(tempHeight));
      } else if (256L == metadata.type) {
        // If an auto-height module comes before the chat view, the chat view's resting Y can only
        // be known once restHeight is computed, so addChatView records this for the fix-up at the
        // end.
        if (index != -1) {
          addChatView = true;
        }
        // The chat's Y is the total height of the fixed modules above it, taken before its own
        // height is added.
        mChatViewY = fixHeight;
        if (tempHeight == -1) {
          // ignore
          index = mModuleHeights.size();
        } else if (tempHeight == -2) {
          tempHeight = ChatView.getViewHeight();
          fixHeight += tempHeight;
        } else {
          fixHeight += tempHeight;
        }
        mModuleHeights.add(new Integer(tempHeight));
      } else if(512L == metadata.type){
        if (tempHeight == -1) {
          // ignore
          index = mModuleHeights.size();
        } else if (tempHeight == -2) {
          tempHeight = DetailView.getViewHeight();
          fixHeight += tempHeight;
        } else {
          fixHeight += tempHeight;
        }
        mModuleHeights.add(new Integer(tempHeight));
      } else if(1024L == metadata.type){
        if (tempHeight == -1) {
          // ignore
          index = mModuleHeights.size();
          // Marks the legacy chat as auto-height, so mLegacyChatListViewHeight takes restHeight at
          // the end instead of keeping -1.
          mIsLegacyChatListAutoHeight = true;
        } else if (tempHeight == -2) {
          tempHeight = LegacyChatView.getViewHeight();
          fixHeight += tempHeight;
        } else {
          fixHeight += tempHeight;
        }
        mModuleHeights.add(new Integer(tempHeight));
        mLegacyChatListViewHeight = tempHeight;
      } else if(2048L == metadata.type){
        if (tempHeight == -1) {
          // ignore
          index = mModuleHeights.size();
        } else if (tempHeight == -2) {
          tempHeight = AdvView.getViewHeight();
          fixHeight += tempHeight;
        } else {
          fixHeight += tempHeight;
        }
        mModuleHeights.add(new Integer(tempHeight));
      } else if (4096L == metadata.type) {
        int w;
        if (metadata.style.equals("small")) {
          w = (int)(ScreenUtil.getScreenWidth(this) * 0.3);
        }else if (metadata.style.equals("fullscreen")) {
          w = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
          w = 0;
        }
        // A result of 0 stays 0 here and adds nothing to fixHeight; createModule later resolves it
        // to width × videoHeightScale.
        tempHeight = getViewHeight(metadata.height, w);
        if(tempHeight == -1) {
          index = mModuleHeights.size();
        } else if(tempHeight == -2) {
          tempHeight = VideoLiveView.getViewHeight();
          fixHeight += tempHeight;
        } else {
          fixHeight += tempHeight;
        }
        mModuleHeights.add(new Integer(tempHeight));
      } else if (8192L == metadata.type) {
        int w;
        if (metadata.style.equals("small")) {
          w = (int)(ScreenUtil.getScreenWidth(this) * 0.3);
        }else if (metadata.style.equals("fullscreen")) {
          w = RelativeLayout.LayoutParams.MATCH_PARENT;
        } else {
          w = 0;
        }
        tempHeight = getViewHeight(metadata.height, w);
        if(tempHeight == -1) {
          index = mModuleHeights.size();
        } else if(tempHeight == -2) {
          tempHeight = VideoPlayBackView.getViewHeight();
          fixHeight += tempHeight;
        } else {
          fixHeight += tempHeight;
        }
        mModuleHeights.add(new Integer(tempHeight));
      } else if (16384L == metadata.type) {
        if(tempHeight == -1) {
          index = mModuleHeights.size();
        } else if(tempHeight == -2) {
          tempHeight = AudioLiveView.getViewHeight();
          fixHeight += tempHeight;
        } else {
          fixHeight += tempHeight;
        }
        mModuleHeights.add(new Integer(tempHeight));
      } else if(32768L == metadata.type) {
        if(tempHeight == -1) {
          index = mModuleHeights.size();
        } else if(tempHeight == -2) {
          tempHeight = AudioPlayBackView.getViewHeight();
          fixHeight += tempHeight;
        } else {
          fixHeight += tempHeight;
        }
        mModuleHeights.add(new Integer(tempHeight));
      } else if(262144L == metadata.type) {
        if(tempHeight == -1) {
          index = mModuleHeights.size();
        } else if(tempHeight == -2) {
          tempHeight = TitleBarView.getViewHeight();
          fixHeight += tempHeight;
        } else {
          fixHeight += tempHeight;
        }
        mModuleHeights.add(new Integer(tempHeight));
      }
    }

    // the auto-height module takes whatever the fixed-height modules leave
    if (index != -1) {
      // For example, a parent of 1845 with fixed modules of 607 + 300 = 907 gives the auto module
      // 938. With several "*" entries only the last one gets this value, and earlier ones keep -1,
      // which LayoutParams reads as MATCH_PARENT. If the fixed heights exceed the parent,
      // restHeight becomes negative.
      restHeight = mParentHeight - fixHeight;
      mModuleHeights.set(index, restHeight);
    }
    if(mIsLegacyChatListAutoHeight) {
      mLegacyChatListViewHeight = restHeight;
    }
    // Only an auto module placed before the chat pushes the chat's Y down by its height.
    if (addChatView) {
      mChatViewY += restHeight;
    }
  }

  /**
   * This activity receives events only while resumed, and the web module's onFinish runs on each
   * resume. Orientation tracking restarts unless rotation was disabled.
   */
  @Override
  protected void onResume() {
    super.onResume();
    if(mWebviewModule != null) {
      mWebviewModule.onFinish();
    }
    EventBus.getDefault().register(this);
    if(mRotateButtonY != -1) {
      startListener();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    EventBus.getDefault().unregister(this);
    if(mOrientationListener != null) {
      mOrientationListener.disable();
    }
  }

  /**
   * Stops the shared media player once the screen is no longer visible.
   */
  @Override
  protected void onStop() {
    super.onStop();
    MediaPlayerUtil mediaPlayerUtil = MediaPlayerUtil.getInstance();
    if (mediaPlayerUtil != null) {
      if (mediaPlayerUtil.isPlaying()) {
        mediaPlayerUtil.stop();
      }
    }
  }

  /**
   * Each voice popup method creates and shows the dialog on first use, then forwards the call to
   * it.
   */
  public void showWantToCancelPopup(){
    if(mSendVoiceDialog != null) {
      mSendVoiceDialog.showWantToCancelPopup();
    } else {
      mSendVoiceDialog = new SendVoiceDialog(InteractiveClassActivityForTV.this);
      mSendVoiceDialog.show();
      mSendVoiceDialog.showWantToCancelPopup();
    }
  }

  /**
   * @Description: 显示录音popup
   */
  public void showRecordingPopup() {
    if(mSendVoiceDialog != null) {
      mSendVoiceDialog.showRecordingPopup();
    } else {
      mSendVoiceDialog = new SendVoiceDialog(InteractiveClassActivityForTV.this);
      mSendVoiceDialog.show();
      mSendVoiceDialog.showRecordingPopup();
    }
  }

  /**
   * @Description: 隐藏popup
   */
  public void hidePopup() {
    // Both branches end with the field null, so the next popup call creates a new dialog.
    if(mSendVoiceDialog != null) {
      mSendVoiceDialog.dismiss();
      mSendVoiceDialog = null;
    } else {
      mSendVoiceDialog = new SendVoiceDialog(InteractiveClassActivityForTV.this);
      mSendVoiceDialog.dismiss();
      mSendVoiceDialog = null;
    }
  }

  /**
   * @Description: 更新音量值
   */
  public void updateVoiceLevel(int level) {
    if(mSendVoiceDialog != null) {
      mSendVoiceDialog.updateVoiceLevel(level);
    } else {
      mSendVoiceDialog = new SendVoiceDialog(InteractiveClassActivityForTV.this);
      mSendVoiceDialog.show();
      mSendVoiceDialog.updateVoiceLevel(level);
    }  }

  /**
   * @Description: 录音时间太短
   */
  public void showTooShortPopup() {
    if(mSendVoiceDialog != null) {
      mSendVoiceDialog.showTooShortPopup();
    } else {
      mSendVoiceDialog = new SendVoiceDialog(InteractiveClassActivityForTV.this);
      mSendVoiceDialog.show();
      mSendVoiceDialog.showTooShortPopup();
    }
  }

  private void addSendVoiceDialog() {
  }

  /**
   * For the root layout, a press in the top fifth of the screen posts ShowTitleBarEvent, e.g. raw
   * Y under 384 on a 1920 tall screen, and returning false lets children handle the touch. Touches
   * on the live video go to its detector, and any other view registered here goes to the playback
   * detector.
   */
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    if(v instanceof RelativeLayout) {
      if(event.getAction() == MotionEvent.ACTION_DOWN && event.getRawY() >= 0 && event.getRawY() < ScreenUtil.getScreenHeight(this) / 5) {
        EventBus.getDefault().post(new ShowTitleBarEvent());
      }
      return false;
    } else if(v instanceof VideoLiveView) {
      return mLiveGestureDetector.onTouchEvent(event);
    } else {
      return mPlaybackGestureDetector.onTouchEvent(event);
    }
  }

  /**
   * Turns sensor readings into orientation requests, with gaps between the bands. Readings of 0–30
   * and 330 or more count as portrait; 50–130 and 230–310 count as landscape. Other angles,
   * including the unknown reading of -1, change nothing. A reading of 230–310 requests LANDSCAPE
   * and 50–130 requests REVERSE_LANDSCAPE.
   */
  private final void startListener() {
    if(mOrientationListener == null) {
      mOrientationListener = new OrientationEventListener(this) {
        @Override
        public void onOrientationChanged(int rotation) {
          if(((rotation >= 0) && (rotation <= 30)) || (rotation >= 330)){
            // After an icon or the back key changes orientation, mClick is set and the sensor is
            // ignored while it still reports the old pose. Once the device reaches the requested
            // pose, the click flags clear and normal tracking resumes. For example, pressing
            // rotate in portrait sets mIsLand true and mClickLand false, so portrait readings
            // return early until a landscape reading clears mClick.
            if(mClick) {
              if(mIsLand && !mClickLand) {
                return;
              }
              mClickPort = true;
              mClick = false;
              mIsLand = false;
            } else if(mIsLand){
              setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
              mIsLand = false;
              mClick = false;
            }
          }else if(((rotation >= 230) && (rotation <= 310)) || ((rotation >= 50) && (rotation <= 130))){
            if(mClick) {
              if(!mIsLand && !mClickPort) {
                return;
              }
              mClickLand = true;
              mClick = false;
              mIsLand = true;
            } else if(!mIsLand){
              if(rotation >= 230 && rotation <= 310) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
              } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
              }
              mIsLand = true;
              mClick = false;
            }
          }
        }
      };
    }
    // The listener object is reused; each call only enables it again.
    mOrientationListener.enable();
  }

  /**
   * Shows the course title in a top snackbar. It adds a back button that runs onExit and finishes,
   * and a forward button that is visible only when sharing is enabled but still takes its space
   * when not.
   */
  private void showTitleView() {
    TSnackbar snackbar = TSnackbar.make(mRootView, mTitle, TSnackbar.LENGTH_SHORT);
    View snackbarView = snackbar.getView();
    snackbarView.setBackgroundColor(getResources().getColor(R.color.transparent_background));
    TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
    textView.setTextColor(getResources().getColor(R.color.white1));
    textView.setTextSize(19);
    textView.setGravity(Gravity.CENTER);
    textView.setSingleLine(true);
    textView.setEllipsize(TextUtils.TruncateAt.END);

    // The buttons are added only when the snackbar view is a LinearLayout. Index 0 puts the back
    // button before the text, and -1 appends the forward button after it.
    if (snackbarView instanceof LinearLayout) {
      LinearLayout snackbarLayout = (LinearLayout) snackbarView;
      Button backButton = new Button(this);
      LinearLayout.LayoutParams backParams = new LinearLayout.LayoutParams(UnitUtil.dip2px(25), UnitUtil.dip2px(25));
      backParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
      backParams.leftMargin = 28;
      backButton.setLayoutParams(backParams);
      backButton.setBackgroundResource(R.drawable.back_icon);
      backButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          onExit();
          finish();
        }
      });
      snackbarLayout.addView(backButton, 0);

      Button forwardButton = new Button(this);
      LinearLayout.LayoutParams forwardParams = new LinearLayout.LayoutParams(UnitUtil.dip2px(25), UnitUtil.dip2px(25));
      forwardParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
      forwardParams.rightMargin = 28;
      forwardButton.setLayoutParams(forwardParams);
      forwardButton.setBackgroundResource(R.drawable.forward_icon);
      if(mShare_enable) {
        forwardButton.setVisibility(View.VISIBLE);
      } else {
        forwardButton.setVisibility(View.INVISIBLE);
      }
      snackbarLayout.addView(forwardButton, -1);
    }
    snackbar.show();
  }

  /**
   * When the keyboard opens in portrait, this hides the video controllers and the rotate icon. It
   * then moves the chat view relative to the bottom of the visible frame and shrinks the legacy
   * chat to fit the visible area.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onSIMShow(SIMShowEvent event) {
    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
      if(mVideoPlaybackView != null){
        mVideoPlaybackView.hideContorller();
      }
      if(mVideoLiveView != null){
        mVideoLiveView.hideContorller();
      }
      if(mRotateIcon != null) {
        mRotateIcon.setVisibility(View.GONE);
      }

      Log.e("Walker", "Show sim");

      if (mChatView != null) {
        mChatView.setX(0);
        Rect r = new Rect();
        mRootView.getWindowVisibleDisplayFrame(r);
        int scrollViewHeight = mScrollView.getHeight();
        int posY;
        // If the chat rests below the scroll view's height, the excess is added. For example,
        // bottom 1000, chat height 200, chatY 1500 and scroll height 1200 give 1000 - 80 + 300 =
        // 1220; otherwise the result is 1000 - 200 - 100 = 700.
        if (mChatViewY > scrollViewHeight) {
          posY = r.bottom - (int)(mChatView.getViewHeight() * 0.4) + (int)(mChatViewY - scrollViewHeight);
        } else {
          posY = r.bottom - mChatView.getViewHeight() - (int)(mChatView.getViewHeight() * 0.5);
        }
        mChatView.setY(posY);
      }

      if(mLegacyChatView != null) {
        Rect rect = new Rect();
        mRootView.getWindowVisibleDisplayFrame(rect);
        // The cap is the visible bottom minus 40% of 55dp, e.g. 110 pixels at density 2 gives 1000
        // - 44 = 956. This only ever lowers the height.
        int legacyChatViewHeight = rect.bottom - (int)(UnitUtil.dip2px(55) * 0.4);
        if(mLegacyChatListViewHeight > legacyChatViewHeight) {
          RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLegacyChatView.getLayoutParams();
          params.height = legacyChatViewHeight;
          mLegacyChatView.setLayoutParams(params);
        }
      }
    }
  }

  /**
   * Reverses onSIMShow in portrait: the chat goes back to its computed Y and the legacy chat back
   * to its stored height.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onSIMHide(SIMHideEvent event) {
    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
      if(mRotateIcon != null) {
        mRotateIcon.setVisibility(View.VISIBLE);
      }

      Log.e("Walker", "Hide sim");
      if (mChatView != null) {
        mChatView.setX(0);
        mChatView.setY(mChatViewY);
      }
      if(mLegacyChatView != null) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLegacyChatView.getLayoutParams();
        params.height = mLegacyChatListViewHeight;
        mLegacyChatView.setLayoutParams(params);
      }
    }
  }

  /**
   * Scrolls the page to the bottom 500 ms after an attachment panel is shown. The Handler is
   * created on the main thread, where this subscriber runs.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onAttachShow(ShowAttachEvent event) {
    if(mScrollView != null) {
      Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
          mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
        }
      };
      handler.sendEmptyMessageDelayed(0, 500);
    }
  }

  /**
   * Shrinks a fullscreen live video back to a small window on its docked side. On a 1080 wide
   * screen it becomes 324 wide, with a right margin of 756 when docked left.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onChangeLiveVideoSize(ChangeLiveVideoSizeEvent event) {
    if(mVideoLiveView != null){
      if(mVideoLiveView.mStyle.equals("fullscreen")) {
        Log.e("vitamio", "change to small");
        RelativeLayout.LayoutParams videoParam = (RelativeLayout.LayoutParams) mVideoLiveView.getLayoutParams();
        videoParam.width = (int)(ScreenUtil.getScreenWidth(InteractiveClassActivityForTV.this) * 0.3);
        if (mVideoLiveView.mVideoHeightScale == 0){
          videoParam.height = (int) (videoParam.width / mVideoLiveView.getVideoAspectRatio());
        } else {
          videoParam.height = (int) (videoParam.width * mVideoLiveView.mVideoHeightScale);
        }

        if (mVideoLiveViewPos == VIDEO_VIEW_POS_LEFT) {
          videoParam.rightMargin = ScreenUtil.getScreenWidth(InteractiveClassActivityForTV.this) - videoParam.width;
        } else {
          videoParam.rightMargin = 0;
        }

        mVideoLiveView.setLayoutParams(videoParam);
        mVideoLiveView.mStyle = "small";
      }
    }
  }

  /**
   * Same shrink for the playback video.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onChangePlaybackVideoSize(ChangePlaybackVideoSizeEvent event) {
    if(mVideoPlaybackView != null) {
      if(mVideoPlaybackView.mStyle.equals("fullscreen")) {
        RelativeLayout.LayoutParams videoParam = (RelativeLayout.LayoutParams) mVideoPlaybackView.getLayoutParams();
        videoParam.width = (int)(ScreenUtil.getScreenWidth(InteractiveClassActivityForTV.this) * 0.3);
        if (mVideoPlaybackView.mVideoHeightScale == 0){
          videoParam.height = (int) (videoParam.width / mVideoPlaybackView.getVideoAspectRatio());
        } else {
          videoParam.height = (int) (videoParam.width * mVideoPlaybackView.mVideoHeightScale);
        }

        if (mVideoPlaybackViewPos == VIDEO_VIEW_POS_LEFT) {
          videoParam.rightMargin = ScreenUtil.getScreenWidth(InteractiveClassActivityForTV.this) - videoParam.width;
        } else {
          videoParam.rightMargin = 0;
        }

        mVideoPlaybackView.setLayoutParams(videoParam);
        mVideoPlaybackView.mStyle = "small";
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onShowTitleBar(ShowTitleBarEvent event) {
    if(!mFixedTitle) {
      showTitleView();
    }
  }

  /**
   * Treats the keyboard as open when the visible frame ends more than 100dp above the root view's
   * bottom, e.g. 300 pixels at density 3.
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
   * Moves a video sideways with a 500 ms linear animation by offsetting its frame. Each update
   * offsets by the change since the previous frame, so with from at 0, as every caller passes, the
   * integer steps add up to exactly to.
   */
  private void slideSurfaceView(final SurfaceView View, int from, final int to) {
    ValueAnimator valueAnimator = ValueAnimator.ofFloat(from, to);
    valueAnimator.setInterpolator(new LinearInterpolator());
    valueAnimator.setDuration(500);
    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      float preDx = 0;

      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        Float value = (Float) animation.getAnimatedValue();
        int dx = value.intValue() - (int) preDx;
        View.offsetLeftAndRight(dx);
        preDx = value;
      }
    });
    valueAnimator.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {

      }

      @Override
      public void onAnimationEnd(Animator animation) {
        // offsetLeftAndRight leaves the layout params alone, so the next layout pass would snap
        // the view back. The end handler therefore lays the view out at the edge and sets a margin
        // that keeps it there: a negative to gives rightMargin = screen width minus view width,
        // and a larger to gives 0.
        int margin_left = (to <= 0) ? 0 : ScreenUtil.getScreenWidth(InteractiveClassActivityForTV.this) - View.getWidth();
        int margin_top = View.getTop();
        int w = View.getWidth();
        int h = View.getHeight();
        View.clearAnimation();
        View.layout(margin_left, margin_top, margin_left + w, margin_top + h);
        if(to <= VIDEO_VIEW_POS_RIGHT) {
          RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) View.getLayoutParams();
          params.rightMargin = ScreenUtil.getScreenWidth(InteractiveClassActivityForTV.this) - View.getWidth();
          View.setLayoutParams(params);
        } else {
          RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) View.getLayoutParams();
          params.rightMargin = 0;
          View.setLayoutParams(params);
        }
      }

      @Override
      public void onAnimationCancel(Animator animation) {

      }

      @Override
      public void onAnimationRepeat(Animator animation) {

      }
    });
    valueAnimator.start();
  }

  /**
   * Same offset animation, but with overshoot, used to push a video fully past an edge. At the end
   * a margin keeps the video off screen, and the edge icon on that side is sized to the video and
   * slid in.
   */
  private void hideSurfaceView(final SurfaceView View, int from, final int to, final boolean isLive) {
    ValueAnimator valueAnimator = ValueAnimator.ofFloat(from, to);
    valueAnimator.setInterpolator(new OvershootInterpolator());
    valueAnimator.setDuration(500);
    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      float preDx = 0;

      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        Float value = (Float) animation.getAnimatedValue();
        int dx = value.intValue() - (int) preDx;
        View.offsetLeftAndRight(dx);
        preDx = value;
      }
    });
    valueAnimator.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {

      }

      @Override
      public void onAnimationEnd(Animator animation) {
        View.clearAnimation();
        // A leftward exit sets a right margin of the full screen width, which puts the view past
        // the left edge. A rightward exit uses minus its width, which puts it past the right edge.
        if(to <= 0) {
          RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) View.getLayoutParams();
          params.rightMargin = ScreenUtil.getScreenWidth(InteractiveClassActivityForTV.this);
          View.setLayoutParams(params);
          if(isLive) {
            RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) mLeftLiveIcon.getLayoutParams();
            iconParams.height = View.getHeight();
            iconParams.width = (int)(iconParams.height * 0.2);
            mLeftLiveIcon.setLayoutParams(iconParams);
            mLeftLiveIcon.setText(getString(R.string.icon_arrowBright));
            mLeftLiveIcon.setVisibility(View.VISIBLE);
            // The icon slides in from one icon-width outside the edge over slideView's one second.
            slideView(mLeftLiveIcon, -iconParams.width, 0);
          } else {
            RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) mLeftPlaybackIcon.getLayoutParams();
            iconParams.height = View.getHeight();
            iconParams.width = (int)(iconParams.height * 0.2);
            mLeftPlaybackIcon.setLayoutParams(iconParams);
            mLeftPlaybackIcon.setText(getString(R.string.icon_arrowBright));
            mLeftPlaybackIcon.setVisibility(View.VISIBLE);
            slideView(mLeftPlaybackIcon, -iconParams.width, 0);
          }
        } else {
          RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) View.getLayoutParams();
          params.rightMargin = 0 - View.getWidth();
          View.setLayoutParams(params);
          if(isLive) {
            RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) mRightLiveIcon.getLayoutParams();
            iconParams.height = View.getHeight();
            iconParams.width = (int) (iconParams.height * 0.2);
            mRightLiveIcon.setLayoutParams(iconParams);
            mRightLiveIcon.setVisibility(View.VISIBLE);
            slideView(mRightLiveIcon, iconParams.width, 0);
          } else {
            RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) mRightPlaybackIcon.getLayoutParams();
            iconParams.height = View.getHeight();
            iconParams.width = (int) (iconParams.height * 0.2);
            mRightPlaybackIcon.setLayoutParams(iconParams);
            mRightPlaybackIcon.setVisibility(View.VISIBLE);
            slideView(mRightPlaybackIcon, iconParams.width, 0);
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
    valueAnimator.start();
  }

  /**
   * Plays a one-second horizontal translate between the given offsets. Layout is not changed, so
   * the view ends where its params place it.
   */
  private void slideView(View view, int from, int to) {
    TranslateAnimation animation = new TranslateAnimation(
        Animation.ABSOLUTE, from,
        Animation.ABSOLUTE, to,
        Animation.ABSOLUTE, 0,
        Animation.ABSOLUTE, 0);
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
   * The edge icons bring a hidden video back. Left icons re-dock it on the left with a right
   * margin of 1080 - 324 = 756 on a 1080 wide screen; right icons set the margin to 0. Rotate and
   * back request the other orientation and clear the matching click flag, which startListener
   * reads.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case LEFT_LIVE_ICON_ID:
        mLeftLiveIcon.setVisibility(View.GONE);
        RelativeLayout.LayoutParams videoParam = (RelativeLayout.LayoutParams) mVideoLiveView.getLayoutParams();
        // The margin assumes a window of 30% of the width, the small video size.
        videoParam.rightMargin = (int)(ScreenUtil.getScreenWidth(this) - ScreenUtil.getScreenWidth(this) * 0.3);
        mVideoLiveView.setLayoutParams(videoParam);
        break;

      case RIGHT_LIVE_ICON_ID:
        mRightLiveIcon.setVisibility(View.GONE);
        RelativeLayout.LayoutParams videoParam2 = (RelativeLayout.LayoutParams) mVideoLiveView.getLayoutParams();
        videoParam2.rightMargin = 0;
        mVideoLiveView.setLayoutParams(videoParam2);
        break;

      case LEFT_PLAYBACK_ICON_ID:
        mLeftPlaybackIcon.setVisibility(View.GONE);
        RelativeLayout.LayoutParams videoParam3 = (RelativeLayout.LayoutParams) mVideoPlaybackView.getLayoutParams();
        videoParam3.rightMargin = (int)(ScreenUtil.getScreenWidth(this) - ScreenUtil.getScreenWidth(this) * 0.3);
        mVideoPlaybackView.setLayoutParams(videoParam3);
        break;

      case RIGHT_PLAYBACK_ICON_ID:
        mRightPlaybackIcon.setVisibility(View.GONE);
        RelativeLayout.LayoutParams videoParam4 = (RelativeLayout.LayoutParams) mVideoPlaybackView.getLayoutParams();
        videoParam4.rightMargin = 0;
        mVideoPlaybackView.setLayoutParams(videoParam4);
        break;

      case ROTATE_ICON_ID:
        mClick = true;
        if(!mIsLand) {
          setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
          mIsLand = true;
          mClickLand = false;
        }
        break;

      case BACK_ICON_ID:
        mClick = true;
        if(mIsLand) {
          setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
          mIsLand = false;
          mClickPort = false;
        }
        break;

      default:
        break;

    }
  }

  private void fullScreen() {
    getWindow()
        .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }

  /**
   * Clears both the fullscreen flag and the no-limits flag.
   */
  private void quitFullScreen() {
    final WindowManager.LayoutParams attrs = getWindow().getAttributes();
    attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
    getWindow().setAttributes(attrs);
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
  }

  /**
   * Post-increment, so the first id returned is VIEW_ID_BEGIN.
   */
  private int genViewId() {
    return mViewId++;
  }

  /**
   * Handles results for the chat's image picking. Code 50 stops when cancelled. Code 60 stores the
   * returned content Uri in the chat, or null if none came back. After either, and for any other
   * code, a chat holding a Uri sends it as an image.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case 50:
        if (resultCode == Activity.RESULT_CANCELED) {
          return;
        }
        break;

      case 60:
        final Uri uri;
        if (data != null && data.getData() != null) {
          uri = data.getData();
        } else {
          uri = null;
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
   * Tracks the latest timer position so onSaveInstanceState can save it.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onUpdatePos(TimerMessageEvent event) {
    mCurPos = event.pos;
  }

  /**
   * Saves the chat's pending Uri, when a chat exists, and the current position; init and
   * onRestoreInstanceState read both back.
   */
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    if(outState != null) {
      if(mChatView != null) {
        outState.putParcelable("tempuri", mChatView.getTempUri());
      }
      outState.putLong("pos", mCurPos);
    }
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    // mChatView is normally still null here, because modules are built only after the first focus
    // and two network round trips; createModule hands the Uri over instead.
    super.onRestoreInstanceState(savedInstanceState);
    if(savedInstanceState != null) {
      mTempUri = savedInstanceState.getParcelable("tempuri");
      mPrePos = savedInstanceState.getLong("pos");
    }
    if (mChatView != null) {
      mChatView.setTempUri(mTempUri);
    }
  }

  /**
   * In landscape, back only requests portrait. It is flagged like the back icon, so the sensor
   * does not immediately rotate the screen again. In portrait it runs onExit and leaves.
   */
  @Override
  public void onBackPressed() {
    mClick = true;
    if(mIsLand) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      mIsLand = false;
      mClickPort = false;
    } else {
      onExit();
      super.onBackPressed();
    }
  }

  /**
   * Only the first grant result is checked. Code 1 then requests the camera under code 2 if it is
   * still missing, or else opens capture. Code 2 opens capture and code 3 opens the picture
   * chooser. A denial does nothing.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      switch (requestCode) {
        case 1:
          int hasCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
          if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.CAMERA},
                2);
          } else {
            if (mChatView != null) {
              mChatView.chooseCap();
            }
          }
          break;

        case 2:
          if (mChatView != null) {
            mChatView.chooseCap();
          }
          break;

        case 3:
          if (mChatView != null) {
            mChatView.choosePic();
          }
          break;

        default:
          break;
      }
    }
  }

  /**
   * Opens the configured exit scheme with an empty title, and does nothing when none is
   * configured.
   */
  private void onExit() {
    if (!TextUtils.isEmpty(mOnExitUrl)) {
      Map<String, Object> bundle = new HashMap<>();
      bundle.put("title", "");
      SchemeParserManager.showScheme(this, mOnExitUrl, bundle);
    }
  }

}
