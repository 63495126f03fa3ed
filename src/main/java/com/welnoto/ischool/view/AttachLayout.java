/*
 * A composite view that renders one attachment record as up to four sections (voice clip, photo
 * grid, video thumbnail and forwarded-link card), showing or hiding each one depending on which
 * lists the record carries. The child views are found in onFinishInflate, so create can only run
 * after that. Each call to create rebinds every section and its click handlers. Voice playback
 * goes through a single shared MediaPlayerUtil instance. The static isPlaying and playingURL
 * fields hold the playback state for all instances together, so tapping one clip stops any clip
 * that is already playing.
 */
package com.welnoto.ischool.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ImagesActivity;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.model.AttachV2;
import com.welnoto.ischool.net.volley.DataDownloader;
import com.welnoto.ischool.scheme.SchemeParserManager;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.util.DeviceHelper;
import com.welnoto.ischool.util.LocalStorageHelper;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.util.UnitUtil;
import com.welnoto.ischool.util.multimedia.MediaPlayerUtil;
import com.welnoto.ischool.view.photolayout.BGANinePhotoLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AttachLayout extends LinearLayout {

    private static final String TAG = "AttachLayout";

    private NoScrollingGridView mAttcch_grid_image;
    public BGANinePhotoLayout mPhotoLayout;
    private RelativeLayout mAttcch_video;
    private ImageView mAttcch_video_image;
    private IconTextView mAttcch_play;

    private RelativeLayout mAttcch_forward;
    private ImageView mAttcch_forward_image;
    private TextView mAttcch_forward_name;
    private TextView mAttcch_forward_summary;

    private ImageView mAudioView;    //语音背景
    public ImageView mAudioBtnPlay;  //播放按钮
    public TextView mAudioDurationTv;    //语音时间
    private RelativeLayout mAudioPreviewLayout;  //语音整体布局

    private LinearLayout rootAttachLayout;      //整体布局
    private ImageView mAttcch_only_image;
    private RelativeLayout mAudioLayoutNew;         //语音布局
    private ImageView mAudioPlayNew;             //语音播放按钮
    private TextView mAudioTvTimeNew;               //语音时间
    private static final String AUDIO_NAME = "audio_file";
    /**
     * Holds the image URLs of the current binding. It is cleared and refilled on each create, and
     * the photo click handler passes this same list to ImagesActivity.
     */
    private ArrayList<String> onlyImage;//图片url集合


    /**
     * Comes from getInstance, so every AttachLayout drives the same player, and stopping it here
     * stops audio started by another instance.
     */
    protected MediaPlayerUtil mPlayer = MediaPlayerUtil.getInstance();

    private Context mContext;

    /**
     * After create this holds the clip length as "mm:ss". stopPlayAudio and onFinished write it
     * back to the time label after the label has shown the playback position.
     */
    String audioTime = "";

    /**
     * Static, so it marks playback as active across all instances. The rebinding code in create
     * reads it to pick the play button's animated or idle icon.
     */
    public static void onPlay() {
        isPlaying = true;
    }

    /**
     * Clears both static fields, so no instance treats its clip as the current one on the next
     * bind.
     */
    public static void onFinish() {
        playingURL = "";
        isPlaying = false;
    }

    private static boolean isPlaying = false;
    private static String playingURL = "";

    public AttachLayout(Context context) {
        super(context);
        mContext = context;
        setOrientation(LinearLayout.VERTICAL);
    }

    public AttachLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setOrientation(LinearLayout.VERTICAL);
    }


    /**
     * This only runs when the view is inflated from XML. An instance built with the plain
     * constructors has null child fields, and create would fail on it.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout is inflated without a parent, so the XML root's layout_ attributes are
        // dropped and addView below gives it default LinearLayout params.
        rootAttachLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.view_attch_layout, null);
        mAttcch_only_image = (ImageView) rootAttachLayout.findViewById(R.id.attcch_only_image);
        mAttcch_grid_image = (NoScrollingGridView) rootAttachLayout.findViewById(R.id.attcch_grid_image);
        mAttcch_video = (RelativeLayout) rootAttachLayout.findViewById(R.id.attcch_video);
        mAttcch_video_image = (ImageView) rootAttachLayout.findViewById(R.id.attcch_video_image);
        mAttcch_forward = (RelativeLayout) rootAttachLayout.findViewById(R.id.attcch_forward);
        mAttcch_forward_image = (ImageView) rootAttachLayout.findViewById(R.id.attcch_forward_image);
        mAttcch_forward_name = (TextView) rootAttachLayout.findViewById(R.id.attcch_forward_name);
        mAttcch_forward_summary = (TextView) rootAttachLayout.findViewById(R.id.attcch_forward_summary);
        mAttcch_play = (IconTextView) rootAttachLayout.findViewById(R.id.attcch_play);

        mAudioPreviewLayout = (RelativeLayout) rootAttachLayout.findViewById(R.id.attach_voice_layout);
        mAudioView = (ImageView) rootAttachLayout.findViewById(R.id.voice_bg);
        mAudioBtnPlay = (ImageView) rootAttachLayout.findViewById(R.id.voice_icon);
        mAudioDurationTv = (TextView) rootAttachLayout.findViewById(R.id.voice_time);

        mAudioLayoutNew = (RelativeLayout) rootAttachLayout.findViewById(R.id.layout_voice);
        mAudioPlayNew = (ImageView) rootAttachLayout.findViewById(R.id.btn_voice_play);
        mAudioTvTimeNew = (TextView) rootAttachLayout.findViewById(R.id.tv_time);
        mPhotoLayout = (BGANinePhotoLayout) rootAttachLayout.findViewById(R.id.attach_photos);

        addView(rootAttachLayout);
    }

    /**
     * A null attach hides the whole root. Otherwise the voice, video and forward sections use only
     * the first item of their list, while the photo section uses every image.
     */
    public void create(final Activity activity, final AttachV2 attach) {
        ScreenUtil.getScreenWidth(activity);
        if (attach == null) {
            rootAttachLayout.setVisibility(GONE);
            return;
        }
        rootAttachLayout.setVisibility(VISIBLE);
        if (attach.audios != null && attach.audios.size() > 0) {
            mAudioLayoutNew.setVisibility(VISIBLE);
            final AttachV2.Audio audio = attach.audios.get(0);

            //格式化时间
            long audioLength = audio.duration;
            // Example: a duration of 75 gives minute 1 and second 15. The first label shows 1'15"
            // and the second shows 01:15. A duration of 60 gives 1' with no seconds part, and 0
            // gives 0".
            long minute = audioLength / 60;
            long second = audioLength % 60;
            audioTime = "";
            if (minute != 0) {
                audioTime += minute + "'";
            }
            if (second != 0 || minute == 0) {
                audioTime += second + "\"";
            }
            mAudioDurationTv.setText(audioTime);
            audioTime = String.format(Locale.getDefault(), "%02d:%02d", minute, second);
            mAudioTvTimeNew.setText(audioTime);

            mAudioPlayNew.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Drops rapid repeated taps so that one tap cannot both stop and restart the
                    // clip.
                    if (DeviceHelper.isFastDoubleClick()) {
                        return;
                    }
                    Log.e(TAG, "onClick: flag:" + isPlaying);
                    Log.e(TAG, "onClick: url:" + playingURL);
                    Log.e(TAG, "onClick: path:" + audio.filePath);

                    // If anything is playing it is stopped first. When the tapped clip's file path
                    // matches the playing one, the method returns here, so a second tap acts as
                    // stop.
                    if (isPlaying) {
                        isPlaying = false;
                        stopPlayAudio();
                        if (playingURL.equals(audio.filePath)) {
                            return;
                        }
                    }

                    //如果本地没有该语音文件，需要从网络下载
                    if (audio.hasLocalCache()) {
                        play(audio.filePath, audio.duration);
                    } else {
                        Log.e(TAG, "onClick: 下载本地");
                        //下载语音
                        mAudioPlayNew.setImageResource(R.mipmap.audio_icon_loading);
                        // The pivot arguments of type 1 (relative to self) at 0.5 place the
                        // rotation at the icon's center. With repeat count Integer.MAX_VALUE, the
                        // spinner runs until onComplete clears it.
                        RotateAnimation animation = new RotateAnimation(0f, 360f, 1, 0.5f, 1, 0.5f);
                        mAudioPlayNew.setAnimation(animation);
                        animation.setDuration(1000);
                        animation.setRepeatMode(RotateAnimation.RESTART);
                        animation.setRepeatCount(Integer.MAX_VALUE);
                        mAudioPlayNew.startAnimation(animation);
                        playingURL = audio.url;
                        // Every download gets a new file in the AUDIO_NAME folder.
                        final File file = LocalStorageHelper.createChatAudioFile(AUDIO_NAME);
                        if (file == null) {
                            ToastyUtil.showError("创建语音文件失败！");
                            return;
                        }

                        // The file is fetched from the AMR form of the clip URL. On completion the
                        // saved path is written to audio.filePath, and the clip starts from that
                        // path.
                        DataDownloader.downloadFileAsync(AttachHelper.getAmrUrl(playingURL), file,
                                new AsyncCallbackWrapper<Void>() {
                                    @Override
                                    public void onComplete(Void none) {
                                        mAudioPlayNew.clearAnimation();
                                        audio.filePath = file.getPath();
                                        play(audio.filePath, audio.duration);
                                    }
                                });
                    }

                }
            });

            ViewGroup.LayoutParams params = mAudioView.getLayoutParams();
            // The cap is 700, or 470 when the screen width is under 800. Clips of 60 or less get a
            // fixed 150. Longer clips get (duration - 60 + 150) times the px2dip(3f) factor, held
            // to the cap. For example, 90 gives 180 times that factor.
            int widthAudio = 700;
            if (ScreenUtil.getScreenWidth(activity) < 800) {
                widthAudio = 470;
            }
            if (audio.duration <= 60) {
                widthAudio = 150;
            } else if (audio.duration > 60) {
                //长度也根据屏幕进行变化
                int newWidth = (audio.duration - 60 + 150) * UnitUtil.px2dip(3f);
                widthAudio = newWidth > widthAudio ? widthAudio : newWidth;
            }
            params.width = widthAudio;
            mAudioView.setLayoutParams(params);
            mAudioView.setBackgroundResource(R.drawable.circle_voice_bg);
            // The icon follows the shared state, so a row that is rebound while its own URL plays
            // keeps animating. The cast expects play_expert_anim to be a frame animation drawable.
            if (!playingURL.equals(audio.url)) {
                mAudioBtnPlay.setBackgroundResource(R.mipmap.expert_voice_answer_icon_3);
            } else {
                if (isPlaying) {
                    mAudioBtnPlay.setBackgroundResource(R.drawable.play_expert_anim);
                    AnimationDrawable animationDrawable = (AnimationDrawable) mAudioBtnPlay.getBackground();
                    animationDrawable.start();
                } else {
                    mAudioBtnPlay.setBackgroundResource(R.mipmap.expert_voice_answer_icon_3);
                }
            }

            // The wider voice bubble has its own click path through OnAttachV2VoiceClickListener,
            // separate from the mAudioPlayNew button above.
            final OnAttachV2VoiceClickListener onClickListener = new OnAttachV2VoiceClickListener(activity, audio, this);

            mAudioView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // playingURL is set to the clip URL before the click is handed on, so the icon
                    // check above matches this clip on the next bind.
                    playingURL = audio.url;
                    onClickListener.onClick(view);
                }
            });

        } else {
            mAudioLayoutNew.setVisibility(GONE);
        }

        if (attach.images != null && attach.images.size() > 0) {
            mAttcch_only_image.setVisibility(View.GONE);
            mPhotoLayout.setVisibility(View.VISIBLE);
            // The list object is reused rather than replaced, because the delegate below captures
            // it by reference.
            if (onlyImage == null) {
                onlyImage = new ArrayList<>();
            } else {
                onlyImage.clear();
            }
            for (int i = 0; i < attach.images.size(); i++) {
                onlyImage.add(attach.images.get(i).url);
            }
            mPhotoLayout.setData(onlyImage);
            // A tap opens ImagesActivity with all image URLs and the tapped position, under the
            // extras extra_images and image_index.
            mPhotoLayout.setDelegate(new BGANinePhotoLayout.Delegate() {
                @Override
                public void onClickNinePhotoItem(BGANinePhotoLayout bgaNinePhotoLayout, View view, int index, String model, List<String> models) {
                    Intent intent = new Intent(activity, ImagesActivity.class);
                    intent.putStringArrayListExtra("extra_images", onlyImage);
                    intent.putExtra("image_index", index);
                    activity.startActivity(intent);
                }
            });

        } else {
            // The single-image view and the grid are hidden on both branches. Only mPhotoLayout is
            // ever shown for images.
            mAttcch_only_image.setVisibility(GONE);
            mAttcch_grid_image.setVisibility(GONE);
            mPhotoLayout.setVisibility(GONE);
        }

        if (attach.videos != null && attach.videos.size() > 0) {
            mAttcch_video.setVisibility(View.VISIBLE);
            AttachV2.Video video = attach.videos.get(0);
            // Landscape or square videos fill the width at 180dp tall, and portrait videos get a
            // 180x266dp box. The casts require the video container to sit in a LinearLayout and
            // the play icon in a RelativeLayout. The thumbnail and the play icon share one params
            // object.
            if (video.width >= video.height) {
                ViewGroup.LayoutParams layoutParams = mAttcch_video.getLayoutParams();
                ViewGroup.LayoutParams params = mAttcch_play.getLayoutParams();
                ((RelativeLayout.LayoutParams) params).height = UnitUtil.dip2px(180f);
                ((LinearLayout.LayoutParams) layoutParams).height = UnitUtil.dip2px(180f);
                ((RelativeLayout.LayoutParams) params).width = ViewGroup.LayoutParams.MATCH_PARENT;
                ((LinearLayout.LayoutParams) layoutParams).width = ViewGroup.LayoutParams.MATCH_PARENT;
                mAttcch_video.setLayoutParams(layoutParams);
                mAttcch_video_image.setLayoutParams(params);
                mAttcch_play.setLayoutParams(params);
            } else if (video.width < video.height) {
                ViewGroup.LayoutParams layoutParams = mAttcch_video.getLayoutParams();
                ViewGroup.LayoutParams params = mAttcch_play.getLayoutParams();
                ((RelativeLayout.LayoutParams) params).width = UnitUtil.dip2px(180f);
                ((LinearLayout.LayoutParams) layoutParams).width = UnitUtil.dip2px(180f);
                ((RelativeLayout.LayoutParams) params).height = UnitUtil.dip2px(266f);
                ((LinearLayout.LayoutParams) layoutParams).height = UnitUtil.dip2px(266f);
                mAttcch_video.setLayoutParams(layoutParams);
                mAttcch_video_image.setLayoutParams(params);
                mAttcch_play.setLayoutParams(params);
            }

            // The thumbnail comes from the preview URL of the first video, center-cropped, with
            // the default image used while loading and on error.
            Glide.with(activity).load(AttachHelper.getPreviewUrl(attach.videos.get(0).url))
                    .asBitmap().centerCrop()
                    .placeholder(R.drawable.ic_default_image)
                    .error(R.drawable.ic_default_image)
                    .into(mAttcch_video_image);
            mAttcch_video.setOnClickListener(new PlayVideoListenter(activity, attach.videos.get(0).url));
        } else {
            mAttcch_video.setVisibility(GONE);
        }


        if (attach.forwards != null && attach.forwards.size() > 0) {
            mAttcch_forward.setVisibility(View.VISIBLE);
            Glide.with(activity).load(AttachHelper.getMmlogoUrl(attach.forwards.get(0).avatar))
                    .asBitmap().centerCrop()
                    .placeholder(R.drawable.ic_default_image)
                    .error(R.drawable.ic_default_image)
                    .into(mAttcch_forward_image);
            // A title stored as the literal text "null" counts as absent, and the summary then
            // gets 3 lines instead of 2. An empty title hides the name and leaves the summary's
            // line limit as it was.
            String name = attach.forwards.get(0).title;
            mAttcch_forward_summary.setText(attach.forwards.get(0).summary);
            if (!TextUtils.isEmpty(name)) {
                if (!"null".equals(name)) {
                    mAttcch_forward_name.setVisibility(View.VISIBLE);
                    mAttcch_forward_name.setText(name);
                    mAttcch_forward_summary.setMaxLines(2);
                } else {
                    mAttcch_forward_name.setVisibility(View.GONE);
                    mAttcch_forward_summary.setMaxLines(3);
                }
            } else {
                mAttcch_forward_name.setVisibility(View.GONE);
            }
            mAttcch_forward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The link is resolved by the first forward's uri through the scheme parser,
                    // using the view's own context rather than the activity.
                    SchemeParserManager.showScheme(mContext, attach.forwards.get(0).uri);
                }
            });

        } else {
            mAttcch_forward.setVisibility(GONE);
        }

    }

    /**
     * Records the path as the current clip, marks playback active, and shows the stop icon. The
     * listener then moves the time label, and onFinished restores the play icon and the
     * full-length text.
     */
    private void play(final String url, long time) {
        playingURL = url;
        onPlay();
        mAudioPlayNew.setImageResource(R.mipmap.voice_homework_stop);
        mPlayer.play(url, new MediaPlayerUtil.IPlayerListener() {
            @Override
            public void change(long time) {
                Log.e(TAG, "change: " + time);
                // Negative times are skipped. Otherwise, for example, 75 is shown as 01:15.
                if (time >= 0) {
                    mAudioTvTimeNew.setText(String.format(Locale.getDefault(), "%02d:%02d", time / 60, (time % 60)));
                }
            }

            @Override
            public void error() {
                ToastyUtil.showError("语音播放错误");
            }

            @Override
            public void onFinished(MediaPlayer mp) {
                mAudioPlayNew.setImageResource(R.mipmap.voice_homework_play);
                mAudioTvTimeNew.setText(audioTime);
                isPlaying = false;
            }
        }, time);
    }

    /**
     * The button and label are always reset, but the shared player is told to stop only when it
     * reports it is playing.
     */
    public void stopPlayAudio() {
        mAudioPlayNew.setImageResource(R.mipmap.voice_homework_play);
        mAudioTvTimeNew.setText(audioTime);
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.stop();
        }
    }

}
