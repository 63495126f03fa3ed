/*
 * Shows the lesson slide as a still image with a handwriting overlay, and swaps in a video for
 * dynamic slides, all driven by EventBus messages. initModule must run first: it builds
 * mModuleCore, loads the default image and registers for events. mCurrentVideoId is the shared
 * playback state: a non-empty value means a video is active. Every path that ends playback (new
 * slide, new video, completion, error, destroy) resets it to empty. The VideoView's prepared,
 * completion and error callbacks decide which of the two child views is visible.
 */
package com.welnoto.ischool.interactive.module;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.interactive.model.Message;
import com.welnoto.ischool.interactive.model.Metadata;
import com.welnoto.ischool.interactive.model.message.Handwriting64MessageEvent;
import com.welnoto.ischool.interactive.model.message.HandwritingUrlMessageEvent;
import com.welnoto.ischool.interactive.model.message.SlideMessageEvent;
import com.welnoto.ischool.interactive.model.message.SlideVideoMessageEvent;
import com.welnoto.ischool.interactive.model.message.SlideVideoSeekMessageEvent;
import com.welnoto.ischool.interactive.model.message.inner.UseSlideDefaultEvent;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.util.ResourceHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Besides the module lifecycle, it implements the MediaPlayer callbacks that bindViews registers
 * on the embedded VideoView.
 */
public class SlideView extends RelativeLayout implements Module, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    public ModuleCore mModuleCore = null;
    public Activity mActivity;
    /**
     * Slide name from the metadata, turned into a URL through AttachHelper.getSlideUrl both at
     * init and on UseSlideDefaultEvent.
     */
    public String mDefaultImage;

    private Context mContext;
    private SilentSlideView mSilentSlideView;
    private VideoView mDynamicSlideView;
    /**
     * Id of the video now playing, or empty while the still slide is shown; slideVideoSeek only
     * acts when its event id equals this value.
     */
    private String mCurrentVideoId = "";

    public SlideView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public SlideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
    }

    private void initView() {
        //初始化View
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_slide, null);
        bindViews(view);
        // The layout was inflated with no parent, so its root's own layout attributes are dropped
        // and addView gives it default params.
        addView(view);
    }

    private void bindViews(View rootView) {
        mSilentSlideView = (SilentSlideView) rootView.findViewById(R.id.view_silent_slide);
        mSilentSlideView.init();
        mDynamicSlideView = (VideoView) rootView.findViewById(R.id.view_dynamic_slide);
        mDynamicSlideView.setOnCompletionListener(this);
        mDynamicSlideView.setOnErrorListener(this);
        mDynamicSlideView.setOnPreparedListener(this);
    }

    @Override
    public void initModule(ActivityBase activity, Metadata moduleMetadata) {
        mActivity = activity;
        // Stores the activity before delegating, because the other overload hands mActivity to
        // Glide.
        initModule(moduleMetadata);
    }

    @Override
    public void initModule(Metadata moduleMetadata) {
        mModuleCore = new ModuleCore(32L, moduleMetadata.message_filter);
        mDefaultImage = moduleMetadata.default_img;
        if (moduleMetadata.visible) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
        // Glide shows the image_error drawable when the default slide fails to load.
        Glide.with(mActivity).load(AttachHelper.getSlideUrl(mDefaultImage)).
                error(ResourceHelper.getDrawable(R.drawable.image_error))
                .into(mSilentSlideView);
        // Registration comes last, so no handler can run before mModuleCore and the default image
        // are set up.
        EventBus.getDefault().register(this);
    }

    @Override
    public void destroyModule() {
        EventBus.getDefault().unregister(this);
        // Stops the video only when one is active, and clears the id so the view holds no playing
        // state after teardown.
        if (!TextUtils.isEmpty(mCurrentVideoId) && mDynamicSlideView != null) {
            mCurrentVideoId = "";
            mDynamicSlideView.stopPlayback();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void slideImage(SlideMessageEvent event) {

        if (mModuleCore == null) {
            return;
        }

        // Events that Filter.canProcess rejects for this module's ModuleCore are ignored; every
        // handler except useDefaultRes repeats this check and the null check above.
        if (!Filter.canProcess(event, mModuleCore)) {
            return;
        }

        // A new slide replaces the image, wipes the handwriting drawn over the previous slide, and
        // ends any video so the still image shows again.
        Glide.with(mActivity).load(AttachHelper.getSlideUrl(event.src)).error(ResourceHelper.getDrawable(R.drawable.image_error)).into(mSilentSlideView);
        //手写涂鸦字迹要清除
        mSilentSlideView.updateHandwriting(null);
        //停止播放动态课件
        if (!TextUtils.isEmpty(mCurrentVideoId)) {
            mDynamicSlideView.stopPlayback();
            mSilentSlideView.setVisibility(View.VISIBLE);
            mDynamicSlideView.setVisibility(View.GONE);
            mCurrentVideoId = "";
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handwriting64Image(Handwriting64MessageEvent event) {
        if (mModuleCore == null) {
            return;
        }
        if (!Filter.canProcess(event, mModuleCore)) {
            return;
        }
        mSilentSlideView.updateHandwriting(event.image);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handwritingUrlImage(HandwritingUrlMessageEvent event) {
        if (mModuleCore == null) {
            return;
        }
        if (!Filter.canProcess(event, mModuleCore)) {
            return;
        }
        // The handwriting image is fetched asynchronously from event.image_api; the overlay
        // changes only when the call returns resultCode 0 with data, and otherwise keeps its
        // current image.
        AppService.getInstance().getHandwritingImageAsync(event.image_api, new AsyncCallbackWrapper<ApiDataResult<Message>>() {
            @Override
            public void onComplete(ApiDataResult<Message> result) {
                if (result.resultCode == 0 && result.data != null) {
                    mSilentSlideView.updateHandwriting(result.data.image);
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void slideVideo(SlideVideoMessageEvent event) {

        if (mModuleCore == null) {
            return;
        }

        if (!Filter.canProcess(event, mModuleCore)) {
            return;
        }

        // Any running video is stopped first, so a new one never overlaps the old; an event with
        // an empty url therefore only stops playback.
        if (!TextUtils.isEmpty(mCurrentVideoId)) {
            mDynamicSlideView.stopPlayback();
            mSilentSlideView.setVisibility(View.VISIBLE);
            mDynamicSlideView.setVisibility(View.GONE);
            mCurrentVideoId = "";
        }

        if (!TextUtils.isEmpty(event.url)) {
            // The still slide stays visible on top until onPrepared hides it once the video is
            // ready.
            mCurrentVideoId = event.id;
            mDynamicSlideView.setVisibility(View.VISIBLE);
            mDynamicSlideView.setVideoPath(event.url);
            mDynamicSlideView.start();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void slideVideoSeek(SlideVideoSeekMessageEvent event) {

        if (mModuleCore == null) {
            return;
        }

        if (!Filter.canProcess(event, mModuleCore)) {
            return;
        }

        // Seeks are ignored unless they name the video now playing, which drops positions meant
        // for a stopped or replaced video.
        if (!TextUtils.isEmpty(mCurrentVideoId) && mCurrentVideoId.equals(event.id)) {
            mDynamicSlideView.seekTo((int) event.pos);
        }
    }

    /**
     * Neither filtered nor guarded by mModuleCore, so any UseSlideDefaultEvent received while
     * registered reloads the default slide.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void useDefaultRes(UseSlideDefaultEvent event) {

        Glide.with(mActivity).load(AttachHelper.getSlideUrl(mDefaultImage)).
                error(ResourceHelper.getDrawable(R.drawable.image_error))
                .into(mSilentSlideView);
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        mSilentSlideView.setScaleType(scaleType);
    }

    public static int getViewHeight() {
        return 0;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.e("Walker", "dynamic slide onCompletion");
        // Playback ended: the still slide comes back, and the cleared id makes later seek events
        // for this video be ignored.
        mSilentSlideView.setVisibility(View.VISIBLE);
        mDynamicSlideView.setVisibility(View.GONE);
        mCurrentVideoId = "";
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e("Walker", "dynamic slide onError");
        mSilentSlideView.setVisibility(View.VISIBLE);
        mDynamicSlideView.setVisibility(View.GONE);
        mCurrentVideoId = "";
        // Returning false reports the error as unhandled, so the VideoView's own error handling
        // still runs after the views are reset.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.e("Walker", "dynamic slide onPrepared");
        mDynamicSlideView.setVisibility(View.VISIBLE);
        mSilentSlideView.setVisibility(View.GONE);
    }

}
